/*
 * Draws a figure made of two closed paths, fitted into a 512 by 512 box and then shrunk by 0.58.
 * draw computes a uniform scale, centres the box, and scales each path through the static matrix.
 * It then fills and strokes each path, optionally with the inherited transfer mode. drawStroke
 * sets the inherited outline flag around draw, so each path is stroked with the stroke color and
 * width instead of filled. The paints, path, matrix and scale are static and shared, and each save
 * in draw is matched by a restore.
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

public class LinkIcon extends Icon {

	public static float scale;

	public final static Matrix matrix = new Matrix();
	public final static Paint fillPaint = new Paint();
	public final static Paint strokePaint = new Paint();
	public final static Path path = new Path();

	// Resets both paints, then applies each numbered paint setting in order
	public static void applyPaintFlags(final Integer... flags) {
		fillPaint.reset();
		strokePaint.reset();

		// With no flags, only anti-aliasing and the fill and stroke styles remain after the reset,
		// and flag values outside 0 to 4 are ignored.
		fillPaint.setAntiAlias(true);
		strokePaint.setAntiAlias(true);
		fillPaint.setStyle(Style.FILL);
		strokePaint.setStyle(Style.STROKE);
		for (final int flag : flags) switch (flag) {
			case 0:
				fillPaint.setColor(Color.parseColor("#000000"));
				break;
			case 1:
				strokePaint.setStrokeJoin(Join.MITER);
				break;
			case 2:
				strokePaint.setStrokeMiter(4 * scale);
				break;
			case 3:
				strokePaint.setStrokeCap(Cap.BUTT);
				break;
			case 4:
				strokePaint.setColor(Color.argb(0, 0, 0, 0));
				break;
		}
	}

	@Override
	public void draw(final Canvas canvas, final float width, final float height, final float dx, final float dy, final boolean useXfermode) {
		float scaleW = width / 512;
		float scaleH = height / 512;
		// Both sides use 512, so the smaller of width and height decides: 300 by 200 gives a scale
		// of 200 / 512 = 0.390625.
		scale = scaleW < scaleH ? scaleW : scaleH;

		applyPaintFlags();
		canvas.save();
		// In that example the x offset is (300 - 200) / 2 = 50 plus dx, and the y offset is just
		// dy.
		canvas.translate((width - scale * 512) / 2f + dx, (height - scale * 512) / 2f + dy);

		matrix.reset();
		matrix.setScale(scale, scale);

		canvas.save();
		strokePaint.setColor(Color.argb(0, 0, 0, 0));
		strokePaint.setStrokeCap(Cap.BUTT);
		strokePaint.setStrokeJoin(Join.MITER);
		strokePaint.setStrokeMiter(scale * 4);
		// Scales about the already centred origin, so path points are multiplied by scale and then
		// by 0.58; at scale 1, x 878.43 lands near 509.5.
		canvas.scale(0.58f, 0.58f);
		canvas.save();
		canvas.save();
		canvas.save();
		fillPaint.setColor(Color.parseColor("#000000"));

		path.reset();
		path.moveTo(447.02f, 0);
		path.cubicTo(447.52f, 6.5f, 447.72f, 13, 447.72f, 19.5f);
		path.cubicTo(447.72f, 88.9f, 420.72f, 154.1f, 371.63f, 203.2f);
		path.lineTo(293.52f, 281.3f);
		path.cubicTo(252.92f, 321.9f, 230.62f, 375.8f, 230.62f, 433.2f);
		path.cubicTo(230.62f, 490.6f, 252.92f, 544.5f, 293.52f, 585.1f);
		path.cubicTo(334.13f, 625.7f, 388.02f, 648, 445.43f, 648);
		path.cubicTo(502.82f, 648, 556.73f, 625.7f, 597.32f, 585.1f);
		path.lineTo(675.43f, 507);
		path.cubicTo(724.53f, 457.9f, 789.73f, 430.9f, 859.13f, 430.9f);
		path.cubicTo(865.63f, 430.9f, 872.02f, 431.1f, 878.43f, 431.6f);
		path.cubicTo(876.53f, 321.7f, 833.73f, 212.5f, 749.82f, 128.6f);
		path.cubicTo(666.02f, 44.8f, 556.83f, 2, 447.02f, 0);
		path.transform(matrix);
		// This is set after applyPaintFlags because Paint.reset clears the transfer mode, and the
		// next reset clears it again.
		if (useXfermode) {
			fillPaint.setXfermode(xfermode);
			strokePaint.setXfermode(xfermode);
		}
		if (outlineMode) {
			strokePaint.setColor(strokeColor);
			strokePaint.setStrokeWidth(strokeWidth);
		} else {
			canvas.drawPath(path, fillPaint);
		}
		// In fill mode the stroke color is transparent, so this pass is invisible, while in
		// outline mode it is the only visible pass.
		canvas.drawPath(path, strokePaint);
		canvas.restore();

		// Clears the first path's transfer mode and outline settings before the second path sets
		// its own.
		applyPaintFlags(4, 3, 1, 2);
		fillPaint.setColor(Color.parseColor("#000000"));

		canvas.save();
		// The second path reuses the same Path object, so this reset discards the first path's
		// scaled points.
		path.reset();
		path.moveTo(707.23f, 538.8f);
		path.lineTo(629.13f, 616.9f);
		path.cubicTo(580.02f, 666, 514.83f, 693, 445.43f, 693);
		path.cubicTo(376.02f, 693, 310.82f, 666, 261.73f, 616.9f);
		path.cubicTo(212.63f, 567.8f, 185.63f, 502.6f, 185.63f, 433.2f);
		path.cubicTo(185.63f, 363.8f, 212.63f, 298.6f, 261.73f, 249.5f);
		path.lineTo(339.83f, 171.4f);
		path.cubicTo(380.43f, 130.8f, 402.73f, 76.9f, 402.73f, 19.5f);
		path.cubicTo(402.73f, 13.5f, 402.43f, 7.5f, 401.93f, 1.5f);
		path.cubicTo(302.23f, 9.9f, 204.83f, 52.3f, 128.63f, 128.6f);
		path.cubicTo(-42.88f, 300.1f, -42.88f, 578.2f, 128.63f, 749.8f);
		path.cubicTo(300.13f, 921.3f, 578.23f, 921.3f, 749.83f, 749.8f);
		path.cubicTo(826.03f, 673.6f, 868.43f, 576.3f, 876.93f, 476.6f);
		path.cubicTo(871.03f, 476.1f, 865.13f, 475.9f, 859.13f, 475.9f);
		path.cubicTo(801.73f, 475.9f, 747.73f, 498.2f, 707.23f, 538.8f);
		path.transform(matrix);
		if (useXfermode) {
			fillPaint.setXfermode(xfermode);
			strokePaint.setXfermode(xfermode);
		}
		if (outlineMode) {
			strokePaint.setColor(strokeColor);
			strokePaint.setStrokeWidth(strokeWidth);
		} else {
			canvas.drawPath(path, fillPaint);
		}
		canvas.drawPath(path, strokePaint);
		canvas.restore();

		applyPaintFlags(4, 3, 1, 2, 0);
		// These restores unwind the saves nested before the first path in reverse order, each
		// pairing with one earlier save.
		canvas.restore();

		applyPaintFlags(4, 3, 1, 2);
		fillPaint.setColor(Color.parseColor("#000000"));
		canvas.restore();

		applyPaintFlags(4, 3, 1, 2);
		fillPaint.setColor(Color.parseColor("#000000"));

		// Each save here is followed at once by its restore, so the canvas matrix stays the same
		// and only the paint resets take effect.
		canvas.save();
		canvas.restore();
		applyPaintFlags(4, 3, 1, 2, 0);
		canvas.save();
		canvas.restore();
		applyPaintFlags(4, 3, 1, 2, 0);
		canvas.save();
		canvas.restore();
		applyPaintFlags(4, 3, 1, 2, 0);
		canvas.save();
		canvas.restore();
		applyPaintFlags(4, 3, 1, 2, 0);
		canvas.save();
		canvas.restore();
		applyPaintFlags(4, 3, 1, 2, 0);
		canvas.save();
		canvas.restore();
		applyPaintFlags(4, 3, 1, 2, 0);
		canvas.save();
		canvas.restore();
		applyPaintFlags(4, 3, 1, 2, 0);
		canvas.save();
		canvas.restore();
		applyPaintFlags(4, 3, 1, 2, 0);
		canvas.save();
		canvas.restore();
		applyPaintFlags(4, 3, 1, 2, 0);
		canvas.save();
		canvas.restore();
		applyPaintFlags(4, 3, 1, 2, 0);
		canvas.save();
		canvas.restore();
		applyPaintFlags(4, 3, 1, 2, 0);
		canvas.save();
		canvas.restore();
		applyPaintFlags(4, 3, 1, 2, 0);
		canvas.save();
		canvas.restore();
		applyPaintFlags(4, 3, 1, 2, 0);
		canvas.save();
		canvas.restore();
		applyPaintFlags(4, 3, 1, 2, 0);
		canvas.save();
		canvas.restore();
		applyPaintFlags(4, 3, 1, 2, 0);
		// Pops the state saved just before the 0.58 scale, and the final restore then removes the
		// centring translate.
		canvas.restore();

		applyPaintFlags();
		canvas.restore();
	}

	@Override
	public void drawStroke(final Canvas c, final float w, final float h, final float x, final float y, final boolean xfermode) {
		// The flag is cleared again after draw returns, so later plain draw calls fill the paths
		// as usual.
		outlineMode = true;
		draw(c, w, h, x, y, xfermode);
		outlineMode = false;
	}
}
