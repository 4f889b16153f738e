/*
 * Fills one closed shape, a wavy top edge over a flat bottom, fitted and centred in a given
 * rectangle. draw uses the smaller of width/511 and height/204 as a uniform scale and centres the
 * 511 × 204 box. It then scales the static path through the static matrix and draws it with paints
 * from setupPaints. Only the fill shows, in the colour that reset leaves, because the stroke is
 * transparent.
 */
package app.icons;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

public class WaveIcon2 extends Icon
{
	public static final Matrix matrix = new Matrix();
	public static final Paint fillPaint = new Paint();
	public static final Paint strokePaint = new Paint();
	public static final Path path = new Path();
	public static float scale;
	
	// Resets both paints, then applies each listed option in order
	public static void setupPaints(Integer ...op)
	{
		fillPaint.reset(); strokePaint.reset();
		if (colorFilter != null) {fillPaint.setColorFilter(colorFilter); strokePaint.setColorFilter(colorFilter);}
		fillPaint.setAntiAlias(true); strokePaint.setAntiAlias(true);
		fillPaint.setStyle(Paint.Style.FILL); strokePaint.setStyle(Paint.Style.STROKE);
		for (int val : op)
		{
			switch (val)
			{
				case 0: strokePaint.setStrokeJoin(Paint.Join.MITER); break;
				// Reads the static scale, so draw sets scale before any call with this option.
				case 1: strokePaint.setStrokeMiter(4 * scale); break;
				case 2: strokePaint.setStrokeCap(Paint.Cap.BUTT); break;
				case 3: strokePaint.setColor(Color.argb(0, 0, 0, 0)); break;
			}
		}
	}
	
	@Override public void draw(Canvas canvas, float width, float height, float x, float y, boolean move)
	{
		// The box is wide and short: width 511 and height 511 give min(1, 2.5) = 1.
		scale = (width / 511 < height / 204) ? width / 511 : height / 204;
		
		setupPaints();
		canvas.save();
		// With those sizes, the shape sits (511 − 204) / 2 = 153.5 pixels below y.
		canvas.translate(x + (width - 511 * scale) / 2, y + (height - 204 * scale) / 2);
		matrix.reset();
		matrix.setScale(scale, scale);

		setupPaints(3, 2, 0, 1);
		canvas.save();
			canvas.scale(1f, 1f);
			setupPaints(3, 2, 0, 1);
			canvas.save();
				path.reset();
				path.moveTo(0.00f, 82.12f);
				path.cubicTo(0.00f, 82.120f, 48.44f, 95.780000f, 123.99f, 76.720000f);
				path.cubicTo(184.68f, 60.350000f, 230.810000f, 34.880000f, 263.54f, 18.61f);
				path.cubicTo(304.62f, -2.0600f, 332.08f, -0.02f, 358.03f, 0.11f);
				path.cubicTo(391.48f, 1.6700f, 427.95f, 12.910000f, 449.81f, 21.64f);
				path.cubicTo(461.920000f, 25.54f, 474.940000f, 31.400f, 484.93f, 35.70f);
				path.cubicTo(500.69f, 42.47f, 511.51f, 48.26f, 511.51f, 48.26f);
				// The right edge drops straight to the flat bottom at 204.2, which then runs back
				// to the left edge.
				path.lineTo(511.51f, 204.20f);
				path.cubicTo(511.510000f, 204.20f, 87.47f, 204.20f, 0.17f, 204.20f);
				path.cubicTo(0.52f, 204.550000f, 0.000f, 82.120000f, 0.00f, 82.12f);
				path.transform(matrix);
				canvas.drawPath(path, fillPaint);
				canvas.drawPath(path, strokePaint);
			canvas.restore();
			setupPaints(3, 2, 0, 1);
		canvas.restore();
		// Leaves the shared paints in their base state before the centring translate is popped.
		setupPaints();
		canvas.restore();
	}
}
