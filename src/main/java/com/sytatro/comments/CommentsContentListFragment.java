/*
 * Shows the comments of one content item, whose id and type come from the fragment arguments, as a
 * list that grows a page at a time, with a form for a new comment above it. loadContentPage
 * fetches the page at offset on a background thread, parses it into CommentInfo objects, moves
 * offset on by pageLimit and hands the page to CommentsAdapter on the UI thread. A comment posted
 * through the form goes to the top of the adapter and moves offset on by one. This keeps the next
 * request in step with what the server already holds.
 */
package com.sytatro.comments;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytatro.VKGroupContent.AbstractContentListFragment;
import com.sytatro.VKGroupContent.Application;
import com.sytatro.VKGroupContent.Constants;
import com.sytatro.VKGroupContent.ListAdapter;
import com.sytatro.VKGroupContent.R;
import com.sytatro.VKGroupContent.utils.Tracker;
import com.sytatro.comments.views.AddCommentView;
import com.sytatro.usercontent.AppApiException;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Comments of one post from the content server, newest first and page by page, with the form for
 * adding a comment above the list.
 */
public class CommentsContentListFragment extends AbstractContentListFragment {

	public static final String FIELD_CONTENTID = "contentId";
	public static final String FIELD_CONTENTTYPE = "contentType";

	private static CommentsContentListFragment instance;

	/**
	 * The instance is created on the first call and handed out after that, so the adapter and form
	 * fields live as long as it does.
	 */
	public static CommentsContentListFragment getInstance() {
		if (instance == null) {
			instance = new CommentsContentListFragment();
		}
		return instance;
	}

	/**
	 * The holder comes from the fragment view, and the form inside it is replaced whenever init
	 * needs a new one.
	 */
	protected LinearLayout addCommentLayout;
	protected AddCommentView addCommentView;

	@Override
	protected void createFragmentView(LayoutInflater inflater) {
		fragmentView = inflater.inflate(R.layout.fragment_comments, null);
		addCommentLayout = (LinearLayout) fragmentView.findViewById(R.id.addCommentLayout);
		// A new view needs a new form, built in init once the activity is there.
		addCommentView = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		// Comments come only page by page through the next-page button.
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
		return v;
	}

	@Override
	protected CommentsAdapter getAdapter() {
		// The adapter is created once and kept across views, so comments already loaded stay in it
		// while the fragment lives.
		if (adapter == null) {
			adapter = new CommentsAdapter(getActivity());
		}
		return (CommentsAdapter) adapter;
	}

	@Override
	public void init(Boolean reInit) {
		// The form is built before the base init runs. It is built only for new arguments or after
		// createFragmentView cleared it, so an ordinary init keeps the typed text.
		if (reInit || addCommentView == null) {
			prepareAddCommentView();
		}
		super.init(reInit);
	}

