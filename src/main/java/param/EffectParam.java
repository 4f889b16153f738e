/*
 * Applies one filter step to a mutable bitmap in place. apply copies all pixels into one int
 * array, rewrites each pixel's RGB by the matrix or by the brightness offset, keeps the pixel's
 * alpha, and writes the array back. Each channel is clamped to 0..255.
 */
package param;

import android.graphics.Bitmap;

/**
 * One filter step: adds a brightness value to each colour channel (0 changes nothing), or maps
 * each pixel through a 4x5 colour matrix in android.graphics.ColorMatrix order.
 */
public class EffectParam {
    private final int brightness;
    private final float[] matrix;

    public EffectParam(int brightness) {
        this.brightness = brightness;
        this.matrix = null;
    }

    public EffectParam(float[] colorMatrix) {
        this.brightness = 0;
        this.matrix = colorMatrix;
    }

    /** Changes the mutable bitmap in place. */
    public void apply(Bitmap bitmap) {
        // With no brightness and no matrix nothing would change, so the pixel copy is skipped.
        if (brightness == 0 && matrix == null) {
            return;
        }
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int r = p >> 16 & 0xFF, g = p >> 8 & 0xFF, b = p & 0xFF;
            if (matrix != null) {
                float[] m = matrix;
                // Alpha feeds the matrix's fourth column, but the pixel keeps its own alpha, so
                // the matrix's alpha row (m[15..19]) is never read.
                int a = p >>> 24;
                pixels[i] = (p & 0xFF000000) | (clamp(m[0] * r + m[1] * g + m[2] * b + m[3] * a + m[4]) << 16)
                        | (clamp(m[5] * r + m[6] * g + m[7] * b + m[8] * a + m[9]) << 8)
                        | clamp(m[10] * r + m[11] * g + m[12] * b + m[13] * a + m[14]);
            } else {
                // For example, brightness 40 on red 230 gives clamp(270) = 255, and -40 on 20
                // gives 0.
                pixels[i] = (p & 0xFF000000) | (clamp(r + brightness) << 16) | (clamp(g + brightness) << 8) | clamp(b + brightness);
            }
        }
        bitmap.setPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    private static int clamp(float value) {
        return (int) Math.max(0, Math.min(255, value));
    }
}
