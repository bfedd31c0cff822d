/*
 * Exercises the main screen after startup and licence. It covers the radio buttons that switch the
 * province prompt, the province picker that toggles one selection, the input checks that refuse a
 * search with a dialog, and the overlay close button that must cancel a search already accepted.
 * searchFor turns a search attempt into the refusal message, or null when the search went ahead.
 */
package com.dormevel.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The main screen: search type, province, refused searches, cancelling. */
public class MainScreenTest extends AppTestBase {

    @Before
    public void openMain() {
        loadStartup();
        main = startMain();
    }

    /**
     * Returns the refusal text, or null when no dialog is showing, which means the search was
     * accepted.
     */
    private String searchFor(String value) {
        ((EditText) main.findViewById(R.id.editSearchValue)).setText(value);
        click(main, R.id.search_button);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The latest dialog stays reachable after it is dismissed, so isShowing separates a new
        // refusal from an old one.
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        dialog.dismiss();
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void reaChangesTheProvincePrompt() {
        click(main, R.id.flag_button_rea);
        assertEquals(res.getString(R.string.affermazione_provincia), text(main, R.id.domanda_prov));
        // The search-type buttons act as one group: choosing REA unchecks name search, and going
        // back to VAT number restores the question prompt.
        assertFalse(((RadioButton) main.findViewById(R.id.flag_button_nome)).isChecked());
        click(main, R.id.flag_button_part_iva);
        assertEquals(res.getString(R.string.domanda_prov), text(main, R.id.domanda_prov));
        assertFalse(((RadioButton) main.findViewById(R.id.flag_button_rea)).isChecked());
    }

    @Test
    public void provincePickerShowsCodeAndFullNameAndTogglesTheChoice() {
        click(main, R.id.imageAddProv);
        ListView list = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.listProvince);
        // The view built for position 1 shows FC, but the click passes position 2, and position 2
        // selects MI.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("FC", text(row, R.id.textProvCod));
        assertEquals("Forlì-Cesena", text(row, R.id.textProvDesc));
        list.performItemClick(row, 2, 2);
        assertEquals("Provincia selezionata: (MI) ", text(main, R.id.textProv));
        assertEquals(View.GONE, main.findViewById(R.id.domanda_prov).getVisibility());
        // Tapping the add button again clears the choice: the selected-province text hides and the
        // question shows again.
        click(main, R.id.imageAddProv);
        assertEquals(View.GONE, main.findViewById(R.id.textProv).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.domanda_prov).getVisibility());
    }

    @Test
    public void emptyBlankAndReaWithoutProvinceAreRefused() {
        assertEquals("Inserire un valore valido per la ricerca.", searchFor(""));
        assertEquals("Inserire un valore valido per la ricerca.", searchFor("   "));
        click(main, R.id.flag_button_rea);
        // Switching to REA makes a province mandatory, so even a non-empty value is refused.
        assertEquals("Provincia obbligatoria. Selezionare una provincia", searchFor("345678"));
        // A refused search never brings up the waiting overlay.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.relFirstDelayLayout).getVisibility());
    }

    @Test
    public void overlayCloseStopsThePendingSearch() throws Exception {
        // A null result means the search was accepted and the waiting overlay is now up.
        assertNull(searchFor("rossi"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.relFirstDelayLayout).getVisibility());
        click(main, R.id.altImage);
        assertEquals(View.INVISIBLE, main.findViewById(R.id.relFirstDelayLayout).getVisibility());
        // The clock is moved past the wait, real time is given to any thread already running, and
        // then the posted tasks run. Only then can the absence of a search request show that it
        // was cancelled.
        idleFor(1000);
        Thread.sleep(500);
        idleFor(0);
        assertFalse(server.requests.toString().contains("/api/search"));
        assertNull(main.getFragmentManager().findFragmentByTag("LISTFRAG"));
    }
}
