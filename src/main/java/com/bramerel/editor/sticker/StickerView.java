package com.bramerel.editor.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.bramerel.frame.collageFunction.textsticker.BaseData;
import com.bramerel.frame.collageFunction.textsticker.MyMatrix;

/**
 * An image sticker. While selected it is framed, with a handle on each corner: delete (top left),
 * flip (top right), edit (bottom left) and zoom (bottom right, dragged to scale and turn it).
 * Its effects (hair colour, focal zoom, motion blur, blur) are drawn into the bitmap it shows and
 * saves, in that order; its transparency is its paint's alpha.
 */
public class StickerView extends DecorateView {

    /** Told when the sticker goes into edit mode: its edit handle was tapped or it was activated. */
    public interface StickerListener {
        void onEditMode(StickerView view);
    }

    /** The largest blur radius, in pixels of the sticker's bitmap. */
    public static final int MAX_BLUR = 25;
    /** Copies that the motion blur and the focal zoom average. */
    private static final int SAMPLES = 24;
    private static final int NONE = -1, DELETE = 0, FLIP = 1, EDIT = 2, ZOOM = 3;

    /** The sticker as shown and saved: its colour with its effects. */
    public Bitmap bitmap;
    /** The sticker's own bitmap, which the hair colour tints. */
    public Bitmap colorSource;
    /** What "no colour" brings back: the sticker's own bitmap. */
    public Bitmap defaultColorBitmap;
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /** The sticker's placement; its matrix maps the bitmap onto this view. */
    public StickerData transformState = new StickerData();
    public String tag;
    public String key;
    public StickerListener editModeListener;
    private Bitmap colorBitmap;
    private int colorStickerIndex;
    /** 0 to 100: the streak's length in hundredths of the bitmap's long side, and its direction in hundredths of a turn. */
    private float motionBlurDistance, motionBlurAngle;
    /** The blur radius, 0 to MAX_BLUR. */
    private int blurSticker;
    /** 0 to 100: how far the focal zoom streaks sideways and up and down. */
    private int focalZoomHorizontal, focalZoomVertical;
    private boolean editing;
    private final Bitmap[] icons;
    private final float handleSize;
    private boolean placed;
    private int handle = NONE;
    private float lastX, lastY;

    /** With a null matrix the sticker is centred in its container when that is laid out. */
    public StickerView(Context context, Bitmap bitmap, Matrix matrix, Bitmap deleteIcon, Bitmap zoomIcon,
                       String tag, String key, int flipIconRes, int editIconRes) {
        super(context);
        setBitmapSticker(bitmap);
        this.tag = tag;
        this.key = key;
        icons = new Bitmap[]{deleteIcon, BitmapFactory.decodeResource(getResources(), flipIconRes),
                BitmapFactory.decodeResource(getResources(), editIconRes), zoomIcon};
        handleSize = 30 * getResources().getDisplayMetrics().density;
        if (matrix != null) {
            transformState.matrix.set(matrix);
            placed = true;
        }
    }

    public void setStickerViewEditModeListener(StickerListener listener) {
        editModeListener = listener;
    }

    /** A new bitmap of the sticker, e.g. erased or skewed: its colour starts again from it. */
    public void setBitmapSticker(Bitmap source) {
        colorSource = source;
        defaultColorBitmap = source;
        colorBitmap = source;
        colorStickerIndex = 0;
        render();
    }

    /** The sticker's bitmap tinted with a hair colour, or defaultColorBitmap for none. */
    public void setColorBitmap(Bitmap tinted) {
        colorBitmap = tinted;
        render();
    }

    public void setColorStickerIndex(int index) {
        colorStickerIndex = index;
    }

    public int getColorStickerIndex() {
        return colorStickerIndex;
    }

    /** Sets all the effects at once, e.g. to none after the bitmap took them in. */
    public void resetTransform(float motionBlurDistance, float motionBlurAngle, int blur, int focalZoomHorizontal,
                               int focalZoomVertical) {
        this.motionBlurDistance = motionBlurDistance;
        this.motionBlurAngle = motionBlurAngle;
        this.blurSticker = blur;
        this.focalZoomHorizontal = focalZoomHorizontal;
        this.focalZoomVertical = focalZoomVertical;
        render();
    }

    public float getMotionBlurDistance() {
        return motionBlurDistance;
    }

    public void setMotionBlur(float distance, float angle) {
        motionBlurDistance = distance;
        motionBlurAngle = angle;
        render();
    }

    public float getMotionBlurAngle() {
        return motionBlurAngle;
    }

    public int getBlurSticker() {
        return blurSticker;
    }

    public void setBlurSticker(int radius) {
        blurSticker = radius;
        render();
    }

