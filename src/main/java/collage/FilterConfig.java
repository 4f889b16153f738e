package collage;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.SparseArray;

import foto.arte.selfie.camera.filter.beauty.R;

/**
 * The filter tool's light overlays and textures. Index 0 of each list is "none"; textureModes
 * gives each texture its blend mode.
 */
public class FilterConfig {
    public static final int MODE_SCREEN = 0;
    public static final int MODE_MULTIPLY = 1;
    public static final int MODE_OVERLAY = 2;

    public static int[] textures = {R.drawable.filter_none, R.drawable.texture_paper, R.drawable.texture_dust, R.drawable.texture_film};
    public static int[] textureModes = {MODE_SCREEN, MODE_MULTIPLY, MODE_OVERLAY, MODE_SCREEN};
    public static int[] overlays = {R.drawable.filter_none, R.drawable.light_warm, R.drawable.light_rose, R.drawable.light_sky};

    /** When false, picks past a list's free items end the tool instead of rendering. */
    public static boolean effectsEnabled;

    private static final SparseArray<Bitmap> decoded = new SparseArray<>();

    public interface OnFinishListener {
        void onFinish();
    }

    public interface OnReadyListener {
        void onReady();
    }

    public interface OnLoadedListener {
        void onLoaded();
    }

    /** Edge of a list preview, in pixels. */
    public static int getPreviewSize(Activity activity) {
        return activity.getResources().getDimensionPixelSize(R.dimen.thumbnail_size);
    }

    /** Decodes every texture and overlay ahead of the first render. */
    public static void preload(Activity activity) {
        for (int id : textures) {
            getLayer(activity.getResources(), id);
        }
        for (int id : overlays) {
            getLayer(activity.getResources(), id);
        }
    }

    /** The decoded layer image, decoded once. */
    public static synchronized Bitmap getLayer(Resources res, int resId) {
        Bitmap layer = decoded.get(resId);
        if (layer == null) {
            layer = BitmapFactory.decodeResource(res, resId);
            decoded.put(resId, layer);
        }
        return layer;
    }
}
