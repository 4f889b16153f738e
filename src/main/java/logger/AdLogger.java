package logger;

import android.util.Log;

/** Debug log of the ad layer. */
public class AdLogger {
    public static void log(String message) {
        Log.d("Ads", message);
    }
}
