/*
 * Builds the main group list screen. It loads an initial configuration JSON and VK group details
 * on a background thread, then fills in a group list, a category grid, a favorites entry, promo
 * apps, messenger links and ad areas. updateUI is the hub: while groups is still null it calls
 * updateGroupListUI. That thread runs prepareInitialData and then prepareGroupsInfo, and posts
 * updateUI back to the UI thread, which now finds groups set and draws everything. Loaded lists
 * are kept in fields and go through the instance state bundle, so a recreated fragment skips the
 * network. Clicks from every item view arrive at onClick, which dispatches by view id and opens a
 * content fragment with a bundle of groups, categories and promo apps.
 */
package com.sytatro.VKGroupContent;

import android.Manifest;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytatro.AD.ADManager;
import com.sytatro.AD.networks.Branding;
import com.sytatro.VKGroupContent.dialogs.DialogManager;
import com.sytatro.VKGroupContent.entity.GroupInfo;
import com.sytatro.VKGroupContent.entity.SeriaAppInfo;
import com.sytatro.VKGroupContent.utils.Tracker;
import com.sytatro.VKGroupContent.utils.Utils;
import com.sytatro.VKGroupContent.views.AccountInfoView;
import com.sytatro.VKGroupContent.views.CategoryItemView;
import com.sytatro.VKGroupContent.views.GroupItemView;
import com.sytatro.usercontent.AddNewContentFragment;
import com.sytatro.vkapi.VKApi;
import com.sytatro.vkapi.VKApiAuthFailedException;
import com.sytatro.vkapi.VKApiException;
import com.sytatro.vkapi.VKApiValidationRequiredException;
import com.sytatro.vkapi.classes.MethodParams.CollectionParams;
import com.sytatro.vkapi.classes.MethodParams.Groups;
import com.sytatro.vkapi.classes.MethodResponse.Group;
import com.melmelix.lib.SADView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is the click listener for its own dynamically built views and for the category
 * adapter, so the id set on each view decides which branch of onClick runs.
 */
public class GroupListFragment extends AbstractFragment {
    protected LinearLayout layoutOurMessengers, layoutGroupList, layoutFavorites, layoutCategoryList;
    /**
     * Keys for the instance state bundle: each list field is written under one of these in
     * onSaveInstanceState and read back under the same key in restoreSavedInstanceState.
     */
    public static final String CACHE_KEY_INITIALDATA = "initialApiData",
            FIELD_GROUPLIST = "groupList", FIELD_SERIAAPPLIST = "seriaAppList", FIELD_CATEGORYLIST="categoryList", FIELD_GROUPINDEX="groupIndex";
    /**
     * View ids given to dynamically created item views and matched in onClick. GROUP_ALL is not a
     * view id but the group id placed on the Show All item, which showGroupContent checks to pass
     * every group instead of one.
     */
    public static final int GROUPITEM_ID = 1, GROUP_ALL = 2, GROUPFAVORITES_ID = 3, CATEGORYITEM_ID = 6;
    /**
     * Ids for the two buttons in the category row, matched in the same switch as the ids above, so
     * all of these values must stay distinct.
     */
    public static final int BUTTON_ADDNEWCONTENT=4, BUTTON_SHOWMYCONTENT=5;

    protected StretchyImageView newAppVersionImg;
    protected ImageButton layoutOurMessengersTelegramBtn, layoutOurMessengersViberBtn;
    protected TextView categoriesHeaderTextView;
    protected Button buttonPermissionAllow, buttonRepeat, buttonShowFavorites;
    /**
     * Groups in the order they appear in the popularGroupIds array of the initial JSON.
     */
    protected ArrayList<GroupInfo> groups;
    /**
     * Maps a VK group id to its position in groups, e.g. groups [id 101, id 205] gives {101: 0,
     * 205: 1}; it is rebuilt together with groups so the two always agree.
     */
    protected HashMap<Integer, Integer> groupIndex;
    /**
     * Promo apps to show: apps already installed on the device are removed, and ad banners are put
     * in front of the rest.
     */
    protected ArrayList<SeriaAppInfo> seriaApps;
    protected AccountInfoView accountInfo;
    protected LinearLayout permissionRequired, accountInfoLayout, ourAppLayout, layoutAdMainPage;

