package tools;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

import com.bramerel.ui.activity.FrameEditorActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import host.TestKit;

/** The frame editor, started as the home screen starts it on a photo made here, and its tools. */
final class ToolHost {

    /** Starts the editor with MainActivity.openFrameEditor's extras on a 520 x 390 photo of
     * red, green, blue and white quarters. */
    static FrameEditorActivity openEditor() throws Exception {
        return editorScreen().get();
    }

    /** The editor as openEditor starts it, with its lifecycle for leaving the app and coming back. */
    static ActivityController<FrameEditorActivity> editorScreen() throws Exception {
        TestKit.startApp();
        File file = TestKit.write(TestKit.quarters(520, 390), new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.png"), 0);
        ActivityController<FrameEditorActivity> screen = Robolectric.buildActivity(FrameEditorActivity.class, TestKit.frameEditorIntent(file)).setup();
        TestKit.settle();
        return screen;
    }

    /** A copy of the photo the editor shows (its canvas draws displayBitmap while live, else backupBitmap). */
    static Bitmap shown(FrameEditorActivity editor) {
        Bitmap display = editor.displayBitmap;
        boolean live = display != null && !display.isRecycled() && (editor.maxCount == 0 || editor.maxCount == 2);
        return (live ? display : editor.backupBitmap).copy(Bitmap.Config.ARGB_8888, false);
    }

    /** A tap on the editor's menu button, which must show on the screen. */
    static void menu(FrameEditorActivity editor, int buttonId) {
        View button = editor.findViewById(buttonId);
        if (!button.isShown()) {
            throw new AssertionError(button.getResources().getResourceEntryName(buttonId) + " does not show");
        }
        button.performClick();
        TestKit.settle();
    }

    /** A tap on a view of the fragment. */
    static void tap(Fragment fragment, int id) {
        fragment.getView().findViewById(id).performClick();
        TestKit.settle();
    }

    /** A finger drag of the bar to progress, ending with the lift. */
    static void drag(SeekBar bar, int progress) {
        SeekBar.OnSeekBarChangeListener listener = Shadows.shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        listener.onStopTrackingTouch(bar);
        TestKit.settle();
    }

    /** A finger stroke over the view, through points given as fractions of its width and height. */
    static void stroke(View view, float... fractions) {
        float[] xy = fractions.clone();
        for (int i = 0; i < xy.length; i++) {
            xy[i] *= i % 2 == 0 ? view.getWidth() : view.getHeight();
        }
        TestKit.drag(view, xy);
    }

    /** Mean absolute channel difference between two bitmaps of one size. */
    static double diff(Bitmap a, Bitmap b) {
        long sum = 0;
        for (int y = 0; y < a.getHeight(); y++) {
            for (int x = 0; x < a.getWidth(); x++) {
                int p = a.getPixel(x, y), q = b.getPixel(x, y);
                sum += Math.abs(Color.red(p) - Color.red(q)) + Math.abs(Color.green(p) - Color.green(q))
                        + Math.abs(Color.blue(p) - Color.blue(q));
            }
        }
        return sum / (3.0 * a.getWidth() * a.getHeight());
    }

    private ToolHost() {
    }
}
