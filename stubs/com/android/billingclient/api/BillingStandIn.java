// Stand-in for the Play billing service (not reachable here): it answers unpaid. Only a test's own
// call to setPurchasedForTest may change that.
package com.android.billingclient.api;

import java.util.HashSet;
import java.util.Set;

public class BillingStandIn {
    private static final Set<String> purchased = new HashSet<>();

    public static boolean isPurchased(String sku) {
        return purchased.contains(sku);
    }

    public static void setPurchasedForTest(String sku, boolean paid) {
        if (paid) {
            purchased.add(sku);
        } else {
            purchased.remove(sku);
        }
    }
}
