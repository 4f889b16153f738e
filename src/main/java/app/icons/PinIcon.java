/*
 * Draws one closed outline from a 645 by 585 design box. The outline is scaled uniformly to fit,
 * centred, and shifted by dx and dy. draw resets the static paints, optionally applies the
 * inherited transfer mode, builds the path and scales it through the static matrix. It then fills
 * and strokes the path with a fill color parsed from a hex string. drawStroke wraps draw with the
 * inherited outline flag, so the path is only stroked. The paints, path, matrix and scale are
 * static and shared by all instances, and each save in draw has a matching restore.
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

public class PinIcon extends Icon {

	public static float scale;

	public final static Matrix matrix = new Matrix();
	public final static Paint fillPaint = new Paint();
	public final static Paint strokePaint = new Paint();
	public final static Path path = new Path();

	// Resets both paints, then applies each numbered paint setting in order
	public static void applyPaintFlags(final Integer... flags) {
		// Paint.reset also drops any transfer mode, which is why draw sets it again after this
		// method runs.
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
		// Flag values outside 0 to 4 are ignored, and an empty call leaves only anti-aliasing, the
		// two styles and any color filter.
		for (final int flag : flags) switch (flag) {
			case 0:
				fillPaint.setColor(Color.parseColor("#888888"));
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
		float scaleW = width / 645;
		float scaleH = height / 585;
		// The box is not square: width 645 and height 292.5 give ratios 1 and 0.5, so scale is
		// 0.5.
		scale = scaleW < scaleH ? scaleW : scaleH;

		applyPaintFlags();
		canvas.save();
		// That example gives an x offset of (645 - 322.5) / 2 = 161.25 plus dx, and a y offset of
		// just dy.
		canvas.translate((width - scale * 645) / 2f + dx, (height - scale * 585) / 2f + dy);

		matrix.reset();
		matrix.setScale(scale, scale);

		canvas.save();
		// Applied after the reset in applyPaintFlags and before drawing; the reset after the path
		// is drawn clears it again.
		if (useXfermode) {
			fillPaint.setXfermode(xfermode);
			strokePaint.setXfermode(xfermode);
		}
		// The stroke is transparent, which hides the stroke pass unless outline mode sets a color
		// below.
		strokePaint.setColor(Color.argb(0, 0, 0, 0));
		strokePaint.setStrokeCap(Cap.BUTT);
		strokePaint.setStrokeJoin(Join.MITER);
		strokePaint.setStrokeMiter(scale * 4);
		canvas.save();
		canvas.save();
		fillPaint.setColor(Color.parseColor("#888888"));

		path.reset();
		path.moveTo(297.3f, 550.87f);
		path.cubicTo(283.52f, 535.43f, 249.13f, 505.34f, 220.86f, 483.99f);
		path.cubicTo(137.12f, 420.75f, 125.72f, 411.6f, 91.72f, 380.29f);
		path.cubicTo(29.03f, 322.57f, 2.41f, 264.58f, 2.5f, 185.95f);
		path.cubicTo(2.55f, 147.57f, 5.17f, 132.78f, 15.91f, 110.15f);
		path.cubicTo(34.15f, 71.77f, 61.01f, 43.24f, 95.36f, 25.8f);
		path.cubicTo(119.69f, 13.44f, 131.68f, 7.95f, 172.3f, 7.73f);
		path.cubicTo(214.8f, 7.49f, 223.74f, 12.45f, 248.74f, 26.18f);
		path.cubicTo(279.16f, 42.9f, 310.48f, 78.62f, 316.95f, 103.99f);
		path.lineTo(320.95f, 119.66f);
		path.lineTo(330.81f, 98.08f);
		path.cubicTo(386.53f, -23.89f, 564.41f, -22.07f, 626.31f, 101.11f);
		path.cubicTo(645.95f, 140.19f, 648.11f, 223.62f, 630.69f, 270.62f);
		path.cubicTo(607.98f, 331.93f, 565.31f, 378.67f, 466.69f, 450.3f);
		path.cubicTo(402.01f, 497.27f, 328.8f, 568.35f, 323.71f, 578.33f);
		path.cubicTo(317.79f, 589.92f, 323.42f, 580.14f, 297.3f, 550.87f);
		// The path is rebuilt from reset on every call, so this in-place scaling never compounds.
		path.transform(matrix);

		// In outline mode the fill pass is skipped, so only the stroke in strokeColor and
		// strokeWidth appears.
		if (outlineMode) {
			strokePaint.setColor(strokeColor);
			strokePaint.setStrokeWidth(strokeWidth);
		} else {
			canvas.drawPath(path, fillPaint);
		}
		canvas.drawPath(path, strokePaint);
		canvas.restore();

		// Resets the paints, dropping the transfer mode and the outline color and width set above.
		applyPaintFlags(4, 3, 1, 2);
		fillPaint.setColor(Color.parseColor("#888888"));
		canvas.save();
		canvas.translate(129.29f * scale, -64.29f * scale);
		canvas.restore();

		applyPaintFlags(4, 3, 1, 2, 0);
		// The restores below unwind the nested saves in reverse order, and the last one removes
		// the centring translate.
		canvas.restore();

		applyPaintFlags(4, 3, 1, 2);
		fillPaint.setColor(Color.parseColor("#888888"));
		canvas.restore();

		applyPaintFlags();
		canvas.restore();
	}

	@Override
	public void drawStroke(final Canvas canvas, final float width, final float height, final float dx, final float dy, final boolean useXfermode) {
		// The outline flag is cleared after draw returns, so later plain draw calls fill the path
		// again.
		outlineMode = true;
		draw(canvas, width, height, dx, dy, useXfermode);
		outlineMode = false;
	}
}
