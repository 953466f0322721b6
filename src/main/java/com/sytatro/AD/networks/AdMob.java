/*
 * Wraps the Google Mobile Ads SDK as one network for the ad manager. init stores an ad unit id for
 * each ad type from a JSON options object. precacheInterstitial builds and loads a full-screen ad
 * that showInterstitial shows once it has loaded, and showBanner picks a banner size from the
 * given width and loads it into a view group. Unit lookup falls back to the "default" id, and one
 * shared listener factory sends interstitial load failures on to the manager's next network and
 * starts a new precache when the ad closes.
 */
package com.sytatro.AD.networks;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;

import com.sytatro.AD.ADManager;
import com.sytatro.AD.Utils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.HashMap;

import org.json.JSONObject;

public class AdMob extends ADManager.AdNetwork {
	public static final String NETWORK_TYPE = "AdMob";

	public static final String TYPE_DEFAULT = "adMobDefault";
	public static final String TYPE_INTERSTITIAL = "adMobInterstitial";
	public static final String TYPE_BANNER_320x50 = "adMobBanner";
	public static final String TYPE_IAB_BANNER_468x60 = "adMobIABBanner";
	public static final String TYPE_IAB_LEADERBOARD_728x90 = "adMobIABLeaderboard";
	public static final String TYPE_IAB_MRECT = "adMobIABMrect";
	
	/**
	 * Null until the first precache; isPrecached treats null as not loaded.
	 */
	protected InterstitialAd adMobInterstitial;
	protected Activity interstitialActivity; //the activity the interstitial and its listener were built for
	protected AdView adView; //top banner
	
	/**
	 * Keyed by the TYPE_ constants; a value can be an empty string, because optString returns one
	 * for a missing key.
	 */
	protected HashMap<String, String> unitIds = new HashMap<String, String>();
	
	public AdMob(ADManager adManager) {
		super(adManager);
	}

	@Override
	public void init(JSONObject options) {
		// A missing key stores "", which getUnitId later replaces with the default id.
		unitIds.put(TYPE_INTERSTITIAL, options.optString("intersitital"));
		unitIds.put(TYPE_BANNER_320x50, options.optString("320x50"));
		unitIds.put(TYPE_IAB_BANNER_468x60, options.optString("468x60"));
		unitIds.put(TYPE_IAB_LEADERBOARD_728x90, options.optString("728x90"));
		unitIds.put(TYPE_DEFAULT, options.optString("default"));
	}

	@Override
	public boolean isPrecached() {
		return adMobInterstitial == null ? false: adMobInterstitial.isLoaded();
	}

	@Override
	public void precacheInterstitial(Activity activity) {
		// The interstitial and its listener are built for the calling activity and reused while it
		// stays the same. Every later call only issues a new load.
		if (adMobInterstitial == null || interstitialActivity != activity) {
			interstitialActivity = activity;
			adMobInterstitial = new InterstitialAd(activity);
			adMobInterstitial.setAdUnitId(getUnitId(TYPE_INTERSTITIAL));
			adMobInterstitial.setAdListener(getAdMobListener(TYPE_INTERSTITIAL, activity));
		}

		// Each call sends a new request, even when an ad is already loaded.
		adMobInterstitial.loadAd(createAdRequest());
	}

	@Override
	public boolean showInterstitial(Activity activity) {
		Boolean result = false;
		if (isPrecached()) {
			// isPrecached has already checked for null; the activity argument is unused, and the
			// ad belongs to interstitialActivity.
			adMobInterstitial.show();
			result = true;
		}
		return result;
	}
	
	@Override
	public void showBanner(final Activity activity, ViewGroup v, int width) {			
		// Any previous banner is taken out and destroyed first, so only one AdView is ever attached
		// and loading.
		if (adView != null && adView.getParent() != null) {
			((ViewGroup) adView.getParent()).removeView(adView);
		}
		// Destroys and nulls the old view only after it has been detached from its parent.
		release();
		adView = createAdViewByWidth(activity, width);
		v.addView(adView);			
		adView.loadAd(createAdRequest());
	}
	
