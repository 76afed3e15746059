package com.telvonor.screenshot;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Not a test: the README's start command runs it. It starts the app in Robolectric as the launcher
 * intent would and prints what the screen shows.
 */
@RunWith(DeviceRunner.class)
public class Launcher {

    @Test
    public void start() {
        AppCompatActivity screen = (AppCompatActivity) Screens.launch();
        // Prints the action bar title, then the drawer's entry names joined by " | ".
        System.out.println(screen.getClass().getSimpleName() + " - toolbar: " + screen.getSupportActionBar().getTitle());
        System.out.println("Drawer: " + String.join(" | ", Screens.drawerEntries(screen)));
    }
}
