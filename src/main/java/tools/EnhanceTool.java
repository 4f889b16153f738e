/*
 * Bends the image inside a movable circle and keeps each bend as the base for the next one. Two
 * copies of the image are kept: work is drawn on and shown, and pristine is the image that the
 * current bend starts from. SlimTouchHandler receives a canvas on work, the pristine copy and the
 * shared processing flag, and it drives the circle's drag, resize and seek bar. When a touch on
 * the circle starts, keepChange copies work into pristine and resets the seek bar. apply hands
 * work to the activity, and release frees both copies and the handler's crop.
 */
package tools;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bramerel.editor.velnevia.ScaleImage;
import com.bramerel.editor.velnevia.StartPointSeekBar;
import com.bramerel.ui.activity.VelneViaActivity;

import java.util.concurrent.atomic.AtomicBoolean;

import foto.arte.selfie.camera.filter.beauty.R;
import listener.DragListener;
import velnevia.warp.SlimTouchHandler;

/**
 * A circle over the image that a drag moves and its handle resizes; the seek bar bulges (right)
 * or pinches (left) the image inside it (SlimTouchHandler). Moving or resizing the circle keeps
 * what was done and starts afresh at the new place.
 */
public class EnhanceTool extends BaseTool {

    private final Bitmap work;
    private final Bitmap pristine;
    /**
     * Shared with touchHandler. keepChange acts only while this is true, and it clears the flag
     * once the change is kept.
     */
    private final AtomicBoolean processing = new AtomicBoolean(false);
    private final SlimTouchHandler touchHandler = new SlimTouchHandler();

    public EnhanceTool(Bitmap bitmap, VelneViaActivity activity, ScaleImage imageView) {
        super(activity, imageView);
        // Two separate copies are made, so drawing into work never alters pristine.
        work = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        pristine = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        openPanel(R.string.enhance, false);

        final ConstraintLayout overlay = (ConstraintLayout) LayoutInflater.from(activity).inflate(R.layout.velnevia_overlay_circle, overlayContainer, false);
        final View handle = overlay.findViewById(R.id.imvOverlayHandle);
        final ViewGroup.LayoutParams params = overlay.getLayoutParams();
        // Example: for a 900×1200 view, viewSize is 900, so the circle is 300 wide and is placed
        // at (300, 450), centred on the view.
        int viewSize = Math.min(imageView.getWidth(), imageView.getHeight());
        params.width = params.height = viewSize / 3;
        overlay.setTranslationX((imageView.getWidth() - params.width) / 2f);
        overlay.setTranslationY((imageView.getHeight() - params.height) / 2f);
        overlayContainer.addView(overlay, params);
        // The handle sits on the circle's edge, half the width less the handler's density: for a
        // 300 circle that is 150 − density.
        placeHandle(handle, params.width / 2 - touchHandler.density);

        // The last two arguments are a sixth of the smaller view side and the whole side; the
        // sixth equals the circle's starting radius.
        touchHandler.initialize(new Canvas(work), imageView, overlay, pristine, work.getWidth(), work.getHeight(), processing, viewSize / 6, viewSize);
        touchHandler.setRadius(params.width);
        touchHandler.setCallback(new SlimTouchHandler.DragCallback() {
            @Override
            public void onTouchStart() {
                // Keeps the bend at the circle's old place before the circle moves or resizes, so
                // the next slide bends from the result.
                keepChange();
            }

            @Override
            public void onSizeChanged(int size, int handleRadius) {
                // Both sides are set to the new size so the circle stays round, and the handle
                // follows the new edge.
                params.width = params.height = size;
                overlay.setLayoutParams(params);
                placeHandle(handle, handleRadius);
            }

            @Override
            public void onTouchEnd() {
            }
        });
        touchHandler.setListener(new DragListener() {
            @Override
            public void onStartTrackingTouch(StartPointSeekBar seekBar) {
                // The circle is hidden while the bar slides, so the bend under it can be seen.
                overlay.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onStopTrackingTouch(StartPointSeekBar seekBar) {
                overlay.setVisibility(View.VISIBLE);
            }
        });
        overlay.setOnTouchListener(touchHandler::onDragTouch);
        handle.setOnTouchListener(touchHandler::onResizeTouch);

        // Zero means no bend; keepChange sets the bar back to 0 after each kept change.
        seekBar.setRange(-75, 75);
        seekBar.setProgress(0);
        seekBar.setOnSeekBarChangeListener(touchHandler.createListener());
        imageView.setImageBitmap(work);
        activity.busy = false;
    }

    /** The handle sits on the circle at the lower right, radius from the centre. */
    private static void placeHandle(View handle, int radius) {
        // 0.70710677 is cos 45°, so the handle lands on the lower-right diagonal. With a radius of
        // 100 it moves (70.7, 70.7), which is 100 from the centre.
        handle.setTranslationX(radius * 0.70710677f);
        handle.setTranslationY(radius * 0.70710677f);
    }

    /** Keeps the change made at the circle's old place as the image the next change starts from. */
    private void keepChange() {
        // Nothing is pending, so pristine is left as it is.
        if (!processing.get()) return;
        new Canvas(pristine).drawBitmap(work, 0, 0, null);
        touchHandler.releaseCroppedBitmap();
        processing.set(false);
        // The next slide starts from no bend on top of the kept image.
        seekBar.setProgress(0);
    }

    @Override
    void apply() {
        activity.applyResult(work);
    }

    @Override
    void release() {
        touchHandler.releaseCroppedBitmap();
        work.recycle();
        pristine.recycle();
    }
}
