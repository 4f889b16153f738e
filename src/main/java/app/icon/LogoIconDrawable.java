/*
 * Draws a fixed logo made of eight curve shapes designed in a 512 by 512 space, scaled uniformly
 * to fit a w by h box and centred in it at offset x, y. draw stores one fit factor in the static
 * scale and bakes it into the static matrix. It then transforms each shape's path by that matrix
 * before painting it with the static fill and stroke paints. applyPaintModes resets both paints
 * between shapes, so mask and outline settings are applied again for each shape. drawStroke reruns
 * draw with outlineMode raised, so the shapes are outlined instead of filled. All of this static
 * state is shared by every instance and every call.
 */
package app.icon;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

import app.icons.Icon;

public class LogoIconDrawable extends Icon {

    /**
     * Holds only a scale and is rebuilt at the start of each draw. Paths are transformed by it
     * into pixel units, so a stroke width set on the paint is not multiplied by scale.
     */
    public final static Matrix matrix = new Matrix();

    /**
     * Both paints are reused by every shape. applyPaintModes resets them to Paint defaults, so any
     * setting made on them lasts only until the next reset.
     */
    public final static Paint fillPaint = new Paint();
    public final static Paint strokePaint = new Paint();
    /**
     * One shared path buffer: each shape resets it, adds its curves in design units and transforms
     * it in place before drawing.
     */
    public final static Path path = new Path();
    /**
     * Fit factor from the latest draw call, also read by applyPaintModes mode 2. Calling mode 2
     * before any draw therefore sets a miter limit of 0 * 4.
     */
    public static float scale = 0;

