/* Part of the RevenueCat stand-in (see Purchases): an error the service answers with. */
package com.revenuecat.purchases;

public class PurchasesError {

    private final String message;

    PurchasesError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
