/*
 * Shows the app's reminder notification when it receives the newcontent broadcast that
 * Utils.updateLocalNotifications schedules; other actions are ignored. Tapping the notification
 * opens MainActivity and dismisses the notification.
 */
package com.sytatro.VKGroupContent.receivers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import com.sytatro.VKGroupContent.MainActivity;
import com.sytatro.VKGroupContent.R;

public class LocalBroadcastReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context ctx, Intent intent) {
    if (intent.getAction().equals("newcontent")) {
      String contentText = ctx.getResources().getString(R.string.pushNotificationReminder);
      sendNotification(ctx, contentText);
    }
  }

  protected void sendNotification(Context ctx, String msg) {
    NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

    Intent notificationIntent = new Intent(ctx, MainActivity.class);
    // Clear-top with single-top brings an existing MainActivity to the front and closes the
    // activities above it. That instance receives the intent in onNewIntent instead of a second
    // instance being created.
    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    PendingIntent pendingIntent = PendingIntent.getActivity(ctx, 0, notificationIntent, 0);

    NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx);
    builder.setTicker(ctx.getString(R.string.app_name))
        .setWhen(System.currentTimeMillis())
        .setAutoCancel(true)
        .setSmallIcon(R.drawable.ic_launcher)
        .setLargeIcon(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.ic_launcher))
        .setContentIntent(pendingIntent)
        .setContentTitle(ctx.getString(R.string.app_name))
        .setContentText(msg);
    Notification n = builder.build();
    // The fixed id 0 means each new reminder replaces the previous one rather than stacking.
    nm.notify(0, n);
  }  
  
}
