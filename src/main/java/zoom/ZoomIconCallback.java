package zoom;

/** Puts the zoom control of the cut eraser back to its zoom-in art. */
public interface ZoomIconCallback {
    void setZoomIcon();
}
