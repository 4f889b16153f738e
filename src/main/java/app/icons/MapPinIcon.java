/*
 * Draws a pin-like outline with a keyhole and a slot cut out of it, fitted and centred in a given
 * rectangle. draw picks a uniform scale for a 512-unit box and centres it. It then enlarges the
 * canvas by 2.3 because the path uses smaller units, scales the static path through the static
 * matrix, and fills and strokes it with static paints. drawStroke calls draw with outlineMode
 * raised, so only a stroke in the shared colour and width is drawn. setupPaints here applies no
 * colour filter.
 */
package app.icons;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

public class MapPinIcon extends Icon
{
	public static final Matrix matrix = new Matrix();
	public static final Paint fillPaint = new Paint();
	public static final Paint strokePaint = new Paint();
	public static final Path path = new Path();
	/**
	 * Set at the start of each draw and read by option 2 for the miter limit.
	 */
	public static float scale;
	
	// Resets both paints, then applies each listed option in order
	public static void setupPaints(Integer ...op)
	{
		fillPaint.reset(); strokePaint.reset();
		fillPaint.setAntiAlias(true); strokePaint.setAntiAlias(true);
		fillPaint.setStyle(Paint.Style.FILL); strokePaint.setStyle(Paint.Style.STROKE);
		for(int val : op)
		{
			switch(val)
			{
				case 0: fillPaint.setColor(Color.parseColor("#000000")); break;
				case 1: strokePaint.setStrokeJoin(Paint.Join.MITER); break;
				case 2: strokePaint.setStrokeMiter(4 * scale); break;
				case 3: strokePaint.setStrokeCap(Paint.Cap.BUTT); break;
				// Alpha 0 hides the stroke unless outline mode replaces its colour.
				case 4: strokePaint.setColor(Color.argb(0, 0, 0, 0)); break;
			}
		}
	}
	
