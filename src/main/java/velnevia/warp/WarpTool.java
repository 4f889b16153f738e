/*
 * Implements a push warp: the user presses, drags and releases, and the mesh points within a brush
 * radius of the press point move in the drag direction. The target bitmap is then redrawn through
 * the mesh onto the source bitmap. buildMesh must run first, since it sizes the grid and sets the
 * default brush and the recycled snapshot that both the touch handler and the seek-bar listener
 * rely on. The snapshot holds the image without overlays, so drag previews and the brush-size
 * circle can be drawn and then erased by painting it back. Each warp step is reported through
 * WarpListener as a box of offsets that applyOffsets can later add again or subtract.
 */
package velnevia.warp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.bramerel.editor.velnevia.StartPointSeekBar;

public class WarpTool {

    /**
     * Brush radius in pixels; mesh points closer than this to the press point move, with the
     * effect fading to zero at the rim.
     */
    public int brushRadius;
    public boolean active;
    public float startX;
    public float startY;
    public Bitmap source;
    public Bitmap target;
    public Canvas canvas;
    public int rows;
    public int cols;
    public float cellWidth;
    public float cellHeight;
    /**
     * Grid point positions, interleaved x,y, row by row, with (cols + 1) points in each row; the
     * warp changes them in place.
     */
    public float[] meshPoints;
    /**
     * A recycled snapshot means no clean copy is held; every method tests isRecycled() rather than
     * null.
     */
    public Bitmap snapshot;
    public SeekListener seekListener;
    public Paint fillPaint;
    public Paint linePaint;
    public WarpListener warpListener;
    /**
     * Half of the longer image side, used to scale drag length into a shift measured in cells.
     */
    public int halfSize;

    public WarpTool(Bitmap source, Bitmap target) {
        this.source = source;
        this.target = target;
        // Every preview and warp result is drawn into source, while target only serves as the mesh
        // texture.
        this.canvas = new Canvas(this.source);
    }

    public interface SeekListener {

        void onSeekStart(StartPointSeekBar seekBar);

        void onSeekProgress(StartPointSeekBar seekBar, long progress);

        void onSeekEnd(StartPointSeekBar seekBar, boolean active);
    }

    public interface WarpListener {

        void onStart();

        void onWarp(int left, int top, int right, int bottom, float[][][] offsets);

        void onLine();

        void onFinish(boolean warped);
    }

    public StartPointSeekBar.Listener createSeekListener() {
        return new StartPointSeekBar.Listener() {
            /**
             * A recycled snapshot means no gesture holds a copy (none began, or a push was released
             * while the bar is held), so a fresh one of the image as it stands is taken for erasing
             * the preview circle.
             */
            private void holdSnapshot() {
                if (snapshot.isRecycled()) {
                    snapshot = source.copy(Bitmap.Config.ARGB_8888, true);
                }
            }

            @Override
            public void onStartTrackingTouch(StartPointSeekBar seekBar) {
                holdSnapshot();

                if (seekListener != null) {
                    seekListener.onSeekStart(seekBar);
                }
            }

            @Override
            public void onValueChanged(StartPointSeekBar seekBar, long progress) {
                holdSnapshot();
                canvas.drawBitmap(snapshot, 0, 0, null);

                // Progress maps linearly to the radius: 0 gives 3 cell widths, 50 gives 6 (the
                // buildMesh default), and −50 gives 0.
                brushRadius = (int) (cellWidth * 3.0F * (progress / 50.0F + 1.0F));

                // The preview circle is drawn at the image centre over the restored snapshot, so
                // each change replaces the previous circle.
                canvas.drawCircle(target.getWidth() / 2, target.getHeight() / 2, brushRadius, fillPaint);

                if (seekListener != null) {
                    seekListener.onSeekProgress(seekBar, progress);
                }
            }

            @Override
            public void onStopTrackingTouch(StartPointSeekBar seekBar) {
                holdSnapshot();
                canvas.drawBitmap(snapshot, 0, 0, null);

                // During a touch gesture, the snapshot is kept for handleTouch's drag and release
                // steps; otherwise it is released.
                if (!active) {
                    snapshot.recycle();
                }

                if (seekListener != null) {
                    seekListener.onSeekEnd(seekBar, active);
                }
            }
        };
    }

