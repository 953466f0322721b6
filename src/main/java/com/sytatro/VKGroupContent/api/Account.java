/*
 * Extends the VK account with an app access token that must be present before the account counts
 * as authorized. The token is cleared on logout and stored in default shared preferences next to
 * the base session and profile fields.
 */
package com.sytatro.VKGroupContent.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.sytatro.vkapi.VKAccount;

public class Account extends VKAccount {
    public static final String FIELD_NAME_APPACCESSTOKEN = "app_token";

    public String app_access_token;

    @Override
    public Boolean isAuthorized() {
        // A missing or empty app token makes the account unauthorized, whatever the base class
        // decides.
        if(app_access_token == null || app_access_token.length() == 0) {
            return false;
        } else {
            return super.isAuthorized();
        }
    }

    @Override
    public void logout(Context ctx) {
        app_access_token = null;
        super.logout(ctx);
    }

    @Override
    public void save(Context ctx) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = prefs.edit();

        // The key written here is the one restore reads back.
        editor.putString("app_access_token", app_access_token);

        editor.putString("access_token", access_token);
        editor.putLong("user_id", user_id);
        editor.putLong("expire_time", expire_time);

        editor.putString("firstName", firstName);
        editor.putString("lastName", lastName);
        editor.putString("avatarUrl", avatarUrl);

        // commit writes synchronously, so the values are stored when save returns.
        editor.commit();
    }

    @Override
    public void restore(Context ctx) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);

        access_token = prefs.getString("access_token",null);
        // Fields not yet saved come back as null tokens, zero ids and times, and empty profile
        // strings.
        app_access_token = prefs.getString("app_access_token",null);
        user_id = prefs.getLong("user_id",0);
        expire_time = prefs.getLong("expire_time",0);

        firstName = prefs.getString("firstName","");
        lastName = prefs.getString("lastName","");
        avatarUrl =  prefs.getString("avatarUrl","");

        load();
    }
}
