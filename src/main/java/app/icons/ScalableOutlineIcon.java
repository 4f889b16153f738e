/*
 * Draws two vector paths, laid out in a 512 by 512 unit space, fitted evenly to the given width
 * and height, centred, and then enlarged by 1.08 about the fitted origin. Its static matrix,
 * paints, path and scale are separate from those of ScalableBadgeIcon, but every instance of this
 * class shares them, and draw rebuilds them on each call. The first path has an outer contour and
 * an inner one. The second path reuses the same Path object and matrix inside its own save and
 * restore. drawStroke runs draw with the inherited outlineMode flag set, so both paths are stroked
 * in strokeColor instead of filled.
 */
package app.icons;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

public class ScalableOutlineIcon extends Icon {
    /**
     * Written by draw before any path is built. Flag 2 of applyPaintFlags multiplies the miter
     * limit of 4 by it, so it must be set before that flag is applied.
     */
    public static float scale;
    public static final Matrix matrix = new Matrix();
    public static final Paint fillPaint = new Paint();
    public static final Paint strokePaint = new Paint();
    public static final Path path = new Path();

    // Resets both paints, then applies each flag: 0 black fill, 1 miter join, 2 scaled miter limit, 3 butt cap, 4 transparent stroke
    public static void applyPaintFlags(Integer... flags){
        // Reset drops any xfermode, stroke colour or width set earlier, which is why draw sets
        // them again for each path after a call here. Unknown flags match no case and have no
        // effect.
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
        // For width 300 and height 600, scaleX is 0.5859375 and scaleY is 1.171875, so scale is
        // 0.5859375. The square becomes 300 by 300 and is centred 150 units down.
        float scaleX = width / 512f;
        float scaleY = height / 512f;
        scale = scaleX < scaleY ? scaleX : scaleY;
        Matrix m = matrix;
        Paint p1 = fillPaint;
        Paint p2 = strokePaint;
        Path p = path;

        applyPaintFlags();
        canvas.save();
        // opacity is added to the horizontal shift and offsetY to the vertical one. The last
        // restore in draw undoes this translate.
        canvas.translate((width - scale * 512) / 2 + opacity, (height - scale * 512) / 2 + offsetY);
        m.reset();
        m.setScale(scale, scale);
canvas.save();
// Matches applyPaintFlags(4, 3, 1, 2): a transparent, butt-capped, miter-joined stroke that stays
// invisible unless outline mode recolours it.
p2.setColor(Color.argb(0, 0, 0, 0));
p2.setStrokeCap(Paint.Cap.BUTT);
p2.setStrokeJoin(Paint.Join.MITER);
p2.setStrokeMiter(4.0f * scale);
// Enlarges about the translated origin, so the growth goes toward the right and bottom. With the
// scale above, the total factor is 0.5859375 times 1.08, or 0.6328125, and path coordinates above
// about 474 units land outside the fitted square.
canvas.scale(1.08f,1.08f);
canvas.save();
canvas.save();
canvas.save();
canvas.save();
p1.setColor(Color.parseColor("#000000"));
// The shared path is cleared first, so nothing from an earlier draw is drawn again.
p.reset();
p.moveTo(441.53f,147.98f);
p.cubicTo(433.48f,108.49f,438.61f,25.75f,301.82f,3.94f);
p.cubicTo(165.06f,-17.91f,41.84f,51.5f,72.80f,203.16f);
p.cubicTo(72.80f,230.82f,18.09f,273.71f,31.26f,288.22f);
p.cubicTo(44.44f,302.75f,66.83f,303.31f,66.83f,303.31f);
p.cubicTo(66.83f,303.31f,52.28f,330.92f,58.80f,338.56f);
p.cubicTo(65.39f,346.21f,83.54f,342.94f,83.54f,342.94f);
p.cubicTo(83.54f,342.94f,66.67f,355.13f,66.67f,364.57f);
p.cubicTo(66.67f,374.00f,95.20f,386.59f,95.20f,386.59f);
p.cubicTo(95.20f,386.59f,89.97f,438.92f,132.82f,435.30f);
p.cubicTo(175.71f,431.65f,182.88f,419.57f,182.88f,419.57f);
p.lineTo(195.60f,472.45f);
p.lineTo(361.47f,472.45f);
p.lineTo(355.66f,357.48f);
p.cubicTo(355.66f,357.48f,457.52f,246.90f,441.53f,147.98f);
// Adds a second contour to the same path, so one drawPath call fills and strokes both contours
// together.
p.moveTo(322.93f,241.73f);
p.cubicTo(319.65f,247.29f,318.10f,293.04f,317.10f,299.16f);
p.cubicTo(316.10f,305.27f,300.70f,306.60f,296.29f,295.83f);
p.cubicTo(292.97f,287.72f,282.86f,242.31f,278.06f,220.34f);
p.cubicTo(260.19f,217.11f,246.57f,200.54f,246.57f,180.56f);
p.cubicTo(246.57f,177.49f,246.90f,174.50f,247.51f,171.62f);
p.cubicTo(246.24f,171.75f,244.96f,171.82f,243.65f,171.82f);
p.cubicTo(232.63f,171.82f,222.71f,166.80f,215.79f,158.79f);
p.cubicTo(209.90f,162.82f,202.90f,165.17f,195.38f,165.17f);
p.cubicTo(178.98f,165.17f,165.01f,154.05f,159.75f,138.49f);
p.cubicTo(159.55f,138.49f,159.36f,138.49f,159.15f,138.48f);
p.cubicTo(138.27f,137.39f,122.28f,118.45f,123.44f,96.19f);
p.cubicTo(123.59f,93.50f,123.98f,90.88f,124.58f,88.36f);
p.cubicTo(126.28f,68.58f,152.86f,46.71f,189.26f,36.76f);
p.cubicTo(219.82f,28.41f,248.68f,30.81f,263.99f,41.36f);
p.cubicTo(269.13f,38.57f,274.94f,37.00f,281.10f,37.00f);
p.cubicTo(298.53f,37.00f,313.20f,49.54f,317.61f,66.62f);
p.cubicTo(319.54f,66.30f,321.53f,66.13f,323.55f,66.13f);
p.cubicTo(341.06f,66.13f,355.78f,78.79f,360.11f,95.99f);
p.cubicTo(380.17f,101.28f,395.45f,119.49f,397.73f,141.85f);
p.cubicTo(406.67f,151.48f,412.19f,164.71f,412.19f,179.31f);
p.cubicTo(412.19f,205.18f,394.89f,226.73f,371.96f,231.56f);
p.lineTo(371.85f,232.18f);
p.cubicTo(371.86f,232.18f,326.20f,236.17f,322.93f,241.73f);
// Scales every contour added since the reset by the fit factor.
p.transform(m);
// Set after the last reset, since applyPaintFlags would clear the xfermode.
if (drawBitmap) {
    p1.setXfermode(xfermode);
    p2.setXfermode(xfermode);
}
// Outline mode skips the fill and gives the stroke the inherited colour and width; otherwise only
// the black fill is visible.
if (outlineMode){
    p2.setColor(strokeColor);
    p2.setStrokeWidth(strokeWidth);
} else canvas.drawPath(p, p1);
canvas.drawPath(p, p2);
canvas.restore();
// Restores the default stroke and black fill. The reset also clears any xfermode, which is why the
// second path sets it again before drawing.
applyPaintFlags(4, 3, 1, 2);
p1.setColor(Color.parseColor("#000000"));
// Own save and restore for the second path, drawn under the same translate and 1.08 scale as the
// first.
canvas.save();
// Clears the first path's contours while keeping the matrix, so the second path gets the same fit
// factor.
p.reset();
p.moveTo(315.54f,95.69f);
p.cubicTo(314.83f,95.61f,314.08f,95.57f,313.31f,95.57f);
p.cubicTo(305.55f,95.57f,297.82f,99.21f,293.00f,105.00f);
p.cubicTo(288.19f,99.21f,280.46f,95.57f,272.70f,95.57f);
p.cubicTo(271.93f,95.57f,271.19f,95.61f,270.47f,95.69f);
p.cubicTo(261.73f,96.63f,255.58f,99.58f,251.67f,104.71f);
p.cubicTo(247.79f,109.80f,246.53f,116.70f,247.91f,125.22f);
p.cubicTo(249.94f,137.57f,265.94f,152.62f,278.79f,164.71f);
p.lineTo(279.09f,164.98f);
p.cubicTo(282.67f,168.36f,285.76f,171.27f,287.78f,173.44f);
p.cubicTo(288.05f,173.74f,290.50f,176.43f,293.19f,176.43f);
p.cubicTo(295.89f,176.43f,298.29f,173.70f,298.51f,173.44f);
p.cubicTo(300.65f,171.12f,304.13f,167.83f,307.56f,164.58f);
p.cubicTo(320.27f,152.53f,336.09f,137.52f,338.09f,125.21f);
p.cubicTo(339.49f,116.70f,338.23f,109.81f,334.35f,104.71f);
p.cubicTo(330.44f,99.58f,324.29f,96.62f,315.54f,95.69f);
// Applied only after the second path is complete, as for the first path.
p.transform(m);
if (drawBitmap) {
    p1.setXfermode(xfermode);
    p2.setXfermode(xfermode);
}
if (outlineMode){
    p2.setColor(strokeColor);
    p2.setStrokeWidth(strokeWidth);
} else canvas.drawPath(p, p1);
canvas.drawPath(p, p2);
canvas.restore();
// Flag 0 sets the black fill here, the same result the other restores reach with a separate
// setColor call.
applyPaintFlags(4, 3, 1, 2, 0);
// These three restores pop the saves stacked after canvas.scale. The empty save and restore pairs
// that follow leave the canvas as it is.
canvas.restore();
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
// Pops the save taken before canvas.scale, removing the 1.08 factor. Six saves and six restores
// keep the stack balanced.
canvas.restore();
        // Leaves the shared paints reset for the next draw of this class.
        applyPaintFlags();
        canvas.restore();
    }
    @Override
    public void drawStroke(Canvas canvas, float width, float height, float opacity, float offsetY, boolean drawBitmap){
        // draw reads this flag, so it is set just before the call and cleared right after, keeping
        // later plain draws filled.
        outlineMode = true;
        this.draw(canvas, width, height, opacity, offsetY, drawBitmap);
        outlineMode = false;
    }
}
