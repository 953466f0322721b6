/*
 * Preloads the HTML and base URL from the server data through BraroTraActivity, then on show
 * starts that activity with the same data. Preload progress goes to a
 * BraroTraInterstitialPreloadListener and display events go to a BraroTraInterstitialShowListener,
 * both tied to this adapter.
 */
package com.brarotra.sdk.internal.interstitial.network;

import android.content.Context;

import com.brarotra.sdk.common.ads.interstitial.activity.BraroTraActivity;
import com.brarotra.sdk.internal.ads.format.html.preload.PreloadedHtml;
import com.brarotra.sdk.internal.ads.format.interstitial.adapter.BaseInterstitialAdapter;
import com.brarotra.sdk.internal.ads.format.interstitial.adapter.InterstitialAdapterListener;
import com.brarotra.sdk.internal.server.request.impl.data.ad.interstitial.BraroTraInterstitialAdData;

/**
 * Wraps BraroTra's own HTML interstitial, which is preloaded before BraroTraActivity displays it.
 */
public class BraroTraInterstitialAdapter extends BaseInterstitialAdapter {
    public BraroTraInterstitialAdapter(BraroTraInterstitialAdData data, InterstitialAdapterListener delegate) {
        super(data, delegate);
    }

    /**
     * Handle returned by preLoadHtml. It stays null when the activity check in load fails.
     */
    PreloadedHtml preloadedPage;

    @Override
    public String describe() {
        return "BraroTra " + ((BraroTraInterstitialAdData) data).toString();
    }

    @Override
    public void load(Context context) {
        // Returns without preloading when hasActivity reports BraroTraActivity missing from the
        // app, so no preload listener is created and fail is not called.
        if (!hasActivity(context, "com.brarotra.sdk.common.ads.interstitial.activity.BraroTraActivity")) {
            return;
        }
        // The html and baseUrl both come from the same ad data that show later passes to the
        // activity.
        preloadedPage = BraroTraActivity.preLoadHtml(context, ((BraroTraInterstitialAdData) data).html, ((BraroTraInterstitialAdData) data).baseUrl, new BraroTraInterstitialPreloadListener(this));
    }

    @Override
    public void release() {
    }

    @Override
    public void show(Context context) {
        // Starts the activity from the ad data itself; preloadedPage is not passed here.
        BraroTraActivity.start(context, (BraroTraInterstitialAdData) data, new BraroTraInterstitialShowListener(this));
    }
}
