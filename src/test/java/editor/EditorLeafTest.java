package editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.bramerel.editor.view.WaterMarkView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import blur.BlurParams;
import blur.BlurProcessor;
import foto.arte.selfie.camera.filter.beauty.R;
import overlay.OverlayPatterns;
import sticker.StickerItem;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorLeafTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static Bitmap halves(int w, int h) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                bitmap.setPixel(x, y, x < w / 2 ? Color.BLACK : Color.WHITE);
            }
        }
        return bitmap;
    }

    private static BlurParams params(Bitmap bitmap, int radius) {
        BlurParams params = new BlurParams();
        params.width = bitmap.getWidth();
        params.height = bitmap.getHeight();
        params.radius = radius;
        return params;
    }

    @Test
    public void blurSoftensAnEdgeAndLeavesFlatAreasAndTheSource() {
        Bitmap source = halves(40, 6);
        Bitmap blurred = BlurProcessor.blur(context, source, params(source, 3));

        int edge = Color.red(blurred.getPixel(20, 3));
        assertTrue("grey at the edge: " + edge, edge > 40 && edge < 215);
        assertTrue(Color.red(blurred.getPixel(19, 3)) < Color.red(blurred.getPixel(21, 3)));
        assertEquals(Color.BLACK, blurred.getPixel(0, 0));
        assertEquals(Color.WHITE, blurred.getPixel(39, 5));
        assertEquals(Color.BLACK, source.getPixel(19, 3));

        Bitmap unchanged = BlurProcessor.blur(context, source, params(source, 0));
        assertEquals(Color.BLACK, unchanged.getPixel(19, 3));
        assertEquals(Color.WHITE, unchanged.getPixel(20, 3));
    }

    private static MotionEvent touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    @Test
    public void watermarkSitsInTheImageCornerAnswersTapsOnItsTextAndStaysOffOnceCleared() {
        int[] taps = {0};
        Bitmap image = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        WaterMarkView view = new WaterMarkView(context, image, 10, 50, 0.5f, false, "Watermark", 20,
                Typeface.DEFAULT_BOLD, () -> taps[0]++);
        view.show();

        float textWidth = view.getWaterMarkTextPaint().measureText("Watermark");
        assertEquals(10 + 200 - 10, view.getWaterMarkPositionX() + textWidth, 0.01);
        assertEquals(50 + 150 - 10, view.getWaterMarkPositionY(), 0.01);
        assertFalse(view.isHidden());

        float x = view.getWaterMarkPositionX() + textWidth / 2;
        float y = view.getWaterMarkPositionY() - 5;
        assertTrue(view.onTouchEvent(touch(MotionEvent.ACTION_DOWN, x, y)));
        assertTrue(view.onTouchEvent(touch(MotionEvent.ACTION_UP, x, y)));
        assertEquals(1, taps[0]);
        assertFalse("a touch beside the text goes to the stickers below",
                view.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 20, 60)));

        view.clear();
        view.show();
        assertTrue(view.isRemoved());
        assertTrue(view.isHidden());
        assertFalse(view.onTouchEvent(touch(MotionEvent.ACTION_DOWN, x, y)));
    }

    @Test
    public void overlayListIsNoneThenEveryOverlayAssetWithItsBitmap() throws Exception {
        List<StickerItem> items = OverlayPatterns.items;
        String[] assets = context.getAssets().list(OverlayPatterns.FOLDER);

        assertEquals(assets.length + 1, items.size());
        assertEquals(R.drawable.ic_overlay_none, items.get(0).resId);
        for (int i = 1; i < items.size(); i++) {
            assertEquals(OverlayPatterns.FOLDER + "/" + assets[i - 1], items.get(i).getPath());
            assertEquals(3, items.get(i).getType());
            assertNotNull(items.get(i).getBitmap());
        }
    }
}
