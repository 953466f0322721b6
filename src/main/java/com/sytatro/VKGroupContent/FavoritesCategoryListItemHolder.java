/*
 * Binds one row of the favorites category list: fill() copies a category's id, title, item count
 * and preview image into the row's views, and onClick() dispatches taps on the row, its menu
 * button and the two menu entries. The holder keeps the position and category id from the most
 * recent fill(), so every action works on whichever category was bound last. Edit and delete open
 * modal dialogs whose OK handlers write through the application's FavoritesManager and then update
 * the adapter. Category id 0 gets no menu and cannot be deleted.
 */
package com.sytatro.VKGroupContent;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytatro.VKGroupContent.dialogs.ConfirmModalDialog;
import com.sytatro.VKGroupContent.dialogs.FavoritesCategoryModifyModalDialog;
import com.sytatro.VKGroupContent.entity.FavoriteCategoryItem;
import com.sytatro.VKGroupContent.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * The constructor registers this object as click listener for the row, the menu button and both
 * menu entries, so onClick has to tell them apart by view id.
 */
public class FavoritesCategoryListItemHolder implements View.OnClickListener {

	protected UniversalContentListAdapter adapter;

	/**
	 * Set by fill(); deleteCategory passes it to adapter.removeItem, so it must match the row's
	 * current adapter position.
	 */
	protected int position;
	/**
	 * Id of the bound category; 0 marks the general category, which gets no menu and is refused on
	 * delete.
	 */
	protected int categoryId;
	
	protected LinearLayout item;
	protected TextView categoryTitleView;
	protected TextView categoryInfoView;
	protected ImageView previewImgView;
	protected ImageButton dropDownMenu;
	/**
	 * Its visibility, VISIBLE or GONE, is the menu's open or closed state, toggled by the menu
	 * button.
	 */
	protected LinearLayout dropDownMenuItems;
	protected LinearLayout dropDownMenuItemEdit;
	protected LinearLayout dropDownMenuItemDelete;

	public FavoritesCategoryListItemHolder(UniversalContentListAdapter adapter,
			View v) {
		this.adapter = adapter;

		item = (LinearLayout) v.findViewById(R.id.item);
		item.setOnClickListener(this);

		categoryTitleView = (TextView) v.findViewById(R.id.categoryTitleView);
		categoryInfoView = (TextView) v.findViewById(R.id.categoryInfoView);

		previewImgView = (ImageView) v.findViewById(R.id.previewImgView);
		previewImgView.setScaleType(ImageView.ScaleType.FIT_XY);

		dropDownMenu = (ImageButton) v.findViewById(R.id.dropDownMenu);
		dropDownMenu.setOnClickListener(this);
		dropDownMenuItems = (LinearLayout) v
				.findViewById(R.id.dropDownMenuItems);
		dropDownMenuItemEdit = (LinearLayout) v
				.findViewById(R.id.dropDownMenuItemEdit);
		dropDownMenuItemEdit.setOnClickListener(this);
		dropDownMenuItemDelete = (LinearLayout) v
				.findViewById(R.id.dropDownMenuItemDelete);
		dropDownMenuItemDelete.setOnClickListener(this);
	}

	public void fill(int position, FavoriteCategoryItem category) {
		this.position = position;
		categoryId = category.id;

		if (categoryId == 0) {
			// INVISIBLE rather than GONE keeps the button's layout space.
			dropDownMenu.setVisibility(View.INVISIBLE);
		} else {
			dropDownMenu.setVisibility(View.VISIBLE);
		}

		// Exceptions are swallowed; a category with a null contentIndex counts as empty.
		try {
			fillText(category.title);
			fillInfo(category.contentIndex == null ? 0 : category.contentIndex.size());
			fillImgUrl(category.imgUrl);
			
		} catch (Exception e) {
		}

	}

	protected void fillImgUrl(String imgUrl) {
		// Clearing the drawable stops a row that is filled again for another category from keeping
		// the previous category's picture.
		if (imgUrl == null) {
			previewImgView.setImageDrawable(null);

		} else {
			ImageLoader.getInstance().displayImage(imgUrl, previewImgView);
		}

	}

	protected void fillText(String title) {

		// A null or empty title hides the view; the edit dialog and the opened list then receive
		// an empty title.
		if (title == null || title.length() == 0) {
			categoryTitleView.setVisibility(View.GONE);
		} else {
			categoryTitleView.setVisibility(View.VISIBLE);
			categoryTitleView.setText(title);
		}

	}

