package media;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import bitmaputil.BitmapLoader;
import com.bramerel.helper.util.FileLocator;

/** Picking, decoding and saving the user's photos. */
public class ImageUtils {

    /** Opens the system's photo picker; the result comes back under requestCode. */
    public static void shareImage(Activity activity, int requestCode, String authority) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
        activity.startActivityForResult(Intent.createChooser(intent, null), requestCode);
    }

    /** The picked image as a Uri string, which the decoders take. */
    public static String getPathFromIntent(Intent data) {
        return data.getData().toString();
    }

    /** The EXIF orientation (an ExifInterface.ORIENTATION_* value) of a Uri or a plain path. */
    public static int getOrientation(Context context, Uri uri) {
        try (InputStream in = open(context, uri)) {
            return new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException | RuntimeException e) {
            return ExifInterface.ORIENTATION_NORMAL;
        }
    }

    /** The power-of-two sample that brings the image's long side near the screen's. */
    public static int getSampleSize(Context context, Uri uri) {
        int screen = Math.max(context.getResources().getDisplayMetrics().widthPixels, context.getResources().getDisplayMetrics().heightPixels);
        return sampleFor(longSide(context, uri), screen);
    }

    public static Bitmap decodeFile(String path, int size, int maxSize) {
        return decodeUri(null, Uri.fromFile(new File(path)), size, maxSize);
    }

    /** Decodes with the long side at most min(size, maxSize). */
    public static Bitmap decodeUri(Activity activity, Uri uri, int size, int maxSize) {
        int cap = Math.min(size, maxSize);
        return decodeBitmap(activity, uri, sampleFor(longSide(activity, uri), cap), cap);
    }

    /** Decodes at the given sample and scales down so the long side is at most maxSize. */
    public static Bitmap decodeBitmap(Context context, Uri uri, int sampleSize, int maxSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = Math.max(1, sampleSize);
        options.inMutable = true;
        Bitmap bitmap;
        try (InputStream in = open(context, uri)) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        } catch (IOException | RuntimeException e) {
            return null;
        }
        return BitmapLoader.fit(bitmap, maxSize);
    }

    /** Saves the bitmap as name in the pictures folder dir; its Uri (the FileProvider's where other apps read it), null when that fails. */
    public static Uri saveBitmap(Context context, Bitmap bitmap, String name, String dir, boolean png) {
        File folder = getAlbumFolder(dir);
        folder.mkdirs();
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
            return FileLocator.getUriForFile(context, file, false);
        } catch (IOException e) {
            return null;
        }
    }

    /** The folder where saveBitmap puts the app's images. */
    public static File getAlbumFolder(String dir) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), dir);
    }

    static int sampleFor(int longSide, int target) {
        int sample = 1;
        while (target > 0 && longSide / (sample * 2) >= target) {
            sample *= 2;
        }
        return sample;
    }

    private static int longSide(Context context, Uri uri) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = open(context, uri)) {
            BitmapFactory.decodeStream(in, null, options);
        } catch (IOException | RuntimeException e) {
            return 0;
        }
        return Math.max(options.outWidth, options.outHeight);
    }

    private static InputStream open(Context context, Uri uri) throws IOException {
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
            return new FileInputStream(uri.getPath());
        }
        return context.getContentResolver().openInputStream(uri);
    }
}
