/*
 * Static helpers that take a Context or Activity: dp-to-pixel conversion, short toasts, screen
 * starts with optional extras, system-bar padding and int settings. getInt reads straight from the
 * preferences file named by PrefsHelper.prefsName, while putInt writes through
 * PrefsHelper.putIntPref, so both depend on PrefsHelper using that same file.
 */
package common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.Toast;

import androidx.core.view.ViewCompat;

import collage.ui.PrefsHelper;

/** Small app-wide helpers: sizes, toasts, screen starts and stored settings. */
public class DimenUtil {
    public static int dpToPx(Context context, int dp) {
        // The int cast truncates rather than rounds: 10 dp at density 1.5 gives 15, but 1 dp at
        // density 0.75 gives 0.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void openActivity(Context context, Class<?> activity) {
        // With null extras, nothing is put on the intent.
        openActivity(context, activity, null);
    }

    /** Starts the screen; from a non-Activity context it starts in a new task. */
    public static void openActivity(Context context, Class<?> activity, Bundle extras) {
        Intent intent = new Intent(context, activity);
        if (extras != null) {
            intent.putExtras(extras);
        }
        // Android refuses to start an activity from a non-Activity context, such as the
        // application, unless FLAG_ACTIVITY_NEW_TASK is set.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Pads the screen's content by the system bars it is drawn under. */
    public static void applyWindowInsets(Activity activity) {
        ViewCompat.setOnApplyWindowInsetsListener(activity.findViewById(android.R.id.content), (view, insets) -> {
            view.setPadding(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(),
                    insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
            // The insets are handed back unchanged after the padding is set, not consumed.
            return insets;
        });
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return context.getSharedPreferences(PrefsHelper.prefsName, Context.MODE_PRIVATE).getInt(key, defaultValue);
    }

    public static void putInt(Context context, String key, int value) {
        PrefsHelper.putIntPref(context, key, value);
    }
}