    protected ExpandableHeightGridView gridCategoriesList;
    protected GroupListCategoriesAdapter categoriesAdapter;
    protected SADView sadView;
    protected View fragmentView;
    protected CategoryItemView buttonShowMyContent, buttonAddNewContent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent and not returned here; the view is attached later through
        // setContentView in onActivityCreated, so these lookups only cache references.
        fragmentView = inflater.inflate(R.layout.fragment_grouplist, null);
        layoutOurMessengers = (LinearLayout) fragmentView.findViewById(R.id.layoutOurMessengers);
        layoutOurMessengersViberBtn = (ImageButton) fragmentView.findViewById(R.id.layoutOurMessengersViberBtn);
        layoutOurMessengersTelegramBtn = (ImageButton) fragmentView.findViewById(R.id.layoutOurMessengersTelegramBtn);
        layoutAdMainPage = (LinearLayout) fragmentView.findViewById(R.id.adMainPage);
        permissionRequired = (LinearLayout) fragmentView.findViewById(R.id.permissionRequired);
        buttonPermissionAllow = (Button) fragmentView.findViewById(R.id.buttonPermissionAllow);
        layoutGroupList = (LinearLayout) fragmentView.findViewById(R.id.layoutGroupList);
        layoutFavorites = (LinearLayout) fragmentView.findViewById(R.id.layoutFavorites);
        ourAppLayout =  (LinearLayout) fragmentView.findViewById(R.id.ourAppLayout);
        accountInfoLayout =  (LinearLayout) fragmentView.findViewById(R.id.accountInfoLayout);
        newAppVersionImg = (StretchyImageView) fragmentView.findViewById(R.id.newAppVersionImg);
        layoutCategoryList = (LinearLayout) fragmentView.findViewById(R.id.layoutCategoryList);
        gridCategoriesList = (ExpandableHeightGridView) fragmentView.findViewById(R.id.gridCategoriesList);
        categoriesHeaderTextView = (TextView) fragmentView.findViewById(R.id.categoriesHeaderTextView);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void restoreSavedInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Lists come back as the serialized copies stored by onSaveInstanceState; when they
            // are present, updateUI draws at once instead of starting a network load.
            seriaApps = (ArrayList<SeriaAppInfo>) savedInstanceState.getSerializable(FIELD_SERIAAPPLIST);
            groups = (ArrayList<GroupInfo>) savedInstanceState.getSerializable(FIELD_GROUPLIST);
            groupIndex = (HashMap<Integer, Integer>) savedInstanceState.getSerializable(FIELD_GROUPINDEX);
            getCategoriesAdapter().setItems((ArrayList)savedInstanceState.getSerializable(FIELD_CATEGORYLIST));
            // The adapter always starts with the Show All entry, so a count above 1 means real
            // categories were restored; Show All plus three categories gives 4 and turns the
            // category section on.
            if (getCategoriesAdapter().getCount()>1){
                Application.getInstance().isCategoriesContentActive=true;
            }

