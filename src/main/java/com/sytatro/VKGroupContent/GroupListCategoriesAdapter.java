/*
 * Lists group categories: each GroupInfo in the inherited list is shown in a CategoryItemView that
 * carries the shared click listener. getCount returns only the list size, so unlike the base count
 * there is no extra next-page row, and the ad view is an empty LinearLayout. The prepend methods
 * add newer groups at the head and stop at the id that is already first in the list.
 */
package com.sytatro.VKGroupContent;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.sytatro.VKGroupContent.entity.GroupInfo;
import com.sytatro.VKGroupContent.views.CategoryItemView;

import java.util.ArrayList;

public class GroupListCategoriesAdapter extends ListAdapter {

	protected View.OnClickListener onClickListener;

	public GroupListCategoriesAdapter(Context ctx) {
		super(ctx);
	}

	public int getCount() {
		int ret = 0;
		try {
			ret = contentList.size();
		} catch (Exception e) {
			System.out.print(e.getMessage());
		}
		return ret;
	}

	public void setOnClickListener(View.OnClickListener listener) {
		onClickListener = listener;
	}

	@Override
	protected Boolean isSkippedItem(Object item) {
		return false;
	}

	@Override
	protected View getContentView() {
		CategoryItemView v = new CategoryItemView(ctx);
		if (onClickListener != null) {
			v.setOnClickListener(onClickListener);
		}
		// Every row gets the same id, taken from GroupListFragment.
		v.setId(GroupListFragment.CATEGORYITEM_ID);
		v.disableIconPadding();
		return v;
	}

	@Override
	protected View fillContentView(int position, View convertView, Object item) {
		((CategoryItemView) convertView).fill((GroupInfo) item);
		return convertView;
	}

	@Override
	protected View getADView() {
		return new LinearLayout(ctx);
	}

	@Override
	protected View fillADView(int position, View convertView, Object json) {
		return convertView;
	}

	@Override
	protected View fillViewByType(int type, int position, View convertView,
			Object jObj) {
		return super.fillViewByType(type, position, convertView, jObj);
	}

	@Override
	public void prependItem(Object item) {
		// Only the current first item is compared, so an item matching a later entry is still
		// inserted; null is ignored.
		if (item != null
				&& (contentList.size() <= 0 
				|| ((GroupInfo) item).id != ((GroupInfo) contentList.get(0)).id)) {
			contentList.add(0, item);
			notifyDataSetChanged();
		}
	}

	@Override
	public void prependItems(ArrayList<? extends Object> items) {
		if (items.size() == 0)
			return;
		Boolean isUpdated = false;
		// Populate content list
		if (contentList.size() > 0) {
			int firstId = ((GroupInfo) contentList.get(0)).id;
			// Inserts at index i to keep the incoming order and stops at the first incoming id
			// equal to the current head: list [5,4] with items [7,6,5,4] becomes [7,6,5,4].
			for (int i = 0; i < items.size()
					&& firstId != ((GroupInfo) items.get(i)).id; i++) {
				if (!isSkippedItem(items.get(i))) {
					contentList.add(i, items.get(i));
					isUpdated = true;
				}
			}
			if (isUpdated)
				notifyDataSetChanged();
		} else {
			// An empty list has no head id to compare against, so all items are appended through
			// the base addItems.
			addItems(items);
		}

	}
}
