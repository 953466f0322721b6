package com.sytatro.vkapi;

public class VKApiException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * The error_code from the answer, and the URL of the request that received it.
	 */
	protected int errorCode;
	protected String requestUrl;

	/**
	 * Built by VKApi.checkError from the error_code and error_msg of an API answer; the message is
	 * the exception's message.
	 */
	VKApiException(int error_code, String error_msg, String requestUrl) {
		super(error_msg);
		this.errorCode = error_code;
		this.requestUrl = requestUrl;
	}

}
