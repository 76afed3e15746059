/*
 * Reuses the main screen's layout and builds the same toolbar and drawer on it, so it looks like
 * MainActivity apart from the drawer's state.
 */
package com.telvonor.screenshot;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The settings screen, reached from the drawer.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        MainActivity.setUpToolbarAndDrawer(this);
    }
}
