/*
 * Shows a subscription screen that either sells the pro subscription or, once pro mode is stored,
 * sends the user to manage it. State moves through a private SharedPreferences file:
 * setEntitlementInfo writes the expiration date, trial and unsubscribe flags and the pro-mode
 * flag, and a change listener registered in onCreate redraws the views through
 * proContentOrNormalContent. onCreate configures Purchases and fetches the package asynchronously,
 * so subscribe can start a purchase only after revenuePackage has been filled in. A second
 * listener on the default preferences closes the whole task when recording starts, and onDestroy
 * unregisters both listeners.
 */
package com.telvonor.screenshot;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.billingclient.api.Purchase;
import com.revenuecat.purchases.EntitlementInfo;
import com.revenuecat.purchases.Offering;
import com.revenuecat.purchases.Offerings;
import com.revenuecat.purchases.PeriodType;
import com.revenuecat.purchases.PurchaserInfo;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.interfaces.MakePurchaseListener;
import com.revenuecat.purchases.interfaces.ReceiveOfferingsListener;
import com.revenuecat.purchases.interfaces.ReceivePurchaserInfoListener;
import com.telvonor.screenshot.ShowImages.Utils.DrawerUtils;

import java.text.DateFormat;

public class GetProActivity extends AppCompatActivity {
    /**
     * Private preference file named by a string resource; it holds the pro-mode flag plus the
     * expirationDate, freeTrailUsed and unsubscribed entries that setEntitlementInfo writes and
     * the views display.
     */
    SharedPreferences mSharedPreferences;
    Button mGoToHome;
    Toolbar toolbar;
    /**
     * First available package of the "Pro" offering; it stays null until the offerings callback
     * fills it, and stays null if that callback errors or finds no current offering or no "Pro"
     * offering.
     */
    com.revenuecat.purchases.Package revenuePackage;
    TextView freeTrailTextView;
    MoPubAdsHandlerBannerNdInterstitial adsHandler;
    RelativeLayout AdsLayout;
    Button mSubscribe;
    TextView textView;
    ConstraintLayout loadingScreen;
    ConstraintLayout subscribeNowScreen;
    /**
     * Kept in fields so they stay referenced while registered and can be unregistered in
     * onDestroy.
     */
    SharedPreferences.OnSharedPreferenceChangeListener listener;
    SharedPreferences defaultSharedPreferences;
    SharedPreferences.OnSharedPreferenceChangeListener recordingListener;
    /**
     * Last toast shown, kept so showToast can cancel it before showing the next one.
     */
    Toast toast;

