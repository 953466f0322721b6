/*
 * Shows one category's posts as a paged list, optionally limited to the current user's own posts,
 * loaded as JSON on a background thread. Each request URL comes from the fragment arguments and
 * the shared offset, which moves forward one page limit after each normal load. Results are merged
 * into the adapter on the UI thread: appended for paging, prepended for pull-to-refresh. On the
 * first page one extra item from getSeriaAppForShow is inserted. An empty result shows a layout
 * with a button that opens the add-content screen.
 */
package com.sytatro.VKGroupContent;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytatro.AD.ADManager;
import com.sytatro.AD.networks.Branding;
import com.sytatro.VKGroupContent.api.MethodResponse.Posts;
import com.sytatro.VKGroupContent.entity.SeriaAppInfo;
import com.sytatro.VKGroupContent.utils.Tracker;
import com.sytatro.usercontent.AppApiException;

import java.util.ArrayList;

import org.json.JSONObject;

public class CategoryContentListFragment extends GroupContentListFragment {

    /**
     * Argument key for the flag that limits the list to the user's own posts.
     */
    public static final String FIELD_ONLYMYCONTENT="onlyMyContent";
	protected int categoryId;
    protected Boolean onlyMyContent;
	public static final int DEFAULT_OFFSET = 0;

    private static CategoryContentListFragment instance;

    /**
     * Returns the same lazily created static fragment on every call.
     */
    public static CategoryContentListFragment getInstance()
    {
        if(instance == null)
            instance = new CategoryContentListFragment();

        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        //getting category id from arguments bundle
        loadFragmentArguments();
        // Arguments and offset are set before the base setup runs; onlyMyContent must be non-null
        // because updateEmptyListViewText unboxes it.
        offset = DEFAULT_OFFSET;
        super.onActivityCreated(savedInstanceState);

        listViewEmptyLayout.setGravity(Gravity.CENTER_VERTICAL);
        View emptyLayout = getActivity().getLayoutInflater().inflate(R.layout.fragment_categorycontentlist_emptylayout, null, false);
        listViewEmptyLayout.addView(emptyLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        listViewEmptyLayout.findViewById(R.id.buttonAddNewContent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddNewContentFragment();
            }
        });

