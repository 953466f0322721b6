/*
 * Base adapter for lists that show content rows, ad rows and a trailing next-page button. The raw
 * contentList holds subclass objects, getCount reports one row more than it holds, and
 * getItemViewType decides per position which kind of row it is. getView creates a view through the
 * matching get hook only when no convertView is given, then always passes the item to the matching
 * fill hook. Subclasses supply the content and ad views and the skip and prepend rules.
 */
package com.sytatro.VKGroupContent;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;

import com.sytatro.VKGroupContent.utils.Tracker;
import com.sytatro.VKGroupContent.utils.Utils;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONObject;

public abstract class ListAdapter extends BaseAdapter {
	/**
	 * ITEM, AD and BUTTON are 0, 1 and 2, inside the 0 to TYPE_MAX_COUNT-1 range that ListView
	 * requires of view types.
	 */
	protected static final int TYPE_ITEM = 0x0000;
	protected static final String AD_OBJ = "adObj";
	protected static final int TYPE_AD = 0x0001;
	protected static final int TYPE_BUTTON = 0x0002;
	protected static final int TYPE_MAX_COUNT = 3;
	protected ArrayList contentList;
	protected LayoutInflater inflater;
	protected Context ctx;
	protected Boolean isFullyLoaded = false;

	public ListAdapter(Context ctx) {
		super();
		setContext(ctx);
		contentList = new ArrayList();
		inflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		clear();
	}

	public void setContentFullyLoaded(Boolean isFullyLoaded) {
		this.isFullyLoaded = isFullyLoaded;
	}

	public void setContext(Context ctx) {
		this.ctx = ctx;
	}

	public void clear() {
		contentList.clear();
		notifyDataSetChanged();
	}

	public ArrayList<? extends Object> getContentList() {
		return this.contentList;
	}

	@Override
	public int getItemViewType(int position) {
		// With three items, positions 0 to 2 are items, or ads when the entry is a JSONObject, and
		// position 3 is the button; an empty list has a count of 1 and its single row is an ad
		// row, not the button.
		int type = TYPE_ITEM;
		if (position >= contentList.size() && contentList.size() > 0)
			type = TYPE_BUTTON;
		else if (contentList.size() == 0) {
			type = TYPE_AD;
		} else
			try {
				if (contentList.get(position) instanceof JSONObject) {
					type = TYPE_AD;
				}
			} catch (Exception e) {
			}
		return type;
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_MAX_COUNT;
	}

	public void setItems(ArrayList<? extends Object> array) {
		// The caller's list becomes the adapter's own list, so later adds and removes here change
		// that same list.
		contentList = array;
		notifyDataSetChanged();
	}

	public void removeItem(int position) {
		// Positions at or past the end, such as the button row, are ignored.
		if (position < contentList.size()) {
			contentList.remove(position);
			notifyDataSetChanged();
		}
	}

	/**
	 * Add items with ad cells enabled.
	 */
	public void addItems(ArrayList<? extends Object> array) {
		this.addItems(array, false);
	}

	public void addItems(ArrayList<? extends Object> array, Boolean disableAd) {
		try {
			int AD_CELL_POSITION = 10;
			int currentPosition = 0;
			JSONObject adJSON = new JSONObject();
			adJSON.put(AD_OBJ, true);

			for (int i = 0; i < array.size(); i++) {
				currentPosition++;

				// Items the subclass marks as skipped are dropped; the rest are appended in their
				// incoming order.
				if (!isSkippedItem(array.get(i))) {
					contentList.add(array.get(i));
					if (!disableAd) {

						if (currentPosition == AD_CELL_POSITION)
							currentPosition = 0;
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			// A failure part way leaves the items added so far in place, and the notify below
			// still runs so they are shown.
			Application.getInstance().getTracker()
					.trackException(Tracker.TrackerName.APP_TRACKER, e.getMessage(), false);
		}
		notifyDataSetChanged();
	}

	public void addItem(Object item) {
		contentList.add(item);
		notifyDataSetChanged();
	}

	public void addItem(Object item, int index) {
		contentList.add(index, item);
		notifyDataSetChanged();
	}

	protected abstract Boolean isSkippedItem(Object item);

	public int getCount() {
		int ret = 1;
		try {
			// One extra row for the next-page button: three items give a count of 4.
			ret = contentList.size() + 1;
		} catch (Exception e) {
			System.out.print(e.getMessage());
		}
		return ret;
	}

	public Object getItem(int position) {
		Object ret = null;
		try {
			// The button row and other out-of-range positions yield null instead of throwing, and
			// that null is what the fill hooks receive.
			ret = contentList.get(position);
		} catch (Exception e) {
		}
		return ret;
	}

	public Boolean setItem(int position, Collection<Object> obj) {
		Boolean ret;
		try {
			// Inserts rather than replaces; an out-of-range position returns false and leaves the
			// list unchanged.
			contentList.add(position, obj);
			ret = true;
			notifyDataSetChanged();
		} catch (Exception e) {
			ret = false;
		}
		return ret;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	protected View getViewByType(int type, View convertView) {
		View ret = convertView;
		switch (type) {
		case TYPE_ITEM:
			ret = getContentView();
			break;
		case TYPE_BUTTON:
			ret = getButtonView();
			break;
		case TYPE_AD:
			ret = getADView();
			break;
		default:
			break;
		}
		return ret;
	}

	protected View fillViewByType(int type, int position, View convertView,
			Object jObj) {
		View ret;
		switch (type) {
		case TYPE_ITEM:
			ret = fillContentView(position, convertView, jObj);
			break;
		case TYPE_BUTTON:
			ret = fillButtonView(position, convertView, jObj);
			break;
		case TYPE_AD:
			ret = fillADView(position, convertView, jObj);
			break;
		default:
			ret = convertView;
			break;
		}
		return ret;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		System.out.println("getView " + position + " " + convertView);
		if (convertView == null) {
			// ListView hands back a recycled view only for the same view type, so a reused view
			// already suits the fill hook chosen by type.
			convertView = getViewByType(type, convertView);
		}
		// Set data
		Object jObj = getItem(position);
		fillViewByType(type, position, convertView, jObj);
		return convertView;
	}

	protected abstract View getADView();

	protected abstract View fillADView(int position, View convertView,
			Object json);

	protected abstract View getContentView();

	protected abstract View fillContentView(int position, View convertView,
			Object item);

	public abstract void prependItem(Object item);

	public abstract void prependItems(ArrayList<? extends Object> items);

	/**
	 * Next page button section
	 */
	protected View.OnClickListener nextButtonClickListener;

	public void setNextButtonCliCkListener(View.OnClickListener listener) {
		nextButtonClickListener = listener;
	}

	protected View getButtonView() {
		LinearLayout ln = new LinearLayout(ctx);
		// When fully loaded at creation the row is an empty layout with no button; the flag is
		// read here only when the view is made, so fillButtonView hides or shows the row by
		// visibility when the flag changes later.
		if (!isFullyLoaded) {
			inflater.inflate(R.layout.button, ln);
			Button next = (Button) ln.findViewById(R.id.button1);
			next.setText(R.string.fragmentGroupContentList_ButtonNextPage);
			next.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.topMargin = Utils.convertDpToPixel(10, ctx);
			next.setLayoutParams(lp);
			if (nextButtonClickListener != null)
				next.setOnClickListener(nextButtonClickListener);
		}
		return ln;
	}

	protected View fillButtonView(int position, View convertView, Object json) {
		if (isFullyLoaded) {
			convertView.setVisibility(View.GONE);
		} else {
			convertView.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

}
