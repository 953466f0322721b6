package com.melmelix.lib;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

/**
 * Stand-in for the in-house ad library's SADView (an ad banner view for one application id):
 * no ad is ever filled, so the view stays empty; loading and saving/restoring state do nothing.
 */
public class SADView extends FrameLayout {
    private final String applicationId;

    public SADView(Context context, String applicationId) {
        super(context);
        this.applicationId = applicationId;
    }

    public void loadAd(String language) {
    }

    public void saveInstanceState(Bundle outState) {
    }

    public void restoreInstanceState(Bundle savedInstanceState) {
    }
}
