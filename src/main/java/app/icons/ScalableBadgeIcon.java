/*
 * Draws one vector path, laid out in a 512 by 512 unit space, scaled evenly to fit the given width
 * and height and centred in it. The matrix, paints, path and scale are static, so every instance
 * shares them, and draw rebuilds them on each call. draw computes scale, resets the paints through
 * applyPaintFlags, builds the path, multiplies it by the scale matrix and draws it. drawStroke
 * runs the same draw with the inherited outlineMode flag set, so the path is stroked in
 * strokeColor instead of filled.
 */
package app.icons;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

public class ScalableBadgeIcon extends Icon {
    /**
     * Fit factor written by draw before any path is built. Flag 2 of applyPaintFlags reads it, so
     * calling that flag before any draw gives a miter limit of 0, and calling it between draws
     * uses the last draw's scale.
     */
    public static float scale;
    public static final Matrix matrix = new Matrix();
    public static final Paint fillPaint = new Paint();
    public static final Paint strokePaint = new Paint();
    public static final Path path = new Path();

    // Resets both paints, then applies each flag: 0 black fill, 1 miter join, 2 scaled miter limit, 3 butt cap, 4 transparent stroke
    public static void applyPaintFlags(Integer... flags){
        // Every call starts with reset, so any xfermode, stroke width or colour set earlier is
        // dropped, and callers must set those again afterwards. Unknown flags match no case and
        // change nothing. An empty call leaves only anti-aliasing and the two styles.
        Paint p1 = fillPaint;
        Paint p2 = strokePaint;
        p1.reset();
        p2.reset();
        p1.setAntiAlias(true);
        p2.setAntiAlias(true);
        p1.setStyle(Paint.Style.FILL);
        p2.setStyle(Paint.Style.STROKE);

        for (int f:flags){
            switch (f){
                case 0:
                    p1.setColor(Color.parseColor("#000000"));
                    break;
                case 1:
                    p2.setStrokeJoin(Paint.Join.MITER);
                    break;
                case 2:
                    p2.setStrokeMiter(4f * scale);
                    break;
                case 3:
                    p2.setStrokeCap(Paint.Cap.BUTT);
                    break;
                case 4:
                    p2.setColor(Color.argb(0, 0, 0, 0));
                    break;
            }
        }
    }

