package tools;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bramerel.editor.velnevia.ScaleImage;
import com.bramerel.editor.velnevia.StartPointSeekBar;
import com.bramerel.ui.activity.VelneViaActivity;

import java.util.concurrent.atomic.AtomicBoolean;

import listener.DragListener;

/**
 * What the waist and hips tools share: the seek bar bends the image under a rectangle through a
 * mesh engine, most at its middle height. Moving or resizing the rectangle keeps the change as a
 * step of the panel's undo and redo.
 */
abstract class RectMeshTool extends BaseTool {

    final Bitmap work;
    final Canvas canvas;
    final AtomicBoolean ready = new AtomicBoolean(false);
    final ConstraintLayout overlay;

    RectMeshTool(Bitmap bitmap, VelneViaActivity activity, ScaleImage imageView, int titleRes) {
        super(activity, imageView);
        work = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        canvas = new Canvas(work);
        openPanel(titleRes, true);
        overlay = addRectOverlay(this::commitPending);
        seekBar.setRange(-50, 50);
        seekBar.setProgress(0);
        imageView.setImageBitmap(work);
        activity.busy = false;
    }

    /** For the engine: the rectangle hides while the seek bar slides. */
    DragListener overlayListener() {
        return new DragListener() {
            @Override
            public void onStartTrackingTouch(StartPointSeekBar seekBar) {
                overlay.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onStopTrackingTouch(StartPointSeekBar seekBar) {
                overlay.setVisibility(View.VISIBLE);
                updateStepButtons();
            }
        };
    }

    /** The engine's bent crop, to be drawn back at its place. */
    abstract MeshStep takeStep();

    abstract void releaseMesh();

    @Override
    boolean hasPending() {
        return ready.get() && seekBar.getProgress() != 0;
    }

    /** The change at the rectangle's place becomes a step; the next one starts from the image as it is. */
    @Override
    void commitPending() {
        if (!ready.get()) return;
        if (seekBar.getProgress() != 0) {
            pushStep(takeStep());
        } else {
            releaseMesh();
        }
        ready.set(false);
        seekBar.setProgress(0);
    }

    @Override
    void apply() {
        activity.applyResult(work);
    }

    @Override
    void release() {
        releaseMesh();
        work.recycle();
    }
}
