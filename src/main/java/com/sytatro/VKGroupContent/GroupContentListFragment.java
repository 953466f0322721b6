package com.sytatro.VKGroupContent;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ListView;

import com.sytatro.AD.ADManager;
import com.sytatro.AD.networks.Branding;
import com.sytatro.VKGroupContent.dialogs.DialogManager;
import com.sytatro.VKGroupContent.entity.GroupInfo;
import com.sytatro.VKGroupContent.entity.SeriaAppInfo;
import com.sytatro.VKGroupContent.utils.Tracker;
import com.sytatro.VKGroupContent.utils.Utils;
import com.sytatro.usercontent.AddNewContentFragment;
import com.sytatro.vkapi.classes.MethodParams.Wall;
import com.sytatro.vkapi.classes.MethodResponse.Post;
import com.sytatro.vkapi.classes.MethodResponse.WallGet;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Random;

/**
 * Feed of the walls of the groups in the "groups" argument. Every group's wall is read with
 * wall.get from the same offset, pageLimit posts each, and the pages are merged newest first.
 */
public class GroupContentListFragment extends AbstractContentListFragment {

	protected static final int MENU_ITEM_ADDNEWCONTENT = 1;

	private static GroupContentListFragment instance;

	/**
	 * A single instance is kept and reused across calls.
	 */
	public static GroupContentListFragment getInstance() {
		// Every call returns the same object, so fields such as offset stay until the base init
		// resets them.
		if (instance == null) {
			instance = new GroupContentListFragment();
		}
		return instance;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The interstitial precached earlier is shown when a feed opens (ADManager keeps the
		// period); the base then precaches the next one.
		if (savedInstanceState == null && Utils.isNetworkAvailable()) {
			ADManager.getInstance().showInterstitial(getActivity());
		}

		super.onActivityCreated(savedInstanceState);

		// Rows size their images to this width.
		getAdapter().setMaxWidth(getFragmentWidth(true));

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull reads from offset 0 and prepends, without moving offset.
				loadContentPage(true);
			}
		});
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
		// The arguments may have changed (another group list), so the page size is worked out
		// again before the base loads the first page.
		recalsPageLimit();
		super.init(reInit);
	}

	@SuppressWarnings("unchecked")
	protected ArrayList<GroupInfo> getGroups() {
		// Null when the arguments hold no "groups".
		return (ArrayList<GroupInfo>) getArguments().getSerializable("groups");
	}

	/**
	 * Every group gives pageLimit posts a page, so the merged page stays near the default size:
	 * with a default of 20 and 4 groups, each wall gives 5 posts.
	 */
	protected void recalsPageLimit() {
		ArrayList<GroupInfo> groups = getGroups();
		pageLimit = Constants.DEFAULT_PAGE_LIMIT;
		if (groups != null && groups.size() > 1) {
			// Integer division: 3 groups give 6 posts each (18 a page), and more than 20 groups
			// still give 1 each.
			pageLimit = Math.max(1, Constants.DEFAULT_PAGE_LIMIT / groups.size());
		}
	}

	/**
	 * With Branding ads on, the row is the Branding banner (the adapter fills it); otherwise one of
	 * the seria apps is picked at random, or null when there are none.
	 */
	protected SeriaAppInfo getSeriaAppForShow(ArrayList<SeriaAppInfo> seriaApps) {
		if (ADManager.getInstance().isBrandingAd()) {
			// An empty SeriaAppInfo marks the row that the adapter fills with the Branding banner.
			return new SeriaAppInfo();
		}
		if (seriaApps == null || seriaApps.size() == 0) {
			return null;
		}
		// Any app is picked with equal chance.
		return seriaApps.get(new Random().nextInt(seriaApps.size()));
	}

	@Override
	protected void loadContentPage() {
		loadContentPage(false);
	}

	/**
	 * Reads one page of every group's wall in a background thread. A pull-to-refresh reads from
	 * offset 0 and prepends the new posts; a normal page is appended and moves the offset on.
	 */
	protected void loadContentPage(final Boolean fromPullRefresh) {
		final ArrayList<GroupInfo> groups = getGroups();
		@SuppressWarnings("unchecked")
		final ArrayList<SeriaAppInfo> seriaApps = (ArrayList<SeriaAppInfo>) getArguments().getSerializable("seriaAppList");
		// Fixed before the thread starts. offset itself moves on only after a normal page has been
		// read.
		final int pageOffset = fromPullRefresh ? 0 : offset;

		// Skip rules are per group: whether posts with links are dropped and an extra pattern.
		HashMap<Integer, GroupInfo> skipLinkGroups = new HashMap<Integer, GroupInfo>();
		if (groups != null) {
			for (int i = 0; i < groups.size(); i++) {
				// When two groups share an id, the later one's rules replace the earlier.
				skipLinkGroups.put(groups.get(i).id, groups.get(i));
			}
		}
		// The adapter receives the rules before any posts of this page reach it.
		getAdapter().setSkipLinkGroups(skipLinkGroups);

		if (!fromPullRefresh) {
			setContentShown(false);
			Application.getInstance().getTracker().trackEvent(Tracker.TrackerName.APP_TRACKER, "loadPage", "groupContent", String.valueOf(offset), 1L);
		} else
			Application.getInstance().getTracker().trackEvent(Tracker.TrackerName.APP_TRACKER, "loadPage", "groupContent", "pullRefresh", 1L);

		new Thread() {
			@SuppressWarnings("unchecked")
			public void run() {
				try {
					final ArrayList<Post> postList = new ArrayList<Post>();
					// Starts true and becomes false as soon as any wall has more posts.
					Boolean contentFullyLoaded = true;

					// The walls are read one after another, and a failure on any of them drops the
					// whole page.
					for (int i = 0; i < groups.size(); i++) {
						Wall.get methodParams = new Wall.get();
						// A group's wall has the negated group id as its owner.
						methodParams.owner_id = -groups.get(i).id;
						methodParams.offset = pageOffset;
						methodParams.count = pageLimit;
						methodParams.filter = Wall.get.FILTER_OWNER;

						WallGet response = (WallGet) Application.getInstance().getVKApi().api(methodParams);
						if (response.items != null) {
							postList.addAll((Collection<Post>) response.items);
						}
						// The feed ends only when every wall has no posts past this page.
						if (pageOffset + pageLimit < response.count) {
							contentFullyLoaded = false;
						}
					}

					// Newest first across all groups.
					Collections.sort(postList, new Comparator<Post>() {
						@Override
						public int compare(Post a, Post b) {
							// Descending by date. Collections.sort is stable, so posts with equal
							// dates keep their read order.
							return b.date < a.date ? -1 : (b.date == a.date ? 0 : 1);
						}
					});

					// The app promotion is chosen only for the first page.
					final SeriaAppInfo seriaAppInfo = (!fromPullRefresh && pageOffset == 0) ? getSeriaAppForShow(seriaApps) : null;

					if (!fromPullRefresh) {
						getAdapter().setContentFullyLoaded(contentFullyLoaded);
						// offset moves on by pageLimit, not by the merged size, because every wall
						// is read from the same offset.
						offset += pageLimit;
					}

					Activity activity = getActivity();
					if (activity == null) {
						// With no activity the page is dropped, though offset has already moved
						// on.
						return;
					}
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The fragment may be detached by the time this runs.
							if (getActivity() == null || listView == null) {
								return;
							}

							if (fromPullRefresh) {
								getAdapter().prependItems(postList);
								listView.onRefreshComplete();
							} else {
								getAdapter().addItems(postList);
								if (seriaAppInfo != null) {
									int seriaAppForShowPosition = 0;
									// The Branding position is used only when it falls inside the
									// shown posts; otherwise the row goes to the top.
									if (ADManager.getInstance().isBrandingAd()
											&& ((Branding) ADManager.getInstance().getAdNetwork("Branding")).getSecondaryPagePosition() < getAdapter().getContentList().size()) {
										seriaAppForShowPosition = ((Branding) ADManager.getInstance().getAdNetwork("Branding")).getSecondaryPagePosition();
									}
									getAdapter().addItem(seriaAppInfo, seriaAppForShowPosition);
								}

								setContentShown(true);
								// Only after a normal page, never after a pull.
								Application.getInstance().getRateUsManager().showIfAlreadyTime(getActivity());
							}
						}
					});

				} catch (Exception e) {
					e.printStackTrace();
					Application.getInstance().getTracker().trackException(Tracker.TrackerName.APP_TRACKER, e.getMessage(), false);

					Activity activity = getActivity();
					if (activity != null) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (listView == null) {
									return;
								}
								// The error is shown as the list's empty text, and
								// onRefreshComplete ends a pull that is in progress.
								setEmptyText(R.string.error_LoadingError);
								setContentEmpty(true);
								setContentShown(true);

								listView.onRefreshComplete();
							}
						});
					}
				}
			}
		}.start();
	}

	/**
	 * Only shown when a subclass turns the options menu on (the category feed).
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		MenuItem item = menu.add(Menu.NONE, MENU_ITEM_ADDNEWCONTENT, Menu.NONE, R.string.fragmentGroupList_buttonAddNewContent);
		item.setIcon(R.drawable.button_upload);
		MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == MENU_ITEM_ADDNEWCONTENT) {
			showAddNewContentFragment();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Opens the form for a new post with the categories this feed was given; it needs a
	 * signed-in account, otherwise the sign-in prompt is shown.
	 */
	protected void showAddNewContentFragment() {
		if (!Application.getInstance().getVKApi().getVkAccount().isAuthorized()) {
			DialogManager.showRequireAuth(getActivity());
			return;
		}

		Bundle bundle = new Bundle();
		bundle.putString("fragmentTitle", getString(R.string.fragmentAddNewContent_Title));
		// Passed on as given; it is null when this feed got no "categories".
		bundle.putSerializable("categories", getArguments().getSerializable("categories"));
		bundle.putBoolean("fragmentCanClear", true);

		showFragment(AddNewContentFragment.class, bundle);
	}
}
