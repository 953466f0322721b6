/*
 * Client for the VK method API: it builds request URLs with the API version and the stored access
 * token, sends api calls as POST, turns an error object in the reply into a typed exception, and
 * parses the response into a ResponseObject. The constructor registers the instance that
 * getInstance returns, so getInstance yields null until one is built, and restores the saved
 * account. updateVKAccountInfo stores a new sign-in taken from a Bundle, and showAuthActivity
 * starts the sign-in screen for a result.
 */
package com.sytatro.vkapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.sytatro.vkapi.classes.MethodParams.RequestObjectParams;
import com.sytatro.vkapi.classes.MethodParams.RequestParams;
import com.sytatro.vkapi.classes.MethodResponse.ResponseManager;
import com.sytatro.vkapi.classes.MethodResponse.ResponseObject;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class VKApi {

	/**
	 * The vk.api.url system property can override the base URL.
	 */
	public static final String VKAPI_URL = System.getProperty("vk.api.url", "https://api.vk.com/method/");
	public static final String VKAPI_VERSION = "5.0";
	
	public static String BROADCASTNAME_VKACCOUNT_UPDATED = "vkAccountUpdated";
	
	protected Context ctx;
	protected String vkAppId;
	
	public static final int ERROR_CODE_CAPTCHA_NEEDED = 14;
	public static final int ERROR_CODE_AUTH_FAILED = 5;
	public static final int ERROR_CODE_ACCESS_DENIED = 15;
	public static final int ERROR_CODE_HTTPS_AUTH_FAILED = 16;
	public static final int ERROR_CODE_VALIDATION_REQUIRED = 17;

	private static VKApi instance;
	
	public static final String TAG = "VKApi";

	public static VKApi getInstance() {
		return instance;
	}

	protected UrlLoader urlLoader;
	protected VKAccount vkAccount;

	public VKApi(Context ctx) {
		instance = this;
		this.ctx = ctx;
		this.vkAppId = Constants.VKAPP_ID;
		
		// restore may start a background profile fetch when a valid token was saved.
		this.getVkAccount().restore(ctx);
	}

	public UrlLoader getUrlLoader() {
		if (urlLoader == null) {
			urlLoader = new UrlLoader();
		}
		return urlLoader;
	}

	public VKAccount getVkAccount() {
		if (vkAccount == null) {
			vkAccount = new VKAccount();
		}
		return vkAccount;
	}

	public void updateVKAccountInfo(Bundle acountInfo) {
		this.updateVKAccountInfo(ctx, acountInfo);
	}

	public void updateVKAccountInfo(Context ctx, Bundle acountInfo) {
		VKAccount account = getVkAccount();
		account.access_token = acountInfo.getString(VKAccount.FIELD_NAME_ACCESSTOKEN);
		account.user_id = acountInfo.getLong(VKAccount.FIELD_NAME_USERID, 0);
		// A missing expires_in becomes -1, which isAuthorized treats as expired.
		account.expire_time = acountInfo.getLong(VKAccount.FIELD_NAME_EXPIRESIN, -1);
		// load only starts a thread, so save runs at once and stores the token; the thread saves
		// again once the profile arrives.
		account.load();
		account.save(ctx);
	}

	protected String getSignedUrl(RequestParams requestParams, boolean isPost) {
		StringBuilder signedUrl = new StringBuilder(VKAPI_URL);
		signedUrl.append(requestParams.getMethodName()).append("?v=").append(VKAPI_VERSION);
		
		if (!isPost) {
			// Example: for method users.get and token T, a GET URL is VKAPI_URL followed by
			// users.get?v=5.0&<params>&access_token=T, while a POST leaves out the params, which
			// travel in the body.
			signedUrl.append("&").append(requestParams.getParamsString());
		}
		
		if (this.getVkAccount().access_token != null && this.getVkAccount().access_token.length() > 0) {
			signedUrl.append("&access_token=").append(this.getVkAccount().access_token);
		}
		
		return signedUrl.toString();
	}
	
	protected void checkError(JSONObject root, String url) throws JSONException, VKApiException {
		// A missing or JSON-null error key means success; a missing error_code or error_msg throws
		// JSONException.
		if (root.isNull("error")) { return; }
		VKApiException e;
		JSONObject error = root.getJSONObject("error");

		int code = error.getInt("error_code");
		// Codes 14, 5 and 17 get their own exception types; every other code, including 15 and 16,
		// raises a plain VKApiException.
		switch (code) {
			case ERROR_CODE_CAPTCHA_NEEDED:
				// optString yields an empty string when a captcha field is absent.
				e = new VKApiCapthaNeededException(code, error.getString("error_msg"), url, error.optString("captcha_img"), error.optString("captcha_sid"));
				break;

			case ERROR_CODE_AUTH_FAILED:
				e = new VKApiAuthFailedException(code, error.getString("error_msg"), url);
				break;

			case ERROR_CODE_VALIDATION_REQUIRED:
				e = new VKApiValidationRequiredException(code, error.getString("error_msg"), url, error.optString("redirect_uri"));
				break;

			default:
				e = new VKApiException(code, error.getString("error_msg"), url);
				break;
		}
		throw e;
	}

	protected JSONObject sendRequest(RequestParams requestParams) throws IOException, JSONException, VKApiException  {
		String url = this.getSignedUrl(requestParams, false);
		Log.i(TAG, "method=" + requestParams.getMethodName());
		JSONObject response = this.getUrlLoader().loadUrlJSONObjectData(url);
		this.checkError(response, url);
		return response;
	}
	
	protected JSONObject sendPostRequest(RequestParams requestParams) throws IOException, JSONException, VKApiException  {
		String url = this.getSignedUrl(requestParams, true);
		Log.i(TAG, "method=" + requestParams.getMethodName());
		String body = requestParams.getParamsString();
		// The whole request body is logged at info level.
		Log.i(TAG, "body=" + body);
		JSONObject response = this.getUrlLoader().loadUrlJSONObjectData(url, body);
		this.checkError(response, url);
		return response;
	}
	
	public ResponseObject api(RequestParams requestParams) throws IllegalAccessException, InstantiationException, IOException, JSONException, VKApiException {
		// Every api call uses POST; sendRequest is the GET variant.
		JSONObject root = this.sendPostRequest(requestParams);
		ResponseObject responseObject;
		if (requestParams instanceof RequestObjectParams) {
			//Response of object
			responseObject = (ResponseObject) ResponseManager.parse(requestParams.getEntityClass(), root.optJSONObject("response"));
		} else {
			//Response of list
			responseObject = new ResponseObject();
			responseObject.items = ResponseManager.parseList(requestParams.getEntityClass(), root.optJSONArray("response"));
			// count is the number of parsed items.
			responseObject.count = responseObject.items.size();
		}

		return responseObject;
	}

	public void showValidationActivity(Activity ctx, String redirectUri) {
		// Validation reuses the sign-in screen with request code 0, passing the given redirect URI
		// as the redirectUri extra.
		showAuthActivity(ctx, 0, redirectUri);
	}

	public void showAuthActivity(Activity ctx, int requestCode) {
		showAuthActivity(ctx, requestCode, null);
	}
	
	protected void showAuthActivity(Activity ctx, int requestCode, String redirectUrl) {
		Intent intent = new Intent(ctx, VKAuthActivity.class);
		intent.putExtra("redirectUri", redirectUrl);
		ctx.startActivityForResult(intent, requestCode);
	}

}
