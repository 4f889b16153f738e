package cut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import app.ads2.CutEraserFragment;
import eraser.EraserViewCallback;
import eraser.HistoryListener;
import foto.arte.selfie.camera.filter.beauty.R;

@RunWith(RobolectricTestRunner.class)
public class CutEraserFragmentTest implements CutEraserFragment.CutEraserListener, HistoryListener {
    private final List<String> calls = new ArrayList<>();
    private EraserViewCallback panel;

    @Test
    public void controlsReachTheHostAndZoomTurnsUndoAndRedoOff() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        FrameLayout container = new FrameLayout(activity);
        container.setId(View.generateViewId());
        activity.setContentView(container);
        CutEraserFragment fragment = CutEraserFragment.newInstance(30, 70);
        fragment.setEditorListener(this);
        fragment.setHistoryListener(this);
        activity.getSupportFragmentManager().beginTransaction().add(container.getId(), fragment).commitNow();
        ShadowLooper.idleMainLooper();

        assertEquals("30", ((TextView) activity.findViewById(R.id.tvSizeCount)).getText().toString());
        assertEquals(70, ((SeekBar) activity.findViewById(R.id.seekbar_hardness_cut)).getProgress());
        assertTrue(activity.findViewById(R.id.btn_eraser_cut).isSelected());
        calls.clear();

        ((SeekBar) activity.findViewById(R.id.seekbar_size_cut)).setProgress(40);
        activity.findViewById(R.id.layout_redraw).performClick();
        assertTrue(activity.findViewById(R.id.btn_redraw_cut).isSelected());
        assertFalse(activity.findViewById(R.id.btn_eraser_cut).isSelected());

        View undo = activity.findViewById(R.id.btn_eraser_undo_cut);
        panel.setUndoEnabled(true);
        undo.performClick();
        activity.findViewById(R.id.btn_zoom_cut).performClick();
        assertTrue(activity.findViewById(R.id.btn_zoom_cut).isSelected());
        assertFalse(undo.isEnabled());
        assertEquals("[size 40, redraw, zoom true, undo, zoom true, zoom false]", calls.toString());
    }

    @Override
    public void onSizeChanged(int size) {
        calls.add("size " + size);
    }

    @Override
    public void onSizeStop() {
    }

    @Override
    public void onHardnessChanged(int hardness) {
        calls.add("hardness " + hardness);
    }

    @Override
    public void onHardnessStop() {
    }

    @Override
    public void onRedrawMode() {
        calls.add("redraw");
    }

    @Override
    public void onEraserMode() {
        calls.add("eraser");
    }

    @Override
    public void setZoomEnabled(boolean flag) {
        calls.add("zoom " + flag);
    }

    @Override
    public void attach(EraserViewCallback eraserViewCallback) {
        panel = eraserViewCallback;
    }

    @Override
    public void onUndo() {
        calls.add("undo");
    }

    @Override
    public void onRedo() {
        calls.add("redo");
    }
}
