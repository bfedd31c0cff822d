package com.dormevel.android.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The app's start (see README), not a test: starts the backend stand-in, launches SplashActivity
 * under Robolectric, follows it into MainActivity and its licence screen, and prints what they show.
 * It accepts nothing on the user's behalf.
 */
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        System.out.println("Splash: " + text(splash, R.id.txtVersion));
        final Intent[] next = new Intent[1];
        // The array lets the lambda keep the intent it takes, since getNext removes it.
        waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        // Started with the splash's own intent, as the host would.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        System.out.println("Main: " + global.getProvince().size() + " province caricate: " + global.getProvince());
        System.out.println("Licenza: " + text(follow(main, LicenseActivity.class), R.id.txtLicenza));
    }
}
