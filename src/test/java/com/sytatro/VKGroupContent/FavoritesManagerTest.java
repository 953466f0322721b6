/*
 * Tests FavoritesManager against real files in Robolectric's storage. The tests cover category ids
 * and titles, moving a post between categories, paged reads of stored posts, deletion of a post's
 * file, the internal folder used without external storage, and conversion of the old single-list
 * index. Posts are the wall of group -1001 fetched through the app's VK API in setUp. A new
 * FavoritesManager reads the index back from disk, which is how each test checks that a change was
 * stored, while app.getFavoriteManager() is the app's own instance.
 */
package com.sytatro.VKGroupContent;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import com.sytatro.VKGroupContent.entity.FavoriteCategoryItem;
import com.sytatro.VKGroupContent.utils.Utils;
import com.sytatro.vkapi.classes.MethodParams.Wall;
import com.sytatro.vkapi.classes.MethodResponse.Attachment;
import com.sytatro.vkapi.classes.MethodResponse.Post;
import com.sytatro.vkapi.classes.MethodResponse.WallGet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The favorites index (J6/J7): categories, posts in them, pages from disk, the old index converted. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesManagerTest {

    /**
     * The app singleton, which holds the favorites manager and the VK API.
     */
    private Application app;
    /** Wall posts of the seed's first group, as the feed gets them: 7 to 1, photos on 7, 6, 2. */
    private List<Post> posts;

    @Before
    public void setUp() throws Exception {
        // Storage state and permission are set before the first manager reads or writes anything.
        app = Application.getInstance();
        // Favorites go to external storage when it is mounted and writable (else to the device's
        // /cache): here Robolectric's own folder for this test.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Wall.get params = new Wall.get();
        // A negative owner_id addresses a group's wall in the VK API.
        params.owner_id = -1001;
        posts = new ArrayList<>();
        for (Object post : ((WallGet) app.getVKApi().api(params)).items) {
            posts.add((Post) post);
        }
    }

    private static String favoriteId(Post post) {
        // Favorite ids join from_id and post id, giving for example "-1001_4" for post 4 of group
        // -1001.
        return post.from_id + "_" + post.id;
    }

    private static String photo130(Post post) {
        // Returns the photo_130 of the first photo attachment, or null if the post has none.
        for (Attachment a : post.attachments) {
            if (a instanceof Attachment.Photo) return ((Attachment.Photo) a).photo_130;
        }
        return null;
    }

    /**
     * Collects either the categories' ids or their titles, in list order, for comparison with a
     * plain list.
     */
    private static List<Object> field(List<FavoriteCategoryItem> categories, boolean ids) {
        List<Object> values = new ArrayList<>();
        for (FavoriteCategoryItem c : categories) values.add(ids ? (Object) c.id : c.title);
        return values;
    }

    @Test
    public void categoriesAreAddedRenamedDeletedAndKeptOnDisk() {
        FavoritesManager fm = app.getFavoriteManager();
        // A fresh manager holds only the General category, with id 0.
        assertEquals(Arrays.asList(0), field(fm.getCategories(), true));
        assertEquals("General", fm.getCategories().get(0).title);

        // New categories get ids 1 and 2; after 2 is removed, the next category gets 2 again.
        assertEquals(1, fm.addCategory("Soups"));
        assertEquals(2, fm.addCategory("Cakes"));
        assertTrue(fm.updateCategoryTitle(1, "Hot soups"));
        assertTrue(fm.removeCategory(2));
        // Removing an id that does not exist returns false.
        assertFalse(fm.removeCategory(42));
        assertEquals(2, fm.addCategory("Pies"));

        FavoritesManager reloaded = new FavoritesManager();
        assertEquals(Arrays.asList(0, 1, 2), field(reloaded.getCategories(), true));
        assertEquals(Arrays.asList("General", "Hot soups", "Pies"), field(reloaded.getCategories(), false));

        // A Parcelable that is not Serializable is refused and leaves the stored index as it was.
        assertFalse(Utils.saveParcelableObject("favorites", FavoritesManager.FIELD_INDEX, new Bundle()));
        assertEquals(Arrays.asList(0, 1, 2), field(new FavoritesManager().getCategories(), true));
    }

    @Test
    public void withoutExternalStorageFavoritesAreKeptInTheAppsOwnFolder() {
        // With external storage unmounted, the index goes to index_v2.obj under the app's files
        // folder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertTrue(app.getFavoriteManager().addToFavorites(0, favoriteId(posts.get(0)), posts.get(0)));
        assertEquals(Arrays.asList(favoriteId(posts.get(0))), new FavoritesManager().getCategoryById(0).contentIndex);
        assertTrue(new File(app.getFilesDir(), app.getString(R.string.app_folder) + "/favorites/index_v2.obj").exists());
    }

    @Test
    public void generalCategoryCannotBeDeleted() {
        FavoritesManager fm = app.getFavoriteManager();
        fm.addCategory("Soups");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The adapter is built over the manager's categories so that General is row 0 and Soups
        // row 1.
        FavoritesCategoryListAdapter adapter = new FavoritesCategoryListAdapter(activity, null);
        adapter.addItems(fm.getCategories());
        ListView parent = new ListView(activity);

        View general = adapter.getView(0, null, parent);
        // General's menu is invisible, and even a direct click on its delete item only shows the
        // error toast.
        assertEquals(View.INVISIBLE, general.findViewById(R.id.dropDownMenu).getVisibility());
        general.findViewById(R.id.dropDownMenuItemDelete).performClick();
        assertEquals(app.getString(R.string.fragmentFavoritesContentList_error_DeleteGeneralCategory),
                ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(0, 1), field(fm.getCategories(), true));
        assertEquals(View.VISIBLE, adapter.getView(1, null, parent).findViewById(R.id.dropDownMenu).getVisibility());
    }

    @Test
    public void postIsAddedMovedRemovedAndPagedFromDisk() {
        FavoritesManager fm = app.getFavoriteManager();
        int soups = fm.addCategory("Soups");
        // 7, 6, 5, 4 into "General": the newest addition comes first.
        for (int i = 0; i < 4; i++) assertTrue(fm.addToFavorites(0, favoriteId(posts.get(i)), posts.get(i)));
        FavoriteCategoryItem general = fm.getCategoryById(0);
        assertEquals(Arrays.asList("-1001_4", "-1001_5", "-1001_6", "-1001_7"), general.contentIndex);
        // The preview comes from the newest post with a photo (6: post 5 has a video, 4 a doc).
        assertEquals(photo130(posts.get(1)), general.imgUrl);

        // A post lives in one category only: adding it elsewhere moves it.
        assertTrue(fm.addToFavorites(soups, "-1001_6", posts.get(1)));
        // inFavorites returns the id of the category holding the post, 1 here, and -1 when the
        // post is in none.
        assertEquals(1, fm.inFavorites("-1001_6"));
        assertEquals(Arrays.asList("-1001_4", "-1001_5", "-1001_7"), general.contentIndex);
        assertEquals(photo130(posts.get(1)), fm.getCategoryById(soups).imgUrl);

        // Pages are read back from the stored posts; a page past the end is empty.
        FavoritesManager reloaded = new FavoritesManager();
        // The index is now 4, 5, 7; offset 1 with limit 5 reads posts 5 and 7, and offset 3 is
        // past the end, giving an empty page.
        ArrayList<?> page = reloaded.getFavoritesPage(0, 1, 5);
        assertEquals(2, page.size());
        assertEquals(5, ((Post) page.get(0)).id);
        assertEquals(7, ((Post) page.get(1)).id);
        assertTrue(reloaded.getFavoritesPage(0, 3, 5).isEmpty());

        // Removal also deletes the post's stored file; removing the same id again still returns
        // true.
        assertTrue(fm.removeFromFavorites("-1001_5"));
        assertEquals(-1, fm.inFavorites("-1001_5"));
        assertFalse(app.getCacheImageDir("favorites/-1001_5.obj").exists());
        assertTrue(fm.removeFromFavorites("-1001_5"));
        assertEquals(Arrays.asList("-1001_4", "-1001_7"), new FavoritesManager().getCategoryById(0).contentIndex);
    }

    @Test
    public void oldSingleListIndexBecomesTheGeneralCategory() {
        // The old version kept one list of ids in favorites/index.obj, beside the stored posts.
        ArrayList<String> oldIndex = new ArrayList<>();
        // posts.get(3..5) are posts 4, 3 and 2, so the old index lists -1001_4, -1001_3 and
        // -1001_2 and each post is stored beside it.
        for (int i = 3; i < 6; i++) {
            oldIndex.add(favoriteId(posts.get(i)));
            assertTrue(Utils.saveSerializableObject("favorites", favoriteId(posts.get(i)), (Serializable) posts.get(i)));
        }
        assertTrue(Utils.saveSerializableObject("favorites", FavoritesManager.OLD_INDEX_V1, oldIndex));
        // The old index file sits at favorites/index.obj; conversion is expected to delete it.
        File oldFile = app.getCacheImageDir("favorites/index.obj");
        assertTrue(oldFile.exists());

        FavoritesManager fm = app.getFavoriteManager();
        assertEquals(1, fm.getCategories().size());
        FavoriteCategoryItem general = fm.getCategoryById(0);
        assertEquals("General", general.title);
        assertEquals(oldIndex, general.contentIndex);
        // Posts 4 and 3 have no photo, so the preview comes from post 2.
        assertEquals(photo130(posts.get(5)), general.imgUrl);
        assertFalse(oldFile.exists());
        assertEquals(oldIndex, new FavoritesManager().getCategoryById(0).contentIndex);
        // The three posts stored beside the old index are read back as a page of General.
        assertEquals(3, fm.getFavoritesPage(0, 0, 20).size());
    }
}