        updateEmptyListViewText();
    }

    protected void updateEmptyListViewText()
    {
        if (onlyMyContent) {
           ((TextView)fragmentView.findViewById(R.id.emptyContentTextView)).setText(R.string.fragmentCategoryContentList_emptyLayout_DescriptionMyMaterials);
        }
        else
        {
            ((TextView)fragmentView.findViewById(R.id.emptyContentTextView)).setText(R.string.fragmentCategoryContentList_emptyLayout_Description);
        }
    }

    protected void loadFragmentArguments()
    {
        // The category id is read from the "groups" argument, defaulting to 0; the own-content
        // flag defaults to false.
        categoryId = getArguments().getInt("groups", 0);
        onlyMyContent = getArguments().getBoolean(FIELD_ONLYMYCONTENT, false);
    }

    @Override
    public void setActivityTitle(String title)
    {
        // In own-content mode the title becomes a fixed resource and the passed title moves to the
        // subtitle; nothing happens while detached.
        if(!onlyMyContent)
            super.setActivityTitle(title);
        else if(getActivity() != null)
        {
            getActivity().setTitle(R.string.fragmentCategoryContentList_Title);
            ((AppCompatActivity)getActivity()).getSupportActionBar().setSubtitle(title);
        }

    }

    @Override
    public void init(Boolean refreshed) {
        // On refresh the arguments are re-read before the base init reloads, so changed arguments
        // take effect.
        if(refreshed)
        {
            loadFragmentArguments();
            updateEmptyListViewText();
        }

        super.init(refreshed);
    }

    @Override
    protected void recalsPageLimit() {
        pageLimit = Constants.DEFAULT_PAGE_LIMIT;
    }
    
    /**
     * Format arguments, in order: the numeric multi id from resources, the category id, the offset
     * (0 for pull-to-refresh, which fetches the newest posts), the app access token in own-content
     * mode only, and the current time in milliseconds, which makes each URL different.
     */
    protected String getUrl(Boolean fromPullRefresh)
    {
        String url = "";
        if(onlyMyContent)
        {
            url = String.format(Constants.URL_GET_CATEGORYPOSTS_MY,
                    Integer.valueOf(getResources().getString(R.string.app_multiId)),
                    categoryId,
                    fromPullRefresh ? 0 : offset,
                    app.getVKApi().getVkAccount().app_access_token,
                    System.currentTimeMillis());

        }
        else{
        url = String.format(Constants.URL_GET_CATEGORYPOSTS,
                                        Integer.valueOf(getResources().getString(R.string.app_multiId)),
                                        categoryId,
                                        fromPullRefresh ? 0 : offset,
                                        System.currentTimeMillis());
        }
        return url;
    }
    
    @Override
    protected void loadContentPage()
    {
    	loadContentPage(false);
    }
    
    /*
	loading entities and update listView data in a background thread
	*/
	@Override
	protected void loadContentPage(final Boolean fromPullRefresh)
    {
        // Paging hides the content and tracks the offset; pull-to-refresh keeps the list visible
        // and is tracked under its own label.
        if(!fromPullRefresh)
        {
            setContentShown(false);
            Application.getInstance().getTracker().trackEvent(Tracker.TrackerName.APP_TRACKER, "loadPage", "categoryContent", String.valueOf(offset), 1L);
        }
        else
          Application.getInstance().getTracker().trackEvent(Tracker.TrackerName.APP_TRACKER, "loadPage", "categoryContent", "pullRefresh", 1L);

		/* loading fragment data by the VK Api*/
        new Thread(){

            public void run() {
                try{
                    System.gc();
                    JSONObject apiJsonObj = Application.getInstance().getVKApi().getUrlLoader().loadUrlJSONObjectData(getUrl(fromPullRefresh));

                    // Any non-null "error" object becomes an AppApiException carrying code,
                    // message, field name and field value, handled in the catch below.
                    if(!apiJsonObj.isNull("error"))
                        throw new AppApiException(apiJsonObj.getJSONObject("error").optInt("code"),
                                apiJsonObj.getJSONObject("error").optString("message"),
                                apiJsonObj.getJSONObject("error").optString("field_name"),
                                apiJsonObj.getJSONObject("error").optString("field_value")
                                );

                        final Posts postList = new Posts();
                        postList.setItems(apiJsonObj.getJSONArray("data"));

                        Boolean contentFullyLoaded = false;
                        // Fewer items than the page limit marks the last page: with a limit of 20,
                        // receiving 7 items sets fully loaded.
                        if(postList.items.size() < pageLimit)
                            contentFullyLoaded = true;

                        // Only the first page (offset 0) gets the extra item, chosen from the
                        // serializable "seriaAppList" argument.
                        final SeriaAppInfo seriaAppInfo = (offset == 0) ? getSeriaAppForShow((ArrayList<SeriaAppInfo>)getArguments().getSerializable("seriaAppList")) : null;

                        getAdapter().setContentFullyLoaded(contentFullyLoaded);

                        // Offset grows by the page limit, not the item count, and before the UI
                        // update: 0 becomes 20 with a limit of 20. A pull refresh fetched from 0,
                        // so it leaves the offset alone.
                        if(!fromPullRefresh)
                            offset+=pageLimit;

                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The fragment may have been detached or its view destroyed while
                                // the request was running.
                                if(getActivity() == null || listView == null)
                                    return;

                                // The list shows only when the adapter holds more entries than
                                // this limit. With the inserted item the limit is 2, so one post
                                // plus that item still shows the empty layout.
                                int emptyCountLimit = 1;

                                if(fromPullRefresh) {
                                    getAdapter().prependItems((ArrayList) postList.items);
                                    listView.onRefreshComplete();
                                }
                                else
                                {
                                    getAdapter().addItems((ArrayList) postList.items);
                                    if(seriaAppInfo != null)
                                    {
                                        int seriaAppForShowPosition = 0;
                                        // The item goes at the branding secondary position when
                                        // branding is active and that position is below the post
                                        // count, otherwise at 0: position 3 with 10 posts gives 3,
                                        // with 2 posts gives 0.
                                        if(
                                                (postList.items != null)
                                                        && ADManager.getInstance().isBrandingAd()
                                                        && ((Branding) ADManager.getInstance().getAdNetwork("Branding")).getSecondaryPagePosition() < postList.items.size()
                                                )
                                            seriaAppForShowPosition = ((Branding) ADManager.getInstance().getAdNetwork("Branding")).getSecondaryPagePosition();

                                        getAdapter().addItem(seriaAppInfo, seriaAppForShowPosition);
                                        emptyCountLimit = 2;
                                    }

                                    setContentShown(true);
                                    // The rate-us check runs only after a normal page load, not
                                    // after a pull refresh.
                                    Application.getInstance().getRateUsManager().showIfAlreadyTime(getActivity());
                                }

                                if(getAdapter().getCount() > emptyCountLimit)
                                    showListView();
                                else
                                    showListViewEmptyLayout();
                            }
                        });

                }

                catch(Exception e)
                {

                    // Network, parse and API errors all end here; the message is tracked, and the
                    // error text is shown only if an activity is still attached.
                    e.printStackTrace();
                    Application.getInstance().getTracker().trackException(Tracker.TrackerName.APP_TRACKER, e.getMessage(), false);

                    if(getActivity() != null)
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setEmptyText(R.string.error_LoadingError);
                            setContentEmpty(true);
                            setContentShown(true);

                            // Ends any running pull-to-refresh animation after a failure.
                            listView.onRefreshComplete();
                        }
                    });
                }
            }
        }.start();

    }
    
    @Override
    public void onDestroy()
	{
		super.onDestroy();
	}
}
