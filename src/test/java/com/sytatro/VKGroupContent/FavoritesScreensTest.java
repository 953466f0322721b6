/*
 * Drives the favorites screens through real activities. Ui starts each activity with Robolectric,
 * catches the ContentActivity intent a click starts and builds it, lays the window out so that
 * lists make their rows, and polls with the main looper idled until a text appears. Tests put a
 * post into categories through the feed's selection dialog and manage categories through the add,
 * rename and confirm-delete dialogs. One test also pages a large category with no network.
 * tearDown destroys every screen a test built, newest first.
 */
package com.sytatro.VKGroupContent;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.sytatro.VKGroupContent.dialogs.ConfirmModalDialog;
import com.sytatro.VKGroupContent.dialogs.FavoritesCategoryModifyModalDialog;
import com.sytatro.VKGroupContent.dialogs.FavoritesCategorySelectModalDialog;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sytatro.vkapi.classes.MethodParams.Wall;
import com.sytatro.vkapi.classes.MethodResponse.Post;
import com.sytatro.vkapi.classes.MethodResponse.WallGet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/** Favorites screens (J6, J7) as a person uses them, from the main screen on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = FavoritesScreensTest.Ui.TALL)
public class FavoritesScreensTest {

    /**
     * One Ui per test; it records the controllers of every screen it started.
     */
    private final Ui ui = new Ui();
    /**
     * The app singleton, used to set up and check favorites directly.
     */
    private final Application app = Application.getInstance();

    @After
    public void tearDown() {
        // Destroys all screens the test built, so none outlive it.
        ui.close();
    }

    /** Clicks the feed row's favorites button and picks the category titled so in its dialog. */
    private static void putInto(Activity feed, String post, String category) {
        Ui.click(Ui.row(feed, post).findViewById(R.id.favouritesButton));
        // The dialog is taken as the latest shown one; it must be the category selection dialog
        // and still showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof FavoritesCategorySelectModalDialog && dialog.isShowing());
        TextView choice = Ui.find(dialog.getWindow().getDecorView(), category);
        // Each choice must be drawn in the activity font color.
        assertEquals(feed.getResources().getColor(R.color.activityFontColor), choice.getCurrentTextColor());
        Ui.click(choice);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void postIsPutIntoCategoryShownThereMovedAndTakenOut() {
        // The category is added through the manager before the main screen starts, so the
        // selection dialog lists it.
        app.getFavoriteManager().addCategory("Soups");
        MainActivity main = ui.main();
        Activity feed = ui.open(main, "Everyday Recipes");
        putInto(feed, "Tomato soup with basil", "Soups");
        assertEquals(app.getString(R.string.fragmentGroupContentList_favorites_added), ShadowToast.getTextOfLatestToast());

        Activity categories = ui.open(main, "Favorites");
        // The categories screen shows the post count of the category the post went into.
        Ui.waitFor(categories, "Posts: 1");
        Activity soups = ui.open(categories, "Soups");
        Ui.waitFor(soups, "Tomato soup with basil");
        // Closing before reopening makes the next open build a new screen that reads the favorites
        // again.
        ui.close(soups);

        // Choosing General moves the post, so reopened Soups is expected to load without it.
        putInto(feed, "Tomato soup with basil", "General");
        soups = ui.open(categories, "Soups");
        Ui.loaded(soups);
        assertNull(Ui.find(Ui.layout(soups), "Tomato soup"));
        ui.close(soups);
        Activity general = ui.open(categories, "General");
        Ui.waitFor(general, "Tomato soup with basil");
        ui.close(general);

        // This choice takes the post out of favorites altogether.
        putInto(feed, "Tomato soup with basil", "Not in favorites");
        general = ui.open(categories, "General");
        Ui.loaded(general);
        assertNull(Ui.find(Ui.layout(general), "Tomato soup"));
    }

    @Test
    public void categoryIsAddedRenamedAndDeletedAfterConfirm() {
        Activity categories = ui.open(ui.main(), "Favorites");
        Ui.waitFor(categories, "General");
        // General's drop-down menu is hidden, so it cannot be renamed or deleted from here.
        assertEquals(View.INVISIBLE, Ui.row(categories, "General").findViewById(R.id.dropDownMenu).getVisibility());

        // The add item's text comes from the string resource, so the wait does not depend on a
        // hard-coded label.
        Ui.click(Ui.waitFor(categories, app.getString(R.string.fragmentFavoritesCategoryList_menu_AddCategory)));
        Dialog add = ShadowDialog.getLatestDialog();
        assertTrue(add instanceof FavoritesCategoryModifyModalDialog);
        ((EditText) add.findViewById(R.id.categoryTitleView)).setText("Soups");
        Ui.click(add.findViewById(R.id.buttonOk));
        Ui.waitFor(categories, "Soups");

        View row = Ui.row(categories, "Soups");
        Ui.click(row.findViewById(R.id.dropDownMenu));
        assertEquals(View.VISIBLE, row.findViewById(R.id.dropDownMenuItems).getVisibility());
        Ui.click(row.findViewById(R.id.dropDownMenuItemEdit));
        Dialog rename = ShadowDialog.getLatestDialog();
        EditText title = (EditText) rename.findViewById(R.id.categoryTitleView);
        // The rename dialog opens with the current title filled in.
        assertEquals("Soups", title.getText().toString());
        title.setText("Hot soups");
        Ui.click(rename.findViewById(R.id.buttonOk));
        Ui.waitFor(categories, "Hot soups");
        assertEquals("Hot soups", app.getFavoriteManager().getCategoryById(1).title);

        row = Ui.row(categories, "Hot soups");
        Ui.click(row.findViewById(R.id.dropDownMenu));
        Ui.click(row.findViewById(R.id.dropDownMenuItemDelete));
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm instanceof ConfirmModalDialog && confirm.isShowing());
        // Until the confirm button is clicked, the category is still stored.
        assertEquals(2, app.getFavoriteManager().getCategories().size());
        Ui.click(confirm.findViewById(R.id.buttonOk));
        Ui.waitGone(categories, "Hot soups");
        assertEquals(1, app.getFavoriteManager().getCategories().size());
    }

    @Test
    public void categoryWithMoreThanAPageIsPagedOffline() throws Exception {
        Wall.get params = new Wall.get();
        // Group -1003's wall is asked for 100 posts, which must exceed one page.
        params.owner_id = -1003;
        params.count = 100;
        List<Object> posts = new ArrayList<>(((WallGet) app.getVKApi().api(params)).items);
        assertTrue(posts.size() > Constants.DEFAULT_PAGE_LIMIT);
        // Oldest first, so the newest ends up at the top of the category.
        for (int i = posts.size() - 1; i >= 0; i--) {
            Post post = (Post) posts.get(i);
            // Each post is added to General under its from_id_id key, oldest first.
            app.getFavoriteManager().addToFavorites(0, post.from_id + "_" + post.id, post);
        }
        // With no active network the favorites must be paged from disk alone.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        // Started directly instead of through main(), which would wait for the "Add a post" text.
        MainActivity main = ui.start(MainActivity.class, null);
        Activity categories = ui.open(main, app.getString(R.string.fragmentGroupList_buttonShowFavoritesText));
        Activity general = ui.open(categories, "General");
        Ui.waitFor(general, "Salad idea 22");
        ListAdapter adapter = Ui.adapter(general);
        // The first page is DEFAULT_PAGE_LIMIT posts plus one extra row, the last, whose button1
        // asks for the next page.
        Ui.waitUntil("first page", () -> adapter.getCount() == Constants.DEFAULT_PAGE_LIMIT + 1);
        Ui.click(adapter.getView(adapter.getCount() - 1, null, null).findViewById(R.id.button1));
        // After the click the adapter holds every post plus the extra row.
        Ui.waitUntil("second page", () -> adapter.getCount() == posts.size() + 1);
        // The item just before the extra row is the oldest post, id 1.
        assertEquals(1, ((Post) adapter.getItem(posts.size() - 1)).id);
    }

    /**
     * Screen helpers shared by the tests of the app's screens: starts activities (the activity
     * that a click starts is caught and built), finds shown texts, clicks, waits.
     */
    public static class Ui {
        /** A tall portrait screen, so that lists show their first rows at once. */
        public static final String TALL = "h2000dp";
        /**
         * Controllers in start order, so the no-argument close can destroy them newest first.
         */
        private final List<ActivityController<?>> controllers = new ArrayList<>();

        /**
         * Storage permission and mount state are set before any screen can touch favorites.
         */
        public Ui() {
            // Storage allowed (favorites need it) and mounted: the app's folder is then in the
            // test's own external storage, not in the host's /cache.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            // Each test is a new run of the app: the fragments kept one per process start anew.
            for (Class<?> c : new Class<?>[] {GroupContentListFragment.class, CategoryContentListFragment.class,
                    FavoritesCategoryListFragment.class, FavoritesContentListFragment.class,
                    com.sytatro.comments.CommentsContentListFragment.class, com.sytatro.usercontent.AddNewContentFragment.class}) {
                // Each listed fragment class keeps a static field named instance; it is set to
                // null through reflection, and a class without the field fails the test.
                try {
                    java.lang.reflect.Field f = c.getDeclaredField("instance");
                    f.setAccessible(true);
                    f.set(null, null);
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
            }
        }

        public <T extends Activity> T start(Class<T> c, Intent intent) {
            // setup() takes the activity through create, start and resume; idling then runs the
            // work it posted.
            ActivityController<T> controller = Robolectric.buildActivity(c, intent).setup();
            controllers.add(controller);
            idle();
            return controller.get();
        }

        /** The main screen, once its groups and categories are shown. */
        public MainActivity main() {
            MainActivity main = start(MainActivity.class, null);
            waitFor(main, "Add a post");
            return main;
        }

        /** Clicks what shows the text (or the view) and opens the ContentActivity that it starts. */
        public Activity open(Activity from, Object what) {
            // A String is waited for on the screen and its view clicked; the ContentActivity
            // intent that the click started is then built as a new screen.
            click(what instanceof View ? (View) what : waitFor(from, (String) what));
            return start(ContentActivity.class, started(from, ContentActivity.class));
        }

        /** Finishes a screen as the back key does. */
        public void close(Activity activity) {
            // The controller is removed and the method returns at once, so the for-each never
            // continues over the changed list.
            for (ActivityController<?> c : controllers) {
                if (c.get() == activity) {
                    c.pause().stop().destroy();
                    controllers.remove(c);
                    return;
                }
            }
        }

        public void close() {
            // Newest first; a screen that was already destroyed throws, and that is ignored.
            for (int i = controllers.size() - 1; i >= 0; i--) {
                try {
                    controllers.get(i).pause().stop().destroy();
                } catch (RuntimeException e) {
                    // already gone
                }
            }
            controllers.clear();
        }

        /** The next activity of that class that the activity started. */
        public static Intent started(Activity from, Class<?> c) {
            // Intents are taken off the started queue until one of the class is found; others
            // before it are dropped, and none found fails the test.
            for (Intent i = shadowOf(from).getNextStartedActivity(); i != null; i = shadowOf(from).getNextStartedActivity()) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(c.getName())) return i;
            }
            throw new AssertionError(c.getSimpleName() + " not started");
        }

        public static void idle() {
            ShadowLooper.idleMainLooper();
        }

        public static void waitUntil(String what, Supplier<Boolean> condition) {
            // Polls every 50 ms for up to 15 s, idling the main looper between checks so posted
            // work can change the screen.
            long end = System.currentTimeMillis() + 15000;
            while (!condition.get()) {
                if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
                idle();
            }
        }

        /** Lays the screen out (so lists make their rows) and waits for a text to show. */
        public static View waitFor(Activity activity, String text) {
            // A one-element array lets the lambda hand the found view back out.
            View[] found = new View[1];
            waitUntil("\"" + text + "\"", () -> (found[0] = find(layout(activity), text)) != null);
            return found[0];
        }

        /** Waits until the screen's fragment shows its content instead of the progress bar. */
        public static void loaded(Activity activity) {
            // Relies on the screen's fragment layout having a progress_container view.
            waitUntil("content shown", () -> activity.findViewById(R.id.progress_container).getVisibility() == View.GONE);
        }

        public static void waitGone(Activity activity, String text) {
            waitUntil("\"" + text + "\" gone", () -> find(layout(activity), text) == null);
        }

        /** Lays the screen out again at its window's size, so that lists make their rows. */
        public static View layout(Activity activity) {
            // Measures exactly at the window's current size and lays out again, so list rows exist
            // for the search.
            View root = activity.getWindow().getDecorView();
            root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
            root.layout(0, 0, root.getWidth(), root.getHeight());
            return root;
        }

        /** The first shown text view whose text contains the text. */
        public static TextView find(View view, String text) {
            // An invisible or gone view hides its whole subtree from the search.
            if (view.getVisibility() != View.VISIBLE) return null;
            if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return (TextView) view;
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    TextView found = find(((ViewGroup) view).getChildAt(i), text);
                    if (found != null) return found;
                }
            }
            return null;
        }

        /** The list row that shows the text. */
        public static View row(Activity activity, String text) {
            // Climbs from the text view until its parent is the list, so the row returned is the
            // list's direct child; the text must be inside a list.
            View v = waitFor(activity, text);
            while (!(v.getParent() instanceof AbsListView)) v = (View) v.getParent();
            return v;
        }

        /** The app's adapter of the screen's list. */
        public static ListAdapter adapter(Activity activity) {
            // Unwraps the header adapter of the pull-to-refresh list to the adapter the app set.
            return (ListAdapter) ((HeaderViewListAdapter) ((PullToRefreshListView) activity.findViewById(R.id.listView))
                    .getRefreshableView().getAdapter()).getWrappedAdapter();
        }

        /** Clicks the view, or the nearest clickable view around it, as a tap would. */
        public static void click(View v) {
            while (!v.isClickable()) v = (View) v.getParent();
            // Idles after the click so that what the click posted has run before the caller
            // checks.
            v.performClick();
            idle();
        }
    }
}

