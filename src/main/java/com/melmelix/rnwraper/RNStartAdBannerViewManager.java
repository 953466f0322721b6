/*
 * Provides a React Native view that hosts an `SADView` banner inside a plain view group. Each
 * change to the appID, adPlaceID or lang prop tears down the current banner and builds a new one
 * from the stored values. Banner callbacks are forwarded to JavaScript as direct events named by
 * the `Events` enum. The prop values are held on the manager itself, so every view this manager
 * serves shares them.
 */
package com.melmelix.rnwraper;

import android.support.annotation.Nullable;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.PixelUtil;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.facebook.react.views.view.ReactViewGroup;
import com.melmelix.lib.SADView;

import java.util.Map;

public class RNStartAdBannerViewManager extends SimpleViewManager<ReactViewGroup> {

    private RCTEventEmitter mEventEmitter;
    private ThemedReactContext mThemedReactContext;
    public static final String REACT_CLASS = "RNStartAd";
    public static final String PROP_APP_ID = "appID";
    public static final String PROP_AD_PLACE_ID = "adPlaceID";
    public static final String PROP_LANG = "lang";

    /**
     * A loaded banner needs a non-null app id and lang; the place id starts as "default" but a
     * null prop overwrites it.
     */
    protected String startAdAppId = null;
    protected String lang = null;
    protected String startAdPlaceId = "default";

    @Override
    protected ReactViewGroup createViewInstance(ThemedReactContext reactContext) {
        // Stored for `loadAd`, which needs the current Activity and the emitter.
        mThemedReactContext = reactContext;
        mEventEmitter = reactContext.getJSModule(RCTEventEmitter.class);
        ReactViewGroup group = new ReactViewGroup(reactContext);
        return group;
    }

    @Override
    public @Nullable Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        // Registers every event under its own name, e.g. "onSADError" maps to registrationName
        // "onSADError".
        MapBuilder.Builder builder = MapBuilder.builder();
        for (Events event : Events.values()) {
            builder.put(event.toString(), MapBuilder.of("registrationName", event.toString()));
        }
        return builder.build();
    }


    @ReactProp(name = PROP_AD_PLACE_ID)
    public void setAdPlaceID(@Nullable ReactViewGroup view, @Nullable String adPlaceID) {
        if (view == null)
            return;
        startAdPlaceId = adPlaceID;
        loadAd(view);
    }

    @ReactProp(name = PROP_APP_ID)
    public void setAppID(@Nullable ReactViewGroup view, @Nullable String appID) {
        if (view == null)
            return;

        startAdAppId = appID;
        loadAd(view);

    }

    @ReactProp(name = PROP_LANG)
    public void setAdLang(@Nullable ReactViewGroup view, @Nullable String lang) {
        if (view == null)
            return;
        this.lang = lang;
        loadAd(view);
    }

    private void loadAd(final ReactViewGroup view) {

        if (view == null) return;
        // Assumes any first child is an `SADView`, since this manager only ever adds one.
        final SADView sadViewExists = (SADView) view.getChildAt(0);
        // The old banner is removed and destroyed before the checks below, so a prop change that
        // cannot load still clears the view.
        view.removeAllViews();
        if (sadViewExists != null) sadViewExists.destroy();
        // Props arrive one at a time, so early calls return here until both app id and lang are
        // set.
        if (startAdAppId == null || lang == null) return;
        if (mThemedReactContext == null || mThemedReactContext.getCurrentActivity() == null) return;
        final SADView sadView = new SADView(mThemedReactContext.getCurrentActivity());
        view.addView(sadView);
        sadView.setApplicationId(startAdAppId);
        // Each callback targets the host view's id, so JavaScript receives the event on the
        // component it rendered.
        sadView.setAdListener(new SADView.SADListener() {
            @Override
            public void onReceiveAd() {
                WritableMap event = Arguments.createMap();
                mEventEmitter.receiveEvent(view.getId(), Events.EVENT_RECEIVE_AD.toString(), event);
            }

            @Override
            public void onShowedAd() {
                mEventEmitter.receiveEvent(view.getId(), Events.EVENT_SHOWED_AD.toString(), null);

                // Lay the banner out by hand: parent width, fixed 135dp height.
                int l = sadView.getLeft();
                int t = sadView.getTop();
                int w =  view.getWidth();
                int h = (int)PixelUtil.toPixelFromDIP(135);

                sadView.measure(w,h);
                sadView.layout(l,t,l+w,t+h);

            }

            @Override
            public void onError(SADView.ErrorCode code) {
                WritableMap event = Arguments.createMap();
                // A code not listed below still sends the event, just without an "error" key.
                if (code == SADView.ErrorCode.CONNECTION_ERROR) { event.putString("error","CONNECTION_ERROR"); }
                else if (code == SADView.ErrorCode.SHOWAD_ERROR) { event.putString("error","SHOWAD_ERROR");}
                else if (code == SADView.ErrorCode.RECEIVEAD_ERROR) { event.putString("error","RECEIVEAD_ERROR");}
                else if (code == SADView.ErrorCode.INTERNAL_ERROR) { event.putString("error","INTERNAL_ERROR");}

                mEventEmitter.receiveEvent(view.getId(), Events.EVENT_ERROR.toString(), event);
            }

            @Override
            public void onAdClicked() {
                mEventEmitter.receiveEvent(view.getId(), Events.EVENT_AD_CLICKED.toString(), null);
            }

            @Override
            public void noAdFound() {
                mEventEmitter.receiveEvent(view.getId(), Events.EVENT_AD_NOT_FOUND.toString(), null);
            }
        });

        // Uses the stored values at call time, so the last prop set decides the place id.
        sadView.loadAd(lang, startAdPlaceId);

    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    /**
     * The string, not the constant name, is what JavaScript sees as the event name.
     */
    public enum Events {
        EVENT_RECEIVE_AD("onSADReceiveAd"),
        EVENT_SHOWED_AD("onSADShowedAd"),
        EVENT_ERROR("onSADError"),
        EVENT_AD_CLICKED("onSADAdClicked"),
        EVENT_AD_NOT_FOUND("noSADAdFound");

        private final String mName;

        Events(final String name) {
            mName = name;
        }

        @Override
        public String toString() {
            return mName;
        }
    }




}
