package tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import app.ads2.BlurFragment;
import foto.arte.selfie.camera.filter.beauty.R;
import util.MatrixUtils;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BlurSplashToolTest {
    private final Bitmap photo = ToolHost.photo();
    private final List<Object> calls = new ArrayList<>();

    private BlurFragment open(String mode) {
        AppCompatActivity activity = ToolHost.start();
        BlurFragment fragment = BlurFragment.newInstance(mode);
        fragment.setCallback(new BlurFragment.BlurCallback() {
            @Override
            public void onResult(Bitmap bitmap) {
                calls.add(bitmap);
            }

            @Override
            public void onLoadingChanged(boolean discard) {
                calls.add(discard);
            }
        });
        fragment.setBitmap(photo);
        return ToolHost.add(activity, fragment, "blur_fragment");
    }

    /** A finger stroke down the photo's left third, in the photo's own pixels. */
    private void eraseLeftThird(BlurFragment fragment) {
        Matrix matrix = MatrixUtils.createFitMatrix(photo, fragment.eraseView.getWidth(), fragment.eraseView.getHeight());
        long t = SystemClock.uptimeMillis();
        int action = MotionEvent.ACTION_DOWN;
        for (int y = 0; y <= 180; y += 20) {
            float[] p = {40, y};
            matrix.mapPoints(p);
            fragment.eraseView.dispatchTouchEvent(MotionEvent.obtain(t, t, action, p[0], p[1], 0));
            action = MotionEvent.ACTION_MOVE;
        }
        fragment.eraseView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    private void apply(BlurFragment fragment) {
        fragment.getView().findViewById(R.id.btn_blur_apply).performClick();
    }

    @Test
    public void blurCoversThePhotoAndTheEraserBringsItBack() {
        BlurFragment fragment = open("blur");
        apply(fragment);
        Bitmap blurred = (Bitmap) calls.get(0);
        assertTrue(ToolHost.diff(blurred, photo) > 1);
        assertTrue(Color.red(blurred.getPixel(96, 90)) - Color.red(photo.getPixel(96, 90)) > 20);

        eraseLeftThird(fragment);
        apply(fragment);
        Bitmap result = (Bitmap) calls.get(1);
        assertEquals(photo.getPixel(40, 90), result.getPixel(40, 90));
        assertEquals(blurred.getPixel(200, 90), result.getPixel(200, 90));
    }

    @Test
    public void colourSplashGreysThePhotoBesideTheErasedPart() {
        BlurFragment fragment = open("colorSplash");
        eraseLeftThird(fragment);
        apply(fragment);
        Bitmap result = (Bitmap) calls.get(0);
        assertEquals(photo.getPixel(40, 90), result.getPixel(40, 90));
        int grey = result.getPixel(200, 90);
        assertEquals(Color.red(grey), Color.blue(grey), 2);
        assertTrue(Color.red(photo.getPixel(200, 90)) < Color.blue(photo.getPixel(200, 90)) - 100);
    }

    @Test
    public void cancelAndBackLeaveWithoutAResult() {
        BlurFragment fragment = open("blur");
        fragment.getView().findViewById(R.id.btn_blur_cancel).performClick();
        fragment.dismissBlur();
        assertEquals("[false, true]", calls.toString());
    }
}