	protected void fillInfo(int recordsCount) {
		// The resource is a format pattern that gets the record count as its only argument.
		categoryInfoView
				.setText(String.format(
						adapter.ctx.getResources().getString(
								R.string.fragmentFavoritesContentList_CountRecords),
						recordsCount));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.dropDownMenu) {
			// The menu button toggles the entry list open or closed.
			if (dropDownMenuItems.getVisibility() == View.VISIBLE) {
				hideDropDownMenu();
			} else {
				showDropDownMenu();
			}

		} else {
			// Any other tap closes the menu first, so choosing an entry or opening the category
			// never leaves it expanded.
			hideDropDownMenu();
			if (v.getId() == R.id.dropDownMenuItemEdit) {
				editCategory(adapter.ctx);

			} else if (v.getId() == R.id.dropDownMenuItemDelete) {
				// Checked here as well because the delete entry can still be reached while the
				// menu button is only hidden.
				if (categoryId == 0) {
					Utils.showToast(R.string.fragmentFavoritesContentList_error_DeleteGeneralCategory);

				} else {
					showConfirmDialog(adapter.ctx);
				}

			} else if (v.getId() == R.id.item) {
				// The keys match what FavoritesContentListFragment reads; the title is taken from
				// the view as displayed.
				Bundle bundle = new Bundle();
				bundle.putString("fragmentTitle", categoryTitleView.getText().toString());
				bundle.putInt("categoryId", categoryId);
				((FavoritesCategoryListAdapter)adapter).fragment.showFragment(FavoritesContentListFragment.class, bundle);
			}
		}
	}

	protected void showDropDownMenu() {
		dropDownMenuItems.setVisibility(View.VISIBLE);
	}

	protected void hideDropDownMenu() {
		dropDownMenuItems.setVisibility(View.GONE);
	}

	/**
	 * The adapter row is dropped only when removeCategory returns true; otherwise only an error
	 * toast appears.
	 */
	protected void deleteCategory() {
		if (!Application.getInstance().getFavoriteManager()
				.removeCategory(categoryId)) {
			Utils.showToast(R.string.fragmentFavoritesContentList_toast_CategoryDeletedError);

		} else {
			adapter.removeItem(position);
			Utils.showToast(R.string.fragmentFavoritesContentList_toast_CategoryDeletedSuccesfully);
		}
	}

	protected void showConfirmDialog(Context ctx) {
		final ConfirmModalDialog dialog = new ConfirmModalDialog(ctx);
		dialog.setTitle(R.string.fragmentFavoritesContentList_confirmDeleteDialog_Title);
		dialog.setDescription(R.string.fragmentFavoritesContentList_confirmDeleteDialog_Description);
		dialog.setButtonOkText(R.string.fragmentFavoritesContentList_confirmDeleteDialog_ButtonOk);
		dialog.setButtonCancelText(R.string.fragmentFavoritesContentList_confirmDeleteDialog_ButtonCancel);
		dialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any button other than OK just closes the dialog.
				if (v.getId() == R.id.buttonOk) {
					deleteCategory();
				}
				dialog.dismiss();
			}
		});
		dialog.show();

	}

	protected void editCategory(Context ctx) {
		final FavoritesCategoryModifyModalDialog dialog = new FavoritesCategoryModifyModalDialog(
				ctx);
		dialog.setTitle(R.string.fragmentFavoritesContentList_modifyCategoryDialog_TitleEdit);
		dialog.setDescription(R.string.fragmentFavoritesContentList_modifyCategoryDialog_Description);
		dialog.setButtonOkText(R.string.fragmentFavoritesContentList_modifyCategoryDialog_ButtonOk);
		dialog.setButtonCancelText(R.string.fragmentFavoritesContentList_modifyCategoryDialog_ButtonCancel);
		// Prefills the dialog with the title as displayed, which is empty for an untitled
		// category.
		dialog.setCategoryTitle(categoryTitleView.getText().toString());
		dialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.buttonOk) {
					FavoritesManager fm = Application.getInstance()
							.getFavoriteManager();

					if (!fm.updateCategoryTitle(categoryId,
							dialog.getCategoryTitle())) {
						Utils.showToast(R.string.fragmentFavoritesContentList_modifyCategoryDialog_CategoryModifiedError);
						// keep the dialog open so the user can retry
						return;

					} else {
						((FavoriteCategoryItem) adapter.getItem(fm
								.getCategoryIndex(categoryId))).title = dialog.getCategoryTitle();
						// The adapter item is looked up by the manager's category index, which
						// requires the adapter to hold the categories in the same order as
						// FavoritesManager.getCategories().
						adapter.notifyDataSetChanged();
						Utils.showToast(R.string.fragmentFavoritesContentList_modifyCategoryDialog_CategoryModifiedSuccesfully);

					}
				}
				dialog.dismiss();
			}
		});
		dialog.show();

	}
}
