/*
 * Static entry points that open app screens or external links and record a tracker event for each.
 * Every method starts the activity first and logs afterwards. An exception from startActivity,
 * such as no installed app handling a link, therefore skips the event.
 */
package com.sytatro.VKGroupContent.dialogs;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.sytatro.VKGroupContent.Application;
import com.sytatro.VKGroupContent.R;
import com.sytatro.VKGroupContent.entity.ShareInfo;
import com.sytatro.VKGroupContent.utils.Tracker;

public class DialogManager {

    public static void showRequireAuth(Context context) {
        Intent intent=new Intent(context, RequireAuth.class);
        context.startActivity(intent);
        Application.getInstance().getTracker().trackEvent(Tracker.TrackerName.APP_TRACKER, "dialog", "showRequireAuth", "vk", 1L);
    }

    /**
     * No NEW_TASK flag is set, so context should be an Activity; starting an activity from another
     * kind of context throws.
     */
    public static void showAppInGooglePlay(Context context, String appUrl){
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(appUrl));
        context.startActivity(browserIntent);
        Application.getInstance().getTracker().trackEvent(Tracker.TrackerName.APP_TRACKER, "dialog", "showAppInGooglePlay", appUrl, 1L);
    }

    public static void showAppInGooglePlay(Context context){
        showAppInGooglePlay(context, context.getResources().getString(R.string.rateUs_appMarketUrl));
    }

    /**
     * The NEW_TASK flag lets any Context be used here, including an application context.
     */
    public static void openLink(String url, Context context){
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(browserIntent);
        Application.getInstance().getTracker().trackEvent(Tracker.TrackerName.APP_TRACKER, "openLink", url, "", 1L);
    }

    /**
     * shareInfo must be non-null, since its toString() labels the tracked event.
     */
    public static void showShare(Context context, ShareInfo shareInfo){
        Intent intent=new Intent(context, Share.class);
        intent.putExtra(Share.FIELD_ENTITYINFO, shareInfo);
        context.startActivity(intent);
        Application.getInstance().getTracker().trackEvent(Tracker.TrackerName.APP_TRACKER, "dialog", "shoShare", shareInfo.toString(), 1L);
    }
}
