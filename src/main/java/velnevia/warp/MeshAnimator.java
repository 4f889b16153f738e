/*
 * Applies a seek-bar driven horizontal pinch or stretch to the part of a bitmap that lies under an
 * overlay layout. When the user starts dragging the bar, the listener maps the layout's bounds
 * into bitmap pixels through the image view's matrix, crops that region and builds a mesh grid
 * with a horizontal shift for each vertex. Each later value change moves the grid by the change in
 * progress, renders the warped crop and paints it onto the shared canvas at the crop's origin.
 * setup must run before any bar event, and while the shared ready flag is set, a new drag keeps
 * the existing mesh and progress.
 */
package velnevia.warp;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bramerel.editor.velnevia.ScaleImage;
import com.bramerel.editor.velnevia.StartPointSeekBar;

import java.util.concurrent.atomic.AtomicBoolean;

import listener.DragListener;

public class MeshAnimator {

    public Canvas canvas;
    public ConstraintLayout layout;
    public Bitmap bitmap;
    public AtomicBoolean ready;
    public Bitmap sourceBitmap;
    /**
     * Top-left of the crop in bitmap pixels; onStartTrackingTouch clamps both values to zero or
     * more before cropping.
     */
    public int offsetX;
    public int offsetY;
    public int meshSize;
    public float[] vertices;
    /**
     * Shift of each vertex for one full unit of 50 progress steps, in the same interleaved x,y
     * layout as vertices; only x entries of interior columns are ever set, so y coordinates and
     * the edge columns never move.
     */
    public float[] offsets;
    public ScaleImage imageView;
    public int gridCols;
    public int gridRows;
    public DragListener listener;

    public float[] values = new float[9];
    /**
     * Progress already applied to vertices, which lets onValueChanged apply only the difference
     * from the previous call.
     */
    public long lastProgress;
    public int maxRows = 30;
    public int maxCols = 10;

