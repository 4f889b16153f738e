package image;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

/** Finds a local file for a picked image off the UI thread, then reports it. */
public class ImagePicker {
    public interface ImagePickerCallback {
        void onImagePicked();

        void onLoadStarted();

        void onLoadFinished();
    }

    private final Context context;
    private ImagePickerCallback callback;
    /** The local file of the last picked image; null when none could be had. */
    public String filePath;

    public ImagePicker(Context context) {
        this.context = context;
    }

    public void setCallback(ImagePickerCallback callback) {
        this.callback = callback;
    }

    /** Resolves data's image to a local file (a copy in the cache when it has none). */
    public void handleResult(Intent data, int requestCode) {
        if (data == null || data.getData() == null) {
            return;
        }
        Uri uri = data.getData();
        Handler main = new Handler(Looper.getMainLooper());
        callback.onLoadStarted();
        new Thread(() -> {
            String result = UriResolver.getPath(context, uri);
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
