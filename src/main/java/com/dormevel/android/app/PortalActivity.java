/*
 * Shows an offer screen whose two texts come from config values held by Global. Each creation logs
 * a Portal/showView analytics event. One button closes the screen. The other logs a further event
 * and then opens, in a browser, the URL stored in the string resources.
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

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dormevel.android.app.components.TextViewItalic;
import com.dormevel.android.app.components.TextViewItalicBold;

public class PortalActivity extends Activity {

	
	private ImageButton btnGoHome;
	private ImageView openDormevelButton;
	private ImageView btnGetInfo;
	private TextViewItalic portalCodiceCliente;
	private TextViewItalicBold portalOffertaTxt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		final Global global = (Global)getApplicationContext();
		final Resources res = getResources();
		
		// Sent from onCreate, so the event is logged again whenever the activity is recreated, for
		// example on rotation.
		Tracker t = ((Global)getApplication()).getTracker(
				   Global.TrackerName.APP_TRACKER);
		 t.send(new HitBuilders.EventBuilder()
		            .setCategory("Portal")
		            .setAction("showView")
		            .setLabel("")
		            .build());
		
		setContentView(R.layout.activity_portale);
		btnGetInfo = (ImageView)findViewById(R.id.btnGetInfo);
		openDormevelButton = (ImageView)findViewById(R.id.openDormevelButton);
		portalCodiceCliente = (TextViewItalic)findViewById(R.id.portalCodiceCliente);
		portalOffertaTxt = (TextViewItalicBold)findViewById(R.id.portalOffertaTxt);
		// Both config values are concatenated. A missing key becomes the text "null". A trailing
		// no-break space is appended, likely so the last italic glyph is not clipped.
		portalCodiceCliente.setText(global.getCfgParam().get("mg.offerta.portale.codice")+"\u00a0");
		portalOffertaTxt.setText(global.getCfgParam().get("mg.offerta.portale.txt")+"\u00a0");
		
		
		btnGoHome = (ImageButton)findViewById(R.id.btnGoHome);
		// Finishing returns to the screen that started this one.
		btnGoHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	
            	finish();
            }
        });
		// The click event is sent before the browser intent, so it is logged even if opening the
		// URL then fails.
		openDormevelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	
            	Tracker t = ((Global)getApplication()).getTracker(
          				   Global.TrackerName.APP_TRACKER);
          		 t.send(new HitBuilders.EventBuilder()
          		            .setCategory("Portal")
          		            .setAction("openUrlDormevel")
          		            .setLabel("")
          		            .build());
				
				// The URL comes from resources, not from the config values used for the texts.
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(res.getString(R.string.portalDormevelUrl)));
				startActivity(browserIntent);
            }
        });
		
	}

	
	
	/**
	 * Only delegates, so back keeps its default behaviour of finishing this activity.
	 */
	@Override
	public void onBackPressed() {
		 
	         super.onBackPressed();
	 }
	
	@Override
	public void onStart() {
	  super.onStart();
	  // Paired with reportActivityStop in onStop, so the analytics library sees when this screen
	  // is visible.
	  GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	public void onStop() {
	  super.onStop();
	  GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
}
