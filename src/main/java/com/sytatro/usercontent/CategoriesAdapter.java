/*
 * Single-choice adapter over GroupInfo items. Each row view stores its position as its tag, and a
 * click reads that tag into selectedIndex. It then redraws the list so only that row is checked.
 */
package com.sytatro.usercontent;

import android.content.Context;
import android.view.View;

import com.sytatro.VKGroupContent.GroupListCategoriesAdapter;
import com.sytatro.VKGroupContent.entity.GroupInfo;
import com.sytatro.usercontent.views.CategoryItemRadioView;

public class CategoriesAdapter extends GroupListCategoriesAdapter {
	
	/**
	 * -1 means nothing is selected; the getters then return -1 as the id and "" as the title.
	 */
	protected int selectedIndex = -1;
	
	public CategoriesAdapter(Context ctx) {
		super(ctx);
	}
	
	@Override
	protected View getContentView() {
		final CategoryItemRadioView v = new CategoryItemRadioView(ctx);
		v.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setSelectedIndex(Integer.valueOf(v.getTag().toString()));
			}
		});
		return v;
	}
	
	@Override
	protected View fillContentView(int position, View convertView, Object item) {
		((CategoryItemRadioView)convertView).fill((GroupInfo)item);
		// The tag is rewritten on each fill so a reused view reports its current position when
		// clicked.
		convertView.setTag(position);
		if (selectedIndex == position) {
			((CategoryItemRadioView)convertView).setChecked(true);
		}
		else {
			((CategoryItemRadioView)convertView).setChecked(false);
		}
		return convertView;
	}
	
	public void setSelectedIndex(int index) {
		selectedIndex = index;
		notifyDataSetChanged();
	}
	
	public int getSelectedIndex() {
		return selectedIndex;
	}
	
	public int getSelectedItemId() {
		// A negative index is returned as is, so no selection gives -1 without touching
		// contentList.
		return selectedIndex < 0 ? selectedIndex : ((GroupInfo)contentList.get(selectedIndex)).id;
	}
	
	public String getSelectedItemTitle() {
		return selectedIndex < 0 ? "" : ((GroupInfo)contentList.get(selectedIndex)).name;
	}

}
