package com.dormevel.android.app;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.widget.ImageView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.dormevel.android.app.components.TextViewItalic;
import com.dormevel.android.app.rest.AuthenticationApi;

public class SplashActivity extends Activity {

	private TextViewItalic txtVersion;
	private Thread th;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// INIZIALIZZO LA ACTIVITY //

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		// DICHIARO E DEFINISCO INTERFACCIA/OGGETTI //

		txtVersion= (TextViewItalic) findViewById(R.id.txtVersion);

		// VISUALIZZO LA VERSIONE //

		PackageInfo pInfo = null;

		try {
			pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// The label combines the build flavour string with the package versionName.
		txtVersion.setText(getText(R.string.version) + " version " + pInfo.versionName + " ");
	}
	
	@Override
    protected void onPostCreate(Bundle savedInstanceState) {
		
        super.onPostCreate(savedInstanceState);

		// CREO LE VARIABILI OCCORRENTI //

        final Resources res = getResources();
		final Global global = (Global) getApplicationContext();
        final ImageView splashImage = (ImageView) findViewById(R.id.splash);

		// AVVIO L'INTRO //

		splashImage.setBackgroundResource(R.drawable.splash);
		final AnimationDrawable splashAnimation = (AnimationDrawable) splashImage.getBackground();
		splashAnimation.start();

		// AVVIO LE CHIAMATE DI SETUP //

		final SplashActivity activity = this;

		// The setup calls and the pause run off the UI thread, so the splash animation keeps
		// playing while they happen.
		th = new Thread(new Runnable() {
			@Override
			public void run() {
				
				// CREO L'OGGETTO PER EFFETTUARE LE CHIAMATE //
				
					AuthenticationApi auth = new AuthenticationApi(global, activity);
					// The province list and the wait time configuration are requested before the
					// pause. Each call receives the auth URL and the target URL, both built by
					// prefixing the endpoint.
					auth.getProvince(res.getString(R.string.endpoint) + res.getString(R.string.apiauth),res.getString(R.string.endpoint) + res.getString(R.string.apilistaprov));
                    auth.getWaitTime(res.getString(R.string.endpoint) + res.getString(R.string.apiauth),res.getString(R.string.endpoint) + res.getString(R.string.apiconfigparams));

				try {
					
					// This is a fixed 3000 ms minimum on top of whatever time the setup calls
					// take. An interruption only skips the rest of the wait.
					Thread.sleep(3000);

					} catch (InterruptedException e) {

			            e.printStackTrace();

			        }

				splashAnimation.stop();

				// A splash closed by back, or rotated away and created anew, opens nothing.
				if (isFinishing() || isChangingConfigurations()) {
					return;
				}

					// AVVIO LA PROSSIMA ACTIVITY //
                    
                    Intent myIntent = new Intent(activity, MainActivity.class);
			        startActivityForResult(myIntent, 0);
				    // Finishing removes the splash screen from the back stack, so pressing back
				    // from MainActivity does not return here.
				    finish();

			    }
		});
        
		th.start();
    }


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the wait of this splash's setup thread at once.
		th.interrupt();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Report the activity start to Analytics
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Stop the analytics tracking
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
}
