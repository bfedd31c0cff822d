/*
 * Covers startup and how it fails. The splash shows the version, runs the login, province and
 * settings calls, and then opens MainActivity. A splash closed during its wait opens nothing. A
 * server that is down makes MainActivity warn. A required app version above this one leaves the
 * shared state empty. The combined login-then-settings call fills both the session id and the
 * parameters.
 */
package com.dormevel.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dormevel.android.app.rest.AuthenticationApi;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;


/** The start and its failures: a splash closed early, the login-then-settings call, the stand-in down, an old app version. */
public class StartTest extends AppTestBase {

    @Test
    public void splashShowsVersionLoadsSetupAndOpensMain() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The version text is the build label, the version name and a trailing space.
        assertEquals("lite version 1.0 ", text(splash, R.id.txtVersion));
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(global.getProvince().contains("FC-Forlì-Cesena"));
        assertEquals("300", global.getCfgParam().get("mg.min.wait.search"));
        // After starting MainActivity the splash finishes itself.
        waitFor(splash::isFinishing);
    }

    @Test
    public void aSplashClosedDuringItsWaitOpensNothing() throws Exception {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // Waits until the settings request has reached the server, so the splash is mid-wait when
        // it is closed.
        waitFor(() -> server.requests.contains("/api/configparams"));
        splash.get().onBackPressed();
        splash.pause().stop().destroy();
        // Four real seconds let the splash's thread run its course; a destroyed splash must still
        // start nothing.
        Thread.sleep(4000);
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    @Test
    public void withTheStandInDownMainWarns() {
        // With the server stopped, loadStartup leaves no provinces, and MainActivity shows the
        // network-failure dialog.
        server.stop();
        loadStartup();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("Si sono verificati problemi di rete durante la fase di inizializzazione. L'applicazione verrà terminata.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void anOldVersionGetsNoProvincesNorSettings() {
        // Requiring version 2 makes the server turn this app version away.
        server.settings.setProperty("mg.min.app.version", "2");
        loadStartup();
        assertNull(global.getProvince());
        assertTrue(global.getCfgParam().isEmpty());
        // The back flag is set on the version refusal even though nothing was loaded.
        assertTrue(global.isBackStarted());
    }

    @Test
    public void loginThenSettingsFillsTheSettings() throws Exception {
        String endpoint = res.getString(R.string.endpoint);
        new AuthenticationApi(global, global).call(endpoint + res.getString(R.string.apiauth), endpoint + res.getString(R.string.apiconfigparams));
        // Polls because the parameters are filled after call returns, not during it.
        waitFor(() -> !global.getCfgParam().isEmpty());
        assertEquals("300", global.getCfgParam().get("mg.min.wait.search"));
        assertNotNull(global.getSessionId());
    }
}
