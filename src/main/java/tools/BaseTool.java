package tools;

import android.graphics.Matrix;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bramerel.editor.velnevia.ScaleImage;
import com.bramerel.editor.velnevia.StartPointSeekBar;
import com.bramerel.ui.activity.VelneViaActivity;

import java.util.ArrayList;
import java.util.List;

import foto.arte.selfie.camera.filter.beauty.R;

/**
 * What the reshape tools share. A tool shows its panel in place of the menu and the top bar and
 * its overlays over the image; ✓ hands the result to the activity, which saves a history step and
 * calls dismiss(true); ✗ and back call dismiss(false), which shows the activity's bitmap again.
 * Tools with their own steps keep them here for the panel's undo and redo.
 */
abstract class BaseTool implements VelneViaActivity.EditTool {

    final VelneViaActivity activity;
    final ScaleImage imageView;
    final FrameLayout overlayContainer;
    View panel;
    StartPointSeekBar seekBar;
    private View undoButton;
    private View redoButton;
    private final List<Step> steps = new ArrayList<>();
    private final List<Step> undone = new ArrayList<>();
    private final float[] values = new float[9];

    /** One change inside a tool that its undo and redo buttons take back and make again. */
    interface Step {
        void undo();

        void redo();

        void release();
    }

    BaseTool(VelneViaActivity activity, ScaleImage imageView) {
        this.activity = activity;
        this.imageView = imageView;
        this.overlayContainer = activity.findViewById(R.id.flToolOverlay);
    }

    /** Shows the panel (✗, title, undo and redo when withSteps, ✓, seek bar) instead of the menu and the top bar. */
    void openPanel(int titleRes, boolean withSteps) {
        FrameLayout holder = activity.findViewById(R.id.flToolPanel);
        panel = LayoutInflater.from(activity).inflate(R.layout.velnevia_tool_panel, holder, false);
        holder.addView(panel);
        ((TextView) panel.findViewById(R.id.txtToolTitle)).setText(titleRes);
        panel.findViewById(R.id.btnToolCancel).setOnClickListener(v -> dismiss(false));
        panel.findViewById(R.id.btnToolApply).setOnClickListener(v -> apply());
        undoButton = panel.findViewById(R.id.btnToolUndo);
        redoButton = panel.findViewById(R.id.btnToolRedo);
        undoButton.setVisibility(withSteps ? View.VISIBLE : View.GONE);
        redoButton.setVisibility(withSteps ? View.VISIBLE : View.GONE);
        undoButton.setOnClickListener(v -> undoStep());
        redoButton.setOnClickListener(v -> redoStep());
        seekBar = panel.findViewById(R.id.seekbarTool);
        hideMain();
        updateStepButtons();
    }

    void hideMain() {
        activity.menuRecycler.setVisibility(View.GONE);
        activity.topUtils.setVisibility(View.INVISIBLE);
    }

    /** ✓: hands the result to the activity. */
    abstract void apply();

    /** Frees the tool's own bitmaps once its views are gone. */
    abstract void release();

    /** Turns a change still under way into a step, before undo or redo. */
    void commitPending() {
    }

    boolean hasPending() {
        return false;
    }

    void pushStep(Step step) {
        steps.add(step);
        for (Step s : undone) s.release();
        undone.clear();
        updateStepButtons();
    }

    void undoStep() {
        commitPending();
        if (steps.isEmpty()) return;
        Step step = steps.remove(steps.size() - 1);
        step.undo();
        undone.add(step);
        updateStepButtons();
        imageView.invalidate();
    }

    void redoStep() {
        commitPending();
        if (undone.isEmpty()) return;
        Step step = undone.remove(undone.size() - 1);
        step.redo();
        steps.add(step);
        updateStepButtons();
        imageView.invalidate();
    }

    void updateStepButtons() {
        if (undoButton == null) return;
        undoButton.setEnabled(!steps.isEmpty() || hasPending());
        redoButton.setEnabled(!undone.isEmpty());
    }

    @Override
    public void dismiss(boolean isSave) {
        if (panel != null) ((ViewGroup) panel.getParent()).removeView(panel);
        overlayContainer.removeAllViews();
        imageView.setOnTouchListener(null);
        imageView.setImageBitmap(activity.bitmap);
        for (Step s : steps) s.release();
        for (Step s : undone) s.release();
        release();
        activity.topUtils.setVisibility(View.VISIBLE);
        activity.closeTool();
    }

    /** A point of the view in bitmap pixels. */
    float[] toBitmap(float x, float y) {
        Matrix inverse = new Matrix();
        imageView.getImageMatrix().invert(inverse);
        float[] point = {x - imageView.getPaddingLeft(), y - imageView.getPaddingTop()};
        inverse.mapPoints(point);
        return point;
    }

    /** View pixels per bitmap pixel. */
    float imageScale() {
        imageView.getImageMatrix().getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * A rectangle over the middle of the image that a drag moves and its corner handle resizes,
     * inside the view; onTouchStart runs as either begins.
     */
    ConstraintLayout addRectOverlay(final Runnable onTouchStart) {
        final ConstraintLayout overlay = (ConstraintLayout) LayoutInflater.from(activity).inflate(R.layout.velnevia_overlay_rect, overlayContainer, false);
        final ViewGroup.LayoutParams params = overlay.getLayoutParams();
        final int minSize = params.width / 2;
        final int width = imageView.getWidth();
        final int height = imageView.getHeight();
        params.width = width / 2;
        params.height = height / 4;
        overlay.setTranslationX((width - params.width) / 2f);
        overlay.setTranslationY((height - params.height) / 2f);
        overlayContainer.addView(overlay, params);
        final float[] start = new float[4];
        overlay.setOnTouchListener((v, event) -> {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                onTouchStart.run();
                start[0] = event.getRawX() - v.getTranslationX();
                start[1] = event.getRawY() - v.getTranslationY();
            } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                v.setTranslationX(Math.max(0, Math.min(width - params.width, event.getRawX() - start[0])));
                v.setTranslationY(Math.max(0, Math.min(height - params.height, event.getRawY() - start[1])));
            }
            return true;
        });
        overlay.findViewById(R.id.imvOverlayHandle).setOnTouchListener((v, event) -> {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                onTouchStart.run();
                start[0] = event.getRawX();
                start[1] = event.getRawY();
                start[2] = params.width;
                start[3] = params.height;
            } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                params.width = (int) Math.max(minSize, Math.min(width - overlay.getTranslationX(), start[2] + event.getRawX() - start[0]));
                params.height = (int) Math.max(minSize, Math.min(height - overlay.getTranslationY(), start[3] + event.getRawY() - start[1]));
                overlay.setLayoutParams(params);
            }
            return true;
        });
        return overlay;
    }
}
