package bitmaputil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/** Decodes sticker, brush and frame images; maxSize -1 keeps the full size. */
public class BitmapLoader {

    /** An asset path, or else a file path. */
    public static Bitmap loadFromPath(Context context, String path, int maxSize) {
        try (InputStream in = context.getAssets().open(path)) {
            return fit(BitmapFactory.decodeStream(in), maxSize);
        } catch (IOException e) {
            return loadFromKey(path, maxSize);
        }
    }

    /** A downloaded file; null when it cannot be read. */
    public static Bitmap loadFromKey(String key, int maxSize) {
        // Read through a stream, as ImageUtils does: decodeFile's own close fails under Robolectric on Java 17.
        try (InputStream in = new FileInputStream(key)) {
            return fit(BitmapFactory.decodeStream(in), maxSize);
        } catch (IOException e) {
            return null;
        }
    }

    /** The bitmap scaled down, aspect ratio kept, so its long side is at most maxSize (when above 0). */
    public static Bitmap fit(Bitmap bitmap, int maxSize) {
        if (bitmap == null || maxSize <= 0 || Math.max(bitmap.getWidth(), bitmap.getHeight()) <= maxSize) {
            return bitmap;
        }
        float ratio = maxSize / (float) Math.max(bitmap.getWidth(), bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * ratio)),
                Math.max(1, Math.round(bitmap.getHeight() * ratio)), true);
    }
}
