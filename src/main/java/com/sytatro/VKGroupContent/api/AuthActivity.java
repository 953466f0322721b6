/*
 * Runs the VK login web page and reads the tokens from the redirect URL. When the redirect has no
 * app access token, it loads a confirmation page in the hidden web view and waits for the next
 * redirect. Once both the user token and the app token are present, it passes them to the Api
 * account in a Bundle, sets the result and finishes. A failed parse cancels the screen.
 */
package com.sytatro.VKGroupContent.api;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.sytatro.VKGroupContent.Application;
import com.sytatro.VKGroupContent.Constants;
import com.sytatro.VKGroupContent.R;
import com.sytatro.vkapi.VKAuthActivity;

import java.net.URLEncoder;

public class AuthActivity extends VKAuthActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tints the progress spinner with the app's primary color.
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.primary), PorterDuff.Mode.MULTIPLY);
        webview.setVisibility(View.VISIBLE);
    }

    protected void authConfirmUrl(String access_token, String user_id, String expires_in) {
        // Без токена приложения открываем страницу подтверждения авторизации
        webview.loadUrl(String.format(Constants.URL_AUTHCONFIRM,
                Integer.valueOf(getResources().getString(R.string.app_multiId)),
                access_token, user_id, expires_in, URLEncoder.encode(com.sytatro.vkapi.Constants.DEFAULT_REDIRECT_URL)));
        // The web view is hidden while the confirmation page loads, so only the progress indicator
        // is visible.
        webview.setVisibility(View.INVISIBLE);
    }

    @Override
    protected String[] parseRedirectUrl(String url) throws Exception {
        String access_token = extractPattern(url, "access_token=(.*?)&");
        Log.i("VKApi", "access_token received: " + (access_token != null && access_token.length() != 0));
        String user_id = extractPattern(url, "user_id=(\\d*)");
        Log.i("VKApi", "user_id=" + user_id);
        String expires_in = extractPattern(url, "expires_in=(\\d*)");
        Log.i("VKApi", "expires_in=" + expires_in);
        String app_access_token = extractPattern(url, "app_access_token=(.*?)($|&)");

        Log.i("VKApi", "app_access_token received: " + (app_access_token != null && app_access_token.length() != 0));
        // A user id and an access token are required; without them the exception leads parseUrl to
        // cancel.
        if ((user_id == null || user_id.length() == 0) || (access_token == null || access_token.length() == 0))
            throw new Exception("Failed to parse redirect url");

        // Returning null tells parseUrl to keep the screen open for the redirect that follows the
        // confirmation page.
        if (app_access_token == null || app_access_token.length() == 0) {
            authConfirmUrl(access_token, user_id, expires_in);
            return null;
        }

        // Element order is fixed: parseUrl reads token, user id, expiry and app token at indices 0
        // to 3.
        return new String[] {access_token, user_id, expires_in, app_access_token};
    }

    @Override
    protected void parseUrl(String url) {
        try {

            if (url == null)
                return;

            // Only redirects to the default URL end the flow; other pages are logged and left to
            // load.
            if (url.startsWith(com.sytatro.vkapi.Constants.DEFAULT_REDIRECT_URL)) {
                Log.i("VKApi", "redirect url received");
                Intent intent = new Intent();

                if (!url.contains("error=")) {
                    String[] auth = parseRedirectUrl(url);
                    if(auth == null) return;
                    Bundle bundle = new Bundle();
                    bundle.putString("token", auth[0]);
                    bundle.putLong("user_id", Long.parseLong(auth[1]));
                    // An empty expires_in makes parseLong throw, so the catch block cancels;
                    // "expires_in=" with no digits gives RESULT_CANCELED.
                    bundle.putLong("expires_in", Long.parseLong(auth[2]));
                    bundle.putString("app_token", auth[3]);

                    Application.getInstance().getVKApi().updateVKAccountInfo(this, bundle);
                    setResult(RESULT_OK, intent);
                } else {
                    setResult(RESULT_CANCELED, intent);
                }

                finish();
            } else {
                Log.i("VKApi", "url=" + url);
            }
        } catch (Exception ex) {
            // Any failure, including the missing-token exception from parseRedirectUrl, ends the
            // screen with RESULT_CANCELED.
            ex.printStackTrace();
            setResult(RESULT_CANCELED, null);
            finish();
        }
    }
}
