package com.telvonor.screenshot;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.telvonor.screenshot.ShowImages.Utils.DrawerUtils;

/**
 * The launcher screen: the toolbar and the navigation drawer.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setUpToolbarAndDrawer(this);
    }

    /**
     * Sets the layout's toolbar as the action bar and builds the drawer on it, with the pro mode
     * that GetProActivity stores.
     */
    public static void setUpToolbarAndDrawer(AppCompatActivity activity) {
        // Every layout passed here needs a view with id toolbar, or the action bar and drawer have
        // nothing to attach to.
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        activity.setSupportActionBar(toolbar);
        // A missing preference counts as not pro, so a fresh install gets the free drawer. The
        // drawer is built once per screen, so a later change to this flag shows only on screens
        // opened afterwards.
        boolean isPro = activity.getSharedPreferences(activity.getString(R.string.shared_preference_name), MODE_PRIVATE)
                .getBoolean(activity.getString(R.string.pref_pro_mode), false);
        DrawerUtils.getDrawer(activity, toolbar, isPro);
    }
}
