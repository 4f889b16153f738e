/*
 * Robolectric tests, drawn with native graphics, that check the collage code's own rules: that
 * each template gives every photo a cell, how taps and a divider drag map onto a zoomed grid, that
 * the pulse animation restores the zoom, how shape and frame icons draw, and how the echo pattern
 * is cut. open() builds a two-photo StickerCollageView inside a real activity and lays it out at W
 * x H. Tests that touch the view must call open() first, because view stays null until then.
 * item() and touch() then read and drive that one shared view.
 */
package collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.bramerel.ui.model.Parameter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.List;

import app.collage.PatternView;
import app.collage.StickerCollageView;
import app.collage.guide.GuideGroup;
import app.collage.guide.GuideLine;
import app.collage.guide.StickerItem;
import app.collage.layout.CollageLayout;
import app.collage.layout.LayoutPiece;
import app.icons.FrameIcon;
import app.icons.Icon;
import app.icons.ShapeIcon;
import foto.arte.selfie.camera.filter.beauty.R;

/** The rules the collage jobs rest on: the templates, the zoomed grid's touches, the pulse, the shapes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageViewTest {
    /**
     * W and H are the screen size passed to the view and to the exact measure specs; W is also the
     * grid's right edge in the minimum-width check of the divider test.
     */
    private static final int W = 1000, H = 1600;
    private StickerCollageView view;

    /** A grid of two photos as its screen builds it: 1000 x 1600, a 100 px top bar and a 300 px bottom bar. */
    private void open() {
        // setup() takes the activity through its lifecycle, so the view can be attached to a live
        // window.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Both photos are the same size; the first one also fills the two further bitmap arguments
        // of the constructor.
        Bitmap[] photos = {Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888), Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888)};
        view = new StickerCollageView(activity, W, H, false, Color.WHITE, Color.GRAY, Color.BLACK, 2,
                R.drawable.collage_guide_arrow, R.drawable.collage_photo_frame, 100, 300, photos, photos[0], photos[0],
                10, 10, Color.RED, new StickerCollageView.CollageListener() {
            public void onBackgroundLevel(int level) { }
            public void onSwap(int cur, int last) { }
            public void setParameter(int i, Parameter p) { }
            public void setBitmap(int i, Bitmap m) { }
            // getBitmap is the only callback that hands back real data. Cell i gets photos[i], so
            // it is only ever asked for 0 or 1; getParameter gives null for every cell.
            public Bitmap getBitmap(int i) { return photos[i]; }
            public Parameter getParameter(int i) { return null; }
            public void onSingleImage() { }
            public void onScaleFinished() { }
            public void onItemSelected() { }
            public void onSelectionCleared() { }
        });
        activity.setContentView(view);
        View decor = activity.getWindow().getDecorView();
        // Measuring and laying out the decor view with EXACTLY specs sets the view's size at once,
        // before any scale call or touch reads it.
        decor.measure(View.MeasureSpec.makeMeasureSpec(W, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(H, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, W, H);
    }

    /**
     * Reads the cell straight from the view's fields, on whichever page currentIndex points to.
     */
    private StickerItem item(int i) {
        return view.pageList.get(view.currentIndex).items[i];
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, with meta state 0; one call makes a single event,
        // so a tap needs a DOWN and an UP call.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // obtain() takes the event from the platform's pool, so it is returned once it has been
        // dispatched.
        event.recycle();
    }

    @Test
    public void everyTemplateGivesEachPhotoACell() {
        // Templates for 1 to 15 photos, laid out in a 1000 x 1000 square.
        for (int n = 1; n <= 15; n++) {
            List<LayoutPiece> square = CollageLayout.create(RuntimeEnvironment.getApplication(), n, 1000, 1000, false).cells;
            // A relayout to another aspect indexes the same templates and cells.
            assertEquals(square.size(), CollageLayout.create(RuntimeEnvironment.getApplication(), n, 800, 1000, false).cells.size());
            for (LayoutPiece piece : square) {
                // Every layout piece must have exactly one shape per photo.
                assertEquals("photos " + n, n, piece.shapes.size());
                float area = 0;
                for (PointF[] shape : piece.shapes) {
                    // The box starts as a zero-size rect on the first point and grows by union
                    // over every point, giving the shape's bounding box.
                    RectF box = new RectF(shape[0].x, shape[0].y, shape[0].x, shape[0].y);
                    for (PointF point : shape) {
                        box.union(point.x, point.y);
                    }
                    assertTrue(box.width() > 0 && box.height() > 0 && box.left >= 0 && box.right <= 1000 && box.bottom <= 1000);
                    // The sum is of bounding boxes, not of polygon areas, so it matches the square
                    // only for rectangular cells. Two halves of 500 x 1000 give 500000 + 500000 =
                    // 1000000.
                    area += box.width() * box.height();
                }
                // Cells tile the box, unless one lies over the others.
                if (piece.getMainIndex() < 0) {
                    // A tolerance of 1 square pixel allows for float rounding at the shared edges.
                    assertEquals(1000f * 1000f, area, 1f);
                }
            }
        }
        for (int n = 1; n <= 9; n++) {
            // With the last argument true, 1 to 9 photos each give a single layout holding one
            // shape per photo.
            List<LayoutPiece> scrapbook = CollageLayout.create(RuntimeEnvironment.getApplication(), n, 1000, 1400, true).cells;
            assertEquals(1, scrapbook.size());
            assertEquals(n, scrapbook.get(0).shapes.size());
        }
    }

    @Test
    public void tapAndDividerDragFollowTheFingerOnAZoomedGrid() {
        open();
        // After this call, stickerMatrix maps collage points to screen points, which is why every
        // touch target below is passed through it.
        view.applyScale(view.currentIndex, view.stickerMatrix, 100, false);
        // Above the shrunken grid lies margin, where the unzoomed right cell would be.
        RectF right = item(1).bounds;
        // The point lies 50 collage pixels inside the right cell's top edge, and is mapped to the
        // screen before it is used.
        float[] onScreen = {right.centerX(), right.top + 50};
        view.stickerMatrix.mapPoints(onScreen);
        touch(view, MotionEvent.ACTION_DOWN, onScreen[0], onScreen[1] - 100);
        touch(view, MotionEvent.ACTION_UP, onScreen[0], onScreen[1] - 100);
        // A selectedIndex of -1 means the tap in the margin picked no cell.
        assertEquals(-1, view.selectedIndex);
        touch(view, MotionEvent.ACTION_DOWN, onScreen[0], onScreen[1]);
        touch(view, MotionEvent.ACTION_UP, onScreen[0], onScreen[1]);
        assertEquals(1, view.selectedIndex);
        // The divider drag below starts with no cell selected.
        view.clearSelection();

        GuideGroup guides = view.guideGroups.get(view.currentIndex);
        // Two photos side by side give exactly one divider.
        assertEquals(1, guides.lines.size());
        GuideLine divider = guides.lines.get(0);
        // The handle's collage point is shifted by the view's offsets before the matrix maps it to
        // the screen.
        float[] handle = {divider.handle.x + view.offsetX, divider.handle.y + view.offsetY};
        view.stickerMatrix.mapPoints(handle);
        // The test treats points[1].x of the left cell and points[0].x of the right cell as the
        // same edge, the divider's x.
        float dividerX = item(0).points[1].x;
        touch(view, MotionEvent.ACTION_DOWN, handle[0], handle[1]);
        touch(view, MotionEvent.ACTION_MOVE, handle[0] + 50, handle[1]);
        touch(view, MotionEvent.ACTION_UP, handle[0] + 50, handle[1]);
        // 50 screen pixels at half size are 100 pixels of the collage; both cells follow.
        assertEquals(dividerX + 100, item(0).points[1].x, 0.5f);
        assertEquals(dividerX + 100, item(1).points[0].x, 0.5f);
        // No cell gets narrower than the guides allow.
        touch(view, MotionEvent.ACTION_DOWN, handle[0] + 50, handle[1]);
        // This drag adds 450 more screen pixels, which would be 900 collage pixels and would push
        // the divider well past W. The clamp must keep the right cell at least guides.minSize
        // wide.
        touch(view, MotionEvent.ACTION_MOVE, handle[0] + 500, handle[1]);
        touch(view, MotionEvent.ACTION_UP, handle[0] + 500, handle[1]);
        assertTrue(W - item(1).points[0].x >= guides.minSize);
    }

    @Test
    public void pulseEndsOnTheZoomItStartedFrom() {
        open();
        // Records the zoom and scale mode from before the pulse, so they can be compared after it.
        float scale = view.layoutScale;
        int mode = view.lastScaleMode;
        view.startAnimation(10);
        // idleFor advances the main looper's clock by 5 seconds, so the animation runs to its end
        // without any real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // The tolerance is 0, so the scale must come back exactly, not just close.
        assertEquals(scale, view.layoutScale, 0f);
        assertEquals(mode, view.lastScaleMode);
        // Moving to collage index 1 must also leave the recorded scale in place.
        view.setCurrentCollageIndex(1);
        assertEquals(scale, view.layoutScale, 0f);
    }

    @Test
    public void shapeIconsFillTheirBoxEraseAndOutline() {
        // Icon.icons is a shared static list, and only its ShapeIcon entries are checked here.
        for (Icon icon : Icon.icons) {
            if (!(icon instanceof ShapeIcon)) {
                continue;
            }
            Bitmap box = Bitmap.createBitmap(100, 60, Bitmap.Config.ARGB_8888);
            // With 80, 40, 10, 10 as the draw numbers, pixel 50,30 must be filled and pixel 5,30,
            // left of x 10, must stay clear.
            icon.draw(new Canvas(box), 80, 40, 10, 10, false);
            assertEquals(255, Color.alpha(box.getPixel(50, 30)));
            assertEquals(0, Color.alpha(box.getPixel(5, 30)));
            // Drawn again on the same bitmap with true, the shape must clear the fill the first
            // draw left at 50,30.
            icon.draw(new Canvas(box), 80, 40, 10, 10, true);
            assertEquals(0, Color.alpha(box.getPixel(50, 30)));
            // The outline drawn with false leaves the centre clear, so the stroke touches only the
            // shape's edge.
            icon.drawStroke(new Canvas(box), 80, 40, 10, 10, false);
            assertEquals(0, Color.alpha(box.getPixel(50, 30)));
        }
    }

    @Test
    public void frameShapeTakesTheSharedTint() {
        // colorFilter is static and shared by every icon; the finally block resets it to null, so
        // no other test draws tinted.
        Icon.colorFilter = new PorterDuffColorFilter(Color.RED, PorterDuff.Mode.SRC_IN);
        try {
            for (Icon icon : Icon.icons) {
                if (icon instanceof FrameIcon) {
                    Bitmap box = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
                    icon.draw(new Canvas(box), 100, 100, 0, 0, false);
                    int drawn = 0;
                    for (int x = 0; x < 100; x++) {
                        for (int y = 0; y < 100; y++) {
                            // Only fully opaque pixels are compared. SRC_IN keeps each drawn
                            // pixel's own alpha, so a partly clear pixel would be red with a lower
                            // alpha and would not equal Color.RED as an int.
                            if (Color.alpha(box.getPixel(x, y)) == 255) {
                                assertEquals(Color.RED, box.getPixel(x, y));
                                drawn++;
                            }
                        }
                    }
                    // At least one pixel must be drawn, so a frame that draws nothing cannot pass.
                    assertTrue(drawn > 0);
                }
            }
        } finally {
            Icon.colorFilter = null;
        }
    }

    @Test
    public void echoOfAPhotoWithoutAlphaIsCutToItsCopies() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // RGB_565 has no alpha channel, so a clear pixel in the pattern cannot come straight from
        // the photo.
        Bitmap photo = Bitmap.createBitmap(50, 100, Bitmap.Config.RGB_565);
        photo.eraseColor(Color.RED);
        PatternView echo = new PatternView(activity, photo);
        activity.setContentView(echo);
        echo.setOffset(W, H);
        // One second on the main looper runs the work that setOffset posts to build the pattern.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The fan of copies, as wide as high, clear in its corner.
        Bitmap pattern = echo.getBitmap();
        assertEquals(1, pattern.getWidth() / (float) pattern.getHeight(), 0.1f);
        assertEquals(0, Color.alpha(pattern.getPixel(0, 0)));
    }
}
