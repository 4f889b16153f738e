package tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import app.collage.CropView;
import app.collage.PipView;
import bitmaputil.BitmapLoader;
import collage.EffectView;
import com.bramerel.editor.view.BlurEffectView;
import foto.arte.selfie.camera.filter.beauty.R;

/**
 * The views of the tools whose fragments wait for the editor and the cut screen (glitch, blur
 * effect, PIP, motion): their effect on the pixels.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RingToolViewsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final Bitmap photo = ToolHost.photo();

    private double glitch(int mode, int strength) {
        EffectView view = new EffectView(context, photo);
        view.setTranslateValues(strength);
        view.setMode(mode);
        return ToolHost.diff(view.getResultBitmap(), photo);
    }

    @Test
    public void glitchEffectsGrowWithTheirStrengthAndNoneLeavesThePhoto() {
        assertTrue(glitch(0, 15) > 3 && glitch(0, 60) > glitch(0, 15) * 1.5);
        assertTrue(glitch(5, 15) > 3 && glitch(5, 60) > glitch(5, 15) + 2);
        assertEquals(0, glitch(-1, 60), 0);
        int negative = new EffectView(context, photo) {{ setMode(4); }}.getResultBitmap().getPixel(5, 5);
        assertEquals(255 - Color.red(photo.getPixel(5, 5)), Color.red(negative));
    }

    private BlurEffectView blur(int mode) {
        BlurEffectView view = new BlurEffectView(context, photo, photo.getWidth(), photo.getHeight(), R.drawable.ic_taget);
        view.setModeView(mode);
        return view;
    }

    @Test
    public void focalMotionAndRadialBlurTheirOwnParts() {
        BlurEffectView focal = blur(0);
        focal.setBlurFocal(0.001f);
        focal.setSizeFocal(120);
        focal.setHardness(100);
        Bitmap focused = focal.getBitmap();
        assertEquals(photo.getPixel(120, 80), focused.getPixel(120, 80));
        assertNotEquals(photo.getPixel(16, 170), focused.getPixel(16, 170));

        BlurEffectView motion = blur(1);
        motion.setMotionBlur(0.5f, 50);
        motion.setAngleMotion(0);
        Bitmap streaked = motion.getBitmap();
        assertTrue(Color.red(streaked.getPixel(160, 40)) > Color.red(photo.getPixel(160, 40)) + 20);
        assertEquals(photo.getPixel(168, 32), streaked.getPixel(168, 32));

        BlurEffectView radial = blur(2);
        radial.setValueBlurRadius(0.05f);
        Bitmap zoomed = radial.getBitmap();
        assertEquals(photo.getPixel(120, 90), zoomed.getPixel(120, 90));
        assertNotEquals(photo.getPixel(16, 170), zoomed.getPixel(16, 170));
    }

    @Test
    public void pipFrameHoldsThePhotoOverTheBlurredBackground() {
        Bitmap frame = BitmapLoader.loadFromPath(context, "pip/container/pip_01.png", -1);
        Bitmap mark = BitmapLoader.loadFromPath(context, "pip/mark/pip_01.png", -1);
        Bitmap background = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        background.eraseColor(Color.BLUE);
        PipView pip = new PipView(context, photo, background, frame, mark);
        pip.setCoorOfRecthCover(new float[]{0, 0, 299, 299});
        Bitmap result = pip.getBitmap();
        assertEquals(300, result.getWidth());
        assertEquals(Color.BLUE, result.getPixel(3, 3));
        assertEquals(frame.getPixel(150, 10), result.getPixel(150, 10));
        int middle = result.getPixel(150, 150);
        assertTrue(ToolHost.diff(Bitmap.createBitmap(result, 140, 140, 20, 20), Bitmap.createScaledBitmap(
                Bitmap.createBitmap(photo, 110, 80, 20, 20), 20, 20, false)) < 60);
        assertNotEquals(Color.BLUE, middle);
    }

    @Test
    public void lassoCutOutMovesWithItsCopyCount() {
        boolean[] closed = {false};
        CropView lasso = new CropView(context, photo, () -> closed[0] = true);
        lasso.measure(View.MeasureSpec.makeMeasureSpec(240, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(180, View.MeasureSpec.EXACTLY));
        lasso.layout(0, 0, 240, 180);
        ToolHost.stroke(lasso, 140, 60, 180, 60, 180, 120, 140, 120);
        assertTrue(closed[0] && lasso.isCropValid());
        assertEquals(140, lasso.getBoundLeft());
        assertEquals(60, lasso.getBoundTop());
        assertEquals(4, lasso.getPointsList().size());

        lasso.setImageCount(1);
        Bitmap one = lasso.getResultBitmap();
        lasso.setImageCount(3);
        Bitmap three = lasso.getResultBitmap();
        assertEquals(photo.getPixel(112, 90), one.getPixel(112, 90));
        assertNotEquals(photo.getPixel(112, 90), three.getPixel(112, 90));
        assertEquals(photo.getPixel(160, 90), three.getPixel(160, 90));

        Bitmap refined = Bitmap.createBitmap(lasso.getCroppedBitmap().getWidth(), lasso.getCroppedBitmap().getHeight(), Bitmap.Config.ARGB_8888);
        refined.eraseColor(Color.MAGENTA);
        lasso.setCroppedBitmap(refined);
        assertEquals(Color.MAGENTA, lasso.getResultBitmap().getPixel(160, 90));
    }
}
