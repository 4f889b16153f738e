package com.bramerel.editor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import app.collage.image.ImageProcessor;

/**
 * Blurs the photo on the CPU in one of three modes: 0 focal (sharp inside a circle round the
 * focus point, blurred outside), 1 motion (streaked along an angle), 2 radial (zoomed out from the
 * focus point). The fade (0..255) is how strongly the blur covers the photo. A drag moves the
 * focus point, which the target icon marks.
 */
public class BlurEffectView extends View {
    /** The motion direction's range, in degrees: a streak and its reverse look alike. */
    private static final float MOTION_DISTANCE = 360f;

    private final Bitmap source;
    private final int width;
    private final int height;
    private final Bitmap target;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Matrix matrix = new Matrix();
    private Bitmap result;
    /** The blurred photo before it is mixed in; the focal and motion blurs do not depend on the focus point. */
    private int[] blurred;
    private int mode;
    private float blurFocal;
    private float fade = 255;
    private float sizeFocal = 100;
    private float hardness = 50;
    private float motion;
    private float angle;
    private float radial;
    private float focusX;
    private float focusY;

    public BlurEffectView(Context context, Bitmap bitmap, int width, int height, int targetIconRes) {
        super(context);
        this.source = bitmap;
        this.width = width;
        this.height = height;
        this.target = BitmapFactory.decodeResource(context.getResources(), targetIconRes);
        focusX = width / 2f;
        focusY = height / 2f;
    }

    public void setMatrixSetup(Matrix matrix) {
        this.matrix = matrix;
        invalidate();
    }

    public void setModeView(int mode) {
        this.mode = mode;
        changed();
    }

    /** Focal blur strength, 0..0.002. */
    public void setBlurFocal(float value) {
        blurFocal = value;
        changed();
    }

    public void setFadeFocal(float value) {
        fade = value;
        changed();
    }

    /** Radius of the sharp circle, 1..300 (300 reaches half the photo's short side). */
    public void setSizeFocal(float value) {
        sizeFocal = value;
        changed();
    }

    /** Edge of the sharp circle, 0 (soft) to 100 (hard). */
    public void setHardness(float value) {
        hardness = value;
        changed();
    }

    /** Streak length, 0..1 of a tenth of the photo's short side. */
    public void setMotionBlur(float value, int progress) {
        motion = value;
        changed();
    }

    /** Streak direction in degrees. */
    public void setAngleMotion(float value) {
        angle = value;
        changed();
    }

    public float getDistanceMotion() {
        return MOTION_DISTANCE;
    }

    /** Radial blur strength, 0..0.1. */
    public void setValueBlurRadius(float value) {
        radial = value;
        changed();
    }

    /** The blurred photo at its own size. */
    public Bitmap getBitmap() {
        if (result == null) {
            result = render();
        }
        return result;
    }

    private void changed() {
        blurred = null;
        result = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(getBitmap(), matrix, paint);
        if (mode != 1 && target != null) {
            float[] point = {focusX, focusY};
            matrix.mapPoints(point);
            canvas.drawBitmap(target, point[0] - target.getWidth() / 2f, point[1] - target.getHeight() / 2f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] point = {event.getX(), event.getY()};
        inverse.mapPoints(point);
        focusX = Math.max(0, Math.min(width, point[0]));
        focusY = Math.max(0, Math.min(height, point[1]));
        if (mode == 2) {
            blurred = null;
        }
        result = null;
        invalidate();
        return true;
    }

    private Bitmap render() {
        Bitmap photo = source.getWidth() == width && source.getHeight() == height ? source
                : Bitmap.createScaledBitmap(source, width, height, true);
        int[] in = new int[width * height];
        photo.getPixels(in, 0, width, 0, 0, width, height);
        if (blurred == null) {
            blurred = mode == 0 ? boxBlur(photo) : mode == 1 ? motionBlur(in) : radialBlur(in);
        }
        float cover = fade / 255f;
        float radius = sizeFocal * Math.min(width, height) / 600f;
        float soft = Math.max(1f, radius * (100 - hardness) / 100f);
        int[] out = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                float t = cover;
                if (mode == 0) {
                    float d = (float) Math.hypot(x - focusX, y - focusY);
                    t *= Math.max(0f, Math.min(1f, (d - radius) / soft));
                }
                int i = y * width + x;
                out[i] = mix(in[i], blurred[i], t);
            }
        }
        return Bitmap.createBitmap(out, width, height, Bitmap.Config.ARGB_8888);
    }

    private int[] boxBlur(Bitmap photo) {
        int factor = 1 + Math.round(blurFocal / 0.002f * Math.min(width, height) / 25f);
        Bitmap blurred = ImageProcessor.shrinkBlur(photo, factor);
        int[] out = new int[width * height];
        blurred.getPixels(out, 0, width, 0, 0, width, height);
        return out;
    }

    private int[] motionBlur(int[] in) {
        float length = motion * Math.min(width, height) / 10f;
        double rad = Math.toRadians(angle);
        float dx = (float) Math.cos(rad), dy = (float) Math.sin(rad);
        return average(in, (x, y, t) -> new float[]{x + dx * length * (t - 0.5f), y + dy * length * (t - 0.5f)});
    }

    private int[] radialBlur(int[] in) {
        float zoom = radial * 5;
        return average(in, (x, y, t) -> new float[]{focusX + (x - focusX) * (1 - zoom * t), focusY + (y - focusY) * (1 - zoom * t)});
    }

    private interface Path {
        float[] at(float x, float y, float t);
    }

    /** Each pixel is the mean of 12 samples along its path (t from 0 to 1). */
    private int[] average(int[] in, Path path) {
        int samples = 12;
        int[] out = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int r = 0, g = 0, b = 0, a = 0;
                for (int k = 0; k < samples; k++) {
                    float[] p = path.at(x, y, k / (samples - 1f));
                    int sx = Math.max(0, Math.min(width - 1, Math.round(p[0])));
                    int sy = Math.max(0, Math.min(height - 1, Math.round(p[1])));
                    int c = in[sy * width + sx];
                    a += Color.alpha(c);
                    r += Color.red(c);
                    g += Color.green(c);
                    b += Color.blue(c);
                }
                out[y * width + x] = Color.argb(a / samples, r / samples, g / samples, b / samples);
            }
        }
        return out;
    }

    private static int mix(int from, int to, float t) {
        return Color.argb(Math.round(Color.alpha(from) + (Color.alpha(to) - Color.alpha(from)) * t),
                Math.round(Color.red(from) + (Color.red(to) - Color.red(from)) * t),
                Math.round(Color.green(from) + (Color.green(to) - Color.green(from)) * t),
                Math.round(Color.blue(from) + (Color.blue(to) - Color.blue(from)) * t));
    }
}
