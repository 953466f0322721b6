package com.sytatro.VKGroupContent;

import android.os.Bundle;
import android.preference.PreferenceManager;

import com.sytatro.vkapi.Constants;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import stubserver.Servers;

/**
 * Starts the stand-in servers before the first test class loads the app's settings (surefire
 * listener), and signs the tests in through them.
 */
public class TestServers extends RunListener {

    /**
     * Runs once, before any test class, as a JUnit run listener.
     */
    @Override
    public void testRunStarted(Description description) throws Exception {
        Servers.startAll();
    }

    /** The URL that a server's redirect points to, as the WebView would follow it. */
    public static String redirect(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Redirects are not followed, so the first response's Location header is returned. It is
        // null if that response has none.
        connection.setInstanceFollowRedirects(false);
        try {
            return connection.getHeaderField("Location");
        } finally {
            connection.disconnect();
        }
    }

    /** The authorize page's redirect, with the VK token and no app token yet. */
    public static String authorizeRedirect() throws Exception {
        // Starts the servers here as well, so callers do not depend on the listener having run
        // first.
        Servers.startAll();
        return redirect(String.format(Constants.URL_AUTH, Constants.VKAPP_ID, 0,
                URLEncoder.encode(Constants.DEFAULT_REDIRECT_URL, "UTF-8")));
    }

    /** Signs the app in as the seed's user, with the tokens that the two sign-in pages give. */
    public static void signIn() throws Exception {
        String vk = authorizeRedirect();
        String confirmed = redirect(String.format(com.sytatro.VKGroupContent.Constants.URL_AUTHCONFIRM, 1,
                match(vk, "access_token"), match(vk, "user_id"), match(vk, "expires_in"),
                URLEncoder.encode(Constants.DEFAULT_REDIRECT_URL, "UTF-8")));
        Bundle account = new Bundle();
        account.putString("token", match(confirmed, "access_token"));
        // Long.parseLong throws NumberFormatException if the parameter is missing and match
        // returned null.
        account.putLong("user_id", Long.parseLong(match(confirmed, "user_id")));
        account.putLong("expires_in", Long.parseLong(match(confirmed, "expires_in")));
        account.putString("app_token", match(confirmed, "app_access_token"));
        Application.getInstance().getVKApi().updateVKAccountInfo(Application.getInstance(), account);
        // The profile loads on a thread of its own and saves into whichever app is current, so it
        // is awaited here, inside the test that signed in.
        FavoritesScreensTest.Ui.waitUntil("profile saved", () -> PreferenceManager
                .getDefaultSharedPreferences(Application.getInstance()).getString("firstName", "").length() > 0);
    }

    /**
     * The name must follow #, & or ?, so "access_token" does not match inside "app_access_token".
     * The value runs to the next & or the end. For "…#access_token=abc&user_id=5001", user_id
     * gives "5001". Returns null if the name is absent.
     */
    private static String match(String url, String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[#&?]" + name + "=([^&]*)").matcher(url);
        return m.find() ? m.group(1) : null;
    }
}
