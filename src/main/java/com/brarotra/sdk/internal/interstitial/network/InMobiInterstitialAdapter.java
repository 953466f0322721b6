/*
 * Loads and shows an InMobi interstitial. After the manifest activity check, load initializes
 * InMobi through the shared InMobiInitializer from the native-ad package. It then creates an
 * InMobiInterstitial with the placement id and a listener bound to this adapter.
 */
package com.brarotra.sdk.internal.interstitial.network;

import android.content.Context;

import com.brarotra.sdk.internal.ads.format.interstitial.adapter.BaseInterstitialAdapter;
import com.brarotra.sdk.internal.ads.format.interstitial.adapter.InterstitialAdapterListener;
import com.brarotra.sdk.internal.ads.format.nativead.adapter.InMobiInitializer;
import com.brarotra.sdk.internal.server.request.impl.data.ad.interstitial.InMobiInterstitialAdData;
import com.inmobi.ads.InMobiInterstitial;

public class InMobiInterstitialAdapter extends BaseInterstitialAdapter {

    InMobiInterstitial interstitial;

    public InMobiInterstitialAdapter(InMobiInterstitialAdData data, InterstitialAdapterListener delegate) {
        super(data, delegate);
    }

    @Override
    public String describe() {
        return "InMobi " + ((InMobiInterstitialAdData) data).toString();
    }

    @Override
    public void load(Context context) {
        if (!hasActivity(context, "com.inmobi.rendering.InMobiAdActivity")) {
            return;
        }


        // Initialization runs before the interstitial object is constructed, and it runs again on
        // every load.
        InMobiInitializer.init(context);

        interstitial = new InMobiInterstitial(context, ((InMobiInterstitialAdData) data).placementId, new InMobiInterstitialListener(this));
        interstitial.load();
    }

    @Override
    public void release() {

    }

    @Override
    public void show(Context context) {
        // Requires load to have created interstitial; it stays null when the activity check fails.
        interstitial.show();
    }
}
