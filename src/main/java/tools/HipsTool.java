/*
 * Supplies the rectangle mesh tool's hooks with a MeshWarpAnimator. setup gets the shared canvas,
 * overlay, view, work bitmap and ready flag, and the animator's seek listener does the bending.
 * takeStep packs the animator's crop and mesh into a MeshStep for undo and redo, and releaseMesh
 * lets the animator free its crop.
 */
package tools;

import android.graphics.Bitmap;

import com.bramerel.editor.velnevia.ScaleImage;
import com.bramerel.editor.velnevia.StartPointSeekBar;
import com.bramerel.ui.activity.VelneViaActivity;

import foto.arte.selfie.camera.filter.beauty.R;
import velnevia.warp.MeshWarpAnimator;

/** The hips tool: the seek bar widens (right) or narrows (left) the image under the rectangle (MeshWarpAnimator). */
public class HipsTool extends RectMeshTool {

    private final MeshWarpAnimator animator = new MeshWarpAnimator();

    public HipsTool(Bitmap bitmap, VelneViaActivity activity, final ScaleImage imageView) {
        super(bitmap, activity, imageView, R.string.hips);
        animator.setup(canvas, overlay, imageView, work, ready);
        animator.setListener(overlayListener());
        seekBar.setOnSeekBarChangeListener(animator.getSeekListener());
        seekBar.setListener(new StartPointSeekBar.Listener() {
            @Override
            public void onStartTrackingTouch(StartPointSeekBar seekBar) {
            }

            @Override
            public void onValueChanged(StartPointSeekBar seekBar, long progress) {
                // The view is redrawn on every bar value, so the bend shows as it changes.
                imageView.invalidate();
            }

            @Override
            public void onStopTrackingTouch(StartPointSeekBar seekBar) {
            }
        });
    }

    @Override
    MeshStep takeStep() {
        // The step draws the crop back at its left and top on undo, and draws it through the grid
        // of vertices on redo. It frees the crop when it is released.
        return new MeshStep(canvas, animator.takeBitmap(), animator.getMeshVerts(), animator.getGridColumns(), animator.getGridRows(), animator.getCropLeft(), animator.getCropTop());
    }

    @Override
    void releaseMesh() {
        animator.releaseBitmap();
    }
}
