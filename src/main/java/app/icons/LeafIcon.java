/*
 * Fills a single closed shape with straight top and right edges and a curved left and lower edge,
 * fitted and centred in a given rectangle. draw takes the smaller of width/503 and height/512 as a
 * uniform scale and centres the box with a fixed pixel nudge. It then scales the static path
 * through the static matrix and draws it with paints from setupPaints. Only the fill shows, in the
 * colour that reset leaves, because the stroke is made transparent.
 */
package app.icons;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

public class LeafIcon extends Icon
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
				// Reads the static scale, which is why draw sets scale before calling setupPaints
				// with this option.
				case 1: strokePaint.setStrokeMiter(4 * scale); break;
				case 2: strokePaint.setStrokeCap(Paint.Cap.BUTT); break;
				case 3: strokePaint.setColor(Color.argb(0, 0, 0, 0)); break;
			}
		}
	}
	
	@Override public void draw(Canvas canvas, float width, float height, float x, float y, boolean move)
	{
		// The design box is 503 wide by 512 tall: width 1006 and height 512 give min(2, 1) = 1.
		scale = (width / 503 < height / 512) ? width / 503 : height / 512;
		
		setupPaints();
		canvas.save();
		// The +9 and −6 are unscaled pixels added after centring; with the sizes above, x moves by
		// (1006 − 503) / 2 + 9 = 260.5.
		canvas.translate(x + (width - 503 * scale) / 2 + 9, y + (height - 512 * scale) / 2 - 6);
		matrix.reset();
		matrix.setScale(scale, scale);
		
		setupPaints(3, 2, 0, 1);
		canvas.save();
			// Shifts the shape down by 0.13 design units, converted to pixels by scale.
			canvas.translate(0, 0.13f * scale);
			canvas.scale(1f, 1f);
			setupPaints(3, 2, 0, 1);
			canvas.save();
				path.reset();
				path.moveTo(51.30f, 455.930000f);
				path.cubicTo(51.30f, 455.93f, -31.91f, 393.42f, 14.33f, 350.49f);
				path.cubicTo(33.18f, 337.530000f, 50.60f, 333.5f, 57.57f, 331.38f);
				path.cubicTo(109.17f, 307.93f, 88.85f, 243.43f, 88.56f, 202.05f);
				path.cubicTo(87.60f, 162.65f, 62.64f, 17.670000f, 50.27f, 0.00f);
				path.cubicTo(50.86f, 0.00f, 503.25f, 0.00f, 503.25f, 0.00f);
				path.lineTo(503.25f, 506.0f);
				path.cubicTo(503.25f, 506.0f, 329.18f, 516.01f, 262.91f, 510.120f);
				path.cubicTo(235.23f, 502.470000f, 183.83f, 498.34f, 172.7900f, 457.69f);
				path.cubicTo(154.23f, 388.3300f, 111.23f, 404.6800f, 92.68f, 417.05f);
				path.cubicTo(69.85f, 431.19f, 51.30f, 455.9300f, 51.30f, 455.93f);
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
