package com.bramerel.helper.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.SeekBar;

import androidx.core.content.FileProvider;

import com.bramerel.base.app.AppController;
import com.bramerel.editor.sticker.StickerView;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import foto.arte.selfie.camera.filter.beauty.R;

/**
 * App-wide static helpers: app folders and files, image orientation, sizes, store links and the
 * app's styling of seek bars and tabs.
 */
public class FileLocator {

    /** {@code <filesDir>/sub/name}, created when missing. */
    public static File getFolder(Context context, String sub, String name) {
        File folder = new File(context.getFilesDir(), sub + name);
        folder.mkdirs();
        return folder;
    }

    /**
     * A file in the app's files folder, which the FileProvider shares. It is not in the cache
     * folder, which clearCache empties before the editor opens such a file.
     */
    public static File createTempFile(String name, Context context, String sub, String prefix) {
        File folder = new File(context.getFilesDir(), sub);
        folder.mkdirs();
        return new File(folder, prefix + name);
    }

    /** A content Uri of the app's FileProvider from Android N on (or when forced), a file Uri below. */
    public static Uri getUriForFile(Context context, File file, boolean forceFileUri) {
        if (forceFileUri || Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return Uri.fromFile(file);
        }
        return FileProvider.getUriForFile(context, context.getPackageName() + context.getString(R.string.file_provider_name), file);
    }

    /** Deletes the editor's leftovers in the cache folder before a new edit starts. */
    public static void clearCache(Context context) {
        File[] files = context.getCacheDir().listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    file.delete();
                }
            }
        }
    }

    public static void deleteFolder(String path) {
        File folder = new File(path);
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                deleteFolder(file.getAbsolutePath());
            }
        }
        folder.delete();
    }

    /** An entry with an extension, as opposed to a folder. */
    public static boolean isFileName(String name) {
        int dot = name.lastIndexOf('.');
        return dot > 0 && dot < name.length() - 1;
    }

    public static boolean isImageFile(String name) {
        String lower = name.toLowerCase();
        return lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".webp");
    }

    /** A downloaded pack folder: not hidden and not a file. */
    public static boolean isStickerFolder(String name) {
        return !name.startsWith(".") && !isFileName(name);
    }

    /** A pack whose unpacking finished: no partial download left and no empty file. */
    public static boolean isFolderComplete(File folder) {
        File[] files = folder.listFiles();
        if (files == null) {
            return false;
        }
        for (File file : files) {
            if (file.getName().endsWith(".tmp") || (file.isFile() && file.length() == 0)) {
                return false;
            }
        }
        return true;
    }

    /** The EXIF orientation of an image file (an ExifInterface.ORIENTATION_* value). */
    public static int getOrientation(String path) throws IOException {
        return new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
    }

    /** The bitmap turned upright by its EXIF orientation. */
    public static Bitmap applyOrientation(Bitmap bitmap, String path, int orientation) {
        int degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
        if (bitmap == null || degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** Turns the image upright and writes it back to its path. */
    public static Bitmap saveBitmap(Bitmap bitmap, String path, int orientation) {
        Bitmap upright = applyOrientation(bitmap, path, orientation);
        try (FileOutputStream out = new FileOutputStream(path)) {
            upright.compress(path.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return upright;
    }

    /** Doubles a small bitmap. */
    public static Bitmap upscale(Bitmap bitmap) {
        return Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * 2, bitmap.getHeight() * 2, true);
    }

    /** A size in pixels, e.g. (context, TypedValue.COMPLEX_UNIT_DIP, 1500). */
    public static int toPixels(Context context, int unit, float value) {
        return (int) TypedValue.applyDimension(unit, value, context.getResources().getDisplayMetrics());
    }

    /** The long side of a saved image: the larger screen side, at most maxSize. */
    public static int getImageSize(Context context, int maxSize) {
        int screen = Math.max(context.getResources().getDisplayMetrics().widthPixels, context.getResources().getDisplayMetrics().heightPixels);
        return Math.min(screen, maxSize);
    }

    /** Lets the gallery see what was saved in the pictures folder. */
    public static void refreshMedia(Context context) {
        MediaScannerConnection.scanFile(context,
                new String[]{Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath()}, null, null);
    }

    public static boolean hasNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isAppInstalled(String packageName) {
        try {
            AppController.getInstance().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The store page of a package, in the store app or else on the web. */
    public static void openStoreListing(String packageName, Activity activity) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    public static void hideKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /** The place, 0 to 100, of a sticker's blur radius on its slider. */
    public static int toProgress(int blurRadius) {
        return blurRadius * 100 / StickerView.MAX_BLUR;
    }

    /** Tints a seek bar's thumb and progress in the app's accent colour. */
    public static void styleSeekBar(Context context, SeekBar seekBar) {
        ColorStateList accent = ColorStateList.valueOf(context.getResources().getColor(R.color.red_main));
        seekBar.setThumbTintList(accent);
        seekBar.setProgressTintList(accent);
    }

    /** Tabs in the app's colours: white text, accent for the selected tab and its indicator. */
    public static void styleTabLayout(TabLayout tabLayout, Context context) {
        int accent = context.getResources().getColor(R.color.red_main);
        tabLayout.setTabTextColors(0xFFFFFFFF, accent);
        tabLayout.setSelectedTabIndicatorColor(accent);
    }
}
