/*
 * Robolectric tests that VKApi turns VK error answers into distinct exception types. The call
 * helper runs a request and returns the VKApiException it throws, failing the test when none is
 * thrown. Bad or missing tokens must give VKApiAuthFailedException, an unknown method a plain
 * VKApiException, and checkError must map codes 14 and 17 to the captcha and validation exceptions
 * with their fields.
 */
package com.sytatro.vkapi;

import static org.junit.Assert.*;

import com.sytatro.VKGroupContent.Application;
import com.sytatro.vkapi.classes.MethodParams.Likes;
import com.sytatro.vkapi.classes.MethodParams.RequestParams;
import com.sytatro.vkapi.classes.MethodResponse.User;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** VK's error answers become the exceptions that the app's callers tell apart (VKApi.checkError). */
@RunWith(RobolectricTestRunner.class)
public class VKApiErrorsTest {

    /**
     * Only VKApiException and its subclasses are caught; any other exception fails the test by
     * propagating.
     */
    private static VKApiException call(VKApi api, RequestParams params) throws Exception {
        try {
            api.api(params);
        } catch (VKApiException e) {
            return e;
        }
        fail("no error for " + params.getMethodName());
        // fail always throws, so this return only satisfies the compiler.
        return null;
    }

    @Test
    public void badOrMissingTokenIsAnAuthFailure() throws Exception {
        VKApi api = Application.getInstance().getVKApi();
        // A like of post 6 on owner -1002 stands for any method that needs a user token.
        Likes.add like = new Likes.add();
        like.type = Likes.TYPE_POST;
        like.owner_id = -1002;
        like.item_id = 6;

        api.getVkAccount().access_token = "not-a-token";
        VKApiException e = call(api, like);
        assertTrue(e instanceof VKApiAuthFailedException);
        // The exception carries the auth-failed code and the URL of the request that failed.
        assertEquals(VKApi.ERROR_CODE_AUTH_FAILED, e.errorCode);
        assertTrue(e.requestUrl.contains("likes.add"));

        api.getVkAccount().access_token = null;
        // A missing token is refused the same way as an unknown one.
        assertTrue(call(api, like) instanceof VKApiAuthFailedException);
    }

    @Test
    public void otherServerErrorIsAPlainVKApiException() throws Exception {
        // An anonymous RequestParams names a method the server does not know.
        VKApiException e = call(Application.getInstance().getVKApi(), new RequestParams() {
            public Class getEntityClass() {
                return User.class;
            }

            public String getMethodName() {
                return "no.such.method";
            }
        });
        // The exact class is compared, so a subclass such as the auth failure would not pass.
        assertEquals(VKApiException.class, e.getClass());
        // Code 3 and the server's message are copied into the exception.
        assertEquals(3, e.errorCode);
        assertEquals("Unknown method passed", e.getMessage());
    }

    @Test
    public void captchaAndValidationErrorsCarryTheirFields() throws Exception {
        VKApi api = Application.getInstance().getVKApi();
        // An answer whose error field is null raises nothing.
        api.checkError(new JSONObject("{\"response\": [], \"error\": null}"), "u");

        try {
            // Code 14 gives the captcha exception, filled with captcha_sid, captcha_img and the
            // request URL that was passed in.
            api.checkError(new JSONObject("{\"error\": {\"error_code\": 14, \"error_msg\": \"Captcha needed\","
                    + " \"captcha_sid\": \"77\", \"captcha_img\": \"http://c/77.jpg\"}}"), "u14");
            fail();
        } catch (VKApiCapthaNeededException e) {
            assertEquals(14, e.errorCode);
            assertEquals("77", e.captchaSid);
            assertEquals("http://c/77.jpg", e.captchaImg);
            assertEquals("u14", e.requestUrl);
        }

        try {
            // Code 17 gives the validation exception, whose getRedirectUrl returns the
            // redirect_uri.
            api.checkError(new JSONObject("{\"error\": {\"error_code\": 17, \"error_msg\": \"Validation required\","
                    + " \"redirect_uri\": \"https://oauth/validate?x=1\"}}"), "u17");
            fail();
        } catch (VKApiValidationRequiredException e) {
            assertEquals(17, e.errorCode);
            assertEquals("https://oauth/validate?x=1", e.getRedirectUrl());
        }
    }
}
