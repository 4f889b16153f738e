/*
 * Draws a filled shield outline, fitted and centred inside a box given in pixels. The shape is
 * defined in a 512 by 501 design space and is scaled uniformly to fit. The paints, path and matrix
 * are static, so every instance shares them, and they are reset on each draw. setPaintStyles
 * rebuilds both paints from scratch and then applies optional stroke style codes.
 */
package app.icons;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

public class ShieldIcon extends Icon {
    /**
     * Shared by every instance; draw sets it before setPaintStyles, which reads it for code 1.
     */
    public static float scale;
    public static final Matrix matrix = new Matrix();
    public static final Paint fillPaint = new Paint();
    public static final Paint strokePaint = new Paint();
    public static final Path path = new Path();

    // Resets both paints, then applies each stroke style code in order:
    // 0 = miter join, 1 = scaled miter limit, 2 = butt cap, 3 = transparent stroke
    public static void setPaintStyles(Integer... paintStyles){
        // Resetting first keeps settings left by an earlier draw from leaking into this one.
        fillPaint.reset();
        strokePaint.reset();
        ColorFilter filter = colorFilter;
        if (filter != null) {
            fillPaint.setColorFilter(filter);
            strokePaint.setColorFilter(colorFilter);
        }
        fillPaint.setAntiAlias(true);
        strokePaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        strokePaint.setStyle(Paint.Style.STROKE);

        // Unknown codes fall through the switch and are ignored; with no codes, only the base
        // setup applies.
        for (int i : paintStyles) {
            switch (i) {
                case 0:
                    strokePaint.setStrokeJoin(Paint.Join.MITER);
                    break;
                case 1:
                    strokePaint.setStrokeMiter(scale * 4f);
                    break;
                case 2:
                    strokePaint.setStrokeCap(Paint.Cap.BUTT);
                    break;
                case 3:
                    strokePaint.setColor(Color.argb(0, 0, 0, 0));
                    break;
            }
        }
    }

    @Override
    public void draw(Canvas canvas, float maxWidth, float maxHeight, float x, float y, boolean colourInvert) {
        float scaleWidth = maxWidth/512;
        float scaleHeight = maxHeight/501;
        // Taking the smaller factor keeps the whole shape inside the box. For example, a 256 by
        // 501 box gives 0.5 and about 0.511, so scale is 0.5.
        scale = scaleWidth < scaleHeight ? scaleWidth : scaleHeight;
        setPaintStyles();

        canvas.save();
        // Centres the scaled shape in the box, then shifts it 5 pixels right and 13 up. These
        // offsets are not multiplied by scale.
        canvas.translate(x + (maxWidth - 512 * scale) / 2 + 5f, y + (maxHeight - 501 * scale) / 2 - 13f);
        matrix.reset();
        // The matrix scales the path coordinates rather than the canvas, so stroke settings stay
        // in pixels; that is why the miter limit is scaled by hand.
        matrix.setScale(scale, scale);

        canvas.save();
        // A fully transparent stroke means only the fill shows.
        strokePaint.setColor(Color.argb(0, 0, 0, 0));
        strokePaint.setStrokeCap(Paint.Cap.BUTT);
        strokePaint.setStrokeJoin(Paint.Join.MITER);
        strokePaint.setStrokeMiter(scale * 4f);
        canvas.translate(0.06f * scale, 0f);
        canvas.scale(1f, 1f);

                canvas.save();
                path.reset();
                path.moveTo(86.33f,209.26f);
                path.cubicTo(77.27f,135.35f,56.38f,48.53f,1.93f,0.13f);
                path.lineTo(511.98f,0.13f);
                path.lineTo(511.98f,428.96f);
                path.cubicTo(524.52f,419.53f,420.03f,499.26f,298.57f,500.78f);
                path.cubicTo(197.56f,501.28f,123.99f,479.05f,50.34f,431.56f);
                path.cubicTo(74.07f,384.91f,94.13f,300.95f,86.33f,209.26f);
                // Maps the design coordinates onto box pixels before drawing.
                path.transform(matrix);
                canvas.drawPath(path, fillPaint);
                canvas.drawPath(path, strokePaint);
                canvas.restore();

        setPaintStyles(3,2,0,1);

        // Each restore pairs with an earlier save, returning the canvas to the caller's state.
        canvas.restore();
        setPaintStyles();

        canvas.restore();
    }
}
