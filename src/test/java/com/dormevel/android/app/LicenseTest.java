/*
 * Checks the first-run licence flow. Accepting stores the acceptance, so a later MainActivity
 * starts nothing. Declining finishes the licence screen, and MainActivity then closes when it
 * receives the cancelled result.
 */
package com.dormevel.android.app;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The licence screen on first run. */
public class LicenseTest extends AppTestBase {

    @Before
    public void load() {
        loadStartup();
    }

    @Test
    public void acceptLetsTheAppGoOnAndIsNotAskedAgain() {
        assertFalse(startMain().isFinishing());
        // A second MainActivity in the same test sees the stored acceptance and starts no licence
        // screen.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void declineClosesTheApp() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Peeked first, because follow consumes the intent and receiveResult needs it to match the
        // request.
        Intent license = shadowOf(main).peekNextStartedActivity();
        LicenseActivity licenseActivity = follow(main, LicenseActivity.class);
        click(licenseActivity, R.id.btnRifiuta);
        assertTrue(licenseActivity.isFinishing());
        // Declining stores nothing, so the cancelled result finds no acceptance and MainActivity
        // finishes.
        shadowOf(main).receiveResult(license, Activity.RESULT_CANCELED, null);
        assertTrue(main.isFinishing());
    }
}
