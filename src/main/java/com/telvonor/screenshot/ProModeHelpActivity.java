/*
 * Shows the help layout, then builds the toolbar and drawer on it through MainActivity's shared
 * setup, which reads the stored pro mode.
 */
package com.telvonor.screenshot;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The help screen, reached from the drawer.
 */
public class ProModeHelpActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        MainActivity.setUpToolbarAndDrawer(this);
    }
}
