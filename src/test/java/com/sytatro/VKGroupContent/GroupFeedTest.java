/*
 * Drives the group content feed under Robolectric. Each test resets the process, opens the main
 * screen and then opens one feed from a row of that screen's group list. From there it works the
 * feed adapter, list gestures, dialogs, permission requests and the intents that clicks start. The
 * main fragment is the state shared between setup and the tests. Helpers wrap the repeated steps:
 * loading the next page, pulling to refresh, pressing a video's play button, and opening a feed
 * and leaving it to catch the interstitial it started.
 */
package com.sytatro.VKGroupContent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sytatro.AD.networks.branding.BrandingInterstitialActivity;
import com.sytatro.VKGroupContent.dialogs.RequireAuth;
import com.sytatro.VKGroupContent.dialogs.SelectVideoQualityModalDialog;
import com.sytatro.VKGroupContent.entity.SeriaAppInfo;
import com.sytatro.VKGroupContent.views.VideoItemView;
import com.sytatro.vkapi.classes.MethodResponse.Attachment;
import com.sytatro.vkapi.classes.MethodResponse.Post;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import uk.co.senab.photoview.PhotoView;

/** J3 group feed, J5 like, J8 saving photos, J11 photo viewer, J12 video, J16 interstitial. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GroupFeedTest {
    /**
     * Positions among the main screen's group rows. Row 0 is the merged "Show all" feed and row 3
     * is "Quick Salads", the order the main screen test asserts.
     */
    private static final int SHOW_ALL = 0, QUICK_SALADS = 3;
    /**
     * Set anew before each test. A test that calls closeAll must reopen it before feed() can be
     * used again.
     */
    private GroupListFragment main;

    @Before
    public void mainScreen() throws Exception {
        // The process is reset first, so the main screen is opened from the new state.
        Screens.newProcess();
        main = Screens.mainScreen();
    }

    @After
    public void close() throws Exception {
        Screens.closeAll();
    }

    /**
     * Hands the group row view at groupRow to Screens.feed and returns the feed fragment it opens.
     * It needs main to be set by setup or reopened.
     */
    private GroupContentListFragment feed(int groupRow) throws Exception {
        return Screens.feed(main.layoutGroupList.getChildAt(groupRow));
    }

    /**
     * The adapter has one view past its last item, at position size, that holds the load-more
     * button. The list reference is taken before the click so the wait reads the same live list
     * the adapter appends to.
     */
    private static void nextPage(GroupContentListFragment feed) throws Exception {
        ArrayList<?> items = feed.getAdapter().getContentList();
        int size = items.size();
        View button = feed.getAdapter().getView(size, null, feed.listView.getRefreshableView());
        button.findViewById(R.id.button1).performClick();
        // Growth alone is not enough, because items can arrive before loading ends. Waiting for
        // the progress container to be GONE as well makes sure the page is fully applied.
        Screens.waitFor("next page", () -> items.size() > size && feed.getView().findViewById(R.id.progress_container).getVisibility() == View.GONE);
    }

    @Test
    public void showAllMergesTheWallsNewestFirstWithoutSkippedPosts() throws Exception {
        GroupContentListFragment feed = feed(SHOW_ALL);
        ArrayList<?> items = feed.getAdapter().getContentList();
        assertEquals("Show all", feed.getActivity().getTitle().toString());
        // Position 0 holds the app info entry, not a post, so posts start at index 1.
        assertTrue(items.get(0) instanceof SeriaAppInfo);
        // 6 posts a wall: 1001 drops its link post, 1002 keeps its link (links allowed) but drops
        // the other club's mention, the copy, the poll-only post and "#ad"; 1003 keeps all.
        assertEquals(1 + 5 + 2 + 6, items.size());
        // Each text is matched through Screens.position. A result above 0 means it is among the
        // posts, since 0 is the app info entry.
        for (String kept : new String[] {"Tomato soup", "Two cakes", "Video: thin", "How to flip", "Tip of the day",
                "[club1002|", "Homemade bread, the whole recipe: http", "Salad idea 22", "Salad idea 17"}) {
            assertTrue(kept, Screens.position(feed.getAdapter(), kept) > 0);
        }
        // Starting at 2 compares only neighbouring posts and skips the entry at 0. Each date must
        // be no later than the one before it, with equal dates allowed.
        for (int i = 2; i < items.size(); i++) {
            assertTrue(((Post) items.get(i - 1)).date >= ((Post) items.get(i)).date);
        }

        nextPage(feed);
        // After one more page the list holds 1 + 13 + 1 + 6 = 21 entries. The assertion below
        // expects "See this" to be absent, which Screens.position reports as -1.
        assertEquals(1 + 13 + 1 + 6, items.size());
        assertTrue(Screens.position(feed.getAdapter(), "How to knead dough") > 0);
        assertEquals(-1, Screens.position(feed.getAdapter(), "See this"));
    }

    @Test
    public void groupFeedPagesToItsEndAndPullToRefreshAddsOnlyNewPosts() throws Exception {
        GroupContentListFragment feed = feed(QUICK_SALADS);
        ArrayList<Object> items = (ArrayList<Object>) feed.getAdapter().getContentList();
        assertEquals("Quick Salads", feed.getActivity().getTitle().toString());
        // One app info entry plus 20 posts on the first page. The next page adds only 2, making
        // 23.
        assertEquals(1 + 20, items.size());
        nextPage(feed);
        assertEquals(1 + 22, items.size());
        // With nothing left to load, the view past the last item is GONE, so there is no further
        // page to request.
        View button = feed.getAdapter().getView(items.size(), null, feed.listView.getRefreshableView());
        assertEquals(View.GONE, button.getVisibility());

        // The newest post is not in the list yet: a pull puts it on top, under the banner, once.
        items.remove(1);
        // The adapter must learn of the removal before the pull, or the refresh would compare
        // against a stale list.
        feed.getAdapter().notifyDataSetChanged();
        pull(feed.listView);
        // Success needs the size back at exactly 23 and the refresh indicator finished.
        Screens.waitFor("refresh", () -> items.size() == 23 && !feed.listView.isRefreshing());
        // The restored "Salad idea 22" sits above "Salad idea 21", so the new post goes on top in
        // date order.
        assertTrue(((Post) items.get(1)).text.startsWith("Salad idea 22"));
        assertTrue(((Post) items.get(2)).text.startsWith("Salad idea 21"));
        // One post prepended goes under the banner, and only once.
        Object top = items.remove(1);
        feed.getAdapter().prependItem(top);
        // Prepending the same object twice leaves 23 entries, so a post already present is not
        // added again.
        feed.getAdapter().prependItem(top);
        assertEquals(23, items.size());
        assertSame(top, items.get(1));

        // "Show all": ids repeat across walls (1002_6 is the top, 1001_6 is new) and 1001's link
        // post is skipped; the new posts of both walls still come back on top, newest first, once.
        Screens.closeAll();
        // closeAll closed the previous main screen, so it is reopened before the merged feed.
        main = Screens.mainScreen();
        GroupContentListFragment all = feed(SHOW_ALL);
        ArrayList<Object> merged = (ArrayList<Object>) all.getAdapter().getContentList();
        // A copy of the list as first shown, used below as the expected order after the refresh.
        List<Object> shown = new ArrayList<>(merged);
        // Clears indices 1 to 6, the six newest posts under the app info entry, leaving 8 entries.
        // The pull has to bring all six back.
        merged.subList(1, 7).clear();
        all.getAdapter().notifyDataSetChanged();
        pull(all.listView);
        // The wait ends when more than the 8 remaining entries are present and refreshing has
        // stopped. The exact size check below then rules out duplicates.
        Screens.waitFor("refresh", () -> merged.size() > 8 && !all.listView.isRefreshing());
        assertEquals(shown.size(), merged.size());
        for (int i = 1; i < shown.size(); i++) {
            assertEquals(((Post) shown.get(i)).text, ((Post) merged.get(i)).text);
        }
    }

    /** Drags the list down from its top and lets go, as a finger does. */
    private static void pull(PullToRefreshListView list) {
        // The list is measured and laid out at 480 by 1600, with the main looper idled between
        // passes. This gives it real bounds and children before any touch arrives.
        for (int i = 0; i < 2; i++) {
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 1600);
            ShadowLooper.idleMainLooper();
        }
        // Every event uses the same time t for both down time and event time.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 240, 100, 0));
        // 50 moves go from y 120 to 1100 in steps of 20, after a down at y 100. The finger is
        // dragged far down before the up at 1100 releases it.
        for (int y = 120; y <= 1100; y += 20) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 240, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 240, 1100, 0));
    }

    @Test
    public void likeAsksToSignInThenLikesAndUnlikes() throws Exception {
        GroupContentListFragment feed = feed(QUICK_SALADS);
        View row = Screens.row(feed, "Salad idea 19");
        TextView count = (TextView) row.findViewById(R.id.likesCountView);
        // The shown count before any click is the baseline for every later check.
        int before = Integer.parseInt(count.getText().toString());
        View like = row.findViewById(R.id.likeButton);
        // While signed out, the like click starts the RequireAuth activity and does not change the
        // count.
        assertEquals(RequireAuth.class.getName(), Screens.click(like).getComponent().getClassName());

        TestServers.signIn();
        like.performClick();
        // The wait reads the shown text. The Post object is checked after it, so both the view and
        // the model must change.
        Screens.waitFor("like", () -> count.getText().toString().equals(String.valueOf(before + 1)));
        Post post = (Post) feed.getAdapter().getItem(Screens.position(feed.getAdapter(), "Salad idea 19"));
        assertTrue(post.likes.user_likes);
        assertEquals(before + 1, post.likes.count);
        like.performClick();
        Screens.waitFor("unlike", () -> count.getText().toString().equals(String.valueOf(before)));
        assertFalse(post.likes.user_likes);

        // The row is reused for another post before the reply comes: only the liked post changes.
        int other = Screens.position(feed.getAdapter(), "Salad idea 18");
        Post otherPost = (Post) feed.getAdapter().getItem(other);
        int otherBefore = otherPost.likes.count;
        // The like request goes out, then the same row view is rebound to "Salad idea 18" through
        // getView with row as convertView. All of this happens before the reply is handled.
        like.performClick();
        feed.getAdapter().getView(other, row, feed.listView.getRefreshableView());
        Screens.waitFor("like of the post scrolled away", () -> post.likes.user_likes);
        assertEquals(before + 1, post.likes.count);
        assertFalse(otherPost.likes.user_likes);
        assertEquals(otherBefore, otherPost.likes.count);
        // The rebound row shows the other post's unchanged count, not the liked post's new one.
        assertEquals(String.valueOf(otherBefore), count.getText().toString());
    }

    @Test
    public void savePhotosAsksForStorageThenWritesEveryPhoto() throws Exception {
        // Marking external storage as mounted lets the app's folder under the external storage
        // directory be written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers Gallery under the MediaStore authority, so the app's gallery inserts land in
        // Gallery.inserted.
        Gallery gallery = Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        GroupContentListFragment feed = feed(SHOW_ALL);
        View save = Screens.row(feed, "Two cakes").findViewById(R.id.saveButton);
        assertEquals(View.VISIBLE, save.getVisibility());
        File folder = new File(Environment.getExternalStorageDirectory(), feed.getString(R.string.app_folder));

        // Without the permission, the first click only requests WRITE_EXTERNAL_STORAGE. listFiles
        // returns null here because the folder does not exist yet.
        save.performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(feed.getActivity()).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(folder.listFiles());

        // With the permission granted, the same click now saves.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        save.performClick();
        String toast = feed.getString(R.string.imgSavedToGallery);
        Screens.waitFor("saved", () -> toast.equals(ShadowToast.getTextOfLatestToast()));
        // Only .jpg names are counted, and the two photos of "Two cakes" must give exactly two
        // files.
        File[] files = folder.listFiles((d, n) -> n.endsWith(".jpg"));
        assertEquals(2, files.length);
        List<String> saved = new ArrayList<>();
        // Each file's bytes are turned into an Arrays.toString string, so contains can compare
        // contents by equals.
        for (File file : files) saved.add(Arrays.toString(Files.readAllBytes(file.toPath())));
        for (String photo : new String[] {"cake.png", "pie.png"}) {
            // Every image file of the post must match one saved file byte for byte.
            assertTrue(photo, saved.contains(Arrays.toString(Files.readAllBytes(Paths.get("stubs/stubserver/images", photo)))));
        }
        // Each file is registered with the gallery.
        assertEquals(2, gallery.inserted.size());
        for (ContentValues values : gallery.inserted) {
            assertTrue(new File(values.getAsString(MediaStore.Images.ImageColumns.DATA)).getParentFile().equals(folder));
        }
    }

    /**
     * The device's media store as the app's target (SDK 28, legacy storage) sees it: it takes the
     * file path (_data), which Robolectric's own media store refuses as newer targets' stores do.
     */
    public static class Gallery extends ContentProvider {
        /**
         * Every ContentValues passed to insert, in call order.
         */
        final List<ContentValues> inserted = new ArrayList<>();

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            inserted.add(values);
            // The id appended is the count after adding, so inserts get ids 1, 2 and so on.
            return ContentUris.withAppendedId(uri, inserted.size());
        }

        @Override
        public boolean onCreate() {
            // Returning true reports that the provider loaded.
            return true;
        }

        /**
         * The other operations do nothing: query and getType give null, and delete and update
         * report 0 rows.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void photoViewerPagesThePostsPhotosAndATapTogglesTheActionBar() throws Exception {
        GroupContentListFragment feed = feed(SHOW_ALL);
        ViewGroup images = (ViewGroup) Screens.row(feed, "Two cakes").findViewById(R.id.itemImages);
        assertEquals(2, images.getChildCount());
        // Tapping the first thumbnail yields the intent that opens the photo screen. Its fragment
        // is read from android.R.id.content.
        Intent intent = Screens.click(images.getChildAt(0));
        ContentActivity viewer = Screens.open(ContentActivity.class, intent);
        GroupContentListItemPhotosFragment photos = (GroupContentListItemPhotosFragment)
                viewer.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // The pager holds both photos of the post, not just the one that was tapped.
        assertEquals(2, photos.viewPager.getAdapter().getCount());
        // A second photo screen, of another post, over the first has its own photos.
        ViewGroup others = (ViewGroup) Screens.row(feed, "Tomato soup").findViewById(R.id.itemImages);
        ContentActivity second = Screens.open(ContentActivity.class, Screens.click(others.getChildAt(0)));
        GroupContentListItemPhotosFragment secondPhotos = (GroupContentListItemPhotosFragment)
                second.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertEquals(others.getChildCount(), secondPhotos.viewPager.getAdapter().getCount());
        Screens.back(second);
        // After going back, the first screen still pages its own two photos. The second screen did
        // not replace them.
        assertEquals(2, photos.viewPager.getAdapter().getCount());

        // Choosing page 1 through the indicator must move the pager too.
        photos.pageIndicator.setCurrentItem(1);
        assertEquals(1, photos.viewPager.getCurrentItem());
        // The test waits until both page views exist and page 1 has a bitmap, so the tap lands on
        // a loaded photo.
        Screens.waitFor("pages", () -> photos.viewPager.getChildCount() == 2);
        PhotoView page = (PhotoView) photos.viewPager.getChildAt(1).findViewById(R.id.image);
        Screens.waitFor("photo", () -> page.getDrawable() instanceof BitmapDrawable);

        page.getOnPhotoTapListener().onPhotoTap(page, 0.5f, 0.5f);
        // Idling 1 s lets the action bar's hide finish before it is checked. The second tap below
        // shows it again.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(viewer.getSupportActionBar().isShowing());
        page.getOnPhotoTapListener().onPhotoTap(page, 0.5f, 0.5f);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(viewer.getSupportActionBar().isShowing());
    }

    @Test
    public void vkVideoOffersItsQualitiesAndYouTubeOpensTheVideo() throws Exception {
        TestServers.signIn();
        GroupContentListFragment feed = feed(SHOW_ALL);
        // "How to knead dough" only arrives on the second page, so one page is loaded first.
        nextPage(feed);

        play(feed, "Video: thin pancakes");
        Screens.waitFor("quality dialog", () -> ShadowDialog.getLatestDialog() instanceof SelectVideoQualityModalDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.button480).getVisibility());
        // Only the 480 button is visible and 720 is hidden, so the dialog offers just the
        // qualities the video has.
        assertEquals(View.GONE, dialog.findViewById(R.id.button720).getVisibility());
        Intent video = Screens.click(dialog.findViewById(R.id.button480));
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("video/*", video.getType());
        assertTrue(video.getDataString(), video.getDataString().matches("http://127\\.0\\.0\\.1:\\d+/u1001/videos/\\w+\\.480\\.mp4"));

        play(feed, "How to knead dough");
        // For this video the click starts a view intent directly with the YouTube watch link, and
        // no quality dialog appears.
        Screens.waitFor("YouTube", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals("https://www.youtube.com/watch?v=a1B2c3D4e5F",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

        // An older player page has neither direct links nor max HD: its template plays at 240.
        Attachment.Video older = new Attachment.Video();
        older.owner_id = -1003;
        older.id = 203;
        // The view is built by hand and not taken from the feed. Its play button still resolves
        // the player page and starts playback.
        VideoItemView view = new VideoItemView(feed.getActivity());
        view.fill(older, 320);
        view.findViewById(R.id.buttonPlay).performClick();
        Screens.waitFor("older page", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        String url = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString();
        assertTrue(url, url.matches("http://127\\.0\\.0\\.1:\\d+/u1003/videos/\\w+\\.240\\.mp4"));
    }

    private static void play(GroupContentListFragment feed, String post) {
        ViewGroup images = (ViewGroup) Screens.row(feed, post).findViewById(R.id.itemImages);
        // Started activities are cleared first, so a later peek only sees the one this click
        // starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        ((VideoItemView) images.getChildAt(0)).findViewById(R.id.buttonPlay).performClick();
    }

    @Test
    public void brandingInterstitialShowsOnceItIsPrecachedAndThenOncePerPeriod() throws Exception {
        // Port 0 lets the system choose a free loopback port, which is read back to build the ad
        // URL.
        HttpServer pages = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Every request to /ad is answered with 200 and the same small HTML page.
        pages.createContext("/ad", exchange -> {
            byte[] page = "<html>ad</html>".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        pages.start();
        try {
            String url = "http://127.0.0.1:" + pages.getAddress().getPort() + "/ad";
            // A 600 s show period, an interstitial queue naming the branding network, and one html
            // interstitial whose iframeurl is the local page.
            JSONObject settings = new JSONObject().put("interstitial_show_period", 600)
                    .put("queue", new JSONObject().put("interstitial", new JSONArray().put("branding")))
                    .put("branding", new JSONObject().put("interstitial", new JSONArray()
                            .put(new JSONObject().put("id", "ad1").put("type", "html").put("iframeurl", url))));
            Application.getInstance().prepareADManager(settings);

            // The first feed finds only the start's stand-ins, which never filled: it precaches.
            assertNull(openFeedAndGoBack());
            // The second feed shows BrandingInterstitialActivity. The page arrives Base64 encoded
            // in an extra, and flag 0 is Base64.DEFAULT.
            Intent shown = openFeedAndGoBack();
            assertEquals(BrandingInterstitialActivity.class.getName(), shown.getComponent().getClassName());
            assertEquals("<html>ad</html>", new String(Base64.decode(shown.getStringExtra("base64HtmlContent"), 0), "UTF-8"));
            // Not again within the 600 s period; with a period of 0 it is.
            assertNull(openFeedAndGoBack());
            // put changes settings in place and returns it. The manager is then prepared again
            // with a period of 0.
            Application.getInstance().prepareADManager(settings.put("interstitial_show_period", 0));
            assertEquals(BrandingInterstitialActivity.class.getName(), openFeedAndGoBack().getComponent().getClassName());
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            pages.stop(0);
        }
    }

    /** The interstitial that opening the feed started, if any. */
    private Intent openFeedAndGoBack() throws Exception {
        GroupContentListFragment feed = feed(SHOW_ALL);
        // The main looper is idled 20 times with 50 ms sleeps, about a second of real time, so
        // background loads can post their results.
        for (int i = 0; i < 20; i++, Thread.sleep(50)) ShadowLooper.idleMainLooper();
        Screens.back(feed.getActivity());
        // Reading the next started activity also takes it off the queue, so each call sees only
        // what its own opening started. It returns null when nothing started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
