/* Part of the RevenueCat stand-in (see Purchases): the period an entitlement is in. */
package com.revenuecat.purchases;

public enum PeriodType {
    NORMAL
}
