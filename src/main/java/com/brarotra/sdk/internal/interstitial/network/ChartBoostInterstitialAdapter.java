/*
 * Runs a Chartboost interstitial through the static Chartboost API. load starts the SDK with the
 * app id and signature, replays the activity lifecycle calls, installs a delegate bound to this
 * adapter and caches an interstitial at the "Default" location. show displays from that location,
 * and release ends the SDK lifecycle for the stored activity.
 */
package com.brarotra.sdk.internal.interstitial.network;

import android.app.Activity;
import android.content.Context;

import com.chartboost.sdk.Chartboost;
import com.brarotra.sdk.internal.ads.format.interstitial.adapter.BaseInterstitialAdapter;
import com.brarotra.sdk.internal.ads.format.interstitial.adapter.InterstitialAdapterListener;
import com.brarotra.sdk.internal.server.request.impl.data.ad.interstitial.ChartBoostInterstitialAdData;

public class ChartBoostInterstitialAdapter extends BaseInterstitialAdapter {

    /**
     * Activity passed to load. release uses it for onDestroy, and it stays null if load returned
     * early or rejected the context.
     */
    Activity activity;

    public ChartBoostInterstitialAdapter(ChartBoostInterstitialAdData data, InterstitialAdapterListener delegate) {
        super(data, delegate);
    }

    @Override
    public String describe() {
        return "ChartBoost " + ((ChartBoostInterstitialAdData) data).toString();
    }

    @Override
    public void load(Context context) {

        if (!hasActivity(context, "com.chartboost.sdk.CBImpressionActivity")) {
            return;
        }

        if (context instanceof Activity) {
            activity = (Activity) context;
            Chartboost.startWithAppId(activity, ((ChartBoostInterstitialAdData) data).appId, ((ChartBoostInterstitialAdData) data).appSignature);
            // The three lifecycle calls follow startWithAppId in the order an activity goes
            // through them.
            Chartboost.onCreate(activity);
            Chartboost.onStart(activity);
            Chartboost.onResume(activity);
            Chartboost.setDelegate(new ChartBoostInterstitialDelegate(this));
            // The location name cached here matches the one show uses.
            Chartboost.cacheInterstitial("Default");
        } else {
            fail("Your context is not Activity");
        }
    }

    @Override
    public void release() {
        if (activity != null) {
            Chartboost.onDestroy(activity);
        }
    }

    @Override
    public void show(Context context) {
        Chartboost.showInterstitial("Default");
    }

}
