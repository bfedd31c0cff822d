/*
 * Checks the upgrade screen opened from the main screen's premium button, the portal screen it
 * leads to, and the Analytics event sent when the upgrade screen is shown. The upgrade screen has
 * two panes: the info button swaps them, and back or the home button returns to the first pane
 * before a further back finishes the activity. The event check reads the GAv4 debug log.
 */
package com.dormevel.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Log;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** The upgrade and portal screens, and their analytics events. */
public class UpgradePortalTest extends AppTestBase {

    @Before
    public void openUpgrade() {
        loadStartup();
        main = startMain();
        // Each test starts from the upgrade intent that this click leaves queued on MainActivity.
        click(main, R.id.imageGoPremiumFirstMedia);
    }

    @Test
    public void upgradeShowsPriceAndInfoPaneAndOpensTheStore() {
        UpgradeActivity upgrade = follow(main, UpgradeActivity.class);
        View pane1 = upgrade.findViewById(R.id.scrollUpgrade1);
        View pane2 = upgrade.findViewById(R.id.scrollUpgrade2);
        assertEquals("4,99 €", text(upgrade, R.id.premiumPrice));
        click(upgrade, R.id.btnGetInfo);
        assertEquals(View.GONE, pane1.getVisibility());
        assertEquals("4,99 €", text(upgrade, R.id.premiumPrice1));
        click(upgrade, R.id.btnUpgrade2);
        String store = "android.intent.action.VIEW " + upgrade.getString(R.string.market_url_pro);
        assertEquals(store, started(upgrade));
        // Back on the info pane returns to the first pane instead of finishing.
        upgrade.onBackPressed();
        assertEquals(View.VISIBLE, pane1.getVisibility());
        assertEquals(View.GONE, pane2.getVisibility());
        click(upgrade, R.id.btnGetInfo);
        // The home button also only swaps back to the first pane; the activity stays open.
        click(upgrade, R.id.btnGoHome);
        assertEquals(View.VISIBLE, pane1.getVisibility());
        assertFalse(upgrade.isFinishing());
        click(upgrade, R.id.btnUpgrade);
        assertEquals(store, started(upgrade));
        upgrade.onBackPressed();
        assertTrue(upgrade.isFinishing());
    }

    @Test
    public void portalShowsOfferAndOpensPortalPage() {
        UpgradeActivity upgrade = follow(main, UpgradeActivity.class);
        click(upgrade, R.id.imageGoPortal1);
        PortalActivity portal = follow(upgrade, PortalActivity.class);
        // Both texts end in a non-breaking space, U+00A0.
        assertEquals("PORTALE-APP-20\u00a0", text(portal, R.id.portalCodiceCliente));
        assertEquals("Sconto del 20% sul portale con il codice\u00a0", text(portal, R.id.portalOffertaTxt));
        click(portal, R.id.openDormevelButton);
        assertEquals("android.intent.action.VIEW " + portal.getString(R.string.portalDormevelUrl), started(portal));
        click(portal, R.id.btnGoHome);
        assertTrue(portal.isFinishing());
    }

    @Test
    public void screenEventReachesTheTrackerThroughGlobal() throws Exception {
        // Turns on debug logging for the GAv4 tag so that hit delivery shows up in ShadowLog.
        ShadowLog.setLoggable("GAv4", Log.DEBUG);
        follow(main, UpgradeActivity.class);
        // The hit must carry the showView action, the Upgrade category and the tracking id from
        // resources, which shows the tracker came from Global.getTracker.
        waitFor(() -> ShadowLog.getLogsForTag("GAv4").stream().anyMatch(item -> item.msg.startsWith("Hit delivery requested")
                && item.msg.contains("ea=showView, ec=Upgrade") && item.msg.contains("tid=" + global.getString(R.string.ga_trackingId))));
    }
}
