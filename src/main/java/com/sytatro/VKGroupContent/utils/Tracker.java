/*
 * Wraps Google Analytics. getTracker lazily creates and caches one configured analytics tracker
 * per TrackerName, and the track methods fetch it and send event, screen view or exception hits.
 * The cache belongs to each Tracker instance, so trackers are shared only among calls on the same
 * object.
 */
package com.sytatro.VKGroupContent.utils;

import com.sytatro.VKGroupContent.Application;
import com.sytatro.VKGroupContent.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;

import java.util.HashMap;

public class Tracker {
  public enum TrackerName {
    APP_TRACKER
  }

  protected Application app;
  protected HashMap<TrackerName, com.google.android.gms.analytics.Tracker> mTrackers = new HashMap<TrackerName, com.google.android.gms.analytics.Tracker>();

  public Tracker(Application application) {
    app = application;
  }
  
  /**
   * Every key, through the switch default, gets a tracker with the one tracking id from resources.
   * Exception reporting and automatic activity tracking follow boolean resources, and advertising
   * id collection is always on.
   */
  public com.google.android.gms.analytics.Tracker getTracker(TrackerName trackerId) {
    if (!mTrackers.containsKey(trackerId)) {

      GoogleAnalytics analytics = GoogleAnalytics.getInstance(app);
      com.google.android.gms.analytics.Tracker t;
      switch (trackerId) {
      case APP_TRACKER:
      default:
        t = analytics.newTracker(app.getResources().getString(R.string.ga_trackingId));
        break;
      }
      
      t.enableExceptionReporting(app.getResources().getBoolean(R.bool.ga_reportUncaughtExceptions));
      t.enableAdvertisingIdCollection(true);
      t.enableAutoActivityTracking(app.getResources().getBoolean(R.bool.ga_autoActivityTracking));
      mTrackers.put(trackerId, t);
    }

    return mTrackers.get(trackerId);
  }
  
  public void trackEvent(TrackerName trackerId, String categoryId, String actionId, String labelId, long value) {
    getTracker(trackerId).send(
        new HitBuilders.EventBuilder()
            .setCategory(categoryId)
            .setAction(actionId)
            .setLabel(labelId)
            .setValue(value)
            .build());      
  }
  
  public void trackPageView(TrackerName trackerId, String screenName) {
    trackPageView(trackerId, screenName, null);
  }
  
  public void trackPageView(TrackerName trackerId, String screenName, String analyticsParams) {
    com.google.android.gms.analytics.Tracker t = getTracker(trackerId);
    
    // The screen name is set on the tracker itself, so later hits from it also carry this name
    // until another page view changes it.
    t.setScreenName(screenName);
    HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder();
    // When given, analyticsParams is read as a URL whose campaign query parameters are attached to
    // this hit.
    if (analyticsParams != null) {
      builder.setCampaignParamsFromUrl(analyticsParams);
    }
    t.send(builder.build());
  }
  
  public void trackException(TrackerName trackerId, String description, Boolean fatal) {
    com.google.android.gms.analytics.Tracker t = getTracker(trackerId);
    
    t.send(new HitBuilders.ExceptionBuilder()
      .setDescription(description)
      .setFatal(fatal)
      .build()); 
  }
}
