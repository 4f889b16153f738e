package app.ads2;

import android.graphics.Bitmap;

/** Callbacks of the editor's tool fragments. */
public interface EditorCallbacks {

    /** Told of a tool's result, or that it closed without one. */
    interface ResultListener {
        void onResult(Bitmap result);

        void onClose(boolean applied);
    }
}
