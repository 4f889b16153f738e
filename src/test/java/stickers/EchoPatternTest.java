package stickers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.bramerel.editor.sticker.StickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.ads2.EditorCallbacks;
import app.ads2.StickerEditorFragment;
import foto.arte.selfie.camera.filter.beauty.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EchoPatternTest {

    @Test
    public void echoHandsBackThePatternOfTheSticker() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        container.setId(View.generateViewId());
        activity.setContentView(container);
        Bitmap red = Bitmap.createBitmap(50, 100, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        StickerView sticker = new StickerView(activity, red, null, null, null, null, null, R.drawable.ic_flip, R.drawable.ic_addition);
        Bitmap photo = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);

        List<Bitmap> results = new ArrayList<>();
        List<Boolean> closed = new ArrayList<>();
        StickerEditorFragment echo = new StickerEditorFragment();
        echo.setData(photo, new Matrix(), sticker);
        echo.setCallback(new EditorCallbacks.ResultListener() {
            @Override
            public void onResult(Bitmap result) {
                results.add(result);
            }

            @Override
            public void onClose(boolean applied) {
                closed.add(applied);
            }
        });
        activity.getSupportFragmentManager().beginTransaction().add(container.getId(), echo, "echoFragment").commitNow();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        echo.getView().findViewById(R.id.btnSave).performClick();
        Bitmap pattern = results.get(0);
        assertNotNull(pattern);
        // Copies of the upright sticker fanned out: as wide as high, red in the middle, clear in the corner.
        assertEquals(1, pattern.getWidth() / (float) pattern.getHeight(), 0.1f);
        assertEquals(Color.RED, pattern.getPixel(pattern.getWidth() / 2, pattern.getHeight() / 2));
        assertEquals(0, Color.alpha(pattern.getPixel(0, 0)));

        echo.getView().findViewById(R.id.button1).performClick();
        assertEquals("mode : 1", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        echo.getView().findViewById(R.id.btnSave).performClick();
        assertFalse(results.get(1).sameAs(pattern));

        echo.getView().findViewById(R.id.btnBack).performClick();
        assertEquals(1, closed.size());
        assertFalse(closed.get(0));
    }
}
