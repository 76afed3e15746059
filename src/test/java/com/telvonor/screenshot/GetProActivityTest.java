/*
 * Drives GetProActivity as a user reaches it from the drawer: its wording, the subscribe flow's
 * toasts and loading screen, what a paid answer from the Purchases library stores in the
 * preferences, and closing while recording. The tests read the activity's fields directly and idle
 * the main looper so that posted work finishes.
 */
package com.telvonor.screenshot;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import com.mopub.mobileads.MoPubView;
import com.revenuecat.purchases.Purchases;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.DateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(DeviceRunner.class)
public class GetProActivityTest {

    /**
     * EXPIRY_TEXT uses the default locale's medium date style, the form the stored expirationDate
     * is compared against.
     */
    private static final Date EXPIRY = new Date(1900000000000L);
    private static final String EXPIRY_TEXT = DateFormat.getDateInstance(DateFormat.MEDIUM).format(EXPIRY);

    /**
     * Opened by literal name and mode 0 (private), so these assertions depend on the app keeping
     * pro_mode and expirationDate in this file.
     */
    private final SharedPreferences preferences = RuntimeEnvironment.getApplication().getSharedPreferences("screenshot_preferences", 0);

    private static GetProActivity openFromDrawer(int entry) {
        return (GetProActivity) Screens.open(Screens.clickDrawerEntry(Screens.launch(), entry));
    }

    private static void idle() {
        shadowOf(RuntimeEnvironment.getApplication().getMainLooper()).idle();
    }

    @Test
    public void notProShowsSubscribeWordingAndBanner() {
        GetProActivity getPro = openFromDrawer(R.string.menu_get_pro_now);
        assertEquals("Get Pro", getPro.toolbar.getTitle());
        assertEquals("Subscribe now", getPro.mSubscribe.getText().toString());
        assertEquals(getPro.getString(R.string.pro_message), getPro.textView.getText().toString());
        ViewGroup adsView = getPro.findViewById(R.id.adsView);
        assertTrue(adsView.getChildAt(0) instanceof MoPubView);
    }

    @Test
    public void unpaidSubscribeShowsTheBillingError() {
        Intent fromDrawer = Screens.clickDrawerEntry(Screens.launch(), R.string.menu_get_pro_now);
        // Only create() runs, not the full setup that Screens.open performs, so the first click
        // reaches the activity before the details arrive and gets the wait toast.
        GetProActivity getPro = Robolectric.buildActivity(GetProActivity.class, fromDrawer).create().get();
        getPro.mSubscribe.performClick();
        assertEquals("Retrieving details please wait", ShadowToast.getTextOfLatestToast());
        // Idling lets the pending fetch finish, so the second click starts a purchase; the loading
        // screen stays up until the billing failure is posted.
        idle();
        getPro.mSubscribe.performClick();
        assertEquals(View.VISIBLE, getPro.loadingScreen.getVisibility());
        idle();
        assertEquals(View.GONE, getPro.loadingScreen.getVisibility());
        assertEquals("Billing is not available on this device", ShadowToast.getTextOfLatestToast());
        assertTrue(getPro.mSubscribe.isClickable());

        // A null active network makes the next click stop at the connectivity check with its own
        // toast.
        shadowOf((ConnectivityManager) getPro.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        getPro.mSubscribe.performClick();
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void paidSubscribeStoresProModeAndGoesHome() {
        GetProActivity getPro = openFromDrawer(R.string.menu_get_pro_now);
        idle();
        // Makes the shared Purchases instance report payment up to EXPIRY for the calls that
        // follow.
        Purchases.getSharedInstance().answerPaidUntil(EXPIRY);
        getPro.mSubscribe.performClick();
        idle();
        assertTrue(preferences.getBoolean("pro_mode", false));
        assertEquals(EXPIRY_TEXT, preferences.getString("expirationDate", null));
        assertEquals("Manage subscriptions", getPro.toolbar.getTitle());
        assertEquals(getPro.getString(R.string.next_payment, EXPIRY_TEXT), getPro.textView.getText().toString());
        assertEquals(View.GONE, getPro.mSubscribe.getVisibility());
        assertEquals(View.VISIBLE, getPro.mGoToHome.getVisibility());

        getPro.mGoToHome.performClick();
        Intent home = shadowOf(getPro).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(getPro.isFinishing());
    }

    @Test
    public void proOpensManageSubscriptionsAndRestoresOnReturn() {
        // commit() writes synchronously, so pro mode is already set when the drawer is built and
        // shows Manage subscriptions.
        preferences.edit().putBoolean("pro_mode", true).commit();
        GetProActivity getPro = openFromDrawer(R.string.menu_manage_subs);
        getPro.mSubscribe.performClick();
        Intent manage = shadowOf(getPro).getNextStartedActivity();
        assertEquals(getPro.getString(R.string.url_manage_subs), manage.getDataString());

        Purchases.getSharedInstance().answerPaidUntil(EXPIRY);
        // Coming back from the store page, even cancelled, makes the activity ask Purchases again
        // and store the new expiry.
        shadowOf(getPro).receiveResult(manage, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals(EXPIRY_TEXT, preferences.getString("expirationDate", null));
    }

    @Test
    public void closesWhenRecording() {
        GetProActivity getPro = openFromDrawer(R.string.menu_get_pro_now);
        // The recording flag is written to the default preferences, a file other than
        // screenshot_preferences; the activity finishes on the change while open, and finishes at
        // once when opened with the flag already set.
        PreferenceManager.getDefaultSharedPreferences(getPro).edit().putBoolean("is_recording", true).commit();
        assertTrue(getPro.isFinishing());
        assertTrue(openFromDrawer(R.string.menu_get_pro_now).isFinishing());
    }
}
