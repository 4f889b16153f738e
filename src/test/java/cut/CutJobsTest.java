/*
 * Full user journeys through the cut screen, driven from the app's launcher activity. Each test
 * taps labelled buttons and answers the system picker with a 200 x 200 PNG served through a
 * FileProvider Uri. It then brushes strokes across photo rows and checks alpha in column 100 of
 * the edited, shared or handed-back bitmap. pick() must come straight after the tap that opens the
 * chooser, because it takes the last intent the caller started. Strokes are given in photo pixels
 * and mapped to the screen through the sticker's matrix, so the rows checked are the rows erased.
 */
package cut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.SeekBar;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.bramerel.ui.activity.CutActivity;
import com.bramerel.ui.activity.FrameEditorActivity;
import com.bramerel.ui.activity.SaveAndShareActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.InputStream;

import app.ads2.EraserFragment;
import app.collage.CropView;
import foto.arte.selfie.camera.filter.beauty.R;
import host.TestKit;

/** The cut screen's jobs, from the app's start, on a photo of four quarters made here (200 x 200). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CutJobsTest {
    /**
     * Set before each test to the launcher activity; every journey starts with a tap on it.
     */
    private Activity home;

    @Before
    public void openHome() throws Exception {
        // The app is started and storage granted before the launcher activity opens.
        TestKit.startApp();
        TestKit.grantStorage();
        home = TestKit.start(TestKit.launcherIntent());
    }

    /** Taps the button on screen that shows this label, as a user does. */
    private void tap(Activity activity, String label) {
        View button = TestKit.find(activity.getWindow().getDecorView(), label);
        // A null result fails the test with the missing label as its message.
        assertTrue(label, button != null);
        button.performClick();
        TestKit.settle();
    }

    /** The system picker, which the caller started, hands back the photo as a content Uri. */
    private void pick(Activity caller) throws Exception {
        // The file is written under the caller's files dir before the result is sent, so the Uri
        // resolves to a file that exists.
        File photo = TestKit.write(TestKit.quarters(200, 200), new File(caller.getFilesDir(), "DCIM/photo.png"), 0);
        // getNextStartedActivity removes and returns the latest intent the caller started; here it
        // must be the chooser.
        Intent picker = shadowOf(caller).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, picker.getAction());
        // The authority is the package name plus ".fileprovider". getUriForFile throws unless a
        // provider is declared for that authority and its paths cover the file.
        shadowOf(caller).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(
                FileProvider.getUriForFile(caller, caller.getPackageName() + ".fileprovider", photo)));
        TestKit.settle();
    }

    /** The cut screen that opened, showing the photo (its four quarters). */
    private static CutActivity opened(Activity caller) {
        CutActivity cut = TestKit.next(caller);
        Bitmap photo = cut.eraserView.getSourceBitmap();
        // Red at the top-left and white at the bottom-right show that the picked photo is the one
        // being edited.
        assertEquals(Color.RED, photo.getPixel(10, 10));
        assertEquals(Color.WHITE, photo.getPixel(190, 190));
        return cut;
    }

    /**
     * Size and hardness are set through the screen's seek bars, as a user would set them.
     */
    private static void brush(CutActivity cut, int size, int hardness) {
        ((SeekBar) cut.findViewById(R.id.seekbar_size_cut)).setProgress(size);
        ((SeekBar) cut.findViewById(R.id.seekbar_hardness_cut)).setProgress(hardness);
    }

    /** A finger across the photo's row y from x 20 to 180 (photo pixels), on the screen showing it. */
    private static void stroke(CutActivity cut, float y) {
        // The points are x,y pairs; the end points at x 20 and x 180 are each given twice.
        float[] points = {20, y, 20, y, 60, y, 100, y, 140, y, 180, y, 180, y};
        // Mapping through the sticker's matrix turns photo pixels into screen pixels, whatever
        // scale and offset the screen uses to fit the photo.
        cut.stickerView.transformState.matrix.mapPoints(points);
        TestKit.snapshot(cut.eraserView);
        TestKit.drag(cut.eraserView, points);
        TestKit.snapshot(cut.eraserView);
    }

    private static int alpha(Bitmap bitmap, int y) {
        // Column 100 is the middle of the 200-wide photo, so every check reads the centre of a
        // stroke or a row near it.
        return Color.alpha(bitmap.getPixel(100, y));
    }

    /** Done; the share screen opens on the cut-out, saved as a PNG. */
    private static Bitmap shared(CutActivity cut) throws Exception {
        cut.findViewById(R.id.btn_cut_done).performClick();
        SaveAndShareActivity share = TestKit.next(cut);
        // Done must finish the cut screen as the share screen opens.
        assertTrue(cut.isFinishing());
        // imagePath is parsed as a Uri and read through the content resolver; try-with-resources
        // closes the stream once it is decoded.
        try (InputStream in = cut.getContentResolver().openInputStream(Uri.parse(share.imagePath))) {
            return BitmapFactory.decodeStream(in);
        }
    }

    @Test
    public void cutCropsThePhotoAndTheEraserAndRedrawFollowTheStrokeWithItsSizeAndHardness() throws Exception {
        tap(home, home.getString(R.string.home_cut));
        pick(home);
        Activity crop = TestKit.next(home);
        // This journey goes through a crop screen, whose result is passed back to home before the
        // cut screen opens.
        tap(crop, "Crop");
        TestKit.returnResult(home, crop);
        CutActivity cut = opened(home);

        // A size-50 hard brush clears rows 50 and 58, but row 65, 15 rows from the stroke, stays
        // fully opaque.
        brush(cut, 50, 100);
        stroke(cut, 50);
        Bitmap edit = cut.eraserView.getSourceBitmap();
        assertEquals(0, alpha(edit, 50));
        assertEquals(0, alpha(edit, 58));
        assertEquals(255, alpha(edit, 65));
        // A soft brush leaves the middle of its stroke partly there and reaches past its width.
        brush(cut, 50, 0);
        stroke(cut, 150);
        edit = cut.eraserView.getSourceBitmap();
        // The soft stroke's centre must be partly clear: above 0 and below 200.
        assertTrue(alpha(edit, 150) > 0 && alpha(edit, 150) < 200);
        assertTrue(alpha(edit, 165) < 255);
        // In redraw mode, a narrower size-25 brush over row 50 brings the photo's own colour back,
        // green at 100,50. Row 58, which the size-50 stroke cleared, stays clear.
        cut.findViewById(R.id.btn_redraw_cut).performClick();
        brush(cut, 25, 100);
        stroke(cut, 50);
        edit = cut.eraserView.getSourceBitmap();
        assertEquals(Color.GREEN, edit.getPixel(100, 50));
        assertEquals(0, alpha(edit, 58));

        // With the edge left sharp, the cut-out is what was erased.
        tap(cut, cut.getString(R.string.cut_blur));
        ((SeekBar) cut.findViewById(R.id.seekbar_blur_cut)).setProgress(0);
        Bitmap out = shared(cut);
        // Rows inside the photo, at the hard stroke's edge, on the soft stroke and at the bottom
        // must keep exactly the alpha they had in the editor.
        for (int y : new int[]{10, 50, 58, 150, 190}) {
            assertEquals(alpha(edit, y), alpha(out, y));
        }
    }

    @Test
    public void cutPhotoUndoAndRedoStepOverTwoStrokesAndDoneSharesWhatIsLeft() throws Exception {
        tap(home, home.getString(R.string.home_cut_photo));
        pick(home);
        Activity crop = TestKit.next(home);
        tap(crop, "Crop");
        TestKit.returnResult(home, crop);
        CutActivity cut = opened(home);
        View undo = cut.findViewById(R.id.btn_eraser_undo_cut), redo = cut.findViewById(R.id.btn_eraser_redo_cut);

        brush(cut, 100, 100);
        // Before any stroke there is nothing to undo.
        assertFalse(undo.isEnabled());
        stroke(cut, 40);
        stroke(cut, 150);
        assertEquals(0, alpha(cut.eraserView.getSourceBitmap(), 150));
        // The first undo restores only the latest stroke, at row 150; the one at row 40 stays
        // erased.
        undo.performClick();
        assertEquals(255, alpha(cut.eraserView.getSourceBitmap(), 150));
        assertEquals(0, alpha(cut.eraserView.getSourceBitmap(), 40));
        undo.performClick();
        assertEquals(255, alpha(cut.eraserView.getSourceBitmap(), 40));
        assertFalse(undo.isEnabled());
        // Two redos reapply both strokes, after which redo has nothing left.
        redo.performClick();
        redo.performClick();
        assertEquals(0, alpha(cut.eraserView.getSourceBitmap(), 150));
        assertFalse(redo.isEnabled());
        // A new stroke after an undo drops the undone one: redo has nothing left to bring back.
        undo.performClick();
        stroke(cut, 100);
        assertFalse(redo.isEnabled());

        Bitmap out = shared(cut);
        // Rows 40 and 100 are erased, while row 150 is opaque because its undone stroke was
        // dropped.
        assertEquals(0, alpha(out, 40));
        assertEquals(0, alpha(out, 100));
        assertEquals(255, alpha(out, 150));
    }

    @Test
    public void cutToBackgroundHandsTheCutOutToTheEditorWhoseCutButtonAddsAnother() throws Exception {
        tap(home, home.getString(R.string.home_more));
        tap(home, home.getString(R.string.home_cut_background));
        // On this journey no crop screen comes between the picker and the cut screen.
        pick(home);
        CutActivity cut = opened(home);
        brush(cut, 100, 100);
        stroke(cut, 50);
        cut.findViewById(R.id.btn_cut_done).performClick();
        FrameEditorActivity editor = TestKit.next(cut);
        // The editor's sticker bitmap is the cut-out: row 50 erased and row 150 kept.
        assertEquals(0, alpha(editor.stickerView.bitmap, 50));
        assertEquals(255, alpha(editor.stickerView.bitmap, 150));

        tap(editor, "Cut");
        pick(editor);
        CutActivity second = opened(editor);
        brush(second, 100, 100);
        stroke(second, 150);
        second.findViewById(R.id.btn_cut_done).performClick();
        // After the second cut comes back, the sticker bitmap reads as the second cut-out, with
        // row 50 opaque again and row 150 clear.
        TestKit.returnResult(editor, second);
        assertEquals(255, alpha(editor.stickerView.bitmap, 50));
        assertEquals(0, alpha(editor.stickerView.bitmap, 150));
    }

    @Test
    public void cutAndShareSharesTheCutOutOfThePickedPhoto() throws Exception {
        tap(home, home.getString(R.string.home_more));
        tap(home, home.getString(R.string.home_cut_share));
        pick(home);
        CutActivity cut = opened(home);
        brush(cut, 100, 100);
        stroke(cut, 100);
        Bitmap out = shared(cut);
        // A stroke on row 100 clears the centre, while row 40 stays opaque.
        assertEquals(0, alpha(out, 100));
        assertEquals(255, alpha(out, 40));
    }

    @Test
    public void theMotionToolsLassoComesBackFromTheCutScreenErased() throws Exception {
        tap(home, home.getString(R.string.home_photo));
        pick(home);
        FragmentActivity editor = TestKit.next(home);
        tap(editor, "Motion");
        EraserFragment motion = (EraserFragment) editor.getSupportFragmentManager().findFragmentByTag("motion_fragment");
        CropView lasso = motion.cropView;
        float w = lasso.getWidth(), h = lasso.getHeight();
        // The lasso runs around a square from 20% to 80% of the view's width and height, ending
        // where it started.
        TestKit.drag(lasso, w * .2f, h * .2f, w * .8f, h * .2f, w * .8f, h * .8f, w * .2f, h * .8f, w * .2f, h * .2f);
        // The lasso's cut is taken before erasing, so it can be compared with what the cut screen
        // shows and with what comes back.
        Bitmap lassoed = lasso.getCroppedBitmap();
        motion.rootView.findViewById(R.id.btnEraser).performClick();

        CutActivity cut = TestKit.next(editor);
        Bitmap shown = cut.eraserView.getSourceBitmap();
        // The cut screen opens on the lasso's cut itself, checked by its width and one pixel.
        assertEquals(lassoed.getWidth(), shown.getWidth());
        assertEquals(lassoed.getPixel(10, 10), shown.getPixel(10, 10));
        brush(cut, 100, 100);
        stroke(cut, 100);
        cut.findViewById(R.id.btn_cut_done).performClick();
        TestKit.returnResult(editor, cut);
        Bitmap back = lasso.getCroppedBitmap();
        // The bitmap that comes back keeps the lasso's height, with row 100 erased and row 160
        // kept.
        assertEquals(lassoed.getHeight(), back.getHeight());
        assertEquals(0, alpha(back, 100));
        assertEquals(255, alpha(back, 160));
    }
}
