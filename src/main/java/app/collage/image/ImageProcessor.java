package app.collage.image;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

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
        // Shrinking and enlarging again with filtering averages neighbouring pixels.
        int factor = level + 1;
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
        Canvas canvas = new Canvas(target);
        if (overlayIndex > 0 && overlayIndex < overlayCount) {
            drawLayer(canvas, res, overlayRes, width, height, fit, overlayPaint);
        }
        if (textureIndex > 0) {
            drawLayer(canvas, res, textureRes, width, height, fit, texturePaint);
        }
    }

    private static void drawLayer(Canvas canvas, Resources res, int resId, int width, int height, boolean fit, Paint paint) {
        Bitmap layer = BitmapFactory.decodeResource(res, resId);
        if (layer == null) {
            return;
        }
        Matrix matrix = new Matrix();
        RectF src = new RectF(0, 0, layer.getWidth(), layer.getHeight());
        matrix.setRectToRect(src, new RectF(0, 0, width, height), fit ? Matrix.ScaleToFit.CENTER : Matrix.ScaleToFit.FILL);
        canvas.drawBitmap(layer, matrix, paint);
    }
}
