/*
 * Shows an upgrade screen built from two scroll views used as pages: the first shows the premium
 * price and upgrade button, and the second is an info page reached through the info button. Both
 * upgrade buttons open the store URL from resources with an ACTION_VIEW intent, and another button
 * opens PortalActivity. The home button and the back key share one rule: when the info page is
 * visible they return to the first page, otherwise they leave the activity. Analytics events are
 * sent on creation and on the info and upgrade clicks, and onStart and onStop report the screen's
 * visible span to Google Analytics.
 */
package com.dormevel.android.app;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dormevel.android.app.components.TextViewItalic;

public class UpgradeActivity extends Activity {

    private ScrollView scrollUpgrade1;
    private ScrollView scrollUpgrade2;
    private ImageView btnGetInfo;
    private ImageView btnUpgrade;
    private ImageView btnUpgrade2;
    private ImageButton btnGoHome;
    private ImageView openDormevelButton;
    private TextViewItalic premiumPrice;
    private TextViewItalic premiumPrice1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The application context must be the Global subclass or this cast throws
        // ClassCastException; it supplies the runtime config map read below.
        Global global = (Global) getApplicationContext();
        // Declared final so the click listeners below can read the store URL string from it.
        final Resources res = this.getResources();

        // Get tracker.
        Tracker t = ((Global) getApplication()).getTracker(Global.TrackerName.APP_TRACKER);

        // Send an event.
        t.send(new HitBuilders.EventBuilder()
                .setCategory("Upgrade")
                .setAction("showView")
                .setLabel("")
                .build());



        // The layout must be set before any findViewById call, which would otherwise return null.
        setContentView(R.layout.activity_upgrade);

        btnGetInfo =(ImageView) this.findViewById(R.id.btnGetInfo);
        btnUpgrade =(ImageView) this.findViewById(R.id.btnUpgrade);
        btnUpgrade2 =(ImageView) this.findViewById(R.id.btnUpgrade2);
        scrollUpgrade1 = (ScrollView) this.findViewById(R.id.scrollUpgrade1);
        scrollUpgrade2 = (ScrollView) this.findViewById(R.id.scrollUpgrade2);

        btnGoHome =(ImageButton) this.findViewById(R.id.btnGoHome);

        openDormevelButton = (ImageView) this.findViewById(R.id.imageGoPortal1);

        premiumPrice = (TextViewItalic) this.findViewById(R.id.premiumPrice);
        // The price shown comes from the runtime config map, not from resources.
        premiumPrice.setText(global.getCfgParam().get("mg.premium.price"));

        premiumPrice1 = (TextViewItalic) this.findViewById(R.id.premiumPrice1);
        // The second page shows the same configured price, read from the same key.
        premiumPrice1.setText(global.getCfgParam().get("mg.premium.price"));

        btnGetInfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Get tracker.
                Tracker t = ((Global) getApplication()).getTracker(Global.TrackerName.APP_TRACKER);

                // Send an event.
                t.send(new HitBuilders.EventBuilder()
                        .setCategory("Portal")
                        .setAction("showInfoPage")
                        .setLabel("")
                        .build());

                // Hiding the first page and showing the second swaps pages in place, with no new
                // activity; btnGoHome and onBackPressed test scrollUpgrade2's visibility to undo
                // this.
                scrollUpgrade1.setVisibility(View.GONE);
                scrollUpgrade2.setVisibility(View.VISIBLE);

            }
        });

        btnUpgrade.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Get tracker.
                Tracker t = ((Global) getApplication()).getTracker(Global.TrackerName.APP_TRACKER);

                // Send an event.
                t.send(new HitBuilders.EventBuilder()
                        .setCategory("Portal")
                        .setAction("updateToPro")
                        .setLabel("")
                        .build());

                // The store URL comes from a string resource; both upgrade buttons send the same
                // event and open the same URL.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(res.getString(R.string.market_url_pro)));
                startActivity(intent);

            }
        });

        btnUpgrade2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Get tracker.
                Tracker t = ((Global) getApplication()).getTracker(Global.TrackerName.APP_TRACKER);

                // Send an event.
                t.send(new HitBuilders.EventBuilder()
                        .setCategory("Portal")
                        .setAction("updateToPro")
                        .setLabel("")
                        .build());

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(res.getString(R.string.market_url_pro)));
                startActivity(intent);
            }
        });

        openDormevelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(v.getContext(), PortalActivity.class);
                // Starts PortalActivity with request code 0 while this activity stays on the back
                // stack.
                startActivityForResult(myIntent, 0);
            }
        });

        btnGoHome.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // From the info page this returns to the first page; from the first page it closes
                // the activity, matching onBackPressed.
                if(scrollUpgrade2.getVisibility() == View.VISIBLE){
                    scrollUpgrade1.setVisibility(View.VISIBLE);
                    scrollUpgrade2.setVisibility(View.GONE);
                }
                else{
                    finish();
                }
            }
        });

    }

    @Override
    public void onBackPressed() {
        // Intercepts back only while the info page shows, so one press goes back a page instead of
        // closing the screen.
        if(scrollUpgrade2.getVisibility() == View.VISIBLE){
            scrollUpgrade1.setVisibility(View.VISIBLE);
            scrollUpgrade2.setVisibility(View.GONE);
        }
        else{
            super.onBackPressed();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with reportActivityStop in onStop so Google Analytics can measure when the screen
        // is visible.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

}
