/*
 * Stand-in for RevenueCat's billing service, which can't be reached here. Like the service it
 * answers on the main thread after the call returns, and it answers unpaid: the offerings hold one
 * package, a purchase fails and a restore finds no active subscription. Only a test's own call to
 * answerPaidUntil makes it answer with an active "pro" entitlement.
 */
package com.revenuecat.purchases;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.Purchase;
import com.revenuecat.purchases.interfaces.MakePurchaseListener;
import com.revenuecat.purchases.interfaces.ReceiveOfferingsListener;
import com.revenuecat.purchases.interfaces.ReceivePurchaserInfoListener;

import org.json.JSONException;

import java.util.Collections;
import java.util.Date;

public class Purchases {

    private static Purchases sharedInstance;
    private PurchaserInfo paid;

    /**
     * This stub ignores context and apiKey; RevenueCat uses them to set up billing.
     */
    public static void configure(Context context, String apiKey) {
        sharedInstance = new Purchases();
    }

    /**
     * Gives null before configure in this stub; RevenueCat throws instead.
     */
    public static Purchases getSharedInstance() {
        return sharedInstance;
    }

    /** For tests only: from now on purchases and restores answer paid until expirationDate. */
    public void answerPaidUntil(Date expirationDate) {
        paid = new PurchaserInfo(Collections.singleton("pro"),
                Collections.singletonMap("pro", new EntitlementInfo(expirationDate)));
    }

    public void getOfferings(ReceiveOfferingsListener listener) {
        Offering pro = new Offering(Collections.singletonList(new Package()));
        later(() -> listener.onReceived(new Offerings(pro, Collections.singletonMap("Pro", pro))));
    }

    public void purchasePackage(Activity activity, Package aPackage, MakePurchaseListener listener) {
        later(() -> {
            if (paid == null) {
                listener.onError(new PurchasesError("Billing is not available on this device"), false);
                return;
            }
            try {
                listener.onCompleted(new Purchase("{}", ""), paid);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    public void restorePurchases(ReceivePurchaserInfoListener listener) {
        PurchaserInfo info = paid != null ? paid
                : new PurchaserInfo(Collections.emptySet(), Collections.emptyMap());
        later(() -> listener.onReceived(info));
    }

    private static void later(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
