/*
 * Loads an Avocarrot custom native ad for an Activity and maps its CustomModel onto the
 * BaseNativeAdapter accessors. load creates AvocarrotCustom with the API and placement keys and a
 * listener bound to this adapter. registerView binds the model to the displayed view together with
 * an AdChoicesView, and clicks are passed back to Avocarrot for that same model.
 */
package com.brarotra.sdk.internal.nativead.network;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.avocarrot.androidsdk.AvocarrotCustom;
import com.avocarrot.androidsdk.CustomModel;
import com.avocarrot.androidsdk.ui.AdChoicesView;
import com.brarotra.sdk.internal.ads.format.nativead.adapter.NativeAdapterListener;
import com.brarotra.sdk.internal.server.request.impl.data.ad.native_ad.AvocarrotNativeAdData;

public class AvocarrotNativeAdapter extends BaseNativeAdapter {

    AvocarrotCustom customAd;
    /**
     * Holds the ad's content. Every getter and handleClick read it, and this class never assigns
     * it, so it has to be set before they run.
     */
    CustomModel customModel;
    /**
     * Activity kept from load so that registerView can build the AdChoicesView.
     */
    Activity activity;

    public AvocarrotNativeAdapter(AvocarrotNativeAdData data, NativeAdapterListener delegate) {
        super(data, delegate);
    }

    @Override
    public String describe() {
        return "Avocarrot " + ((AvocarrotNativeAdData) data).toString();
    }

    @Override
    public void load(Context context) {
        if (context instanceof Activity) {
            activity = (Activity) context;
            customAd = new AvocarrotCustom(activity, ((AvocarrotNativeAdData) data).apiKey, ((AvocarrotNativeAdData) data).placementKey);
            customAd.setListener(new AvocarrotNativeListener(this, context));
            customAd.loadAd();
        } else {
            // With a non-Activity context, activity and customAd both stay null.
            fail("Your context is not Activity");
        }
    }

    @Override
    public void registerView(View view) {
        // Base registration runs first, then the Avocarrot binding with the current model and a
        // fresh AdChoicesView.
        super.registerView(view);
        final AdChoicesView adChoicesView = new AdChoicesView(activity);
        customAd.bindView(customModel, view, adChoicesView);
    }

    @Override
    public void release() {

    }

    @Override
    protected void handleClick(Context context) {
        customAd.handleClick(customModel);
    }

    @Override
    public String iconUrl() {
        return customModel.getIconUrl();
    }

    @Override
    protected void trackImpression(Context context) {
    }

    @Override
    public String imageUrl() {
        return customModel.getImageUrl();
    }

    @Override
    public String title() {
        return customModel.getTitle();
    }

    @Override
    public String description() {
        return customModel.getDescription();
    }

    @Override
    public String ctaText() {
        return customModel.getCTAText();
    }

    @Override
    public float rating() {
        // Converts the model's rating object to a float with floatValue.
        return customModel.getRating().floatValue();
    }

}
