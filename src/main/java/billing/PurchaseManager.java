/*
 * A single eager instance; shouldShowAd just returns AdConfig's isAdsEnabled value.
 */
package billing;

import adconfig.AdConfig;

public class PurchaseManager {
    private static final PurchaseManager instance = new PurchaseManager();

    public static PurchaseManager getInstance() {
        return instance;
    }

    public boolean shouldShowAd() {
        return AdConfig.getInstance().isAdsEnabled();
    }
}
