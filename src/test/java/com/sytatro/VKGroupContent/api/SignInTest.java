/*
 * Exercises VK sign-in in AuthActivity by handing its WebViewClient the redirect URLs that the
 * sign-in servers return, then checks the saved Account and an AccountInfoView's layouts. In each
 * sign-in flow startAuthActivity must run first, since it fills the activity, webView and client
 * fields that navigate uses. The success test walks both steps: the VK redirect makes the activity
 * load the app's confirm page, and the confirm redirect finishes it with RESULT_OK. An error
 * redirect cancels instead, and logout must clear both tokens in memory and in storage.
 */
package com.sytatro.VKGroupContent.api;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.sytatro.VKGroupContent.Application;
import com.sytatro.VKGroupContent.Constants;
import com.sytatro.VKGroupContent.R;
import com.sytatro.VKGroupContent.TestServers;
import com.sytatro.VKGroupContent.views.AccountInfoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** J14: VK sign-in through AuthActivity and the two sign-in pages, the account box, logout. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * Set by startAuthActivity and read by navigate and the assertions.
     */
    private AuthActivity activity;
    private WebView webView;
    private WebViewClient client;

    private void startAuthActivity() {
        activity = Robolectric.buildActivity(AuthActivity.class).setup().get();
        webView = findWebView(activity.getWindow().getDecorView());
        // The client is read from the WebView's shadow so the tests can call it directly instead
        // of loading pages.
        client = shadowOf(webView).getWebViewClient();
    }

    /**
     * Depth-first search of the view tree; returns the first WebView found, or null if there is
     * none.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) return (WebView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = findWebView(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** Hands a redirect to the activity as the WebView does; the redirect page is never loaded. */
    private void navigate(String url) {
        // The client must claim every URL it is given: true means the activity handles the
        // redirect itself.
        assertTrue(client.shouldOverrideUrlLoading(webView, url));
    }

    /**
     * Polls for up to 10 s, idling the main looper every 50 ms so broadcasts and posted callbacks
     * reach the views; fails on timeout.
     */
    private static void waitFor(String what, java.util.concurrent.Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * The live account held by the app's VK API object.
     */
    private static Account account() {
        return Application.getInstance().getVKApi().getVkAccount();
    }

    @Test
    public void signInSavesTheAccountAndShowsTheName() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        final AccountInfoView accountBox = new AccountInfoView(host);
        // Registered before sign-in so that the account broadcast sent later updates this box.
        accountBox.registerBroadcastReceivers();
        assertEquals(View.VISIBLE, accountBox.findViewById(R.id.needAuthorizeLayout).getVisibility());

        startAuthActivity();
        // VK's authorize page gives the VK token; the app then opens its own confirm page.
        String vkRedirect = TestServers.authorizeRedirect();
        navigate(vkRedirect);
        assertFalse("no app token yet: the activity stays", activity.isFinishing());
        // The activity answers by loading the confirm URL, which must carry multi_id=1 and the VK
        // token and user id from the first redirect.
        String confirmUrl = shadowOf(webView).getLastLoadedUrl();
        assertTrue(confirmUrl, confirmUrl.startsWith(Constants.URL_BASE + "/auth/confirm?multi_id=1&"));
        // Keeps only the access_token value: the greedy .* on both sides drops the rest of the URL
        // and the group is kept.
        String vkToken = vkRedirect.replaceAll(".*access_token=([^&]*).*", "$1");
        assertTrue(confirmUrl, confirmUrl.contains("access_token=" + vkToken + "&user_id=5001&"));

        // Follows the confirm page to its redirect, which adds the app token.
        String confirmed = TestServers.redirect(confirmUrl);
        navigate(confirmed);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        Account account = account();
        assertEquals(vkToken, account.access_token);
        assertEquals(confirmed.replaceAll(".*app_access_token=([^&]*).*", "$1"), account.app_access_token);
        assertEquals(5001, account.user_id);
        assertTrue(account.isAuthorized());
        // Saved: a restart reads the same account back.
        Account restored = new Account();
        restored.restore(Application.getInstance());
        assertEquals(vkToken, restored.access_token);
        assertEquals(account.app_access_token, restored.app_access_token);
        assertEquals(5001, restored.user_id);

        // users.get fills in the name, and the account box follows the account broadcast.
        final TextView name = accountBox.findViewById(R.id.fioTextView);
        waitFor("the user's name", () -> "Anna Smirnova".equals(name.getText().toString()));
        assertEquals(View.VISIBLE, accountBox.findViewById(R.id.infoLayout).getVisibility());
        assertEquals(View.GONE, accountBox.findViewById(R.id.needAuthorizeLayout).getVisibility());
        // Unregistered so the receiver does not outlive the test.
        accountBox.unRegisterBroadcastReceivers();
    }

    @Test
    public void errorRedirectCancels() throws Exception {
        startAuthActivity();
        // An error fragment on the redirect URL must finish the activity as cancelled and leave
        // the account signed out.
        navigate(com.sytatro.vkapi.Constants.DEFAULT_REDIRECT_URL + "#error=access_denied&error_reason=user_denied");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertFalse(account().isAuthorized());
    }

    @Test
    public void logoutClearsTheAccount() throws Exception {
        // Signed in before the box is built, so it starts in its signed-in layout without
        // registering receivers.
        TestServers.signIn();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AccountInfoView accountBox = new AccountInfoView(host);
        assertEquals(View.VISIBLE, accountBox.findViewById(R.id.infoLayout).getVisibility());

        accountBox.findViewById(R.id.exitButton).performClick();

        // Logout must clear the tokens both in memory and in what restore reads back.
        assertFalse(account().isAuthorized());
        assertNull(account().access_token);
        assertNull(account().app_access_token);
        assertEquals(View.VISIBLE, accountBox.findViewById(R.id.needAuthorizeLayout).getVisibility());
        Account restored = new Account();
        restored.restore(Application.getInstance());
        assertNull(restored.access_token);
        assertNull(restored.app_access_token);
    }
}
