package app.collage.guide;

import android.graphics.PointF;

import java.util.ArrayList;

/**
 * A divider between the cells of a template. The cell corners that lie on it move with it along
 * its normal; its handle sits in its middle.
 */
public class GuideLine {
    public boolean hidden;
    /** The handle's centre, in content coordinates. */
    public PointF handle = new PointF();
    /** dy / dx of the divider: 0 when it runs across, infinite when it runs down. */
    public float slope;
    final float normalX, normalY;
    /** Where the divider lies along its normal. */
    float position;
    final ArrayList<PointF> points = new ArrayList<>();

    GuideLine(float dx, float dy, float position) {
        float length = (float) Math.hypot(dx, dy);
        normalX = -dy / length;
        normalY = dx / length;
        slope = dy / dx;
        this.position = position;
    }

    public boolean isNear(float x, float y, float radius) {
        return Math.hypot(x - handle.x, y - handle.y) <= radius;
    }

    /** Puts the corners on the divider's position and its handle in their middle. */
    void apply() {
        float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
        for (PointF point : points) {
            float shift = position - (point.x * normalX + point.y * normalY);
            point.offset(shift * normalX, shift * normalY);
            // The direction of the divider is (normalY, -normalX).
            float along = point.x * normalY - point.y * normalX;
            min = Math.min(min, along);
            max = Math.max(max, along);
        }
        float middle = (min + max) / 2;
        handle.set(position * normalX + middle * normalY, position * normalY - middle * normalX);
    }
}
