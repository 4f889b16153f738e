/*
 * Draws one filled shape in a 508 by 513 design box, fitted to the width-by-height box, centered
 * and offset by x and y. The shape runs along the top and left edges, and a curved edge goes from
 * the top-right corner down to the bottom-left. The flow matches IconFlag: draw stores the static
 * scale, scales the path through the shared static matrix and draws it. applyPaints then resets
 * the shared paints and reapplies colorFilter. All state is static and shared by every instance.
 */
package app.icons;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

public class IconWave extends Icon {
    /**
     * Fit factor from the latest draw, used by applyPaints id 1 for the miter limit. It is 0
     * before the first draw.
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

        if (colorFilter != null) {
            fillPaint.setColorFilter(colorFilter);
            strokePaint.setColorFilter(colorFilter);
        }

        fillPaint.setAntiAlias(true);
        strokePaint.setAntiAlias(true);

        fillPaint.setStyle(Paint.Style.FILL);
        strokePaint.setStyle(Paint.Style.STROKE);

        for (int id : ids) switch (id) {
            case 0:
                strokePaint.setStrokeJoin(Paint.Join.MITER);
                break;
            case 1:
                strokePaint.setStrokeMiter(4 * IconWave.scale);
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
        // Example: a 254 by 513 box gives 0.5 and 1, so scale is 0.5.
        float scaleWidth = width / 508.0f;
        float scaleHeight = height / 513.0f;

        IconWave.scale = (scaleWidth < scaleHeight) ? scaleWidth : scaleHeight;

        applyPaints();
        canvas.save();
        // With that example, the x term is 0 and the y term is 128.25. The -4 and -1 shifts are
        // canvas units and are not multiplied by scale.
        canvas.translate((width - 508.0f * IconWave.scale) / 2 + x - 4.0f, (height - 513.0f * IconWave.scale) / 2 + y - 1.0f);
        matrix.reset();
        matrix.setScale(IconWave.scale, IconWave.scale);
        canvas.save();

        strokePaint.setColor(Color.argb(0, 0, 0, 0));
        strokePaint.setStrokeCap(Paint.Cap.BUTT);
        strokePaint.setStrokeJoin(Paint.Join.MITER);
        strokePaint.setStrokeMiter(IconWave.scale * 4);
        // Moves the shape down by 0.33 design units, converted to canvas units through scale.
        canvas.translate(0.0f, IconWave.scale * 0.33f);
        canvas.scale(1.0f, 1.0f);

        canvas.save();
        path.reset();
        path.moveTo(0, 0);
        // The top edge reaches 508.9 and the curve ends at y 513.25, which is slightly past the
        // 508 by 513 box used for fitting.
        path.lineTo(508.9f, 0);
        path.cubicTo(508.9f, 0, 433.43f, 102.55f, 446.98f, 185.27f);
        path.cubicTo(403.92f, 175.6f, 384.57f, 306.21f, 322.17f, 332.81f);
        path.cubicTo(255.42f, 379.25f, 166.41f, 448.91f, 168.34f, 449.4f);
        path.cubicTo(128.77f, 443.95f, 31.44f, 475.03f, 0.97f, 513.25f);
        // The left edge returns to the origin and closes the outline.
        path.lineTo(0, 0);
        path.transform(matrix);

        canvas.drawPath(path, fillPaint);
        canvas.drawPath(path, strokePaint);
        canvas.restore();
        // Sets the paints back to the transparent stroke settings, then resets them to defaults.
        // The three saves are matched by three restores.
        applyPaints(3, 2, 0, 1);
        canvas.restore();
        applyPaints();
        canvas.restore();
    }
}
