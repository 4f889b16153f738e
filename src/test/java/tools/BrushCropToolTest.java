package tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import app.ads2.BrushFragment;
import app.ads2.CropFragment;
import foto.arte.selfie.camera.filter.beauty.R;
import util.BitmapUtil;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class BrushCropToolTest {
    private final Bitmap photo = ToolHost.photo();
    private final List<Object> calls = new ArrayList<>();

    private BrushFragment openBrush() {
        Robolectric.setupContentProvider(PicassoProvider.class, "foto.arte.selfie.camera.filter.beauty.com.squareup.picasso");
        AppCompatActivity activity = ToolHost.start();
        BrushFragment brush = BrushFragment.newInstance();
        brush.setListener(new BrushFragment.BrushListener() {
            @Override
            public void onSave(Bitmap bitmap) {
                calls.add(bitmap);
            }

            @Override
            public void onCancel() {
                calls.add("cancel");
            }
        });
        brush.setBitmap(photo);
        return ToolHost.add(activity, brush, "brushFragment");
    }

    /** Strokes across the photo's row y (in photo pixels, as the screen-sized copy holds them). */
    private void strokeRow(BrushFragment brush, float y) {
        float[] from = {20, y}, to = {brush.bitmapWidth - 20, y};
        brush.matrix.mapPoints(from);
        brush.matrix.mapPoints(to);
        ToolHost.stroke(brush.brushView, from[0], from[1], (from[0] + to[0]) / 2, from[1], to[0], to[1]);
    }

    private Bitmap save(BrushFragment brush) {
        brush.getView().findViewById(R.id.btnSave_brush).performClick();
        return (Bitmap) calls.get(calls.size() - 1);
    }

    /** Tabs: 0 stamp brush (the first folder of assets/brushes), 1 eraser, 2 colour, 3 soft, 4 light. */
    @Test
    public void eachBrushModePaintsItsStrokeAndTheEraserWipesIt() throws Exception {
        BrushFragment brush = openBrush();
        assertEquals(5, brush.tabLayout.getTabCount());
        Bitmap base = BitmapUtil.scaleBitmap(photo, 1080, 1920);
        int[] rows = {100, 250, 400, 550};
        strokeRow(brush, rows[0]);
        for (int i : new int[]{2, 3, 1}) {
            brush.tabLayout.getTabAt(i + 1).select();
            strokeRow(brush, rows[i]);
        }

        Bitmap painted = save(brush);
        assertEquals(base.getWidth(), painted.getWidth());
        for (int row : rows) {
            assertTrue("row " + row, ToolHost.diff(Bitmap.createBitmap(painted, 200, row - 3, 600, 6),
                    Bitmap.createBitmap(base, 200, row - 3, 600, 6)) > 20);
        }
        assertEquals(base.getPixel(540, 175), painted.getPixel(540, 175));
        assertEquals(Color.parseColor("#FFE53950"), painted.getPixel(540, 250));
        assertEquals(Color.WHITE, painted.getPixel(540, 550));

        brush.tabLayout.getTabAt(1).select();
        strokeRow(brush, 250);
        Bitmap erased = save(brush);
        assertEquals(base.getPixel(540, 250), erased.getPixel(540, 250));
        assertTrue(ToolHost.diff(Bitmap.createBitmap(erased, 200, 397, 600, 6), Bitmap.createBitmap(base, 200, 397, 600, 6)) > 20);

        brush.getView().findViewById(R.id.btnBack_brush).performClick();
        assertEquals("cancel", calls.get(calls.size() - 1));
    }

    private CropFragment openCrop() {
        AppCompatActivity activity = ToolHost.start();
        CropFragment crop = new CropFragment();
        crop.setCallback(new CropFragment.CropCallback() {
            @Override
            public void onApply(int left, int top, int right, int bottom) {
                calls.add(new int[]{left, top, right, bottom});
            }

            @Override
            public void onCancel() {
                calls.add("cancel");
            }
        });
        crop.setBitmap(photo);
        return ToolHost.add(activity, crop, "crop_fragment");
    }

    @Test
    public void cropReportsTheFramedRectangleInPhotoPixels() {
        CropFragment crop = openCrop();
        crop.getView().findViewById(R.id.button2).performClick();
        crop.getView().findViewById(R.id.button_apply_action).performClick();
        assertArrayEquals(new int[]{30, 0, 210, 180}, (int[]) calls.get(0));

        crop.getView().findViewById(R.id.button1).performClick();
        float scale = crop.cropView.getWidth() / 240f;
        ToolHost.stroke(crop.cropView, 0, 0, 60 * scale, 30 * scale);
        crop.getView().findViewById(R.id.button_ok).performClick();
        assertArrayEquals(new int[]{60, 30, 240, 180}, (int[]) calls.get(1));

        crop.getView().findViewById(R.id.button_cancel_action).performClick();
        assertEquals("cancel", calls.get(2));
    }
}
