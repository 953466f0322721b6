/*
 * Drives the category feed and the "my content" list through real screens, starting from the main
 * screen that Screens builds. Each test begins from a fresh process state and closes every screen
 * afterwards. The feed checks cover which posts appear (category and published status), how rows
 * show authors and vote counts, and that a repeated prepend does not double a post. Voting and "my
 * content" are first refused with the sign-in screen, then work after TestServers.signIn.
 */
package com.sytatro.VKGroupContent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.sytatro.VKGroupContent.api.MethodResponse.Post;
import com.sytatro.VKGroupContent.dialogs.RequireAuth;
import com.sytatro.VKGroupContent.entity.SeriaAppInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** J4 category feed and "my content", J5 vote for a category post. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CategoryFeedTest {
    /**
     * The main screen's fragment, through which the category grid and the "my content" button are
     * reached.
     */
    private GroupListFragment main;

    @Before
    public void mainScreen() throws Exception {
        // The process state is reset before the main screen is built, so nothing carries over from
        // an earlier test.
        Screens.newProcess();
        main = Screens.mainScreen();
    }

    @After
    public void close() throws Exception {
        Screens.closeAll();
    }

    /** The categories grid's item: 0 is "show all", then the initial info's categories. */
    private View category(int position) {
        // The view is made fresh by the grid's adapter with no recycled view, rather than found on
        // screen.
        return main.gridCategoriesList.getAdapter().getView(position, null, main.gridCategoriesList);
    }

    @Test
    public void categoryFeedShowsItsPublishedPostsWithTheirAuthors() throws Exception {
        CategoryContentListFragment feed = Screens.feed(category(1));
        assertEquals("Soups", feed.getActivity().getTitle().toString());
        ArrayList<?> items = feed.getAdapter().getContentList();
        // Item 0 is a SeriaAppInfo header, so the content list is one longer than the number of
        // posts.
        assertTrue(items.get(0) instanceof SeriaAppInfo);
        // Seven published soups; the waiting one is left out.
        assertEquals(1 + 7, items.size());
        // A post prepended again is not doubled: the first post is the one under the banner.
        feed.getAdapter().prependItem(items.get(1));
        assertEquals(1 + 7, items.size());
        for (int i = 1; i < items.size(); i++) {
            assertEquals(1, ((Post) items.get(i)).category_id);
            assertEquals(Post.STATUS_PUBLISHED, ((Post) items.get(i)).status);
        }
        assertEquals(View.VISIBLE, feed.listView.getVisibility());
        // The row one past the last content item is expected to be hidden.
        assertEquals(View.GONE, feed.getAdapter().getView(items.size(), null, feed.listView.getRefreshableView()).getVisibility());

        View row = Screens.row(feed, "Chicken noodle soup");
        assertEquals(View.VISIBLE, row.findViewById(R.id.authorLayout).getVisibility());
        assertEquals("Anna Smirnova", ((TextView) row.findViewById(R.id.authorName)).getText().toString());
        // The like count text must equal the post's votes_count as held in the adapter.
        int post = Screens.position(feed.getAdapter(), "Chicken noodle soup");
        assertEquals(String.valueOf(((Post) items.get(post)).votes_count),
                ((TextView) row.findViewById(R.id.likesCountView)).getText().toString());
    }

    @Test
    public void voteAsksToSignInThenCountsOnceAndRefusesASecondVote() throws Exception {
        CategoryContentListFragment feed = Screens.feed(category(1));
        View row = Screens.row(feed, "Lentil soup");
        TextView count = (TextView) row.findViewById(R.id.likesCountView);
        int before = Integer.parseInt(count.getText().toString());
        View vote = row.findViewById(R.id.likeButton);
        // Screens.click returns the intent the click started; without sign-in a vote starts
        // RequireAuth instead of voting.
        assertEquals(RequireAuth.class.getName(), Screens.click(vote).getComponent().getClassName());

        TestServers.signIn();
        // The count updates asynchronously, so the test waits until it reads one more than before.
        vote.performClick();
        Screens.waitFor("vote", () -> count.getText().toString().equals(String.valueOf(before + 1)));
        Post post = (Post) feed.getAdapter().getItem(Screens.position(feed.getAdapter(), "Lentil soup"));
        assertEquals(before + 1, post.votes_count);
        // The row's holder marks the like button as selected after a counted vote.
        assertTrue(((GroupContentListItemHolder) row.getTag()).likeButtonSelected);

        // The content server takes one vote a user: the second one shows its refusal.
        vote.performClick();
        // The count must stay at before + 1 once the refusal toast has shown.
        Screens.waitFor("refusal", () -> "Already voted".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(String.valueOf(before + 1), count.getText().toString());
    }

    @Test
    public void myContentAsksToSignInThenListsAllOfTheUsersOwnPosts() throws Exception {
        // BUTTON_SHOWMYCONTENT is used as the view id of the "my content" button.
        View myContent = main.layoutCategoryList.findViewById(GroupListFragment.BUTTON_SHOWMYCONTENT);
        assertEquals(RequireAuth.class.getName(), Screens.click(myContent).getComponent().getClassName());

        TestServers.signIn();
        CategoryContentListFragment feed = Screens.feed(myContent);
        assertEquals(feed.getString(R.string.fragmentCategoryContentList_Title), feed.getActivity().getTitle().toString());
        // Whatever their status: published, waiting for moderation, declined.
        for (String own : new String[] {"Chicken noodle soup", "My grandmother's borscht", "Buy my cookbook"}) {
            assertTrue(own, Screens.position(feed.getAdapter(), own) > 0);
        }
        ArrayList<?> items = feed.getAdapter().getContentList();
        for (Object item : items) {
            // Every post in the list carries the same account id, 5001, whatever its status.
            if (item instanceof Post) assertEquals("5001", ((Post) item).account_id);
        }
    }
}
