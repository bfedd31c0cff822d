/*
 * Follows the free build from search to report and back, against the local server. search and
 * report wait for the list and report fragments by tag. The tests check the request paths in the
 * server log, the text that the list, rows and report show, and how refusals and back presses
 * unwind the fragments. Server settings are changed before searching to force the daily-limit
 * path.
 */
package com.dormevel.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Search, report, report screen and back in the free build. */
public class SearchReportTest extends AppTestBase {

    @Test
    public void nameSearchShowsWaitMessageAndRows() throws Exception {
        // The padded input reaches the server trimmed, as the request path and the echoed search
        // value show.
        ResultSearchListFragment list = search("  rossi ");
        // The wait message must appear in the server's labels file as a whole tab-prefixed,
        // newline-ended value.
        assertTrue(Files.readString(Paths.get("stubs", "server", "labels.tsv"))
                .contains("\t" + text(main.findViewById(R.id.relFirstDelayLayout), R.id.labelDescAnalisi2) + "\n"));
        assertTrue(server.requests.contains("/api/search/DENOM/rossi"));
        assertEquals("4 risultati per: ", text(list.getView(), R.id.textTotal));
        assertEquals("rossi", text(list.getView(), R.id.textSearchValue));
        View row = tapRow(list, 0);
        assertEquals("ROSSI COSTRUZIONI S.R.L.", text(row, R.id.denomText));
        assertEquals("societa' a responsabilita' limitata", text(row, R.id.formaText));
    }

    @Test
    public void theListOutlivesARotation() throws Exception {
        ResultSearchListFragment list = search("rossi");
        // The same fragment's view still reports the total after the activity is recreated and the
        // looper runs.
        main.recreate();
        idleFor(0);
        assertEquals("4 risultati per: ", text(list.getView(), R.id.textTotal));
    }

    @Test
    public void greyRowReadsUnavailableAndOpensNothing() throws Exception {
        ResultSearchListFragment list = search("trasporti");
        View row = tapRow(list, 0);
        assertEquals("Forlì-Cesena Report non disponibile", text(row, R.id.provText));
        // A greyed row hides its arrow. A second later the second waiting overlay has not appeared
        // and no report request reached the server.
        assertEquals(View.INVISIBLE, row.findViewById(R.id.itemArrow).getVisibility());
        idleFor(1000);
        assertEquals(View.INVISIBLE, list.getView().findViewById(R.id.relSecondDelayLayout).getVisibility());
        assertFalse(server.requests.toString().contains("/api/report"));
    }

    @Test
    public void rowOpensReportWithStandInData() throws Exception {
        View dett = report(search("rossi"), 0);
        // Opening a report puts the company name into the list's waiting label as well.
        assertEquals("ROSSI COSTRUZIONI S.R.L.", text(main.getFragmentManager().findFragmentByTag("LISTFRAG").getView(), R.id.labelDescAnalisi2));
        assertEquals("ROSSI COSTRUZIONI S.R.L.", text(dett, R.id.textDenomAzienda));
        assertEquals("SOCIETA' A RESPONSABILITA' LIMITATA", text(dett, R.id.textForma));
        assertEquals("1234567", text(dett, R.id.textRea));
        assertEquals("41.20.00", text(dett, R.id.textAteco));
    }

    @Test
    public void reportAddressesFollowTheSubject() throws Exception {
        // The short term "s" returns rows of both kinds: row 3 is a company, row 4 is a person.
        ResultSearchListFragment list = search("s");
        assertEquals("BIANCHI SERVIZI S.R.L.", text(report(list, 3), R.id.textDenomAzienda));
        // A company with missing fields is asked for at the xsmall level, with ND in the empty
        // path parts.
        assertTrue(server.requests.contains("/api/report/xsmall/ND/ND/TO/55566677788/ND/TO"));
        main.onBackPressed();
        // The back animation must finish, with the fragment gone and the back flag cleared, before
        // the next row is tapped.
        waitFor(() -> main.getFragmentManager().findFragmentByTag("DETTFRAG") == null && !global.isBackStarted());
        report(list, 4);
        // A person row takes the reportpersone path, keyed by fiscal code.
        assertTrue(server.requests.contains("/api/reportpersone/CF/RSSMRA70A01F205X/MI/0"));
    }

    @Test
    public void dailyLimitShowsDialogWhoseOkOpensUpgrade() throws Exception {
        // Setting the stub's daily allowance to 0 refuses the first report.
        server.settings.setProperty("mg.max.report.xsmall", "0");
        tapRow(search("rossi"), 0);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Superato il numero massimo di report giornalieri", shadowOf(dialog).getMessage().toString());
        // The refused report adds no report fragment; the dialog's OK leads to the upgrade screen.
        assertNull(main.getFragmentManager().findFragmentByTag("DETTFRAG"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(0);
        assertEquals(".UpgradeActivity", started(main));
    }

    @Test
    public void freeReportTeasesAndOpensUpgrade() throws Exception {
        View dett = report(search("rossi"), 0);
        // Pro-only fields show the dato_pro text instead of data.
        assertEquals(res.getString(R.string.dato_pro), text(dett, R.id.textIndirizzo));
        dett.findViewById(R.id.textTelefono).performClick();
        assertEquals(".UpgradeActivity", started(main));
        dett.findViewById(R.id.layoutCoverMappa).performClick();
        assertEquals(".UpgradeActivity", started(main));
        dett.findViewById(R.id.btnUpgrade).performClick();
        assertEquals("android.intent.action.VIEW " + res.getString(R.string.market_url_pro), started(main));
        // In the free build the call button starts nothing.
        dett.findViewById(R.id.callTel).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void backUnwindsReportThenListThenApp() throws Exception {
        View dett = report(search("rossi"), 0);
        // Captured before going back, because the report's views are gone once its fragment is
        // removed.
        View secondDelay = main.findViewById(R.id.relSecondDelayLayout);
        main.onBackPressed();
        // Each back press runs an animated removal; waiting for the back flag to clear keeps the
        // next press from landing mid-animation.
        waitFor(() -> !global.isBackStarted());
        assertNull(main.getFragmentManager().findFragmentByTag("DETTFRAG"));
        assertNull(main.getFragmentManager().findFragmentById(R.id.mappa));
        assertEquals(View.INVISIBLE, secondDelay.getVisibility());
        main.onBackPressed();
        waitFor(() -> !global.isBackStarted());
        assertNull(main.getFragmentManager().findFragmentByTag("LISTFRAG"));
        assertNull(main.getFragmentManager().findFragmentById(R.id.adFragmentList));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.relFirstDelayLayout).getVisibility());
        // The first two presses unwind the report and then the list; only the third finishes the
        // activity.
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void reportAndListCloseWithoutAnimationToo() throws Exception {
        report(search("rossi"), 0);
        // With false the fragments are removed without animation, and one looper turn removes
        // both.
        main.clearFragment(main.getFragmentManager().findFragmentByTag("DETTFRAG"), false);
        main.clearFragment(main.getFragmentManager().findFragmentByTag("LISTFRAG"), false);
        idleFor(0);
        assertNull(main.getFragmentManager().findFragmentByTag("DETTFRAG"));
        assertNull(main.getFragmentManager().findFragmentByTag("LISTFRAG"));
    }
}
