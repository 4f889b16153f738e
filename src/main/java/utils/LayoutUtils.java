package utils;

import android.app.Activity;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/** Screen size and the heights of the editor's panels that follow from it. */
public class LayoutUtils {
    public static int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
    public static int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;

    /** Reads the screen size of the activity's display. */
    public static void applyLayout(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    /** The strip of pack thumbnails above a sticker grid. */
    public static int getHeaderHeight() {
        return screenWidth / 7;
    }

    /** A sticker grid: three rows of a five-column grid. */
    public static int getListHeight() {
        return screenWidth * 3 / 5;
    }

    /** A sticker panel: the strip of packs over the grid. */
    public static int getContentHeight() {
        return getHeaderHeight() + getListHeight();
    }
}
