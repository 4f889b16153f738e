/*
 * Runs the PIP tool twice on the quarters photo. The first run writes a photo to the file the cut
 * screen would leave and sends the fragment the result that screen would give for frame 1. It
 * counts the PipViews, then backs out and finds the photo unchanged. The second run picks frame 1
 * from the list and saves. It checks the saved picture's width, its middle, one frame pixel
 * against the asset, and the background.
 */
package tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.ui.activity.FrameEditorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.ads2.PipFragment;
import app.collage.PipView;
import foto.arte.selfie.camera.filter.beauty.R;
import host.TestKit;

/** The PIP tool: a frame from assets/pip holds the photo over the photo blurred. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PipJobTest {

    @Test
    public void pipFrameHoldsThePhotoOverItsBlurredCopy() throws Exception {
        FrameEditorActivity editor = ToolHost.openEditor();
        Bitmap photo = ToolHost.shown(editor);
        ToolHost.menu(editor, R.id.button_pip_pip);
        // The cut screen hands back a photo in its file for frame 1: one PipView shows it.
        TestKit.write(TestKit.quarters(520, 390), editor.getFileStreamPath("tmp191119"), 0);
        editor.pipFragment.onActivityResult(999, Activity.RESULT_OK, new Intent().putExtra("position", 1));
        // Only PipView children are counted, so other views in the content layout don't change the
        // total.
        int pipViews = 0;
        for (int i = 0; i < editor.pipFragment.contentLayout.getChildCount(); i++) {
            pipViews += editor.pipFragment.contentLayout.getChildAt(i) instanceof PipView ? 1 : 0;
        }
        assertEquals(1, pipViews);
        ToolHost.tap(editor.pipFragment, R.id.btnBack_pip);
        // Backing out must leave every pixel of the shown photo as it was.
        assertEquals(0, ToolHost.diff(ToolHost.shown(editor), photo), 0);

        ToolHost.menu(editor, R.id.button_pip_pip);
        PipFragment pip = editor.pipFragment;
        RecyclerView frames = pip.getView().findViewById(R.id.rcyPip_module);
        // findViewHolderForAdapterPosition gives null for an item that is not laid out, so this
        // step needs position 1 on screen once the tool opens.
        frames.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.imv_item_sticker_frame).performClick();
        TestKit.settle();
        ToolHost.tap(pip, R.id.btnSave_pip);
        assertFalse(pip.isAdded());

        // pip_02 is a 240 x 320 ring round a 240 x 240 circle, which the photo's middle fills.
        Bitmap result = ToolHost.shown(editor);
        assertEquals(240, result.getWidth());
        // Points 10 px either side of (120, 160) fall in the four quarters of the photo's middle.
        // Red top left, green top right, blue bottom left and white bottom right show the photo
        // sits upright and unmirrored.
        assertEquals(Color.RED, result.getPixel(110, 150));
        assertEquals(Color.GREEN, result.getPixel(130, 150));
        assertEquals(Color.BLUE, result.getPixel(110, 170));
        assertEquals(Color.WHITE, result.getPixel(130, 170));
        Bitmap frame = BitmapFactory.decodeStream(editor.getAssets().open("pip/container/pip_02.png"));
        // Where the ring is drawn, the saved picture keeps the asset's own pixel.
        assertEquals(frame.getPixel(120, 55), result.getPixel(120, 55));
        // (120, 10) lies where the red and green quarters meet, so a value that is neither colour
        // shows the background is not the raw photo.
        int background = result.getPixel(120, 10);
        assertNotEquals(Color.RED, background);
        assertNotEquals(Color.GREEN, background);
        // The corner, far from any quarter edge, stays pure red, so the background keeps the
        // photo's layout.
        assertEquals(Color.RED, result.getPixel(5, 5));
    }
}
