/*
 * Opens the glitch tool from the editor and measures how far the result moves from the photo for
 * the channel shift in row 0 and the swirl in row 5. Each is measured at a weak and a strong
 * setting of the seek bar. effect picks a row, sets the strength and diffs the view's result
 * bitmap against the before field. Save must put the result into the editor, and a later pass must
 * show that back leaves the photo as it was.
 */
package tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.ui.activity.FrameEditorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.ads2.GlitchFragment;
import foto.arte.selfie.camera.filter.beauty.R;
import host.TestKit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GlitchJobTest {
    /**
     * Read again each time the tool is opened from the menu.
     */
    private GlitchFragment glitch;
    private Bitmap before;

    /** Picks the list's row, drags the strength bar and returns how far the result is from the photo. */
    private double effect(int row, int strength) {
        RecyclerView list = glitch.getView().findViewById(R.id.rcyGlitch);
        // Scrolling first and settling makes sure the row has a view holder to click, which the
        // later rows need.
        list.scrollToPosition(row);
        TestKit.settle();
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        ToolHost.drag(glitch.seekBar, strength);
        return ToolHost.diff(glitch.glitchView.getResultBitmap(), before);
    }

    @Test
    public void channelShiftAndSwirlGrowWithTheirStrength() throws Exception {
        FrameEditorActivity editor = ToolHost.openEditor();
        before = ToolHost.shown(editor);
        ToolHost.menu(editor, R.id.button_pip_glitch);
        glitch = editor.glitchFragment;

        double weakShift = effect(0, 15);
        double shift = effect(0, 60);
        // Four times the strength must give more than three times the shift's change, and a
        // stronger swirl more than twice its change.
        assertTrue(weakShift > 1 && shift > weakShift * 3);
        double weakSwirl = effect(5, 20);
        double swirl = effect(5, 80);
        assertTrue(weakSwirl > 1 && swirl > weakSwirl * 2);

        Bitmap result = glitch.glitchView.getResultBitmap();
        ToolHost.tap(glitch, R.id.btnSave_glitch);
        assertEquals(0, ToolHost.diff(ToolHost.shown(editor), result), 0);
        // Either state is accepted, since the fragment may still be removing when the check runs.
        assertTrue(glitch.isRemoving() || !glitch.isAdded());

        ToolHost.menu(editor, R.id.button_pip_glitch);
        glitch = editor.glitchFragment;
        // The saved glitch is now the photo, so the baseline for the back check is read again.
        before = ToolHost.shown(editor);
        effect(0, 60);
        ToolHost.tap(glitch, R.id.btnBack_glitch);
        assertEquals(0, ToolHost.diff(ToolHost.shown(editor), before), 0);
    }
}
