package imaging;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;

/** Loads one saved history step from the app's files off the UI thread. */
public class BitmapHistoryLoader {

    public interface OnLoadListener {
        /** On the UI thread; result is null when the file could not be read. */
        void onBitmapLoaded(Bitmap result, int version, int currentVersion);
    }

    /** Decodes the file fileName and hands it to listener with the step moved from (version) and to (currentVersion). */
    public static void load(final int version, final int currentVersion, final String fileName, final Context context, final OnLoadListener listener) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            public void run() {
                Bitmap result = null;
                try (InputStream in = context.openFileInput(fileName)) {
                    result = BitmapFactory.decodeStream(in);
                } catch (Exception ignored) {
                }
                final Bitmap loaded = result;
                handler.post(new Runnable() {
                    public void run() {
                        listener.onBitmapLoaded(loaded, version, currentVersion);
                    }
                });
            }
        }).start();
    }
}