    public StartPointSeekBar.Listener seekListener = new StartPointSeekBar.Listener() {

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public void onStartTrackingTouch(StartPointSeekBar seekBar) {
            if (listener != null) {
                listener.onStartTrackingTouch(seekBar);
            }
            // Once the mesh is built, a new drag continues from the current vertices instead of
            // cropping again.
            if (ready.get()) {
                return;
            }

            lastProgress = 0;

            imageView.getImageMatrix().getValues(values);
            // Converts the layout's screen translation into bitmap coordinates by removing the
            // image's own translation (and, for y, the view's top padding) and dividing by its
            // scale; for example, a translation of 300 with the image at 100 and scale 2 gives
            // pixel 100.
            offsetX = Math.round((layout.getTranslationX() - values[Matrix.MTRANS_X]) / values[Matrix.MSCALE_X]);
            offsetY = Math.round((layout.getTranslationY() - values[Matrix.MTRANS_Y] - imageView.getPaddingTop()) / values[Matrix.MSCALE_Y]);

            int width = Math.round(layout.getWidth() / values[Matrix.MSCALE_X]);
            int height = Math.round(layout.getHeight() / values[Matrix.MSCALE_Y]);
            float halfWidth = width / 2f;
            float halfHeight = height / 2f;
            float xOffset = halfWidth;
            float yOffset = 0;

            // If the layout starts left of the bitmap, the part outside is cut off. The centre
            // reference xOffset moves by the same amount, so the pinch stays centred on the
            // layout, not on the crop.
            if (offsetX < 0) {
                width += offsetX;
                xOffset = halfWidth + offsetX;
                offsetX = 0;
            }

            // If the layout starts above the bitmap, yOffset keeps the sine phase tied to the
            // layout's full height, which halfHeight still measures from before it was shrunk.
            if (offsetY < 0) {
                height += offsetY;
                yOffset = -offsetY;
                offsetY = 0;
            }

            int adjustedWidth = Math.min(width, bitmap.getWidth() - offsetX);
            int adjustedHeight = Math.min(height, bitmap.getHeight() - offsetY);

            // Returning here leaves ready unset, so onValueChanged ignores the bar until a later
            // drag finds a large enough area.
            if (adjustedWidth < 50 || adjustedHeight < 50) {
                return;
            }

            sourceBitmap = Bitmap.createBitmap(bitmap, offsetX, offsetY, adjustedWidth, adjustedHeight);

            gridCols = maxCols;
            // The grid always has 10 columns, with one row for each 10 pixels of height, capped at
            // 30; a crop 235 high gets 23 rows, one 400 high gets 30, and the 50-pixel minimum
            // above guarantees at least 5.
            gridRows = Math.min(adjustedHeight / 10, maxRows);

            float horizontalMultiplier = (float) adjustedWidth / gridCols;
            float verticalMultiplier = (float) adjustedHeight / gridRows;
            // Two floats per grid point, for (cols + 1) by (rows + 1) points; 10 columns and 23
            // rows give 2 × 11 × 24 = 528 entries.
            meshSize = 2 * (gridCols + 1) * (gridRows + 1);
            vertices = new float[meshSize];
            offsets = new float[meshSize];

            // Each even index i is the x of point i / 2, stored row by row, so with 11 points per
            // row, index 24 is point 12, in column 1 of row 1.
            for (int i = 0; i < meshSize; i += 2) {
                int col = i / 2 % (gridCols + 1);
                int row = i / 2 / (gridCols + 1);
                float x = col * horizontalMultiplier;
                float y = row * verticalMultiplier;

                vertices[i] = x;
                vertices[i + 1] = y;

                // horizontal shift per progress step, strongest at mid height and away from the centre
                if (col != 0 && col != gridCols) {
                    offsets[i] = (float) Math.sin((y + yOffset) * Math.PI / (halfHeight * 2.0F)) * horizontalMultiplier * (x - xOffset) / halfWidth;
                }
            }

            ready.set(true);
        }

        @Override
        public void onValueChanged(StartPointSeekBar seekBar, long progress) {
            if (!ready.get()) {
                return;
            }

            // Adding offsets × (last − progress) / 50 keeps each x equal to its start minus
            // offsets × progress / 50. Going from 0 to 50 moves a vertex by −offsets; going back
            // to 25 adds half of it back. Because offsets point away from xOffset, positive
            // progress pulls columns toward the centre and negative progress pushes them out.
            long last = lastProgress;
            lastProgress = progress;

            for (int i = 0; i < meshSize; i += 2) {
                vertices[i] += offsets[i] * (last - progress) / 50;
            }

            // The mesh is drawn into a new blank bitmap the size of the crop, so pixels left
            // uncovered by the warped grid come out transparent rather than showing an earlier
            // frame.
            Bitmap result = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            canvas.drawBitmapMesh(sourceBitmap, gridCols, gridRows, vertices, 0, null, 0, null);
            // Paints the warped crop over the shared canvas at the crop's bitmap position.
            MeshAnimator.this.canvas.drawBitmap(result, offsetX, offsetY, null);
            result.recycle();
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public void onStopTrackingTouch(StartPointSeekBar seekBar) {
            if (listener != null) {
                listener.onStopTrackingTouch(seekBar);
            }
        }
    };

    public StartPointSeekBar.Listener getSeekListener() {
        return seekListener;
    }

    public void setup(Canvas canvas, ConstraintLayout layout, ScaleImage imageView, Bitmap bitmap, AtomicBoolean ready) {
        this.canvas = canvas;
        this.layout = layout;
        this.bitmap = bitmap;
        this.ready = ready;
        this.imageView = imageView;
    }

    public void setListener(DragListener listener) {
        this.listener = listener;
    }

    public int getGridCols() {
        return gridCols;
    }

    public int getGridRows() {
        return gridRows;
    }

    /**
     * Returns a copy, so callers cannot change the live mesh.
     */
    public float[] getVertices() {
        return vertices.clone();
    }

    public float getOffsetX() {
        return offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }

    /**
     * The crop is recycled after copying, so this must come after the last onValueChanged, which
     * still draws from it.
     */
    public Bitmap takeResult() {
        Bitmap result = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);

        sourceBitmap.recycle();

        return result;
    }

    /**
     * The isRecycled check lets this run after takeResult without recycling the crop twice.
     */
    public void releaseBitmap() {
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            sourceBitmap.recycle();
        }
    }
}