	@Override public void draw(Canvas canvas, float width, float height, float x, float y, boolean move)
	{
		// Width 300 and height 600 give min(0.586, 1.17), so scale ≈ 0.586.
		scale = (width / 512 < height / 512) ? width / 512 : height / 512;
		
		setupPaints();
		canvas.save();
		// With those sizes, x stays put and y moves down by (600 − 300) / 2 = 150.
		canvas.translate(x + (width - 512 * scale) / 2, y + (height - 512 * scale) / 2);
		matrix.reset();
		matrix.setScale(scale, scale);
		
		String fillColor;
		
		setupPaints(4, 3, 1, 2);
		fillColor = "#000000";
		
		canvas.save();
			// The path reaches about x 210 and y 222; × 2.3 gives about 483 and 511, so it fits
			// the 512-unit box.
			canvas.scale(2.3f, 2.3f);
			canvas.save();
				// fillColor is set once above and reapplied after each paint reset.
				fillPaint.setColor(Color.parseColor(fillColor));
				path.reset();
				// The outer outline runs counter-clockwise on screen: up the right side, left
				// along the top, down the left and back round the point at the bottom.
				path.moveTo(209.13f, 109.1f);
				path.cubicTo(208.4f, 94.01f, 202.5f, 79.82f, 192.8f, 69.14f);
				path.cubicTo(186.55f, 62.27f, 178.84f, 57.32f, 170.84f, 54.59f);
				path.lineTo(170.84f, 0.0f);
				path.lineTo(49.84f, 0.0f);
				path.lineTo(49.84f, 54.96f);
				path.cubicTo(42.84f, 57.75f, 35.21f, 62.55f, 29.22f, 69.14f);
				path.cubicTo(19.52f, 79.82f, 13.87f, 94.01f, 13.14f, 109.1f);
				path.cubicTo(12.42f, 124.12f, 15.9f, 137.18f, 24.33f, 151.47f);
				path.cubicTo(37.9f, 174.46f, 105.64f, 218.63f, 108.52f, 220.50f);
				path.lineTo(111.25f, 222.27f);
				path.lineTo(113.98f, 220.5f);
				path.cubicTo(116.84f, 218.64f, 184.33f, 174.65f, 197.98f, 151.46f);
				path.cubicTo(206.41f, 137.15f, 209.84f, 124.08f, 209.13f, 109.1f);
				// This keyhole contour and the rectangular slot after it both run clockwise,
				// opposite to the outer outline, so the winding fill leaves them as holes.
				path.moveTo(100.77f, 132.88f);
				path.cubicTo(98.27f, 130.04f, 96.98f, 126.53f, 96.98f, 123.0f);
				path.cubicTo(96.98f, 115.28f, 103.35f, 109.0f, 111.13f, 109.0f);
				path.cubicTo(118.76f, 109.0f, 124.99f, 115.28f, 124.99f, 123.0f);
				path.cubicTo(124.99f, 127.12f, 123.45f, 130.4f, 120.74f, 132.74f);
				path.lineTo(118.84f, 134.24f);
				path.lineTo(118.84f, 162.0f);
				path.lineTo(101.84f, 162.0f);
				path.lineTo(101.84f, 134.3f);
				path.lineTo(100.77f, 132.88f);
				path.moveTo(145.84f, 25.0f);
				path.lineTo(145.84f, 53.09f);
				path.cubicTo(129.84f, 56.17f, 116.94f, 65.85f, 110.92f, 71.16f);
				path.cubicTo(104.92f, 65.66f, 91.84f, 55.65f, 74.84f, 52.86f);
				path.lineTo(74.84f, 25.0f);
				path.lineTo(145.84f, 25.0f);
				// Scaling the points keeps strokeWidth independent of scale, but the 2.3 canvas
				// scale still widens it.
				path.transform(matrix);
				if (move)
				{
					fillPaint.setXfermode(xfermode);
					strokePaint.setXfermode(xfermode);
				}
				
				// Outline mode skips the fill and gives the transparent stroke the shared colour
				// and width.
				if (outlineMode)
				{
					strokePaint.setColor(strokeColor);
					strokePaint.setStrokeWidth(strokeWidth);
				}
				else canvas.drawPath(path, fillPaint);
				
				canvas.drawPath(path, strokePaint);
			canvas.restore();
			// Resetting discards any xfermode and outline colour set for this pass.
			setupPaints(4, 3, 1, 2);
			fillPaint.setColor(Color.parseColor(fillColor));
			canvas.save();
			canvas.restore();
			setupPaints(4, 3, 1, 2, 0);
			canvas.save();
			canvas.restore();
			setupPaints(4, 3, 1, 2, 0);
			canvas.save();
			canvas.restore();
			setupPaints(4, 3, 1, 2, 0);
			canvas.save();
			canvas.restore();
			setupPaints(4, 3, 1, 2, 0);
			canvas.save();
			canvas.restore();
			setupPaints(4, 3, 1, 2, 0);
			canvas.save();
			canvas.restore();
			setupPaints(4, 3, 1, 2, 0);
			canvas.save();
			canvas.restore();
			setupPaints(4, 3, 1, 2, 0);
			canvas.save();
			canvas.restore();
			setupPaints(4, 3, 1, 2, 0);
			canvas.save();
			canvas.restore();
			setupPaints(4, 3, 1, 2, 0);
			canvas.save();
			canvas.restore();
			setupPaints(4, 3, 1, 2, 0);
			canvas.save();
			canvas.restore();
			setupPaints(4, 3, 1, 2, 0);
			canvas.save();
			canvas.restore();
			setupPaints(4, 3, 1, 2, 0);
			canvas.save();
			canvas.restore();
			setupPaints(4, 3, 1, 2, 0);
			canvas.save();
			canvas.restore();
			setupPaints(4, 3, 1, 2, 0);
			canvas.save();
			canvas.restore();
			setupPaints(4, 3, 1, 2, 0);
		// Pops the 2.3 scale; the last restore pops the centring translate.
		canvas.restore();
		setupPaints();
		canvas.restore();
	}
	
	@Override public void drawStroke(Canvas canvas, float width, float height, float x, float y, boolean move)
	{
		// Raised only for the duration of draw, which reads it to skip the fill.
		outlineMode = true;
		draw(canvas, width, height, x, y, move);
		outlineMode = false;
	}
}
