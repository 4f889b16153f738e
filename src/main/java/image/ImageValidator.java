package image;

import android.graphics.Bitmap;

import java.io.File;

import media.ImageUtils;

/** Checks that a file holds an image that can be opened. */
public class ImageValidator {
    /** The image decoded with its long side at most maxSize, or null when the file is missing or no image. */
    public static Bitmap validate(File file, int maxSize) {
        if (!file.isFile()) {
            return null;
        }
        return ImageUtils.decodeFile(file.getAbsolutePath(), maxSize, maxSize);
    }
}
