/*
 * Thrown by VKApi.checkError for error code 17; carries the error's redirect_uri, empty when
 * absent, for VKApi.showValidationActivity.
 */
package com.sytatro.vkapi;

public class VKApiValidationRequiredException extends VKApiException {

	protected String redirectUri;
	
	VKApiValidationRequiredException(int error_code, String error_msg, String requestUrl, String redirectUri) {
		super(error_code, error_msg, requestUrl);
		this.redirectUri = redirectUri;
	}

	public String getRedirectUrl() {
		return redirectUri;
	}

}
