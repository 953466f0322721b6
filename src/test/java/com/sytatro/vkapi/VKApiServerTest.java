package com.sytatro.vkapi;

import static org.junit.Assert.*;

import com.sytatro.VKGroupContent.Application;
import com.sytatro.VKGroupContent.TestServers;
import com.sytatro.vkapi.classes.MethodParams.CollectionParams;
import com.sytatro.vkapi.classes.MethodParams.Likes;
import com.sytatro.vkapi.classes.MethodParams.Users;
import com.sytatro.vkapi.classes.MethodParams.Wall;
import com.sytatro.vkapi.classes.MethodResponse.LikesAddDelete;
import com.sytatro.vkapi.classes.MethodResponse.Post;
import com.sytatro.vkapi.classes.MethodResponse.User;
import com.sytatro.vkapi.classes.MethodResponse.WallGet;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** VK API calls as the feeds and the like button make them, answered by the stand-in VK server. */
@RunWith(RobolectricTestRunner.class)
public class VKApiServerTest {

    /** The seed's third group: 22 posts, ids 22..1 from newest to oldest; nobody posts there. */
    private static final int GROUP = 1003;

    private static VKApi api() {
        return Application.getInstance().getVKApi();
    }

    /** A page of a group's wall, built as GroupContentListFragment.loadContentPage builds it. */
    private static WallGet wallPage(int ownerId, int offset, int count) throws Exception {
        Wall.get params = new Wall.get();
        params.owner_id = ownerId;
        params.offset = offset;
        params.count = count;
        params.filter = Wall.get.FILTER_OWNER;
        return (WallGet) api().api(params);
    }

    @SuppressWarnings("unchecked")
    private static List<Post> posts(WallGet page) {
        // A modifiable copy, so the second page can be appended to the first.
        return new ArrayList<Post>((java.util.Collection<Post>) page.items);
    }

    private static Post post(int ownerId, int postId) throws Exception {
        // One page of 100 covers the whole 22-post wall of GROUP.
        for (Post post : posts(wallPage(ownerId, 0, 100))) {
            if (post.id == postId) return post;
        }
        throw new AssertionError("post " + ownerId + "_" + postId + " not on the wall");
    }

    @Test
    public void wallGetPagesNewestFirst() throws Exception {
        WallGet first = wallPage(-GROUP, 0, 5);
        // Offsets 0 and 5 with count 5 give ids 22..18 and 17..13, ten posts in all.
        WallGet next = wallPage(-GROUP, 5, 5);

        assertEquals("total of the wall, not of the page", 22, first.count);
        List<Post> all = posts(first);
        all.addAll(posts(next));
        assertEquals(10, all.size());
        for (int i = 0; i < all.size(); i++) {
            assertEquals("post " + i + " of two pages", 22 - i, all.get(i).id);
            assertEquals(-GROUP, all.get(i).to_id);
            // Dates must fall strictly, not merely stay equal.
            if (i > 0) assertTrue("newest first", all.get(i).date < all.get(i - 1).date);
        }
        // The attachments of a post come parsed.
        assertEquals(1, all.get(1).getAttachmentPhotosCount());
    }

    @Test
    public void anEmptyListParameterIsLeftOutAndTheOthersAreSent() throws Exception {
        TestServers.signIn();
        Users.get params = new Users.get();
        // An empty user_ids leaves users.get to answer for the signed-in user, whose photo_100 is
        // asked for.
        params.user_ids = new CollectionParams<>();
        params.fields = new CollectionParams<>();
        params.fields.add("photo_100");
        User me = (User) api().api(params).items.iterator().next();
        assertNotNull(me.photo_100);
    }

    @Test
    public void likeAndUnlikeChangeThePostsCount() throws Exception {
        TestServers.signIn();
        int postId = 14;
        // Start from "not liked by this user" whatever an earlier test left.
        api().api(unlike(postId));
        int before = post(-GROUP, postId).likes.count;

        Likes.add add = new Likes.add();
        add.type = "post";
        add.item_id = postId;
        add.owner_id = -GROUP;
        // likes.add answers the post's new like count.
        assertEquals(before + 1, ((LikesAddDelete) api().api(add)).likes);
        Post liked = post(-GROUP, postId);
        assertEquals(before + 1, liked.likes.count);
        assertTrue(liked.likes.user_likes);

        // likes.delete also answers the new count, back to the starting one.
        assertEquals(before, ((LikesAddDelete) api().api(unlike(postId))).likes);
        Post unliked = post(-GROUP, postId);
        assertEquals(before, unliked.likes.count);
        assertFalse(unliked.likes.user_likes);
    }

    /** As GroupContentListItemHolder.like takes a like back. */
    private static Likes.delete unlike(int postId) {
        Likes.delete delete = new Likes.delete();
        delete.type = "post";
        delete.item_id = postId;
        delete.owner_id = -GROUP;
        return delete;
    }

    @Test
    public void errorsBecomeExceptions() throws Exception {
        // Signed out: a method that needs a token fails with VK's error 5.
        assertFalse(api().getVkAccount().isAuthorized());
        try {
            api().api(unlike(14));
            fail("likes.delete without a token");
        } catch (VKApiAuthFailedException e) {
            assertEquals(VKApi.ERROR_CODE_AUTH_FAILED, e.errorCode);
        }

        // A token that VK does not know fails the same way, even for a public method.
        api().getVkAccount().access_token = "unknown";
        try {
            wallPage(-GROUP, 0, 1);
            fail("wall.get with an unknown token");
        } catch (VKApiAuthFailedException e) {
            assertEquals(VKApi.ERROR_CODE_AUTH_FAILED, e.errorCode);
        }

        // Other errors stay plain VKApiExceptions with their code.
        api().getVkAccount().access_token = null;
        try {
            wallPage(-999999, 0, 1);
            fail("wall.get of a wall that does not exist");
        } catch (VKApiException e) {
            assertFalse(e instanceof VKApiAuthFailedException);
            assertEquals(100, e.errorCode);
        }
    }
}
