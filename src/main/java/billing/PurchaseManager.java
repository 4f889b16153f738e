package billing;

import premium.PremiumHelper;

public class PurchaseManager {
    private static final PurchaseManager instance = new PurchaseManager();

    public static PurchaseManager getInstance() {
        return instance;
    }

    public boolean shouldShowAd() {
        return !PremiumHelper.getInstance().isPremium();
    }
}
