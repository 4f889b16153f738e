/*
 * Scales a bitmap to fit a box, and lists the images in the app's album folder; the two static
 * helpers share no state.
 */
package util;

import android.app.Activity;
import android.graphics.Bitmap;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import foto.arte.selfie.camera.filter.beauty.R;
import media.ImageUtils;
import model.PhotoItem;

public class BitmapUtil {

    /** The bitmap scaled, aspect ratio kept, to fit a width x height box. */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        // The smaller ratio makes the whole bitmap fit: 400 x 200 into 100 x 100 gives min(0.25,
        // 0.5) = 0.25, so 100 x 50.
        float scale = Math.min(width / (float) bitmap.getWidth(), height / (float) bitmap.getHeight());
        // Each side is kept at 1 or more: 1000 x 1 into 100 x 100 rounds 0.1 down to 0, which
        // becomes 1.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    /** The images the app saved, newest first. */
    public static ArrayList<PhotoItem> loadPhotos(Activity activity) {
        ArrayList<PhotoItem> photos = new ArrayList<>();
        File[] files = ImageUtils.getAlbumFolder("/" + activity.getString(R.string.directory)).listFiles();
        // listFiles gives null for a folder that is missing or unreadable, and the list then comes
        // back empty.
        if (files != null) {
            // Comparing b to a puts the larger lastModified, the newer file, first.
            Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
            for (File file : files) {
                // Subfolders are skipped.
                if (file.isFile()) {
                    photos.add(new PhotoItem(file.getAbsolutePath(), null));
                }
            }
        }
        return photos;
    }
}
