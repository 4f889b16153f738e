/*
 * Lets the user paint or erase over a photo with a finger, storing the painting in photo pixels
 * while the photo is shown through a caller-given matrix. Each touch is mapped back through the
 * inverse matrix and added to one Path. On every event, drawStroke restores the layer from a
 * snapshot taken at touch-down and draws the whole path again in the current mode. onDraw shows
 * the untouched photo with the layer over it, and getSourceBitmap merges the two into a new
 * bitmap; the setters only store values, which take effect on the next touch event.
 */
package app.collage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import util.MatrixUtils;

/**
 * Paints on the photo with a finger. Modes: 1 stamps (the brush's images along the stroke),
 * 2 solid colour, 3 soft colour (blurred edges), 4 light (a glowing colour with a white core).
 * The eraser wipes painting away. Sizes are in screen pixels; the painting lies in its own layer
 * at the photo's size.
 */
public class BrushView extends View {

    public interface OnBrushListener {
        void onBrushUsed();
    }

    private final Bitmap source;
    private final Bitmap layer;
    private Bitmap beforeStroke;
    private final Path path = new Path();
    private Matrix matrix = new Matrix();
    private OnBrushListener listener;
    private List<Bitmap> stamps = new ArrayList<>();
    private int mode = 1;
    private boolean eraser;
    private int eraserWidth = 50;
    private int sizeBitmap = 50;
    /**
     * Read as 0..255 and cast to int for each paint.
     */
    private float alpha = 255;
    private float strokeWidthSolid = 20;
    private int blurRadiusLight = 50;
    private int color = Color.RED;

    public BrushView(Context context, Bitmap bitmap) {
        super(context);
        source = bitmap;
        layer = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
    }

    public void setOnBrushListener(OnBrushListener listener) {
        this.listener = listener;
    }

    /** The photo's place on the screen; the caller may change this matrix later. */
    public void setMatrix(Matrix matrix) {
        this.matrix = matrix;
        invalidate();
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setEraserMode(boolean eraser) {
        this.eraser = eraser;
    }

    /** The eraser's width. */
    public void setStrokeWidth(int width) {
        eraserWidth = width;
    }

    public void setBitmaps(List<Bitmap> bitmaps) {
        stamps = bitmaps;
    }

    public void setSizeBitmap(int size) {
        sizeBitmap = size;
    }

    public int getSizeBitmap() {
        return sizeBitmap;
    }

    /** Opacity, 0..255. */
    public void setAlphaPaint(float alpha) {
        this.alpha = alpha;
    }

    /** Opacity in percent. */
    public int getAlphaPaint() {
        // For example, 128 gives round(50.2) = 50.
        return Math.round(alpha * 100 / 255f);
    }

    public void setStrokeWidthSolid(float width) {
        strokeWidthSolid = width;
    }

    public float getStrokeWidthSolid() {
        return strokeWidthSolid;
    }

    /** The light brush's glow, 0..100. */
    public void setBlurRadiusLight(int radius) {
        blurRadiusLight = radius;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /** The photo with the painting on it. */
    public Bitmap getSourceBitmap() {
        Bitmap result = source.copy(Bitmap.Config.ARGB_8888, true);
        new Canvas(result).drawBitmap(layer, 0, 0, null);
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.concat(matrix);
        canvas.drawBitmap(source, 0, 0, null);
        canvas.drawBitmap(layer, 0, 0, null);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The inverse is worked out anew on every event, so it follows any changes the caller
        // makes to the shared matrix.
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] point = {event.getX(), event.getY()};
        inverse.mapPoints(point);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The snapshot is taken only on down; move and up events rely on it, so they need
                // a down event before them.
                beforeStroke = layer.copy(Bitmap.Config.ARGB_8888, false);
                path.reset();
                path.moveTo(point[0], point[1]);
                // A tenth of a pixel to the right, so a tap with no movement still leaves a
                // segment to stroke.
                path.lineTo(point[0] + 0.1f, point[1]);
                break;
            case MotionEvent.ACTION_MOVE:
                path.lineTo(point[0], point[1]);
                break;
            case MotionEvent.ACTION_UP:
                path.lineTo(point[0], point[1]);
                if (listener != null) {
                    listener.onBrushUsed();
                }
                break;
            default:
                // Other actions, such as cancel, leave the layer as it is.
                return true;
        }
        drawStroke();
        invalidate();
        return true;
    }

