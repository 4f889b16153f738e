// Stand-in for the IronSource SDK (not served here): called members only; an ad never fills.
package com.ironsource.mediationsdk;

public class IronSource {
    public static void loadBanner(IronSourceBannerLayout banner) {
    }
}
