/*
 * Draws one closed four-curve shape from a 510 by 504 design box. The shape is scaled uniformly to
 * fit the target size, centred, and shifted by dx and dy. draw resets the static paints, sets a
 * transparent stroke, builds the path and scales it through the static matrix. It then draws the
 * path with both paints. The paints, path, matrix and scale are static and shared by all
 * instances.
 */
package app.icons;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.Path;

public class DropIcon extends Icon {

	public static float scale;

	public final static Matrix matrix = new Matrix();
	public final static Paint fillPaint = new Paint();
	public final static Paint strokePaint = new Paint();
	public final static Path path = new Path();

	// Resets both paints, then applies each numbered paint setting in order
	public static void applyPaintFlags(final Integer... flags) {
		fillPaint.reset();
		strokePaint.reset();

		if (colorFilter != null) {
			fillPaint.setColorFilter(colorFilter);
			strokePaint.setColorFilter(colorFilter);
		}

		fillPaint.setAntiAlias(true);
		strokePaint.setAntiAlias(true);
		fillPaint.setStyle(Style.FILL);
		strokePaint.setStyle(Style.STROKE);
		for (final int flag : flags) switch (flag) {
			case 0:
				strokePaint.setStrokeJoin(Join.MITER);
				break;
			case 1:
				strokePaint.setStrokeMiter(4 * scale);
				break;
			case 2:
				strokePaint.setStrokeCap(Cap.BUTT);
				break;
			case 3:
				strokePaint.setColor(Color.argb(0, 0, 0, 0));
				break;
		}
	}

	@Override
	public void draw(final Canvas canvas, final float width, final float height, final float dx, final float dy, final boolean useXfermode) {
		float scaleW = width / 510;
		float scaleH = height / 504;
		// For example, width 255 and height 504 give ratios 0.5 and 1, so scale is 0.5. The shape
		// is then centred vertically with an offset of (504 - 252) / 2 = 126.
		scale = scaleW < scaleH ? scaleW : scaleH;

		applyPaintFlags();
		canvas.save();
		canvas.translate((width - scale * 510) / 2f + dx, (height - scale * 504) / 2f + dy);

		matrix.reset();
		matrix.setScale(scale, scale);

		canvas.save();
		// The stroke is fully transparent, so the stroke pass adds nothing visible and the fill
		// alone shows the shape.
		strokePaint.setColor(Color.argb(0, 0, 0, 0));
		strokePaint.setStrokeCap(Cap.BUTT);
		strokePaint.setStrokeJoin(Join.MITER);
		strokePaint.setStrokeMiter(scale * 4);
		canvas.scale(1f, 1f);
		// Only the path is scaled, not the canvas, so offsets in design units are multiplied by
		// scale.
		canvas.translate(0.5f * scale, -6.67f * scale);
		canvas.save();
		fillPaint.setColor(Color.parseColor("#010101"));

		path.reset();
		path.moveTo(246.01f, 6.88f);

		path.cubicTo(246.01f, 6.88f, 506.66f, 237.64f, 510.25f, 253.19f);

		path.cubicTo(513.83f, 268.73f, 371.55f, 531.77f, 236.44f, 510.25f);

		path.cubicTo(102.1f, 488.85f, 2.1f, 271.12f, -0.29f, 251.99f);

		path.cubicTo(35.58f, 218.51f, 246.01f, 6.88f, 246.01f, 6.88f);
		// Scales the freshly reset path in place, so repeated draw calls do not compound the
		// scale.
		path.transform(matrix);

		canvas.drawPath(path, fillPaint);
		canvas.drawPath(path, strokePaint);
		canvas.restore();

		applyPaintFlags(3, 2, 0, 1);
		fillPaint.setColor(Color.parseColor("#010101"));
		// Undoes the offset translate, and the final restore then undoes the centring.
		canvas.restore();

		applyPaintFlags();
		canvas.restore();
	}
}
