package com.sytatro.VKGroupContent;

/**
 * Page size, platform id and the URL formats of the app's content server. The server's base URL is
 * the setting "content.server.url"; the formats are built from it when this class loads.
 */
public class Constants {

    /**
     * Posts per page. Feeds over several groups divide this among the groups.
     */
    public static final int DEFAULT_PAGE_LIMIT = 20;

    /**
     * Key of this platform in the "app_versions" block of the initial info.
     */
    public static final int PLATFORM_ID_ANDROID = 2;

    /**
     * This is read once, when the class loads, so setting the property later changes none of the
     * URLs. The formats go through String.format, so a '%' in the base would be read as an
     * argument.
     */
    public static final String URL_BASE = System.getProperty("content.server.url", "https://content.example.org");

    /**
     * Arguments: multi id (%d).
     */
    public static final String URL_INITIAL_INFO = URL_BASE + "/initialinfo?multi_id=%d";

    /**
     * Arguments: multi id (%d), category id (%d, 0 for all), offset (%d), current time in ms (%d).
     */
    public static final String URL_GET_CATEGORYPOSTS = URL_BASE + "/content/list?multi_id=%d&category_id=%d&offset=%d&_=%d";

    /**
     * Arguments: multi id (%d), category id (%d, 0 for all), offset (%d), app access token (%s),
     * current time in ms (%d).
     */
    public static final String URL_GET_CATEGORYPOSTS_MY = URL_BASE + "/content/my?multi_id=%d&category_id=%d&offset=%d&access_token=%s&_=%d";

    /**
     * Arguments: content id (%s), app access token (%s). The answer's data is a Vote.
     */
    public static final String URL_VOTE = URL_BASE + "/content/vote?content_id=%s&access_token=%s";

    /**
     * Arguments: app access token (%s). POSTed with category_id, text and file0..fileN (photos).
     */
    public static final String URL_ADD_CONTENT = URL_BASE + "/content/add?access_token=%s";

    /**
     * Arguments: content id (%s), content type (%s), offset (%d), limit (%d).
     */
    public static final String URL_GET_COMMENTS = URL_BASE + "/comments/list?content_id=%s&content_type=%s&offset=%d&limit=%d";

    /**
     * Arguments: content id (%s), content type (%s), language (%s), url-encoded text (%s), app
     * access token (%s). The answer's data holds comment_id.
     */
    public static final String URL_COMMENT_ADD = URL_BASE + "/comments/add?content_id=%s&content_type=%s&lang=%s&comment=%s&access_token=%s";

    /**
     * Arguments: multi id (%d), VK access token (%s), VK user id (%s), expires in (%s), url-encoded
     * redirect URL (%s). The page redirects there with app_access_token added.
     */
    public static final String URL_AUTHCONFIRM = URL_BASE + "/auth/confirm?multi_id=%d&access_token=%s&user_id=%s&expires_in=%s&redirect_uri=%s";
}