    /**
     * Resets both paints, then applies each mode in order:
     * 0 black fill, 1 miter join, 2 scaled stroke miter, 3 butt cap, 4 transparent stroke.
     */
    public static void applyPaintModes(Integer... modes) {
        // Paint.reset clears colour, stroke width and any transfer mode, so callers must set those
        // again afterwards. Anti-aliasing and the two styles are restored on every call, even when
        // no modes are passed.
        Paint mFill = fillPaint;
        mFill.reset();
        Paint mStroke = strokePaint;
        mStroke.reset();
        mFill.setAntiAlias(true);
        mStroke.setAntiAlias(true);
        mFill.setStyle(Paint.Style.FILL);
        mStroke.setStyle(Paint.Style.STROKE);
        // Modes apply in the order given, and unknown values are ignored. Example: (4, 3, 1, 2)
        // with scale 0.5 gives a transparent, butt-capped, miter-joined stroke with miter limit 2,
        // and leaves the fill colour as the reset left it.
        for (Integer mode : modes) {
            switch (mode) {
                case 0:
                    fillPaint.setColor(Color.parseColor("#000000"));
                    break;
                case 1:
                    strokePaint.setStrokeJoin(Paint.Join.MITER);
                    break;
                case 2:
                    strokePaint.setStrokeMiter(scale * 4.0f);
                    break;
                case 3:
                    strokePaint.setStrokeCap(Paint.Cap.BUTT);
                    break;
                case 4:
                    strokePaint.setColor(Color.argb(0, 0, 0, 0));
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void draw(Canvas canvas, float w, float h, float x, float y, boolean asMask) {
        // Taking the smaller axis ratio keeps the whole 512 square inside the box. Example: w 200
        // and h 100 give 0.390625 and 0.1953125, so scale is 0.1953125.
        float scaleX = w / 512f;
        float scaleY = h / 512f;
        scale = scaleX < scaleY ? scaleX : scaleY;

        // Called with no modes only to reset both paints and restore anti-aliasing and styles
        // before the first shape.
        applyPaintModes();

        canvas.save();

        // Centres the fitted square. With the numbers above, scaledSize is 100, so cx is (200 -
        // 100) / 2 + x = 50 + x and cy is 0 + y; the spare room is split only on the wider axis.
        float scaledSize = 512 * scale;
        float cx = (w - scaledSize) / 2.0f + x;
        float cy = (h - scaledSize) / 2.0f + y;
        canvas.translate(cx, cy);

        matrix.reset();
        matrix.setScale(scale, scale);

        // Every save from here is matched by a restore before draw returns, so the caller's canvas
        // matrix and clip come back unchanged.
        canvas.save();

        Paint mFill = fillPaint;
        Paint mStroke = strokePaint;
        Path aPath = path;

        // The stroke starts fully transparent; only outline mode gives it a colour, shape by
        // shape. The miter limit follows scale in the same way as mode 2.
        mStroke.setColor(Color.argb(0, 0, 0, 0));
        mStroke.setStrokeCap(Paint.Cap.BUTT);
        mStroke.setStrokeJoin(Paint.Join.MITER);
        mStroke.setStrokeMiter(4.0f * scale);
        // Enlarges by 5% about the translated origin, the fitted square's top-left corner, so the
        // logo grows right and down. A 512-unit span at scale 1 becomes 537.6 pixels, and outline
        // stroke widths grow by the same factor.
        canvas.scale(1.05f, 1.05f);
        canvas.save();

        canvas.save();

        canvas.save();

        canvas.save();

        mFill.setColor(Color.parseColor("#000000"));
        // Reset must come before moveTo each time, because the path is shared; the matrix
        // transform runs after the curves are built.
        aPath.reset();
        aPath.moveTo(264.32f, 39.49f);
        aPath.cubicTo(269.85f, 32.16f, 268.96f, 16.62f, 268.17f, 2.91f);
        aPath.cubicTo(268.14f, 2.31f, 268.11f, 1.74f, 268.08f, 1.15f);
        aPath.cubicTo(260.33f, 0.41f, 252.48f, 0.0f, 244.54f, 0.0f);
        aPath.cubicTo(214.12f, 0.0f, 185.0f, 5.61f, 158.14f, 15.77f);
        aPath.cubicTo(177.3f, 24.98f, 206.97f, 40.83f, 239.95f, 64.26f);
        aPath.cubicTo(251.2f, 54.57f, 259.69f, 45.63f, 264.32f, 39.49f);
        aPath.transform(matrix);
        // Set again for each shape because applyPaintModes clears transfer modes; the inherited
        // xfermode goes on both paints.
        if (asMask) {
            mFill.setXfermode(xfermode);
            mStroke.setXfermode(xfermode);
        }
        // In outline mode the fill is skipped and the stroke takes the inherited colour and width.
        // Otherwise the fill is drawn, and the transparent stroke is still drawn after it.
        if (outlineMode) {
            mStroke.setColor(strokeColor);
            mStroke.setStrokeWidth(strokeWidth);
        } else {
            canvas.drawPath(aPath, mFill);
        }
        canvas.drawPath(aPath, mStroke);

        canvas.restore();

        // Mode 0 is left out here and the fill is set black on the next line instead, which has
        // the same result.
        applyPaintModes(4, 3, 1, 2);

        mFill.setColor(Color.parseColor("#000000"));
        canvas.save();

        aPath.reset();
        aPath.moveTo(388.16f, 178.96f);
        aPath.cubicTo(376.12f, 180.32f, 365.96f, 182.29f, 357.27f, 185.07f);
        aPath.cubicTo(398.8f, 257.59f, 415.0f, 349.21f, 418.96f, 415.59f);
        aPath.cubicTo(460.11f, 373.66f, 486.25f, 316.98f, 488.72f, 254.19f);
        aPath.cubicTo(460.36f, 219.34f, 422.8f, 175.03f, 388.16f, 178.96f);
        aPath.transform(matrix);
        if (asMask) {
            mFill.setXfermode(xfermode);
            mStroke.setXfermode(xfermode);
        }
        if (outlineMode) {
            mStroke.setColor(strokeColor);
            mStroke.setStrokeWidth(strokeWidth);
        } else {
            canvas.drawPath(aPath, mFill);
        }
        canvas.drawPath(aPath, mStroke);

        canvas.restore();

        // From here each shape is followed by the same reset with a black fill, so every shape
        // starts from identical paint settings plus its own mask and outline changes.
        applyPaintModes(4, 3, 1, 2, 0);

        canvas.save();

        aPath.reset();
        aPath.moveTo(141.23f, 116.36f);
        aPath.cubicTo(170.42f, 110.28f, 197.84f, 95.59f, 219.7f, 80.09f);
        aPath.cubicTo(174.09f, 48.68f, 136.05f, 32.38f, 128.48f, 29.27f);
        aPath.cubicTo(81.17f, 54.85f, 43.3f, 95.61f, 21.27f, 144.99f);
        aPath.cubicTo(49.91f, 133.58f, 80.91f, 127.77f, 111.37f, 122.12f);
        aPath.cubicTo(121.22f, 120.29f, 131.41f, 118.4f, 141.23f, 116.36f);
        aPath.transform(matrix);
        if (asMask) {
            mFill.setXfermode(xfermode);
            mStroke.setXfermode(xfermode);
        }
        if (outlineMode) {
            mStroke.setColor(strokeColor);
            mStroke.setStrokeWidth(strokeWidth);
        } else {
            canvas.drawPath(aPath, mFill);
        }
        canvas.drawPath(aPath, mStroke);

        canvas.restore();

        applyPaintModes(4, 3, 1, 2, 0);

        canvas.save();

        aPath.reset();
        aPath.moveTo(310.17f, 123.46f);
        aPath.cubicTo(312.78f, 126.08f, 315.37f, 128.74f, 317.95f, 131.46f);
        aPath.cubicTo(327.48f, 141.45f, 336.11f, 152.38f, 344.04f, 163.95f);
        aPath.cubicTo(355.57f, 159.59f, 369.15f, 156.5f, 385.41f, 154.67f);
        aPath.cubicTo(423.72f, 150.33f, 457.78f, 180.68f, 487.02f, 214.09f);
        aPath.cubicTo(480.75f, 163.44f, 459.03f, 117.6f, 426.66f, 81.46f);
        aPath.cubicTo(409.0f, 83.58f, 389.3f, 87.19f, 369.23f, 93.18f);
        aPath.cubicTo(356.06f, 97.11f, 335.09f, 107.8f, 310.17f, 123.46f);
        aPath.transform(matrix);
        if (asMask) {
            mFill.setXfermode(xfermode);
            mStroke.setXfermode(xfermode);
        }
        if (outlineMode) {
            mStroke.setColor(strokeColor);
            mStroke.setStrokeWidth(strokeWidth);
        } else {
            canvas.drawPath(aPath, mFill);
        }
        canvas.drawPath(aPath, mStroke);

        canvas.restore();

        applyPaintModes(4, 3, 1, 2, 0);

        canvas.save();

        aPath.reset();
        aPath.moveTo(278.01f, 249.69f);
        aPath.cubicTo(288.04f, 215.73f, 299.65f, 191.26f, 322.15f, 175.37f);
        aPath.cubicTo(315.39f, 165.67f, 308.13f, 156.58f, 300.26f, 148.31f);
        aPath.cubicTo(296.62f, 144.49f, 292.93f, 140.8f, 289.24f, 137.17f);
        aPath.cubicTo(198.97f, 198.61f, 75.33f, 311.47f, 64.09f, 409.25f);
        aPath.cubicTo(101.62f, 450.32f, 152.98f, 478.48f, 210.8f, 486.47f);
        aPath.cubicTo(231.85f, 444.55f, 251.67f, 359.34f, 263.44f, 308.67f);
        aPath.cubicTo(269.1f, 284.32f, 273.99f, 263.31f, 278.01f, 249.69f);
        aPath.transform(matrix);
        if (asMask) {
            mFill.setXfermode(xfermode);
            mStroke.setXfermode(xfermode);
        }
        if (outlineMode) {
            mStroke.setColor(strokeColor);
            mStroke.setStrokeWidth(strokeWidth);
        } else {
            canvas.drawPath(aPath, mFill);
        }
        canvas.drawPath(aPath, mStroke);

        canvas.restore();

        applyPaintModes(4, 3, 1, 2, 0);

        canvas.save();

        aPath.reset();
        aPath.moveTo(175.67f, 195.84f);
        aPath.cubicTo(207.14f, 166.84f, 240.38f, 140.84f, 270.77f, 119.93f);
        aPath.cubicTo(260.64f, 110.97f, 250.48f, 102.71f, 240.5f, 95.13f);
        aPath.cubicTo(215.25f, 114.11f, 182.19f, 132.8f, 146.21f, 140.28f);
        aPath.cubicTo(136.13f, 142.38f, 125.81f, 144.3f, 115.84f, 146.15f);
        aPath.cubicTo(77.4f, 153.29f, 40.5f, 160.2f, 9.47f, 177.51f);
        aPath.cubicTo(3.43f, 198.79f, 0.12f, 221.21f, 0.12f, 244.42f);
        aPath.cubicTo(0.12f, 296.34f, 16.36f, 344.44f, 43.96f, 384.02f);
        aPath.cubicTo(61.84f, 313.23f, 123.17f, 244.21f, 175.67f, 195.84f);
        aPath.transform(matrix);
        if (asMask) {
            mFill.setXfermode(xfermode);
            mStroke.setXfermode(xfermode);
        }
        if (outlineMode) {
            mStroke.setColor(strokeColor);
            mStroke.setStrokeWidth(strokeWidth);
        } else {
            canvas.drawPath(aPath, mFill);
        }
        canvas.drawPath(aPath, mStroke);

        canvas.restore();

        applyPaintModes(4, 3, 1, 2, 0);

        canvas.save();

        aPath.reset();
        aPath.moveTo(291.83f, 105.97f);
        aPath.cubicTo(320.91f, 87.44f, 345.98f, 74.62f, 362.24f, 69.76f);
        aPath.cubicTo(376.85f, 65.4f, 391.18f, 62.22f, 404.74f, 59.91f);
        aPath.cubicTo(373.39f, 32.66f, 335.06f, 13.24f, 292.76f, 4.78f);
        aPath.cubicTo(293.69f, 21.85f, 294.1f, 40.59f, 283.83f, 54.21f);
        aPath.cubicTo(278.96f, 60.67f, 270.7f, 69.54f, 259.96f, 79.16f);
        aPath.cubicTo(270.48f, 87.35f, 281.17f, 96.28f, 291.83f, 105.97f);
        aPath.transform(matrix);
        if (asMask) {
            mFill.setXfermode(xfermode);
            mStroke.setXfermode(xfermode);
        }
        if (outlineMode) {
            mStroke.setColor(strokeColor);
            mStroke.setStrokeWidth(strokeWidth);
        } else {
            canvas.drawPath(aPath, mFill);
        }
        canvas.drawPath(aPath, mStroke);

        canvas.restore();

        applyPaintModes(4, 3, 1, 2, 0);

        canvas.save();

        aPath.reset();
        aPath.moveTo(301.45f, 256.61f);
        aPath.cubicTo(297.63f, 269.54f, 292.82f, 290.23f, 287.25f, 314.2f);
        aPath.cubicTo(270.81f, 384.95f, 255.07f, 448.26f, 236.7f, 488.64f);
        aPath.cubicTo(239.3f, 488.72f, 241.91f, 488.84f, 244.54f, 488.84f);
        aPath.cubicTo(301.5f, 488.84f, 353.87f, 469.3f, 395.43f, 436.63f);
        aPath.cubicTo(393.79f, 367.17f, 377.13f, 268.92f, 335.19f, 195.99f);
        aPath.cubicTo(318.92f, 208.08f, 310.17f, 227.1f, 301.45f, 256.61f);
        aPath.transform(matrix);
        if (asMask) {
            mFill.setXfermode(xfermode);
            mStroke.setXfermode(xfermode);
        }
        if (outlineMode) {
            mStroke.setColor(strokeColor);
            mStroke.setStrokeWidth(strokeWidth);
        } else {
            canvas.drawPath(aPath, mFill);
        }
        canvas.drawPath(aPath, mStroke);

        canvas.restore();

        applyPaintModes(4, 3, 1, 2, 0);

        // These three restores unwind the saves taken just before the first shape, leaving the
        // translation and the 1.05 scale in effect.
        canvas.restore();

        applyPaintModes(4, 3, 1, 2);

        mFill.setColor(Color.parseColor("#000000"));
        canvas.restore();

        applyPaintModes(4, 3, 1, 2);

        mFill.setColor(Color.parseColor("#000000"));
        canvas.restore();

        applyPaintModes(4, 3, 1, 2);

        mFill.setColor(Color.parseColor("#000000"));
        // Each save in this run is restored at once with nothing drawn, so only the paint resets
        // between them change any state.
        canvas.save();

        canvas.restore();

        applyPaintModes(4, 3, 1, 2, 0);

        canvas.save();

        canvas.restore();

        applyPaintModes(4, 3, 1, 2, 0);

        canvas.save();

        canvas.restore();

        applyPaintModes(4, 3, 1, 2, 0);

        canvas.save();

        canvas.restore();

        applyPaintModes(4, 3, 1, 2, 0);

        canvas.save();

        canvas.restore();

        applyPaintModes(4, 3, 1, 2, 0);

        canvas.save();

        canvas.restore();

        applyPaintModes(4, 3, 1, 2, 0);

        canvas.save();

        canvas.restore();

        applyPaintModes(4, 3, 1, 2, 0);

        canvas.save();

        canvas.restore();

        applyPaintModes(4, 3, 1, 2, 0);

        canvas.save();

        canvas.restore();

        applyPaintModes(4, 3, 1, 2, 0);

        canvas.save();

        canvas.restore();

        applyPaintModes(4, 3, 1, 2, 0);

        canvas.save();

        canvas.restore();

        applyPaintModes(4, 3, 1, 2, 0);

        canvas.save();

        canvas.restore();

        applyPaintModes(4, 3, 1, 2, 0);

        canvas.save();

        canvas.restore();

        applyPaintModes(4, 3, 1, 2, 0);

        canvas.save();

        canvas.restore();

        applyPaintModes(4, 3, 1, 2, 0);

        canvas.save();

        canvas.restore();

        applyPaintModes(4, 3, 1, 2, 0);

        // Pops the save taken before the 1.05 scale, removing that scale.
        canvas.restore();

        applyPaintModes();

        // Pops the first save, undoing the centring translation and returning the canvas to the
        // state the caller passed in.
        canvas.restore();
    }

    @Override
    public void drawStroke(Canvas canvas, float w, float h, float x, float y, boolean asMask) {
        // draw reads outlineMode on every shape. It is raised only for the length of this call, so
        // a later plain draw fills again.
        outlineMode = true;
        draw(canvas, w, h, x, y, asMask);
        outlineMode = false;
    }
}
