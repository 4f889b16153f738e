/*
 * Adds a waist warp to the rectangle mesh tool by handing the inherited canvas, overlay, image
 * view and working bitmaps to one MeshAnimator. The seek bar drives the animator, and each change
 * redraws the image view. When the base class asks for a step, the animator's result and mesh go
 * back to it as a MeshStep.
 */
package tools;

import android.graphics.Bitmap;

import com.bramerel.editor.velnevia.ScaleImage;
import com.bramerel.editor.velnevia.StartPointSeekBar;
import com.bramerel.ui.activity.VelneViaActivity;

import foto.arte.selfie.camera.filter.beauty.R;
import velnevia.warp.MeshAnimator;

/** The waist tool: the seek bar narrows (right) or widens (left) the image under the rectangle (MeshAnimator). */
public class WaistTool extends RectMeshTool {

    /**
     * One animator for the tool's whole life, shared by the constructor, takeStep and releaseMesh.
     */
    private final MeshAnimator animator = new MeshAnimator();

    public WaistTool(Bitmap bitmap, VelneViaActivity activity, final ScaleImage imageView) {
        super(bitmap, activity, imageView, R.string.waist);
        animator.setup(canvas, overlay, imageView, work, ready);
        animator.setListener(overlayListener());
        // The seek bar has two listeners: the animator's takes the values, and the change listener
        // below only redraws.
        seekBar.setListener(animator.getSeekListener());
        seekBar.setOnSeekBarChangeListener(new StartPointSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(StartPointSeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(StartPointSeekBar seekBar, long progress) {
                // Redraws on each change so the warp shows while the thumb is dragged.
                imageView.invalidate();
            }

            @Override
            public void onStopTrackingTouch(StartPointSeekBar seekBar) {
            }
        });
    }

    @Override
    MeshStep takeStep() {
        // Packs the animator's result bitmap with the mesh it came from (vertices, grid size,
        // offset) and the canvas into one step.
        return new MeshStep(canvas, animator.takeResult(), animator.getVertices(), animator.getGridCols(), animator.getGridRows(), animator.getOffsetX(), animator.getOffsetY());
    }

    @Override
    void releaseMesh() {
        animator.releaseBitmap();
    }
}
