/*
 * Drives the motion tool on the quarters photo from start to end. Cancelling must leave the shown
 * photo exactly as it was. A second run lassoes the green square and sends the part through the
 * cut screen and back. It then compares the trails drawn for counts one and four, and applies the
 * result.
 */
package tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.bramerel.ui.activity.CutActivity;
import com.bramerel.ui.activity.FrameEditorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.ads2.EraserFragment;
import foto.arte.selfie.camera.filter.beauty.R;
import host.TestKit;

/** Motion: a lassoed part, refined on the cut screen, trails copies of itself. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MotionJobTest {

    @Test
    public void lassoedPartTrailsAsManyCopiesAsTheCountSays() throws Exception {
        FrameEditorActivity editor = ToolHost.openEditor();
        Bitmap photo = ToolHost.shown(editor);
        ToolHost.menu(editor, R.id.button_pip_motion);
        ToolHost.tap(editor.motionFragment, R.id.button_cancel_action);
        // A mean difference of exactly zero means cancelling changed no pixel of the shown photo.
        assertEquals(0, ToolHost.diff(ToolHost.shown(editor), photo), 0);

        ToolHost.menu(editor, R.id.button_pip_motion);
        EraserFragment motion = editor.motionFragment;
        // Round a green square of the 320 x 240 copy the tool shows: x 170 to 230, y 30 to 90.
        ToolHost.stroke(motion.cropView, .53f, .125f, .72f, .125f, .72f, .375f, .53f, .375f, .53f, .375f);
        // Pixel (1, 30) of the lassoed part is fully opaque before the cut screen, so the later
        // check can tell that the cut screen's result reached the crop view.
        assertEquals(255, Color.alpha(motion.cropView.getCroppedBitmap().getPixel(1, 30)));
        ToolHost.tap(motion, R.id.btnEraser);
        Activity cut = TestKit.next(editor);
        assertTrue(cut instanceof CutActivity);
        cut.findViewById(R.id.btn_cut_done).performClick();
        TestKit.returnResult(editor, cut);
        assertTrue(Color.alpha(motion.cropView.getCroppedBitmap().getPixel(1, 30)) < 255);

        // The result bitmap is read straight after each progress change, so each one holds the
        // trail for that count.
        motion.seekBar.setProgress(1);
        Bitmap one = motion.cropView.getResultBitmap();
        motion.seekBar.setProgress(4);
        Bitmap four = motion.cropView.getResultBitmap();
        // Row 60 lies in the red quarter, left of the green square. One copy already covers x 158
        // but leaves x 140 red. Four copies cover x 140 but leave x 100 red, so a larger count
        // reaches further left.
        assertEquals(Color.RED, one.getPixel(140, 60));
        assertNotEquals(Color.RED, four.getPixel(140, 60));
        assertNotEquals(Color.RED, one.getPixel(158, 60));
        assertEquals(Color.RED, four.getPixel(100, 60));

        ToolHost.tap(motion, R.id.button_apply_action);
        assertFalse(motion.isAdded());
        // Applying must remove the fragment and put exactly the four-copy result on the editor.
        assertEquals(0, ToolHost.diff(ToolHost.shown(editor), four), 0);
    }
}
