/*
 * Fetches one AppLovin native ad through the SDK's native ad service and exposes its fields to
 * BaseNativeAdapter. load requires the AppLovin SDK key, and the AppLovinNativeLoadListener
 * receives this adapter and the context. The getters read the package-private nativeAd field,
 * which this class never assigns. Click handling and impression tracking use the ad's click URL
 * and impression tracking URL.
 */
package com.brarotra.sdk.internal.nativead.network;

import android.content.Context;

import com.applovin.nativeAds.AppLovinNativeAd;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkUtils;
import com.brarotra.sdk.internal.ads.format.nativead.adapter.NativeAdapterListener;
import com.brarotra.sdk.internal.server.request.impl.data.ad.native_ad.AppLovinNativeAdData;

public class AppLovinNativeAdapter extends BaseNativeAdapter {

    AppLovinNativeAd nativeAd;

    public AppLovinNativeAdapter(AppLovinNativeAdData data, NativeAdapterListener delegate) {
        super(data, delegate);
    }

    @Override
    public String describe() {
        return "AppLovin " + ((AppLovinNativeAdData) data).toString();
    }

    @Override
    public void load(Context context) {

        if (!hasSdkKey(context, "applovin.sdk.key")) {
            return;
        }

        // Asks for exactly one ad. Unlike the AppLovin interstitial, any Context is accepted here.
        AppLovinSdk.getInstance(context).getNativeAdService().loadNativeAds(1, new AppLovinNativeLoadListener(this, context));
    }

    @Override
    public void release() {

    }

    @Override
    protected void handleClick(Context context) {
        // Clicks and impressions are skipped while nativeAd is null, but the getters below
        // dereference it directly, so they need a loaded ad.
        if (nativeAd != null) {
            AppLovinSdk sdk = AppLovinSdk.getInstance(context);
            AppLovinSdkUtils.openUrl(context, nativeAd.getClickUrl(), sdk);
        }
    }

    @Override
    public String iconUrl() {
        return nativeAd.getIconUrl();
    }

    @Override
    protected void trackImpression(Context context) {
        if (nativeAd != null) {
            // The impression is reported by firing the ad's tracking URL as an asynchronous
            // postback, with an AppLovinNativePostbackListener tied to this adapter.
            AppLovinSdk.getInstance(context).getPostbackService().dispatchPostbackAsync(nativeAd.getImpressionTrackingUrl(), new AppLovinNativePostbackListener(this));
        }
    }

    @Override
    public String imageUrl() {
        return nativeAd.getImageUrl();
    }

    @Override
    public String title() {
        return nativeAd.getTitle();
    }

    @Override
    public String description() {
        return nativeAd.getCaptionText();
    }

    @Override
    public String ctaText() {
        return nativeAd.getCtaText();
    }

    @Override
    public float rating() {
        return nativeAd.getStarRating();
    }

}
