/*
 * Drives the reshape screen in Robolectric with native graphics. Each test first calls open, which
 * goes from the launcher through the picker result to this screen. The test then taps menu tools,
 * drags on the image or the seek bar, and checks pixels in three places: the working bitmap, the
 * drawable on screen and the step files main_<id>.png. All helpers share the activity field, which
 * open sets and recreated replaces, so open must run before any of them. idle only advances the
 * main looper's clock, while waitUntil and step also sleep in real time so that work on other
 * threads can finish.
 */
package reshape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.bramerel.helper.util.FileLocator;
import com.bramerel.ui.activity.MainActivity;
import com.bramerel.ui.activity.SaveAndShareActivity;
import com.bramerel.ui.activity.VelneViaActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import foto.arte.selfie.camera.filter.beauty.R;
import host.PhotoStore;
import host.TestKit;
import media.ImageUtils;

/**
 * The body reshape and hair colour screen as a user reaches it: the home screen's beauty or hair
 * colour button, the storage permission, and the system picker handing back a 300x400 white photo
 * with a red band at x in [130, 170).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp")
public class VelneViaJobsTest {
    /**
     * The screen under test. It stays null until open sets it, and recreated hands back the new
     * instance after a recreation.
     */
    private VelneViaActivity activity;

    /**
     * The band is 40 pixels wide (170 - 130). On the untouched photo, redOnRow therefore gives 40
     * for every row, and the tests compare against that number to tell narrower rows from wider
     * ones.
     */
    private static Bitmap photo() {
        Bitmap bitmap = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        Paint red = new Paint();
        red.setColor(Color.RED);
        new Canvas(bitmap).drawRect(130, 0, 170, 400, red);
        return bitmap;
    }

    /**
     * Taps the home screen's button and picks the photo: a PNG for beauty, for hair colour a JPEG
     * stored a quarter turn back, with EXIF telling to turn it.
     */
    private void open(boolean hairColor) throws Exception {
        TestKit.startApp();
        MainActivity home = TestKit.start(TestKit.launcherIntent());
        // The permission is granted before the tap, and the check below expects the chooser to be
        // the next activity started.
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        if (hairColor) {
            // The hair colour button sits behind the more button, so that button is pressed and
            // settled first. find only returns views that are shown, so the label would not be
            // found otherwise.
            home.findViewById(R.id.btnMore).performClick();
            TestKit.settle();
        }
        TestKit.find(home.getWindow().getDecorView(), home.getString(hairColor ? R.string.home_hair_color : R.string.home_beauty)).performClick();
        // The chooser Intent is kept because receiveResult needs the request it answers.
        Intent picker = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, picker.getAction());

        // For hair colour, the photo is stored turned -90 degrees, so the file is 400x300 and EXIF
        // ROTATE_90 asks for the turn back. The hair colour test checks a width of 300 to show the
        // turn was applied. TestKit.write tags only JPEGs, so the beauty PNG arrives upright.
        Matrix back = new Matrix();
        back.postRotate(-90);
        Bitmap stored = hairColor ? Bitmap.createBitmap(photo(), 0, 0, 300, 400, back, false) : photo();
        PhotoStore.register();
        Uri picked = PhotoStore.add(TestKit.write(stored, new File(home.getCacheDir(), hairColor ? "photo.jpg" : "photo.png"), ExifInterface.ORIENTATION_ROTATE_90));
        // The photo's Uri is handed back as the picker's data, as the system picker returns it.
        // The screen started in response then becomes the home screen's next started activity.
        shadowOf(home).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));
        activity = TestKit.next(home);
        // Waits until the image view exists and has a width, so the tools and dragOnImage work on
        // a laid-out view and its matrix.
        waitUntil(() -> activity.imageView != null && activity.imageView.getWidth() > 0);
    }

    private static void idle() {
        // Runs only what the main looper has due within 20 ms of its own clock. It does not wait
        // for other threads, which is why waitUntil and step add real sleeps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // The ten-second deadline is in wall-clock time. Each round idles the looper, checks the
        // condition, then sleeps 10 ms. A condition that already holds still costs one idle.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same. The refine test sends DOWN, MOVE and UP through
        // this helper to interleave touches on two views.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A drag on the image between two bitmap points. */
    private void dragOnImage(float x0, float y0, float x1, float y1) {
        // The points are in bitmap pixels, and the image matrix maps them into view coordinates.
        // The drag passes through the midpoint (for 170,200 to 770,200 that is 470,200) and
        // repeats the end point, so a MOVE reaches the target before TestKit.drag sends UP at the
        // last pair.
        float[] points = {x0, y0, x1, y1};
        activity.imageView.getImageMatrix().mapPoints(points);
        TestKit.drag(activity.imageView, points[0], points[1], (points[0] + points[2]) / 2, (points[1] + points[3]) / 2, points[2], points[3], points[2], points[3]);
        idle();
    }

    /** Drags the open tool's seek bar from its thumb to its right end. */
    private void slideToolBar() {
        View bar = activity.findViewById(R.id.seekbarTool);
        // Starts at the bar's middle and ends at its full width, with the end repeated so a MOVE
        // lands there before the UP.
        TestKit.drag(bar, bar.getWidth() / 2f, bar.getHeight() / 2f, bar.getWidth(), bar.getHeight() / 2f, bar.getWidth(), bar.getHeight() / 2f);
        idle();
    }

    private void openTool(int position) {
        // The holder must already be bound, or this throws. By the tests, positions 0 to 5 are
        // refine, enhance, height, waist, hips and skin colour.
        activity.menuRecycler.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private Bitmap shown() {
        // The cast expects a BitmapDrawable. Tests compare its bitmap by identity to tell whether
        // the working bitmap, the original or a separate preview is on screen.
        return ((BitmapDrawable) activity.imageView.getDrawable()).getBitmap();
    }

    /**
     * A pixel counts as red when its red channel is above 200 and its green below 128, so white
     * (255, 255, 255) never counts.
     */
    private static int redOnRow(Bitmap bitmap, int y) {
        int count = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            int pixel = bitmap.getPixel(x, y);
            if (Color.red(pixel) > 200 && Color.green(pixel) < 128) count++;
        }
        return count;
    }

    /** The step file main_<id>.png, once written. */
    private Bitmap step(int id) throws InterruptedException {
        File file = new File(activity.getFilesDir(), "main_" + id + ".png");
        // Polls until the file decodes, not merely until it exists, so a file still being written
        // is not taken. It then decodes the file once more to return the image.
        waitUntil(() -> BitmapFactory.decodeFile(file.getPath()) != null);
        return BitmapFactory.decodeFile(file.getPath());
    }

    /** ✓ of a panel tool: a history step holds the result, and the menu and top bar are back. */
    private void applyAndCheckCommitted() throws InterruptedException {
        click(R.id.btnToolApply);
        // currentId 1 is the first step after the loaded photo, which is 0. The working bitmap
        // must match step 1 pixel for pixel and be the very object shown, so no preview stays on
        // screen after ✓.
        assertEquals(1, activity.currentId);
        assertTrue(activity.bitmap.sameAs(step(1)));
        assertSame(activity.bitmap, shown());
        assertEquals(View.VISIBLE, activity.topUtils.getVisibility());
        assertEquals(View.VISIBLE, activity.menuRecycler.getVisibility());
        assertFalse(activity.busy);
    }

    @Test
    public void refinePushesTheBandAndCommits() throws Exception {
        open(false);
        openTool(0);
        // Opening a panel tool hides the top bar with INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, activity.topUtils.getVisibility());
        // Pushes from the band's right edge 600 bitmap pixels to the right, past the 300-pixel
        // width. Pixel 176 lies 6 pixels right of the band, so red there shows the push reached
        // it.
        dragOnImage(170, 200, 770, 200);
        assertEquals(Color.RED, shown().getPixel(176, 200));
        // Until ✓, the push exists only in what is shown, and the working bitmap is still white
        // there.
        assertEquals(Color.WHITE, activity.bitmap.getPixel(176, 200));
        // The panel's undo and redo take the push back and make it again.
        click(R.id.btnToolUndo);
        assertEquals(Color.WHITE, shown().getPixel(176, 200));
        click(R.id.btnToolRedo);
        assertEquals(Color.RED, shown().getPixel(176, 200));
        // A push released while the size bar is held: the bar goes on drawing its circle.
        View bar = activity.findViewById(R.id.seekbarTool);
        float[] point = {150, 300};
        activity.imageView.getImageMatrix().mapPoints(point);
        // The image's UP arrives while the bar is still held down. The bar's move to its end must
        // not wipe the pushed pixel at 176.
        touch(activity.imageView, MotionEvent.ACTION_DOWN, point[0], point[1]);
        touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, bar.getHeight() / 2f);
        touch(activity.imageView, MotionEvent.ACTION_UP, point[0], point[1]);
        touch(bar, MotionEvent.ACTION_MOVE, bar.getWidth(), bar.getHeight() / 2f);
        touch(bar, MotionEvent.ACTION_UP, bar.getWidth(), bar.getHeight() / 2f);
        assertEquals(Color.RED, shown().getPixel(176, 200));
        applyAndCheckCommitted();
        assertEquals(Color.RED, activity.bitmap.getPixel(176, 200));
    }

    @Test
    public void cancelLeavesTheImageAsItWas() throws Exception {
        open(false);
        // The copy is a separate immutable bitmap, so anything drawn later into the working bitmap
        // cannot change it.
        Bitmap before = activity.bitmap.copy(Bitmap.Config.ARGB_8888, false);
        openTool(0);
        dragOnImage(170, 200, 770, 200);
        click(R.id.btnToolCancel);
        // After cancelling refine, skin colour is left with the back key. Both ways out must leave
        // currentId at 0, the photo unchanged and the skin colour panel gone.
        openTool(5);
        dragOnImage(20, 50, 280, 50);
        activity.onBackPressed();
        idle();
        assertTrue(before.sameAs(activity.bitmap));
        assertSame(activity.bitmap, shown());
        assertEquals(0, activity.currentId);
        assertEquals(View.VISIBLE, activity.topUtils.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ctl_editor_skin_color).getVisibility());
    }

    @Test
    public void enhanceBulgesWhereTheCircleIsDragged() throws Exception {
        open(false);
        openTool(1);
        // The circle, at the image's middle, is dragged 100 image pixels down.
        View circle = ((ViewGroup) activity.findViewById(R.id.flToolOverlay)).getChildAt(0);
        // mapRadius(1) gives view pixels per image pixel. Multiplying it by 100 turns 100 image
        // pixels into a distance in the circle view's own coordinates, and the drag starts at
        // 10,10 inside the circle.
        float down = 100 * activity.imageView.getImageMatrix().mapRadius(1);
        TestKit.drag(circle, 10, 10, 10, 10 + down / 2, 10, 10 + down, 10, 10 + down);
        slideToolBar();
        applyAndCheckCommitted();
        // The circle ends on row 300 (200 + 100), where the band must widen by more than 4 pixels
        // over 40. Row 200, which the circle left, keeps exactly 40.
        assertTrue(redOnRow(activity.bitmap, 300) > 44);
        assertEquals(40, redOnRow(activity.bitmap, 200));
    }

    @Test
    public void heightStretchesTheBandBetweenTheLines() throws Exception {
        open(false);
        openTool(2);
        slideToolBar();
        click(R.id.btnToolApply);
        // The stretch makes the bitmap taller than 450 but keeps its width at 300. Because the
        // band is vertical, even the last row still holds 40 red pixels.
        assertEquals(300, activity.bitmap.getWidth());
        assertTrue(activity.bitmap.getHeight() > 450);
        assertTrue(activity.bitmap.sameAs(step(1)));
        assertSame(activity.bitmap, shown());
        assertEquals(40, redOnRow(activity.bitmap, activity.bitmap.getHeight() - 1));
    }

    @Test
    public void waistNarrowsAndHipsWiden() throws Exception {
        open(false);
        openTool(3);
        slideToolBar();
        // Below 36 means at least 4 of the band's 40 pixels are gone at row 200 while the bar is
        // slid, before any ✓.
        assertTrue(redOnRow(shown(), 200) < 36);
        // The panel's undo gives the area back as it was, its redo narrows it again.
        click(R.id.btnToolUndo);
        assertEquals(40, redOnRow(shown(), 200));
        click(R.id.btnToolRedo);
        applyAndCheckCommitted();
        int waist = redOnRow(activity.bitmap, 200);
        assertTrue(waist < 36);
        // Row 20 stays at 40, so only the waist area was narrowed.
        assertEquals(40, redOnRow(activity.bitmap, 20));

        openTool(4);
        slideToolBar();
        click(R.id.btnToolApply);
        // Hips becomes a second step on top of the first, so currentId moves to 2. Widening row
        // 200 by more than 4 over the narrowed waist shows it worked on the committed result.
        assertEquals(2, activity.currentId);
        assertTrue(redOnRow(activity.bitmap, 200) > waist + 4);
    }

    @Test
    public void skinColorTintsThePaintedStroke() throws Exception {
        open(false);
        openTool(5);
        RecyclerView colors = activity.findViewById(R.id.rvSkinColors);
        // The tint chosen at list position 8 must come out with blue above 200 and red below 200
        // on the white row 50. Row 300 was not painted and stays white.
        colors.findViewHolderForAdapterPosition(8).itemView.performClick();
        dragOnImage(20, 50, 280, 50);
        click(R.id.btnSkinApply);
        assertEquals(1, activity.currentId);
        int tinted = activity.bitmap.getPixel(100, 50);
        assertTrue(Color.blue(tinted) > 200 && Color.red(tinted) < 200);
        assertEquals(Color.WHITE, activity.bitmap.getPixel(100, 300));
        assertEquals(View.GONE, activity.findViewById(R.id.ctl_editor_skin_color).getVisibility());
    }

    @Test
    public void undoAndRedoOverTwoSteps() throws Exception {
        open(false);
        openTool(3);
        slideToolBar();
        click(R.id.btnToolApply);
        Bitmap first = step(1);
        openTool(2);
        slideToolBar();
        click(R.id.btnToolApply);
        Bitmap second = step(2);

        click(R.id.mUndoButton);
        // Undo from step 2 is waited for until step 1 is loaded. The second undo, back to 0, is
        // checked at once, and it must give the original's pixels.
        waitUntil(() -> activity.currentId == 1);
        assertTrue(first.sameAs(activity.bitmap));
        assertSame(activity.bitmap, shown());
        click(R.id.mUndoButton);
        assertEquals(0, activity.currentId);
        assertTrue(activity.originalBitmap.sameAs(activity.bitmap));
        click(R.id.mRedoButton);
        waitUntil(() -> activity.currentId == 1);
        click(R.id.mRedoButton);
        waitUntil(() -> activity.currentId == 2);
        assertTrue(second.sameAs(activity.bitmap));
        assertTrue(activity.bitmap.isMutable());
    }

    @Test
    public void beforeShowsTheOriginalWhilePressed() throws Exception {
        open(false);
        openTool(3);
        slideToolBar();
        click(R.id.btnToolApply);
        View before = activity.findViewById(R.id.mBefore);
        // Holding mBefore shows the original object, and it must stay shown through a move.
        // Lifting the finger shows the working bitmap again.
        touch(before, MotionEvent.ACTION_DOWN, 5, 5);
        assertSame(activity.originalBitmap, shown());
        touch(before, MotionEvent.ACTION_MOVE, 6, 6);
        assertSame(activity.originalBitmap, shown());
        touch(before, MotionEvent.ACTION_UP, 6, 6);
        assertSame(activity.bitmap, shown());
    }

    @Test
    public void hairColorModeTintsThePaintedAreaOfTheTurnedPhoto() throws Exception {
        open(true);
        // A width of 300 shows that the 400x300 JPEG was turned by its EXIF tag.
        assertEquals(300, activity.bitmap.getWidth());
        assertEquals("Hair Color", ((TextView) activity.findViewById(R.id.txt_slim_body_title)).getText().toString());
        // Hair colour mode has no tool menu and opens the colour panel at once, without the draw
        // row.
        assertEquals(View.GONE, activity.menuContainer.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rlt_slim_skin_color_draw).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ctl_editor_skin_color).getVisibility());
        RecyclerView colors = activity.findViewById(R.id.rvSkinColors);
        colors.findViewHolderForAdapterPosition(8).itemView.performClick();
        // No apply is clicked here: the stroke must already have tinted the working bitmap itself.
        dragOnImage(20, 50, 280, 50);
        int tinted = activity.bitmap.getPixel(100, 50);
        assertTrue(Color.blue(tinted) > 200 && Color.red(tinted) < 200);
        assertEquals(Color.WHITE, activity.bitmap.getPixel(100, 300));
    }

    @Test
    public void saveWritesThePngAndOpensTheShareScreen() throws Exception {
        open(false);
        openTool(3);
        slideToolBar();
        click(R.id.btnToolApply);
        click(R.id.mShare);
        // Polls with peek, which leaves the started activity in place for TestKit.next to take.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        SaveAndShareActivity share = TestKit.next(activity);
        Uri uri = Uri.parse(share.getIntent().getExtras().getString("KEY_CHOOSE"));
        // Taking listFiles()[0] expects the saved PNG to be the only file in the album folder.
        File saved = ImageUtils.getAlbumFolder(activity.getString(R.string.directory)).listFiles()[0];
        // The share screen's KEY_CHOOSE extra must equal the FileLocator Uri of the saved file.
        // Reading that Uri back must give the working bitmap's pixels.
        assertEquals(FileLocator.getUriForFile(activity, saved, false), uri);
        assertTrue(saved.getName().endsWith(".png"));
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            assertTrue(activity.bitmap.sameAs(BitmapFactory.decodeStream(in)));
        }
        assertTrue(activity.snackbar.isShownOrQueued());
    }

    @Test
    public void discardAsksAndLeaves() throws Exception {
        open(false);
        click(R.id.mBack);
        // mBack must only open a dialog. The screen starts finishing only after the positive
        // button is clicked.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void recreationKeepsTheHistory() throws Exception {
        open(false);
        openTool(3);
        slideToolBar();
        click(R.id.btnToolApply);
        Bitmap committed = step(1);
        // Recreation builds a new instance. The history must be rebuilt with currentId 1 and the
        // committed step's pixels.
        activity = recreated();
        waitUntil(() -> activity.imageView != null && activity.imageView.getWidth() > 0);
        assertEquals(1, activity.currentId);
        assertTrue(committed.sameAs(activity.bitmap));

        // The restored bitmap takes a new step, and undo goes back to the original.
        openTool(4);
        slideToolBar();
        click(R.id.btnToolApply);
        assertEquals(2, activity.currentId);
        click(R.id.mUndoButton);
        waitUntil(() -> activity.currentId == 1);
        click(R.id.mUndoButton);
        assertTrue(activity.originalBitmap.sameAs(activity.bitmap));

        // Without the original's file there is nothing to restore: the screen closes.
        assertTrue(new File(activity.getFilesDir(), "original.png").delete());
        // Without original.png, the recreated screen must close itself, which is polled for.
        VelneViaActivity empty = recreated();
        waitUntil(empty::isFinishing);
    }

    private VelneViaActivity recreated() {
        activity.recreate();
        idle();
        // get throws when no resumed activity is a VelneViaActivity, which fails the test.
        return (VelneViaActivity) ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED).stream()
                .filter(a -> a instanceof VelneViaActivity).findFirst().get();
    }
}
