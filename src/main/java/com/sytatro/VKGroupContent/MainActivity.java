/*
 * Main screen: it loads its layout, precaches an interstitial ad, updates local notifications and
 * shows a non-cancelable splash dialog the first time the activity is created. The
 * splashScreenShowed flag is saved across recreation and set only by the splash timer. Each
 * onStart records a page view labelled with the launch intent's data URI.
 */
package com.sytatro.VKGroupContent;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import com.sytatro.AD.ADManager;
import com.sytatro.AD.networks.Branding;
import com.sytatro.VKGroupContent.dialogs.SplashScreenModalDialog;
import com.sytatro.VKGroupContent.utils.Tracker;
import com.sytatro.VKGroupContent.utils.Utils;

public class MainActivity extends AbstractFragmentActivity {
	private static final String FIELD_SPLASHSCREEN_SHOWED = "splashScreenShowed";
	private static final String CAMPAIGN_SOURCE_PARAM = "utm_source";
	private static final String SCREEN_LABEL = "MainActivity";
	protected Boolean splashScreenShowed = false;
	protected SplashScreenModalDialog  splashDialog;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);

		ADManager.getInstance().precacheInterstitial(this);
		Utils.updateLocalNotifications(this);
		
		if (savedInstanceState != null) {
			// Falls back to false when the key is absent from the saved state.
			splashScreenShowed = savedInstanceState.getBoolean(FIELD_SPLASHSCREEN_SHOWED, false);
		}
		if (!splashScreenShowed)
			showSplashScreen();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(FIELD_SPLASHSCREEN_SHOWED, splashScreenShowed);
	}

	@Override
	public void onStart() {
		super.onStart();
		Intent intent = getIntent();
		Uri data = intent.getData();
		// The label is the intent's data URI as a string, or null when the intent carries none.
		Application.getInstance().getTracker().trackPageView(Tracker.TrackerName.APP_TRACKER, 
				SCREEN_LABEL,
				data != null ? data.toString() : null);
	}

	protected void showSplashScreen() {
		Runnable command = new Runnable() {
			public void run() {
				splashDialog = new SplashScreenModalDialog(MainActivity.this);
				splashDialog.setCancelable(false);
				splashDialog.show();
				
				// Calculate delay value
				int timeoutShow = 3 * 1000;
				if (ADManager.getInstance().isBrandingAd()) {
					timeoutShow = 
							((Branding) ADManager.getInstance().getAdNetwork("Branding"))
							.getPreloaderTimeout() * 1000;
				}
				
				/**
				 * Timer called method
				 */
				Handler handler = new Handler();
		        // The Handler is created inside the UI-thread runnable, so it is bound to the main
		        // looper and the dismissal runs on the UI thread.
		        handler.postDelayed(new Runnable() {
		            public void run() {
		                if (splashDialog != null &&
						splashDialog.isShowing()) {
							splashDialog.dismiss();
							splashDialog = null;
						}
		                // The flag is set even when the dialog was already gone, so the splash is
		                // not shown again after the timer fires.
		                splashScreenShowed = true;
		            }
		        }, timeoutShow);
			}
		};
		runOnUiThread(command);
	}

	@Override
	protected void onDestroy() {
		// A splash still showing goes with this activity; its timer has not set the flag, so a
		// recreated activity shows it again.
		if (splashDialog != null && splashDialog.isShowing()) {
			splashDialog.dismiss();
		}
		super.onDestroy();
	}
}
