/*
 * Draws a black circle with a wedge cut from its right side. A second, smaller circular subpath
 * sits inside it. The shape is fitted to a width-by-height box, centered on it and offset by x and
 * y. draw sets the static scale, transforms the path with the shared matrix and shrinks the canvas
 * by 0.57. Each pass ends by restoring the canvas and resetting the paints through applyPaints.
 * drawStroke reuses draw with the inherited outlineMode flag set, so the same geometry is stroked
 * in strokeColor instead of filled. The paints, path, matrix and scale are static and shared by
 * all instances.
 */
package app.icons;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

public class IconPieSlice extends Icon {
    /**
     * Fit factor from the latest draw, read by applyPaints id 2 for the miter limit.
     */
    public static float scale;

    public static final Matrix matrix = new Matrix();
    public static final Paint fillPaint = new Paint();
    public static final Paint strokePaint = new Paint();
    public static final Path path = new Path();

    // Resets both paints, then applies the fill/stroke settings selected by ids.
    public static void applyPaints(Integer... ids) {
        fillPaint.reset();
        strokePaint.reset();
        fillPaint.setAntiAlias(true);
        strokePaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        strokePaint.setStyle(Paint.Style.STROKE);

        // Ids apply in order, and unknown ids are ignored. Id 0 is the only one that touches the
        // fill paint.
        for (int id : ids) switch (id) {
            case 0:
                fillPaint.setColor(Color.parseColor("#000000"));
                break;
            case 1:
                strokePaint.setStrokeJoin(Paint.Join.MITER);
                break;
            case 2:
                strokePaint.setStrokeMiter(4 * IconPieSlice.scale);
                break;
            case 3:
                strokePaint.setStrokeCap(Paint.Cap.BUTT);
                break;
            case 4:
                strokePaint.setColor(Color.argb(0, 0, 0, 0));
                break;
        }
    }

    @Override
    public void draw(Canvas canvas, float width, float height, float x, float y, boolean hasClipMask) {
        float scaleWidth = width / 512.0f;
        float scaleHeight = height / 512.0f;

        IconPieSlice.scale = (scaleWidth < scaleHeight) ? scaleWidth : scaleHeight;

        applyPaints();
        canvas.save();
        // Centers the scaled 512 box. For a 300 by 200 box, scale is 0.3906, the x offset is
        // (300-200)/2 = 50 and the y offset is 0.
        canvas.translate((width - 512.0f * IconPieSlice.scale) / 2 + x, (height - 512.0f * IconPieSlice.scale) / 2 + y);
        matrix.reset();
        matrix.setScale(IconPieSlice.scale, IconPieSlice.scale);
        canvas.save();

        strokePaint.setColor(Color.argb(0, 0, 0, 0));
        strokePaint.setStrokeCap(Paint.Cap.BUTT);
        strokePaint.setStrokeJoin(Paint.Join.MITER);
        strokePaint.setStrokeMiter(IconPieSlice.scale * 4);
        // The path reaches 896 units, and 896×0.57 is about 511, so the canvas scale brings it
        // back inside the 512 design box. Unlike the matrix, this canvas scale also shrinks stroke
        // widths.
        canvas.scale(0.57f, 0.57f);

        canvas.save();
        canvas.save();
        fillPaint.setColor(Color.parseColor("#000000"));
        path.reset();
        // The outer outline runs around the circle from the lower right to the upper right. It
        // then cuts in to the point (428.37, 478.82) and back out, which leaves the wedge open.
        path.moveTo(850.32f, 663.51f);
        path.cubicTo(774.05f, 802.06f, 626.63f, 896f, 457.17f, 896f);
        path.cubicTo(209.48f, 896f, 8.69f, 695.43f, 8.69f, 448f);
        path.cubicTo(8.69f, 200.58f, 209.48f, 0f, 457.17f, 0f);
        path.cubicTo(660.97f, 0f, 832.75f, 135.92f, 887.31f, 321.88f);
        path.lineTo(428.37f, 478.82f);
        path.lineTo(850.32f, 663.51f);
        // A second circle centered at (614.34, 239.21), with a radius of about 79 design units.
        path.moveTo(614.34f, 318.94f);
        path.cubicTo(657.97f, 318.94f, 693.34f, 283.25f, 693.34f, 239.21f);
        path.cubicTo(693.34f, 195.17f, 657.97f, 159.47f, 614.34f, 159.47f);
        path.cubicTo(570.71f, 159.47f, 535.34f, 195.17f, 535.34f, 239.21f);
        path.cubicTo(535.34f, 283.25f, 570.71f, 318.94f, 614.34f, 318.94f);
        path.transform(matrix);

        // With a clip mask, both paints take the inherited xfermode, so the path is composited
        // with that mode rather than drawn normally.
        if (hasClipMask) {
            fillPaint.setXfermode(xfermode);
            strokePaint.setXfermode(xfermode);
        }
        // In outline mode only the stroke is drawn, using strokeColor and strokeWidth. Since this
        // comes after the 0.57 canvas scale, the visible width is 0.57×strokeWidth. Otherwise only
        // the fill shows, because the stroke is transparent.
        if (Icon.outlineMode) {
            strokePaint.setColor(strokeColor);
            strokePaint.setStrokeWidth(strokeWidth);
        } else {
            canvas.drawPath(path, fillPaint);
        }

        canvas.drawPath(path, strokePaint);
        canvas.restore();
        // Resets the paints to the transparent stroke settings and black fill after each restore.
        applyPaints(4, 3, 1, 2);
        fillPaint.setColor(Color.parseColor("#000000"));
        canvas.restore();
        applyPaints(4, 3, 1, 2);
        fillPaint.setColor(Color.parseColor("#000000"));
        canvas.save();
        canvas.restore();
        applyPaints(4, 3, 1, 2, 0);
        canvas.save();
        canvas.restore();
        applyPaints(4, 3, 1, 2, 0);
        canvas.save();
        canvas.restore();
        applyPaints(4, 3, 1, 2, 0);
        canvas.save();
        canvas.restore();
        applyPaints(4, 3, 1, 2, 0);
        canvas.save();
        canvas.restore();
        applyPaints(4, 3, 1, 2, 0);
        canvas.save();
        canvas.restore();
        applyPaints(4, 3, 1, 2, 0);
        canvas.save();
        canvas.restore();
        applyPaints(4, 3, 1, 2, 0);
        canvas.save();
        canvas.restore();
        applyPaints(4, 3, 1, 2, 0);
        canvas.save();
        canvas.restore();
        applyPaints(4, 3, 1, 2, 0);
        canvas.save();
        canvas.restore();
        applyPaints(4, 3, 1, 2, 0);
        canvas.save();
        canvas.restore();
        applyPaints(4, 3, 1, 2, 0);
        canvas.save();
        canvas.restore();
        applyPaints(4, 3, 1, 2, 0);
        canvas.save();
        canvas.restore();
        applyPaints(4, 3, 1, 2, 0);
        canvas.save();
        canvas.restore();
        applyPaints(4, 3, 1, 2, 0);
        canvas.save();
        canvas.restore();
        applyPaints(4, 3, 1, 2, 0);
        canvas.restore();
        applyPaints();
        canvas.restore();
    }

    @Override
    public void drawStroke(Canvas canvas, float width, float height, float x, float y, boolean hasClipMask) {
        // outlineMode is cleared only when draw returns normally.
        Icon.outlineMode = true;
        draw(canvas, width, height, x, y, hasClipMask);
        Icon.outlineMode = false;
    }
}
