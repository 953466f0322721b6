/*
 * Robolectric tests of a post's comments screen, reached by tapping a feed row's comment button.
 * The first test signs in, opens the screen, and checks the adapter against the comment list read
 * straight from the server. It then sends a comment and follows it to the top of the list and into
 * the server. Next come a blank comment, a token the server rejects, the rules button and a send
 * after sign-out. The token is changed on the shared Application account and put back before the
 * last steps. The second test taps the comment button while signed out.
 */
package com.sytatro.comments;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import com.sytatro.VKGroupContent.Application;
import com.sytatro.VKGroupContent.Constants;
import com.sytatro.VKGroupContent.FavoritesScreensTest.Ui;
import com.sytatro.VKGroupContent.R;
import com.sytatro.VKGroupContent.TestServers;
import com.sytatro.VKGroupContent.api.Account;
import com.sytatro.VKGroupContent.dialogs.RequireAuth;
import com.sytatro.comments.dialogs.RulesDialog;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Comments of a post (J10), opened from a feed row's comment button. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Ui.TALL)
public class CommentsTest {

    /**
     * POST is the row text used to find the feed row; POST_ID fills the post slot of the comments
     * URL in serverComments.
     */
    private static final String POST = "Two cakes for the weekend", POST_ID = "-1001_6";
    private final Ui ui = new Ui();

    @After
    public void tearDown() {
        // JUnit runs this after every test, failed ones too, so the activities opened through ui
        // are closed before the next test.
        ui.close();
    }

    /** The post's comments as the server keeps them, newest first. */
    private static JSONArray serverComments() throws Exception {
        // Reads the comments directly through the app's URL loader rather than through the screen,
        // passing 0 and 1000 as the last format arguments; only the "data" array is returned for
        // counting and indexing.
        return Application.getInstance().getVKApi().getUrlLoader().loadUrlJSONObjectData(String.format(
                Constants.URL_GET_COMMENTS, POST_ID, "recipeseveryday_grouppost", 0, 1000)).getJSONArray("data");
    }

    private Activity feed() {
        // Opens the group feed from the main screen by tapping the entry with this label.
        return ui.open(ui.main(), "Everyday Recipes");
    }

    @Test
    public void commentsAreListedAndANewOneShowsAtTopAndIsKept() throws Exception {
        TestServers.signIn();
        Activity feed = feed();
        // The comments screen is the activity started by the row's comment button.
        Activity comments = ui.open(feed, Ui.row(feed, POST).findViewById(R.id.commentButton));
        // Waiting for a known comment makes sure the list has loaded before its size is compared.
        Ui.waitFor(comments, "The apple pie is the best.");
        CommentsContentListFragment fragment = (CommentsContentListFragment)
                ((FragmentActivity) comments).getSupportFragmentManager().findFragmentById(android.R.id.content);
        int before = serverComments().length();
        // The adapter holds exactly one entry more than the server's comments: with 5 on the
        // server it must report 6.
        assertEquals(before + 1, fragment.getAdapter().getCount());

        // The nanoTime suffix makes the text unique, so the checks on item 0 and on the server's
        // first comment can only match this send.
        String text = "Baked both, thanks! " + System.nanoTime();
        EditText edit = (EditText) comments.findViewById(R.id.commentEdit);
        edit.setText(text);
        Ui.click(comments.findViewById(R.id.buttonOk));
        // Sending is asynchronous, so the test polls adapter item 0, where a new comment is
        // expected to land.
        Ui.waitUntil("comment added", () -> text.equals(((CommentInfo) fragment.getAdapter().getItem(0)).comment));
        assertEquals("Anna Smirnova", ((CommentInfo) fragment.getAdapter().getItem(0)).fullName);
        // After a successful send the edit field is emptied and the "comment added" toast is
        // shown.
        assertEquals("", edit.getText().toString());
        assertEquals(Application.getInstance().getString(R.string.comments_AddComment_CommentAdded), ShadowToast.getTextOfLatestToast());
        Ui.waitFor(comments, text);
        JSONArray kept = serverComments();
        // The server also grew by one and, newest first, has this text at index 0.
        assertEquals(before + 1, kept.length());
        assertEquals(text, kept.getJSONObject(0).getString("comment"));

        // Blank text is refused on the spot: nothing is sent.
        edit.setText("   ");
        Ui.click(comments.findViewById(R.id.buttonOk));
        // Blank input leaves OK enabled, empties the field, and changes neither the server count
        // nor the adapter count, which stays at before + 2.
        assertTrue(comments.findViewById(R.id.buttonOk).isEnabled());
        assertEquals("", edit.getText().toString());
        assertEquals(before + 1, serverComments().length());
        assertEquals(before + 2, fragment.getAdapter().getCount());

        // The server refuses the post (an app token it no longer knows): OK can be tapped again.
        Account account = Application.getInstance().getVKApi().getVkAccount();
        String token = account.app_access_token;
        // The saved token is written back once the error has been checked, so the rules and
        // sign-out steps run with the real token.
        account.app_access_token = "expired";
        edit.setText("Will it go?");
        Ui.click(comments.findViewById(R.id.buttonOk));
        String error = Application.getInstance().getString(R.string.comments_AddComment_ErrorOnAdd);
        Ui.waitUntil("error shown", () -> error.equals(ShadowToast.getTextOfLatestToast()));
        // After the failed send OK is enabled again, so the user can retry.
        assertTrue(comments.findViewById(R.id.buttonOk).isEnabled());
        account.app_access_token = token;

        Ui.click(comments.findViewById(R.id.buttonRules));
        // The rules button opens RulesDialog.
        Ui.started(comments, RulesDialog.class);

        // Signed out meanwhile: sending asks to sign in first.
        Application.getInstance().getVKApi().getVkAccount().logout(comments);
        edit.setText("Hello");
        Ui.click(comments.findViewById(R.id.buttonOk));
        // Once signed out, OK starts RequireAuth instead of sending.
        Ui.started(comments, RequireAuth.class);
        // The server still has only the one comment added earlier.
        assertEquals(before + 1, serverComments().length());
    }

    @Test
    public void signedOutTheCommentButtonAsksToSignIn() {
        // There is no signIn call here, so the feed opens with the account signed out.
        Activity feed = feed();
        Ui.click(Ui.row(feed, POST).findViewById(R.id.commentButton));
        Ui.started(feed, RequireAuth.class);
        // Ui.started has already checked for the sign-in prompt; this checks that no other
        // activity was started, so the comments screen did not open.
        assertNull(shadowOf(feed).getNextStartedActivity());
    }
}
