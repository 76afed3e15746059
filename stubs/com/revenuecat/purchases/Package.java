/* Part of the RevenueCat stand-in (see Purchases): a package that can be bought. */
package com.revenuecat.purchases;

/**
 * Holds nothing; RevenueCat's carries a product.
 */
public class Package {
}
