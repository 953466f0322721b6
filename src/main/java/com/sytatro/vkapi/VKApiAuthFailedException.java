/*
 * Thrown by VKApi.checkError for error code 5; its constructor is package-private.
 */
package com.sytatro.vkapi;

public class VKApiAuthFailedException extends VKApiException {

	VKApiAuthFailedException(int error_code, String error_msg, String requestUrl) {
		super(error_code, error_msg, requestUrl);
	}

}
