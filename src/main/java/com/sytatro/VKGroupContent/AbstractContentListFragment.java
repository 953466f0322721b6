/*
 * Base for paged list screens built on a pull-to-refresh list. onCreateView inflates the layout
 * and finds the list, the empty-state layout and the ad container. onActivityCreated then either
 * shows a no-internet empty state, or attaches the subclass adapter, restores saved items and
 * offset, and calls super, which reaches init(false). init loads the first page only when the
 * adapter is effectively empty, and the adapter's next button loads further pages through
 * loadContentPage. The adapter items, the fully-loaded flag, offset and list scroll state are
 * saved across recreation. Ad manager pause, resume and release follow the fragment lifecycle.
 */
package com.sytatro.VKGroupContent;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.sytatro.AD.ADManager;
import com.sytatro.VKGroupContent.utils.Utils;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 *全ての画面リストのスーパークラス <br/>
 */
public abstract class AbstractContentListFragment extends
        AbstractContentFragment {

    // getListパラメーター
    protected int offset = 0;
    /**
     * Page size passed down to subclasses, alongside offset, for loading pages.
     */
    protected int pageLimit = Constants.DEFAULT_PAGE_LIMIT;

    // リストカスタム属性
    protected PullToRefreshListView listView;
    /**
     * clearFragment acts only on this field, not on getAdapter(), so it resets nothing until a
     * subclass assigns it.
     */
    protected ListAdapter adapter;
    protected View fragmentView;
    protected LinearLayout listViewEmptyLayout;
    protected LinearLayout adMobLayout;

    // オプション
    protected Boolean checkInternetConnection = true;

    // 保存フィールド
    public final static String FIELD_LISTVIEW_STATE = "listViewState";
    public final static String FIELD_ADAPTER_ISFULLYLOADED = "listViewAdapterIsFullyLoaded";
    public final static String FIELD_OFFSET = "offset";
    public final static String FIELD_ADAPTER_ITEMS = "listViewAdapterItems";

    protected void createFragmentView(LayoutInflater inflater) {
        // Inflated without a parent; onActivityCreated later hands it to setContentView.
        fragmentView = inflater.inflate(R.layout.fragment_groupcontentlist,
                null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        createFragmentView(inflater);

        listView = (PullToRefreshListView) fragmentView
                .findViewById(R.id.listView);
        listViewEmptyLayout = (LinearLayout) fragmentView
                .findViewById(R.id.listViewEmptyLayout);

        adMobLayout = (LinearLayout) fragmentView.findViewById(R.id.adMobLayout);

        // Returns the progress fragment's own container; fragmentView is attached to it in
        // onActivityCreated.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Restores adapter items and the fully-loaded flag first, then applies the list's saved scroll
     * state, the offset and the superclass's selected fragment. A null bundle leaves everything as
     * it is.
     */
    protected void restoreSavedInsatnceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            getAdapter().setItems(
                    (ArrayList) savedInstanceState
                            .getSerializable(FIELD_ADAPTER_ITEMS));
            getAdapter().setContentFullyLoaded(
                    savedInstanceState.getBoolean(
                            FIELD_ADAPTER_ISFULLYLOADED, false));

            listView.getRefreshableView().onRestoreInstanceState(
                    savedInstanceState.getParcelable(FIELD_LISTVIEW_STATE));

            // Falls back to 0 when the key is absent.
            offset = savedInstanceState.getInt(FIELD_OFFSET);

            super.restoreSavedInstanceState(savedInstanceState);
        }
    }

    /**
     * Scroll state is skipped once onDestroy has nulled listView, but items, the flag and offset
     * are always written. This needs a non-null adapter from getAdapter().
     */
    protected void fillSaveStateBundle(Bundle outState) {
        if (listView != null) {
            outState.putParcelable(FIELD_LISTVIEW_STATE, listView
                    .getRefreshableView().onSaveInstanceState());
        }
        outState.putSerializable(FIELD_ADAPTER_ITEMS, getAdapter()
                .getContentList());
        outState.putBoolean(FIELD_ADAPTER_ISFULLYLOADED, getAdapter().isFullyLoaded);
        outState.putInt(FIELD_OFFSET, offset);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.devspark.progressfragment.ProgressFragment#onSaveInstanceState(android
     * .os.Bundle)
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        fillSaveStateBundle(outState);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.devspark.progressfragment.ProgressFragment#setContentShown(boolean)
     */
    @Override
    public void setContentShown(boolean shown) {
        // Ignored before the view exists or after onDestroy has released the list.
        if (listView == null || getView() == null) {
            return;
        }

        super.setContentShown(shown);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.devspark.progressfragment.ProgressFragment#setContentEmpty(boolean)
     */
    @Override
    public void setContentEmpty(boolean isEmpty) {
        if (getView() == null)
            return;
        super.setContentEmpty(isEmpty);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.sytatro.VKGroupContent.AbstractContentFragment#onActivityCreated(android
     * .os.Bundle)
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        // Must come first, so the progress fragment hosts fragmentView in both branches.
        setContentView(fragmentView);

        // Without a network, super still runs, and through it init(false), before the no-internet
        // text and empty state are shown.
        if (checkInternetConnection && !Utils.isNetworkAvailable()) {
            super.onActivityCreated(savedInstanceState);
            setEmptyText(R.string.error_NoInternet);
            setContentEmpty(true);
            setContentShown(true);
        } else {
            ADManager.getInstance().precacheInterstitial(getActivity());

            showListView();

            // The adapter's next button loads the following page.
            getAdapter().setNextButtonCliCkListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    loadContentPage();

                }
            });

            getAdapter().setContext(getActivity());
            listView.setAdapter(getAdapter());

            // Runs before super, so init(false) sees the restored items and skips reloading. For
            // example, 20 restored rows go straight to setContentShown(true).
            restoreSavedInsatnceState(savedInstanceState);

            // Must precede the banner, because AbstractFragment.onActivityCreated recomputes
            // fragmentWidth, and showBanner uses that width.
            super.onActivityCreated(savedInstanceState);

            // Inicializamos el banner
            ADManager.getInstance().showBanner(getActivity(), adMobLayout, fragmentWidth);
        }
    }

    protected void showListView() {
        listView.setVisibility(View.VISIBLE);
        listViewEmptyLayout.setVisibility(View.GONE);
    }

    protected void showListViewEmptyLayout() {
        listView.setVisibility(View.GONE);
        listViewEmptyLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Resets paging to 0, empties the adapter, and detaches and reattaches it so the list redraws
     * from the start.
     */
    @Override
    public void clearFragment() {
        super.clearFragment();

        offset = 0;

        if (adapter != null) {
            adapter.clear();

            if (listView != null) {
                listView.setAdapter(null);
                listView.setAdapter(adapter);
            }
        }
    }

    /**
     * Loads the first page unless the adapter already holds content.
     **/
    @Override
    public void init(Boolean reInit) {

        // When reInit is true, the old content is cleared first. A count of 0 or 1 counts as no
        // content and calls loadContentPage; otherwise the existing content is shown.
        super.init(reInit);

        if (reInit)
            clearFragment();

        if (getAdapter().getCount() <= 1) {
            loadContentPage();
        } else {
            setContentShown(true);
        }
    }

    /**
     * Called from init and from the adapter's next button.
     */
    protected abstract void loadContentPage();

    /**
     * This method must return a valid instance of ListAdapter.
     **/
    protected abstract ListAdapter getAdapter();

    @Override
    public void onClick(View view) {
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Fragment#onPause()
     */
    @Override
    public void onPause() {
        // Ads are paused before the fragment pauses and resumed only after it resumes.
        ADManager.getInstance().pause();
        super.onPause();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Fragment#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();
        ADManager.getInstance().resume();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.support.v4.app.Fragment#onDestroy()
     */
    @Override
    public void onDestroy() {
        // Detaching the adapter and nulling listView makes setContentShown and fillSaveStateBundle
        // skip the list afterwards. Ads are released and the image loader's memory cache is
        // emptied before super.onDestroy.
        if (listView != null) {
            listView.setAdapter(null);
            listView.destroyDrawingCache();
            listView = null;
        }
        
        ADManager.getInstance().release();
        ImageLoader.getInstance().clearMemoryCache();
        
        System.gc();

        super.onDestroy();
    }

}
