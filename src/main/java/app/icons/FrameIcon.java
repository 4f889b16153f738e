/*
 * Draws a rounded square border with diagonal bands inside it, fitted and centred in a given
 * rectangle. The shape is laid out in design units. draw picks a uniform scale, shifts the canvas
 * to centre the 512-unit box and loads the scale into the static matrix. It then rebuilds the
 * static path and fills and strokes it with the static paints that setupPaints configures. All
 * these objects and scale are static, so every FrameIcon shares them, and draw must set scale
 * before any setupPaints call whose options read it. drawStroke reuses draw with outlineMode
 * raised, so only a coloured stroke is drawn.
 */
package app.icons;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

public class FrameIcon extends Icon
{
	/**
	 * Holds only the uniform scale, which is applied to the path points rather than to the canvas.
	 */
	public static final Matrix matrix = new Matrix();
	public static final Paint fillPaint = new Paint();
	public static final Paint strokePaint = new Paint();
	public static final Path path = new Path();
	/**
	 * Written at the start of each draw and read by option 2, so the miter limit follows the most
	 * recent draw.
	 */
	public static float scale;
	
	// Resets both paints, gives them the shared colour filter if one is set, then applies each
	// listed option in order
	public static void setupPaints(Integer ...op)
	{
		fillPaint.reset(); strokePaint.reset();
		if (colorFilter != null) { fillPaint.setColorFilter(colorFilter); strokePaint.setColorFilter(colorFilter); }
		fillPaint.setAntiAlias(true); strokePaint.setAntiAlias(true);
		fillPaint.setStyle(Paint.Style.FILL); strokePaint.setStyle(Paint.Style.STROKE);
		for (int val : op)
		{
			switch (val)
			{
				case 0: fillPaint.setColor(Color.parseColor("#000000")); break;
				case 1: strokePaint.setStrokeJoin(Paint.Join.MITER); break;
				// Sets a miter limit of 4 design units in pixels: at scale 0.5 this is 2.
				case 2: strokePaint.setStrokeMiter(4 * scale); break;
				case 3: strokePaint.setStrokeCap(Paint.Cap.BUTT); break;
				// A fully transparent stroke, so outside outline mode the stroke pass draws
				// nothing visible.
				case 4: strokePaint.setColor(Color.argb(0, 0, 0, 0)); break;
			}
		}
	}
	
