package com.sytatro.vkapi;

/**
 * An API error that also carries a captcha image and sid.
 */
public class VKApiCapthaNeededException extends VKApiException {

	private static final long serialVersionUID = 1L;

	/**
	 * Both are stored exactly as given; the constructor does not check them.
	 */
	protected String captchaImg;
	protected String captchaSid;

	/**
	 * Built only by VKApi.checkError when the server returns error code 14. The captcha fields are
	 * empty strings when the answer lacks them.
	 */
	VKApiCapthaNeededException(int error_code, String error_msg, String requestUrl, String captchaImg, String captchaSid) {
		super(error_code, error_msg, requestUrl);
		this.captchaImg = captchaImg;
		this.captchaSid = captchaSid;
	}

}
