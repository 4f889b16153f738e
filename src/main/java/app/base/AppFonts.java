package app.base;

import android.graphics.Typeface;

import com.bramerel.base.app.AppController;

import foto.arte.selfie.camera.filter.beauty.R;

/**
 * Using any field first runs the static block, so AppController's instance must already exist.
 */
public class AppFonts {
    // Loads the font asset and color resource when the class is initialized; the results are not kept
    static {
        Typeface.createFromAsset(AppController.getInstance().getAssets(), "font_text/ahundredmiles.ttf");
        AppController.getInstance().getResources().getColor(R.color.color_bg_main);
    }

    public static int fontLoadCount = 0;
    public static int fontReady = 1;
}
