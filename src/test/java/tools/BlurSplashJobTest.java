/*
 * Opens the blur tool and then the colour splash tool from the editor's menu, wipes the same
 * vertical strip at a tenth of the photo's width, and applies each in turn. Each result is checked
 * against the shown photo, and the splash is checked against the blurred result. Cancel must leave
 * the photo exactly as it was. Both tools use the same BlurFragment field on the editor, which the
 * helper reads again after each menu tap.
 */
package tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.bramerel.ui.activity.FrameEditorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.ads2.BlurFragment;
import foto.arte.selfie.camera.filter.beauty.R;

/** Blur and colour splash: the effect covers the photo, the finger wipes it off again. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BlurSplashJobTest {

    /** Opens the tool from the menu, wipes a stroke down the photo's left tenth and applies it. */
    private Bitmap eraseLeftAndApply(FrameEditorActivity editor, int menuButton) {
        ToolHost.menu(editor, menuButton);
        // Both menu buttons open their tool into editor.blurFragment, so one helper serves blur
        // and splash.
        BlurFragment tool = editor.blurFragment;
        ToolHost.stroke(tool.eraseView, 0.1f, 0, 0.1f, 0.5f, 0.1f, 1);
        ToolHost.tap(tool, R.id.btn_blur_apply);
        // Applying must remove the tool before the shown photo is read.
        assertFalse(tool.isAdded());
        return ToolHost.shown(editor);
    }

    @Test
    public void blurAndColourSplashKeepTheErasedPartAsItWas() throws Exception {
        FrameEditorActivity editor = ToolHost.openEditor();
        Bitmap photo = ToolHost.shown(editor);
        ToolHost.menu(editor, R.id.button_pip_blur);
        ToolHost.tap(editor.blurFragment, R.id.btn_blur_cancel);
        assertEquals(0, ToolHost.diff(ToolHost.shown(editor), photo), 0);

        Bitmap blurred = eraseLeftAndApply(editor, R.id.button_pip_blur);
        // Two points away from the strip change under the blur, while (30,193) on the strip keeps
        // the original pixel.
        assertNotEquals(photo.getPixel(258, 100), blurred.getPixel(258, 100));
        assertNotEquals(photo.getPixel(100, 193), blurred.getPixel(100, 193));
        assertEquals(photo.getPixel(30, 193), blurred.getPixel(30, 193));

        Bitmap splash = eraseLeftAndApply(editor, R.id.button_pip_color);
        // The splash is applied on top of the blurred photo, so the strip keeps the blurred pixel,
        // not the original one.
        assertEquals(blurred.getPixel(30, 100), splash.getPixel(30, 100));
        int grey = splash.getPixel(400, 100);
        // Red, green and blue within 2 of each other mean the splash turned (400,100), outside the
        // strip, to grey.
        assertEquals(Color.red(grey), Color.green(grey), 2);
        assertEquals(Color.blue(grey), Color.green(grey), 2);
        assertNotEquals(Color.GREEN, grey);
    }
}
