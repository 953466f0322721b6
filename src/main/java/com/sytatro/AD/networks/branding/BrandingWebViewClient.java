/*
 * WebView client for branding HTML ads. It intercepts each link the page tries to open, logs a
 * click event for the item, and sends the URL through Utils.proccessUrl instead of loading it in
 * the view. It also reveals the view, which createAdWebView leaves hidden, once a page finishes
 * loading.
 */
package com.sytatro.AD.networks.branding;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sytatro.AD.networks.Branding;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class BrandingWebViewClient extends WebViewClient {
	
	protected String bannerType = null;
	protected AdUnitItem adItem;
	private Branding branding;
	/**
	 * When true, the hosting activity is finished after a click has been handled.
	 */
	protected Boolean closeAfterClick = false;
	
	public BrandingWebViewClient(Branding branding, String bannerType,AdUnitItem adItem){
		this.branding = branding;
		this.setAdUnitItem(adItem);
		this.setBannerType(bannerType);
	}
	
	public void setBannerType(String bannerType){
		this.bannerType=bannerType;
	}

	public void setAdUnitItem(AdUnitItem adItem){
	    this.adItem = adItem;
	}

    public void setCloseAfterClick(Boolean isClose){
        this.closeAfterClick = isClose;
    }

    /**
     * Returns true in every case, even after an exception, so the WebView itself never navigates.
     * The view's context must be an Activity for the casts to work.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        try {
            Tracker t = branding.getAdManager().getTracker();
            if (t != null) {
                t.send(new HitBuilders.EventBuilder()
                        .setCategory("adBranding")
                        .setAction(bannerType)
                        .setLabel(adItem.id + "_click")
                        .setValue(1).build());
            }
            Utils.proccessUrl(branding, (Activity) view.getContext(), url);
            if(closeAfterClick)((Activity) view.getContext()).finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

	@Override
	public void onPageFinished(WebView view, String url) {
		view.setVisibility(View.VISIBLE);
	}
}
