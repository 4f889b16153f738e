/*
 * Draws a shape made of two paths, authored in coordinates under 200 units, scaled to fit a w by h
 * box, centered and shifted by x and y. draw sets scale, translates the canvas and enlarges it by
 * 2.62. For each path it then rebuilds the shared path, scales it with matrix and runs a fill pass
 * and a stroke pass. drawStroke reruns draw in outline mode, and the static scale, matrix, paints
 * and path are shared by all instances and overwritten on every call.
 */
package app.icons;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

public class VectorIconTwo extends Icon
{
    /**
     * Fit factor set first in each draw; code 2 in applyPaintStyles reads it, so it must be set
     * before that code runs.
     */
    public static float scale;
    public final static Matrix matrix = new Matrix();
    public final static Paint fillPaint = new Paint();
    public final static Paint strokePaint = new Paint();
    public final static Path path = new Path();

    // Resets both paints, then applies each style code:
    // 0 fill color, 1 stroke join, 2 stroke miter, 3 stroke cap, 4 stroke color
    public static void applyPaintStyles(Integer... paintStyles)
    {
        fillPaint.reset();
        strokePaint.reset();

        fillPaint.setAntiAlias(true);
        strokePaint.setAntiAlias(true);

        fillPaint.setStyle(Paint.Style.FILL);
        strokePaint.setStyle(Paint.Style.STROKE);

        // Each code sets its own property, so their order does not matter; codes outside 0 to 4
        // are ignored, and a null element fails when unboxed.
        for (int paintStyle : paintStyles)
        {
            switch (paintStyle)
            {
                case 0:
                    fillPaint.setColor(Color.parseColor("#000000"));
                    break;
                case 1:
                    strokePaint.setStrokeJoin(Paint.Join.MITER);
                    break;
                case 2:
                    strokePaint.setStrokeMiter(4f * scale);
                    break;
                case 3:
                    strokePaint.setStrokeCap(Paint.Cap.BUTT);
                    break;
                case 4:
                    strokePaint.setColor(Color.argb(0, 0, 0, 0));
                    break;
            }
        }
    }

