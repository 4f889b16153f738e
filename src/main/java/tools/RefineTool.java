/*
 * Drives WarpTool's push brush over two copies of the image: source is shown, drawn on and
 * applied, and target is the unchanged image. The view's touches are turned into bitmap points and
 * passed to handleTouch with a phase of 0 to start, 1 to move or 2 to end. Each finished push
 * reported through onWarp becomes a step that applies its offsets with +1 to redo and −1 to undo.
 * The other listener calls only redraw the view.
 */
package tools;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.bramerel.editor.velnevia.ScaleImage;
import com.bramerel.editor.velnevia.StartPointSeekBar;
import com.bramerel.ui.activity.VelneViaActivity;

import foto.arte.selfie.camera.filter.beauty.R;
import velnevia.warp.WarpTool;

/**
 * Push brush: a drag on the image pushes the pixels under the brush the way the finger went
 * (WarpTool). Each push is a step of the panel's undo and redo; the seek bar sets the brush size.
 */
public class RefineTool extends BaseTool {

    private final Bitmap source;
    private final Bitmap target;
    private final WarpTool warpTool;
    /**
     * Set once a gesture stops being a push. The rest of that gesture is then passed on unhandled
     * until the next first finger.
     */
    private boolean cancelled;

    public RefineTool(Bitmap bitmap, VelneViaActivity activity, ScaleImage imageView) {
        super(activity, imageView);
        // source is shown and drawn into; target stays as it was, the image the mesh distorts.
        source = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        target = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        warpTool = new WarpTool(source, target);
        warpTool.buildMesh();
        Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
        fill.setColor(ContextCompat.getColor(activity, R.color.velnevia_overlay));
        // 90 of 255, so the brush fill is mostly see-through.
        fill.setAlpha(90);
        Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
        line.setColor(ContextCompat.getColor(activity, R.color.red_main));
        // The stroke width is 3 divided by imageScale(): at a scale of 2 it is 1.5.
        line.setStrokeWidth(3 / imageScale());
        warpTool.setPaints(fill, line);
        warpTool.setWarpListener(new WarpTool.WarpListener() {
            @Override
            public void onStart() {
                imageView.invalidate();
            }

            @Override
            public void onWarp(final int left, final int top, final int right, final int bottom, final float[][][] offsets) {
                // The step keeps only the area and its offsets. Undo applies them with −1 and redo
                // with +1; it holds no bitmap, so release has nothing to free.
                pushStep(new Step() {
                    public void undo() {
                        warpTool.applyOffsets(left, top, right, bottom, offsets, -1);
                    }

                    public void redo() {
                        warpTool.applyOffsets(left, top, right, bottom, offsets, 1);
                    }

                    public void release() {
                    }
                });
            }

            @Override
            public void onLine() {
                imageView.invalidate();
            }

            @Override
            public void onFinish(boolean warped) {
                imageView.invalidate();
            }
        });
        warpTool.setSeekListener(new WarpTool.SeekListener() {
            @Override
            public void onSeekStart(StartPointSeekBar seekBar) {
            }

            @Override
            public void onSeekProgress(StartPointSeekBar seekBar, long progress) {
                imageView.invalidate();
            }

            @Override
            public void onSeekEnd(StartPointSeekBar seekBar, boolean active) {
                imageView.invalidate();
            }
        });

        openPanel(R.string.refine, true);
        // The bar sets the brush size and starts at the middle of its range.
        seekBar.setRange(0, 100);
        seekBar.setProgress(50);
        seekBar.setListener(warpTool.createSeekListener());
        imageView.setImageBitmap(source);
        imageView.setOnTouchListener(this::onTouch);
        activity.busy = false;
    }

    /** One finger pushes; a second finger or a cancel ends the push unapplied and leaves the gesture to the zoom. */
    private boolean onTouch(View view, MotionEvent event) {
        int action = event.getActionMasked();
        // A new gesture clears any earlier cancel.
        if (action == MotionEvent.ACTION_DOWN) cancelled = false;
        if (action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_CANCEL) {
            // The push is ended once per gesture, with phase 2 at (−1, −1), before control is
            // given up.
            if (!cancelled) warpTool.handleTouch(2, -1, -1, 0);
            cancelled = true;
            // Returning false leaves the event to the view's own handling.
            return false;
        }
        if (cancelled) return false;
        float[] point = toBitmap(event.getX(), event.getY());
        if (action == MotionEvent.ACTION_DOWN) warpTool.handleTouch(0, point[0], point[1], 0);
        else if (action == MotionEvent.ACTION_MOVE) warpTool.handleTouch(1, point[0], point[1], 0);
        else if (action == MotionEvent.ACTION_UP) warpTool.handleTouch(2, point[0], point[1], 0);
        // One-finger events are always consumed.
        return true;
    }

    @Override
    void apply() {
        activity.applyResult(source);
    }

    @Override
    void release() {
        source.recycle();
        target.recycle();
    }
}
