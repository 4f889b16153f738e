package item;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.bramerel.editor.sticker.StickerView;

/**
 * The skew editor of a sticker: the sticker's bitmap where the sticker lies, with a handle on each
 * corner. Dragging a corner pulls the bitmap into that four-cornered shape.
 */
public class StickerSkewView extends View {
    private final Bitmap source;
    private final StickerView sticker;
    /** Bitmap to view, as the sticker is placed. */
    private final Matrix stickerMatrix;
    /** The sticker's placement on the photo, or null when it has none yet. */
    private final Matrix stickerBase;
    /** The corners in the bitmap's coordinates: top left, top right, bottom right, bottom left. */
    private final float[] corners = new float[8];
    private final float[] start;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float handleRadius;
    private int dragged = -1;

    public StickerSkewView(Context context, StickerView sticker, Bitmap source) {
        super(context);
        this.source = source;
        this.sticker = sticker;
        stickerMatrix = new Matrix(sticker.getStickerData().getMatrix());
        stickerBase = sticker.getStickerData().getBaseMatrix() == null ? null : new Matrix(sticker.getStickerData().getBaseMatrix());
        float w = source.getWidth(), h = source.getHeight();
        start = new float[]{0, 0, w, 0, w, h, 0, h};
        reset();
        handleRadius = 12 * getResources().getDisplayMetrics().density;
        handlePaint.setColor(0xFFFFFFFF);
    }

    /** Puts the corners back. */
    public void reset() {
        System.arraycopy(start, 0, corners, 0, 8);
        invalidate();
    }

    /** Maps the bitmap's corners onto the dragged ones. */
    private Matrix skew() {
        Matrix skew = new Matrix();
        skew.setPolyToPoly(start, 0, corners, 0, 4);
        return skew;
    }

    /**
     * The skewed bitmap, as large as the shape that its corners make. The sticker is moved by the
     * shape's top left, so that the bitmap stays where it is shown.
     */
    public Bitmap getSourceBitmap() {
        RectF bounds = new RectF();
        Matrix skew = skew();
        skew.mapRect(bounds, new RectF(0, 0, source.getWidth(), source.getHeight()));
        sticker.getStickerData().getMatrix().set(stickerMatrix);
        sticker.getStickerData().getMatrix().preTranslate(bounds.left, bounds.top);
        if (stickerBase != null) {
            sticker.getStickerData().getBaseMatrix().set(stickerBase);
            sticker.getStickerData().getBaseMatrix().preTranslate(bounds.left, bounds.top);
        }
        Bitmap result = Bitmap.createBitmap(Math.max(1, Math.round(bounds.width())), Math.max(1, Math.round(bounds.height())),
                Bitmap.Config.ARGB_8888);
        skew.postTranslate(-bounds.left, -bounds.top);
        new Canvas(result).drawBitmap(source, skew, paint);
        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            float[] onView = corners.clone();
            stickerMatrix.mapPoints(onView);
            dragged = -1;
            for (int i = 0; i < 4; i++) {
                if (Math.hypot(onView[2 * i] - event.getX(), onView[2 * i + 1] - event.getY()) <= 2 * handleRadius) {
                    dragged = i;
                }
            }
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && dragged >= 0) {
            Matrix inverse = new Matrix();
            stickerMatrix.invert(inverse);
            float[] point = {event.getX(), event.getY()};
            inverse.mapPoints(point);
            corners[2 * dragged] = point[0];
            corners[2 * dragged + 1] = point[1];
            invalidate();
        }
        return dragged >= 0 || event.getActionMasked() == MotionEvent.ACTION_DOWN;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Matrix matrix = skew();
        matrix.postConcat(stickerMatrix);
        canvas.drawBitmap(source, matrix, paint);
        float[] onView = corners.clone();
        stickerMatrix.mapPoints(onView);
        for (int i = 0; i < 4; i++) {
            canvas.drawCircle(onView[2 * i], onView[2 * i + 1], handleRadius, handlePaint);
        }
    }
}
