/* Part of the RevenueCat stand-in (see Purchases): the buyer's subscriptions and entitlements. */
package com.revenuecat.purchases;

import java.util.Map;
import java.util.Set;

public class PurchaserInfo {

    private final Set<String> activeSubscriptions;
    private final Map<String, EntitlementInfo> entitlements;

    PurchaserInfo(Set<String> activeSubscriptions, Map<String, EntitlementInfo> entitlements) {
        this.activeSubscriptions = activeSubscriptions;
        this.entitlements = entitlements;
    }

    public Set<String> getActiveSubscriptions() {
        return activeSubscriptions;
    }

    /**
     * Gives a plain map here, unlike the RevenueCat SDK, whose entitlements come as an
     * EntitlementInfos object.
     */
    public Map<String, EntitlementInfo> getEntitlements() {
        return entitlements;
    }
}