	protected void prepareAddCommentView() {
		// Drops the previous form so the holder never shows two.
		addCommentLayout.removeAllViews();
		// The form gets the same content id and type as the list, so a comment it posts belongs to
		// the item being shown.
		addCommentView = new AddCommentView(getActivity(), getArguments().getString(FIELD_CONTENTID), getArguments().getString(FIELD_CONTENTTYPE));
		addCommentView.setOnAddListener(new AddCommentView.OnAdd() {
			@Override
			public void onAdd(CommentInfo comment) {
				// The new comment is the newest on the server too, so later pages start one further.
				offset++;
				getAdapter().addItem(comment, 0);
				// The answer can come after the view is destroyed; the comment is still in the
				// adapter for the next view.
				if (listView != null) {
					showListView();
					// Scrolls to the new comment at the top.
					listView.getRefreshableView().setSelection(0);
				}
			}
		});
		addCommentView.setOnCancelListener(new AddCommentView.OnCancel() {
			@Override
			public void onCancel() {
				// Cancel drops the typed text; the form's watcher updates the counter.
				((EditText) addCommentView.findViewById(R.id.commentEdit)).setText("");
				addCommentView.prepareView();
			}
		});
		addCommentView.prepareView();
		addCommentLayout.addView(addCommentView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * The placeholders take content id, content type, offset and page size in that order. With
	 * offset 40 and pageLimit 20, the request asks for the third page.
	 */
	protected String getUrl() {
		return String.format(Constants.URL_GET_COMMENTS,
				getArguments().getString(FIELD_CONTENTID),
				getArguments().getString(FIELD_CONTENTTYPE),
				offset,
				pageLimit);
	}

	@Override
	protected void loadContentPage() {
		// The list stays hidden behind the progress state until the success or error handler shows
		// it again.
		setContentShown(false);
		Application.getInstance().getTracker().trackEvent(Tracker.TrackerName.APP_TRACKER, "loadPage", "comments", String.valueOf(offset), 1L);

		// Network and parsing run off the UI thread; each view change goes back through
		// runOnUiThread.
		new Thread() {
			public void run() {
				try {
					JSONObject apiJsonObj = Application.getInstance().getVKApi().getUrlLoader().loadUrlJSONObjectData(getUrl());

					// An error object in the answer becomes an AppApiException. The catch below
					// handles it like a network failure.
					if (!apiJsonObj.isNull("error"))
						throw new AppApiException(apiJsonObj.getJSONObject("error").optInt("code"),
								apiJsonObj.getJSONObject("error").optString("message"),
								apiJsonObj.getJSONObject("error").optString("field_name"),
								apiJsonObj.getJSONObject("error").optString("field_value"));

					JSONArray data = apiJsonObj.getJSONArray("data");
					// Missing fields come out as empty strings and created as 0, since optString
					// and optLong are used.
					final ArrayList<CommentInfo> comments = new ArrayList<CommentInfo>(data.length());
					for (int i = 0; i < data.length(); i++) {
						JSONObject item = data.getJSONObject(i);
						CommentInfo comment = new CommentInfo();
						comment.id = item.optString("id");
						comment.accountId = item.optString("account_id");
						comment.fullName = item.optString("full_name");
						comment.avatarUrl = item.optString("avatar_url");
						comment.comment = item.optString("comment");
						comment.created = item.optLong("created");
						comments.add(comment);
					}

					// A page shorter than pageLimit is the last one.
					getAdapter().setContentFullyLoaded(comments.size() < pageLimit);
					// offset moves by a whole page even when fewer comments came, e.g. from 0 to
					// 20 after a page of 7. The adapter is marked fully loaded in that case.
					offset += pageLimit;

					if (getActivity() != null) {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// The fragment can be detached, or its view destroyed, while the
								// request runs. The page is then dropped here, though offset has
								// already moved on.
								if (getActivity() == null || listView == null)
									return;

								getAdapter().addItems(comments, true);
								setContentShown(true);

								if (getAdapter().getCount() > 1)
									showListView();
								else
									showListViewEmptyLayout();
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
					// The exception's message goes to the tracker as a non-fatal exception.
					Application.getInstance().getTracker().trackException(Tracker.TrackerName.APP_TRACKER, e.getMessage(), false);

					if (getActivity() != null) {
						getActivity().runOnUiThread(new Runnable() {
							public void run() {
								// Any failure, parsing included, ends in the same error text in
								// place of the list.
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

	/**
	 * Comment rows: author, avatar, date and text.
	 */
	protected static class CommentsAdapter extends ListAdapter {

		public CommentsAdapter(android.content.Context ctx) {
			super(ctx);
		}

		@Override
		protected Boolean isSkippedItem(Object item) {
			// Returns false for every item, so no comment is left out.
			return false;
		}

		@Override
		protected View getADView() {
			// Ad rows get an empty layout, and fillADView leaves it unchanged, so an ad slot shows
			// nothing.
			return new LinearLayout(ctx);
		}

		@Override
		protected View fillADView(int position, View convertView, Object json) {
			return convertView;
		}

		@Override
		protected View getContentView() {
			return inflater.inflate(R.layout.comments_item, null);
		}

		@Override
		protected View fillContentView(int position, View convertView, Object item) {
			// Rows are recycled, so every field is set again for each comment. created is in
			// seconds, hence the factor 1000: 1400000000 becomes 1400000000000 ms, shown in the
			// device's date format and then its time format.
			CommentInfo comment = (CommentInfo) item;
			((TextView) convertView.findViewById(R.id.commentAuthorView)).setText(comment.fullName);
			((TextView) convertView.findViewById(R.id.commentDateView)).setText(
					DateFormat.getDateFormat(ctx).format(new Date(comment.created * 1000)) + " "
					+ DateFormat.getTimeFormat(ctx).format(new Date(comment.created * 1000)));
			((TextView) convertView.findViewById(R.id.commentTextView)).setText(comment.comment);
			ImageView avatarView = (ImageView) convertView.findViewById(R.id.commentAvatarView);
			// Clears the picture this recycled row showed before. A comment without an avatar then
			// stays blank, and the old face is not shown while a new image loads.
			avatarView.setImageDrawable(null);
			if (comment.avatarUrl != null && comment.avatarUrl.length() > 0) {
				ImageLoader.getInstance().displayImage(comment.avatarUrl, avatarView);
			}
			return convertView;
		}

		@Override
		public void prependItem(Object item) {
			addItem(item, 0);
		}

		@Override
		public void prependItems(ArrayList<? extends Object> items) {
			// The whole batch goes in at the top in its own order with a single refresh, instead
			// of one addItem per item.
			contentList.addAll(0, items);
			notifyDataSetChanged();
		}
	}
}
