/*
 * Settings for VK OAuth sign-in; URL_AUTH is a format string taking the app id, an integer scope
 * and the redirect URI, in that order.
 */
package com.sytatro.vkapi;

public class Constants {
	
	public static String VKAPP_ID = "YOUR_VK_APP_ID";
	
	public static String DEFAULT_REDIRECT_URL = "https://oauth.vk.com/blank.html";
	
	public static String URL_AUTH =
			"https://oauth.vk.com/authorize?client_id=%s" + 
			"&display=touch" +
			"&scope=%d" + 
			"&redirect_uri=%s" + 
			"&response_type=token";
}
