package com.sytatro.VKGroupContent;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.sytatro.VKGroupContent.dialogs.FavoritesCategoryModifyModalDialog;
import com.sytatro.VKGroupContent.utils.Utils;

/**
 * Lists the favorites categories kept on disk by FavoritesManager; a category can be added from
 * the options menu.
 */
public class FavoritesCategoryListFragment extends AbstractContentListFragment {

	protected static final int MENU_ITEM_ADDCATEGORY = Menu.FIRST + 100;

	private static FavoritesCategoryListFragment instance;

	/**
	 * A single instance is kept and reused across calls.
	 */
	public static FavoritesCategoryListFragment getInstance() {
		// Every call returns the same object, so fields set on it stay between openings.
		if (instance == null) {
			instance = new FavoritesCategoryListFragment();
		}
		return instance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Categories are read from local storage and need no network.
		checkInternetConnection = false;
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	protected UniversalContentListAdapter getAdapter() {
		if (adapter == null) {
			adapter = new FavoritesCategoryListAdapter(getActivity(), this);
		}

		return (UniversalContentListAdapter) adapter;
	}

	/**
	 * All categories come at once, so the list is fully loaded and shows no next-page button. The
	 * adapter keeps its own list in the manager's order, which the row holders rely on.
	 */
	@Override
	protected void loadContentPage() {
		adapter.setContentFullyLoaded(true);
		adapter.addItems(Application.getInstance().getFavoriteManager()
				.getCategories());
		setContentShown(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		menu.add(Menu.NONE, MENU_ITEM_ADDCATEGORY, Menu.NONE,
				R.string.fragmentFavoritesCategoryList_menu_AddCategory)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == MENU_ITEM_ADDCATEGORY) {
			addCategory();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	protected void addCategory() {
		final FavoritesCategoryModifyModalDialog dialog = new FavoritesCategoryModifyModalDialog(
				getActivity());
		dialog.setTitle(R.string.fragmentFavoritesCategoryList_addCategoryDialog_Title);
		dialog.setDescription(R.string.fragmentFavoritesContentList_modifyCategoryDialog_Description);
		dialog.setButtonOkText(R.string.fragmentFavoritesContentList_modifyCategoryDialog_ButtonOk);
		dialog.setButtonCancelText(R.string.fragmentFavoritesContentList_modifyCategoryDialog_ButtonCancel);
		dialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.buttonOk) {
					if (Application.getInstance().getFavoriteManager()
							.addCategory(dialog.getCategoryTitle()) == -1) {
						Utils.showToast(R.string.fragmentFavoritesCategoryList_toast_CategoryAddedError);
						// keep the dialog open so the user can retry
						return;
					}
					// The list is read again from the manager, so rows stay in its order.
					adapter.clear();
					loadContentPage();
					Utils.showToast(R.string.fragmentFavoritesCategoryList_toast_CategoryAddedSuccesfully);
				}
				// Reached both on cancel and after a successful add.
				dialog.dismiss();
			}
		});
		dialog.show();
	}

}
