package tools;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bramerel.editor.velnevia.ScaleImage;
import com.bramerel.editor.velnevia.StartPointSeekBar;
import com.bramerel.ui.activity.VelneViaActivity;

import java.util.concurrent.atomic.AtomicBoolean;

import foto.arte.selfie.camera.filter.beauty.R;
import listener.DragListener;
import velnevia.warp.MeshAnimator;

/**
 * The waist tool: the seek bar narrows (right) or widens (left) the image under a rectangle, most
 * at its middle height (MeshAnimator). Moving or resizing the rectangle keeps the change as a step
 * of the panel's undo and redo.
 */
public class PipEffectFragment extends BaseTool {

    private final Bitmap work;
    private final Canvas canvas;
    private final AtomicBoolean ready = new AtomicBoolean(false);
    private final MeshAnimator animator = new MeshAnimator();

    public PipEffectFragment(Bitmap bitmap, VelneViaActivity activity, ScaleImage imageView) {
        super(activity, imageView);
        work = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        canvas = new Canvas(work);
        openPanel(R.string.waist, true);
        final ConstraintLayout overlay = addRectOverlay(this::commitPending);
        animator.setup(canvas, overlay, imageView, work, ready);
        animator.setListener(new DragListener() {
            @Override
            public void onStartTrackingTouch(StartPointSeekBar seekBar) {
                overlay.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onStopTrackingTouch(StartPointSeekBar seekBar) {
                overlay.setVisibility(View.VISIBLE);
                updateStepButtons();
            }
        });
        seekBar.setRange(-50, 50);
        seekBar.setProgress(0);
        seekBar.setListener(animator.getSeekListener());
        seekBar.setOnSeekBarChangeListener(new StartPointSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(StartPointSeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(StartPointSeekBar seekBar, long progress) {
                imageView.invalidate();
            }

            @Override
            public void onStopTrackingTouch(StartPointSeekBar seekBar) {
            }
        });
        imageView.setImageBitmap(work);
        activity.ready = false;
    }

    @Override
    boolean hasPending() {
        return ready.get() && seekBar.getProgress() != 0;
    }

    /** The change at the rectangle's place becomes a step; the next one starts from the image as it is. */
    @Override
    void commitPending() {
        if (!ready.get()) return;
        if (seekBar.getProgress() != 0) {
            pushStep(new MeshStep(canvas, animator.takeResult(), animator.getVertices(), animator.getGridCols(), animator.getGridRows(), animator.getOffsetX(), animator.getOffsetY()));
        } else {
            animator.releaseBitmap();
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
        animator.releaseBitmap();
        work.recycle();
    }
}
