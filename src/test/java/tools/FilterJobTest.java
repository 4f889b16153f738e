/*
 * Opens the editor's filter screen and measures how far each effect moves the preview from the
 * editor's photo. Light overlays, textures and beauty presets are each measured at full strength
 * and again after their seek bars are moved. pick selects a tab and clicks a row in its list, and
 * change waits for any render task to finish before diffing. Cancel must restore the photo and
 * reset the texture index, and apply must put the preview into the editor.
 */
package tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;

import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.ui.activity.FrameEditorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.ads2.FilterFragment;
import app.ads2.FullFilterFragment;
import foto.arte.selfie.camera.filter.beauty.R;
import host.TestKit;

/** The editor's filter screen (Adjust): light overlays, textures and beauty presets at their strengths. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilterJobTest {
    private FullFilterFragment full;
    private FilterFragment filter;
    /**
     * The photo the preview is diffed against.
     */
    private Bitmap before;

    /** The filter screen's preview once its render is done, against the editor's photo. */
    private double change() {
        // Waits until no render task exists or the last one has finished, so resultBitmap holds
        // the outcome of the latest change.
        TestKit.waitFor(() -> filter.renderTask == null || filter.renderTask.getStatus() == AsyncTask.Status.FINISHED);
        return ToolHost.diff(full.resultBitmap, before);
    }

    private void pick(int tab, int listId, int row) {
        filter.tabLayout.getTabAt(tab).select();
        // Settling after the tab switch lets the list lay out; findViewHolderForAdapterPosition
        // gives null for a row not laid out, so the row must be on screen.
        TestKit.settle();
        RecyclerView list = filter.getView().findViewById(listId);
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
    }

    @Test
    public void lightTextureAndPresetChangeThePhotoAsTheirStrengthSays() throws Exception {
        FrameEditorActivity editor = ToolHost.openEditor();
        before = ToolHost.shown(editor);
        ToolHost.menu(editor, R.id.button_pip_adj);
        full = editor.fullFilterFragment;
        filter = full.effectFragment;
        assertTrue(full.isVisible());

        ToolHost.tap(filter, R.id.button_light);
        pick(0, R.id.overlay_RecyclerView, 1);
        double light = change();
        ToolHost.drag(filter.overlaySeekBar, 80);
        double weakLight = change();
        // A weaker overlay must still change the photo by more than 2 but by less than half of the
        // full-strength change.
        assertTrue(light > 20 && weakLight > 2 && weakLight < light * 0.5);

        // Overlay row 0 is picked before the texture, so the texture's change is measured without
        // the light overlay.
        pick(0, R.id.overlay_RecyclerView, 0);
        pick(1, R.id.texture_RecyclerView, 1);
        double texture = change();
        ToolHost.drag(filter.textureSeekBar, 100);
        double weakTexture = change();
        assertTrue(texture > 20 && weakTexture > 2 && weakTexture < texture * 0.6);

        ToolHost.tap(full, R.id.button_lib_cancel);
        assertEquals(0, ToolHost.diff(ToolHost.shown(editor), before), 0);
        assertTrue(full.isHidden());
        // Cancel also sets the texture choice back to 0.
        assertEquals(0, filter.parameter.textureIndex);

        ToolHost.menu(editor, R.id.button_pip_adj);
        ToolHost.tap(filter, R.id.button_beauty_filter);
        pick(2, R.id.beauty_RecyclerView, 3);
        assertEquals("Beauty", full.titleView.getText().toString());
        int mono = full.resultBitmap.getPixel(60, 60);
        // Red and blue within 1 at (60,60) are taken as a sign that the preset makes the photo
        // monochrome.
        assertEquals(Color.red(mono), Color.blue(mono), 1);
        double preset = change();
        ToolHost.drag(filter.beautySeekBar, 128);
        double halfPreset = change();
        // At 128 on the bar, the change must lie within 10% of the full preset's change of half.
        assertTrue(preset > 20 && Math.abs(halfPreset - preset / 2) < preset * 0.1);

        // A copy keeps the preview's pixels as they were before apply, for comparison with what
        // the editor then shows.
        Bitmap result = full.resultBitmap.copy(Bitmap.Config.ARGB_8888, false);
        ToolHost.tap(full, R.id.button_apply_filter);
        assertEquals(0, ToolHost.diff(ToolHost.shown(editor), result), 0);
        assertTrue(full.isHidden());

        // A page with no button of its own (4, 6 to 12) shows its panel under the title "Effect".
        filter.showPage(4);
        assertEquals(4, filter.controlFlipper.getDisplayedChild());
        assertEquals("Effect", full.titleView.getText().toString());
    }
}
