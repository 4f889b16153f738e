package app.icons;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

/**
 * Stand-in art for the shapes whose drawings are missing: one solid shape, a circle, a regular
 * polygon or a star, fitted and centred in the box as the drawn icons are.
 */
public class ShapeIcon extends Icon {
    private static final Paint fillPaint = new Paint();
    private static final Paint strokePaint = new Paint();
    private static final Path path = new Path();
    private static final Matrix matrix = new Matrix();
    private static final RectF shape = new RectF();
    /** 0 a circle, 3 or more a polygon with that many corners, -n a star with n points. */
    private final int corners;

    public ShapeIcon(int corners) {
        this.corners = corners;
    }

    @Override
    public void draw(Canvas canvas, float w, float h, float left, float top, boolean erase) {
        path.reset();
        if (corners == 0) {
            path.addCircle(256, 256, 256, Path.Direction.CW);
        } else {
            int count = corners < 0 ? -2 * corners : corners;
            for (int i = 0; i < count; i++) {
                double angle = 2 * Math.PI * i / count - Math.PI / 2;
                float radius = corners < 0 && i % 2 == 1 ? 110 : 256;
                float x = 256 + radius * (float) Math.cos(angle), y = 256 + radius * (float) Math.sin(angle);
                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            path.close();
        }
        // The path itself is scaled, so an outline keeps strokeWidth in canvas pixels.
        path.computeBounds(shape, true);
        matrix.setRectToRect(shape, new RectF(left, top, left + w, top + h), Matrix.ScaleToFit.CENTER);
        path.transform(matrix);

        fillPaint.reset();
        strokePaint.reset();
        fillPaint.setAntiAlias(true);
        strokePaint.setAntiAlias(true);
        fillPaint.setColor(Color.BLACK);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(strokeColor);
        strokePaint.setStrokeWidth(strokeWidth);
        if (colorFilter != null) {
            fillPaint.setColorFilter(colorFilter);
            strokePaint.setColorFilter(colorFilter);
        }
        if (erase) {
            fillPaint.setXfermode(xfermode);
            strokePaint.setXfermode(xfermode);
        }
        canvas.drawPath(path, outlineMode ? strokePaint : fillPaint);
    }

    @Override
    public void drawStroke(Canvas canvas, float w, float h, float left, float top, boolean erase) {
        outlineMode = true;
        draw(canvas, w, h, left, top, erase);
        outlineMode = false;
    }
}
