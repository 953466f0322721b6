/*
 * Wraps the InMobi SDK for interstitials only. init reads the app id and the interstitial
 * placement id. precacheInterstitial initialises the SDK, builds an InMobiInterstitial with a
 * listener tied to the calling activity and loads it, and showInterstitial shows it once it is
 * ready. A failed load hands control to the manager's next network, and a dismissed ad starts a
 * new precache through the manager. showBanner, pause and resume do nothing, and release drops the
 * interstitial so that the next precache rebuilds it.
 */
package com.sytatro.AD.networks;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;

import com.sytatro.AD.ADManager;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.sdk.InMobiSdk;

import java.util.Map;

import org.json.JSONObject;

public class InMobi extends ADManager.AdNetwork {
	public static final String NETWORK_TYPE = "InMobi";
	
	public static final String DEFAULT_ID = "defaultId";
	public static final String INTERSTITIAL_PLACE_ID = "interstitialPlaceId";
	
	protected String appId;
	/**
	 * optLong gives 0 when the key is missing or not numeric.
	 */
	protected long interstitialPlaceId;
	protected InMobiInterstitial interstitial;
	protected Activity interstitialActivity; //the activity the interstitial and its listener were built for
	
	public InMobi(ADManager adManager) {
		super(adManager);
	}
	
	@Override
	public void init(JSONObject options) {
		appId = options.optString(DEFAULT_ID);
		interstitialPlaceId = options.optLong(INTERSTITIAL_PLACE_ID);
	}
	
	@Override
	public boolean isPrecached() {
		return interstitial == null ? false : interstitial.isReady();
	}
	
	@Override
	public void precacheInterstitial(Activity activity) {
		// SDK init and the listener are set up for the calling activity, on its first precache.
		// Later calls from the same activity only reload the existing interstitial.
		if (interstitial == null || interstitialActivity != activity) {
			interstitialActivity = activity;
			InMobiSdk.init(activity, appId);
			InMobiInterstitial.InterstitialAdListener interstitialAdListener = new InMobiInterstitial.InterstitialAdListener() {
				@Override
				public void onAdLoadSucceeded(InMobiInterstitial ad) {
					Log.d("ADModule", "INTERSTITIAL: InMobi onAdLoadSucceeded");
				}

				@Override
				public void onAdLoadFailed(InMobiInterstitial ad, InMobiAdRequestStatus requestStatus) {
					// The failed interstitial is kept, and the next precache from the same
					// activity reloads it.
					adManager.precacheNextInterstitial(activity);
					Log.d("ADModule", "INTERSTITIAL: InMobi onAdLoadFailed");
				}

				@Override
				public void onAdDisplayed(InMobiInterstitial ad) {
					Log.d("ADModule", "INTERSTITIAL: InMobi onAdDisplayed");
				}

				@Override
				public void onAdDismissed(InMobiInterstitial ad) {
					// A dismissed ad starts a new precache, so a later show can succeed.
					adManager.precacheInterstitial(activity);
					Log.d("ADModule", "INTERSTITIAL: InMobi onAdDismissed");
				}

				@Override
				public void onAdInteraction(InMobiInterstitial ad, Map<Object, Object> params) {
					Log.d("ADModule", "INTERSTITIAL: InMobi onAdInteraction");
				}

				@Override
				public void onAdRewardActionCompleted(InMobiInterstitial ad, Map<Object, Object> rewards) {
					Log.d("ADModule", "INTERSTITIAL: InMobi onAdRewardActionCompleted");
				}

				@Override
				public void onUserLeftApplication(InMobiInterstitial ad) {
					Log.d("ADModule", "INTERSTITIAL: InMobi onUserLeftApplication");
				}
			};
			interstitial = new InMobiInterstitial(activity, interstitialPlaceId, interstitialAdListener);
		}

		// Each call starts a new load, whether the object is new or reused.
		interstitial.load();
	}
	
	@Override
	public boolean showInterstitial(Activity activity) {
		Boolean result = false;
		if (isPrecached()) {
			// Reached only when interstitial is non-null and isReady is true.
			interstitial.show();
			result = true;
		}
		return result;
	}

	@Override
	public void showBanner(Activity activity, ViewGroup v, int width) {
	}
	
	@Override
	public void resume() {
	}

	@Override
	public void release() {
		if (interstitial != null) {
			// Only the reference is dropped; isPrecached then returns false, and the next precache
			// re-runs SDK init.
			interstitial = null;
		}
	}

	@Override
	public void pause() {
	}
}
