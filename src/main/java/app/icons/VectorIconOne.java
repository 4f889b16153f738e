/*
 * Draws one filled shape, authored in a 512-unit square, scaled to fit a w by h box, centered and
 * shifted by x and y. draw sets scale, translates the canvas, rebuilds the path and scales it with
 * matrix, then runs a fill pass and a stroke pass; drawStroke reruns draw in outline mode. The
 * static scale, matrix, paints and path are shared by all instances and overwritten on every call.
 */
package app.icons;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

public class VectorIconOne extends Icon
{
    public static float scale;
    public final static Matrix matrix = new Matrix();
    public final static Paint fillPaint = new Paint();
    public final static Paint strokePaint = new Paint();
    public final static Path path = new Path();

    // Resets both paints, then applies each style code:
    // 0 fill color, 1 stroke join, 2 stroke miter, 3 stroke cap, 4 stroke color
    public static void applyPaintStyles(Integer... paintStyles)
    {
        // Reset also clears any xfermode left by an earlier paintMode draw, before antialiasing
        // and styles are set again.
        fillPaint.reset();
        strokePaint.reset();

        fillPaint.setAntiAlias(true);
        strokePaint.setAntiAlias(true);

        fillPaint.setStyle(Paint.Style.FILL);
        strokePaint.setStyle(Paint.Style.STROKE);

        // Each element is unboxed, so a null one throws NullPointerException; codes outside 0 to 4
        // are ignored, and passing no codes leaves only the defaults above.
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
        // The smaller fit ratio keeps the whole square inside the box: w 1024 and h 512 give
        // ratios 2 and 1, so scale is 1.
        scale = (w / 512f < h / 512f) ? w / 512f : h / 512f;

        applyPaintStyles();

        canvas.save();
        // With w 1024, h 512 and scale 1, the square is centered by shifting 256 across and 0
        // down, before x and y are added.
        canvas.translate(((w - (512f * scale)) / 2f) + x, ((h - (512f * scale)) / 2f) + y);

        matrix.reset();
        matrix.setScale(scale, scale);

        canvas.save();
        strokePaint.setColor(Color.argb(0, 0, 0, 0));
        strokePaint.setStrokeCap(Paint.Cap.BUTT);
        strokePaint.setStrokeJoin(Paint.Join.MITER);
        strokePaint.setStrokeMiter(4f * scale);

        // Enlarges later drawing by 5 percent on top of the matrix: at scale 1 the right edge
        // 489.26 lands near 513.7, and a strokeWidth of 2, which the matrix never touches, draws
        // 2.1 wide.
        canvas.scale(1.05f, 1.05f);

        // These three saves make five in this draw; the five restores below pop them in reverse,
        // and the 1.05 scale lasts until the second-to-last one.
        canvas.save();
        canvas.save();
        canvas.save();

        fillPaint.setColor(Color.parseColor("#000000"));
        path.reset();
        path.moveTo(423.66f, 234.36f);
        path.cubicTo(411.22f, 234.35f, 399.65f, 237.81f, 389.79f, 243.82f);
        path.cubicTo(386.08f, 246.09f, 381.44f, 246.17f, 377.65f, 244.04f);
        path.cubicTo(373.86f, 241.91f, 371.53f, 237.9f, 371.53f, 233.56f);
        path.lineTo(371.53f, 155.4f);
        path.cubicTo(371.53f, 143.37f, 361.42f, 133.7f, 349.39f, 133.7f);
        path.lineTo(253.64f, 133.7f);
        path.cubicTo(249.39f, 133.7f, 245.45f, 131.45f, 243.29f, 127.79f);
        path.cubicTo(241.13f, 124.13f, 241.06f, 119.6f, 243.12f, 115.87f);
        path.cubicTo(248.34f, 106.45f, 251.31f, 95.58f, 251.31f, 84.05f);
        path.cubicTo(251.31f, 47.82f, 221.94f, 18.43f, 185.69f, 18.43f);
        path.cubicTo(149.46f, 18.43f, 120.09f, 47.83f, 120.09f, 84.06f);
        path.cubicTo(120.09f, 95.59f, 123.06f, 106.45f, 128.28f, 115.88f);
        path.cubicTo(130.34f, 119.6f, 130.28f, 124.13f, 128.12f, 127.8f);
        path.cubicTo(125.95f, 131.46f, 122.01f, 133.7f, 117.76f, 133.7f);
        path.lineTo(22.01f, 133.7f);
        path.cubicTo(9.98f, 133.7f, 0f, 143.37f, 0f, 155.4f);
        path.lineTo(0f, 231.64f);
        path.cubicTo(0f, 235.87f, 2.23f, 239.79f, 5.86f, 241.96f);
        path.cubicTo(9.49f, 244.12f, 14f, 244.23f, 17.72f, 242.21f);
        path.cubicTo(26.99f, 237.2f, 37.6f, 234.35f, 48.88f, 234.36f);
        path.cubicTo(85.11f, 234.35f, 114.49f, 263.73f, 114.49f, 299.97f);
        path.cubicTo(114.49f, 336.21f, 85.11f, 365.59f, 48.88f, 365.58f);
        path.cubicTo(37.6f, 365.58f, 26.99f, 362.73f, 17.72f, 357.72f);
        path.cubicTo(14f, 355.7f, 9.49f, 355.8f, 5.85f, 357.97f);
        path.cubicTo(2.22f, 360.14f, 0f, 364.06f, 0f, 368.29f);
        path.lineTo(0f, 449.05f);
        path.cubicTo(0f, 461.09f, 9.98f, 470.84f, 22.01f, 470.84f);
        path.lineTo(349.39f, 470.84f);
        path.cubicTo(361.41f, 470.84f, 371.53f, 461.09f, 371.53f, 449.05f);
        path.lineTo(371.53f, 366.37f);
        path.cubicTo(371.53f, 362.03f, 373.87f, 358.03f, 377.65f, 355.9f);
        path.cubicTo(381.44f, 353.77f, 386.08f, 353.84f, 389.79f, 356.1f);
        path.cubicTo(399.65f, 362.12f, 411.22f, 365.57f, 423.66f, 365.57f);
        path.cubicTo(459.9f, 365.58f, 489.26f, 336.21f, 489.26f, 299.97f);
        path.cubicTo(489.26f, 263.73f, 459.9f, 234.35f, 423.66f, 234.36f);
        path.transform(matrix);
        // The inherited xfermode goes onto both paints only until the next applyPaintStyles, whose
        // reset removes it.
        if (paintMode)
        {
            fillPaint.setXfermode(xfermode);
            strokePaint.setXfermode(xfermode);
        }
        // Outline mode skips the fill and gives the stroke the inherited color and width;
        // otherwise the stroke keeps its transparent color and adds nothing visible.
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
        // Pops the innermost save; the shape is drawn, so the rest of draw only resets paints and
        // unwinds the stack.
        canvas.restore();

        applyPaintStyles(4, 3, 1, 2);
        fillPaint.setColor(Color.parseColor("#000000"));
        canvas.restore();

        applyPaintStyles(4, 3, 1, 2);
        fillPaint.setColor(Color.parseColor("#000000"));
        canvas.restore();

        applyPaintStyles(4, 3, 1, 2);
        fillPaint.setColor(Color.parseColor("#000000"));
        // Paired save and restore leave the canvas as it is, with the 1.05 scale still in force.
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
        // Pops the save taken before the 1.05 scale, leaving only the centering translate.
        canvas.restore();

        // A last reset leaves the shared paints with no xfermode or stroke settings after draw
        // returns.
        applyPaintStyles();
        // Pops the first save, returning the canvas to the state the caller passed in.
        canvas.restore();
    }

    @Override
    public void drawStroke(Canvas canvas, float w, float h, float x, float y, boolean paintMode)
    {
        // The flag is set only around this one draw, so the path is stroked with strokeColor and
        // strokeWidth and never filled.
        outlineMode = true;
        draw(canvas, w, h, x, y, paintMode);
        outlineMode = false;
    }
}