    /** Puts the layer back as it was before this stroke, then draws the whole stroke on it. */
    private void drawStroke() {
        Canvas canvas = new Canvas(layer);
        // The clear matters because the snapshot has transparent parts, and drawing it over the
        // current layer would keep the stroke from the last event. Redrawing the whole path from
        // the snapshot means a translucent or blurred stroke is drawn once instead of building up
        // segment over segment.
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);
        canvas.drawBitmap(beforeStroke, 0, 0, null);
        // Sizes are in screen pixels and the layer is in photo pixels, so each width is divided by
        // the scale. At scale 0.5, for example, an eraser of 50 cuts 100 photo pixels wide.
        float scale = MatrixUtils.getScale(matrix);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        if (eraser) {
            // DST_OUT removes layer pixels under the path, whatever the paint's colour.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            paint.setStrokeWidth(eraserWidth / scale);
            canvas.drawPath(path, paint);
            return;
        }
        paint.setColor(color);
        paint.setAlpha((int) alpha);
        paint.setStrokeWidth(strokeWidthSolid / scale);
        if (mode == 1) {
            drawStamps(canvas, sizeBitmap / scale);
        } else if (mode == 3) {
            // The soft edge is a blur of half the width, at least 1; for example, width 20 at
            // scale 1 gives radius 10.
            paint.setMaskFilter(new BlurMaskFilter(Math.max(1, strokeWidthSolid / scale / 2), BlurMaskFilter.Blur.NORMAL));
            canvas.drawPath(path, paint);
        } else if (mode == 4) {
            // The glow radius is blurRadiusLight percent of the width, so 50 and 20 at scale 1
            // give 10. A sharp white line a third as wide is then drawn on top.
            paint.setMaskFilter(new BlurMaskFilter(Math.max(1, blurRadiusLight * strokeWidthSolid / scale / 100), BlurMaskFilter.Blur.NORMAL));
            canvas.drawPath(path, paint);
            paint.setMaskFilter(null);
            paint.setColor(Color.WHITE);
            paint.setAlpha((int) alpha);
            paint.setStrokeWidth(strokeWidthSolid / scale / 3);
            canvas.drawPath(path, paint);
        } else {
            canvas.drawPath(path, paint);
        }
    }

    /** The stamps in turn, one every 0.6 of their size along the stroke. */
    private void drawStamps(Canvas canvas, float size) {
        if (stamps.isEmpty()) {
            return;
        }
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setAlpha((int) alpha);
        PathMeasure measure = new PathMeasure(path, false);
        float[] at = new float[2];
        // At least 1, so the loop always advances. For example, size 50 gives a step of 30, and a
        // path 100 long gets stamps at 0, 30, 60 and 90.
        float step = Math.max(1, size * 0.6f);
        int i = 0;
        for (float d = 0; d <= measure.getLength(); d += step, i++) {
            measure.getPosTan(d, at, null);
            Bitmap stamp = stamps.get(i % stamps.size());
            // Scales the stamp so its longer side equals size, then centres it on the point; a
            // 200×100 stamp at size 50 becomes 50×25.
            float k = size / Math.max(stamp.getWidth(), stamp.getHeight());
            Matrix m = new Matrix();
            m.postScale(k, k);
            m.postTranslate(at[0] - stamp.getWidth() * k / 2, at[1] - stamp.getHeight() * k / 2);
            canvas.drawBitmap(stamp, m, paint);
        }
    }
}
