/*
 * A group row using the category layout, with icon padding and background removed and calls to
 * show or hide the arrow ignored.
 */
package com.sytatro.VKGroupContent.views;

import android.content.Context;

import com.sytatro.VKGroupContent.R;

public class CategoryItemView extends GroupItemView {
	public CategoryItemView(Context context) {
		super(context);

		disableIconPadding();
	}

	@Override
	protected int getLayoutResourceId() {
		return R.layout.grouplist_categoryitem;
	}

	@Override
	public void hideArrow() {

	}
	@Override
	public void showArrow() {

	}

}