            // sadView exists only after onActivityCreated builds it, which is why that method
            // calls this restore after creating the ad view.
            if (sadView != null) {
                sadView.restoreInstanceState(savedInstanceState);
            }
            super.restoreSavedInstanceState(savedInstanceState);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putSerializable(FIELD_SERIAAPPLIST, seriaApps);
        outState.putSerializable(FIELD_GROUPLIST, groups);
        outState.putSerializable(FIELD_GROUPINDEX, groupIndex);
        // The full adapter list is saved, Show All entry included, so the restore check on the
        // count stays valid.
        outState.putSerializable(FIELD_CATEGORYLIST, getCategoriesAdapter().getContentList());
        if (sadView != null) {
            sadView.saveInstanceState(outState);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContentView(fragmentView);

        // Offline branch: only an error text, a retry button and a favorites button are shown, and
        // no data load is started.
        if (!Utils.isNetworkAvailable()) {
            setEmptyText(R.string.error_NoInternet);
            showButtonRepeat(R.string.fragmentGroupList_buttonRepeatText, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setContentEmpty(false);
                    setContentShown(false);
                    // Retry runs this whole method again with null state, so it takes the online
                    // branch once the network is back and loads fresh data.
                    onActivityCreated(null);
                }
            });
            // Favorites stay reachable offline; this fragment is the listener, so onClick handles
            // the buttonShowFavorites id.
            showButtonFavorites(R.string.fragmentGroupList_buttonShowFavoritesText, this);
            setContentEmpty(true);
            setContentShown(true);
        } else {
            newAppVersionImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DialogManager.showAppInGooglePlay(getActivity());
                }
            });

            sadView = new SADView(getActivity(), getResources().getString(R.string.startAD_applicationId));
            ourAppLayout.addView(sadView);
            // The ad is requested only on first creation; after recreation its state comes from
            // the bundle in restoreSavedInstanceState instead.
            if (savedInstanceState == null) {
                sadView.loadAd("ru");
            }

            accountInfo = new AccountInfoView(getActivity());
            accountInfoLayout.addView(accountInfo);

            buttonShowMyContent = new CategoryItemView(getActivity());
            buttonShowMyContent.setId(BUTTON_SHOWMYCONTENT);
            buttonShowMyContent.setImage(getResources().getDrawable(R.drawable.button_showmycontent));
            buttonShowMyContent.setTitle(R.string.fragmentGroupList_buttonShowMyContent);
            buttonShowMyContent.setOnClickListener(this);
            buttonShowMyContent.hideArrow();
            buttonShowMyContent.disableIconPadding();
            layoutCategoryList.addView(buttonShowMyContent);

            buttonAddNewContent = new CategoryItemView(getActivity());
            buttonAddNewContent.setId(BUTTON_ADDNEWCONTENT);
            buttonAddNewContent.setImage(getResources().getDrawable(R.drawable.button_upload));
            buttonAddNewContent.setTitle(R.string.fragmentGroupList_buttonAddNewContent);
            buttonAddNewContent.setOnClickListener(this);
            buttonAddNewContent.hideArrow();
            buttonAddNewContent.disableIconPadding();
            layoutCategoryList.addView(buttonAddNewContent);

            // AUTO_FIT with a fixed 250dp column width lets the grid fit as many columns as the
            // width allows, so a wider screen gets more category columns.
            gridCategoriesList.setAdapter(getCategoriesAdapter());
            gridCategoriesList.setNumColumns(GridView.AUTO_FIT);
            gridCategoriesList.setColumnWidth(Utils.convertDpToPixel(250.0F, getActivity()));
            gridCategoriesList.setVerticalSpacing(0);
            gridCategoriesList.setHorizontalSpacing(1);

            layoutOurMessengersTelegramBtn.setOnClickListener(this);
            layoutOurMessengersViberBtn.setOnClickListener(this);
            buttonPermissionAllow.setOnClickListener(this);

            // Must run after sadView is created so its state is restored, and before updateUI so
            // restored groups skip the network load.
            restoreSavedInstanceState(savedInstanceState);
            updateUI();
        }
    }

    /**
     * Lazily creates the single adapter used by restore, save, the grid and JSON parsing; it is
     * marked fully loaded because the whole category list arrives in one response.
     */
    protected GroupListCategoriesAdapter getCategoriesAdapter(){
        if (categoriesAdapter==null){
            categoriesAdapter = new GroupListCategoriesAdapter(getActivity());
            categoriesAdapter.setContentFullyLoaded(true);
            categoriesAdapter.setOnClickListener(this);
        }
        return categoriesAdapter;
    }

    /**
     * Drops every promo app whose package is already installed; e.g. seriaApps [a, b] with b
     * installed becomes [a]. A null or empty list is left as is, and each app is checked by a
     * linear scan of all installed packages.
     */
    protected void prepareSeriaAppForShow() {
        if (seriaApps != null && seriaApps.size() != 0) {
            ArrayList<SeriaAppInfo> preparedSeriaApps = new ArrayList<SeriaAppInfo>();

            PackageManager packageManager = getActivity().getPackageManager();
            List<ApplicationInfo> allApplication = packageManager.getInstalledApplications(0);
            for (int i = 0; i < seriaApps.size(); i++) {
                Boolean appInstalled = false;
                for (int iApp = 0; iApp < allApplication.size(); iApp++) {
                    if (allApplication.get(iApp).packageName.equals(seriaApps.get(i).appPackage)) {
                        appInstalled = true;
                        break;
                    }
                }

                if (!appInstalled) {
                    preparedSeriaApps.add(seriaApps.get(i));
                }
            }
            seriaApps = preparedSeriaApps;
        }
    }

    protected void prepareInitialData(JSONObject data, Boolean saveToCache) throws IOException, JSONException {
        // The section key comes from the content_id string resource; when the response has no such
        // section, only the version check at the end runs.
        String appSection = getResources().getString(R.string.content_id);
        if (!data.isNull(appSection)) {
            JSONObject section = data.getJSONObject(appSection);

            groupIndex=new HashMap<>();
            JSONArray groupList = section.getJSONArray("popularGroupIds");
            groups = new ArrayList<>(groupList.length());
            for (int i = 0; i < groupList.length(); i++) {
                GroupInfo gi = new GroupInfo();
                // id, skipWithLinks and title are required, and a missing one throws
                // JSONException, which aborts the whole load; skipPatternExtra is optional.
                gi.id = groupList.getJSONObject(i).getInt("id");
                gi.skipWithLinks = groupList.getJSONObject(i).getBoolean("skipWithLinks");
                gi.skipPatternExtra = groupList.getJSONObject(i).optString("skipPatternExtra");
                gi.name = groupList.getJSONObject(i).getString("title");
                groups.add(gi);
                groupIndex.put(gi.id,i);
            }

            // Categories are parsed in their own try block, so malformed category data only leaves
            // the category section off and does not fail the load.
            try {
                JSONObject categoryObj = section.optJSONObject("categories");
                if (categoryObj!=null && categoryObj.optBoolean("enabled", false)) {
                    JSONArray categoriesList = categoryObj.getJSONArray("list");
                    // The list is cleared and refilled with a Show All entry of id 0 first;
                    // getCategoryList strips that entry before categories are passed to other
                    // fragments.
                    getCategoriesAdapter().clear();
                    GroupInfo gi = new GroupInfo();
                    gi.id = 0;
                    gi.skipWithLinks = false;
                    gi.name = getString(R.string.fragmentGroupList_item_ShowAll);
                    gi.photo_100 = "drawable://"+R.drawable.button_categories_showall;
                    getCategoriesAdapter().addItem(gi);
                    for (int i = 0; i < categoriesList.length(); i++) {
                        GroupInfo categoryInfo = new GroupInfo();
                        categoryInfo.id = categoriesList.getJSONObject(i).getInt("id");
                        categoryInfo.skipWithLinks = false;
                        categoryInfo.name = categoriesList.getJSONObject(i).getString("title");
                        categoryInfo.photo_100 = categoriesList.getJSONObject(i).getString("icon_url");
                        getCategoriesAdapter().addItem(categoryInfo);
                    }

                    Application.getInstance().isCategoriesContentActive = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            JSONObject ourMessengers = section.optJSONObject("ourMessengers");
            if (ourMessengers != null) {
                // A missing link leaves the tag null, and updateUI uses a null tag to hide that
                // messenger button.
                layoutOurMessengersTelegramBtn.setTag(ourMessengers.optString("telegram", null));
                layoutOurMessengersViberBtn.setTag(ourMessengers.optString("viber", null));
            }

            JSONArray seriaAppsList = section.getJSONArray("seriaApps");
            seriaApps = new ArrayList<>(seriaAppsList.length());
            for (int i = 0; i < seriaAppsList.length(); i++) {
                SeriaAppInfo sai = new SeriaAppInfo();
                sai.appPackage = seriaAppsList.getJSONObject(i).getString("package");
                sai.imgUrl = seriaAppsList.getJSONObject(i).getString("img_url");
                seriaApps.add(sai);
            }

            // Filtering runs before the banners are added, so banners are never removed by the
            // installed-package check.
            prepareSeriaAppForShow();

            JSONArray adBanners = section.optJSONArray("adBanners");
            // Only banners with a non-empty url_android are used, and each is inserted at the
            // front, so banners [X, Y] end up as [Y, X, promo apps...].
            if(adBanners != null && adBanners.length() > 0){
                for (int i = 0; i < adBanners.length(); i++) {
                    String url = adBanners.getJSONObject(i).optString("url_android");
                    if(url != null && url.length() != 0){
                        SeriaAppInfo sai = new SeriaAppInfo();
                        sai.appPackage = adBanners.getJSONObject(i).getString("package");
                        sai.imgUrl = adBanners.getJSONObject(i).getString("img_url");
                        sai.url = url;
                        seriaApps.add(0, sai);
                    }
                }
            }

            JSONObject adSettings = section.optJSONObject("adSettings");
            if (adSettings != null) app.prepareADManager(adSettings);
        }

        try {
            // If the Android entry's ru version is higher than the installed version code, the
            // flag is set and updateUI shows the new version image; e.g. remote 42 against
            // installed 40. Any error here is only printed and does not stop the load.
            JSONObject appVersions = data.getJSONObject("app_versions");
            if (appVersions.getJSONObject(String.valueOf(Constants.PLATFORM_ID_ANDROID)).getInt("ru") > Utils.getVersionCode(getActivity())) {
                Application.getInstance().isNewAppVersionAvailable = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void prepareInitialData() throws IOException, JSONException {
        // Blocking network call, so this must run off the UI thread, as it does inside
        // updateGroupListUI; the app_multiId resource string is parsed as an Integer for the URL
        // format.
        JSONObject initialInfo = app.getVKApi().getUrlLoader().loadUrlJSONObjectData(String.format(Constants.URL_INITIAL_INFO,
                Integer.valueOf(getResources().getString(R.string.app_multiId))));
        if (!initialInfo.isNull("error")) {
            // Throwing here sends the failure to the handler in updateGroupListUI, which shows the
            // loading error with a retry button.
            throw new IOException("Returned API [initialinfo] Error");
        } else {
            initialInfo = initialInfo.getJSONObject("data");
            prepareInitialData(initialInfo, true);
        }
    }

    protected void prepareGroupsInfo() throws JSONException, VKApiException, IOException, java.lang.InstantiationException, IllegalAccessException {
        // Fetches every listed group in one groups.getById request and copies each returned
        // photo_100 onto the matching GroupInfo. It needs groups and groupIndex from
        // prepareInitialData, so it must run after that method.
        Groups.getById methodParams = new Groups.getById();
        methodParams.group_ids = new CollectionParams<>();
        for (int i=0; i<groups.size(); i++) methodParams.group_ids.add(String.valueOf(groups.get(i).id));
        ArrayList<Group> vkGroupInfo = (ArrayList) app.getVKApi().api(methodParams).items;
        for (int i = 0; i < vkGroupInfo.size(); i++) {
            // The VK id is turned into a list position through groupIndex, so the photo lands on
            // the right entry whatever order the response uses.
            GroupInfo gi = groups.get(groupIndex.get(vkGroupInfo.get(i).id));
            gi.photo_100 = vkGroupInfo.get(i).photo_100;
        }
    }

    @Override
    protected int getFragmentWidth(Boolean recalc) {
        // The width is cached in fragmentWidth; recalc forces a new measure, as updateUI does for
        // the banner.
        if (recalc || fragmentWidth <= 0) {
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            fragmentWidth = metrics.widthPixels;

            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                View v = getActivity().findViewById(R.id.fragmentGroupList);
                int fragmentWeight = 100;
                if (v != null) fragmentWeight = (int) ((LinearLayout.LayoutParams) v.getLayoutParams()).weight;

                // In landscape the layout weight is read as a percent of the screen width: 1920 px
                // with weight 40 gives 1920 / 100.0 * 40 = 768. When the view is not found, the
                // weight stays 100 and the full width is used.
                fragmentWidth = (int) (metrics.widthPixels / 100.0 * fragmentWeight);
            }

            Log.d("VKGroupContent", "FragmentWidth: " + String.valueOf(fragmentWidth));
        }

        return fragmentWidth;
    }

    protected void updateUI(){
        if (groups != null) {
            // A fragment opened earlier is shown again with its settings; otherwise, in dual pane
            // mode, the second pane starts with all groups.
            if (selectedFragmentClass!=null && selectedFragmentSettings!=null){
                showFragment(selectedFragmentClass, selectedFragmentSettings);
            } else if (mDualPane) {
                showGroupContent(groups, getResources().getString(R.string.fragmentGroupList_item_ShowAll));
            }

            fillGroupListLayout();
            Application app = Application.getInstance();
            if (app.isCategoriesContentActive) {
                layoutCategoryList.setVisibility(View.VISIBLE);
                categoriesHeaderTextView.setVisibility(View.VISIBLE);
            } else {
                layoutCategoryList.setVisibility(View.GONE);
                categoriesHeaderTextView.setVisibility(View.GONE);
            }

            permissionRequired.setVisibility(View.GONE);
            // The main page ad area is shown only for branding ads, sized to the freshly measured
            // fragment width.
            if (!ADManager.getInstance().isBrandingAd()) {
                layoutAdMainPage.setVisibility(View.GONE);
            } else {
                ((Branding)ADManager.getInstance().getAdNetwork("Branding")).showMainPageBanner(getActivity(), layoutAdMainPage, getFragmentWidth(true));
                layoutAdMainPage.setVisibility(View.VISIBLE);
            }

            if (app.isNewAppVersionAvailable) {
                newAppVersionImg.setVisibility(View.VISIBLE);
            }

            // The messenger row is hidden only when both links are missing; each button is then
            // shown or hidden by its own tag.
            if (layoutOurMessengersTelegramBtn.getTag() == null && layoutOurMessengersViberBtn.getTag() == null) {
                layoutOurMessengers.setVisibility(View.GONE);
            } else layoutOurMessengers.setVisibility(View.VISIBLE);
            layoutOurMessengersTelegramBtn.setVisibility(layoutOurMessengersTelegramBtn.getTag() == null ? View.GONE : View.VISIBLE);
            layoutOurMessengersViberBtn.setVisibility(layoutOurMessengersViberBtn.getTag() == null ? View.GONE : View.VISIBLE);

            setContentShown(true);
        } else {
            // No data yet: start the background load, which calls updateUI again once groups is
            // filled.
            updateGroupListUI();
        }
    }

    protected void updateGroupListUI() {
        // Runs both loading steps in order on a worker thread; any exception goes to one handler
        // that reports it and decides between retrying and an error screen.
        new Thread() {
            @Override
            public void run() {
                try {
                    prepareInitialData();
                    prepareGroupsInfo();

                    // Views may only be touched on the UI thread, so the redraw is posted there.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateUI();
                            setContentShown(true);
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                    Application.getInstance().getTracker().trackException(Tracker.TrackerName.APP_TRACKER, e.getMessage(), true);

                    // The activity is checked because the fragment may have been detached while
                    // the thread was running.
                    if (getActivity()!=null) {
                        if (e instanceof VKApiAuthFailedException) {
                            // On an auth failure the account is logged out and the whole load
                            // starts again on a new thread.
                            app.getVKApi().getVkAccount().logout(getActivity());
                            updateGroupListUI();
                        } else {
                            // When validation is required, the validation screen is opened and the
                            // error view below is shown as well.
                            if (e instanceof VKApiValidationRequiredException) VKApi.getInstance().showValidationActivity(getActivity(), ((VKApiValidationRequiredException) e).getRedirectUrl());
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    setEmptyText(R.string.error_LoadingError);
                                    showButtonRepeat(R.string.fragmentGroupList_buttonRepeatText, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // Retry clears the error state, shows progress and
                                            // starts a new load thread.
                                            setContentEmpty(false);
                                            setContentShown(false);
                                            updateGroupListUI();
                                        }
                                    });
                                    setContentEmpty(true);
                                    setContentShown(true);
                                }
                            });
                        }
                    }
                }
            }
        }.start();
    }

    protected void fillGroupListLayout() {
        // Builds items only while the list is empty, so repeated updateUI calls do not add
        // duplicates; clearing layoutGroupList is what forces a rebuild.
        if (layoutGroupList.getChildCount() <= 0 && groups != null && groups.size() != 0) {
            GroupItemView giv = new GroupItemView(getActivity()); // Show All item
            giv.setId(GROUPITEM_ID);
            giv.setTitle(R.string.fragmentGroupList_item_ShowAll);
            giv.setGroupId(GROUP_ALL); // Marks the item as showing all groups
            giv.setImage(getResources().getDrawable(R.drawable.button_group_all));
            giv.setOnClickListener(this);
            layoutGroupList.addView(giv);

            for (int i = 0; i < groups.size(); i++) {
                GroupItemView groupItemView = new GroupItemView(getActivity());
                // Every group item shares GROUPITEM_ID, so onClick tells them apart by the group
                // id that fill stores, not by view id.
                groupItemView.setId(GROUPITEM_ID);
                groupItemView.fill(groups.get(i));
                groupItemView.setOnClickListener(this);
                layoutGroupList.addView(groupItemView);
            }

            // The favorites entry is added once and kept even when the group list is rebuilt.
            if(layoutFavorites.getChildCount() == 0){
                giv = new GroupItemView(getActivity());
                giv.setId(GROUPFAVORITES_ID);
                giv.setTitle(R.string.fragmentGroupList_item_Favorites);
                giv.setImage(getResources().getDrawable(R.drawable.favorites));
                giv.setOnClickListener(this);
                layoutFavorites.addView(giv);
            }
        }
    }

    @Override
    public void onClick(View view){
        // Dynamic item ids are handled in the switch, and resource ids in the checks after it.
        // GROUPFAVORITES_ID has no case here and is handled together with the favorites button
        // below.
        switch (view.getId()){
            case CATEGORYITEM_ID:
                showCategoryContent((CategoryItemView)view);
                break;

            case GROUPITEM_ID:
                showGroupContent((GroupItemView)view);
                break;

            case BUTTON_ADDNEWCONTENT:
                showAddNewContent();
                break;

            case BUTTON_SHOWMYCONTENT:
                showMyCategoryContent();
                break;
        }

        if (view.getId() == R.id.layoutOurMessengersTelegramBtn || view.getId() == R.id.layoutOurMessengersViberBtn) {
            DialogManager.openLink((String) view.getTag(), getActivity());
        }
        if (view.getId() == R.id.buttonShowFavorites || view.getId() == GROUPFAVORITES_ID){
            // Without the storage permission the method stops here, and favorites are opened only
            // once the permission is granted.
            if (!Utils.checkAndRequestPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putString("fragmentTitle", getString(R.string.fragmentGroupList_item_Favorites));
            showFragment(FavoritesCategoryListFragment.class, bundle);
        }
        if (view.getId()==R.id.buttonPermissionAllow){
            // The request code must match the check in onRequestPermissionsResult.
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Utils.PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grants) {
        // Reacts to any result with this request code, granted or not: it sets up the image loader
        // again, empties the group list so fillGroupListLayout rebuilds it, and redraws
        // categories.
        if (requestCode == Utils.PERMISSION_REQUEST_CODE){
            Application.getInstance().prepareImgLoader();
            layoutGroupList.removeAllViews();
            getCategoriesAdapter().notifyDataSetChanged();
            updateUI();
        }
    }

    protected ArrayList<? extends Object> getCategoryList() {
        // Returns a copy of the category list without the Show All entry, e.g. [Show All, A, B]
        // gives [A, B]; the copy leaves the adapter's own list unchanged.
        ArrayList<? extends Object> arrList = (ArrayList<? extends Object>) getCategoriesAdapter().getContentList().clone();
        if (arrList!=null && arrList.size()>=1){
            arrList.remove(0);
        }
        return arrList;
    }

    protected void showGroupContent(GroupItemView giv){
        // The Show All item passes every group; any other item passes a one-item list with the
        // GroupInfo found through groupIndex.
        if (giv.getGroupId() == GROUP_ALL) {
            showGroupContent(groups, giv.getTitle());
        } else {
            ArrayList<GroupInfo> groups = new ArrayList<GroupInfo>();
            groups.add(this.groups.get(groupIndex.get(giv.getGroupId())));
            showGroupContent(groups, giv.getTitle());
        }
    }

    protected void showGroupContent(ArrayList<GroupInfo> groupList, String title) {
    // The bundle keys here are the arguments GroupContentListFragment receives: the chosen groups,
    // the categories without Show All, the promo apps and a title.
    Bundle bundle = new Bundle();
    bundle.putSerializable("groups", groupList);
    bundle.putSerializable("categories", getCategoryList());
    bundle.putSerializable("seriaAppList", seriaApps);
    bundle.putString("fragmentTitle", title);

    showFragment(GroupContentListFragment.class, bundle);
}

    protected void showMyCategoryContent(CategoryItemView civ){
        showCategoryContent(civ, true);
    }

    protected void showMyCategoryContent(){
        showCategoryContent(null, true);
    }

    protected void showCategoryContent(CategoryItemView civ) {
        showCategoryContent(civ, false);
    }
    protected void showCategoryContent(CategoryItemView civ, Boolean onlyMyContent) {
        // Only the own-content view needs an authorized account; otherwise a sign-in prompt is
        // shown and nothing opens.
        if (onlyMyContent && !app.getVKApi().getVkAccount().isAuthorized()) {
            DialogManager.showRequireAuth(getActivity());
        } else {
            Bundle bundle = new Bundle();
            // Defaults used when no category item is given (the My Content button): group 0 and no
            // title.
            bundle.putInt("groups", 0);
            bundle.putString("fragmentTitle", null);
            if (civ!=null){
                bundle.putInt("groups", civ.getGroupId());
                bundle.putString("fragmentTitle", civ.getTitle());
            }
            bundle.putSerializable("categories", getCategoryList());
            bundle.putSerializable("seriaAppList", seriaApps);
            bundle.putBoolean("onlyMyContent", onlyMyContent);

            showFragment(CategoryContentListFragment.class, bundle);
        }
    }

    protected void showAddNewContent(){
        // Adding content always needs an authorized account; otherwise only the sign-in prompt
        // appears.
        if (!app.getVKApi().getVkAccount().isAuthorized()) {
            DialogManager.showRequireAuth(getActivity());
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("fragmentTitle", getString(R.string.fragmentAddNewContent_Title));
            bundle.putSerializable("categories", getCategoryList());
            bundle.putBoolean("fragmentCanClear", true);

            showFragment(AddNewContentFragment.class, bundle);
        }
    }

    @Override
    public void onResume() {
        // In single pane mode this fragment owns the action bar, so it resets the title and clears
        // any subtitle left by a content fragment.
        if (!mDualPane && getActivity() != null) {
            ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(R.string.app_name);
            ((AppCompatActivity)getActivity()).getSupportActionBar().setSubtitle(null);
        }
        if (accountInfo!=null){
            // Account receivers are registered only while the fragment is resumed, and the view is
            // refreshed to pick up changes made while paused.
            accountInfo.registerBroadcastReceivers();
            accountInfo.updateLayout();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        if (accountInfo!=null){
            // Unregistered on pause to match the registration in onResume.
            accountInfo.unRegisterBroadcastReceivers();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (accountInfo!=null){
            accountInfo.unRegisterBroadcastReceivers();
            // The reference is dropped so a later onPause or onResume skips the account view.
            accountInfo = null;
        }
        super.onDestroy();
    }

    @Override
    protected void ensureContent() {
        // The retry and favorites buttons can only be found after the base content is built; until
        // then they stay null and the show methods do nothing.
        super.ensureContent();

        View root = getView();
        if (root == null) {
            throw new IllegalStateException("Content view not yet created");
        }

        buttonRepeat = (Button) root.findViewById(R.id.buttonRepeat);
        buttonShowFavorites = (Button) root.findViewById(R.id.buttonShowFavorites);
    }

    @Override
    public void setContentEmpty(boolean isEmpty) {
        super.setContentEmpty(isEmpty);

        // Runs only after ensureContent has found the buttons. The empty state centers its content
        // vertically; the filled state aligns to the top and hides both buttons.
        if (buttonRepeat != null) {
            LinearLayout ln = (LinearLayout) getView().findViewById(R.id.content_container);
            if (!isEmpty) {
                if (ln != null) {
                    ln.setGravity(Gravity.TOP);
                }
                buttonRepeat.setVisibility(View.GONE);
                buttonShowFavorites.setVisibility(View.GONE);
            } else if (ln != null) ln.setGravity(Gravity.CENTER_VERTICAL);
        }
    }

    protected void showButtonRepeat(int textId, View.OnClickListener listener) {
        // Resolves the string resource and defers to the String version, which does nothing until
        // ensureContent has found the button.
        showButtonRepeat(getResources().getString(textId), listener);
    }

    protected void showButtonRepeat(String text, View.OnClickListener listener) {
        if (buttonRepeat != null) {
            buttonRepeat.setText(text);
            buttonRepeat.setOnClickListener(listener);
            buttonRepeat.setVisibility(View.VISIBLE);
        }
    }

    protected void showButtonFavorites(int textId, View.OnClickListener listener) {
        // Resolves the string resource and defers to the String version, which also does nothing
        // while the button is null.
        showButtonFavorites(getResources().getString(textId), listener);
    }

    protected void showButtonFavorites(String text, View.OnClickListener listener) {
        if (buttonShowFavorites != null) {
            buttonShowFavorites.setText(text);
            buttonShowFavorites.setOnClickListener(listener);
            buttonShowFavorites.setVisibility(View.VISIBLE);
        }
    }
}