    @Override
    public void draw(Canvas canvas, float w, float h, float x, float y, boolean paintMode)
    {
        // With w 300 and h 600 the ratios are about 0.586 and 1.172, so scale is 0.586 and the
        // square spans 300 by 300.
        scale = (w / 512f < h / 512f) ? w / 512f : h / 512f;

        applyPaintStyles();

        canvas.save();
        // In the same case the shift is 0 across and 150 down, centering the square in the
        // 600-high box, before x and y are added.
        canvas.translate(((w - (512f * scale)) / 2f) + x, ((h - (512f * scale)) / 2f) + y);

        matrix.reset();
        matrix.setScale(scale, scale);

        canvas.save();
        strokePaint.setColor(Color.argb(0, 0, 0, 0));
        strokePaint.setStrokeCap(Paint.Cap.BUTT);
        strokePaint.setStrokeJoin(Paint.Join.MITER);
        strokePaint.setStrokeMiter(4*scale);
        // Maps the small design coordinates onto the 512 square, so the point at x 194.48 lands
        // near 509.5; it also widens strokes, so a strokeWidth of 2 draws 5.24 wide.
        canvas.scale(2.62f, 2.62f);
        // The stack now holds four saves from this draw; the 2.62 scale stays in force until the
        // restore just before the final one.
        canvas.save();
        canvas.save();
        fillPaint.setColor(Color.parseColor("#000000"));
        // The static path still holds the last draw's shape, so it is cleared before the first
        // path's points are added.
        path.reset();
        path.moveTo(6.17f, 98.51f);
        path.lineTo(68.88f, 98.51f);
        path.lineTo(78.74f, 52.06f);
        path.cubicTo(79.24f, 49.7f, 81.34f, 48.02f, 83.77f, 48.1f);
        path.cubicTo(86.18f, 48.16f, 88.2f, 49.94f, 88.57f, 52.32f);
        path.lineTo(96.79f, 104.66f);
        path.lineTo(101.91f, 88.33f);
        path.cubicTo(102.51f, 86.42f, 104.18f, 85.06f, 106.16f, 84.85f);
        path.cubicTo(108.14f, 84.64f, 110.06f, 85.63f, 111.04f, 87.37f);
        path.lineTo(118.23f, 100.13f);
        path.lineTo(188.58f, 99.59f);
        path.cubicTo(191.39f, 94.11f, 193.46f, 88.12f, 194.48f, 81.49f);
        path.cubicTo(197.34f, 63.05f, 192.57f, 44.49f, 181.74f, 31.85f);
        path.cubicTo(172.14f, 20.66f, 158.49f, 14.74f, 142.28f, 14.74f);
        path.cubicTo(117.11f, 14.74f, 102.82f, 31.64f, 97.65f, 39.26f);
        path.cubicTo(92.48f, 31.64f, 78.18f, 14.74f, 53.02f, 14.74f);
        path.cubicTo(36.8f, 14.74f, 23.16f, 20.66f, 13.56f, 31.85f);
        path.cubicTo(2.73f, 44.49f, -2.04f, 63.05f, 0.81f, 81.49f);
        path.cubicTo(1.77f, 87.68f, 3.63f, 93.33f, 6.17f, 98.51f);
        path.transform(matrix);
        // The inherited xfermode goes onto both paints only until the next applyPaintStyles reset
        // removes it.
        if (paintMode)
        {
            fillPaint.setXfermode(xfermode);
            strokePaint.setXfermode(xfermode);
        }
        // Outline mode skips the fill and gives the stroke the inherited color and width;
        // otherwise the stroke stays transparent and adds nothing visible.
        if (outlineMode)
        {
            strokePaint.setColor(strokeColor);
            strokePaint.setStrokeWidth(strokeWidth);
        }
        else
        {
            canvas.drawPath(path, fillPaint);
        }
        canvas.drawPath(path, strokePaint);
        canvas.restore();

        // This reset drops the xfermode set for the first path, so the second path has to apply
        // paintMode again itself.
        applyPaintStyles(4, 3, 1, 2);
        fillPaint.setColor(Color.parseColor("#000000"));
        canvas.save();
        path.reset();
        path.moveTo(115.36f, 110.16f);
        path.cubicTo(113.57f, 110.13f, 111.86f, 109.2f, 110.97f, 107.61f);
        path.lineTo(108f, 102.34f);
        path.lineTo(99.93f, 128.05f);
        path.cubicTo(99.27f, 130.15f, 97.33f, 131.55f, 95.16f, 131.55f);
        path.cubicTo(95.04f, 131.55f, 94.91f, 131.55f, 94.79f, 131.54f);
        path.cubicTo(92.47f, 131.37f, 90.58f, 129.62f, 90.22f, 127.33f);
        path.lineTo(82.89f, 80.65f);
        path.lineTo(77.82f, 104.55f);
        path.cubicTo(77.33f, 106.86f, 75.29f, 108.51f, 72.93f, 108.51f);
        path.lineTo(12.25f, 108.51f);
        path.cubicTo(24.14f, 124.72f, 42.53f, 135.64f, 57.25f, 144.37f);
        path.cubicTo(64.46f, 148.64f, 71.28f, 152.68f, 76.01f, 156.55f);
        path.cubicTo(93.51f, 170.82f, 95.11f, 178.02f, 95.17f, 178.32f);
        path.cubicTo(95.32f, 179.57f, 96.38f, 180.56f, 97.64f, 180.56f);
        path.cubicTo(98.94f, 180.56f, 100.01f, 179.62f, 100.13f, 178.33f);
        path.cubicTo(100.14f, 178.26f, 101.5f, 171.06f, 119.28f, 156.55f);
        path.cubicTo(124.02f, 152.68f, 130.84f, 148.64f, 138.05f, 144.37f);
        path.cubicTo(152.42f, 135.84f, 170.3f, 125.23f, 182.2f, 109.64f);
        path.lineTo(115.36f, 110.16f);
        path.transform(matrix);
        if (paintMode)
        {
            fillPaint.setXfermode(xfermode);
            strokePaint.setXfermode(xfermode);
        }
        if (outlineMode)
        {
            strokePaint.setColor(strokeColor);
            strokePaint.setStrokeWidth(strokeWidth);
        }
        else
        {
            canvas.drawPath(path, fillPaint);
        }
        canvas.drawPath(path, strokePaint);
        canvas.restore();

        applyPaintStyles(4, 3, 1, 2, 0);
        // Pops the save taken before the first path, leaving two saves with the 2.62 scale still
        // applied.
        canvas.restore();

        applyPaintStyles(4, 3, 1, 2);
        fillPaint.setColor(Color.parseColor("#000000"));
        // Paired save and restore leave the canvas as it is; no path is drawn from this point on.
        canvas.save();
        canvas.restore();

        applyPaintStyles(4, 3, 1, 2, 0);
        canvas.save();
        canvas.restore();

        applyPaintStyles(4, 3, 1, 2, 0);
        canvas.save();
        canvas.restore();

        applyPaintStyles(4, 3, 1, 2, 0);
        canvas.save();
        canvas.restore();

        applyPaintStyles(4, 3, 1, 2, 0);
        canvas.save();
        canvas.restore();

        applyPaintStyles(4, 3, 1, 2, 0);
        canvas.save();
        canvas.restore();

        applyPaintStyles(4, 3, 1, 2, 0);
        canvas.save();
        canvas.restore();

        applyPaintStyles(4, 3, 1, 2, 0);
        canvas.save();
        canvas.restore();

        applyPaintStyles(4, 3, 1, 2, 0);
        canvas.save();
        canvas.restore();

        applyPaintStyles(4, 3, 1, 2, 0);
        canvas.save();
        canvas.restore();

        applyPaintStyles(4, 3, 1, 2, 0);
        canvas.save();
        canvas.restore();

        applyPaintStyles(4, 3, 1, 2, 0);
        canvas.save();
        canvas.restore();

        applyPaintStyles(4, 3, 1, 2, 0);
        canvas.save();
        canvas.restore();

        applyPaintStyles(4, 3, 1, 2, 0);
        canvas.save();
        canvas.restore();

        applyPaintStyles(4, 3, 1, 2, 0);
        canvas.save();
        canvas.restore();

        applyPaintStyles(4, 3, 1, 2, 0);
        canvas.save();
        canvas.restore();

        applyPaintStyles(4, 3, 1, 2, 0);
        // Pops the save taken before the 2.62 scale, leaving only the centering translate.
        canvas.restore();

        applyPaintStyles();
        // Pops the first save, returning the canvas to the state the caller passed in.
        canvas.restore();
    }

    @Override
    public void drawStroke(Canvas canvas, float w, float h, float x, float y, boolean paintMode)
    {
        // The flag is set only around this one draw, so both paths are stroked with strokeColor
        // and strokeWidth and never filled.
        outlineMode = true;
        draw(canvas, w, h, x, y, paintMode);
        outlineMode = false;
    }
}
