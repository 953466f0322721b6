/*
 * Builds favorites-category rows: getContentView inflates a row and tags it with a new holder, and
 * fillContentView takes that holder back from the view to bind an item.
 */
package com.sytatro.VKGroupContent;

import android.app.Activity;
import android.view.View;

import com.sytatro.VKGroupContent.entity.FavoriteCategoryItem;

/**
 * Rows of favorites categories; the fragment is kept so a row can open the category's posts.
 */
public class FavoritesCategoryListAdapter extends UniversalContentListAdapter {

	public AbstractFragment fragment;

	public FavoritesCategoryListAdapter(Activity ctx, AbstractFragment fragment) {
		super(ctx);
		this.fragment = fragment;
	}

	@Override
	protected View getContentView() {
		View v = inflater.inflate(R.layout.favoritescategorylist_item, null);
		FavoritesCategoryListItemHolder holder = new FavoritesCategoryListItemHolder(this, v);
		// fillContentView finds the holder only through this tag.
		v.setTag(holder);
		return v;
	}

	@Override
	protected View fillContentView(int position, View convertView, Object item) {
		FavoritesCategoryListItemHolder holder = (FavoritesCategoryListItemHolder) convertView.getTag();
		// Every item must be a FavoriteCategoryItem, or this cast throws.
		holder.fill(position, (FavoriteCategoryItem) item);
		return convertView;
	}
}
