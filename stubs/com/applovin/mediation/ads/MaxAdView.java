// Stand-in for the AppLovin MAX SDK (not served here): called members only; an ad never fills.
package com.applovin.mediation.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class MaxAdView extends FrameLayout {
    public MaxAdView(Context context) {
        super(context);
    }

    public void loadAd() {
    }
}
