/*
 * Draws one filled closed shape from a 513 by 441 design box, scaled evenly to fit a w by h area,
 * centred, and shifted by li and ti plus a small rightward nudge. Its setupPaints applies
 * Icon.colorFilter to both paints when one is set, so the shared filter tints the fill. The static
 * matrix, paints, path and scale are shared by all instances and rebuilt on each draw. No
 * drawStroke override exists, so outline requests use Icon's empty one.
 */
package app.icons;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

public class BlobIcon extends Icon {

	public static final Matrix matrix = new Matrix();
	public static final Paint fillPaint = new Paint();
	public static final Paint strokePaint = new Paint();
	public static final Path path = new Path();
	public static float scale;

	// Resets both paints, then applies the stroke settings given by code:
	// 0 miter join, 1 miter limit, 2 butt cap, 3 transparent stroke colour.
	public static void setupPaints(Integer... args) {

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

		for (int arg : args) {
			switch (arg) {
				case 0:
					strokePaint.setStrokeJoin(Paint.Join.MITER);
					break;
				case 1:
					strokePaint.setStrokeMiter(4 * scale);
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
	public void draw(Canvas c, float w, float h, float li, float ti, boolean rtl) {

		// For w=h=100: scaleX≈0.195 and scaleY≈0.227, so scale≈0.195; then dx≈0 and
		// dy=(100-441×0.195)/2≈7.0.
		float scaleX = w / 513f;
		float scaleY = h / 441f;

		scale = ((scaleX < scaleY) ? scaleX : scaleY);

		setupPaints();
c.save();
		float dx = (w - scale * 513f) / 2f;
		float dy = (h - scale * 441f) / 2f;

		c.translate(dx + li, dy + ti);

		matrix.reset();
		matrix.setScale(scale, scale);

		c.save();
strokePaint.setColor(Color.argb(0, 0, 0, 0));
strokePaint.setStrokeCap(Paint.Cap.BUTT);
strokePaint.setStrokeJoin(Paint.Join.MITER);
strokePaint.setStrokeMiter(scale * 4f);
// The offset is in design units times scale, so it stays proportional at every size.
c.translate(0.15f*scale, 0);

		c.scale(1, 1);

		c.save();

			// The fill colour must be set after setupPaints, because each paint reset clears it.
			fillPaint.setColor(Color.parseColor("#010101"));
			path.reset();
			path.moveTo(117.8F, 4.41F);
			path.cubicTo(14.56F, 22.84F, -51.8F, 289.53F, 52.66F, 384.16F);
			path.cubicTo(157.12F, 478.79F, 514.75F, 454.21F, 513.52F, 328.85F);
			path.cubicTo(512.29F, 203.5F, 375.39F, 102.91F, 334.09F, 74.46F);
			// The closing curve ends at the start point (117.8, 4.41), so the fill region is
			// closed.
			path.cubicTo(187.85F, -26.32F, 117.8F, 4.41F, 117.8F, 4.41F);
			path.transform(matrix);
			c.drawPath(path, fillPaint);
			c.drawPath(path, strokePaint);
		c.restore();
setupPaints(3, 2, 0, 1);

fillPaint.setColor(Color.parseColor("#010101"));


// These two restores match the first two saves, returning the canvas to the caller's state.
c.restore();
setupPaints();
c.restore();
	}
}