    @Override
    public void draw(Canvas canvas, float width, float height, float opacity, float offsetY, boolean drawBitmap) {
        // Fitting by the smaller axis keeps the square's aspect ratio. For width 200 and height
        // 100, scaleX is 0.390625 and scaleY is 0.1953125, so scale is 0.1953125 and the square
        // becomes 100 by 100.
        float scaleX = width / 512f;
        float scaleY = height / 512f;
        scale = scaleX < scaleY ? scaleX : scaleY;
        Matrix m = matrix;
        Paint p1 = fillPaint;
        Paint p2 = strokePaint;
        Path p = path;

        applyPaintFlags();
        canvas.save();
        // Centres the fitted square, then shifts it by opacity horizontally and offsetY
        // vertically. With the numbers above, the origin moves to (50 + opacity, 0 + offsetY). The
        // matching restore is the last call in draw.
        canvas.translate((width - scale * 512) / 2 + opacity, (height - scale * 512) / 2 + offsetY);
        m.reset();
        // The path is scaled through this matrix rather than the canvas, so its coordinates stay
        // in 512-unit space until transform(m).
        m.setScale(scale, scale);
canvas.save();
// Same stroke setup as applyPaintFlags(4, 3, 1, 2): transparent, butt-capped and miter-joined. In
// normal mode the stroke pass therefore draws nothing visible over the fill.
p2.setColor(Color.argb(0, 0, 0, 0));
p2.setStrokeCap(Paint.Cap.BUTT);
p2.setStrokeJoin(Paint.Join.MITER);
p2.setStrokeMiter(4.0f * scale);
// Scales about the translated origin, not the centre, so the shape shrinks toward the top-left of
// the fitted square. The total factor is scale times 0.99.
canvas.scale(0.99f,0.99f);
canvas.save();
canvas.save();
canvas.save();
p1.setColor(Color.parseColor("#000000"));
// The path is static and shared, so it is cleared before building; otherwise contours from the
// previous draw would be drawn again.
p.reset();
p.moveTo(458.80f,297.04f);
p.cubicTo(458.80f,263.05f,431.24f,235.48f,397.24f,235.48f);
p.cubicTo(383.38f,235.48f,370.64f,240.12f,360.35f,247.84f);
p.cubicTo(352.83f,240.35f,344.43f,233.80f,335.41f,228.11f);
p.cubicTo(355.84f,208.00f,368.54f,180.05f,368.54f,149.12f);
p.cubicTo(368.54f,138.83f,367.03f,128.91f,364.41f,119.45f);
p.cubicTo(392.87f,114.67f,414.57f,89.99f,414.57f,60.18f);
p.cubicTo(414.57f,26.95f,387.63f,0.00f,354.39f,0.00f);
p.cubicTo(326.31f,0.00f,302.80f,19.25f,296.15f,45.25f);
p.cubicTo(284.15f,40.80f,271.22f,38.25f,257.68f,38.25f);
p.cubicTo(244.87f,38.25f,232.62f,40.54f,221.19f,44.52f);
p.cubicTo(214.29f,18.90f,190.95f,0.00f,163.14f,0.00f);
p.cubicTo(129.91f,0.00f,102.96f,26.94f,102.96f,60.18f);
p.cubicTo(102.96f,89.27f,123.60f,113.53f,151.03f,119.13f);
p.cubicTo(148.36f,128.68f,146.82f,138.70f,146.82f,149.11f);
p.cubicTo(146.82f,180.51f,159.93f,208.81f,180.92f,228.97f);
p.cubicTo(172.34f,234.53f,164.33f,240.88f,157.15f,248.08f);
p.cubicTo(146.81f,240.20f,133.94f,235.47f,119.93f,235.47f);
p.cubicTo(85.93f,235.47f,58.36f,263.03f,58.36f,297.03f);
p.cubicTo(58.36f,329.56f,83.62f,356.13f,115.59f,358.37f);
p.cubicTo(115.97f,364.78f,116.66f,371.11f,117.86f,377.27f);
p.cubicTo(89.29f,397.86f,85.11f,442.50f,108.88f,478.20f);
p.cubicTo(133.11f,514.60f,177.14f,527.86f,207.21f,507.84f);
p.cubicTo(214.55f,502.95f,220.35f,496.51f,224.62f,489.08f);
p.cubicTo(235.61f,491.78f,247.04f,493.37f,258.87f,493.37f);
p.cubicTo(270.76f,493.37f,282.23f,491.77f,293.28f,489.05f);
p.cubicTo(297.55f,496.50f,303.35f,502.94f,310.71f,507.84f);
p.cubicTo(340.78f,527.86f,384.81f,514.60f,409.04f,478.20f);
p.cubicTo(432.86f,442.43f,428.62f,397.68f,399.91f,377.15f);
p.cubicTo(401.09f,371.02f,401.78f,364.72f,402.16f,358.35f);
p.cubicTo(433.86f,355.82f,458.80f,329.36f,458.80f,297.04f);
p.moveTo(268.15f,414.98f);
p.lineTo(266.70f,414.75f);
p.cubicTo(208.03f,390.65f,185.41f,333.27f,211.25f,309.18f);
p.cubicTo(237.10f,285.08f,266.71f,314.37f,266.71f,314.37f);
p.lineTo(266.92f,314.37f);
p.cubicTo(266.92f,314.37f,296.53f,285.08f,322.38f,309.18f);
p.cubicTo(348.21f,333.27f,326.83f,390.88f,268.15f,414.98f);
// Runs once, after all contours are added, so the inner contour started by the second moveTo is
// scaled with the outer one.
p.transform(m);
// Set after the last paint reset, because a reset would clear the xfermode.
if (drawBitmap) {
    p1.setXfermode(xfermode);
    p2.setXfermode(xfermode);
}
// In outline mode the fill is skipped and the stroke gets the inherited colour and width.
// Otherwise the black fill is drawn and the stroke pass stays transparent.
if (outlineMode){
    p2.setColor(strokeColor);
    p2.setStrokeWidth(strokeWidth);
} else canvas.drawPath(p, p1);
canvas.drawPath(p, p2);
canvas.restore();
// After each restore the paints go back to the default stroke setup plus a black fill. The empty
// save and restore pairs below leave the canvas unchanged.
applyPaintFlags(4, 3, 1, 2);
p1.setColor(Color.parseColor("#000000"));
canvas.restore();
applyPaintFlags(4, 3, 1, 2);
p1.setColor(Color.parseColor("#000000"));
canvas.restore();
applyPaintFlags(4, 3, 1, 2);
p1.setColor(Color.parseColor("#000000"));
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
// Pops the save taken before canvas.scale, removing the 0.99 factor. Five saves and five restores
// keep the canvas stack balanced.
canvas.restore();
        // Leaves the shared paints in their reset state for the next draw of this class.
        applyPaintFlags();
        canvas.restore();
    }
    @Override
    public void drawStroke(Canvas canvas, float width, float height, float opacity, float offsetY, boolean drawBitmap){
        // draw reads the flag, so it must be set before the call and cleared after it, or later
        // plain draws would also skip the fill.
        outlineMode = true;
        this.draw(canvas, width, height, opacity, offsetY, drawBitmap);
        outlineMode = false;
    }
}
