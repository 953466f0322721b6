package com.inmobi.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

/**
 * Stand-in for InMobi's InMobiInterstitial: never fills. Each load() answers asynchronously, as
 * the real SDK does, by posting onAdLoadFailed(NO_FILL) to the listener on the main looper;
 * isReady() stays false, so show() has nothing to show.
 */
public class InMobiInterstitial {

    public interface InterstitialAdListener {
        void onAdLoadSucceeded(InMobiInterstitial ad);

        void onAdLoadFailed(InMobiInterstitial ad, InMobiAdRequestStatus requestStatus);

        void onAdDisplayed(InMobiInterstitial ad);

        void onAdDismissed(InMobiInterstitial ad);

        void onAdInteraction(InMobiInterstitial ad, Map<Object, Object> params);

        void onAdRewardActionCompleted(InMobiInterstitial ad, Map<Object, Object> rewards);

        void onUserLeftApplication(InMobiInterstitial ad);
    }

    private final long placementId;
    private final InterstitialAdListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public InMobiInterstitial(Context context, long placementId, InterstitialAdListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public void load() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdLoadFailed(InMobiInterstitial.this,
                            new InMobiAdRequestStatus(InMobiAdRequestStatus.StatusCode.NO_FILL));
                }
            }
        });
    }

    public boolean isReady() {
        return false;
    }

    public void show() {
    }
}
