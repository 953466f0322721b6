/*
 * Adapts an AdMob interstitial to the shared BaseInterstitialAdapter contract. load checks for the
 * manifest activity, builds the InterstitialAd with the server-supplied ad unit id and starts
 * loading it, and show later displays that same object. Load results reach the base class through
 * an AdMobInterstitialListener bound to this adapter.
 */
package com.brarotra.sdk.internal.interstitial.network;

import android.content.Context;

import com.brarotra.sdk.internal.ads.format.interstitial.adapter.BaseInterstitialAdapter;
import com.brarotra.sdk.internal.ads.format.interstitial.adapter.InterstitialAdapterListener;
import com.brarotra.sdk.internal.server.request.impl.data.ad.interstitial.AdMobInterstitialAdData;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class AdMobInterstitialAdapter extends BaseInterstitialAdapter {

    InterstitialAd interstitialAd;

    public AdMobInterstitialAdapter(AdMobInterstitialAdData data, InterstitialAdapterListener delegate) {
        super(data, delegate);
    }

    @Override
    public String describe() {
        return "AdMob " + ((AdMobInterstitialAdData) data).toString();
    }

    @Override
    public void load(Context context) {
        // When hasActivity reports the AdMob activity missing, load returns without calling fail
        // and without creating the ad, so interstitialAd stays null.
        if (!hasActivity(context, "com.google.android.gms.ads.AdActivity")) {
            return;
        }

        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(((AdMobInterstitialAdData) data).adUnitId);
        interstitialAd.setAdListener(new AdMobInterstitialListener(this));

        AdRequest request = new AdRequest.Builder().build();
        interstitialAd.loadAd(request);
    }

    @Override
    public void release() {

    }

    @Override
    public void show(Context context) {
        // Relies on load having created interstitialAd, which is still null if load returned
        // early.
        interstitialAd.show();
    }

}
