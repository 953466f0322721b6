/*
 * Wraps a Facebook Audience Network native ad. load checks the API level, then creates and loads a
 * NativeAd for the placement id with a FacebookNativeListener bound to this adapter and context.
 * Views are handed to the Facebook SDK for interaction and taken back on unregister, and release
 * destroys the ad. The accessors read the title, body, call to action and the icon and cover image
 * URLs from the loaded ad.
 */
package com.brarotra.sdk.internal.nativead.network;

import android.content.Context;
import android.os.Build;
import android.view.View;

import com.facebook.ads.NativeAd;
import com.brarotra.sdk.internal.ads.format.nativead.adapter.NativeAdapterListener;
import com.brarotra.sdk.internal.server.request.impl.data.ad.native_ad.FacebookNativeAdData;

public class FacebookNativeAdapter extends BaseNativeAdapter {

    NativeAd nativeAd;

    public FacebookNativeAdapter(FacebookNativeAdData data, NativeAdapterListener delegate) {
        super(data, delegate);
    }

    @Override
    public String describe() {
        return "Facebook " + ((FacebookNativeAdData) data).toString();
    }

    @Override
    public void load(Context context) {
        // Facebook Audience Network may not work on sdk api ver < 11
        if (Build.VERSION.SDK_INT < 11) {
            // The API check is the only gate here; unlike the Facebook interstitial, no manifest
            // activity is checked.
            fail("Facebook Audience Network requires sdk >= 11");
            return;
        }

        nativeAd = new NativeAd(context, ((FacebookNativeAdData) data).placementId);
        nativeAd.setAdListener(new FacebookNativeListener(this, context));
        nativeAd.loadAd();
    }

    @Override
    public void registerView(View view) {
        super.registerView(view);
        // The view is registered with the SDK after the base registration, and unregisterView
        // keeps the same order: base first, then the SDK.
        nativeAd.registerViewForInteraction(view);
    }

    @Override
    public void release() {

        // nativeAd is null when the API check stopped load, and release then does nothing.
        if (nativeAd != null) {
            nativeAd.destroy();
        }
    }

    @Override
    protected void handleClick(Context context) {
    }

    @Override
    public void unregisterView(View view) {
        super.unregisterView(view);
        nativeAd.unregisterView();
    }

    @Override
    public String iconUrl() {
        // The icon and cover image URLs are read through the objects returned by getAdIcon and
        // getAdCoverImage, so they need a loaded ad.
        return nativeAd.getAdIcon().getUrl();
    }

    @Override
    protected void trackImpression(Context context) {
    }

    @Override
    public String imageUrl() {
        return nativeAd.getAdCoverImage().getUrl();
    }

    @Override
    public String title() {
        return nativeAd.getAdTitle();
    }

    @Override
    public String description() {
        return nativeAd.getAdBody();
    }

    @Override
    public String ctaText() {
        return nativeAd.getAdCallToAction();
    }

    @Override
    public float rating() {
        NativeAd.Rating rating = nativeAd.getAdStarRating();
        // A missing star rating yields 0 rather than a dereference. For example, an ad with no
        // rating returns 0.0f, while one rated 4.5 returns 4.5f.
        return rating != null ? (float) rating.getValue() : 0;
    }

}
