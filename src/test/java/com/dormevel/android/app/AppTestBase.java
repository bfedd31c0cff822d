/*
 * Base for the UI tests. A local BackendServer is started before each test and stopped after it,
 * and the app's Global and resources are captured for the helpers. The helpers chain into user
 * flows: loadStartup fills the shared state, startMain gets past the licence, search types a value
 * and waits for the list fragment, and report taps a row and waits for the report fragment.
 * waitFor and idleFor drive the main looper's clock, and the Geocoder shadow resolves every
 * address at once.
 */
package com.dormevel.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevel.android.app.rest.AuthenticationApi;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import stubs.server.BackendServer;

/** Starts the backend stand-in for each test and drives the app as a user would. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestBase.QuickGeocoder.class)
public abstract class AppTestBase {

    protected BackendServer server;
    protected MainActivity main;
    protected Global global;
    protected Resources res;

    @Before
    public void startServer() throws Exception {
        // The server serves the files under stubs/server; tests change its settings and read its
        // request log.
        server = new BackendServer(Paths.get("stubs", "server"));
        server.start(BackendServer.DEFAULT_PORT);
        // Under Robolectric the Application instance is the app's Global, so state written by the
        // app code can be read back here.
        global = (Global) RuntimeEnvironment.getApplication();
        res = global.getResources();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** What the splash's setup thread does: log in, load the provinces and the settings. */
    protected void loadStartup() {
        // Every URL is the endpoint resource plus a path resource, so the same call pairs reach
        // the local server.
        String endpoint = res.getString(R.string.endpoint);
        AuthenticationApi auth = new AuthenticationApi(global, global);
        auth.getProvince(endpoint + res.getString(R.string.apiauth), endpoint + res.getString(R.string.apilistaprov));
        auth.getWaitTime(endpoint + res.getString(R.string.apiauth), endpoint + res.getString(R.string.apiconfigparams));
    }

    /** Opens MainActivity and gets past the licence screen through its accept button. */
    protected MainActivity startMain() {
        // The licence intent is peeked, not taken, so that follow can consume it and the same
        // Intent can still be used to deliver the result back to MainActivity.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent license = shadowOf(activity).peekNextStartedActivity();
        click(follow(activity, LicenseActivity.class), R.id.btnAccetta);
        // Accepting stores the licence preference and calls finish() without setting a result, so
        // MainActivity receives RESULT_CANCELED and must rely on the stored preference to stay
        // open.
        shadowOf(activity).receiveResult(license, Activity.RESULT_CANCELED, null);
        return activity;
    }

    /** Opens the screen that the activity started last, as the host would. */
    protected static <T extends Activity> T follow(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails at once if the activity started a different screen than the one the test expects.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    protected ResultSearchListFragment search(String value) throws Exception {
        loadStartup();
        main = startMain();
        ((EditText) main.findViewById(R.id.editSearchValue)).setText(value);
        click(main, R.id.search_button);
        // The list fragment is added after an asynchronous search, so the test polls for its tag
        // instead of checking it straight away.
        waitFor(() -> main.getFragmentManager().findFragmentByTag("LISTFRAG") != null);
        return (ResultSearchListFragment) main.getFragmentManager().findFragmentByTag("LISTFRAG");
    }

    protected static View tapRow(ResultSearchListFragment list, int position) {
        ListView listView = (ListView) list.getView().findViewById(R.id.listResult);
        // A null convertView makes the adapter build a fresh row. The same position is then passed
        // as both position and id to the click.
        View row = list.getAdapter().getView(position, null, listView);
        listView.performItemClick(row, position, position);
        return row;
    }

    protected View report(ResultSearchListFragment list, int position) throws Exception {
        tapRow(list, position);
        waitFor(() -> main.getFragmentManager().findFragmentByTag("DETTFRAG") != null);
        return main.getFragmentManager().findFragmentByTag("DETTFRAG").getView();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The screen, or else the action and address, of the next intent that the activity started. */
    protected static String started(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // An explicit intent gives its short class name, for example ".UpgradeActivity". An
        // implicit one gives the action, a space and the data URI, for example
        // "android.intent.action.VIEW " followed by the market URL.
        return intent.getComponent() != null ? intent.getComponent().getShortClassName() : intent.getAction() + " " + intent.getData();
    }

    /** Runs the main looper, its clock and the network until the condition holds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 400 rounds of 50 ms of looper time plus 25 ms of real sleep, about 20 s of clock
        // and 10 s of wall time, so both posted tasks and background network threads get a chance
        // to finish.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) {
                return;
            }
            Thread.sleep(25);
        }
        fail("condition not reached");
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** Advances the main looper's clock, running what falls due. */
    protected static void idleFor(long millis) {
        // With 0 ms this runs only the tasks that are already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Answers at once with a point for any address, as a device's geocoder would. */
    @Implements(Geocoder.class)
    public static class QuickGeocoder {
        @Implementation
        protected List<Address> getFromLocationName(String name, int max, double lowerLeftLatitude,
                double lowerLeftLongitude, double upperRightLatitude, double upperRightLongitude) {
            // Every name resolves to the same single point in Milan, so map code always gets one
            // result.
            Address address = new Address(Locale.ITALY);
            address.setLatitude(45.46);
            address.setLongitude(9.19);
            return Collections.singletonList(address);
        }
    }
}
