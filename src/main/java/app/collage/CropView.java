package app.collage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The motion tool's lasso over the photo, drawn at the photo's size. A closed lasso cuts the
 * subject out; the result is the photo with the cut-out repeated behind itself, each copy further
 * left and fainter, as if it moved.
 */
public class CropView extends View {

    public interface CropListener {
        void showEraserControls();
    }

    private final Bitmap bitmap;
    private final CropListener listener;
    private final ArrayList<Point> points = new ArrayList<>();
    private final Path path = new Path();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Bitmap cropped;
    private Rect bounds;
    private int imageCount = 5;
    private boolean closed;

    public CropView(Context context, Bitmap bitmap, CropListener listener) {
        super(context);
        this.bitmap = bitmap;
        this.listener = listener;
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(4);
        linePaint.setColor(Color.WHITE);
    }

    /** How many moving copies trail the cut-out. */
    public void setImageCount(int count) {
        imageCount = count;
        invalidate();
    }

    /** The lassoed subject, transparent outside the lasso, the size of the lasso's bounds. */
    public Bitmap getCroppedBitmap() {
        return cropped;
    }

    /** The cut-out refined elsewhere (same size and place as getCroppedBitmap's). */
    public void setCroppedBitmap(Bitmap bitmap) {
        cropped = bitmap;
        invalidate();
    }

    /** The lasso's points in photo pixels. */
    public List<Point> getPointsList() {
        return points;
    }

    /** The lasso's points relative to the cut-out's top left corner. */
    public ArrayList<Point> getListPoint() {
        ArrayList<Point> local = new ArrayList<>();
        for (Point p : points) {
            local.add(new Point(p.x - bounds.left, p.y - bounds.top));
        }
        return local;
    }

    /** Where the cut-out's left edge lies in the photo. */
    public int getBoundLeft() {
        return bounds == null ? 0 : bounds.left;
    }

    public int getBoundTop() {
        return bounds == null ? 0 : bounds.top;
    }

    public void reset() {
        points.clear();
        path.reset();
        cropped = null;
        bounds = null;
        closed = false;
        invalidate();
    }

    public boolean isCropValid() {
        return closed && cropped != null;
    }

    /** The photo with imageCount copies of the cut-out behind it, then the cut-out in place. */
    public Bitmap getResultBitmap() {
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        drawCopies(new Canvas(result));
        return result;
    }

    private void drawCopies(Canvas canvas) {
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        float step = Math.max(4, cropped.getWidth() / 4f);
        for (int i = imageCount; i >= 1; i--) {
            paint.setAlpha(255 * (imageCount + 1 - i) / (imageCount + 2));
            canvas.drawBitmap(cropped, bounds.left - i * step, bounds.top, paint);
        }
        canvas.drawBitmap(cropped, bounds.left, bounds.top, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.scale(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
        canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
        if (isCropValid()) {
            drawCopies(canvas);
        } else {
            canvas.drawPath(path, linePaint);
        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (closed) {
            return false;
        }
        int x = Math.max(0, Math.min(bitmap.getWidth() - 1, Math.round(event.getX() * bitmap.getWidth() / (float) Math.max(1, getWidth()))));
        int y = Math.max(0, Math.min(bitmap.getHeight() - 1, Math.round(event.getY() * bitmap.getHeight() / (float) Math.max(1, getHeight()))));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                points.clear();
                path.reset();
                path.moveTo(x, y);
                points.add(new Point(x, y));
                break;
            case MotionEvent.ACTION_MOVE:
                path.lineTo(x, y);
                points.add(new Point(x, y));
                break;
            case MotionEvent.ACTION_UP:
                path.close();
                if (points.size() >= 3) {
                    cut();
                    listener.showEraserControls();
                }
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    private void cut() {
        RectF area = new RectF();
        path.computeBounds(area, true);
        bounds = new Rect((int) area.left, (int) area.top, (int) Math.ceil(area.right) + 1, (int) Math.ceil(area.bottom) + 1);
        bounds.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        if (bounds.isEmpty()) {
            return;
        }
        cropped = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(cropped);
        canvas.translate(-bounds.left, -bounds.top);
        Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawPath(path, fill);
        fill.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, fill);
        closed = true;
    }
}
