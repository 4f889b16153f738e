package app.collage.image;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import collage.FilterConfig;

/** Background blur for collages and the light and texture layers of the filter tool. */
public class ImageProcessor {
    public static final int MAX_LEVEL = 25;

    private int level;

    /** A blurred copy of src: the stronger the progress (0..25), the blurrier. */
    public Bitmap process(Context context, Bitmap src, int progress) {
        level = Math.max(0, Math.min(MAX_LEVEL, progress));
        if (level == 0) {
            return src.copy(Bitmap.Config.ARGB_8888, true);
        }
        return shrinkBlur(src, level + 1);
    }

    /** Shrinking by factor and enlarging again with filtering averages neighbouring pixels. */
    public static Bitmap shrinkBlur(Bitmap src, int factor) {
        Bitmap small = Bitmap.createScaledBitmap(src, Math.max(1, src.getWidth() / factor), Math.max(1, src.getHeight() / factor), true);
        return Bitmap.createScaledBitmap(small, src.getWidth(), src.getHeight(), true);
    }

    /** The blur level the last process applied. */
    public int getLevel() {
        return level;
    }

    public static Bitmap crop(Bitmap bitmap, int x, int y, int width, int height, boolean recycleSource) {
        Bitmap cropped = Bitmap.createBitmap(bitmap, x, y, width, height);
        if (recycleSource && cropped != bitmap) {
            bitmap.recycle();
        }
        return cropped;
    }

    /**
     * Draws the chosen light overlay (overlayIndex, from overlayRes) and texture (textureIndex, from
     * textureRes) over target, which already holds the photo; index 0 means none. fit keeps a
     * layer's aspect ratio and centres it, otherwise it is stretched to width x height.
     */
    public static void applyEffect(Bitmap target, boolean overlayEnabled, int overlayMode, int overlayIndex, boolean fit,
                                   int selectedOverlay, int textureIndex, Resources res, int height, int width,
                                   int overlayCount, int overlayRes, Paint overlayPaint, boolean isAdded,
                                   boolean forceRender, Paint texturePaint, int textureRes) {
        if (!isAdded && !forceRender) {
            return;
        }
        if (overlayIndex > 0 && overlayIndex < overlayCount) {
            drawLayer(target, FilterConfig.getLayer(res, overlayRes), width, height, fit, overlayPaint);
        }
        if (textureIndex > 0) {
            drawLayer(target, FilterConfig.getLayer(res, textureRes), width, height, fit, texturePaint);
        }
    }

    /** Draws the overlay frame over the whole target with the given paint. */
    public static void applyOverlay(Bitmap target, Bitmap overlay, Paint paint) {
        drawLayer(target, overlay, target.getWidth(), target.getHeight(), false, paint);
    }

    /**
     * The paint's blend mode puts the layer on the photo at full strength; the paint's alpha then
     * mixes that result with the photo (255 all blended, 0 the photo alone).
     */
    private static void drawLayer(Bitmap target, Bitmap layer, int width, int height, boolean fit, Paint paint) {
        if (layer == null) {
            return;
        }
        Matrix matrix = new Matrix();
        RectF src = new RectF(0, 0, layer.getWidth(), layer.getHeight());
        matrix.setRectToRect(src, new RectF(0, 0, width, height), fit ? Matrix.ScaleToFit.CENTER : Matrix.ScaleToFit.FILL);
        Bitmap blended = target.copy(Bitmap.Config.ARGB_8888, true);
        Paint full = new Paint(paint);
        full.setAlpha(255);
        new Canvas(blended).drawBitmap(layer, matrix, full);
        Paint mix = new Paint(Paint.FILTER_BITMAP_FLAG);
        mix.setAlpha(paint.getAlpha());
        new Canvas(target).drawBitmap(blended, 0, 0, mix);
    }
}
