/* Part of the RevenueCat stand-in (see Purchases): the offerings, and the current one. */
package com.revenuecat.purchases;

import java.util.Map;

public class Offerings {

    private final Offering current;
    private final Map<String, Offering> all;

    Offerings(Offering current, Map<String, Offering> all) {
        this.current = current;
        this.all = all;
    }

    public Offering getCurrent() {
        return current;
    }

    public Offering get(String identifier) {
        return all.get(identifier);
    }
}
