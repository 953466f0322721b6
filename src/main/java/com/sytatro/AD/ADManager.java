/*
 * Loads ad network implementations by name from a JSON settings object and runs interstitial and
 * banner ads through ordered fallback queues. initBySettings reads the "queue" lists, builds each
 * listed network by reflection through initAdNetwork, and keeps the names that initialized in
 * order. precacheInterstitial and showBanner then walk those queues with iterators, skipping names
 * absent from the map. showInterstitial shows from the network that precaching left current and
 * throttles successful shows by interstitialShowPeriod seconds. pause, resume and release forward
 * to every registered network.
 */
package com.sytatro.AD;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;

import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ADManager {
    public static final String TAG = "ADModule";
    
    /**
     * Each constructor call overwrites this, so getInstance returns the most recently built
     * ADManager, or null before any has been built.
     */
    private static ADManager singleton = null;
    protected Tracker tracker;
    
    protected List<String> interstitialNetworks;
    protected List<String> bannerNetworks;
    /**
     * Minimum number of seconds between successful interstitial shows. At 0 the throttle in
     * showInterstitial never blocks, because an elapsed time of zero or more is never below 0.
     */
    protected int interstitialShowPeriod = 0;
    /**
     * Epoch seconds of the last successful show. The 0 start lets the first show pass the
     * throttle.
     */
    protected double interstitialLastShowTime = 0;
    /**
     * Keyed by the capitalized class name, such as "AdMob". The interstitial and banner queues
     * hold these same keys.
     */
    protected HashMap<String, AdNetwork> adNetworks = new HashMap<String, AdNetwork>();
    
    /**
     * Replaced by precacheInterstitial. precacheNextInterstitial reads it without a null check, so
     * precacheInterstitial has to run first.
     */
    protected Iterator currentInterstitialIterator;
    /**
     * Name of the network last asked to precache. showInterstitial shows from it.
     */
    protected String currentInterstitialNetwork;
    protected Iterator currentBottomBannerIterator;
    
    /**
     * Constructor
     */
    public ADManager(Tracker aTracker)
    {
        ADManager.singleton = this;
        this.tracker = aTracker;

        interstitialNetworks = new ArrayList<String>();
        bannerNetworks = new ArrayList<String>();
    }
    
    /**
     * getInstance
     */
    public static ADManager getInstance() {
        return ADManager.singleton; 
    }
    
    /**
     * Constructor
     */
    public ADManager() {
        // Leaves the tracker null, so getTracker returns null.
        this(null);
    }
    
    /**
     * getTracker
     */
    public Tracker getTracker(){
        return this.tracker;
    }

    /**
     * isBrandingAd
     */
    public Boolean isBrandingAd() {
        // True only after a network named exactly "Branding" has been registered through
        // initAdNetwork.
        if (!this.adNetworks.containsKey("Branding")) {
            return false;
        }
        return true;
    }
    
    /**
     * getAdNetwork
     */
    public AdNetwork getAdNetwork(String network) {
        if (!adNetworks.containsKey(network)) {
            return null;
        }
        return this.adNetworks.get(network);
    }
    
    /**
     * Set InterstitialNetworks
     */
    public ADManager setInterstitialNetworks(List<String> interstitialNetworks) {
        // Only the reference is stored. initBySettings later clears and refills this same list
        // object, so the caller's list is changed too.
        this.interstitialNetworks = interstitialNetworks;
        return this;
    }
    
    /**
     * initAdNetwork
     */
    public ADManager initAdNetwork(String network,JSONObject config) throws Exception {
        AdNetwork adNetwork;
        // Reusing the registered instance means repeated calls reconfigure one object per name and
        // never create a second one.
        if (adNetworks.containsKey(network)) {
            adNetwork = adNetworks.get(network);
        } else {
            // The network name must match a class in com.sytatro.AD.networks that has a constructor
            // taking an ADManager. An unknown name throws here, and nothing is added to the map.
            adNetwork = (AdNetwork)Class.forName("com.sytatro.AD.networks." + network).getConstructor(ADManager.class).newInstance(this);
            adNetworks.put(network, adNetwork);
        }
        // init runs on every call, for new and existing networks alike. config may be null when
        // the settings value is not a JSON object.
        adNetwork.init(config);
        return this;
    }
    
    /**
     * initNetworks
     */
    protected void initNetworks(JSONArray networks,List<String> queue,JSONObject adSettings) {
        // Clearing first makes a second initBySettings rebuild the queue rather than append
        // duplicates.
        queue.clear();
        for(int i = 0; i < networks.length(); i++){
            try {
                String network = networks.optString(i, null);
                // The config is looked up under the name as written in the queue, before
                // capitalization. Names without a matching key are skipped silently.
                if (network != null && adSettings.has(network)) {
                    JSONObject config = adSettings.optJSONObject(network);
                    // Capitalizes only the first letter to form the class name, for example
                    // "adMob" becomes "AdMob". An empty name throws here and is caught below.
                    network = network.substring(0, 1).toUpperCase() + network.substring(1);
                    initAdNetwork(network,config);
                    // A name is queued only after its init succeeded. Each entry has its own try,
                    // so one failing network does not stop the rest.
                    queue.add(network);
                }         
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * initBySettings
     */
    public void initBySettings(JSONObject adSettings) {
        if (adSettings != null) {
            // The default is 15 * 60 = 900 seconds.
            this.interstitialShowPeriod = adSettings.optInt("interstitial_show_period", 15 * 60);

            JSONArray interstitialNetworks;
            try {
                interstitialNetworks = adSettings.getJSONObject("queue").getJSONArray("interstitial");
            } catch(Exception e) {
                // With no "queue.interstitial" array, the queue falls back to "AdMob". It is still
                // used only if adSettings has an "AdMob" key.
                interstitialNetworks = new JSONArray();
                interstitialNetworks.put("AdMob");
            }
            
            JSONArray bannerNetworks;
            try {
                bannerNetworks = adSettings.getJSONObject("queue").getJSONArray("banner");
            } catch(Exception e) {
                // There is no banner default, so an empty queue makes showBanner do nothing.
                bannerNetworks = new JSONArray();
            }
            initNetworks(interstitialNetworks,this.interstitialNetworks,adSettings);
            initNetworks(bannerNetworks,this.bannerNetworks,adSettings);
        }
    }
    
    /**
     *  precacheInterstitial
     */
    public void precacheInterstitial(Activity contextActivity) {        
        // A fresh iterator restarts the walk from the first interstitial network.
        this.currentInterstitialIterator = this.interstitialNetworks.iterator();
        this.precacheNextInterstitial(contextActivity);
    }

    /**
     *  precacheNextInterstitial
     */
    public void precacheNextInterstitial(Activity contextActivity) {
        // Once the queue is exhausted this does nothing, and currentInterstitialNetwork keeps the
        // last network it tried, or null when the last name had none.
        if (this.currentInterstitialIterator.hasNext()) {
            try {
                this.currentInterstitialNetwork = (String)this.currentInterstitialIterator.next();
                if (!this.adNetworks.containsKey(this.currentInterstitialNetwork)) {
                    this.currentInterstitialNetwork = null;
                    // Recursion skips names missing from the map. Its depth is bounded by the
                    // queue length.
                    this.precacheNextInterstitial(contextActivity);
                } else {
                    // Only requests the precache; success is not checked here. A failed show later
                    // makes showInterstitial restart the walk.
                    this.adNetworks.get(this.currentInterstitialNetwork).precacheInterstitial(contextActivity);
                    Log.d(TAG,"precacheNextInterstitial "+this.currentInterstitialNetwork);
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     *  showInterstitial
     */
    public void showInterstitial(Activity contextActivity) {
        // Integer division truncates to whole seconds before the value is widened to double.
        double currentTime = System.currentTimeMillis()/1000;
        // With a period of 900 and the last show at 1000, a call at 1500 does nothing (500 < 900).
        // A call at 1900 proceeds, because 900 is not below 900.
        if (!((currentTime - this.interstitialLastShowTime) < this.interstitialShowPeriod)){
            // When no network is current, or the show returns false, precaching restarts from the
            // first network. The show time is left unchanged, so the next call is not throttled.
            if (this.currentInterstitialNetwork == null || !this.adNetworks.get(this.currentInterstitialNetwork).showInterstitial(contextActivity)) {
                this.precacheInterstitial(contextActivity);
            } else {
                // Recorded only after a show that succeeded.
                this.interstitialLastShowTime = currentTime;
            }
        }
    }
    
    /**
     * showBanner
     */
    public void showBanner(Activity contextActivity,ViewGroup adContainer) {
        // Defaults the banner width to the window width.
        this.showBanner(contextActivity,adContainer,Utils.getWindowWidth(contextActivity));
    }
    
    /**
     * showBanner
     */
    public void showBanner(Activity contextActivity,ViewGroup adContainer,int width) {        
        // A new iterator on every call. showNextBanner moves on only past names missing from the
        // map; the first registered network it finds gets the banner, and the walk stops.
        this.currentBottomBannerIterator = this.bannerNetworks.iterator();
        this.showNextBanner(contextActivity,adContainer,width);
    }
    
    /**
     * showNextBanner
     */
    public void showNextBanner(Activity contextActivity,ViewGroup adContainer,int width) {
        if (this.currentBottomBannerIterator.hasNext()) {
            try {
                String network = (String)this.currentBottomBannerIterator.next();
                if (!this.adNetworks.containsKey(network)) {
                    this.showNextBanner(contextActivity,adContainer,width);
                } else {
                    this.adNetworks.get(network).showBanner(contextActivity,adContainer,width);
                    Log.d(TAG,"loadBottomBanner "+network);
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * pause
     */
    public void pause() {
        if(this.adNetworks == null || this.adNetworks.size() == 0) {
            return;
        }
        // Keys are copied into an array before the loop runs. pause, resume and release all return
        // early when no network is registered.
        Object[] keys = this.adNetworks.keySet().toArray();
        for(int i=0;i < keys.length;i++) {
            this.adNetworks.get(keys[i]).pause();
        }
    }
    
    /**
     * resume
     */
    public void resume() {
        if(this.adNetworks == null || this.adNetworks.size() == 0) {
            return;
        }
        Object[] keys = this.adNetworks.keySet().toArray();
        for(int i=0;i < keys.length;i++) {
            this.adNetworks.get(keys[i]).resume();
        }
    }
    
    /**
     * release
     */
    public void release() {
        if(this.adNetworks == null || this.adNetworks.size() == 0) {
            return;
        }
        Object[] keys = this.adNetworks.keySet().toArray();
        for(int i=0;i < keys.length;i++) {
            this.adNetworks.get(keys[i]).release();
        }
    }
    
    /**
     * This is the contract every class in com.sytatro.AD.networks implements. initAdNetwork requires
     * a public constructor taking an ADManager.
     */
    abstract public static class AdNetwork {
        protected ADManager adManager;
        
        public AdNetwork(ADManager adManager) {
            this.adManager = adManager;
        }
        
        public ADManager getAdManager() {
            return this.adManager;
        }
        
        abstract public void init(JSONObject params);
        abstract public void precacheInterstitial(Activity contextActivity);
        /**
         * Returning false makes ADManager restart interstitial precaching. Returning true records
         * the show time used for throttling.
         */
        abstract public boolean showInterstitial(Activity contextActivity);
        abstract public void showBanner(Activity contextActivity,ViewGroup adContainer,int width);
        abstract public void pause();
        abstract public void resume();
        abstract public void release();
        abstract public boolean isPrecached();
    }
}
