/*
 * Serves a native ad straight from the server data. load calls prepare at once, and every accessor
 * reads the content object inside BraroTraNativeAdData. Clicks go through ClickUtils with the
 * click URL and the ad id.
 */
package com.brarotra.sdk.internal.nativead.network;

import android.content.Context;

import com.brarotra.sdk.internal.ads.format.nativead.adapter.NativeAdapterListener;
import com.brarotra.sdk.internal.server.request.impl.data.ad.native_ad.BraroTraNativeAdData;
import com.brarotra.sdk.internal.util.ClickUtils;

/**
 * Adapter for BraroTra's own native ads, whose content is already in the server data, so nothing is
 * fetched over the network.
 */
public class BraroTraNativeAdapter extends BaseNativeAdapter {
    public BraroTraNativeAdapter(BraroTraNativeAdData data, NativeAdapterListener delegate) {
        super(data, delegate);
    }

    @Override
    public String describe() {
        return "BraroTra " + ((BraroTraNativeAdData) data).toString();
    }

    @Override
    public void load(Context context) {
        // No request or listener is involved, so prepare is called directly inside load with no
        // callback.
        prepare(context);
    }

    @Override
    public void release() {

    }

    @Override
    protected void handleClick(Context context) {
        // Uses the content's clickUrl and the ad-level id from the same data object.
        ClickUtils.handleClick(((BraroTraNativeAdData) data).content.clickUrl, context, ((BraroTraNativeAdData) data).id);
    }

    @Override
    public String iconUrl() {
        // The accessors return the content fields as stored and assume content is non-null.
        return ((BraroTraNativeAdData) data).content.iconUrl;
    }

    @Override
    protected void trackImpression(Context context) {
    }

    @Override
    public String imageUrl() {
        return ((BraroTraNativeAdData) data).content.imageUrl;
    }

    @Override
    public String title() {
        return ((BraroTraNativeAdData) data).content.title;
    }

    @Override
    public String description() {
        return ((BraroTraNativeAdData) data).content.description;
    }

    @Override
    public String ctaText() {
        return ((BraroTraNativeAdData) data).content.ctaText;
    }

    @Override
    public float rating() {
        return ((BraroTraNativeAdData) data).content.rating;
    }
}
