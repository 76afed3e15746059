/* Part of the RevenueCat stand-in (see Purchases): an offering's packages. */
package com.revenuecat.purchases;

import java.util.List;

public class Offering {

    private final List<Package> availablePackages;

    Offering(List<Package> availablePackages) {
        this.availablePackages = availablePackages;
    }

    public List<Package> getAvailablePackages() {
        return availablePackages;
    }
}
