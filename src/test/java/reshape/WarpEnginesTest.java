package reshape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bramerel.editor.velnevia.ScaleImage;
import com.bramerel.editor.velnevia.StartPointSeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import foto.arte.selfie.camera.filter.beauty.R;
import imaging.BitmapHistoryLoader;
import velnevia.warp.MeshAnimator;
import velnevia.warp.MeshWarpAnimator;
import velnevia.warp.SlimTouchHandler;
import velnevia.warp.WarpTool;

/**
 * The reshape engines as the tools join them: a 200x200 image fitted at twice its size into a
 * 400x400 ScaleImage, an overlay in the view's coordinates and a StartPointSeekBar driven by touch.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WarpEnginesTest {
    private AppCompatActivity activity;
    private ScaleImage imageView;
    private StartPointSeekBar seekBar;
    private FrameLayout root;

    /** A white image with a red vertical band x in [left, right). */
    private static Bitmap band(int left, int right) {
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        Paint red = new Paint();
        red.setColor(Color.RED);
        new Canvas(bitmap).drawRect(left, 0, right, 200, red);
        return bitmap;
    }

    private static int redOnRow(Bitmap bitmap, int y) {
        int count = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) if (Color.red(bitmap.getPixel(x, y)) > 200 && Color.green(bitmap.getPixel(x, y)) < 128) count++;
        return count;
    }

    private void openScreen(Bitmap bitmap) {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        root = new FrameLayout(activity);
        imageView = new ScaleImage(activity, null);
        root.addView(imageView, new FrameLayout.LayoutParams(400, 400));
        seekBar = new StartPointSeekBar(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(400, 40);
        params.topMargin = 420;
        root.addView(seekBar, params);
        activity.setContentView(root);
        imageView.setImageBitmap(bitmap);
        layOut();
    }

    private void layOut() {
        root.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 400, 500);
    }

    /** An overlay of size view pixels at (x, y) of the view. */
    private ConstraintLayout overlay(int x, int y, int width, int height) {
        ConstraintLayout overlay = new ConstraintLayout(activity);
        root.addView(overlay, new FrameLayout.LayoutParams(width, height));
        overlay.setTranslationX(x);
        overlay.setTranslationY(y);
        layOut();
        return overlay;
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Drags the seek bar's thumb from its middle to the fraction of its width. */
    private void slide(float fraction) {
        touch(seekBar, MotionEvent.ACTION_DOWN, 200, 20);
        touch(seekBar, MotionEvent.ACTION_MOVE, 400 * fraction, 20);
        touch(seekBar, MotionEvent.ACTION_UP, 400 * fraction, 20);
    }

    @Test
    public void waistNarrowsAndHipsWidenTheAreaUnderTheOverlay() {
        // The overlay covers bitmap x, y in [50, 150); the band [80, 120) lies in its middle.
        Bitmap work = band(80, 120);
        openScreen(work);
        AtomicBoolean ready = new AtomicBoolean(false);
        MeshAnimator waist = new MeshAnimator();
        waist.setup(new Canvas(work), overlay(100, 100, 200, 200), imageView, work, ready);
        seekBar.setRange(-50, 50);
        seekBar.setListener(waist.getSeekListener());
        slide(1f);
        assertEquals(50, seekBar.getProgress());
        assertTrue(ready.get());
        assertTrue(redOnRow(work, 100) < 36);
        assertEquals(40, redOnRow(work, 20));

        // The undo step's crop is the area as it was.
        Bitmap before = waist.takeResult();
        assertEquals(40, redOnRow(before, 50));

        Bitmap wide = band(80, 120);
        openScreen(wide);
        MeshWarpAnimator hips = new MeshWarpAnimator();
        hips.setup(new Canvas(wide), overlay(100, 100, 200, 200), imageView, wide, new AtomicBoolean(false));
        seekBar.setRange(-50, 50);
        seekBar.setOnSeekBarChangeListener(hips.getSeekListener());
        slide(1f);
        assertTrue(redOnRow(wide, 100) > 44);
        assertEquals(40, redOnRow(wide, 20));
    }

    @Test
    public void enhanceCircleMovesWithTheFingerAndBulgesWhatLiesUnderIt() {
        Bitmap work = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        work.eraseColor(Color.WHITE);
        Paint red = new Paint();
        red.setColor(Color.RED);
        new Canvas(work).drawCircle(140, 100, 8, red);
        Bitmap pristine = work.copy(Bitmap.Config.ARGB_8888, true);
        openScreen(work);
        ConstraintLayout overlay = overlay(160, 160, 80, 80);
        SlimTouchHandler handler = new SlimTouchHandler();
        AtomicBoolean processing = new AtomicBoolean(false);
        handler.initialize(new Canvas(work), imageView, overlay, pristine, 200, 200, processing, 20, 400);
        handler.setRadius(80);
        overlay.setOnTouchListener(handler::onDragTouch);
        seekBar.setRange(-75, 75);
        seekBar.setOnSeekBarChangeListener(handler.createListener());

        // Dragged 80 view pixels right: the circle now covers bitmap [120, 160) around the dot.
        touch(overlay, MotionEvent.ACTION_DOWN, 20, 20);
        touch(overlay, MotionEvent.ACTION_MOVE, 100, 20);
        touch(overlay, MotionEvent.ACTION_UP, 100, 20);
        assertEquals(240, overlay.getTranslationX(), 0.01f);
        int dot = redOnRow(work, 100);
        slide(1f);
        assertTrue(processing.get());
        assertTrue(redOnRow(work, 100) > dot + 2);
        assertEquals(Color.WHITE, work.getPixel(60, 100));
    }

    @Test
    public void pushMovesThePixelsUnderTheBrushAndItsStepTakesItBack() {
        Bitmap target = band(95, 105);
        Bitmap source = target.copy(Bitmap.Config.ARGB_8888, true);
        WarpTool warp = new WarpTool(source, target);
        warp.buildMesh();
        warp.setPaints(new Paint(), new Paint());
        List<Object[]> steps = new ArrayList<>();
        warp.setWarpListener(new WarpTool.WarpListener() {
            public void onStart() {
            }

            public void onWarp(int left, int top, int right, int bottom, float[][][] offsets) {
                steps.add(new Object[]{left, top, right, bottom, offsets});
            }

            public void onLine() {
            }

            public void onFinish(boolean seekingHappened) {
            }
        });
        warp.handleTouch(0, 100, 100, 0);
        warp.handleTouch(1, 250, 100, 0);
        warp.handleTouch(2, 400, 100, 0);
        assertEquals(1, steps.size());
        assertEquals(Color.RED, source.getPixel(107, 100));
        assertEquals(Color.WHITE, source.getPixel(107, 20));

        Object[] step = steps.get(0);
        warp.applyOffsets((int) step[0], (int) step[1], (int) step[2], (int) step[3], (float[][][]) step[4], -1);
        assertEquals(Color.WHITE, source.getPixel(107, 100));
        warp.applyOffsets((int) step[0], (int) step[1], (int) step[2], (int) step[3], (float[][][]) step[4], 1);
        assertEquals(Color.RED, source.getPixel(107, 100));

        // A cancelled push (x = -1) changes nothing and records no step.
        warp.handleTouch(0, 100, 100, 0);
        warp.handleTouch(2, -1, -1, 0);
        assertEquals(1, steps.size());
    }

    @Test
    public void historyStepLoadsOnTheUiThreadOrReportsNull() throws Exception {
        openScreen(band(0, 10));
        try (OutputStream out = activity.openFileOutput("main_1.png", 0)) {
            band(20, 40).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        List<Object[]> results = new ArrayList<>();
        BitmapHistoryLoader.OnLoadListener listener = (result, version, currentVersion) ->
                results.add(new Object[]{result, version, currentVersion, Looper.myLooper()});
        BitmapHistoryLoader.load(2, 1, "main_1.png", activity, listener);
        BitmapHistoryLoader.load(1, 2, "main_2.png", activity, listener);
        long end = System.currentTimeMillis() + 5000;
        while (results.size() < 2 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(2, results.size());
        for (Object[] result : results) {
            assertSame(Looper.getMainLooper(), result[3]);
            if ((int) result[2] == 1) {
                assertNotNull(result[0]);
                assertEquals(20, redOnRow((Bitmap) result[0], 5));
                assertEquals(2, result[1]);
            } else {
                assertNull(result[0]);
            }
        }
    }
}
