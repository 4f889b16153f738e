/*
 * Moves and resizes a square overlay over an image by touch, then warps the image pixels under it
 * from a seek bar. initialize must run first with the canvas, views, source bitmap, image size,
 * shared processing flag and size limits, and setRadius gives the starting side length.
 * onDragTouch and onResizeTouch keep the overlay within the measured view and report through
 * DragCallback. When tracking starts while the flag is false, the overlay square is cropped from
 * the source bitmap and displacement vectors are built inside its inscribed circle. Each progress
 * value then scales those vectors and repaints the crop onto the canvas.
 */
package velnevia.warp;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bramerel.editor.velnevia.ScaleImage;
import com.bramerel.editor.velnevia.StartPointSeekBar;

import java.util.concurrent.atomic.AtomicBoolean;

import listener.DragListener;

public class SlimTouchHandler{

    /**
     * Anchor of the resize gesture in raw screen coordinates, fixed at ACTION_DOWN.
     */
    public float centerX;
    public float centerY;
    public float viewWidth;
    public float viewHeight;
    /**
     * Side length of the square overlay in view pixels. It serves as both width and height in the
     * bounds and crop calculations.
     */
    public int radius;
    public int minRadius;
    public int maxSize;
    /**
     * Holds the resize measure taken at ACTION_DOWN. Each move subtracts it, so the size change
     * starts at zero.
     */
    public float angleOffset;
    /**
     * Side length when the resize gesture began. Each move derives the new size from it, not from
     * the previous move.
     */
    public int startRadius;
    /**
     * Gap between the finger and the overlay translation at ACTION_DOWN, kept so that dragging
     * does not make the overlay jump to the finger.
     */
    public float touchOffsetX;
    public float touchOffsetY;
    public DragCallback callback;
    public ConstraintLayout dragView;
    public Canvas targetCanvas;
    public ScaleImage imageView;
    public float[] originalVerts;
    public float[] warpedVerts;
    public Bitmap originalBitmap;
    public Bitmap croppedBitmap;
    public int cropX;
    public int cropY;
    public int imageWidth;
    public int imageHeight;
    public int gridSize;
    public int meshPointCount;
    public float cellSize;
    public AtomicBoolean processing;
    public DragListener listener;
    /**
     * Display density rounded to an int, so 2.625 becomes 3. It is subtracted from half the size
     * in onSizeChanged.
     */
    public final int density = Math.round(Resources.getSystem().getDisplayMetrics().density);
    public float[] matrixValues = new float[9];

