package com.bramerel.frame.ads;

import android.app.Activity;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import callback.AdLoadCallback;

/**
 * The app's facade over the ad networks. The networks here are stand-ins whose ads never fill, so
 * an interstitial "closes" at once and runs the caller's next step, a banner slot stays empty and
 * a native request fails, which sends the caller to its house ad.
 */
public class AdHelper {
    public static void preloadAds(Activity activity) {
    }

    /** Runs the action once the ad layer is ready: at once, as no network has anything to load. */
    public static void runWhenAdLoaded(Activity activity, Runnable action) {
        action.run();
    }

    public static void showInterstitial(Activity activity, Runnable afterAd) {
        showInterstitial(activity, afterAd, true);
    }

    /** Shows an interstitial when one is loaded and ads are on, then runs afterAd. */
    public static void showInterstitial(Activity activity, Runnable afterAd, boolean showLoading) {
        afterAd.run();
    }

    public static void showBanner(Activity activity, FrameLayout container, int kind) {
    }

    public static void loadNativeAd(FragmentActivity activity, int nativeLayoutId, boolean large, AdLoadCallback callback) {
        callback.onAdFailed();
    }
}
