/*
 * Draws one filled closed band shape from a 513 by 266 design box, scaled evenly to fit a w by h
 * area, centred, and shifted by li and ti plus a small rightward nudge. Its setupPaints applies
 * Icon.colorFilter to both paints when set, and the fill colour is set after that reset. Static
 * matrix, paints, path and scale are shared by all instances and rebuilt on every call. With no
 * drawStroke override, outline requests draw nothing.
 */
package app.icons;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

public class WaveIcon extends Icon {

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

		// For w=200, h=100: scaleX≈0.390 and scaleY≈0.376, so scale≈0.376, giving
		// dx=(200-513×0.376)/2≈3.6 and dy=0.
		float scaleX = w / 513f;
		float scaleY = h / 266f;

		scale = ((scaleX < scaleY) ? scaleX : scaleY);

		setupPaints();
c.save();
		float dx = (w - scale * 513f) / 2f;
		float dy = (h - scale * 266f) / 2f;

		c.translate(dx + li, dy + ti);

		matrix.reset();
		matrix.setScale(scale, scale);

		c.save();
strokePaint.setColor(Color.argb(0, 0, 0, 0));
strokePaint.setStrokeCap(Paint.Cap.BUTT);
strokePaint.setStrokeJoin(Paint.Join.MITER);
strokePaint.setStrokeMiter(scale * 4f);
// A 0.7 design-unit shift, multiplied by scale so it keeps the same proportion at any size.
c.translate(0.7f*scale, 0);

		c.scale(1, 1);

		c.save();

			// Set after setupPaints because each paint reset clears the colour.
			fillPaint.setColor(Color.parseColor("#020202"));
			path.reset();
			path.moveTo(0.0f, 80.87f);
			path.cubicTo(0.0f, 80.87f, 48.14f, 94.08f, 123.9f, 74.96f);
			path.cubicTo(183.86f, 60.36f, 239.47f, 28.22f, 264.32f, 18.22f);
			path.cubicTo(307.24f, -0.8f, 334.35f, -1.15f, 358.16f, 0.76f);
			path.cubicTo(391.7f, 2.32f, 431.08f, 13.48f, 452.17f, 21.27f);
			path.cubicTo(464.31f, 25.18f, 476.33f, 30.01f, 486.35f, 34.31f);
			path.cubicTo(502.16f, 41.11f, 513.12f, 46.75f, 513.12f, 46.75f);
			// A straight segment forms the right edge before the lower curves run back leftwards.
			path.lineTo(513.01f, 228.99f);
			path.cubicTo(513.01f, 228.99f, 432.85f, 186.63f, 371.73f, 180.83f);
			path.cubicTo(319.46f, 178.02f, 293.83f, 181.59f, 247.78f, 207.83f);
			path.cubicTo(210.9f, 226.35f, 180.13f, 241.11f, 125.95f, 257.07f);
			path.cubicTo(107.34f, 261.83f, 52.45f, 272.65f, 0.17f, 262.74f);
			// This curve ends at the start point (0, 80.87), closing the band for the fill.
			path.cubicTo(0.52f, 263.09f, 0.0f, 80.87f, 0.0f, 80.87f);
			path.transform(matrix);
			c.drawPath(path, fillPaint);
			c.drawPath(path, strokePaint);
		c.restore();
setupPaints(3, 2, 0, 1);

fillPaint.setColor(Color.parseColor("#020202"));


// The final two restores match the first two saves, leaving the canvas as the caller passed it.
c.restore();
setupPaints();
c.restore();
	}
}
