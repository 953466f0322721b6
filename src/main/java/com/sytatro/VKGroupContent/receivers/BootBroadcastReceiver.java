/*
 * Re-arms the repeating reminder alarm through Utils.updateLocalNotifications on every broadcast
 * it receives, since alarms do not survive a reboot.
 */
package com.sytatro.VKGroupContent.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sytatro.VKGroupContent.utils.Utils;

public class BootBroadcastReceiver extends BroadcastReceiver {	
	 @Override
   public void onReceive(Context ctx, Intent intent) {
		 Utils.updateLocalNotifications(ctx);
	 }  
}
