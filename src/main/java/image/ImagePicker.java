package image;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/** Copies a picked image into a local file off the UI thread, then reports it. */
public class ImagePicker {
    public interface ImagePickerCallback {
        void onImagePicked();

        void onLoadStarted();

        void onLoadFinished();
    }

    private final Context context;
    private ImagePickerCallback callback;
    /** The local copy of the last picked image; null when the copy failed. */
    public String filePath;

    public ImagePicker(Context context) {
        this.context = context;
    }

    public void setCallback(ImagePickerCallback callback) {
        this.callback = callback;
    }

    /** Copies data's image to the file picked_&lt;requestCode&gt; in the cache folder. */
    public void handleResult(Intent data, int requestCode) {
        if (data == null || data.getData() == null) {
            return;
        }
        Uri uri = data.getData();
        File target = new File(context.getCacheDir(), "picked_" + requestCode);
        Handler main = new Handler(Looper.getMainLooper());
        callback.onLoadStarted();
        new Thread(() -> {
            String path = null;
            try (InputStream in = context.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                path = target.getAbsolutePath();
            } catch (Exception e) {
                e.printStackTrace();
            }
            String result = path;
            main.post(() -> {
                filePath = result;
                callback.onLoadFinished();
                if (result != null) {
                    callback.onImagePicked();
                }
            });
        }).start();
    }
}
