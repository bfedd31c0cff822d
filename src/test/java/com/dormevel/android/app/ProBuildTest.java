/*
 * Walks one report in the pro build. It searches, opens the first row, and checks the request
 * path, the full fields and the intents started by the call, contact, mail and map-marker actions.
 * Each action's intent is taken from the main activity's queue as soon as it fires, so every check
 * reads the right one.
 */
package com.dormevel.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

/** The report screen in the pro build (run with -Ppro): the whole report, its actions and the map marker. */
public class ProBuildTest extends AppTestBase {

    /**
     * Consumes the next started intent, so each action is read on its own.
     */
    private Intent started() {
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void proReportShowsEveryFieldWithItsActions() throws Exception {
        View dett = report(search("rossi"), 0);
        // The report path carries the form, REA, province, VAT number, city and province of the
        // tapped row.
        assertTrue(server.requests.contains("/api/report/small/ND/1234567/MI/01234567890/Milano/MI"));
        // The pro build hides the media layout that the free build shows.
        assertEquals(View.GONE, dett.findViewById(R.id.relLayoutMediaDett).getVisibility());
        assertEquals("Via Roma 10, Milano", text(dett, R.id.textIndirizzo));
        assertEquals("01234567890", text(dett, R.id.textPartIva));
        assertEquals("3.500.000", text(dett, R.id.textFatturato));
        dett.findViewById(R.id.callTel).performClick();
        Intent call = started();
        assertEquals(Intent.ACTION_CALL + " tel:02 1234567", call.getAction() + " " + call.getData());
        dett.findViewById(R.id.saveContact).performClick();
        Intent contact = started();
        assertEquals(ContactsContract.Intents.SHOW_OR_CREATE_CONTACT, contact.getAction());
        assertEquals("info@rossicostruzioni.example", contact.getStringExtra(ContactsContract.Intents.Insert.EMAIL));
        dett.findViewById(R.id.sendEmail).performClick();
        // The started intent carries the mail intent in EXTRA_INTENT, as a chooser does; that
        // inner intent is the one checked.
        Intent email = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto info@rossicostruzioni.example", email.getScheme() + " " + email.getData().getSchemeSpecificPart());
        ViewGroup map = (ViewGroup) main.getFragmentManager().findFragmentById(R.id.mappa).getView();
        // The marker is the last child added to the map fragment's view.
        TextView marker = (TextView) map.getChildAt(map.getChildCount() - 1);
        assertEquals("Sede", marker.getText().toString());
        marker.performClick();
        Intent geo = started();
        // The map query holds the address URL-encoded, with spaces as %20 and the comma as %2C.
        assertEquals(Intent.ACTION_VIEW + " geo:0,0?q=Via%20Roma%2010%2C%20Milano", geo.getAction() + " " + geo.getData());
    }
}
