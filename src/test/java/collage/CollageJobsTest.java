/*
 * Runs collage jobs end to end through the real screens under Robolectric with native graphics.
 * open() writes six two-tone photos and registers them. It then goes from the home screen's
 * collage button through the gallery into the collage activity, which it keeps with its view in
 * fields. Every test calls open first, and the helpers read the page that view currently shows.
 * Checks take a snapshot of the collage container and read pixels at points mapped from cell
 * bounds through the view's sticker matrix, so they follow spacing, margin and template changes.
 */
package collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.editor.sticker.StickerView;
import com.bramerel.editor.sticker.TextStickerView;
import com.bramerel.ui.activity.CollageArtActivity;
import com.bramerel.ui.activity.MainActivity;
import com.bramerel.ui.activity.SaveAndShareActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;

import app.ads2.AssetListFragment;
import app.ads2.CropFragment;
import app.ads2.GalleryFragment;
import app.ads2.StickerFrameFragment;
import app.ads2.TextEditorFragment;
import app.collage.StickerCollageView;
import app.collage.guide.StickerItem;
import app.ui.picker.SwatchPalette;
import collage.ui.FragmentHelper;
import foto.arte.selfie.camera.filter.beauty.R;
import host.PhotoStore;
import host.TestKit;

/**
 * The collage jobs, each started from the home screen's collage button with the storage permission
 * granted, on six photos made here and listed in MediaStore, picked in the gallery.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class CollageJobsTest {
    /** Photo i is 300 x 200, its left half COLOURS[i], its right half black. */
    private static final int[] COLOURS = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.CYAN, Color.MAGENTA};
    /**
     * Set by open; item, at, tap, screen and the asserts all fail before it has run.
     */
    private CollageArtActivity collage;
    private StickerCollageView view;

    /** Six photos on the device; the first count picked in the gallery that the collage button opens. */
    private void open(int count, boolean scrapbook) throws Exception {
        TestKit.startApp();
        TestKit.grantStorage();
        // The photos go under the public DCIM/Camera folder and are listed in MediaStore by
        // register below.
        File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        File[] files = new File[COLOURS.length];
        for (int i = 0; i < files.length; i++) {
            // The last one is a camera JPEG stored on its side, upright by its EXIF orientation.
            boolean sideways = i == files.length - 1;
            // The sideways photo is 200 x 300 with its colour in the bottom half, y 150 to 300.
            // Turned 90 degrees clockwise as its EXIF asks, it becomes 300 x 200 with the colour
            // on the left, like the others.
            Bitmap photo = Bitmap.createBitmap(sideways ? 200 : 300, sideways ? 300 : 200, Bitmap.Config.ARGB_8888);
            photo.eraseColor(Color.BLACK);
            Paint paint = new Paint();
            paint.setColor(COLOURS[i]);
            // For an upright photo this is 0,0 to 150,200, the left half of its 300-pixel width.
            new Canvas(photo).drawRect(0, sideways ? 150 : 0, sideways ? 200 : 150, sideways ? 300 : 200, paint);
            // The upright photos are PNG and keep exact colours; the JPEG's colours drift a
            // little, which is why assertColour allows a margin.
            files[i] = TestKit.write(photo, new File(camera, "p" + i + (sideways ? ".jpg" : ".png")),
                    sideways ? ExifInterface.ORIENTATION_ROTATE_90 : ExifInterface.ORIENTATION_UNDEFINED);
        }
        PhotoStore.register(files);
        MainActivity home = TestKit.start(TestKit.launcherIntent());
        // The collage button is found by its label text.
        TestKit.find(home.getWindow().getDecorView(), home.getString(R.string.home_collage)).performClick();
        TestKit.settle();
        GalleryFragment gallery = FragmentHelper.findGalleryFragment(home);
        if (scrapbook) {
            // The switch is flipped before any photo is picked.
            gallery.scrapbookSwitch.performClick();
        }
        for (int i = 0; i < count; i++) {
            // Clicks position i with id i + 1, in order, so cell i should receive photo i, as the
            // grid test checks.
            gallery.photoGrid.performItemClick(gallery.photoGrid.getChildAt(i), i, i + 1);
        }
        home.findViewById(R.id.gallery_done).performClick();
        collage = TestKit.next(home);
        view = collage.collageView;
    }

    private StickerItem item(int i) {
        // Reads the page shown now, which changes when another template is picked.
        return view.pageList.get(view.currentIndex).items[i];
    }

    /** The collage with its layer of stickers, texts and strokes, as the screen shows it. */
    private Bitmap screen() {
        return TestKit.snapshot(collage.collageContainer);
    }

    /** Where a point of cell i (fractions of its width and height) shows, under the layout zoom. */
    private float[] at(int i, float fx, float fy) {
        // Bounds are in collage coordinates, and the sticker matrix adds the layout zoom. In a
        // cell 100..300 x 0..200, fx 0.25 and fy 0.5 give (150, 100) before mapping.
        RectF cell = item(i).bounds;
        float[] point = {cell.left + fx * cell.width(), cell.top + fy * cell.height()};
        view.stickerMatrix.mapPoints(point);
        return point;
    }

    private static int pixel(Bitmap screen, float[] point) {
        // Coordinates are truncated; a point off the snapshot makes getPixel throw.
        return screen.getPixel((int) point[0], (int) point[1]);
    }

    private void tap(int cell) {
        float[] point = at(cell, 0.5f, 0.5f);
        // A drag that starts and ends on the same point acts as a tap on the cell's centre.
        TestKit.drag(view, point[0], point[1], point[0], point[1]);
    }

    /** Equal colours, give or take what a JPEG changes. */
    private static void assertColour(int expected, int actual) {
        // Shifts 0, 8 and 16 check blue, green and red and leave alpha out; each channel may
        // differ by 12, so a red of 0xF4 passes against 0xFF.
        for (int shift = 0; shift < 24; shift += 8) {
            assertEquals(Integer.toHexString(actual), expected >> shift & 0xFF, actual >> shift & 0xFF, 12);
        }
    }

    /** Cell i shows photo photos[i] filling it: its coloured half left, its black half right. */
    private void assertCells(int... photos) {
        Bitmap screen = screen();
        // The page must have exactly one cell per photo listed.
        assertEquals(photos.length, view.pageList.get(view.currentIndex).items.length);
        for (int i = 0; i < photos.length; i++) {
            // The left quarter at mid height must show the coloured half and the right quarter
            // black.
            assertColour(COLOURS[photos[i]], pixel(screen, at(i, 0.25f, 0.5f)));
            assertColour(Color.BLACK, pixel(screen, at(i, 0.75f, 0.5f)));
        }
    }

    @Test
    public void gridShowsThreeThenSixPhotosInATemplateAndAnotherTemplateLaysThemOutAgain() throws Exception {
        // Runs twice, each with a fresh open: first three photos, then six.
        for (int count : new int[]{3, 6}) {
            open(count, false);
            int[] photos = new int[count];
            for (int i = 0; i < count; i++) {
                photos[i] = i;
            }
            assertCells(photos);
            // The strip holds one thumbnail per page of the view.
            assertEquals(view.pageList.size(), collage.templateStrip.getChildCount());
            RectF first = new RectF(item(0).bounds);
            collage.templateStrip.getChildAt(1).performClick();
            assertEquals(1, view.currentIndex);
            // Cell 0 has moved, so the layout really changed, while the photos keep their order.
            assertNotEquals(first, item(0).bounds);
            assertCells(photos);
        }
    }

    /** The slider's change turns the point of cell 0 from its photo to the white background. */
    private void assertSliderUncovers(SeekBar slider, int progress, float fx, float fy) {
        // At is read now, after any earlier slider change, so each check starts from the cell as
        // the earlier sliders left it.
        float[] point = at(0, fx, fy);
        // Exact red, since photo 0 is a PNG and its coloured half is under the point.
        assertEquals(Color.RED, pixel(screen(), point));
        slider.setProgress(progress);
        assertEquals(Color.WHITE, pixel(screen(), point));
    }

    @Test
    public void eachSliderChangesTheDrawing() throws Exception {
        open(3, false);
        collage.findViewById(R.id.collage_tab_border).performClick();
        // The tab shows what the margin does with a pulse of the grid.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Spacing moves the cell's edge in, corners round it, the border outlines it in white, and
        // the margin shrinks the whole grid towards its middle.
        assertSliderUncovers(collage.spacingBar, 60, 0.01f, 0.5f);
        // A point near the top-left corner is cleared only by rounding.
        assertSliderUncovers(collage.cornerBar, 60, 0.01f, 0.02f);
        // Moves in half as far as the spacing check, at 0.005 of the cell width, where a white
        // outline shows.
        assertSliderUncovers(collage.borderBar, 20, 0.005f, 0.5f);
        assertSliderUncovers(collage.marginBar, 60, 0.05f, 0.5f);
        // A margin of 60 is checked to leave the layout at 0.7 scale.
        assertEquals(0.7f, view.layoutScale, 0.001f);
    }

    /** Two fingers put down at the first pair of points, moved through the others and lifted. */
    private static void twoFingers(View view, float... steps) {
        // second puts pointer index 1 into the action's index bits, so POINTER_DOWN and POINTER_UP
        // name the second finger; last is where the final group of four values starts, 12 for 16
        // values.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, last = steps.length - 4;
        // The first finger goes down alone, with only its own x and y.
        TestKit.fingers(view, MotionEvent.ACTION_DOWN, steps[0], steps[1]);
        TestKit.fingers(view, MotionEvent.ACTION_POINTER_DOWN | second, steps[0], steps[1], steps[2], steps[3]);
        for (int i = 4; i < steps.length; i += 4) {
            TestKit.fingers(view, MotionEvent.ACTION_MOVE, steps[i], steps[i + 1], steps[i + 2], steps[i + 3]);
        }
        // The second finger lifts first, then the first, both at the last positions.
        TestKit.fingers(view, MotionEvent.ACTION_POINTER_UP | second, steps[last], steps[last + 1], steps[last + 2], steps[last + 3]);
        TestKit.fingers(view, MotionEvent.ACTION_UP, steps[last], steps[last + 1]);
    }

    @Test
    public void scrapbookPhotoMovesPinchesAndRotates() throws Exception {
        open(3, true);
        // Taken before the tap, while the photo is still cell 1.
        float[] centre = item(1).getCenter();
        TestKit.drag(view, centre[0], centre[1], centre[0], centre[1]);
        // The tapped photo comes to the front, its bitmap with it.
        assertEquals(2, view.selectedIndex);
        // The bitmaps are reordered with the cells: slot 2 now holds photo 1, whose pixel (0, 0)
        // lies in its coloured half.
        assertEquals(COLOURS[1], collage.sources[2].getPixel(0, 0));
        // Read after the reorder, so this is the front photo that the drag moves.
        StickerItem photo = item(2);
        // Moves 60 right and 100 up, and repeats the last point before lifting.
        TestKit.drag(view, centre[0], centre[1], centre[0] + 60, centre[1] - 100, centre[0] + 60, centre[1] - 100);
        assertEquals(centre[0] + 60, photo.getCenter()[0], 0.5f);
        assertEquals(centre[1] - 100, photo.getCenter()[1], 0.5f);

        float x = photo.getCenter()[0], y = photo.getCenter()[1], scale = photo.getScale();
        // The pinch starts once the fingers have moved apart a little.
        twoFingers(view, x - 200, y, x + 200, y, x - 250, y, x + 250, y, x - 300, y, x + 300, y, x - 375, y, x + 375, y);
        assertEquals(scale * 1.5f, photo.getScale(), 0.01f);

        // Fingers turned 88 degrees clockwise turn the photo a quarter clockwise: its coloured
        // half comes on top.
        x = photo.getCenter()[0];
        y = photo.getCenter()[1];
        // The end is 88 degrees from the start on a 200 radius: dx about 7.0, dy about 199.9. The
        // step in between, at 141, 141, is close to 45 degrees.
        float dx = (float) (200 * Math.cos(Math.toRadians(88))), dy = (float) (200 * Math.sin(Math.toRadians(88)));
        twoFingers(view, x - 200, y, x + 200, y, x - 141, y - 141, x + 141, y + 141, x - dx, y - dy, x + dx, y + dy);
        // An 88-degree turn is expected to end at -90 within 0.01, so the photo settles on the
        // quarter turn, and clockwise comes out negative.
        assertEquals(-90f, view.getRotationAngle(photo.matrix), 0.01f);
        float[] middle = photo.getCenter();
        Bitmap screen = screen();
        assertEquals(COLOURS[1], pixel(screen, new float[]{middle[0], middle[1] - 40}));
        assertEquals(Color.BLACK, pixel(screen, new float[]{middle[0], middle[1] + 40}));
    }

    /**
     * A viewId of 0 clicks the whole row, and any other id clicks that child of the row; the
     * screen is settled after either.
     */
    private void tapRow(int list, int position, int viewId) {
        RecyclerView rows = collage.findViewById(list);
        View row = rows.findViewHolderForAdapterPosition(position).itemView;
        (viewId == 0 ? row : row.findViewById(viewId)).performClick();
        TestKit.settle();
    }

    @Test
    public void backgroundsOfAColourAPatternAndABlurredPhoto() throws Exception {
        open(3, false);
        collage.findViewById(R.id.collage_tab_background).performClick();
        TestKit.settle();
        // Just above the grid, left of the middle where photo 0's halves meet.
        float[] point = {view.offsetX + view.getWidth() / 2f - 20, view.offsetY + 3};
        // Before a background is chosen, the area outside the grid is white.
        assertEquals(Color.WHITE, pixel(screen(), point));

        tapRow(R.id.collage_background_category_list, 1, 0);
        // Category 1 lists the colours, and the swatch at row 3 should fill the background with
        // SwatchPalette.colors[3].
        tapRow(R.id.collage_background_list, 3, R.id.containerColor);
        assertEquals(SwatchPalette.colors[3], pixel(screen(), point));

        collage.findViewById(R.id.collage_background_back).performClick();
        tapRow(R.id.collage_background_category_list, 2, 0);
        tapRow(R.id.collage_background_list, 1, 0);
        Bitmap tile = view.patternBitmap;
        // The tile repeats from the snapshot's origin, so the expected pixel is the tile's at the
        // point modulo its size: with a 64-pixel tile, (500, 40) reads (52, 40).
        assertEquals(tile.getPixel((int) point[0] % tile.getWidth(), (int) point[1] % tile.getHeight()), pixel(screen(), point));

        collage.findViewById(R.id.collage_background_back).performClick();
        collage.findViewById(R.id.collage_blur_photo).performClick();
        // Unblurred, the photo background shows red at this point, left of where photo 0's halves
        // meet.
        assertEquals(Color.RED, pixel(screen(), point));
        collage.blurBar.setProgress(25);
        int blurred = pixel(screen(), point);
        // Blur mixes the red with the black half, so the red channel falls strictly between pure
        // black and pure red, here between 40 and 215.
        assertTrue(Integer.toHexString(blurred), Color.red(blurred) > 40 && Color.red(blurred) < 215);
    }

    @Test
    public void swapRotateCropDeleteAndReplacePhotos() throws Exception {
        open(3, false);
        tap(0);
        // Tapping a cell opens the photo panel.
        assertEquals(View.VISIBLE, collage.photoPanel.getVisibility());
        collage.findViewById(R.id.collage_photo_swap).performClick();
        tap(2);
        // After swap, the next tapped cell trades photos with the selected one: cells 0 and 2
        // exchange, giving photos 2, 1, 0.
        assertCells(2, 1, 0);

        tap(1);
        collage.findViewById(R.id.collage_photo_rotate).performClick();
        Bitmap screen = screen();
        // After a quarter turn, photo 1's colour is in the top of its cell and its black half in
        // the bottom.
        assertEquals(COLOURS[1], pixel(screen, at(1, 0.5f, 0.25f)));
        assertEquals(Color.BLACK, pixel(screen, at(1, 0.5f, 0.75f)));

        // The crop keeps photo 0's black half.
        tap(2);
        collage.findViewById(R.id.collage_photo_crop).performClick();
        TestKit.settle();
        CropFragment crop = (CropFragment) collage.getSupportFragmentManager().findFragmentById(R.id.collage_tool_container);
        crop.getView().findViewById(R.id.button1).performClick();
        TestKit.drag(crop.cropView, 0, 0, crop.cropView.getWidth() / 2f, 0, crop.cropView.getWidth() / 2f, 0);
        crop.getView().findViewById(R.id.button_ok).performClick();
        TestKit.settle();
        // Cell 2 now holds photo 0, and half of its 300-pixel width is 150.
        assertEquals(150, collage.sources[2].getWidth());
        assertEquals(Color.BLACK, pixel(screen(), at(2, 0.25f, 0.5f)));

        tap(1);
        collage.findViewById(R.id.collage_photo_delete).performClick();
        assertEquals(2, collage.sources.length);
        // With cell 1 deleted, cell 0 still shows photo 2 and cell 1 shows the cropped photo 0,
        // all black.
        assertEquals(COLOURS[2], pixel(screen(), at(0, 0.25f, 0.5f)));
        assertEquals(Color.BLACK, pixel(screen(), at(1, 0.25f, 0.5f)));

        // The replacement comes from the photo picker: the camera JPEG, turned upright.
        tap(0);
        collage.findViewById(R.id.collage_photo_replace).performClick();
        // The picker's intent is captured and answered with MediaStore id 6, which names the
        // camera JPEG.
        Intent pick = shadowOf(collage).getNextStartedActivityForResult().intent;
        shadowOf(collage).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 6)));
        screen = screen();
        // assertColour rather than assertEquals, since this photo went through JPEG.
        assertColour(COLOURS[5], pixel(screen, at(0, 0.25f, 0.5f)));
        assertColour(Color.BLACK, pixel(screen, at(0, 0.75f, 0.5f)));
    }

    @Test
    public void stickerTextAndBrushStrokeOnTheCollage() throws Exception {
        open(3, false);
        collage.findViewById(R.id.collage_tab_sticker).performClick();
        TestKit.settle();
        StickerFrameFragment stickers = (StickerFrameFragment) collage.getSupportFragmentManager().findFragmentById(R.id.collage_tool_container);
        // The sticker pack on the pager's current page; its first item is picked.
        AssetListFragment pack = (AssetListFragment) stickers.pagerAdapter.getItem(stickers.pager.getCurrentItem());
        pack.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        TestKit.settle();
        StickerView sticker = (StickerView) collage.stickerLayer.getChildAt(0);
        Bitmap art = sticker.getSavedStickerBitmap();
        float[] middle = {art.getWidth() / 2f, art.getHeight() / 2f};
        // Maps the art's centre through the sticker's matrix to find where it shows on the screen.
        sticker.getStickerData().getMatrix().mapPoints(middle);
        assertEquals(art.getPixel(art.getWidth() / 2, art.getHeight() / 2), pixel(screen(), middle));

        Bitmap before = screen();
        collage.findViewById(R.id.collage_tab_text).performClick();
        TestKit.settle();
        // This is the tag that StickerFrameHelper gives its editor.
        TextEditorFragment editor = (TextEditorFragment) collage.getSupportFragmentManager().findFragmentByTag("text_editor");
        editor.textEditor.setText("Hello");
        editor.okIcon.performClick();
        TestKit.settle();
        // The text is child 1, since the sticker placed first is child 0.
        assertEquals("Hello", ((TextStickerView) collage.stickerLayer.getChildAt(1)).getTextData().text);
        assertFalse(before.sameAs(screen()));

        // A stroke across the green cell.
        collage.findViewById(R.id.collage_tab_brush).performClick();
        TestKit.settle();
        float[] from = at(1, 0.2f, 0.5f), to = at(1, 0.8f, 0.5f);
        // The cell's centre before the stroke, which runs from 0.2 to 0.8 across it at mid height.
        int unstroked = pixel(screen(), at(1, 0.5f, 0.5f));
        TestKit.drag(collage.brushView, from[0], from[1], (from[0] + to[0]) / 2, from[1], to[0], to[1]);
        assertNotEquals(unstroked, pixel(screen(), at(1, 0.5f, 0.5f)));
    }

    @Test
    public void saveWritesThePngOfTheCollageAndOpensTheShareScreen() throws Exception {
        open(3, false);
        Bitmap screen = screen();
        collage.findViewById(R.id.collage_save).performClick();
        SaveAndShareActivity share = TestKit.next(collage);
        // The share screen receives the saved image's uri as the KEY_CHOOSE string.
        Bitmap saved = BitmapFactory.decodeStream(collage.getContentResolver().openInputStream(Uri.parse(share.getIntent().getStringExtra("KEY_CHOOSE"))));
        // The square of the collage, at the long side of the screen.
        assertEquals(view.getHeight(), saved.getWidth());
        assertEquals(view.getHeight(), saved.getHeight());
        // From view pixels to saved pixels: a view 800 wide with a 1600 square gives 2.
        float scale = saved.getWidth() / (float) view.getWidth();
        for (int i = 0; i < 3; i++) {
            // Four points per cell are compared: the coloured half, the black half, near the top
            // edge, and just inside the grid's top-left corner. The offset is removed before
            // scaling, since the saved square starts at offsetX, offsetY.
            for (float[] point : new float[][]{at(i, 0.25f, 0.5f), at(i, 0.75f, 0.5f), at(i, 0.25f, 0.02f), {view.offsetX + 5, view.offsetY + 3}}) {
                // An exact match, with no margin: the saved file is a PNG and the photos are PNGs.
                assertEquals(pixel(screen, point), saved.getPixel((int) ((point[0] - view.offsetX) * scale),
                        (int) ((point[1] - view.offsetY) * scale)));
            }
        }
    }
}
