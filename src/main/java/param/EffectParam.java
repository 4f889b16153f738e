package param;

import android.graphics.Bitmap;

/** One filter step: adds a brightness value to each colour channel; 0 changes nothing. */
public class EffectParam {
    private final int brightness;

    public EffectParam(int brightness) {
        this.brightness = brightness;
    }

    /** Brightens the mutable bitmap in place. */
    public void apply(Bitmap bitmap) {
        if (brightness == 0) {
            return;
        }
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            pixels[i] = (p & 0xFF000000) | (clamp((p >> 16 & 0xFF) + brightness) << 16)
                    | (clamp((p >> 8 & 0xFF) + brightness) << 8) | clamp((p & 0xFF) + brightness);
        }
        bitmap.setPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    private static int clamp(int value) {
        return Math.max(0, Math.min(255, value));
    }
}
