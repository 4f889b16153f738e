/*
 * Draws one filled shape that is scaled to fit a width-by-height box and centered on it, offset by
 * x and y. The shape has a curved top edge and a wavy right edge, and it sits on a flat
 * bottom-left corner. draw picks one scale factor and stores it in the static scale field. It then
 * builds the path in a 497 by 512 design space and scales it with the shared static matrix.
 * applyPaints resets the shared static paints and reads scale for the miter limit, so its miter
 * value follows the latest draw. All of this state is static, so every instance shares the same
 * path, paints and scale.
 */
package app.icons;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

public class IconFlag extends Icon {
    /**
     * Holds the fit factor from the latest draw. It stays 0 until draw first runs, so applyPaints
     * id 1 gives a miter of 0 before that.
     */
    public static float scale;

    public static final Matrix matrix = new Matrix();
    public static final Paint fillPaint = new Paint();
    public static final Paint strokePaint = new Paint();
    public static final Path path = new Path();

    // Resets both paints, then applies the stroke settings selected by ids.
    public static void applyPaints(Integer... ids) {
        fillPaint.reset();
        strokePaint.reset();

        // reset clears any color filter, so colorFilter is set again after every reset. When it is
        // null, the paints stay unfiltered.
        if (colorFilter != null) {
            fillPaint.setColorFilter(colorFilter);
            strokePaint.setColorFilter(colorFilter);
        }

        fillPaint.setAntiAlias(true);
        strokePaint.setAntiAlias(true);

        fillPaint.setStyle(Paint.Style.FILL);
        strokePaint.setStyle(Paint.Style.STROKE);

        // Ids apply in the order given, and unknown ids are ignored. With no ids, the paints keep
        // only anti-aliasing, their styles and any colorFilter.
        for (int id : ids) switch (id) {
            case 0:
                strokePaint.setStrokeJoin(Paint.Join.MITER);
                break;
            case 1:
                strokePaint.setStrokeMiter(4 * IconFlag.scale);
                break;
            case 2:
                strokePaint.setStrokeCap(Paint.Cap.BUTT);
                break;
            case 3:
                strokePaint.setColor(Color.argb(0, 0, 0, 0));
                break;
        }
    }

    @Override
    public void draw(Canvas canvas, float width, float height, float x, float y, boolean hasClipMask) {
        // Taking the smaller ratio keeps the aspect. For example, a 100 by 200 box gives 0.2012
        // and 0.3906, so scale is 0.2012.
        float scaleWidth = width / 497.0f;
        float scaleHeight = height / 512.0f;

        IconFlag.scale = (scaleWidth < scaleHeight) ? scaleWidth : scaleHeight;

        applyPaints();
        canvas.save();
        // Centers the scaled box. With the example above, 497×0.2012 is 100, so the x term is 0,
        // and 512×0.2012 is 103, so the y term is 48.5. The fixed -11 and -1 are canvas units and
        // are not multiplied by scale.
        canvas.translate((width - 497.0f * IconFlag.scale) / 2 + x - 11.0f, (height - 512.0f * IconFlag.scale) / 2 + y - 1.0f);
        matrix.reset();
        // Scaling the path through matrix moves its points, but it leaves paint stroke widths
        // unchanged.
        matrix.setScale(IconFlag.scale, IconFlag.scale);
        canvas.save();

        strokePaint.setColor(Color.argb(0, 0, 0, 0));
        strokePaint.setStrokeCap(Paint.Cap.BUTT);
        strokePaint.setStrokeJoin(Paint.Join.MITER);
        strokePaint.setStrokeMiter(IconFlag.scale * 4);
        canvas.translate(0.0f, IconFlag.scale * 0.34f);
        canvas.scale(1.0f, 1.0f);

        canvas.save();
        path.reset();
        path.moveTo(0, 48.71f);
        path.cubicTo(0, 48.71f, 232.1f, -40.45f, 307.11f, 22.85f);
        path.cubicTo(317.91f, 34.45f, 327.48f, 47.09f, 327.26f, 71.73f);
        path.cubicTo(327.59f, 78.92f, 331.34f, 88.42f, 336.14f, 93.5f);
        path.cubicTo(356.91f, 114.84f, 391.78f, 106.16f, 407.99f, 99.67f);
        path.cubicTo(426.04f, 92.01f, 442.01f, 80.63f, 453.09f, 63.06f);
        path.cubicTo(470.62f, 64.23f, 515.77f, 134.32f, 489.84f, 164.53f);
        path.cubicTo(473.77f, 181.48f, 462.58f, 167.48f, 434.13f, 190.32f);
        path.cubicTo(415.16f, 208.31f, 404.66f, 232.17f, 399.92f, 269.47f);
        path.cubicTo(399.8f, 299.08f, 398.47f, 323.1f, 399.65f, 366.42f);
        path.cubicTo(401.46f, 414.77f, 403.78f, 512.16f, 403.78f, 512.16f);
        // Runs down to the bottom and back up the left edge to the start point, which closes the
        // outline.
        path.lineTo(0, 512.16f);
        path.lineTo(0, 48.71f);
        path.transform(matrix);

        canvas.drawPath(path, fillPaint);
        canvas.drawPath(path, strokePaint);
        canvas.restore();
        applyPaints(3, 2, 0, 1);
        canvas.restore();
        applyPaints();
        canvas.restore();
    }
}
