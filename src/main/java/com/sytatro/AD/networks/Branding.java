/*
 * Serves branding ads that are described entirely by JSON. init turns each placement's array into
 * an AdUnit of AdUnitItems and records the preloader timeout, the section title and the
 * secondary-page position. An interstitial is shown by fetching an item's HTML as base64 through
 * Utils and then starting BrandingInterstitialActivity with it. Preloader, main-page and
 * secondary-page banners are filled through Utils.fillViewBanner, and a section opens its own
 * activity. No SDK objects are held, so pause, resume and release do nothing.
 */
package com.sytatro.AD.networks;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.sytatro.AD.ADManager;
import com.sytatro.AD.networks.branding.AdLoadingListener;
import com.sytatro.AD.networks.branding.AdUnit;
import com.sytatro.AD.networks.branding.AdUnitItem;
import com.sytatro.AD.networks.branding.BrandingInterstitialActivity;
import com.sytatro.AD.networks.branding.BrandingSectionActivity;
import com.sytatro.AD.networks.branding.Utils;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Branding extends ADManager.AdNetwork implements Serializable{
	private static final long serialVersionUID = 1L;

	public static final String NETWORK_TYPE = "Branding";
	
	public static final String TYPE_INTERSTITIAL = "interstitial";
	public static final String TYPE_MAINPAGE = "mainpage";
	public static final String TYPE_PRELOADER = "preloader";
	public static final String TYPE_SECONDARYPAGE = "secondarypage";
	public static final String TYPE_SECTION = "section";
	
	public static final String SETTINGS_PRELOADER_TIMEOUT = "preloadertimeout";
	public static final String SETTINGS_SECTION_TITLE = "sectiontitle";
	public static final String SETTINGS_SECONDARYPAGE_POSITION = "secondarypageposition";
		
	/**
	 * A placement whose JSON array is absent maps to null rather than to an empty unit, so
	 * getAdUnitsByType can return null.
	 */
	protected HashMap<String, AdUnit> unitIds = new HashMap<String, AdUnit>();
	/**
	 * Set through registerSectionActivityClass; while it is null, showSection opens
	 * BrandingSectionActivity.
	 */
	protected Class<?> sectionActivityClass;
	protected String sectionTitle;
	/**
	 * The same defaults, 3 and 0, are used again by init when the keys are absent.
	 */
	protected int preloaderTimeout = 3;
	protected int secondaryPagePosition = 0;
	
	public Branding(ADManager adManager) {
		super(adManager);
	}

	@Override
	public void init(JSONObject options) {
		unitIds.put(TYPE_INTERSTITIAL, createAndFillAdUnit(options.optJSONArray(TYPE_INTERSTITIAL)));
		unitIds.put(TYPE_MAINPAGE, createAndFillAdUnit(options.optJSONArray(TYPE_MAINPAGE)));
		secondaryPagePosition = options.optInt(SETTINGS_SECONDARYPAGE_POSITION, 0);
		unitIds.put(TYPE_SECONDARYPAGE, createAndFillAdUnit(options.optJSONArray(TYPE_SECONDARYPAGE)));
		sectionTitle = options.optString(SETTINGS_SECTION_TITLE, "");
		unitIds.put(TYPE_SECTION, createAndFillAdUnit(options.optJSONArray(TYPE_SECTION)));
		preloaderTimeout = options.optInt(SETTINGS_PRELOADER_TIMEOUT, 3);
		unitIds.put(TYPE_PRELOADER, createAndFillAdUnit(options.optJSONArray(TYPE_PRELOADER)));
		// Receives the preloader unit straight after it is built; that unit is null when the
		// options have no preloader array.
		Utils.cachePreloadImages(unitIds.get(TYPE_PRELOADER));
	}

	public void registerSectionActivityClass(Class<?> sectionActivityClass) {
		this.sectionActivityClass = sectionActivityClass;
	}

	protected Class<?> getSectionActivityClass() {
		return sectionActivityClass == null ? BrandingSectionActivity.class : sectionActivityClass;
	}

	protected AdUnit createAndFillAdUnit(JSONArray data) {
		AdUnit au;
		if (data == null) {
			au = null;
		} else {
			au = new AdUnit();
			// An empty array gives an empty unit, not null. Missing string fields become "" and
			// missing heights become 0. An element that is not a JSON object makes getJSONObject
			// throw, and the catch drops only that element.
			for (int i = 0; i < data.length(); i++) {
				AdUnitItem aui;
				try {
					aui = new AdUnitItem();
					aui.id = data.getJSONObject(i).optString("id");
					aui.type = data.getJSONObject(i).optString("type");
					aui.img_320 = data.getJSONObject(i).optString("img_320");
					aui.img_480 = data.getJSONObject(i).optString("img_480");
					aui.img_640 = data.getJSONObject(i).optString("img_640");
					aui.bgcolor = data.getJSONObject(i).optString("bgcolor");
					aui.url =  data.getJSONObject(i).optString("url");
					aui.iframeUrl = data.getJSONObject(i).optString("iframeurl");
					aui.iframeUrlOldDevices = data.getJSONObject(i).optString("iframeurl_olddevices");
					aui.iframeheight_320 = data.getJSONObject(i).optInt("iframeheight_320", 0);
					aui.iframeheight_480 = data.getJSONObject(i).optInt("iframeheight_480", 0);
					aui.iframeheight_640 = data.getJSONObject(i).optInt("iframeheight_640", 0);
					aui.closeButton = data.getJSONObject(i).optString("close_button");
					aui.precache = data.getJSONObject(i).optString("precache");
					au.bannerList.add(aui);
				} catch (Exception e) {
				}
			}
		}
		return au;
	}

	public AdUnit getAdUnitsByType(String type) {
		return unitIds.get(type);
	}

	@Override
	public boolean isPrecached() {
		// Always true, even with no interstitial unit; showInterstitial then returns false.
		return true;
	}

	protected AdUnitItem getAdItem() {
		AdUnitItem adItem = null;
		AdUnit adUnit = unitIds.get(Branding.TYPE_INTERSTITIAL);
		// Null when the interstitial unit is absent or its list is empty, so callers never reach
		// getAdItem on an empty list.
		if (adUnit != null && adUnit.bannerList != null && adUnit.bannerList.size() > 0) {
			adItem = adUnit.getAdItem();
		}
		return adItem;
	}
	
	@Override
	public void precacheInterstitial(final Activity activity) {
		AdUnitItem adItem = getAdItem();
		// With nothing to show, control passes straight to the manager's next network.
		if (adItem == null) {
			getAdManager().precacheNextInterstitial(activity);
		} else {
			// The callback ignores the content, so this call matters only for what
			// Utils.getBase64HtmlContent does itself.
			Utils.getBase64HtmlContent(activity, adItem, new Utils.OnLoadHtmlListener() {
				@Override
				public void onLoad(String cahcedBase64HtmlContent) {
				}
			});
		}
	}

	@Override
	public boolean showInterstitial(final Activity activity) {
		Boolean result = false;
		final AdUnitItem adItem = getAdItem();
		if (adItem != null) {
			// The activity is started inside the callback, so it can start after this method has
			// returned; result is true as soon as an item exists.
			Utils.getBase64HtmlContent(activity, adItem, new Utils.OnLoadHtmlListener() {
				@Override
				public void onLoad(String cahcedBase64HtmlContent) {
					Intent intent = new Intent(activity, BrandingInterstitialActivity.class);
					// If the activity is already in the task, the activities above it are closed
					// and that instance is reused instead of a new one being stacked.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("adItem", adItem);
					intent.putExtra("base64HtmlContent", cahcedBase64HtmlContent);
					activity.startActivity(intent);
					// After the interstitial starts, the next network is precached.
					getAdManager().precacheNextInterstitial(activity);
				}
			});
			result = true;
		}
		// Runs on every call, whether or not an item was found.
		getAdManager().precacheInterstitial(activity);
		return result;
	}

	public String getSectionTitle() {
		return sectionTitle;
	}

	public void showSection(Activity activity) {
		AdUnit adUnit = unitIds.get(Branding.TYPE_SECTION);
		// Nothing is started when the section unit is missing or empty.
		if (adUnit != null && adUnit.bannerList != null && adUnit.bannerList.size() > 0) {
			AdUnitItem adItem = adUnit.getAdItem();
			Intent intent = new Intent(activity, getSectionActivityClass());
			intent.putExtra("adItem", adItem);
			activity.startActivity(intent);
		}
	}

	public int getPreloaderTimeout() {
		return preloaderTimeout;
	}

	public void showPreloader(Activity activity, ViewGroup v, int width) {
		// Same as the four-argument form, with no loading listener.
		showPreloader(activity, v, width, null);
	}

	public void showPreloader(Activity activity, ViewGroup v, int width, final AdLoadingListener loadingListener) {
		Utils.fillViewBanner(this, TYPE_PRELOADER, activity, v, width, loadingListener);
	}
	
	public void showMainPageBanner(Activity activity, ViewGroup v, int width) {
		Utils.fillViewBanner(this, TYPE_MAINPAGE, activity, v, width);
	}

	public int getSecondaryPagePosition() {
		return secondaryPagePosition;
	}
	
	@Override
	public void showBanner(final Activity activity, ViewGroup v, int width) {
		release();
		// Fills v with the secondary-page unit, which is null when the options had no such array.
		Utils.fillViewBanner(this, TYPE_SECONDARYPAGE, activity, v, width);
	}

	/**
	 * Empty, like pause and resume: branding keeps no views or SDK objects of its own to free.
	 */
	@Override
	public void resume() {
	}

	@Override
	public void release() {
	}

	@Override
	public void pause() {
	}
}
