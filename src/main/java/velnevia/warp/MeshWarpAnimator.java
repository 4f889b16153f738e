/*
 * Warps the part of a bitmap under a draggable overlay with a mesh, driven by a seek bar. setup
 * must run first to supply the target canvas, overlay, image view, full bitmap and the shared
 * ready flag. When tracking starts while the flag is false, the overlay rectangle is mapped into
 * bitmap pixels and cropped, and a vertex grid with per-vertex horizontal offsets is built. Each
 * progress change then moves the vertices and paints the warped crop back onto the canvas at the
 * crop origin. takeBitmap or releaseBitmap end use of the crop.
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

public class MeshWarpAnimator{

    public Bitmap fullBitmap;
    public Bitmap sourceBitmap;
    public Canvas canvas;
    public ConstraintLayout dragView;
    public ScaleImage imageView;
    public float[] meshVerts;
    public float[] waveOffsets;
    public int cropLeft;
    public int cropTop;
    public int gridRows;
    public int gridColumns;
    public int maxRows = 30;
    public int defaultColumns = 10;
    public int meshLength;
    /**
     * Shared with the caller through setup. The mesh is built only while it is false, and it is
     * set true once built, so later gestures reuse the same mesh until it is cleared elsewhere.
     */
    public AtomicBoolean ready;
    /**
     * Last seek value already applied to meshVerts. It is zeroed when a mesh is built, so the
     * first step's delta equals the full progress.
     */
    public long lastProgress;
    public DragListener listener;
    /**
     * Scratch buffer for the image matrix, refilled at each gesture start.
     */
    public float[] matrixValues = new float[9];

    public StartPointSeekBar.OnSeekBarChangeListener seekListener = new StartPointSeekBar.OnSeekBarChangeListener() {

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public void onStartTrackingTouch(StartPointSeekBar seekBar) {
            if (listener != null) {
                listener.onStartTrackingTouch(seekBar);
            }
            if (!ready.get()) {
                lastProgress = 0L;
                imageView.getImageMatrix().getValues(matrixValues);
                // Converts the overlay translation from view pixels to bitmap pixels by removing
                // the matrix translation and dividing by its scale; only the vertical conversion
                // also removes padding. Example: translationX 300, MTRANS_X 100, MSCALE_X 2 gives
                // cropLeft 100.
                cropLeft = Math.round((dragView.getTranslationX() - matrixValues[Matrix.MTRANS_X]) / matrixValues[Matrix.MSCALE_X]);
                cropTop = Math.round((dragView.getTranslationY() - matrixValues[Matrix.MTRANS_Y] - imageView.getPaddingTop()) / matrixValues[Matrix.MSCALE_Y]);
                int cropWidth = Math.round(dragView.getWidth() / matrixValues[Matrix.MSCALE_X]);
                int cropHeight = Math.round(dragView.getHeight() / matrixValues[Matrix.MSCALE_Y]);
                // Half-sizes are taken before clipping, so the wave keeps the proportions of the
                // whole overlay even when part of it lies outside the bitmap.
                float centerX = cropWidth / 2.0f;
                float centerY = cropHeight / 2.0f;
                float waveCenterX = centerX;
                // When the overlay runs past the left edge, the crop starts at 0 and waveCenterX
                // moves by the same amount, so the wave stays centred on the overlay in crop
                // coordinates.
                if (cropLeft < 0) {
                    cropWidth += cropLeft;
                    waveCenterX += cropLeft;
                    cropLeft = 0;
                }
                float topClip = 0.0f;
                // topClip keeps the number of rows cut off, so the sine phase below is still
                // measured from the overlay's top.
                if (cropTop < 0) {
                    topClip = -cropTop;
                    cropHeight += cropTop;
                    cropTop = 0;
                }
                cropWidth = Math.min(cropWidth, fullBitmap.getWidth() - cropLeft);
                cropHeight = Math.min(cropHeight, fullBitmap.getHeight() - cropTop);
                // A crop under 50 pixels on either side aborts without building a mesh and leaves
                // the ready flag false.
                if (cropWidth < 50 || cropHeight < 50) {
                    return;
                }
                sourceBitmap = Bitmap.createBitmap(fullBitmap, cropLeft, cropTop, cropWidth, cropHeight);
                gridColumns = defaultColumns;
                float cellWidth = (float)cropWidth / gridColumns;
                // One row per 10 pixels, capped at maxRows: height 200 gives 20 rows, 400 gives
                // 30. Columns are always defaultColumns.
                gridRows = Math.min(cropHeight / 10, maxRows);
                float cellHeight = (float)cropHeight / gridRows;
                // Two floats (x, y) per vertex on a (columns+1) by (rows+1) grid. With 10 columns
                // and 20 rows that is 11 * 21 * 2 = 462.
                meshLength = (gridColumns + 1) * 2 * (gridRows + 1);
                meshVerts = new float[meshLength];
                waveOffsets = new float[meshLength];

                for (int i = 0; i < meshLength; i += 2) {
                    int index = i / 2;
                    int currentColumn = index % (gridColumns + 1);
                    int currentRow = index / (gridColumns + 1);
                    float x = currentColumn * cellWidth;
                    float y = currentRow * cellHeight;
                    meshVerts[i] = x;
                    meshVerts[i + 1] = y;

                    // Only the x entries of interior columns get an offset, so the crop's left and
                    // right edges stay fixed and y never changes. The sine is 0 at the overlay's
                    // top and bottom and 1 in the middle, and it is scaled by horizontal distance
                    // from the wave centre. With width 100, the middle row and column 9 at x 90,
                    // the offset is 1 * 10 * 40 / 50 = 8.
                    if (currentColumn != 0 && currentColumn != gridColumns) {
                        waveOffsets[i] = (float)Math.sin((y + topClip) * Math.PI / (centerY * 2.0f)) * cellWidth * (x - waveCenterX) / centerX;
                    }
                }
                ready.set(true);
            }
        }

        @Override
        public void onProgressChanged(StartPointSeekBar seekBar, long progress) {
            if (ready.get()) {
                // Steps are applied incrementally. The total shift after reaching value v is
                // offset * v / 50, provided lastProgress was zeroed when the mesh was built.
                long delta = progress - lastProgress;
                lastProgress = progress;
                int i = 0;
                // Stepping by 2 touches only x coordinates; odd indices hold y and keep their grid
                // values.
                while (i < meshLength) {
                    meshVerts[i] = meshVerts[i] + waveOffsets[i] * delta / 50.0f;
                    i += 2;
                }
                // Warps into a fresh bitmap at each step and draws it over the crop area of the
                // target canvas. The bitmap is recycled right after the draw because the pixels
                // have already been copied onto the canvas.
                Bitmap warpedBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(),sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas warpCanvas = new Canvas(warpedBitmap);
                warpCanvas.drawBitmapMesh(sourceBitmap, gridColumns, gridRows, meshVerts, 0, null, 0, null);
                canvas.drawBitmap(warpedBitmap, cropLeft, cropTop, null);
                warpedBitmap.recycle();
            }
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public void onStopTrackingTouch(StartPointSeekBar seekBar) {
            if (listener != null) {
                listener.onStopTrackingTouch(seekBar);
            }
        }
    };

    public int getGridColumns() {
        return gridColumns;
    }

    public float[] getMeshVerts() {
        // Returns a copy, so callers cannot alter the live vertices that later progress steps keep
        // adding to.
        return meshVerts.clone();
    }

    /**
     * Returns a mutable ARGB_8888 copy of the unwarped crop and recycles the crop itself, so no
     * further progress steps may run on this mesh afterwards.
     */
    public Bitmap takeBitmap() {
        Bitmap copy = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
        sourceBitmap.recycle();
        return copy;
    }

    public int getGridRows() {
        return gridRows;
    }

    public StartPointSeekBar.OnSeekBarChangeListener getSeekListener() {
        return seekListener;
    }

    public float getCropLeft() {
        return cropLeft;
    }

    public float getCropTop() {
        return cropTop;
    }

    public void setup(Canvas targetCanvas, ConstraintLayout dragOverlay, ScaleImage imageView, Bitmap fullBitmap, AtomicBoolean readyFlag) {
        this.canvas = targetCanvas;
        this.dragView = dragOverlay;
        this.imageView = imageView;
        this.fullBitmap = fullBitmap;
        this.ready = readyFlag;
    }

    /**
     * The null and recycle checks let this run before any crop exists or after takeBitmap.
     */
    public void releaseBitmap() {
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            sourceBitmap.recycle();
        }
    }

    public void setListener(DragListener listener) {
        this.listener = listener;
    }
}
