/*
 * Wraps a Facebook Audience Network interstitial keyed by a placement id. load checks the API
 * level and the manifest activity, then creates and loads the ad with a
 * FacebookInterstitialListener bound to this adapter. show displays the ad and release destroys
 * it.
 */
package com.brarotra.sdk.internal.interstitial.network;

import android.content.Context;
import android.os.Build;

import com.facebook.ads.InterstitialAd;
import com.brarotra.sdk.internal.ads.format.interstitial.adapter.BaseInterstitialAdapter;
import com.brarotra.sdk.internal.ads.format.interstitial.adapter.InterstitialAdapterListener;
import com.brarotra.sdk.internal.server.request.impl.data.ad.interstitial.FacebookInterstitialAdData;

public class FacebookInterstitialAdapter extends BaseInterstitialAdapter {
    InterstitialAd interstitialAd;

    public FacebookInterstitialAdapter(FacebookInterstitialAdData data, InterstitialAdapterListener delegate) {
        super(data, delegate);
    }

    @Override
    public String describe() {
        return "Facebook " + ((FacebookInterstitialAdData) data).toString();
    }

    @Override
    public void load(Context context) {
        // Facebook Audience Network may not work on sdk api ver < 11
        if (Build.VERSION.SDK_INT < 11) {
            // Here fail is called and no ad is created, unlike the missing-activity case below,
            // which returns without calling fail.
            fail("Facebook Audience Network requires sdk >= 11");
            return;
        }

        if (!hasActivity(context, "com.facebook.ads.InterstitialAdActivity")) {
            return;
        }

        interstitialAd = new InterstitialAd(context, ((FacebookInterstitialAdData) data).placementId);
        interstitialAd.setAdListener(new FacebookInterstitialListener(this));
        interstitialAd.loadAd();
    }

    @Override
    public void release() {
        // interstitialAd is null if load stopped early or never ran, so release then does nothing.
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
    }

    @Override
    public void show(Context context) {
        // Needs the ad created by load; neither early return in load sets it.
        interstitialAd.show();
    }
}
