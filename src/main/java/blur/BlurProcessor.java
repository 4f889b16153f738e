/*
 * Scales the source to the requested size, then blurs that bitmap's pixels. Horizontal and
 * vertical box passes alternate between two int arrays, three rounds in all, and the result bitmap
 * is built from the final array.
 */
package blur;

import android.content.Context;
import android.graphics.Bitmap;

/** A box blur, run three times so that it comes close to a Gaussian one. */
public class BlurProcessor {

    /** A blurred copy of the bitmap at params' size; the source is left as it is. */
    public static Bitmap blur(Context context, Bitmap source, BlurParams params) {
        Bitmap bitmap = Bitmap.createScaledBitmap(source, params.width, params.height, true);
        if (params.radius < 1) {
            // A radius under 1 returns the scaled image unblurred, as a mutable ARGB_8888 copy.
            return bitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] buffer = new int[w * h];
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, buffer, w, h, params.radius, true);
            // The horizontal pass writes into buffer and the vertical one reads it back into
            // pixels, so pixels holds the output after every round.
            boxBlur(buffer, pixels, w, h, params.radius, false);
        }
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }

    /** Averages each pixel with its radius neighbours along rows (or columns), edges clamped. */
    private static void boxBlur(int[] in, int[] out, int w, int h, int radius, boolean horizontal) {
        int lines = horizontal ? h : w;
        int length = horizontal ? w : h;
        int size = 2 * radius + 1;
        for (int line = 0; line < lines; line++) {
            int a = 0, r = 0, g = 0, b = 0;
            // Primes the running sums for position 0. Clamping repeats the edge pixel, so radius 1
            // starts with pixels 0, 0 and 1.
            for (int i = -radius; i <= radius; i++) {
                int c = in[index(line, clamp(i, length), w, horizontal)];
                a += c >>> 24; r += (c >> 16) & 0xFF; g += (c >> 8) & 0xFF; b += c & 0xFF;
            }
            for (int i = 0; i < length; i++) {
                // Writes the truncated mean, then slides the window: it drops the pixel at i -
                // radius and adds the one at i + radius + 1. Alpha uses >>> so its sum stays
                // positive.
                out[index(line, i, w, horizontal)] = (a / size) << 24 | (r / size) << 16 | (g / size) << 8 | b / size;
                int cOut = in[index(line, clamp(i - radius, length), w, horizontal)];
                int cIn = in[index(line, clamp(i + radius + 1, length), w, horizontal)];
                a += (cIn >>> 24) - (cOut >>> 24);
                r += ((cIn >> 16) & 0xFF) - ((cOut >> 16) & 0xFF);
                g += ((cIn >> 8) & 0xFF) - ((cOut >> 8) & 0xFF);
                b += (cIn & 0xFF) - (cOut & 0xFF);
            }
        }
    }

    private static int clamp(int i, int length) {
        return i < 0 ? 0 : i >= length ? length - 1 : i;
    }

    private static int index(int line, int i, int w, boolean horizontal) {
        // In vertical passes, line is the column and i steps down the rows.
        return horizontal ? line * w + i : i * w + line;
    }
}