    public int getFocalZoomHorizontal() {
        return focalZoomHorizontal;
    }

    public void setFocalZoom(int horizontal, int vertical) {
        focalZoomHorizontal = horizontal;
        focalZoomVertical = vertical;
        render();
    }

    public int getFocalZoomVertical() {
        return focalZoomVertical;
    }

    public int getBitmapAlpha() {
        return paint.getAlpha();
    }

    public void setBitmapAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidate();
    }

    /** Draws the colour and the effects into the bitmap that is shown and saved. */
    private void render() {
        Bitmap result = colorBitmap;
        int w = result.getWidth(), h = result.getHeight();
        if (focalZoomHorizontal > 0 || focalZoomVertical > 0) {
            // Copies grown about the centre, up to half as large again.
            float[][] samples = new float[SAMPLES][];
            for (int k = 0; k < SAMPLES; k++) {
                float sx = 1 + focalZoomHorizontal / 200f * k / (SAMPLES - 1);
                float sy = 1 + focalZoomVertical / 200f * k / (SAMPLES - 1);
                samples[k] = new float[]{1 / sx, w / 2f * (1 - 1 / sx), 1 / sy, h / 2f * (1 - 1 / sy)};
            }
            result = average(result, samples);
        }
        if (motionBlurDistance > 0) {
            // Copies shifted along the streak, centred on the sticker.
            float length = motionBlurDistance / 100f * Math.max(w, h);
            double angle = motionBlurAngle / 100.0 * 2 * Math.PI;
            float[][] samples = new float[SAMPLES][];
            for (int k = 0; k < SAMPLES; k++) {
                float t = length * ((float) k / (SAMPLES - 1) - 0.5f);
                samples[k] = new float[]{1, (float) (-t * Math.cos(angle)), 1, (float) (-t * Math.sin(angle))};
            }
            result = average(result, samples);
        }
        if (blurSticker > 0) {
            // A box blur, across and then down.
            float[][] across = new float[2 * blurSticker + 1][], down = new float[2 * blurSticker + 1][];
            for (int d = -blurSticker; d <= blurSticker; d++) {
                across[d + blurSticker] = new float[]{1, d, 1, 0};
                down[d + blurSticker] = new float[]{1, 0, 1, d};
            }
            result = average(average(result, across), down);
        }
        bitmap = result;
        invalidate();
    }

    /**
     * The mean of copies of the bitmap: copy k shows at (x, y) the pixel at (a x + b, c y + d) for
     * its {a, b, c, d}, and nothing outside the bitmap. Colours are weighed by their alpha.
     */
    private static Bitmap average(Bitmap source, float[][] samples) {
        int w = source.getWidth(), h = source.getHeight();
        int[] pixels = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] alpha = new int[w * h], red = new int[w * h], green = new int[w * h], blue = new int[w * h];
        int[] columns = new int[w];
        for (float[] sample : samples) {
            for (int x = 0; x < w; x++) {
                columns[x] = Math.round(sample[0] * (x + 0.5f) + sample[1] - 0.5f);
            }
            for (int y = 0; y < h; y++) {
                int row = Math.round(sample[2] * (y + 0.5f) + sample[3] - 0.5f);
                if (row < 0 || row >= h) {
                    continue;
                }
                for (int x = 0, i = y * w; x < w; x++, i++) {
                    int column = columns[x];
                    if (column < 0 || column >= w) {
                        continue;
                    }
                    int pixel = pixels[row * w + column];
                    int a = pixel >>> 24;
                    alpha[i] += a;
                    red[i] += (pixel >> 16 & 0xFF) * a;
                    green[i] += (pixel >> 8 & 0xFF) * a;
                    blue[i] += (pixel & 0xFF) * a;
                }
            }
        }
        for (int i = 0; i < pixels.length; i++) {
            int a = alpha[i];
            pixels[i] = a == 0 ? 0 : (a + samples.length / 2) / samples.length << 24
                    | (red[i] + a / 2) / a << 16 | (green[i] + a / 2) / a << 8 | (blue[i] + a / 2) / a;
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    /** Whether the sticker is the one being edited. */
    public boolean isEditing() {
        return editing;
    }

    /** Selects the sticker and puts it into edit mode. */
    public void activate() {
        setViewSelected(true);
        enterEditMode();
    }

    /** Ends the sticker's edit mode and deselects it. */
    public void release() {
        editing = false;
        setViewSelected(false);
    }

    public void deselect() {
        setViewSelected(false);
    }

    /** Only one sticker of the container is edited at a time. */
    private void enterEditMode() {
        ViewGroup parent = (ViewGroup) getParent();
        for (int i = 0; parent != null && i < parent.getChildCount(); i++) {
            if (parent.getChildAt(i) instanceof StickerView) {
                ((StickerView) parent.getChildAt(i)).editing = false;
            }
        }
        editing = true;
        if (editModeListener != null) {
            editModeListener.onEditMode(this);
        }
    }

    /** Places the sticker under a copy of the matrix. */
    public void setMatix(Matrix matrix) {
        placed = true;
        transformState.matrix.set(matrix);
        invalidate();
    }

    @Override
    public void setMatrix(MyMatrix matrix) {
        placed = true;
        super.setMatrix(matrix);
    }

    /** Turns the sticker about its centre, by degrees clockwise. */
    public void rotate(float degrees) {
        Matrix turn = new Matrix();
        turn.setRotate(degrees, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
        transformInPlace(turn);
    }

    /** Mirrors the sticker left to right about its centre. */
    public void flip() {
        Matrix mirror = new Matrix();
        mirror.setScale(-1, 1, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
        transformInPlace(mirror);
    }

    /** Applies the change to the bitmap before its placement, and to its placement on the photo. */
    private void transformInPlace(Matrix change) {
        transformState.matrix.preConcat(change);
        if (transformState.baseMatrix != null) {
            transformState.baseMatrix.preConcat(change);
        }
        invalidate();
    }

    public StickerData getStickerData() {
        return transformState;
    }

    public Bitmap getSavedStickerBitmap() {
        return bitmap;
    }

    @Override
    public BaseData getData() {
        return transformState;
    }

    @Override
    public void getContentBounds(RectF bounds) {
        bounds.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (!placed && w > 0 && h > 0) {
            // Half the shorter side of the container at most, in its middle.
            float scale = Math.min(1f, Math.min(w, h) / 2f / Math.max(bitmap.getWidth(), bitmap.getHeight()));
            transformState.matrix.setScale(scale, scale);
            transformState.matrix.postTranslate((w - bitmap.getWidth() * scale) / 2, (h - bitmap.getHeight() * scale) / 2);
            placed = true;
        }
    }

    /** The corners of the bitmap on this view: top left, top right, bottom left, bottom right. */
    private float[] corners() {
        float w = bitmap.getWidth(), h = bitmap.getHeight();
        float[] points = {0, 0, w, 0, 0, h, w, h};
        transformState.matrix.mapPoints(points);
        return points;
    }

    private int handleAt(float x, float y) {
        float[] points = corners();
        for (int i = 0; i < 4; i++) {
            if (Math.abs(points[2 * i] - x) <= handleSize / 2 && Math.abs(points[2 * i + 1] - y) <= handleSize / 2) {
                return i;
            }
        }
        return NONE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            handle = viewSelected ? handleAt(event.getX(), event.getY()) : NONE;
            lastX = event.getX();
            lastY = event.getY();
        }
        if (handle == NONE) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && handle == ZOOM) {
            float[] center = {bitmap.getWidth() / 2f, bitmap.getHeight() / 2f};
            transformState.matrix.mapPoints(center);
            // The corner follows the finger: scaled and turned about the centre.
            float scale = (float) (Math.hypot(event.getX() - center[0], event.getY() - center[1])
                    / Math.hypot(lastX - center[0], lastY - center[1]));
            float angle = (float) Math.toDegrees(Math.atan2(event.getY() - center[1], event.getX() - center[0])
                    - Math.atan2(lastY - center[1], lastX - center[0]));
            transformState.matrix.postScale(scale, scale, center[0], center[1]);
            transformState.matrix.postRotate(angle, center[0], center[1]);
            lastX = event.getX();
            lastY = event.getY();
            invalidate();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            if (handle == DELETE) {
                ((ViewGroup) getParent()).removeView(this);
            } else if (handle == FLIP) {
                flip();
            } else if (handle == EDIT) {
                enterEditMode();
            }
            if (handle != DELETE) {
                notifyTouchUp();
            }
            handle = NONE;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(bitmap, transformState.matrix, paint);
        if (!viewSelected) {
            return;
        }
        float[] p = corners();
        canvas.drawLine(p[0], p[1], p[2], p[3], framePaint);
        canvas.drawLine(p[2], p[3], p[6], p[7], framePaint);
        canvas.drawLine(p[6], p[7], p[4], p[5], framePaint);
        canvas.drawLine(p[4], p[5], p[0], p[1], framePaint);
        RectF dst = new RectF();
        for (int i = 0; i < 4; i++) {
            if (icons[i] != null) {
                dst.set(p[2 * i] - handleSize / 2, p[2 * i + 1] - handleSize / 2, p[2 * i] + handleSize / 2, p[2 * i + 1] + handleSize / 2);
                canvas.drawBitmap(icons[i], null, dst, null);
            }
        }
    }
}
