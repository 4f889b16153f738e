/*
 * Opens the editor through ToolHost and drives the blur-effect fragment through its focal, motion
 * and radial modes. Each mode's preview from blurView is compared pixel by pixel with the photo
 * shown before. Every pass reopens the tool from the menu and reads editor.blurEffectFragment
 * again. Back must leave the photo exactly as it was, and save must put the radial preview into
 * the editor. The eraser fragment opened from the blur effect must then restore original pixels
 * only along its stroke.
 */
package tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.DisplayMetrics;

import com.bramerel.ui.activity.FrameEditorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.ads2.BlurEffectFragment;
import app.ads2.BlurFragment;
import foto.arte.selfie.camera.filter.beauty.R;
import host.TestKit;
import util.MatrixUtils;

/** Focal, motion and radial blur, and the editor's eraser taking the blur off part of the photo. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BlurEffectJobTest {

    @Test
    public void focalMotionAndRadialBlurTheirOwnPartsAndTheEraserTakesItOff() throws Exception {
        FrameEditorActivity editor = ToolHost.openEditor();
        Bitmap photo = ToolHost.shown(editor);
        ToolHost.menu(editor, R.id.button_pip_blur_effect);
        BlurEffectFragment blur = editor.blurEffectFragment;

        Bitmap focal = blur.blurView.getBitmap();
        // With the default focus, a point near the top edge is blurred while (258,193) must come
        // through unchanged.
        assertNotEquals(photo.getPixel(258, 20), focal.getPixel(258, 20));
        assertEquals(photo.getPixel(258, 193), focal.getPixel(258, 193));

        ToolHost.tap(blur, R.id.imvMotion);
        ToolHost.drag(blur.motionSeek, 60);
        Bitmap motion = blur.blurView.getBitmap();
        // Motion blur at strength 60 changes (258,100) but leaves (100,193) as it was.
        assertNotEquals(photo.getPixel(258, 100), motion.getPixel(258, 100));
        assertEquals(photo.getPixel(100, 193), motion.getPixel(100, 193));

        ToolHost.tap(blur, R.id.btnBack);
        assertFalse(blur.isAdded());
        // A diff of exactly 0 means going back discards every change to the shown photo.
        assertEquals(0, ToolHost.diff(ToolHost.shown(editor), photo), 0);

        ToolHost.menu(editor, R.id.button_pip_blur_effect);
        blur = editor.blurEffectFragment;
        ToolHost.tap(blur, R.id.imvRadius);
        DisplayMetrics screen = editor.getResources().getDisplayMetrics();
        // The blur view is taken to show the photo fitted into the screen minus 156 dp of
        // controls; the fit matrix turns the photo point (130,97) into view coordinates for the
        // touch.
        Matrix fit = MatrixUtils.createFitMatrix(photo, screen.widthPixels, screen.heightPixels - (int) (156 * screen.density));
        float[] focus = {130, 97};
        fit.mapPoints(focus);
        // A drag that starts and ends at the same point acts as a tap that sets the radial centre
        // there.
        TestKit.drag(blur.blurView, focus[0], focus[1], focus[0], focus[1]);
        Bitmap radial = blur.blurView.getBitmap();
        assertNotEquals(photo.getPixel(300, 20), radial.getPixel(300, 20));
        assertEquals(photo.getPixel(258, 20), radial.getPixel(258, 20));
        ToolHost.tap(blur, R.id.btnSave);
        assertEquals(0, ToolHost.diff(ToolHost.shown(editor), radial), 0);

        ToolHost.menu(editor, R.id.button_pip_blur_effect);
        blur = editor.blurEffectFragment;
        // The photo is read again because saving the radial blur replaced what the editor shows.
        photo = ToolHost.shown(editor);
        Bitmap blurred = blur.blurView.getBitmap();
        ToolHost.tap(blur, R.id.btnEraser);
        BlurFragment eraser = editor.blurFragment;
        // The stroke runs down the photo at a tenth of its width, from top to bottom.
        ToolHost.stroke(eraser.eraseView, 0.1f, 0, 0.1f, 0.5f, 0.1f, 1);
        ToolHost.tap(eraser, R.id.btn_blur_apply);
        Bitmap result = ToolHost.shown(editor);
        // (30,193) lies on the stroke: it differs in the blurred preview, but after apply it must
        // match the photo again, while (258,20), away from the stroke, keeps its blur.
        assertNotEquals(photo.getPixel(30, 193), blurred.getPixel(30, 193));
        assertEquals(photo.getPixel(30, 193), result.getPixel(30, 193));
        assertEquals(blurred.getPixel(258, 20), result.getPixel(258, 20));
        assertFalse(eraser.isAdded() || blur.isAdded());
    }
}
