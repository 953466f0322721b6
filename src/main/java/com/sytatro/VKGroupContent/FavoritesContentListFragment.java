/*
 * Shows the saved items of one favorites category page by page: loadContentPage reads a page from
 * FavoritesManager on a background thread and then appends it to the adapter on the UI thread. The
 * category comes from the fragment arguments under FIELD_NAME_CATEGORYID, defaulting to 0, and the
 * shared offset advances by pageLimit after each read. A short page marks the content as fully
 * loaded, and any exception produces a loading-error empty state.
 */
package com.sytatro.VKGroupContent;

import android.os.Bundle;

import com.sytatro.AD.ADManager;
import com.sytatro.VKGroupContent.entity.SeriaAppInfo;
import com.sytatro.VKGroupContent.utils.Tracker;

import java.util.ArrayList;

public class FavoritesContentListFragment extends AbstractContentListFragment {

	public static final String FIELD_NAME_CATEGORYID = "categoryId";

	/**
	 * Created lazily by getInstance; every caller gets the same fragment object.
	 */
	private static FavoritesContentListFragment instance;

	public static FavoritesContentListFragment getInstance() {
		if (instance == null) {
			instance = new FavoritesContentListFragment();
		}
		return instance;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Disables the base class's connectivity check; it is set before super.onActivityCreated
		// so the flag already holds during the base setup.
		checkInternetConnection = false;
		super.onActivityCreated(savedInstanceState);
		getAdapter().setMaxWidth(getFragmentWidth(true));
	}

	@Override
	protected UniversalContentListAdapter getAdapter() {
		if (adapter == null) {
			adapter = new UniversalContentListAdapter(getActivity());
		}

		return (UniversalContentListAdapter) adapter;
	}

	@Override
	public void init(Boolean reInit) {
		super.init(reInit);

	}

	@Override
	protected void loadContentPage() {
		setContentShown(false);
		Application
				.getInstance()
				.getTracker()
				.trackEvent(Tracker.TrackerName.APP_TRACKER, "loadPage",
						"favoriteContent", String.valueOf(offset), 1L);
		new Thread() {
			public void run() {

				try {
					int favCatId = getArguments().getInt(
							FavoritesContentListFragment.FIELD_NAME_CATEGORYID,
							0);

					FavoritesManager fm = Application.getInstance()
							.getFavoriteManager();

					final ArrayList<?> postList = fm.getFavoritesPage(
							favCatId, offset, pageLimit);
					// Fewer items than pageLimit ends loading, e.g. a limit of 20 with 7 items
					// returned; a page that exactly fills the limit keeps loading open, and the
					// next call then gets an empty page.
					adapter.setContentFullyLoaded(postList.size() < pageLimit);

					// The branding entry is added only before the first page (offset 0), and only
					// when ADManager reports branding ads.
					final SeriaAppInfo seriaAppInfo = ADManager.getInstance()
							.isBrandingAd() && offset == 0 ? new SeriaAppInfo()
							: null;

					// Advanced on the worker thread before the UI update runs, so the next call
					// asks for the following page.
					offset += pageLimit;

					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							if (seriaAppInfo != null) {
								adapter.addItem(seriaAppInfo);
							}

							adapter.addItems(postList);
							setContentShown(true);

							// The fragment may be detached by the time this runs, so the rate-us
							// prompt is shown only when an activity is still attached.
							if (getActivity() != null) {
								Application.getInstance().getRateUsManager()
										.showIfAlreadyTime(getActivity());
							}

						}
					});

				} catch (Exception e) {
					e.printStackTrace();
					Application
							.getInstance()
							.getTracker()
							.trackException(Tracker.TrackerName.APP_TRACKER,
									e.getMessage(), false);

					if (getActivity() != null) {
						getActivity().runOnUiThread(new Runnable() {
							public void run() {
								setEmptyText(R.string.error_LoadingError);
								setContentEmpty(true);
								setContentShown(true);
							}
						});
					}
				}
			}
		}.start();
	}

}
