/*
 * Supplies the app's own Account type to the VK API base class and opens AuthActivity for login.
 * It stores the last constructed instance for static access.
 */
package com.sytatro.VKGroupContent.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sytatro.vkapi.VKApi;

public class Api extends VKApi {
    public static final String TAG = "AppApi";


    private static Api instance = null;

    public static Api getInstance(){
        // Null until an Api is constructed; each new Api replaces the stored one.
        return instance;
    }

    public Api(Context ctx) {
        super(ctx);
        instance = this;
    }

    @Override
    public Account getVkAccount() {
        // Built lazily here, so the base field holds an Account once this method has run.
        if(vkAccount == null) {
            vkAccount = new Account();
        }
        return (Account) vkAccount;
    }

    @Override
    public void updateVKAccountInfo(Context ctx, Bundle acountInfo) {
        Account account = getVkAccount();

        // Keys match the bundle AuthActivity.parseUrl builds; a missing user id becomes 0 and a
        // missing expiry becomes -1.
        account.access_token = acountInfo.getString("token");
        account.user_id = acountInfo.getLong("user_id", 0);
        account.expire_time = acountInfo.getLong("expires_in", -1);
        account.app_access_token = acountInfo.getString("app_token");

        // load runs before save, so what is persisted is the state after load.
        account.load();
        account.save(ctx);
    }

    @Override
    protected void showAuthActivity(Activity ctx, int requestCode, String redirectUrl) {
        Intent intent = new Intent(ctx, AuthActivity.class);
        // The redirect URL goes along as an extra for the auth screen.
        intent.putExtra("redirectUri", redirectUrl);

        ctx.startActivityForResult(intent, requestCode);
    }
}
