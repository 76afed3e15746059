/*
 * Checks the main screen's toolbar title, the drawer's entries with and without pro mode, and the
 * intent each entry starts, using Screens to launch activities and click drawer rows.
 */
package com.telvonor.screenshot;

import android.app.Activity;
import android.content.Intent;

import com.telvonor.screenshot.ShowImages.ShowAllImages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(DeviceRunner.class)
public class MainActivityTest {

    @Test
    public void startsWithToolbarAndDrawer() {
        Activity main = Screens.launch();
        assertTrue(main instanceof MainActivity);
        assertEquals("Private Screenshots", ((MainActivity) main).getSupportActionBar().getTitle());
        assertEquals(Arrays.asList("Home", "View Screenshots", "Settings", "Get Pro now", "Help", "Communication", "Share", "Privacy policy"),
                Screens.drawerEntries(main));
    }

    @Test
    public void proDrawerHasManageSubscriptionsSecond() {
        // pro_mode is written before launch because setUpToolbarAndDrawer reads it only once, when
        // the drawer is built in onCreate.
        RuntimeEnvironment.getApplication().getSharedPreferences("screenshot_preferences", 0).edit().putBoolean("pro_mode", true).commit();
        assertEquals(Arrays.asList("Home", "Manage subscriptions", "View Screenshots", "Settings", "Help", "Communication", "Share", "Privacy policy"),
                Screens.drawerEntries(Screens.launch()));
    }

    @Test
    public void drawerEntriesStartTheirScreens() {
        Activity main = Screens.launch();
        // Each click idles the looper and takes the next started intent, so each entry's intent is
        // read before the following click.
        assertEquals(ShowAllImages.class.getName(), Screens.clickDrawerEntry(main, R.string.menu_view_screenshots).getComponent().getClassName());
        Intent settings = Screens.clickDrawerEntry(main, R.string.menu_settings);
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals(GetProActivity.class.getName(), Screens.clickDrawerEntry(main, R.string.menu_get_pro_now).getComponent().getClassName());
        Intent help = Screens.clickDrawerEntry(main, R.string.menu_help);
        assertEquals(ProModeHelpActivity.class.getName(), help.getComponent().getClassName());
        assertEquals("menudrawer", help.getStringExtra("FROM"));
        Intent share = Screens.clickDrawerEntry(main, R.string.menu_share);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertTrue(share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT).startsWith("Hey! I found this free app"));
        assertEquals("https://www.app-publisher.example/privacy-policy-screenshot/", Screens.clickDrawerEntry(main, R.string.menu_privacy_policy).getDataString());
        // Home on the home screen starts nothing, so no intent is returned.
        assertEquals(null, Screens.clickDrawerEntry(main, R.string.menu_home));

        // Opening Help shows that Home does start MainActivity from another screen.
        Activity help2 = Screens.open(help);
        assertEquals(MainActivity.class.getName(), Screens.clickDrawerEntry(help2, R.string.menu_home).getComponent().getClassName());
        // Written after MainActivity built its drawer but before Settings opens, so only the
        // Settings drawer lists Manage subscriptions.
        RuntimeEnvironment.getApplication().getSharedPreferences("screenshot_preferences", 0).edit().putBoolean("pro_mode", true).commit();
        Activity settingsScreen = Screens.open(settings);
        assertEquals(GetProActivity.class.getName(), Screens.clickDrawerEntry(settingsScreen, R.string.menu_manage_subs).getComponent().getClassName());
        // Settings from the Settings screen starts nothing, as Home does on the home screen.
        assertEquals(null, Screens.clickDrawerEntry(settingsScreen, R.string.menu_settings));
    }
}
