package common;

/**
 * The hair colours of the sticker colour list. Position 0 is the list's colour-picker button, so
 * its colour is never shown.
 */
public class ColorPalette {
    public static int[] colors = {
            0xFFFFFFFF, 0xFF2B1B17, 0xFF4E3524, 0xFF6F4E37, 0xFF8B5A2B, 0xFFA0522D, 0xFFB87333,
            0xFFD2B48C, 0xFFE6C27A, 0xFFF5DEB3, 0xFF8B0000, 0xFFC0392B, 0xFFE91E63, 0xFF9C27B0,
            0xFF3F51B5, 0xFF2196F3, 0xFF009688, 0xFF4CAF50, 0xFF9E9E9E, 0xFF000000
    };
}
