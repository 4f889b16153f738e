package utils;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

/** Sizes and checks for the ad cards. */
public class AdUtils {
    /** An ad image is 1.91 times as wide as high, the shape of a native ad's media. */
    private static final float IMAGE_RATIO = 1.91f;

    public static float dpToPx(int dp, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /** Gives the ad image the screen's width less paddingPx, and the height of the ad media shape. */
    public static void resizeView(Activity activity, View view, int paddingPx) {
        int width = activity.getResources().getDisplayMetrics().widthPixels - paddingPx;
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = width;
        params.height = Math.round(width / IMAGE_RATIO);
        view.setLayoutParams(params);
    }

    public static boolean isEmpty(String text) {
        return text == null || text.trim().isEmpty();
    }
}
