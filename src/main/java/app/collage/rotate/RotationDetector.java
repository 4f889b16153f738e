/*
 * Turns touch events into a rotation angle. A second finger going down records the direction of
 * the line between the first two pointers. Each later move reports the signed turn since then to
 * the listener, until any finger lifts or the gesture is cancelled. Every event of the gesture
 * must pass through onTouchEvent.
 */
package app.collage.rotate;

import android.view.MotionEvent;

/** Two-finger rotation: the angle in degrees that the line between the fingers has turned. */
public class RotationDetector {
    public interface OnRotationListener {
        void onRotation(RotationDetector detector);
    }

    private final OnRotationListener listener;
    private float startAngle;
    private float angle;
    private boolean rotating;

    public RotationDetector(OnRotationListener listener) {
        this.listener = listener;
    }

    /** The turn since the second finger went down, in (-180, 180]. */
    public float getAngle() {
        return angle;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    startAngle = lineAngle(event);
                    angle = 0;
                    rotating = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (rotating && event.getPointerCount() >= 2) {
                    // The start is subtracted from the current direction, so with a start of 10
                    // and a current direction of 30 the angle is -20.
                    angle = normalize(startAngle - lineAngle(event));
                    if (listener != null) {
                        listener.onRotation(this);
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                rotating = false;
                break;
        }
        return true;
    }

    private static float lineAngle(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }

    static float normalize(float degrees) {
        // Java's % keeps the sign of the left operand, so both branches are needed: 350 becomes
        // -10 and -190 becomes 170.
        degrees %= 360f;
        if (degrees > 180f) {
            degrees -= 360f;
        } else if (degrees <= -180f) {
            degrees += 360f;
        }
        return degrees;
    }
}
