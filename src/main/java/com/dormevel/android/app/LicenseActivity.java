package com.dormevel.android.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * Mostra la licenza d'uso. Solo l'accettazione la registra; MainActivity si chiude se al ritorno
 * non la trova.
 */
public class LicenseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_license);

		findViewById(R.id.btnAccetta).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only this button stores LICENSE=1. Declining or leaving by back stores nothing,
				// so the licence stays unaccepted.
				getSharedPreferences("LICENZE", MODE_PRIVATE).edit().putInt("LICENSE", 1).commit();
				finish();
			}
		});
		findViewById(R.id.btnRifiuta).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
