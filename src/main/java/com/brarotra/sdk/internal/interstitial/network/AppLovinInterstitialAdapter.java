/*
 * Drives an AppLovin interstitial. load needs an AppLovin SDK key and an Activity, creates a
 * display dialog for that activity, and asks the ad service for the next interstitial-sized ad.
 * Display, click and load listeners each receive this adapter and the activity, and show renders
 * the ad held in the ad field through the dialog.
 */
package com.brarotra.sdk.internal.interstitial.network;

import android.app.Activity;
import android.content.Context;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;
import com.brarotra.sdk.internal.ads.format.interstitial.adapter.BaseInterstitialAdapter;
import com.brarotra.sdk.internal.ads.format.interstitial.adapter.InterstitialAdapterListener;
import com.brarotra.sdk.internal.server.request.impl.data.ad.interstitial.AppLovinInterstitialAdData;

public class AppLovinInterstitialAdapter extends BaseInterstitialAdapter {

    private AppLovinInterstitialAdDialog dialog;
    /**
     * Nothing in this class assigns ad; it is package-private, and show hands its current value to
     * the dialog.
     */
    AppLovinAd ad;

    public AppLovinInterstitialAdapter(AppLovinInterstitialAdData data, InterstitialAdapterListener delegate) {
        super(data, delegate);
    }

    @Override
    public String describe() {
        return "AppLovin " + ((AppLovinInterstitialAdData) data).toString();
    }

    @Override
    public void load(Context context) {
        // A missing SDK key ends load here, before the Activity check, so neither the dialog nor
        // the request is created.
        if (!hasSdkKey(context, "applovin.sdk.key")) {
            return;
        }

        // A plain Context, such as the application context, is rejected with fail, because the
        // dialog is built for an Activity.
        if (context instanceof Activity) {

            final AppLovinSdk sdk = AppLovinSdk.getInstance(context.getApplicationContext());
            final Activity activity = (Activity) context;

            dialog = AppLovinInterstitialAd.create(sdk, activity);
            dialog.setAdDisplayListener(new AppLovinInterstitialDisplayListener(this, activity));
            dialog.setAdClickListener(new AppLovinInterstitialClickListener(this, activity));

            // The SDK is looked up again with the same application context that was used for sdk
            // above.
            AppLovinSdk.getInstance(context.getApplicationContext()).getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, new AppLovinInterstitialLoadListener(this, activity));

        } else {
            fail("Your context is not Activity");
        }
    }

    @Override
    public void release() {

    }

    @Override
    public void show(Context context) {
        dialog.showAndRender(ad);
    }

}
