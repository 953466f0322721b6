/*
 * Loads and shows an Amazon interstitial for the base adapter framework. load registers the app
 * key through the static AdRegistration call before it creates the ad. An
 * AmazonInterstitialListener bound to this adapter receives load events, while show reports the
 * outcome itself from the result of showAd.
 */
package com.brarotra.sdk.internal.interstitial.network;

import android.content.Context;

import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.InterstitialAd;
import com.brarotra.sdk.internal.ads.format.interstitial.adapter.BaseInterstitialAdapter;
import com.brarotra.sdk.internal.ads.format.interstitial.adapter.InterstitialAdapterListener;
import com.brarotra.sdk.internal.server.request.impl.data.ad.interstitial.AmazonInterstitialAdData;

public class AmazonInterstitialAdapter extends BaseInterstitialAdapter {

    private InterstitialAd interstitialAd;

    public AmazonInterstitialAdapter(AmazonInterstitialAdData data, InterstitialAdapterListener delegate) {
        super(data, delegate);
    }

    @Override
    public String describe() {
        return "Amazon " + ((AmazonInterstitialAdData) data).toString();
    }

    @Override
    public void load(Context context) {
        // The key is set before the InterstitialAd is built and loaded, and every load call sets
        // it again from this adapter's appKey.
        AdRegistration.setAppKey(((AmazonInterstitialAdData) data).appKey);

        // A new ad object replaces any earlier one on each load, and show works on whichever one
        // was created last.
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setListener(new AmazonInterstitialListener(this));
        interstitialAd.loadAd();


    }

    @Override
    public void release() {

    }

    @Override
    public void show(Context context) {
        // Shown is reported when showAd says the ad was displayed, rather than from a listener
        // callback; an ad that could not be shown is reported as failed.
        if (interstitialAd.showAd()) {
            onShown();
        } else {
            fail("Amazon interstitial could not be shown");
        }
    }


}
