/*
 * Draws one fixed closed shape, defined in a 512 by 512 design box, scaled evenly to fit a w by h
 * area, centred, and shifted by li and ti. The matrix, both paints, the path and scale are static,
 * so every BirdIcon instance shares them and reuses them on each draw. draw sets scale before any
 * setupPaints call that reads it. When the shared outlineMode flag is set, only the stroke is
 * drawn, in the shared strokeColor and strokeWidth; otherwise the path is filled and then stroked
 * with a transparent stroke paint. drawStroke sets that flag around a call to draw.
 */
package app.icons;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

public class BirdIcon extends Icon {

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

	/**
	 * The smaller of the two ratios is used so the square design box fits inside w by h; for
	 * w=100, h=200 the scale is 100/512≈0.195, so dx=0 and dy=(200-100)/2=50, centring the shape
	 * vertically.
	 */
	@Override
	public void draw(Canvas c, float w, float h, float li, float ti, boolean rtl) {

		float scaleX = w / 512f;
		float scaleY = h / 512f;

		scale = ((scaleX < scaleY) ? scaleX : scaleY);

		setupPaints();
c.save();
		float dx = (w - scale * 512f) / 2f;
		float dy = (h - scale * 512f) / 2f;

		c.translate(dx + li, dy + ti);

		// The path coordinates are scaled by this matrix rather than scaling the canvas, so
		// strokeWidth stays in pixels whatever the icon size.
		matrix.reset();
		matrix.setScale(scale, scale);

		c.save();
// A fully transparent stroke colour makes the stroke pass below leave no mark unless outline mode
// replaces the colour.
strokePaint.setColor(Color.argb(0, 0, 0, 0));
strokePaint.setStrokeCap(Paint.Cap.BUTT);
strokePaint.setStrokeJoin(Paint.Join.MITER);
strokePaint.setStrokeMiter(scale * 4f);

		c.scale(1, 1);

		c.save();
		c.save();

			// The path is static and transformed in place, so it must be cleared and rebuilt from
			// design units on every call.
			path.reset();
			path.moveTo(512.0F, 97.21F);
			path.cubicTo(493.16F, 105.56F, 472.92F, 111.21F, 451.67F, 113.75F);
			path.cubicTo(473.36F, 100.75F, 490.01F, 80.17F, 497.86F, 55.64F);
			path.cubicTo(477.56F, 67.67F, 455.08F, 76.42F, 431.15F, 81.13F);
			path.cubicTo(411.99F, 60.71F, 384.69F, 47.96F, 354.48F, 47.96F);
			path.cubicTo(296.47F, 47.96F, 249.44F, 94.99F, 249.44F, 153.0F);
			path.cubicTo(249.44F, 161.23F, 250.37F, 169.25F, 252.16F, 176.93F);
			path.cubicTo(164.86F, 172.55F, 87.46F, 130.73F, 35.65F, 67.18F);
			path.cubicTo(26.61F, 82.69F, 21.42F, 100.74F, 21.42F, 119.99F);
			path.cubicTo(21.42F, 156.43F, 39.97F, 188.59F, 68.15F, 207.42F);
			path.cubicTo(50.94F, 206.88F, 34.74F, 202.15F, 20.58F, 194.28F);
			path.cubicTo(20.57F, 194.72F, 20.57F, 195.16F, 20.57F, 195.6F);
			path.cubicTo(20.57F, 246.5F, 56.78F, 288.95F, 104.83F, 298.61F);
			path.cubicTo(96.02F, 301.0F, 86.73F, 302.29F, 77.15F, 302.29F);
			path.cubicTo(70.39F, 302.29F, 63.81F, 301.63F, 57.39F, 300.4F);
			path.cubicTo(70.76F, 342.13F, 109.55F, 372.51F, 155.52F, 373.35F);
			path.cubicTo(119.57F, 401.53F, 74.27F, 418.32F, 25.06F, 418.32F);
			path.cubicTo(16.58F, 418.32F, 8.22F, 417.82F, 0.0F, 416.85F);
			path.cubicTo(46.49F, 446.66F, 101.7F, 464.05F, 161.02F, 464.05F);
			path.cubicTo(354.23F, 464.05F, 459.89F, 303.98F, 459.89F, 165.17F);
			path.cubicTo(459.89F, 160.62F, 459.79F, 156.09F, 459.58F, 151.58F);
			// This last curve ends at the starting point (512, 97.21), closing the outline.
			path.cubicTo(480.11F, 136.78F, 497.92F, 118.28F, 512.0F, 97.21F);
			path.transform(matrix);
			// In outline mode the fill is skipped and the stroke paint gets the shared colour and
			// width; the stroke pass below runs in both modes.
			if (outlineMode) {
				strokePaint.setColor(strokeColor);
				strokePaint.setStrokeWidth(strokeWidth);
			}
			else c.drawPath(path, fillPaint);
			c.drawPath(path, strokePaint);
c.restore();
setupPaints(3, 2, 0, 1);
c.restore();
setupPaints(3, 2, 0, 1);
// Every save from here on is matched by an immediate restore, so the save count reached at the
// start of draw is unchanged.
c.save();
c.restore();
setupPaints(3, 2, 0, 1);
c.save();
c.restore();
setupPaints(3, 2, 0, 1);
c.save();
c.restore();
setupPaints(3, 2, 0, 1);
c.save();
c.restore();
setupPaints(3, 2, 0, 1);
c.save();
c.restore();
setupPaints(3, 2, 0, 1);
c.save();
c.restore();
setupPaints(3, 2, 0, 1);
c.save();
c.restore();
setupPaints(3, 2, 0, 1);
c.save();
c.restore();
setupPaints(3, 2, 0, 1);
c.save();
c.restore();
setupPaints(3, 2, 0, 1);
c.save();
c.restore();
setupPaints(3, 2, 0, 1);
c.save();
c.restore();
setupPaints(3, 2, 0, 1);
c.save();
c.restore();
setupPaints(3, 2, 0, 1);
c.save();
c.restore();
setupPaints(3, 2, 0, 1);
c.save();
c.restore();
setupPaints(3, 2, 0, 1);
c.save();
c.restore();
setupPaints(3, 2, 0, 1);
c.save();
c.restore();
setupPaints(3, 2, 0, 1);
// These last two restores undo the first two saves of draw, returning the canvas to the caller's
// translation.
c.restore();
setupPaints();
c.restore();
	}

	// Draws only the outline, using the shared stroke colour and width.
	@Override
	public void drawStroke(Canvas c, float w, float h, float li, float ti, boolean rtl) {
		// The flag is static on Icon, so while it is set any icon that reads it draws outline
		// only; it is cleared only if draw returns normally.
		outlineMode = true;
		draw(c, w, h, li, ti, rtl);
		outlineMode = false;
	}
}