	@Override public void draw(Canvas canvas, float width, float height, float x, float y, boolean move)
	{
		// Taking the smaller ratio keeps the whole 512-unit box inside the target: width 256 and
		// height 512 give 0.5 and 1.0, so scale is 0.5.
		scale = (width / 512 < height / 512) ? width / 512 : height / 512;
		
		setupPaints();
		canvas.save();
		// Centres the scaled box along the axis with room to spare: with the sizes above, x is
		// unchanged and y moves down by (512 − 256) / 2 = 128.
		canvas.translate(x + (width - 512 * scale) / 2, y + (height - 512 * scale) / 2);
		matrix.reset();
		matrix.setScale(scale, scale);
		
		String fillColor;
		
		setupPaints(4, 3, 1, 2);
		canvas.save();
			// Shrinks on top of the matrix scale because the path spans 612 units; 612 × 0.84 ≈
			// 514, about the size of the 512 box.
			canvas.scale(.84f, .84f);
			setupPaints(4, 3, 1, 2);
			fillColor = "#000000";
			canvas.save();
				canvas.save();
					// None of the options above touch the fill colour, so opaque black is set
					// here.
					fillPaint.setColor(Color.parseColor(fillColor));
					path.reset();
					// The first two contours are nested rounded rectangles running in opposite
					// directions. Under the default winding fill, the 32-unit band between them
					// fills and the inside cancels to zero.
					path.moveTo(530.53f, 32.08f);
					path.cubicTo(557.77f, 32.08f, 579.92f, 54.23f, 579.92f, 81.47f);
					path.lineTo(579.92f, 530.630000f);
					path.cubicTo(579.92f, 557.81f, 557.76f, 579.92f, 530.53f, 579.92f);
					path.lineTo(81.36f, 579.92f);
					path.cubicTo(54.19f, 579.92f, 32.07f, 557.81f, 32.07f, 530.63f);
					path.lineTo(32.07f, 81.47f);
					path.cubicTo(32.07f, 54.23f, 54.19f, 32.08f, 81.36f, 32.08f);
					path.lineTo(530.53f, 32.08f);
					path.moveTo(530.53f, 0.0f);
					path.lineTo(81.36f, 0.0f);
					path.cubicTo(36.57f, 0.0f, 0.0f, 36.57f, 0.0f, 81.47f);
					path.lineTo(0.0f, 530.63f);
					path.cubicTo(0.0f, 575.54f, 36.57f, 612.0f, 81.36f, 612.0f);
					path.lineTo(530.53f, 612.0f);
					path.cubicTo(575.43f, 612.0f, 612.0f, 575.54f, 612.0f, 530.640000f);
					path.lineTo(612.0f, 81.470000f);
					path.cubicTo(612.0f, 36.57f, 575.43f, 0.0f, 530.53f, 0.0f);
					path.lineTo(530.53f, 0.0f);
					// Each remaining contour lies inside the inner rectangle, where the winding
					// sum is zero, so it fills whichever way it runs; an unclosed contour is
					// closed implicitly by the fill.
					path.moveTo(292.31f, 557.58f);
					path.lineTo(292.31f, 487.440000f);
					path.lineTo(218.06f, 557.580000f);
					path.lineTo(292.31f, 557.58f);
					path.moveTo(431.85f, 557.58f);
					path.lineTo(431.85f, 355.48f);
					path.lineTo(319.8f, 461.45f);
					path.lineTo(319.8f, 557.58f);
					path.lineTo(431.85f, 557.58f);
					path.moveTo(530.53f, 557.58f);
					path.cubicTo(545.45f, 557.58f, 557.58f, 545.5f, 557.58f, 530.640000f);
					path.lineTo(557.58f, 236.720000f);
					path.lineTo(459.32f, 329.52f);
					path.lineTo(459.32f, 557.58f);
					path.lineTo(530.53f, 557.58f);
					path.lineTo(530.53f, 557.58f);
					path.moveTo(178.10f, 557.58f);
					path.lineTo(557.580000f, 198.880000f);
					path.lineTo(557.58f, 81.48f);
					path.cubicTo(557.58f, 66.56f, 545.44f, 54.42f, 530.53f, 54.42f);
					path.lineTo(469.18f, 54.42f);
					path.lineTo(54.42f, 446.48f);
					path.lineTo(54.42f, 530.640000f);
					path.cubicTo(54.42f, 545.49f, 66.5f, 557.57f, 81.36f, 557.57f);
					path.lineTo(178.1f, 557.57f);
					path.moveTo(319.8f, 157.95f);
					path.lineTo(429.19f, 54.42f);
					path.lineTo(319.8f, 54.42f);
					path.lineTo(319.8f, 157.95f);
					path.moveTo(180.16f, 289.99f);
					path.lineTo(292.310000f, 183.910000f);
					path.lineTo(292.31f, 54.42f);
					path.lineTo(180.16f, 54.42f);
					path.lineTo(180.16f, 289.99f);
					path.moveTo(54.420f, 408.78f);
					path.lineTo(152.680f, 315.84f);
					path.lineTo(152.680f, 54.420f);
					path.lineTo(81.360f, 54.420f);
					path.cubicTo(66.510f, 54.420f, 54.4200f, 66.56f, 54.420f, 81.48f);
					path.lineTo(54.42f, 408.78f);
					path.lineTo(54.42f, 408.78f);
					// Scaling the points rather than the canvas keeps strokeWidth from growing
					// with scale, though the 0.84 canvas scale still applies to it.
					path.transform(matrix);
					if (move)
					{
						// The blend mode for move comes from Icon and is set on both paints before
						// either one draws.
						fillPaint.setXfermode(xfermode);
						strokePaint.setXfermode(xfermode);
					}
					// In outline mode the fill is skipped and the otherwise transparent stroke
					// takes the shared colour and width.
					if (outlineMode)
					{
						strokePaint.setColor(strokeColor);
						strokePaint.setStrokeWidth(strokeWidth);
					}
					else canvas.drawPath(path, fillPaint);
					canvas.drawPath(path, strokePaint);
				canvas.restore();
				// The paints are reset right after the restore, so the xfermode and outline colour
				// do not carry over to later drawing.
				setupPaints(4, 3, 1, 2);
				fillPaint.setColor(Color.parseColor(fillColor));
			canvas.restore();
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
		// Drops the 0.84 scale; the final restore below drops the centring translate, leaving the
		// canvas as the caller passed it.
		canvas.restore();
		setupPaints();
		canvas.restore();
	}
	
	@Override public void drawStroke(Canvas canvas, float width, float height, float x, float y, boolean move)
	{
		// draw reads this flag to choose stroke-only drawing, and it is lowered again once draw
		// returns.
		outlineMode = true;
		draw(canvas, width, height, x, y, move);
		outlineMode = false;
	}
}
