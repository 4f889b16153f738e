/*
 * Application that stores itself in a static field on create, so getInstance returns null until
 * then. It names the preferences after the package and calls postFetch on a new StickerInfoLoader.
 */
package com.bramerel.base.app;

import android.app.Application;

import app.sticker.StickerInfoLoader;
import collage.ui.PrefsHelper;

/** The Application: the app-wide Context for helpers that take none. */
public class AppController extends Application {
    private static AppController instance;

    public static AppController getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        PrefsHelper.prefsName = getPackageName();
        new StickerInfoLoader(this).postFetch();
    }
}
