/*
 * Part of the RevenueCat stand-in (see Purchases): an active entitlement, in its normal period and
 * renewing, until its expiration date.
 */
package com.revenuecat.purchases;

import java.util.Date;

public class EntitlementInfo {

    private final Date expirationDate;

    EntitlementInfo(Date expirationDate) {
        this.expirationDate = expirationDate;
    }

    public boolean isActive() {
        // Always true; RevenueCat checks expiry.
        return true;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public PeriodType getPeriodType() {
        return PeriodType.NORMAL;
    }

    public Date getUnsubscribeDetectedAt() {
        return null;
    }

    public boolean getWillRenew() {
        return true;
    }
}
