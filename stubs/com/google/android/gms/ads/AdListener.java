package com.google.android.gms.ads;

/**
 * Stand-in for AdMob's AdListener: the callbacks an AdView or InterstitialAd reports to. With the
 * stand-in ads only onAdFailedToLoad is ever called (no fill).
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }
}