    public void buildMesh() {
        // The longer side gets 100 cells and the other side gets whole cells of about the same
        // size. A 2000×1000 image gives 100 columns and 50 rows of 20×20 pixels; an 1000×1500
        // image gives 100 rows of 15 and 66 columns of about 15.15.
        if (target.getWidth() > target.getHeight()) {
            cols = 100;
            cellWidth = (float) target.getWidth() / cols;
            rows = (int) (target.getHeight() / cellWidth);
            cellHeight = (float) target.getHeight() / rows;
        } else {
            rows = 100;
            cellHeight = (float) target.getHeight() / rows;
            cols = (int) (target.getWidth() / cellHeight);
            cellWidth = (float) target.getWidth() / cols;
        }

        brushRadius = (int) (cellWidth * 6);

        halfSize = Math.max(target.getHeight(), target.getWidth()) / 2;

        int meshSize = (cols + 1) * (rows + 1) * 2;

        meshPoints = new float[meshSize];

        for (int i = 0; i < meshSize; i += 2) {
            meshPoints[i] = (i / 2) % (cols + 1) * cellWidth;
            meshPoints[i + 1] = ((i / 2) / (cols + 1)) * cellHeight;
        }

        // Creating and recycling a 1×1 bitmap sets up the "no snapshot" state, so later
        // isRecycled() checks never meet null.
        snapshot = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);

