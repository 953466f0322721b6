/*
 * Keeps the signed-in VK session: access token, user id, expiry time and cached profile name and
 * avatar URL. restore reads these from the default shared preferences and then calls load, which
 * fetches the profile on a background thread, saves it and broadcasts an update. logout clears
 * everything, then saves and broadcasts too. Most FIELD_NAME constants are keys of the Bundle read
 * by VKApi, not the preference keys used here.
 */
package com.sytatro.vkapi;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.sytatro.VKGroupContent.Application;
import com.sytatro.VKGroupContent.utils.Tracker;
import com.sytatro.vkapi.classes.MethodParams.CollectionParams;
import com.sytatro.vkapi.classes.MethodParams.Users;
import com.sytatro.vkapi.classes.MethodResponse.User;

import java.util.ArrayList;

public class VKAccount {
	
	public static final String FIELD_NAME_USERID = "user_id";
	public static final String FIELD_NAME_ACCESSTOKEN = "token";
	public static final String FIELD_NAME_EXPIRESIN = "expires_in";
	
	public long user_id;
	public String access_token;
	
	protected String firstName = "";
	protected String lastName = "";
	protected String avatarUrl = "";
	
	/**
	 * Seconds since the epoch; 0 means no expiry in isAuthorized, and the default -1 counts as
	 * expired.
	 */
	public long expire_time = -1;

	public Boolean isAuthorized() {
		if (access_token == null || access_token.length() == 0) {
			return false;
		}
		
		// Example: with the clock at 1000 s, expire_time 1001 passes, 1000 or -1 fails, and 0
		// passes because it is treated as never expiring.
		if (this.expire_time <= (System.currentTimeMillis() / 1000) && this.expire_time != 0) {
			return false;
		}
		
		return true;
	}
	
	public String getFullName() {
		// Two empty parts yield a single space.
		return new StringBuilder(this.getFirstName()).append(" ").append(this.getLastName()).toString();
	}

	public String getFirstName() {
		// A field can become null when the profile response lacks that value, so each getter turns
		// null into an empty string.
		if (firstName == null) {
			firstName = "";
		}
		return firstName;
	}

	public String getLastName() {
		if (lastName == null) {
			lastName = "";
		}
		return lastName;
	}
	
	public String getAvatarUrl() {
		if (avatarUrl == null) {
			avatarUrl = "";
		}
		return avatarUrl;
	}

	public void logout(Context ctx) {
		this.access_token = null;
		this.user_id = 0;
		// With the token null, isAuthorized is false whatever expire_time holds.
		this.expire_time = 0;
		
		this.firstName = "";
		this.lastName = "";
		this.avatarUrl = "";

		this.save(ctx);
		this.sendBroadcastAccountUpdated();
	}
	
	public void save(Context ctx) {
		SharedPreferences sp =
				PreferenceManager.getDefaultSharedPreferences(ctx);
		
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("access_token", this.access_token);
		editor.putLong(FIELD_NAME_USERID, this.user_id);
		editor.putLong("expire_time", this.expire_time);
		editor.putString("firstName", this.firstName);
		editor.putString("lastName", this.lastName);
		editor.putString("avatarUrl", this.avatarUrl);
		// commit writes synchronously on the calling thread, including the background thread
		// started by load.
		editor.commit();
	}
	
	public void restore(Context ctx) {
		SharedPreferences sp =
				PreferenceManager.getDefaultSharedPreferences(ctx);
		
		this.access_token = sp.getString("access_token", null);
		this.user_id = sp.getLong(FIELD_NAME_USERID, 0);
		this.expire_time = sp.getLong("expire_time", 0);
		this.firstName = sp.getString("firstName", "");
		this.lastName = sp.getString("lastName", "");
		this.avatarUrl = sp.getString("avatarUrl", "");
		
		// Starts a profile refresh only when the restored token is still valid.
		this.load();
	}
	
	public void load() {				
		if (this.isAuthorized()) {
			// The network call runs on a background thread. The name fields are written from that
			// thread without synchronisation, and the result is only saved if the call succeeds
			// and the account is still the one signed in when it started.
			final String token = this.access_token;
			new Thread() {
				public void run() {
					try {
						Users.get methodParams = new Users.get();
						methodParams.fields = new CollectionParams<String>();
	    				methodParams.fields.add("photo_50");
	    				methodParams.fields.add("photo_100");
	    				methodParams.fields.add("photo_200");
	    				methodParams.fields.add("photo_400");
	    				methodParams.fields.add("city");
	    				methodParams.fields.add("verified");

	    				ArrayList<User> userList = (ArrayList) Application.getInstance().getVKApi().api(methodParams).items;
	    				if (userList.size() != 0 && token.equals(VKAccount.this.access_token)) {
	    				
		    				// The first element is taken as the signed-in user; photo_100 is
		    				// preferred for the avatar, with photo_50 used when it is empty.
		    				VKAccount.this.firstName = userList.get(0).first_name;
		    				VKAccount.this.lastName = userList.get(0).last_name;
		    				VKAccount.this.avatarUrl = userList.get(0).photo_100;
		    				if (VKAccount.this.avatarUrl == null || VKAccount.this.avatarUrl.length() == 0) {
		    					VKAccount.this.avatarUrl = userList.get(0).photo_50;
		    				}
		    				
		    				VKAccount.this.save(Application.getInstance().getApplicationContext());
		    				VKAccount.this.sendBroadcastAccountUpdated();
	    				}
					} catch (Exception e) {
						// Any failure is only logged and reported to the tracker; the cached
						// profile stays as it was and nothing retries.
						e.printStackTrace();
						Application.getInstance().getTracker().trackException(Tracker.TrackerName.APP_TRACKER, e.getMessage(), true);
					}
				}
			}.start();
		}
	}

	protected void sendBroadcastAccountUpdated() {
		Intent intent = new Intent(VKApi.BROADCASTNAME_VKACCOUNT_UPDATED);
		// The intent carries no data, so receivers must read the account again to see what
		// changed.
		Application.getInstance().getApplicationContext().sendBroadcast(intent);
	}
}