    private String TAG = GetProActivity.class.getSimpleName();
    /**
     * Request code that lets onActivityResult recognise the return from the manage-subscriptions
     * page.
     */
    private final int MANAGE_SUBS = 1999;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it applies to the layout inflated next.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_pro);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // If a recording is already running, the whole task is closed and the rest of onCreate is
        // skipped, leaving every later field null; onDestroy checks for that.
        if (defaultSharedPreferences.getBoolean("is_recording",false)) {
            finishAffinity();
            return;
        } else {
            // Closes the task if recording starts while this screen is open; a change of
            // is_recording to false is ignored.
            recordingListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                    if (key.equals("is_recording")) {
                        boolean recordingValue = sharedPreferences.getBoolean(key, false);
                        if (recordingValue) {
                            finishAffinity();
                        }
                    }
                }
            };
            defaultSharedPreferences.registerOnSharedPreferenceChangeListener(recordingListener);
        }
        mSubscribe = findViewById(R.id.subscribe_now);
        AdsLayout  = findViewById(R.id.adsView);
        textView = findViewById(R.id.textView);
        mSharedPreferences = getSharedPreferences(getResources().getString(R.string.shared_preference_name),MODE_PRIVATE);
        listener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                // A change of the pro-mode flag redraws the whole screen for the new value.
                if (key.equals(getResources().getString(R.string.pref_pro_mode))) {
                    proContentOrNormalContent(sharedPreferences.getBoolean(key,false));
                }
                if (key.equals("unsubscribed")) {
                    // True shows "valid till" and false shows "next payment"; both fall back to
                    // "Loading...." until an expiration date is stored.
                    if (mSharedPreferences.getBoolean(key,false)) {
                        textView.setText(getResources().getString(R.string.valid_till_date,mSharedPreferences.getString("expirationDate","Loading....")));
                    } else {
                        textView.setText(getResources().getString(R.string.next_payment,mSharedPreferences.getString("expirationDate","Loading....")));
                    }
                }
            }
        };
        mSharedPreferences.registerOnSharedPreferenceChangeListener(listener);
        mGoToHome = findViewById(R.id.go_to_home);
        mGoToHome.setVisibility(View.GONE);
        mGoToHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mainActivity = new Intent(GetProActivity.this,MainActivity.class);
                // Clearing the task and starting a new one makes MainActivity the only activity
                // left, so back does not return here.
                mainActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                mainActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                finish();
                startActivity(mainActivity);
            }
        });
        freeTrailTextView = findViewById(R.id.free_trail_text_view);
        loadingScreen = findViewById(R.id.loadingScreen);
        subscribeNowScreen = findViewById(R.id.constraintLayout2);
        // First render uses the stored flag, so returning pro users see their state before any
        // network reply.
        proContentOrNormalContent(mSharedPreferences.getBoolean(getResources().getString(R.string.pref_pro_mode),false));
        // Purchases must be configured before any getSharedInstance call here, including those in
        // subscribe and restorePurchases.
        Purchases.configure(this,getResources().getString(R.string.revenuecat_public_key));
        Purchases.getSharedInstance().getOfferings(new ReceiveOfferingsListener() {
            @Override
            public void onReceived(@NonNull Offerings offerings) {
                if (offerings.getCurrent() != null) {
                    // The "Pro" offering is looked up by name; the current offering is only
                    // checked for null.
                    Offering offering = offerings.get("Pro");
                    if (offering != null) {
                        revenuePackage = offering.getAvailablePackages().get(0);
                    }
                }
            }

            // Errors are ignored; revenuePackage then stays null and subscribe answers with a
            // please-wait toast.
            @Override
            public void onError(@NonNull PurchasesError error) {

            }
        });

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * True hides ads and turns the screen into subscription management; false shows ads and the
     * sales text and creates a new ads handler on each call. The trial text is only ever hidden
     * here, never shown again.
     */
    public void proContentOrNormalContent(boolean ifPro) {
        if (ifPro) {
            AdsLayout.setVisibility(View.GONE);
            toolbar.setTitle(R.string.menu_manage_subs);
            mSubscribe.setText(R.string.manage_subscriptions);
            if (mSharedPreferences.getBoolean("unsubscribed",false)) {
                textView.setText(getResources().getString(R.string.valid_till_date,mSharedPreferences.getString("expirationDate","Loading....")));
            } else {
                textView.setText(getResources().getString(R.string.next_payment,mSharedPreferences.getString("expirationDate","Loading....")));
            }
            if (mSharedPreferences.getBoolean("freeTrailUsed",false)){
                freeTrailTextView.setVisibility(View.GONE);
            }
        } else {
            AdsLayout.setVisibility(View.VISIBLE);
            toolbar.setTitle(R.string.subscribe_now_title);
            mSubscribe.setText(R.string.subscribe_now);
            textView.setText(getResources().getString(R.string.pro_message));
            setAds();
        }
    }

    /**
     * Uses the active network only; false when there is none or it is not connected.
     */
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }

    private void setAds() {
        adsHandler = new MoPubAdsHandlerBannerNdInterstitial(GetProActivity.this,"MainActivity");
        adsHandler.handleBannerAds();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow goes through onBackPressed so it gets the same handling as the
        // back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Stored state is updated only when at least one subscription is active; with none, or on
     * error, the preferences are left as they were.
     */
    private void restorePurchases() {
        Purchases.getSharedInstance().restorePurchases(new ReceivePurchaserInfoListener() {
            @Override
            public void onReceived(@NonNull PurchaserInfo purchaserInfo) {
                if (purchaserInfo.getActiveSubscriptions().size() != 0) {
                    EntitlementInfo entitlementInfo = purchaserInfo.getEntitlements().get("pro");
                    setEntitlementInfo(entitlementInfo);
                }
            }

            @Override
            public void onError(@NonNull PurchasesError error) {

            }
        });
    }

    /**
     * Cancelling the previous toast lets a new message replace it at once instead of waiting in a
     * queue.
     */
    public void showToast(String msg) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Offline gives a toast; pro users go to the manage-subscriptions page; others buy
     * revenuePackage if it has loaded, or are told to wait.
     */
    public void subscribe(View view) {
        if (isOnline()) {
            if (!mSharedPreferences.getBoolean(getResources().getString(R.string.pref_pro_mode), false)) {
                if (revenuePackage != null) {
                    // The button is disabled and the screen dimmed during the purchase so it
                    // cannot be started twice; both callbacks undo this.
                    loadingScreen.setVisibility(View.VISIBLE);
                    mSubscribe.setClickable(false);
                    subscribeNowScreen.setAlpha(0.3F);
                    freeTrailTextView.setAlpha(0.3F);
                    Purchases.getSharedInstance().purchasePackage(GetProActivity.this,revenuePackage,
                            new MakePurchaseListener() {
                                @Override
                                public void onCompleted(@NonNull Purchase purchase, @NonNull PurchaserInfo purchaserInfo) {
                                    loadingScreen.setVisibility(View.GONE);
                                    subscribeNowScreen.setAlpha(1.0F);
                                    mSubscribe.setClickable(true);
                                    freeTrailTextView.setAlpha(1.0F);
                                    // Storing the entitlement triggers the preference listener,
                                    // which redraws the screen; an active entitlement then swaps
                                    // the subscribe button for the go-home button.
                                    EntitlementInfo entitlementInfo = purchaserInfo.getEntitlements().get("pro");
                                    setEntitlementInfo(entitlementInfo);
                                    if (entitlementInfo != null) {
                                        if (entitlementInfo.isActive()) {
                                            mSubscribe.setVisibility(View.GONE);
                                            mGoToHome.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }

                                @Override
                                public void onError(@NonNull PurchasesError error, boolean userCancelled) {
                                    loadingScreen.setVisibility(View.GONE);
                                    subscribeNowScreen.setAlpha(1.0F);
                                    freeTrailTextView.setAlpha(1.0F);
                                    mSubscribe.setClickable(true);
                                    // Shown for any purchase error, including when the user
                                    // cancelled.
                                    showToast(error.getMessage());
                                }
                            });
                } else {
                    showToast("Retrieving details please wait");
                }
            } else {
                // Opened for a result so that coming back runs restorePurchases and picks up any
                // change made there.
                Intent showManageSubscriptions = new Intent(Intent.ACTION_VIEW);
                showManageSubscriptions.setData(Uri.parse(getResources().getString(R.string.url_manage_subs)));
                startActivityForResult(showManageSubscriptions, MANAGE_SUBS);
            }
        } else {
            showToast("No Internet Connection");
        }
    }

    /**
     * Each edit is committed synchronously and fires the preference listener, so the order
     * matters: pro mode is written last, and the listener's redraw then reads the date and flags
     * already stored.
     */
    private void setEntitlementInfo(EntitlementInfo entitlementInfo) {
        if (entitlementInfo != null) {
            if (entitlementInfo.isActive()) {
                mSharedPreferences.edit()
                        .putString("expirationDate",
                                DateFormat.getDateInstance(DateFormat.MEDIUM)
                                        .format(entitlementInfo.getExpirationDate()))
                        .commit();
                mSharedPreferences.edit()
                        .putBoolean("freeTrailUsed",
                                entitlementInfo.getPeriodType().equals(PeriodType.NORMAL))
                        .commit();
                mSharedPreferences.edit()
                        .putBoolean("unsubscribed",
                                entitlementInfo.getUnsubscribeDetectedAt() != null
                                        && !entitlementInfo.getWillRenew())
                        .commit();
                // The full Date.toString form is stored beside the formatted date; nothing in this
                // activity reads it.
                mSharedPreferences.edit()
                        .putString("expirationDateAndTime",
                                entitlementInfo.getExpirationDate().toString()).commit();
                mSharedPreferences.edit()
                        .putBoolean(getResources().getString(R.string.pref_pro_mode), true)
                        .commit();
            } else {
                // An inactive entitlement clears the date and drops pro mode, and the listener
                // then switches to the non-pro content.
                mSharedPreferences.edit().putString("expirationDate",null).commit();
                mSharedPreferences.edit()
                        .putBoolean(getResources().getString(R.string.pref_pro_mode),false)
                        .commit();
            }
        } else {
            // No "pro" entitlement at all is treated the same as an inactive one.
            mSharedPreferences.edit().putString("expirationDate",null).commit();
            mSharedPreferences.edit()
                    .putBoolean(getResources().getString(R.string.pref_pro_mode),false)
                    .commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs whatever the result code, since the page may have changed the subscription either
        // way.
        if (requestCode == MANAGE_SUBS) {
            restorePurchases();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // This finishes any activity this one started with request code START_MANAGE_SUBS, before
        // the normal back handling.
        finishActivity(DrawerUtils.START_MANAGE_SUBS);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Both null checks are needed because onCreate can return early before the preferences or
        // listeners are set.
        if (mSharedPreferences != null && listener != null) {
            mSharedPreferences.unregisterOnSharedPreferenceChangeListener(listener);
        }
        if (defaultSharedPreferences != null && recordingListener != null) {
            defaultSharedPreferences.unregisterOnSharedPreferenceChangeListener(recordingListener);
        }
        super.onDestroy();
    }
}
