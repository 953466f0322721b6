package com.sytatro.vkapi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * VK sign-in page. The WebView opens the OAuth page (or the validation page given as the
 * "redirectUri" extra), and every URL it goes to is handed to parseUrl. The redirect to
 * Constants.DEFAULT_REDIRECT_URL carries the token in its #fragment: the account is saved and the
 * activity finishes with RESULT_OK, or with RESULT_CANCELED on an error.
 */
public class VKAuthActivity extends Activity {

	/**
	 * Access rights asked for: photos (4), video (16), wall (8192) and offline (65536). An offline
	 * token comes with expires_in=0, which VKAccount counts as never expiring.
	 */
	protected static final int SCOPE = 4 | 16 | 8192 | 65536;

	protected WebView webview;
	protected ProgressBar progressBar;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FrameLayout layout = new FrameLayout(this);
		webview = new WebView(this);
		layout.addView(webview, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		progressBar = new ProgressBar(this);
		layout.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		setContentView(layout);

		webview.getSettings().setJavaScriptEnabled(true);
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Both callbacks call parseUrl. Once the first call has finished the activity, the
				// second does nothing.
				if (!isFinishing()) parseUrl(url);
				// The redirect page itself is never loaded: the URL has been read already.
				return url != null && url.startsWith(Constants.DEFAULT_REDIRECT_URL);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				progressBar.setVisibility(View.VISIBLE);
				// This also sees URLs that shouldOverrideUrlLoading is not asked about, such as
				// the one passed to loadUrl.
				if (!isFinishing()) parseUrl(url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				progressBar.setVisibility(View.GONE);
			}
		});

		webview.loadUrl(getStartUrl());
	}

	/**
	 * The validation page when VK asked for one, otherwise the OAuth page.
	 */
	protected String getStartUrl() {
		String redirectUri = getIntent().getStringExtra("redirectUri");
		if (redirectUri != null && redirectUri.length() != 0) {
			return redirectUri;
		}

		String redirectUrl;
		try {
			// The redirect URL is encoded because it is sent as a query value.
			redirectUrl = URLEncoder.encode(Constants.DEFAULT_REDIRECT_URL, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			redirectUrl = Constants.DEFAULT_REDIRECT_URL;
		}
		// Arguments in the order the format expects: app id, scope, encoded redirect URL.
		return String.format(Constants.URL_AUTH, Constants.VKAPP_ID, SCOPE, redirectUrl);
	}

	/**
	 * Returns the first group of the pattern found in the string, or null when it does not occur.
	 */
	protected String extractPattern(String string, String pattern) {
		Matcher m = Pattern.compile(pattern).matcher(string);
		if (!m.find()) {
			return null;
		}
		// The group can be empty; for example, "user_id=&" gives "".
		return m.group(1);
	}

	/**
	 * Reads access_token, user_id and expires_in, in this order, from the redirect URL's fragment.
	 */
	protected String[] parseRedirectUrl(String url) throws Exception {
		int pos = url.indexOf('#');
		// Without a '#', the whole URL is searched.
		String fragment = pos < 0 ? url : url.substring(pos + 1);

		String access_token = extractPattern(fragment, "access_token=([^&]*)");
		String user_id = extractPattern(fragment, "user_id=(\\d*)");
		String expires_in = extractPattern(fragment, "expires_in=(\\d*)");
		Log.i(VKApi.TAG, "user_id=" + user_id + " expires_in=" + expires_in);

		// expires_in is not checked here. When it is missing or empty, Long.parseLong below
		// throws, and the sign-in ends as canceled.
		if ((user_id == null || user_id.length() == 0) || (access_token == null || access_token.length() == 0))
			throw new Exception("Failed to parse redirect url");

		return new String[] {access_token, user_id, expires_in};
	}

	protected void parseUrl(String url) {
		try {
			if (url == null)
				return;

			if (url.startsWith(Constants.DEFAULT_REDIRECT_URL)) {
				Intent intent = new Intent();

				// Any "error=" in the redirect means the user refused or the sign-in failed.
				if (!url.contains("error=")) {
					String[] auth = parseRedirectUrl(url);
					Bundle bundle = new Bundle();
					bundle.putString(VKAccount.FIELD_NAME_ACCESSTOKEN, auth[0]);
					bundle.putLong(VKAccount.FIELD_NAME_USERID, Long.parseLong(auth[1]));
					bundle.putLong(VKAccount.FIELD_NAME_EXPIRESIN, Long.parseLong(auth[2]));

					// The account is saved before the result is set.
					VKApi.getInstance().updateVKAccountInfo(this, bundle);
					setResult(RESULT_OK, intent);
				} else {
					setResult(RESULT_CANCELED, intent);
				}

				// Only the redirect URL ends the activity; other pages keep loading.
				finish();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			// Any failure ends the sign-in as canceled, with no result data.
			setResult(RESULT_CANCELED, null);
			finish();
		}
	}
}
