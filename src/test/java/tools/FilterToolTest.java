package tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.ui.model.Parameter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import app.ads2.FilterFragment;
import app.ads2.FullFilterFragment;
import foto.arte.selfie.camera.filter.beauty.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilterToolTest {
    private final Bitmap photo = ToolHost.photo();
    private final List<Object> applied = new ArrayList<>();
    private final List<String> events = new ArrayList<>();
    private AppCompatActivity activity;
    private FullFilterFragment full;
    private FilterFragment filter;

    /** Opens the filter screen the way the editor does: added with the intent extras, then fed the photo. */
    private void open() {
        activity = ToolHost.start();
        full = new FullFilterFragment();
        full.setArguments(new Bundle());
        full.setSourceBitmap(photo);
        full.setFilterListener(new FullFilterFragment.FilterListener() {
            @Override
            public void onApply(Bitmap bitmap, Parameter parameter) {
                applied.add(bitmap);
                applied.add(parameter);
            }

            @Override
            public void onIndexConfirmed(int i) {
                events.add("index " + i);
            }

            @Override
            public void onCancel() {
                events.add("cancel");
            }
        });
        ToolHost.add(activity, full, "FULL_FRAGMENT");
        ToolHost.waitFor(() -> full.effectFragment != null && full.effectFragment.beautySeekBar != null);
        filter = full.effectFragment;
        full.updatePreview(photo, new Parameter());
        rendered();
        ToolHost.waitFor(() -> filter.beautyAdapter != null);
    }

    private Bitmap rendered() {
        ToolHost.waitFor(() -> filter.renderTask == null || filter.renderTask.getStatus() == android.os.AsyncTask.Status.FINISHED);
        return full.resultBitmap.copy(Bitmap.Config.ARGB_8888, false);
    }

    private void click(int id) {
        View button = full.getView().findViewById(id);
        full.myClickHandler(button != null ? button : filter.getView().findViewById(id));
        ToolHost.layout(activity);
    }

    private void tapRow(int listId, int position) {
        RecyclerView list = filter.getView().findViewById(listId);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void textureLightAndPresetChangeThePhotoAsTheirStrengthSays() {
        open();

        click(R.id.button_texture);
        tapRow(R.id.texture_RecyclerView, 1);
        double fullTexture = ToolHost.diff(rendered(), photo);
        ToolHost.drag(filter.textureSeekBar, 100);
        double weakTexture = ToolHost.diff(rendered(), photo);
        assertTrue(fullTexture > 20 && weakTexture > 2 && weakTexture < fullTexture * 0.6);
        tapRow(R.id.texture_RecyclerView, 0);
        assertEquals(0, ToolHost.diff(rendered(), photo), 0);

        click(R.id.button_light);
        tapRow(R.id.overlay_RecyclerView, 1);
        double fullLight = ToolHost.diff(rendered(), photo);
        ToolHost.drag(filter.overlaySeekBar, 80);
        double weakLight = ToolHost.diff(rendered(), photo);
        assertTrue(fullLight > 20 && weakLight > 2 && weakLight < fullLight * 0.5);
        tapRow(R.id.overlay_RecyclerView, 0);
        rendered();

        click(R.id.button_beauty_filter);
        assertEquals("Beauty", full.titleView.getText().toString());
        tapRow(R.id.beauty_RecyclerView, 3);
        int mono = full.resultBitmap.getPixel(30, 30);
        assertEquals(Color.red(mono), Color.blue(mono), 1);
        double fullMono = ToolHost.diff(full.resultBitmap, photo);
        ToolHost.drag(filter.beautySeekBar, 128);
        double halfMono = ToolHost.diff(full.resultBitmap, photo);
        assertTrue(fullMono > 20 && Math.abs(halfMono - fullMono / 2) < fullMono * 0.1);

        Bitmap shown = full.resultBitmap;
        click(R.id.button_apply_filter);
        assertEquals(shown, applied.get(0));
        assertEquals(0, ((Parameter) applied.get(1)).textureIndex);
        assertEquals(128, ((Parameter) applied.get(1)).overlayAlpha);
        assertEquals("index 2", events.get(0));
    }

    @Test
    public void cancelDropsTheChoiceAndTellsTheEditor() {
        open();
        click(R.id.button_texture);
        tapRow(R.id.texture_RecyclerView, 2);
        rendered();
        assertEquals(2, filter.parameter.textureIndex);

        click(R.id.button_lib_cancel);
        assertTrue(applied.isEmpty());
        assertEquals("[index -1, cancel]", events.toString());
        assertEquals(0, filter.parameter.textureIndex);
        assertEquals(0, filter.textureAdapter.getSelected());
    }

    @Test
    public void headlessEngineDrawsTheOverlayFrameAtItsTransparency() {
        activity = ToolHost.start();
        List<Bitmap> shown = new ArrayList<>();
        FilterFragment engine = FilterFragment.newInstance();
        engine.setSourceBitmap(photo);
        engine.setForceRender(true);
        engine.setActivity(activity);
        engine.setBitmapListener(new FilterFragment.BitmapListener() {
            @Override
            public void onBitmapReady(Bitmap bitmap) {
                shown.add(bitmap.copy(Bitmap.Config.ARGB_8888, false));
            }

            @Override
            public void onBitmapUpdate(Bitmap bitmap) {
                shown.add(bitmap);
            }
        });
        Bitmap frame = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.GREEN);
        engine.showFrame(true, frame);
        engine.startRender();
        ToolHost.waitFor(() -> shown.size() == 1);
        assertEquals(Color.GREEN, shown.get(0).getPixel(5, 5));

        engine.setTransparency(0);
        ToolHost.waitFor(() -> shown.size() == 2);
        assertEquals(0, ToolHost.diff(shown.get(1), photo), 0);
        assertNotNull(engine.frameBitmap);
    }
}
