/*
 * Stretches or shrinks a horizontal band of the image, so the whole image gets taller or shorter.
 * The two lines are placed in view coordinates through the image matrix, and bitmapY reads them
 * back as bitmap rows. At the first slide after a kept change, the band's rows are fixed from the
 * lines. Each progress change builds a new bitmap of the new height into preview and moves the
 * lines to the band's new edges. Touching a line keeps the stretch as the new base. apply swaps
 * the result into the activity's bitmap, frees the old one and saves a history step.
 */
package tools;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.bramerel.editor.velnevia.ScaleImage;
import com.bramerel.editor.velnevia.StartPointSeekBar;
import com.bramerel.ui.activity.VelneViaActivity;

import foto.arte.selfie.camera.filter.beauty.R;

/**
 * Two guide lines mark a horizontal band; the seek bar stretches (right) or shrinks (left) the
 * band's height, so the image gets taller or shorter. Moving a line keeps the change and marks a
 * new band. ✓ makes the result the activity's bitmap, as its size differs.
 */
public class HeightTool extends BaseTool {

    /**
     * Replaced by preview when a change is kept; set to null once apply hands it to the activity.
     */
    private Bitmap base;
    /**
     * The stretched image now on show, or null when there is none. Each stretch frees the one
     * before.
     */
    private Bitmap preview;
    private int bandTop;
    private int bandBottom;
    /**
     * True while the band's rows are fixed for the current stretch; keepChange clears it.
     */
    private boolean banded;
    private final View topLine;
    private final View bottomLine;
    /**
     * Reused buffer for the nine values of the image matrix.
     */
    private final float[] values = new float[9];

    public HeightTool(Bitmap bitmap, VelneViaActivity activity, ScaleImage imageView) {
        super(activity, imageView);
        base = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        openPanel(R.string.height, false);
        View overlay = LayoutInflater.from(activity).inflate(R.layout.velnevia_overlay_band, overlayContainer, false);
        overlayContainer.addView(overlay);
        topLine = overlay.findViewById(R.id.flBandTop);
        bottomLine = overlay.findViewById(R.id.flBandBottom);
        imageView.setImageBitmap(base);
        // The lines start at the thirds of the image: for a height of 900, rows 300 and 600.
        placeLine(topLine, base.getHeight() / 3f);
        placeLine(bottomLine, base.getHeight() * 2 / 3f);
        topLine.setOnTouchListener(this::onLineTouch);
        bottomLine.setOnTouchListener(this::onLineTouch);

        seekBar.setRange(-50, 50);
        seekBar.setProgress(0);
        seekBar.setOnSeekBarChangeListener(new StartPointSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(StartPointSeekBar seekBar) {
                // The rows are read only once per band, because stretch moves the lines to the
                // stretched edges and reading them again would take those edges as the band.
                if (banded) return;
                bandTop = Math.round(bitmapY(topLine));
                bandBottom = Math.round(bitmapY(bottomLine));
                // If both lines round to the same row, banded stays false and the bar does
                // nothing.
                banded = bandBottom > bandTop;
            }

            @Override
            public void onProgressChanged(StartPointSeekBar seekBar, long progress) {
                if (banded) stretch(progress);
            }

            @Override
            public void onStopTrackingTouch(StartPointSeekBar seekBar) {
            }
        });
        activity.busy = false;
    }

    /** Shows base with the band's height times (1 + progress / 100), and the lines at the band's new edges. */
    private void stretch(long progress) {
        int width = base.getWidth();
        int height = base.getHeight();
        // Example: a 300-row band at progress 20 becomes 360 rows, and at −50 it becomes 150. The
        // max keeps at least one row.
        int band = Math.max(1, Math.round((bandBottom - bandTop) * (1 + progress / 100f)));
        // The new height is the old height less the band plus its new size: 900 − 300 + 360 = 960.
        Bitmap result = Bitmap.createBitmap(width, height - (bandBottom - bandTop) + band, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // The image is drawn in three strips: above the band unchanged, the band scaled to its new
        // height, and below the band shifted by the difference.
        canvas.drawBitmap(base, new Rect(0, 0, width, bandTop), new Rect(0, 0, width, bandTop), null);
        canvas.drawBitmap(base, new Rect(0, bandTop, width, bandBottom), new Rect(0, bandTop, width, bandTop + band), null);
        canvas.drawBitmap(base, new Rect(0, bandBottom, width, height), new Rect(0, bandTop + band, width, result.getHeight()), null);
        imageView.setImageBitmap(result);
        // The old preview is freed only after the new one is on show.
        if (preview != null) preview.recycle();
        preview = result;
        placeLine(topLine, bandTop);
        placeLine(bottomLine, bandTop + band);
    }

    /** Moves a line along the image; the other line stays on its side. */
    private boolean onLineTouch(View line, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Putting a finger on a line keeps the current stretch, so the line then marks a band
            // on the result.
            keepChange();
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // The touch is relative to the line, so adding the line's top gives a view position,
            // which toBitmap turns into a row.
            float y = toBitmap(0, line.getY() + event.getY())[1];
            // The top line is held between 0 and one row above the bottom line; the bottom line
            // between one row below the top and the image height. This keeps the band at least one
            // row tall.
            float low = line == topLine ? 0 : bitmapY(topLine) + 1;
            float high = line == topLine ? bitmapY(bottomLine) - 1 : base.getHeight();
            placeLine(line, Math.max(low, Math.min(high, y)));
        }
        return true;
    }

    /** The stretch on show becomes the image the next band is marked on. */
    private void keepChange() {
        if (preview != null) {
            // A non-zero stretch becomes the new base. At zero the preview adds nothing, so base
            // is shown again and the preview is dropped.
            if (seekBar.getProgress() != 0) {
                base.recycle();
                base = preview;
            } else {
                imageView.setImageBitmap(base);
                preview.recycle();
            }
            preview = null;
        }
        banded = false;
        seekBar.setProgress(0);
    }

    private void placeLine(View line, float bitmapY) {
        imageView.getImageMatrix().getValues(values);
        // Bitmap row to view y: scale, then translation, then the view's top padding. With scale
        // 0.5, translation 20 and padding 10, row 300 gives 180.
        float y = bitmapY * values[Matrix.MSCALE_Y] + values[Matrix.MTRANS_Y] + imageView.getPaddingTop();
        // The line's centre, not its top, is placed on the row.
        line.setTranslationY(y - line.getLayoutParams().height / 2f);
    }

    private float bitmapY(View line) {
        // The reverse of placeLine, taken from the line's centre.
        return toBitmap(0, line.getTranslationY() + line.getLayoutParams().height / 2f)[1];
    }

    @Override
    void apply() {
        // Whichever bitmap is handed over has its field cleared, so release will not free the
        // activity's new bitmap.
        Bitmap result = preview != null ? preview : base;
        if (result == preview) preview = null;
        else base = null;
        Bitmap old = activity.bitmap;
        activity.bitmap = result;
        imageView.setImageBitmap(result);
        imageView.refreshImage();
        // The activity's previous bitmap is freed only after the swap.
        old.recycle();
        activity.saveHistoryStep();
    }

    @Override
    void release() {
        if (preview != null) preview.recycle();
        if (base != null) base.recycle();
    }
}
