package adconfig;

import premium.PremiumHelper;

/** Whether the ad layer is on: it is for users without premium. */
public class AdConfig {
    private static final AdConfig instance = new AdConfig();

    public static AdConfig getInstance() {
        return instance;
    }

    public boolean isAdsEnabled() {
        return !PremiumHelper.getInstance().isPremium();
    }
}
