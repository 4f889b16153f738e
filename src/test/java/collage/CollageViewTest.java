package collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.bramerel.editor.sticker.StickerView;
import com.bramerel.ui.model.Parameter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.collage.StickerCollageView;
import app.collage.guide.GuideGroup;
import app.collage.guide.GuideLine;
import app.collage.guide.StickerItem;
import app.collage.layout.CollageLayout;
import app.collage.layout.LayoutPiece;
import app.icons.Icon;
import app.icons.ShapeIcon;
import foto.arte.selfie.camera.filter.beauty.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageViewTest {
    private static final int W = 1000, H = 1600;
    private static final int[] COLOURS = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};
    private final List<String> events = new ArrayList<>();
    private FragmentActivity activity;
    private StickerCollageView view;
    private Bitmap[] photos;

    /** A collage as its screen builds it: 1000 x 1600, a 100 px top bar and a 300 px bottom bar. */
    private void open(int count, boolean scrapbook) {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        photos = new Bitmap[count];
        for (int i = 0; i < count; i++) {
            photos[i] = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
            photos[i].eraseColor(COLOURS[i]);
        }
        Bitmap handle = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        view = new StickerCollageView(activity, W, H, scrapbook, Color.WHITE, Color.GRAY, Color.BLACK, count,
                R.drawable.collage_guide_arrow, R.drawable.collage_photo_frame, 100, 300, photos.clone(), handle, handle,
                10, 10, Color.RED, new StickerCollageView.CollageListener() {
            public void onBackgroundLevel(int level) { events.add("level " + level); }
            public void onSwap(int cur, int last) { events.add("swap " + cur + " " + last); }
            public void setParameter(int i, Parameter p) { }
            public void setBitmap(int i, Bitmap m) { photos[i] = m; }
            public Bitmap getBitmap(int i) { return photos[i]; }
            public Parameter getParameter(int i) { return null; }
            public void onSingleImage() { events.add("single"); }
            public void onScaleFinished() { }
            public void onItemSelected() { events.add("selected"); }
            public void onSelectionCleared() { }
        });
        FrameLayout stickers = new FrameLayout(activity);
        view.stickerLayer = stickers;
        FrameLayout root = new FrameLayout(activity);
        root.addView(view, new FrameLayout.LayoutParams(W, H));
        root.addView(stickers, new FrameLayout.LayoutParams(W, H));
        activity.setContentView(root, new FrameLayout.LayoutParams(W, H));
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(W, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(H, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, W, H);
    }

    private Bitmap draw() {
        Bitmap screen = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(screen));
        return screen;
    }

    /** The colour on screen at a point of the collage, drawn under the layout zoom. */
    private int pixel(Bitmap screen, float x, float y) {
        float[] point = {x, y};
        view.stickerMatrix.mapPoints(point);
        return screen.getPixel((int) point[0], (int) point[1]);
    }

    private StickerItem item(int i) {
        return view.pageList.get(view.currentIndex).items[i];
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Two fingers: pointer 0 at (x0, y0), pointer 1 at (x1, y1). */
    private static void touch2(View view, int action, float x0, float y0, float x1, float y1) {
        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        properties[0].id = 0;
        properties[1].id = 1;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        coords[0].x = x0;
        coords[0].y = y0;
        coords[1].x = x1;
        coords[1].y = y1;
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void everyTemplateGivesEachPhotoACell() {
        for (int n = 1; n <= 15; n++) {
            List<LayoutPiece> square = CollageLayout.create(RuntimeEnvironment.getApplication(), n, 1000, 1000, false).cells;
            // A relayout to another aspect indexes the same templates and cells.
            assertEquals(square.size(), CollageLayout.create(RuntimeEnvironment.getApplication(), n, 800, 1000, false).cells.size());
            for (LayoutPiece piece : square) {
                assertEquals("photos " + n, n, piece.shapes.size());
                float area = 0;
                for (PointF[] shape : piece.shapes) {
                    RectF box = new RectF(shape[0].x, shape[0].y, shape[0].x, shape[0].y);
                    for (PointF point : shape) {
                        box.union(point.x, point.y);
                    }
                    assertTrue(box.width() > 0 && box.height() > 0 && box.left >= 0 && box.right <= 1000 && box.bottom <= 1000);
                    area += box.width() * box.height();
                }
                // Cells tile the box, unless one lies over the others.
                if (piece.getMainIndex() < 0) {
                    assertEquals(1000f * 1000f, area, 1f);
                }
            }
        }
        for (int n = 1; n <= 9; n++) {
            List<LayoutPiece> scrapbook = CollageLayout.create(RuntimeEnvironment.getApplication(), n, 1000, 1400, true).cells;
            assertEquals(1, scrapbook.size());
            assertEquals(n, scrapbook.get(0).shapes.size());
        }
    }

    @Test
    public void gridShowsEachPhotoInItsCellAndAnotherTemplateLaysThemOutAgain() {
        open(3, false);
        Bitmap screen = draw();
        for (int i = 0; i < 3; i++) {
            RectF cell = item(i).bounds;
            assertEquals(COLOURS[i], screen.getPixel((int) cell.centerX(), (int) cell.centerY()));
        }
        RectF before = new RectF(item(0).bounds);
        view.setCurrentCollageIndex(1);
        screen = draw();
        assertNotEquals(before, item(0).bounds);
        for (int i = 0; i < 3; i++) {
            RectF cell = item(i).bounds;
            assertEquals(COLOURS[i], screen.getPixel((int) cell.centerX(), (int) cell.centerY()));
        }
    }

    @Test
    public void eachSliderChangesTheDrawing() {
        open(2, false);
        view.setPatternPaintColor(Color.BLACK);
        view.setBlurLevel(1, 2);
        RectF cell = new RectF(item(0).bounds);
        float edgeX = cell.left + 3, edgeY = cell.top + 100;
        assertEquals(COLOURS[0], pixel(draw(), edgeX, edgeY));
        // Spacing moves the cell's edge in, showing the background.
        view.updateItemScale(view.currentIndex, 40, false);
        assertEquals(Color.BLACK, pixel(draw(), edgeX, edgeY));
        view.updateItemScale(view.currentIndex, 10, false);
        // Rounded corners cut the cell's corner.
        assertEquals(COLOURS[0], pixel(draw(), cell.left + 2, cell.top + 2));
        view.setCornerRadius(80);
        assertEquals(Color.BLACK, pixel(draw(), cell.left + 2, cell.top + 2));
        // The border outlines each cell in white.
        view.setBlurLevel(11, 2);
        assertEquals(Color.WHITE, pixel(draw(), cell.left, edgeY));
        view.setBlurLevel(1, 2);
        // The margin shrinks the whole grid towards its middle.
        view.applyScale(view.currentIndex, view.stickerMatrix, 100, false);
        assertEquals(0.5f, view.layoutScale, 0.001f);
        assertEquals(Color.BLACK, draw().getPixel((int) edgeX + 100, (int) edgeY));
    }

    @Test
    public void tapAndDividerDragFollowTheFingerOnAZoomedGrid() {
        open(2, false);
        view.applyScale(view.currentIndex, view.stickerMatrix, 100, false);
        // Above the shrunken grid lies margin, where the unzoomed right cell would be.
        RectF right = item(1).bounds;
        float[] onScreen = {right.centerX(), right.top + 50};
        view.stickerMatrix.mapPoints(onScreen);
        touch(view, MotionEvent.ACTION_DOWN, onScreen[0], onScreen[1] - 100);
        touch(view, MotionEvent.ACTION_UP, onScreen[0], onScreen[1] - 100);
        assertEquals(-1, view.selectedIndex);
        touch(view, MotionEvent.ACTION_DOWN, onScreen[0], onScreen[1]);
        touch(view, MotionEvent.ACTION_UP, onScreen[0], onScreen[1]);
        assertEquals(1, view.selectedIndex);
        view.clearSelection();

        GuideGroup guides = view.guideGroups.get(view.currentIndex);
        assertEquals(1, guides.lines.size());
        GuideLine divider = guides.lines.get(0);
        float[] handle = {divider.handle.x + view.offsetX, divider.handle.y + view.offsetY};
        view.stickerMatrix.mapPoints(handle);
        float dividerX = item(0).points[1].x;
        touch(view, MotionEvent.ACTION_DOWN, handle[0], handle[1]);
        touch(view, MotionEvent.ACTION_MOVE, handle[0] + 50, handle[1]);
        touch(view, MotionEvent.ACTION_UP, handle[0] + 50, handle[1]);
        // 50 screen pixels at half size are 100 pixels of the collage; both cells follow.
        assertEquals(dividerX + 100, item(0).points[1].x, 0.5f);
        assertEquals(dividerX + 100, item(1).points[0].x, 0.5f);
        // No cell gets narrower than the guides allow.
        touch(view, MotionEvent.ACTION_DOWN, handle[0] + 50, handle[1]);
        touch(view, MotionEvent.ACTION_MOVE, handle[0] + 500, handle[1]);
        touch(view, MotionEvent.ACTION_UP, handle[0] + 500, handle[1]);
        assertTrue(W - item(1).points[0].x >= guides.minSize);
    }

    @Test
    public void swapCropRotateAndDeleteActOnTheSelectedPhoto() {
        open(3, false);
        view.selectAt(item(0).bounds.centerX(), item(0).bounds.centerY(), false);
        view.setSwapMode(true);
        view.selectAt(item(2).bounds.centerX(), item(2).bounds.centerY(), false);
        assertTrue(events.contains("swap 2 0"));
        assertEquals(COLOURS[2], item(0).getBitmap().getPixel(0, 0));
        assertEquals(COLOURS[0], view.pageList.get(1).items[2].getBitmap().getPixel(0, 0));

        view.selectAt(item(1).bounds.centerX(), item(1).bounds.centerY(), false);
        assertEquals(90, view.rotateSelected(2));
        Bitmap[] sources = {item(0).getBitmap(), item(1).getBitmap(), item(2).getBitmap()};
        view.replaceSelectedBitmap(10, 20, 110, 220, new Parameter[3], sources);
        assertEquals(100, sources[1].getWidth());
        assertEquals(sources[1], view.pageList.get(2).items[1].getBitmap());
        // The cropped photo still covers its cell.
        RectF photo = new RectF(0, 0, 100, 200);
        item(1).matrix.mapRect(photo);
        assertTrue(photo.contains(new RectF(item(1).touchRect)));

        assertEquals(2, view.deleteStickerAt(1, W, H, sources));
        assertEquals(2, view.pageList.get(0).items.length);
        assertEquals(CollageLayout.create(RuntimeEnvironment.getApplication(), 2, W, W, false).cells.size(), view.pageList.size());
        assertEquals(1, view.deleteStickerAt(0, W, H, new Bitmap[]{item(0).getBitmap(), item(1).getBitmap()}));
        assertTrue(events.contains("single"));
    }

    @Test
    public void scrapbookPhotoMovesScalesAndSnapsToRightAngles() {
        open(3, true);
        float[] centre = item(1).getCenter();
        touch(view, MotionEvent.ACTION_DOWN, centre[0], centre[1]);
        touch(view, MotionEvent.ACTION_UP, centre[0], centre[1]);
        // The tapped photo comes to the front, its bitmap with it.
        assertEquals(2, view.selectedIndex);
        assertEquals(COLOURS[1], photos[2].getPixel(0, 0));
        StickerItem selected = item(2);
        touch(view, MotionEvent.ACTION_DOWN, centre[0], centre[1]);
        touch(view, MotionEvent.ACTION_MOVE, centre[0] + 40, centre[1] + 30);
        assertEquals(centre[0] + 40, selected.getCenter()[0], 0.5f);
        assertEquals(centre[1] + 30, selected.getCenter()[1], 0.5f);
        touch(view, MotionEvent.ACTION_UP, centre[0] + 40, centre[1] + 30);

        float x = selected.getCenter()[0], y = selected.getCenter()[1];
        touch(view, MotionEvent.ACTION_DOWN, x - 100, y);
        touch2(view, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x - 100, y, x + 100, y);
        // The fingers turn 88 degrees clockwise: the photo lands on a quarter turn clockwise.
        double turn = Math.toRadians(88);
        float dx = (float) (100 * Math.cos(turn)), dy = (float) (100 * Math.sin(turn));
        touch2(view, MotionEvent.ACTION_MOVE, x - dx, y - dy, x + dx, y + dy);
        assertEquals(-90f, view.getRotationAngle(selected.matrix), 0.01f);
        assertTrue(view.isSnapped);
        touch2(view, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x - dx, y - dy, x + dx, y + dy);
        touch(view, MotionEvent.ACTION_UP, x - dx, y - dy);
        // Turned back 88 degrees, it lands upright again, and the snap still shows.
        touch(view, MotionEvent.ACTION_DOWN, x - 100, y);
        touch2(view, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x - 100, y, x + 100, y);
        touch2(view, MotionEvent.ACTION_MOVE, x - dx, y + dy, x + dx, y - dy);
        assertEquals(0f, view.getRotationAngle(selected.matrix), 0.01f);
        assertTrue(view.isSnapped);
        touch2(view, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x - dx, y + dy, x + dx, y - dy);
        touch(view, MotionEvent.ACTION_UP, x - dx, y + dy);

        float scale = selected.getScale();
        float[] corner = {selected.getBitmap().getWidth(), selected.getBitmap().getHeight()};
        selected.matrix.mapPoints(corner);
        float[] middle = selected.getCenter();
        // The corner handle scales with the finger's distance from the middle.
        touch(view, MotionEvent.ACTION_DOWN, corner[0], corner[1]);
        touch(view, MotionEvent.ACTION_MOVE, middle[0] + (corner[0] - middle[0]) * 1.5f, middle[1] + (corner[1] - middle[1]) * 1.5f);
        touch(view, MotionEvent.ACTION_UP, middle[0] + (corner[0] - middle[0]) * 1.5f, middle[1] + (corner[1] - middle[1]) * 1.5f);
        assertEquals(scale * 1.5f, selected.getScale(), 0.05f);
    }

    @Test
    public void pulseEndsOnTheZoomItStartedFrom() {
        open(2, false);
        float scale = view.layoutScale;
        int mode = view.lastScaleMode;
        view.startAnimation(10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(scale, view.layoutScale, 0f);
        assertEquals(mode, view.lastScaleMode);
        view.setCurrentCollageIndex(1);
        assertEquals(scale, view.layoutScale, 0f);
    }

    @Test
    public void backgroundsFillTheSpaceAroundTheCells() {
        open(2, false);
        int gapX = (int) (item(0).bounds.right + item(1).bounds.left) / 2, gapY = (int) item(0).bounds.top + 100;
        view.setPatternPaintColor(Color.MAGENTA);
        assertEquals(Color.MAGENTA, pixel(draw(), gapX, gapY));
        Bitmap tile = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        tile.eraseColor(Color.CYAN);
        view.setPatternBitmap(0, tile);
        assertEquals(Color.CYAN, pixel(draw(), gapX, gapY));
        Bitmap photo = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.YELLOW);
        view.setBackgroundImage(5, false, true, photo, new android.widget.SeekBar(activity));
        assertEquals(Color.YELLOW, pixel(draw(), gapX, gapY));
        assertTrue(events.contains("level 5"));
    }

    @Test
    public void savedBitmapHoldsThePhotosAndStickersWhereTheScreenShowsThem() {
        open(2, false);
        Bitmap sticker = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        sticker.eraseColor(Color.MAGENTA);
        android.graphics.Matrix at = new android.graphics.Matrix();
        RectF cell = item(1).bounds;
        at.setTranslate(cell.centerX() - 20, cell.centerY() - 20);
        view.stickerLayer.addView(new StickerView(activity, sticker, at, null, null, null, null,
                R.drawable.collage_sticker_flip, R.drawable.collage_sticker_edit));
        Bitmap screen = draw();
        Bitmap saved = view.renderBitmap(W, H, 2000, null);
        assertEquals(2000, saved.getWidth());
        assertEquals(2000, saved.getHeight());
        // Screen point (x, y) lies at ((x - offset) scaled about the middle) * 2 in the saved image.
        for (float[] point : new float[][]{{item(0).bounds.centerX(), item(0).bounds.centerY()}, {cell.centerX(), cell.centerY() + 60}}) {
            float[] mapped = {point[0], point[1]};
            view.stickerMatrix.mapPoints(mapped);
            int expected = screen.getPixel((int) mapped[0], (int) mapped[1]);
            int sx = (int) (((point[0] - view.offsetX - W / 2f) * view.layoutScale + W / 2f) * 2);
            int sy = (int) (((point[1] - view.offsetY - W / 2f) * view.layoutScale + W / 2f) * 2);
            assertEquals(expected, saved.getPixel(sx, sy));
        }
        assertEquals(Color.MAGENTA, saved.getPixel((int) (cell.centerX() - view.offsetX) * 2, (int) (cell.centerY() - view.offsetY) * 2));
    }

    @Test
    public void shapeIconsFillTheirBoxEraseAndOutline() {
        for (Icon icon : Icon.icons) {
            if (!(icon instanceof ShapeIcon)) {
                continue;
            }
            Bitmap box = Bitmap.createBitmap(100, 60, Bitmap.Config.ARGB_8888);
            icon.draw(new Canvas(box), 80, 40, 10, 10, false);
            assertEquals(255, Color.alpha(box.getPixel(50, 30)));
            assertEquals(0, Color.alpha(box.getPixel(5, 30)));
            icon.draw(new Canvas(box), 80, 40, 10, 10, true);
            assertEquals(0, Color.alpha(box.getPixel(50, 30)));
            icon.drawStroke(new Canvas(box), 80, 40, 10, 10, false);
            assertEquals(0, Color.alpha(box.getPixel(50, 30)));
        }
    }
}
