/*
 * Draws one closed curved shape from a 512 by 500 design box. The shape is scaled to fit the given
 * width and height, centred, and then shifted by dx and dy. draw picks a uniform scale, scales the
 * path through the static matrix, and fills and strokes it. drawStroke reruns draw with the
 * inherited outline flag set, so the shape is stroked but not filled. The scale, matrix, paints
 * and path are static, so all instances share them and each call overwrites them.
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

public class CrescentIcon extends Icon {

	/**
	 * Holds the last scale chosen by draw, which applyPaintFlags reads for the miter limit, so
	 * draw must set it before those flags are applied.
	 */
	public static float scale;

	public final static Matrix matrix = new Matrix();
	public final static Paint fillPaint = new Paint();
	public final static Paint strokePaint = new Paint();
	public final static Path path = new Path();

	// Resets both paints, then applies each numbered paint setting in order
	public static void applyPaintFlags(final Integer... flags) {
		fillPaint.reset();
		strokePaint.reset();

		// Paint.reset clears any color filter, so the inherited filter is set again after each
		// reset.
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
		float scaleW = width / 512;
		float scaleH = height / 500;
		// Taking the smaller ratio keeps the whole box visible: width 1024 and height 500 give
		// ratios 2 and 1, so scale is 1.
		scale = scaleW < scaleH ? scaleW : scaleH;

		applyPaintFlags();
		canvas.save();
		// Centres the scaled box; in that example the x offset is (1024 - 512) / 2 = 256 plus dx.
		canvas.translate((width - scale * 512) / 2f + dx, (height - scale * 500) / 2f + dy);

		matrix.reset();
		matrix.setScale(scale, scale);

		canvas.save();
		// This stroke color is fully transparent, so the stroke pass below only shows when outline
		// mode replaces the color.
		strokePaint.setColor(Color.argb(0, 0, 0, 0));
		strokePaint.setStrokeCap(Cap.BUTT);
		strokePaint.setStrokeJoin(Join.MITER);
		strokePaint.setStrokeMiter(scale * 4);
		// Only the path is scaled, not the canvas, so offsets given in design units are multiplied
		// by scale here.
		canvas.translate(scale * 0.26f, 0);
		canvas.scale(1f, 1f);
		canvas.save();
		fillPaint.setColor(Color.parseColor("#010101"));

		path.reset();
		path.moveTo(357.81f, 1.35f);

		path.cubicTo(266.53f, -10.3f, 134.95f, 55.49f, 56.43f, 115.48f);

		path.cubicTo(7.13f, 153.15f, -22.24f, 231.82f, 20.98f, 334.87f);

		path.cubicTo(64.19f, 437.91f, 169.45f, 493.31f, 217.1f, 497.75f);

		path.cubicTo(265.98f, 502.3f, 310.67f, 508.42f, 374.44f, 456.75f);

		path.cubicTo(438.7f, 404.67f, 517.37f, 238.47f, 511.83f, 174.2f);

		path.cubicTo(512.94f, 114.92f, 461.97f, 14.65f, 357.81f, 1.35f);
		// Scales the path points in place; because the path is rebuilt from reset on each call,
		// the scaling never compounds.
		path.transform(matrix);

		if (outlineMode) {
			strokePaint.setColor(strokeColor);
			strokePaint.setStrokeWidth(strokeWidth);
		} else {
			canvas.drawPath(path, fillPaint);
		}
		canvas.drawPath(path, strokePaint);
		canvas.restore();

		applyPaintFlags(3, 2, 0, 1);
		fillPaint.setColor(Color.parseColor("#010101"));
		// Pops the state saved before the 0.26 offset, and the last restore below undoes the
		// centring translate.
		canvas.restore();

		applyPaintFlags();
		canvas.restore();
	}

	@Override
	public void drawStroke(final Canvas c, final float w, final float h, final float x, final float y, final boolean xfermode) {
		outlineMode = true;
		draw(c, w, h, x, y, xfermode);
		outlineMode = false;
	}
}
