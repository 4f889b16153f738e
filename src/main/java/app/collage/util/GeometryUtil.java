package app.collage.util;

/** Angles of the collage's one-finger turn. */
public class GeometryUtil {

    /**
     * The direction of (x, y) seen from (cx, cy) in degrees, in (-180, 180]: 0 to the right, 90
     * straight down on screen.
     */
    public static float getAngle(float x, float y, float cx, float cy) {
        return (float) Math.toDegrees(Math.atan2(y - cy, x - cx));
    }
}