	protected String getUnitId(String bannerType) {
		String unitId = unitIds.get(bannerType);
		// A type with no entry, such as TYPE_IAB_MRECT, or with "" falls back to the default; if
		// "default" was also missing, this returns "".
		if (unitId == null || unitId.length() == 0) {
			unitId = unitIds.get(TYPE_DEFAULT);
		}
		return unitId;
	}
	
	protected AdListener getAdMobListener(final String listenerType, final Activity activity) {
		return new AdListener() {
			@Override
			public void onAdLoaded() {
				Log.d("ADModule", listenerType + "AdMob onReceiveAd");
			}

			@Override
			public void onAdFailedToLoad(int error) {
				// Only the interstitial advances to the next network on failure; banner failures
				// are only logged.
				if (listenerType.equals(TYPE_INTERSTITIAL)) {
					adManager.precacheNextInterstitial(activity);
				}
				Log.d("ADModule", listenerType + ": AdMob onFailedToReceiveAd: " + String.valueOf(error));
			}

			@Override
			public void onAdOpened() {
				Log.d("ADModule", listenerType + ": AdMob onPresentScreen");
			}

			@Override
			public void onAdClosed() {
				// Closing an interstitial starts a precache through the manager, so the next show
				// has an ad to load from.
				if (listenerType.equals(TYPE_INTERSTITIAL)) {
					adManager.precacheInterstitial(activity);
				}
				Log.d("ADModule", listenerType + ": AdMob onDismissScreen");
			}

			@Override
			public void onAdLeftApplication() {
				Log.d("ADModule", listenerType + ": AdMob onLeaveApplication");
			}
		};
	}
	
	protected AdView createAdView(Activity activity, AdSize adSize, String type) {
		AdView adView = new AdView(activity);
		adView.setAdSize(adSize);
		adView.setAdUnitId(getUnitId(type));
		adView.setAdListener(getAdMobListener(type, activity));
		return adView;
	}

	protected AdRequest createAdRequest() {
		// These device ids go on every request, for interstitials and banners alike.
		AdRequest.Builder testDeviceBuilder = new AdRequest.Builder()
				// Testing device:
				.addTestDevice("CBC5CB11B5BDBDA77CAE6CDA5261F068")
				.addTestDevice("8C8BF373525AD732A0D3385C334114EE") // Lollipop
				.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
				;
		return testDeviceBuilder.build();
	}
	
	protected AdView createAdViewByWidth(Activity activity, int screenWidth) {
		AdView adView;			
		// The 468 and 728 dp thresholds go through Utils.convertDpToPixel; if they come back as
		// 936 and 1456, a width of 1000 gets FULL_BANNER with the 468x60 unit.
		if (screenWidth < Utils.convertDpToPixel(468f, activity)) {
			adView = createAdView(activity, AdSize.BANNER, TYPE_BANNER_320x50);
		} else if (screenWidth < Utils.convertDpToPixel(728f, activity)) {
			adView = createAdView(activity, AdSize.FULL_BANNER, TYPE_IAB_BANNER_468x60);
		} else {
			adView = createAdView(activity, AdSize.LEADERBOARD, TYPE_IAB_LEADERBOARD_728x90);
		}
		return adView;
	}

	@Override
	public void resume() {
		// resume, pause and release act only on the banner; the interstitial is left untouched.
		if (adView != null) {
			adView.resume();
		}
	}

	@Override
	public void release() {
		if (adView != null) {
			adView.destroy();
			// Cleared so showBanner and the lifecycle calls see no banner until a new one is
			// created.
			adView = null;
		}
	}

	@Override
	public void pause() {
		if (adView != null) {
			adView.pause();
		}
	}
}
