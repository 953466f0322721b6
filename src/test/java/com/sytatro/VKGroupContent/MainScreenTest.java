/*
 * Checks the app's start and main screen under Robolectric. Each test resets the process before it
 * starts and closes every screen after it ends. The tests open the main screen, or MainActivity
 * directly, and then inspect the splash dialog, the scheduled alarm, the group and category lists
 * and the banners. Permission answers, connectivity and time are driven through Robolectric
 * shadows, and what clicks lead to is read from the intents they start.
 */
package com.sytatro.VKGroupContent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytatro.VKGroupContent.dialogs.SplashScreenModalDialog;
import com.sytatro.VKGroupContent.receivers.LocalBroadcastReceiver;
import com.sytatro.VKGroupContent.views.ButtonItemView;
import com.sytatro.VKGroupContent.views.CategoryItemView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** J1 start and J2 main screen: filled from the initial info, and offline. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest {

    @Before
    public void newProcess() throws Exception {
        Screens.newProcess();
    }

    @After
    public void close() throws Exception {
        Screens.closeAll();
    }

    @Test
    public void startShowsTheSplashUntilItsTimeoutAndArmsTheReminder() throws Exception {
        Screens.mainScreen();
        Dialog splash = ShadowDialog.getLatestDialog();
        assertTrue(splash instanceof SplashScreenModalDialog);
        assertTrue(splash.isShowing());

        // The reminder is armed at every start.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // The next scheduled alarm's pending intent targets LocalBroadcastReceiver.
        assertEquals(LocalBroadcastReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // Closed by its 3 s timer.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertFalse(splash.isShowing());
    }

    @Test
    public void brandingPreloaderInTheSplashAndMainPageBanner() throws Exception {
        // Branding in force before the main screen opens, as cached settings restored at start are.
        Application.getInstance().prepareADManager(new JSONObject(("{'queue': {'interstitial': ['branding']},"
                + " 'branding': {'preloadertimeout': 5, 'section': [{'id': 'brSec', 'type': 'html'}],"
                + "  'preloader': [{'id': 'brPre', 'type': 'img', 'bgcolor': '#ffffff', 'img_320': '" + Constants.URL_BASE + "/images/cake.png'}],"
                + "  'mainpage': [{'id': 'brMain', 'type': 'img', 'bgcolor': '#ffffff', 'img_320': '" + Constants.URL_BASE
                + "/images/banner.png', 'url': 'http://ads.example/?show_section'}]}}").replace('\'', '"')));
        GroupListFragment main = Screens.mainScreen();
        Dialog splash = ShadowDialog.getLatestDialog();
        ViewGroup preloader = (ViewGroup) splash.findViewById(R.id.progressLayout);
        assertEquals(View.VISIBLE, preloader.getVisibility());
        // The preloader image must be loaded while the splash is up.
        Screens.waitFor("preloader image", () -> ((ImageView) preloader.getChildAt(0)).getDrawable() instanceof BitmapDrawable);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(splash.isShowing()); // the preloader's 5 s, not the default 3 s
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // After the remaining 2 s, making 5 in all, the splash closes.
        assertFalse(splash.isShowing());

        // The seed's settings that the main screen applies keep the Branding network: its banner shows.
        ViewGroup banner = (ViewGroup) main.getView().findViewById(R.id.adMainPage);
        assertEquals(View.VISIBLE, banner.getVisibility());
        Screens.waitFor("banner image", () -> ((ImageView) banner.getChildAt(0)).getDrawable() instanceof BitmapDrawable);
        // Tapping the banner image starts BrandingSectionActivity.
        assertEquals(BrandingSectionActivity.class.getName(),
                Screens.click(banner.getChildAt(0)).getComponent().getClassName());
    }

    @Test
    public void mainScreenShowsTheInitialInfo() throws Exception {
        GroupListFragment main = Screens.mainScreen();
        String[] groups = {"Show all", "Everyday Recipes", "Baking at Home", "Quick Salads"};
        for (int i = 0; i < groups.length; i++) {
            // Row titles in order, with "Show all" first.
            assertEquals(groups[i], ((ButtonItemView) main.layoutGroupList.getChildAt(i)).getTitle());
        }
        // The groups' avatars come from VK's groups.getById through the image loader.
        Screens.waitFor("avatars", () -> {
            // Only rows 1 to 3, the real groups, must have bitmap icons. Row 0 is not checked.
            for (int i = 1; i < 4; i++) {
                Drawable icon = ((ImageView) main.layoutGroupList.getChildAt(i).findViewById(R.id.iconView)).getDrawable();
                if (!(icon instanceof BitmapDrawable)) return false;
            }
            return true;
        });
        // Exactly one favorites entry is shown.
        assertEquals(1, main.layoutFavorites.getChildCount());

        // Categories: "show all" and the three of the initial info, then "my content" / "add content".
        String[] categories = {"Show all", "Soups", "Desserts", "Salads"};
        // The adapter holds only the four categories. The "my content" and "add content" buttons
        // are found by id in the category layout instead.
        assertEquals(categories.length, main.gridCategoriesList.getAdapter().getCount());
        for (int i = 0; i < categories.length; i++) {
            View item = main.gridCategoriesList.getAdapter().getView(i, null, main.gridCategoriesList);
            assertEquals(categories[i], ((CategoryItemView) item).getTitle());
        }
        assertEquals(View.VISIBLE, main.layoutCategoryList.getVisibility());
        assertNotNull(main.layoutCategoryList.findViewById(GroupListFragment.BUTTON_SHOWMYCONTENT));
        assertNotNull(main.layoutCategoryList.findViewById(GroupListFragment.BUTTON_ADDNEWCONTENT));

        // The server's version code (23) is above the app's (22): the banner shows.
        assertEquals(View.VISIBLE, main.getView().findViewById(R.id.newAppVersionImg).getVisibility());

        assertEquals(View.VISIBLE, main.getView().findViewById(R.id.layoutOurMessengers).getVisibility());
        Intent telegram = Screens.click(main.getView().findViewById(R.id.layoutOurMessengersTelegramBtn));
        assertEquals(Intent.ACTION_VIEW, telegram.getAction());
        assertEquals("tg://resolve?domain=recipeseverydayapp", telegram.getDataString());
    }

    @Test
    public void storageButtonAsksForThePermissionAndTheAnswerRebuildsTheLists() throws Exception {
        GroupListFragment main = Screens.mainScreen();
        // The first row is kept so the rebuild can be shown by a new view object at the same
        // place.
        View firstRow = main.layoutGroupList.getChildAt(0);
        main.getView().findViewById(R.id.buttonPermissionAllow).performClick();
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request =
                shadowOf(main.getActivity()).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);

        // The answer is delivered directly, with result 0 meaning granted. The list then holds
        // four rows again, built afresh.
        main.getActivity().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {0});
        assertEquals(4, main.layoutGroupList.getChildCount());
        assertTrue(firstRow != main.layoutGroupList.getChildAt(0));
    }

    @Test
    public void offlineOffersRetryAndFavorites() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is saved and then set to null to go offline. It is restored before
        // the retry.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // MainActivity is opened directly and the looper idled, so the offline state is shown.
        MainActivity activity = Screens.open(MainActivity.class, null);
        ShadowLooper.idleMainLooper();

        TextView empty = (TextView) activity.findViewById(R.id.progress_emptyText);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(activity.getString(R.string.error_NoInternet), empty.getText().toString());
        Button favorites = (Button) activity.findViewById(R.id.buttonShowFavorites);
        Button repeat = (Button) activity.findViewById(R.id.buttonRepeat);
        assertEquals(View.VISIBLE, favorites.getVisibility());
        assertEquals(View.VISIBLE, repeat.getVisibility());

        // Favorites need the storage permission: asked for first, opened once granted.
        assertNull(Screens.click(favorites).getSerializableExtra("fragmentClass"));
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent opened = Screens.click(favorites);
        // After the grant, the click opens FavoritesCategoryListFragment.
        assertEquals(FavoritesCategoryListFragment.class, opened.getSerializableExtra("fragmentClass"));

        // Back online, the retry button loads the main screen.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        repeat.performClick();
        // The main fragment is looked up in the activity by its container id.
        GroupListFragment main = (GroupListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragmentGroupList);
        Screens.waitFor("groups", () -> main.layoutGroupList.getChildCount() == 4);
        assertEquals(View.GONE, repeat.getVisibility());
        // Once the groups load, the retry button and the empty text both hide.
        assertEquals(View.GONE, empty.getVisibility());
    }
}
