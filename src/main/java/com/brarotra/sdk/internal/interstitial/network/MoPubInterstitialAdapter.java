/*
 * Loads a MoPub interstitial for an Activity after hasActivity confirms four MoPub activities. The
 * ad unit id comes from the server data, a MoPubInterstitialListener bound to this adapter
 * receives events, show displays the loaded ad and release destroys it.
 */
package com.brarotra.sdk.internal.interstitial.network;

import android.app.Activity;
import android.content.Context;

import com.brarotra.sdk.internal.ads.format.interstitial.adapter.BaseInterstitialAdapter;
import com.brarotra.sdk.internal.ads.format.interstitial.adapter.InterstitialAdapterListener;
import com.brarotra.sdk.internal.server.request.impl.data.ad.interstitial.MoPubInterstitialAdData;
import com.mopub.mobileads.MoPubInterstitial;

public class MoPubInterstitialAdapter extends BaseInterstitialAdapter {

    private MoPubInterstitial interstitial;

    public MoPubInterstitialAdapter(MoPubInterstitialAdData data, InterstitialAdapterListener delegate) {
        super(data, delegate);
    }

    @Override
    public String describe() {
        return "MoPub " + ((MoPubInterstitialAdData) data).toString();
    }

    @Override
    public void load(Context context) {
        // The checks run in sequence and stop at the first activity reported missing, without
        // calling fail. For example, if only MraidActivity is absent, the first check passes and
        // load returns at the second.
        if (!hasActivity(context, "com.mopub.mobileads.MoPubActivity")) {
            return;
        }
        if (!hasActivity(context, "com.mopub.mobileads.MraidActivity")) {
            return;
        }
        if (!hasActivity(context, "com.mopub.common.MoPubBrowser")) {
            return;
        }
        if (!hasActivity(context, "com.mopub.mobileads.MraidVideoPlayerActivity")) {
            return;
        }

        // Non-Activity contexts go to fail, since MoPubInterstitial is constructed with an
        // Activity.
        if (context instanceof Activity) {
            interstitial = new MoPubInterstitial((Activity) context, ((MoPubInterstitialAdData) data).adUnitId);
            interstitial.setInterstitialAdListener(new MoPubInterstitialListener(this));
            interstitial.load();
        } else {
            fail("Your context is not Activity");
        }
    }

    @Override
    public void release() {
        // interstitial is null when load returned early, and release is then a no-op.
        if (interstitial != null) {
            interstitial.destroy();
        }
    }

    @Override
    public void show(Context context) {
        interstitial.show();
    }

}
