/*
 * Composes a picture-in-picture image in frame pixels: a blurred background covering the frame,
 * the foreground photo fitted to holeRect and kept only where the mask is pure white, and the
 * frame art over both. drawLayers serves both onDraw, which first maps frame pixels onto the
 * screen through matrix, and getBitmap, which caches its output in composite until changed()
 * clears it. The blurred background has its own cache, dropped by setBackground and setBlur.
 * Touches are mapped back into frame pixels, so drags and pinches edit userMatrix.
 */
package app.collage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import app.collage.image.ImageProcessor;

/**
 * A picture-in-picture frame: the background photo blurred behind the frame, the foreground photo
 * inside the frame's hole (the mask's pure white pixels) and the frame art on top, all at the
 * frame's resolution. A drag moves the foreground photo, a pinch zooms it.
 */
public class PipView extends View {

    public interface PipViewListener {
        void onTouch();
    }

    private Bitmap foreground;
    private Bitmap background;
    private final Bitmap frame;
    /**
     * Opaque black where the mask is pure white, transparent elsewhere; drawn with keep, it is the
     * alpha mask that cuts the foreground.
     */
    private final Bitmap hole;
    /**
     * Built lazily in drawLayers; null means it must be rebuilt.
     */
    private Bitmap blurredBackground;
    private Bitmap composite;
    private Matrix matrix = new Matrix();
    /**
     * The user's pan and zoom in frame pixels, applied after the photo is fitted to holeRect, so
     * it survives a new photo or hole rectangle.
     */
    private final Matrix userMatrix = new Matrix();
    private final RectF holeRect;
    private int blur = 50;
    private PipViewListener listener;
    private final ScaleGestureDetector scaleDetector;
    private float lastX;
    private float lastY;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /** Keeps the photo only where the hole is. */
    private final Paint keep = new Paint();

    public PipView(Context context, Bitmap foreground, Bitmap background, Bitmap frame, Bitmap mark) {
        super(context);
        this.foreground = foreground;
        this.background = background;
        this.frame = frame;
        holeRect = new RectF(0, 0, frame.getWidth(), frame.getHeight());
        int w = frame.getWidth(), h = frame.getHeight();
        int[] pixels = new int[w * h];
        // The mask is scaled to the frame so its pixels line up with the frame's; alpha is masked
        // off in the test, so only colour 0xFFFFFF counts and even near-white becomes transparent.
        Bitmap.createScaledBitmap(mark, w, h, false).getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = (pixels[i] & 0xFFFFFF) == 0xFFFFFF ? Color.BLACK : Color.TRANSPARENT;
        }
        hole = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
        keep.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The focus arrives in view pixels; the zoom pivots on the same spot in frame
                // pixels.
                float[] focus = toFrame(detector.getFocusX(), detector.getFocusY());
                userMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), focus[0], focus[1]);
                changed();
                return true;
            }
        });
    }

    /** Places the frame on the screen. */
    public void setMatrix(Matrix matrix) {
        this.matrix = matrix;
        invalidate();
    }

    public void setOnTouchListener(PipViewListener listener) {
        this.listener = listener;
    }

    /** The hole's bounds in frame pixels: {left, top, right, bottom}. */
    public void setCoorOfRecthCover(float[] bounds) {
        // The incoming right and bottom are inclusive pixels; +1 makes them exclusive, e.g. {10,
        // 20, 109, 219} gives a 100 by 200 rectangle.
        holeRect.set(bounds[0], bounds[1], bounds[2] + 1, bounds[3] + 1);
        changed();
    }

    public Bitmap getForegroundBitmap() {
        return foreground;
    }

    public Bitmap getBackgroundBitmap() {
        return background;
    }

    public void setForeground(Bitmap bitmap) {
        foreground = bitmap;
        changed();
    }

    public void setBackground(Bitmap bitmap) {
        background = bitmap;
        blurredBackground = null;
        changed();
    }

    /** Background blur, 0..100. */
    public void setBlur(int progress) {
        blur = progress;
        blurredBackground = null;
        changed();
    }

    /** One photo for both layers. */
    public void setSourceBitmap(Bitmap bitmap) {
        // Set directly because setBackground already clears the blur cache and the composite.
        foreground = bitmap;
        setBackground(bitmap);
    }

    /** The finished picture at the frame's size. */
    public Bitmap getBitmap() {
        if (composite == null) {
            composite = compose();
        }
        return composite;
    }

    public void release() {
        composite = null;
        blurredBackground = null;
    }

    private void changed() {
        composite = null;
        invalidate();
    }

    private Bitmap compose() {
        Bitmap out = Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888);
        drawLayers(new Canvas(out));
        return out;
    }

    /** The blurred background, the photo inside the hole, then the frame, in frame pixels. */
    private void drawLayers(Canvas canvas) {
        int w = frame.getWidth(), h = frame.getHeight();
        if (blurredBackground == null) {
            // The 0..100 setting is scaled to the processor's range with integer division, so the
            // level rounds down.
            blurredBackground = new ImageProcessor().process(getContext(), background, blur * ImageProcessor.MAX_LEVEL / 100);
        }
        canvas.drawBitmap(blurredBackground, cover(blurredBackground, new RectF(0, 0, w, h)), paint);

        // The layer isolates the foreground so the DST_IN pass clips only it and leaves the
        // blurred background intact.
        int photo = canvas.saveLayer(0, 0, w, h, null);
        Matrix place = cover(foreground, holeRect);
        // postConcat applies the user's transform after the fit, so pan and zoom act in frame
        // pixels.
        place.postConcat(userMatrix);
        canvas.drawBitmap(foreground, place, paint);
        canvas.drawBitmap(hole, 0, 0, keep);
        canvas.restoreToCount(photo);

        canvas.drawBitmap(frame, 0, 0, null);
    }

    /** Scales the bitmap to cover the area, centred, cropping what overflows. */
    private static Matrix cover(Bitmap bitmap, RectF area) {
        // Example: a 200 by 100 bitmap over a 100 by 100 area gets scale max(0.5, 1) = 1 and
        // shifts left by 50, so 50 pixels overflow each side.
        float scale = Math.max(area.width() / bitmap.getWidth(), area.height() / bitmap.getHeight());
        Matrix m = new Matrix();
        m.postScale(scale, scale);
        m.postTranslate(area.centerX() - bitmap.getWidth() * scale / 2f, area.centerY() - bitmap.getHeight() * scale / 2f);
        return m;
    }

    private float[] toFrame(float x, float y) {
        Matrix inverse = new Matrix();
        // The inverse of the placing matrix turns view pixels into frame pixels, the space
        // userMatrix works in.
        matrix.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.concat(matrix);
        drawLayers(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listener != null) {
            listener.onTouch();
        }
        // The detector sees every event first, so a pinch updates userMatrix before the drag
        // check.
        scaleDetector.onTouchEvent(event);
        float[] point = toFrame(event.getX(), event.getY());
        // Only single-pointer moves pan, so the fingers of a pinch don't also drag the photo.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1) {
            userMatrix.postTranslate(point[0] - lastX, point[1] - lastY);
            changed();
        }
        // Stored on every event, including DOWN, so the first move's delta is measured from where
        // the finger went down.
        lastX = point[0];
        lastY = point[1];
        return true;
    }
}
