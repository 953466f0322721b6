/*
 * Tests the share dialog activity as DialogManager.showShare starts it from a host activity. The
 * open helper captures the started intent and builds Share from it, so each test uses the same
 * entry point as the app. The VK test signs in and seeds the image loader's disc cache with the
 * photo. It then shares, waits for the dialog to finish and reads the user's wall through the
 * app's VK API to check the post's text, photo and link. The other test clicks each remaining
 * button, checks the intent it starts, and checks that VK asks for sign-in when signed out.
 */
package com.sytatro.VKGroupContent.dialogs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.sytatro.VKGroupContent.Application;
import com.sytatro.VKGroupContent.Constants;
import com.sytatro.VKGroupContent.R;
import com.sytatro.VKGroupContent.TestServers;
import com.sytatro.VKGroupContent.api.AuthActivity;
import com.sytatro.VKGroupContent.entity.ShareInfo;
import com.sytatro.vkapi.classes.MethodParams.Wall;
import com.sytatro.vkapi.classes.MethodResponse.Attachment;
import com.sytatro.vkapi.classes.MethodResponse.Post;
import com.sytatro.vkapi.classes.MethodResponse.WallGet;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** J9: the share dialog as a post's share button opens it (DialogManager.showShare). */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    /**
     * Image URL on the app's base server; it is both the disc-cache key and the photo attachment.
     */
    private static final String IMG_URL = Constants.URL_BASE + "/images/cake.png";

    /**
     * Builds the share payload; the image also goes into attachments as a photo: entry.
     */
    private static ShareInfo shareInfo(String title) {
        ShareInfo info = new ShareInfo();
        info.title = title;
        info.description = "Chocolate cake";
        info.imgUrl = IMG_URL;
        info.attachments.add("photo:" + IMG_URL);
        return info;
    }

    /** Opens the dialog through DialogManager from a feed's activity, as the app does. */
    private static Share open(ShareInfo info) {
        Activity feed = Robolectric.buildActivity(Activity.class).setup().get();
        DialogManager.showShare(feed, info);
        // showShare starts Share as an activity, so its intent is read from the host's shadow.
        Intent intent = shadowOf(feed).getNextStartedActivity();
        assertEquals(Share.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(Share.class, intent).setup().get();
    }

    @Test
    public void sharesToTheVkWallWithTheCachedPhoto() throws Exception {
        // Sign-in comes first because, when signed out, VK sharing only asks for sign-in, as the
        // last step of the other test shows.
        TestServers.signIn();
        // The photo as the image loader left it in its disc cache when the post was shown.
        byte[] image = Files.readAllBytes(Paths.get("stubs/stubserver/images/cake.png"));
        // Writes the photo to the file the disc cache maps the URL to, creating parent
        // directories; the byte comparison further down proves that this file is what gets
        // uploaded.
        File cached = ImageLoader.getInstance().getDiscCache().get(IMG_URL);
        cached.getParentFile().mkdirs();
        Files.write(cached.toPath(), image);

        // The nanoTime suffix makes the title unique, so the post found on the wall belongs to
        // this run even if earlier runs left posts.
        String title = "Cake " + System.nanoTime();
        Share share = open(shareInfo(title));
        share.findViewById(R.id.buttonVkontakte).performClick();
        // Polls for up to 10 s, idling the main looper every 50 ms, until the dialog finishes
        // after the upload and post.
        long end = System.currentTimeMillis() + 10000;
        while (!share.isFinishing()) {
            assertTrue("timed out waiting for the post", System.currentTimeMillis() < end);
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(share.getString(R.string.share_Sucessfully), ShadowToast.getTextOfLatestToast());

        // The post is on top of the user's wall with the uploaded photo and the app's link.
        Wall.get params = new Wall.get();
        params.owner_id = 5001;
        params.count = 1;
        // api returns a general response that is cast to WallGet; with count = 1 its only item is
        // the top post.
        Post post = (Post) ((WallGet) Application.getInstance().getVKApi().api(params)).items.iterator().next();
        assertTrue(post.text, post.text.startsWith(title + "\n"));
        assertTrue(post.text, post.text.contains(share.getString(R.string.share_appLink)));
        // Exactly one photo and one link; the loop below checks each by type, treating any
        // non-photo as the link.
        assertEquals(1, post.getAttachmentPhotosCount());
        assertEquals(1, post.getAttachmentLinksCount());
        for (Attachment attachment : post.attachments) {
            if (attachment instanceof Attachment.Photo) {
                Attachment.Photo photo = (Attachment.Photo) attachment;
                assertEquals(5001, photo.owner_id);
                // Downloads the uploaded photo and compares it byte for byte with the cached file.
                try (InputStream in = new URL(photo.photo_604).openStream()) {
                    assertArrayEquals("the cached file was uploaded", image, in.readAllBytes());
                }
            } else {
                assertEquals(share.getString(R.string.share_appLink), ((Attachment.Link) attachment).url);
            }
        }
    }

    @Test
    public void otherWaysStartTheirApps() throws Exception {
        String link = Application.getInstance().getString(R.string.share_appLink);

        Share share = open(shareInfo("Cake"));
        // Email starts ACTION_SEND typed plain/text with the title as subject and a body holding
        // the description, the image URL, a blank line and the app link.
        share.findViewById(R.id.buttonEmail).performClick();
        Intent email = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("plain/text", email.getType());
        assertEquals("Cake", email.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = email.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("Chocolate cake\n" + IMG_URL + "\n\n" + link));
        assertTrue(share.isFinishing());

        share = open(shareInfo("Cake"));
        // SMS uses ACTION_VIEW with the SMS MIME type; the text goes in the sms_body extra, which
        // starts with the title and ends with the description, a blank line and the link.
        share.findViewById(R.id.buttonSMS).performClick();
        Intent sms = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        String body = sms.getStringExtra("sms_body");
        assertTrue(body, body.startsWith("Cake\n") && body.endsWith("Chocolate cake\n\n" + link));
        assertTrue(share.isFinishing());

        share = open(shareInfo("Cake"));
        // Other wraps an ACTION_SEND text/plain intent in a chooser; its text ends with the
        // description followed by the link.
        share.findViewById(R.id.buttonOther).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("Chocolate cake\n" + link));
        assertTrue(share.isFinishing());

        // Signed out, VK asks for sign-in first; a cancelled sign-in closes the dialog.
        share = open(shareInfo("Cake"));
        share.findViewById(R.id.buttonVkontakte).performClick();
        // Sign-in is started for a result, so the dialog stays open until receiveResult delivers
        // the cancelled result.
        ShadowActivity.IntentForResult signIn = shadowOf(share).getNextStartedActivityForResult();
        assertEquals(AuthActivity.class.getName(), signIn.intent.getComponent().getClassName());
        assertFalse(share.isFinishing());
        shadowOf(share).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
        assertTrue(share.isFinishing());
    }
}
