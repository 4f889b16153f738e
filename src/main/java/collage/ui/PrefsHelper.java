/*
 * Reads and writes ints and strings in one private SharedPreferences file named by prefsName, with
 * simple counters built on top. Missing ints read as 0 and missing strings as null.
 */
package collage.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.common.ContextInitializer;

public class PrefsHelper {

    /**
     * Must be set before any call, since every method opens the file by this name.
     */
    public static String prefsName;

    public static int getOpenAdsCustom(Context context) {
        return getIntPref(context, "OpenAdsCustom");
    }

    public static void setOpenAdsCustom(Context context, int count) {
        putIntPref(context, "OpenAdsCustom", count);
    }

    /**
     * Counts editor opens up to five: at stored values 0 to 4 it stores the next value and returns
     * true; at 5 nothing changes and it returns false.
     */
    public static boolean tryIncrementEditorOpen(Context context) {
        int imageOpen = getIntPref(context, "OpenEditor");
        if (imageOpen < 5) {
            putIntPref(context, "OpenEditor", imageOpen + 1);
            return true;
        }
        return false;
    }

    public static void putIntPref(Context context, String key, int value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // read right after sees the new value.
        editor.apply();
    }

    public static String getStringPref(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return sharedPreferences.getString(key, null);
    }

    public static int getIntPref(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(key, 0);
    }

    public static boolean isDeviceFlagEnabled(Context context) {
        String deviceId = getStringPref(context, "DeviceId");
        if (!TextUtils.isEmpty(deviceId)) {
            String isMObject = ContextInitializer.getInstance().getValue(context, deviceId);
            try {
                // parseBoolean gives true only for the text true in any case; null or any other
                // value gives false.
                return Boolean.parseBoolean(isMObject);
            } catch (Exception e) {
                return false;
            }
        } else {
            return false;
        }
    }
}