    /**
     * Each call builds a new listener object, and every one of them reads and writes the same
     * fields of this handler.
     */
    public StartPointSeekBar.OnSeekBarChangeListener createListener() {
        return new StartPointSeekBar.OnSeekBarChangeListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public void onStartTrackingTouch(StartPointSeekBar seekBar) {
                if (listener != null) {
                    listener.onStartTrackingTouch(seekBar);
                }
                if (!processing.get()) {
                    imageView.getImageMatrix().getValues(matrixValues);
                    // Maps the overlay's top-left corner, and the point radius further right and
                    // down, from view pixels to image pixels. It removes padding and matrix
                    // translation and divides by scale; the int casts truncate toward zero.
                    cropX = (int)((dragView.getTranslationX() -  matrixValues[Matrix.MTRANS_X] - imageView.getPaddingLeft()) / matrixValues[Matrix.MSCALE_X]);
                    cropY = (int)((dragView.getTranslationY() - matrixValues[Matrix.MTRANS_Y] - imageView.getPaddingTop()) / matrixValues[Matrix.MSCALE_Y]);
                    int imageRight = (int)((dragView.getTranslationX() + radius - matrixValues[Matrix.MTRANS_X] - imageView.getPaddingLeft()) / matrixValues[Matrix.MSCALE_X]);
                    int imageBottom = (int)((dragView.getTranslationY() + radius - matrixValues[Matrix.MTRANS_Y] - imageView.getPaddingTop()) / matrixValues[Matrix.MSCALE_Y]);
                    // Aborts when the square lies wholly left of, above, right of or below the
                    // image. Partial overlap continues, and any part of the crop outside the image
                    // stays transparent in the new bitmap.
                    if (imageRight < 1 || imageBottom < 1 || cropX >= imageWidth ||  cropY >= imageHeight) {
                        return;
                    }
                    // Set before building so the mesh is made once. Nothing here clears it, so
                    // later gestures reuse this crop and mesh while it stays set.
                    processing.set(true);
                    croppedBitmap = Bitmap.createBitmap(imageRight - cropX, imageBottom - cropY, Bitmap.Config.ARGB_8888);
                    new Canvas(croppedBitmap).drawBitmap(originalBitmap, -cropX, -cropY, null);
                    // One cell per 5 crop pixels across, capped at 10 and used for both axes.
                    // Width 100 gives 10 cells of 10 pixels; width 30 gives 6 cells.
                    gridSize = Math.min((int)((imageRight - cropX) / 5.0f), 10);
                    meshPointCount = (gridSize + 1) * (gridSize + 1) * 2;
                    originalVerts = new float[meshPointCount];
                    warpedVerts = new float[meshPointCount];
                    cellSize = croppedBitmap.getWidth() / (float)gridSize;
                    // The effect circle is centred at half the width on both axes, and its radius
                    // is half the width.
                    float effectRadius = croppedBitmap.getWidth() / 2.0f;
                    float center = croppedBitmap.getWidth() / 2.0f;
                    for (int i = 0; i < meshPointCount; i += 2) {
                        int pointIndex = i / 2;
                        int gridX = pointIndex % (gridSize + 1);
                        int gridY = pointIndex / (gridSize + 1);
                        float x = gridX * cellSize - center;
                        float distance = (float)Math.sqrt(Math.pow(x, 2) + Math.pow(gridY * cellSize - center, 2));
                        // Inside the circle each vertex stores its offset from the centre scaled
                        // by 1 - distance/radius, so displacement is zero at the centre and at the
                        // rim. Example with width 100: vertex (7, 5) lies 20 right of the centre,
                        // the factor is 0.6, and (12, 0) is stored.
                        if (distance < effectRadius) {
                            float normalized = effectRadius - distance;
                            float factor = normalized / effectRadius;
                            originalVerts[i] = x * factor;
                            originalVerts[i + 1] = (gridY * cellSize - center) * factor;
                            continue;
                        }
                        // Vertices on or outside the circle, including the corners, get zero
                        // displacement and never move.
                        originalVerts[i] = 0.0f;
                        originalVerts[i + 1] = 0.0f;
                    }
                }
            }

            @Override
            public void onProgressChanged(StartPointSeekBar seekBar, long progress) {
                if (processing.get()) {
                    int i;
                    for (i = 0; i < meshPointCount; i += 2) {
                        int pointIndex = i / 2;
                        int gridX = pointIndex % (gridSize + 1);
                        int gridY = pointIndex / (gridSize + 1);
                        // Positions are recomputed from the rest grid each time, so the result
                        // depends only on the current progress and not on earlier steps. Positive
                        // progress moves vertices away from the centre and negative progress moves
                        // them toward it. At progress 75 the example vertex moves the full 12
                        // pixels, from 70 to 82.
                        warpedVerts[i] = gridX * cellSize +  originalVerts[i] * (progress / 75.0f);
                        warpedVerts[i + 1] = gridY * cellSize + originalVerts[i + 1] * (progress / 75.0f);
                    }
                    Bitmap warpedBitmap = Bitmap.createBitmap(croppedBitmap.getWidth(), croppedBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                    new Canvas(warpedBitmap).drawBitmapMesh(croppedBitmap, gridSize, gridSize, warpedVerts, 0, null, 0, null);
                    // Paints over the crop's area of the shared canvas, then invalidates the image
                    // view so the change is redrawn.
                    targetCanvas.drawBitmap(warpedBitmap, cropX, cropY, null);
                    warpedBitmap.recycle();
                    imageView.invalidate();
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
    }

    public void initialize(Canvas targetCanvas,
                           ScaleImage imageView,
                           ConstraintLayout parentView,
                           Bitmap originalBitmap,
                           int imageWidth,
                           int imageHeight,
                           AtomicBoolean processing,
                           int minRadius,
                           int maxRadius) {
        this.targetCanvas = targetCanvas;
        this.imageView = imageView;
        this.originalBitmap = originalBitmap;
        this.imageWidth  = imageWidth;
        this.imageHeight = imageHeight;
        this.processing  = processing;
        this.minRadius   = minRadius;
        this.maxSize     = maxRadius;
        this.dragView    = parentView;
        // The measured size is read only here, so this must run after layout. If the view is not
        // yet measured these are 0, and with a positive radius the drag bounds block every move.
        viewWidth  = (float) imageView.getMeasuredWidth();
        viewHeight = (float) imageView.getMeasuredHeight();
    }

    public boolean onDragTouch(View view, MotionEvent event) {
        int action = event.getAction();
        // Consumes every event. ACTION_UP and ACTION_CANCEL both reach onTouchEnd, and actions
        // other than DOWN, MOVE, UP and CANCEL are ignored.
        if (action != MotionEvent.ACTION_DOWN) {
            if (action != MotionEvent.ACTION_UP) {
                if (action == MotionEvent.ACTION_MOVE) {
                    float newTransX = event.getRawX() - touchOffsetX;
                    // Each axis is updated only when the whole square would stay within the view.
                    // Otherwise that axis keeps its old value instead of being clamped to the
                    // edge.
                    if (newTransX >= 0.0f && newTransX + radius <= viewWidth) {
                        dragView.setTranslationX(newTransX);
                    }
                    float newTransY = event.getRawY() - touchOffsetY;
                    if (newTransY >= 0.0f && newTransY + radius <= viewHeight) {
                        dragView.setTranslationY(newTransY);
                    }
                    return true;
                }
                if (action != MotionEvent.ACTION_CANCEL) {
                    return true;
                }
            }
            if (callback != null) {
                callback.onTouchEnd();
            }
        }
        else {
            if (callback != null) {
                callback.onTouchStart();
            }
            // Stores the finger-to-translation gap in raw coordinates so that MOVE keeps it
            // constant.
            touchOffsetX = event.getRawX() - dragView.getTranslationX();
            touchOffsetY = event.getRawY() - dragView.getTranslationY();
        }
        return true;
    }


    public boolean onResizeTouch(View view, MotionEvent event) {
        int action = event.getAction();
        if (action != MotionEvent.ACTION_DOWN) {
            if (action != MotionEvent.ACTION_UP) {
                if (action == MotionEvent.ACTION_MOVE) {
                    float touchX = event.getRawX();
                    float touchY = event.getRawY();
                    // This repeats the ACTION_DOWN measure against the same fixed anchor. After
                    // the baseline is subtracted it is zero at the starting touch, and it grows as
                    // the finger moves right or down from there.
                    float angle = (float) Math.toDegrees(Math.atan2(centerY - touchY, touchX - centerX));
                    float distance = (float) Math.sqrt(Math.pow(touchX - centerX, 2) + Math.pow(touchY - centerY, 2));
                    float offsetY = (float) (touchY - distance * Math.sin(Math.toRadians(angle - 135.0f))) - angleOffset;
                    int oldRadius = radius;
                    if (offsetY < 0.0f) {
                        // When shrinking, the size becomes the start size plus twice the offset,
                        // floored at minRadius. The translation then moves by half the drop since
                        // the last move, so the square shrinks about its centre. Example: start
                        // 200 and offset -30 give 140 and, coming from 200, a shift of 30. Halving
                        // an odd change truncates.
                        radius = Math.max((int)(startRadius + 2.0f * offsetY), minRadius);
                        int sizeDiff = (oldRadius - radius) / 2;
                        dragView.setTranslationX(dragView.getTranslationX() + sizeDiff);
                        dragView.setTranslationY(dragView.getTranslationY() + sizeDiff);
                    }
                    else {
                        // When growing, the size is capped at maxSize and the translation moves
                        // back by half the gain. It is then clamped so the square stays inside the
                        // view on both axes.
                        radius = Math.min((int)(startRadius + 2.0f * offsetY), maxSize);
                        int sizeDiff = (radius - oldRadius) / 2;
                        float transX = Math.max(dragView.getTranslationX() - sizeDiff, 0.0f);

                        if (radius + transX > viewWidth) {
                            transX = viewWidth - (float)radius;
                        }
                        dragView.setTranslationX(transX);

                        float transY = Math.max(dragView.getTranslationY() - sizeDiff, 0.0f);

                        if (radius + transY > viewHeight) {
                            transY = viewHeight - radius;
                        }
                        dragView.setTranslationY(transY);
                    }
                    if (callback != null) {
                        // Reports the side length and half of it minus the rounded density: 200
                        // with density 3 gives 97.
                        callback.onSizeChanged(radius, radius / 2 - density);
                    }
                    return true;
                }
                if (action != MotionEvent.ACTION_CANCEL) {
                    return true;
                }
            }
            if (callback != null) {
                callback.onTouchEnd();
            }
        }
        else {
            if (callback != null) {
                callback.onTouchStart();
            }
            float touchX = event.getRawX();
            // angleOffset briefly holds the raw Y of the touch until the baseline measure replaces
            // it below.
            angleOffset = event.getRawY();
            // point on the circle's edge at 45 degrees towards the lower right
            centerX = dragView.getTranslationX() + radius * 0.8535534f;
            centerY = dragView.getTranslationY() + radius * 0.8535534f;
            float angle = (float) Math.toDegrees(Math.atan2(centerY - angleOffset, touchX - centerX));
            float distance = (float) Math.sqrt(Math.pow(touchX - centerX, 2) + Math.pow(angleOffset - centerY, 2));
            // Baseline of the resize measure for this gesture. MOVE subtracts it, so the size
            // changes only once the finger moves.
            angleOffset = (float)(angleOffset - distance * Math.sin(Math.toRadians(angle - 135.0f)));
            startRadius = radius;
        }
        return true;
    }

    /**
     * The null and recycle checks let this run before any crop exists, or more than once.
     */
    public void releaseCroppedBitmap() {
        if (croppedBitmap != null && !croppedBitmap.isRecycled()) {
            croppedBitmap.recycle();
        }
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void setListener(DragListener listener) {
        this.listener = listener;
    }

    public void setCallback(DragCallback callback) {
        this.callback = callback;
    }
    /**
     * Notifications from both touch handlers: gesture start, each resize step, and gesture end on
     * UP or CANCEL.
     */
    public interface DragCallback {
        void onTouchStart();

        void onSizeChanged(int size, int handleRadius);

        void onTouchEnd();
    }
}
