package network;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import collage.ui.PrefsHelper;
import config.AppConfig;

/**
 * This app's entry of the remote config feed: the feed's object keyed by the package name. The
 * last feed received is kept so that the entry can still be read when the feed cannot be fetched.
 */
public class ConfigParser {
    private static final String KEY_FEED = "RemoteConfigFeed";

    /**
     * Keeps the feed and returns this package's entry, or null when the feed has none. The number
     * the caller passes (7) is not read: nothing in the app says what it counts.
     */
    public static JSONObject parse(Context context, JSONArray feed, String packageName, int count) {
        if (feed == null) {
            return null;
        }
        context.getSharedPreferences(PrefsHelper.prefsName, Context.MODE_PRIVATE).edit().putString(KEY_FEED, feed.toString()).apply();
        return findEntry(feed, packageName);
    }

    /** Sets AppConfig.remoteConfig from the kept feed, if there is one. */
    public static void loadCache(Context context) {
        String cached = context.getSharedPreferences(PrefsHelper.prefsName, Context.MODE_PRIVATE).getString(KEY_FEED, null);
        if (cached == null) {
            return;
        }
        try {
            AppConfig.remoteConfig = findEntry(new JSONArray(cached), context.getPackageName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static JSONObject findEntry(JSONArray feed, String packageName) {
        for (int i = 0; i < feed.length(); i++) {
            JSONObject item = feed.optJSONObject(i);
            if (item != null && item.optJSONObject(packageName) != null) {
                return item.optJSONObject(packageName);
            }
        }
        return null;
    }
}
