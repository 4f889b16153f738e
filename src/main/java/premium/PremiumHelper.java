/*
 * Answers whether the premium purchase is owned by asking the billing class about the "premium"
 * SKU. The static form and the instance form give the same answer.
 */
package premium;

import android.content.Context;

import com.android.billingclient.api.BillingStandIn;

/** The premium purchase check, answered by the billing service. */
public class PremiumHelper {
    public static final String SKU_PREMIUM = "premium";
    private static final PremiumHelper instance = new PremiumHelper();

    public static PremiumHelper getInstance() {
        return instance;
    }

    public static boolean isPremium(Context context) {
        return instance.isPremium();
    }

    public boolean isPremium() {
        return BillingStandIn.isPurchased(SKU_PREMIUM);
    }
}
