/*
 * Draws a solid black rectangle across the full width of a 512 by 512 design box, from y 100 to
 * 416. It is fitted to the width-by-height box, centered and offset by x and y. Unlike the other
 * icons, the paints, path, matrix and scale here are instance fields, so each IconRectangle keeps
 * its own state. applyPaints reads scale for the miter limit, so it uses the value from this
 * instance's latest draw. drawStroke sets outlineMode, which makes draw stroke the outline in
 * strokeColor instead of filling it.
 */
package app.icons;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

public class IconRectangle extends Icon {
    public final Paint fillPaint = new Paint();
    public final Paint strokePaint = new Paint();
    public final Path path = new Path();
    public final Matrix matrix = new Matrix();

	/**
	 * Stays 0 until draw runs, so applyPaints id 2 gives a miter of 0 before that.
	 */
	public float scale;

    @Override
    public void draw(Canvas canvas, float width, float height, float x, float y, boolean cutout) {
        float scaleWidth = width / 512f;
        float scaleHeight = height / 512f;
        // Example: a 256 by 512 box gives ratios 0.5 and 1, so scale is 0.5. The translate is then
        // (0, 128), and the rectangle covers canvas y from 178 to 336.
        scale = (scaleWidth < scaleHeight) ? scaleWidth : scaleHeight;
        applyPaints();

        canvas.save();
        canvas.translate((width - 512 * scale) / 2 + x, (height - 512 * scale) / 2 + y);

        matrix.reset();
        matrix.setScale(scale, scale);

        canvas.save();
        strokePaint.setColor(Color.argb(0, 0, 0, 0));
        strokePaint.setStrokeCap(Paint.Cap.BUTT);
        strokePaint.setStrokeJoin(Paint.Join.MITER);
        strokePaint.setStrokeMiter(4 * scale);
        canvas.scale(1, 1);

        canvas.save();

        canvas.save();

        canvas.save();

        canvas.save();
        fillPaint.setColor(Color.parseColor("#000000"));
        path.reset();
        // The path ends where it started, so the rectangle is closed even though close() is never
        // called.
        path.moveTo(512, 100);
        path.lineTo(0, 100);
        path.lineTo(0, 416);
        path.lineTo(512, 416);
        path.lineTo(512, 100);
        path.transform(matrix);

        // With cutout set, both paints use the inherited xfermode, so the rectangle is composited
        // with that mode.
        if (cutout) {
            fillPaint.setXfermode(xfermode);
            strokePaint.setXfermode(xfermode);
        }
        // In outline mode only the stroke is drawn, using strokeColor and strokeWidth. Otherwise
        // the fill shows alone, because the stroke is transparent.
        if (outlineMode) {
            strokePaint.setColor(strokeColor);
            strokePaint.setStrokeWidth(strokeWidth);
        } else {
            canvas.drawPath(path, fillPaint);
        }
        canvas.drawPath(path, strokePaint);
        canvas.restore();
        applyPaints(1, 0, 4, 2);
        fillPaint.setColor(Color.parseColor("#000000"));
        canvas.restore();
        applyPaints(1, 0, 4, 2);
        fillPaint.setColor(Color.parseColor("#000000"));
        canvas.restore();
        applyPaints(1, 0, 4, 2);
        fillPaint.setColor(Color.parseColor("#000000"));
        // Each save here is matched at once by a restore, so these pairs leave the stack depth
        // unchanged. Id 3 sets the same black fill that the explicit setColor calls set above.
        canvas.save();
        canvas.restore();
        applyPaints(1, 0, 4, 2, 3);
        canvas.save();
        canvas.restore();
        applyPaints(1, 0, 4, 2, 3);
        canvas.save();
        canvas.restore();
        applyPaints(1, 0, 4, 2, 3);
        canvas.save();
        canvas.restore();
        applyPaints(1, 0, 4, 2, 3);
        canvas.save();
        canvas.restore();
        applyPaints(1, 0, 4, 2, 3);
        canvas.save();
        canvas.restore();
        applyPaints(1, 0, 4, 2, 3);
        canvas.save();
        canvas.restore();
        applyPaints(1, 0, 4, 2, 3);
        canvas.save();
        canvas.restore();
        applyPaints(1, 0, 4, 2, 3);
        canvas.save();
        canvas.restore();
        applyPaints(1, 0, 4, 2, 3);
        canvas.save();
        canvas.restore();
        applyPaints(1, 0, 4, 2, 3);
        canvas.save();
        canvas.restore();
        applyPaints(1, 0, 4, 2, 3);
        canvas.save();
        canvas.restore();
        applyPaints(1, 0, 4, 2, 3);
        canvas.save();
        canvas.restore();
        applyPaints(1, 0, 4, 2, 3);
        canvas.save();
        canvas.restore();
        applyPaints(1, 0, 4, 2, 3);
        canvas.save();
        canvas.restore();
        applyPaints(1, 0, 4, 2, 3);
        canvas.restore();
        applyPaints(1, 0, 4, 2);
        fillPaint.setColor(Color.parseColor("#000000"));
        canvas.restore();
        applyPaints();
        canvas.restore();
    }

    @Override
    public void drawStroke(Canvas canvas, float width, float height, float x, float y, boolean cutout) {
        // outlineMode is cleared only when draw returns normally.
        outlineMode = true;
        draw(canvas, width, height, x, y, cutout);
        outlineMode = false;
    }

    // Resets both paints, then applies the fill/stroke settings selected by ids.
    public final void applyPaints(Integer... ids) {
        fillPaint.reset();
        strokePaint.reset();
        fillPaint.setAntiAlias(true);
        strokePaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        strokePaint.setStyle(Paint.Style.STROKE);

        // The id numbering is specific to this class. Here 1 makes the stroke transparent, 3 sets
        // a black fill and 4 sets the miter join. No colorFilter is applied, unlike in IconFlag
        // and IconWave.
        for (int id : ids) switch (id) {
            case 0:
                strokePaint.setStrokeCap(Paint.Cap.BUTT);
                break;
            case 1:
                strokePaint.setColor(Color.argb(0, 0, 0, 0));
                break;
            case 2:
                strokePaint.setStrokeMiter(4 * scale);
                break;
            case 3:
                fillPaint.setColor(Color.parseColor("#000000"));
                break;
            case 4:
                strokePaint.setStrokeJoin(Paint.Join.MITER);
                break;
        }
    }
}
