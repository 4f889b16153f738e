package app.common;

import android.content.Context;

import collage.ui.PrefsHelper;

/** Holds the application Context and answers stored flags by key. */
public class ContextInitializer {
    private static final ContextInitializer instance = new ContextInitializer();
    private static Context appContext;

    public static ContextInitializer getInstance() {
        return instance;
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    /** The value stored under key in the app's preferences, or null. */
    public String getValue(Context context, String key) {
        return PrefsHelper.getStringPref(context, key);
    }
}
