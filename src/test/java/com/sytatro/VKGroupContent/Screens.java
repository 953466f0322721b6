package com.sytatro.VKGroupContent;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The main screen and the screens it opens, as the app wires them; shared by the feed tests. */
final class Screens {
    /**
     * Controllers in the order they were opened. closeAll reverses and clears the list, and back
     * removes one entry.
     */
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    interface Condition {
        boolean holds() throws Exception;
    }

    /** Idles the main looper every 50 ms until the condition holds (15 s at most). */
    static void waitFor(String what, Condition condition) throws Exception {
        // 300 rounds × 50 ms gives 15 s at most. The first check comes after one idle with no
        // sleep, so a condition that already holds returns at once.
        for (int i = 0; i < 300; i++, Thread.sleep(50)) {
            ShadowLooper.idleMainLooper();
            if (condition.holds()) return;
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /**
     * A new process for each test: the feed fragments are process-wide singletons, which would
     * otherwise carry the previous test's list.
     */
    static void newProcess() throws Exception {
        // Clears each class's static field named "instance" by reflection. If the field is
        // renamed, getDeclaredField throws NoSuchFieldException.
        for (Class<?> c : new Class<?>[] {GroupContentListFragment.class, CategoryContentListFragment.class}) {
            Field instance = c.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /** Destroys the activities a test opened, newest first, as going back would, and ends the process. */
    static void closeAll() throws Exception {
        // Reverses the list in place, so the newest controller is destroyed first. The list is
        // emptied right after.
        Collections.reverse(opened);
        for (ActivityController<?> controller : opened) controller.pause().stop().destroy();
        opened.clear();
        newProcess();
    }

    /** MainActivity once its groups list is filled from the initial info. */
    static GroupListFragment mainScreen() throws Exception {
        MainActivity activity = open(MainActivity.class, null);
        GroupListFragment fragment = (GroupListFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragmentGroupList);
        // The main screen counts as ready only when exactly four group rows exist. Any other count
        // waits until the 15 s timeout.
        waitFor("groups", () -> fragment.layoutGroupList.getChildCount() == 4);
        return fragment;
    }

    /** Clicks the view and returns the activity that the click started. */
    static Intent click(View view) {
        // Drops earlier starts, so the returned intent is the one this click caused and not a
        // leftover.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        view.performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("nothing started", started);
        return started;
    }

    /** Destroys one activity that a test opened, as going back does. */
    static void back(Activity activity) {
        for (ActivityController<?> controller : opened) {
            if (controller.get() == activity) {
                controller.pause().stop().destroy();
                // The return right after the removal ends the loop. Iterating on after removing
                // would throw ConcurrentModificationException.
                opened.remove(controller);
                return;
            }
        }
    }

    /** The feed that a main-screen row opens, once its first page is shown. */
    static <F extends GroupContentListFragment> F feed(View row) throws Exception {
        ContentActivity activity = open(ContentActivity.class, click(row));
        @SuppressWarnings("unchecked")
        F fragment = (F) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        waitFor("first page", () -> fragment.getAdapter().getContentList().size() > 1);
        return fragment;
    }

    /** Position of the post whose text starts so, -1 if the list lacks it. */
    static int position(ListAdapter adapter, String text) {
        for (int i = 0; i < adapter.getContentList().size(); i++) {
            Object item = adapter.getContentList().get(i);
            // Posts come from two classes in different packages. Any other item gives null and is
            // skipped.
            String itemText = item instanceof com.sytatro.vkapi.classes.MethodResponse.Post
                    ? ((com.sytatro.vkapi.classes.MethodResponse.Post) item).text
                    : item instanceof com.sytatro.VKGroupContent.api.MethodResponse.Post
                    ? ((com.sytatro.VKGroupContent.api.MethodResponse.Post) item).text : null;
            if (itemText != null && itemText.startsWith(text)) return i;
        }
        return -1;
    }

    /** The list's row of that post, as the ListView gets it from the adapter. */
    static View row(GroupContentListFragment feed, String text) {
        int position = position(feed.getAdapter(), text);
        if (position < 0) throw new AssertionError("no post " + text);
        // A null convertView makes the adapter build a fresh row. The parent is the ListView
        // inside the refreshable wrapper.
        return feed.getAdapter().getView(position, null, feed.listView.getRefreshableView());
    }
}