        snapshot.recycle();
    }

    public void setSeekListener(SeekListener seekListener) {
        this.seekListener = seekListener;
    }

    public void setWarpListener(WarpListener warpListener) {
        this.warpListener = warpListener;
    }

    public void setPaints(Paint fillPaint, Paint linePaint) {
        this.fillPaint = fillPaint;
        this.linePaint = linePaint;
    }

    // touch: 0 = press, 1 = drag, 2 = release
    public void handleTouch(int touch, float touchX, float touchY, float otherwise) {
        switch (touch) {
            case 0:
                active = true;

                startX = touchX;
                startY = touchY;
                // Copies the unmarked image before any circle is drawn, so drag and release can
                // erase overlays by painting this copy back.
                snapshot = source.copy(Bitmap.Config.ARGB_8888, true);
                canvas.drawCircle(touchX, touchY, brushRadius, fillPaint);

                if (warpListener != null) {
                    warpListener.onStart();
                }

                break;
            case 1:
                if (active) {
                    // Painting the snapshot back erases the previous frame's circles and line
                    // before the new ones are drawn.
                    canvas.drawBitmap(snapshot, 0, 0, null);
                    canvas.drawCircle(startX, startY, brushRadius, fillPaint);
                    canvas.drawCircle(touchX, touchY, brushRadius, fillPaint);
                    canvas.drawLine(startX, startY, touchX, touchY, linePaint);
                    if (warpListener != null) {
                        warpListener.onLine();
                    }
                }
                break;
            case 2:
                // Removes the drag overlays; the check stops a release from recycling a snapshot
                // twice.
                if (!snapshot.isRecycled()) {
                    canvas.drawBitmap(snapshot, 0, 0, null);
                    snapshot.recycle();
                }

                // touchX = −1 marks a release that should only clear overlays without warping.
                if (active && touchX != -1) {
                    // Dy is flipped to get a standard math angle, and the minus on yOffset flips
                    // it back. The net shift is cell size × drag / halfSize on each axis: a
                    // 500-pixel drag to the right on a 2000×1000 image gives 20 × 500 / 1000 = 10
                    // pixels in x and 0 in y.
                    float angle = (float) Math.toDegrees(Math.atan2(startY - touchY, touchX - startX));
                    float length = ((float) Math.sqrt(Math.pow(startY - touchY, 2) + Math.pow(startX - touchX, 2))) / halfSize;
                    float xOffset = cellWidth * length * (float) Math.cos(Math.toRadians(angle));
                    float yOffset = -cellHeight * length * (float) Math.sin(Math.toRadians(angle));

                    // Inclusive box of grid columns and rows around the brush, clamped to the
                    // grid. With startX = 100, radius 120 and cells 20 wide, left = max(−1, 0) = 0
                    // and right = min(12, cols).
                    int left = Math.max((int) ((startX - brushRadius) / cellWidth), 0);
                    int right = Math.min((int) ((startX + brushRadius) / cellWidth) + 1, cols);
                    int top = Math.max((int) ((startY - brushRadius) / cellHeight), 0);
                    int bottom = Math.min((int) ((startY + brushRadius) / cellHeight) + 1, rows);

                    int touchedCols = right - left;

                    // An empty box means the brush lies wholly off the grid. The method returns
                    // here before onFinish or any mesh redraw, leaving only the restored image.
                    if (touchedCols <= 0) {
                        active = false;
                        return;
                    }

                    int touchedRows = bottom - top;

                    if (touchedRows <= 0) {
                        active = false;
                        return;
                    }

                    // Indexed relative to top and left, with one extra slot on each axis because
                    // both bounds are inclusive; points outside the brush keep zero, which makes
                    // them no-ops for applyOffsets.
                    float[][][] offsets = new float[touchedRows + 1][touchedCols + 1][2];

                    for (int i = top; i <= bottom; i++) {
                        for (int j = left; j <= right; j++) {
                            int pos = (i * (cols + 1) + j) * 2;
                            float x = meshPoints[pos];
                            float y = meshPoints[pos + 1];
                            float dx = Math.abs(startX - x);
                            float dy = Math.abs(startY - y);
                            // Distance is measured from the point's current, possibly already
                            // warped, position, so repeated pushes act on where points are now.
                            float distance = (float) Math.sqrt(dx * dx + dy * dy);

                            if (distance < brushRadius) {

                                // Linear falloff: a point at the press point gets the full shift,
                                // and one halfway to the rim gets half.
                                float coeff = (brushRadius - distance) / brushRadius;

                                // border points only move along the border, and corners stay
                                if (j != 0 && j != cols) {
                                    if (i != 0 && i != rows) {
                                        float shiftX = xOffset * coeff;
                                        meshPoints[pos] += shiftX;
                                        float shiftY = coeff * yOffset;
                                        meshPoints[pos + 1] += shiftY;
                                        offsets[i - top][j - left][0] = shiftX;
                                        offsets[i - top][j - left][1] = shiftY;
                                    } else {
                                        float shiftX = coeff * xOffset;
                                        meshPoints[pos] += shiftX;
                                        offsets[i - top][j - left][0] = shiftX;
                                    }
                                } else if (i != 0 && i != rows) {
                                    float shiftY = coeff * yOffset;
                                    meshPoints[pos + 1] += shiftY;
                                    offsets[i - top][j - left][1] = shiftY;
                                }
                            }
                        }
                    }

                    if (warpListener != null) {
                        // Sends the box and its offsets so a listener can store the step and later
                        // replay or revert it through applyOffsets.
                        warpListener.onWarp(left, top, right, bottom, offsets);
                    }

                    // Redraws the whole target through the updated mesh over source; because
                    // border points only slide along the border, the mesh still covers the full
                    // image.
                    canvas.drawBitmapMesh(target, cols, rows, meshPoints, 0, null, 0, null);
                }

                if (warpListener != null) {
                    // True only when the warp code above ran to the end.
                    warpListener.onFinish(active && touchX != -1);
                }

                active = false;
                break;
        }
    }

    /**
     * Adds offsets times sign over the inclusive box given in onWarp order (left, top, right,
     * bottom); sign = 1 reapplies a step and sign = -1 reverts it.
     */
    public void applyOffsets(int left, int top, int right, int bottom, float[][][] offsets, int sign) {
        for (int i = top; i <= bottom; i++) {
            for (int j = left; j <= right; j++) {
                // Offsets must come from onWarp with the same box, since they are indexed relative
                // to top and left. Because steps are plain additions, reverting one with sign −1
                // subtracts exactly what it added, whatever steps came after it.
                int pos = (i * (cols + 1) + j) * 2;
                meshPoints[pos] += offsets[i - top][j - left][0] * sign;
                meshPoints[pos + 1] += offsets[i - top][j - left][1] * sign;
            }
        }

        // Unlike handleTouch, this redraws with no snapshot step, painting the mesh result
        // straight over source.
        canvas.drawBitmapMesh(target, cols, rows, meshPoints, 0, null, 0, null);
    }
}
