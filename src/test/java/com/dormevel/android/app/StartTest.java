package com.dormevel.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTestBase {

    @Test
    public void splashShowsVersionLoadsSetupAndOpensMain() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals("lite version 1.0 ", ((TextView) splash.findViewById(R.id.txtVersion)).getText().toString());
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(global.getProvince().contains("FC-Forlì-Cesena"));
        assertEquals("300", global.getCfgParam().get("mg.min.wait.search"));
        waitFor(splash::isFinishing);
    }
}
