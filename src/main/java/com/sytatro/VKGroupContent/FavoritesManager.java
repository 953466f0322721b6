/*
 * Keeps the user's favorites as a list of categories, each with an ordered list of saved-item ids,
 * and persists them through Utils under the "favorites" group: the list itself is stored under
 * FIELD_INDEX and each saved item under its own id. The constructor first migrates an old flat
 * index from OLD_INDEX_V1 into the default category, then loads the list, or starts with only the
 * default category. Each mutating call changes the in-memory list and then rewrites the whole
 * index, returning false or -1 when that write fails. Categories are found by id with a linear
 * scan.
 */
package com.sytatro.VKGroupContent;

import com.sytatro.VKGroupContent.entity.FavoriteCategoryItem;
import com.sytatro.VKGroupContent.utils.Utils;
import com.sytatro.vkapi.classes.MethodResponse.Attachment;
import com.sytatro.vkapi.classes.MethodResponse.Post;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

public class FavoritesManager {

	/**
	 * Key of the older flat list of item ids; only the migration reads it.
	 */
	public static final String OLD_INDEX_V1 = "index";
	public static final String FIELD_INDEX = "index_v2";
	/**
	 * Categories in display order; getCategoryIndex returns positions in this list, not ids.
	 */
	protected ArrayList<FavoriteCategoryItem> favoritesIndex;
	
	public FavoritesManager(){
		// Migration must run before init, because it writes the converted index under FIELD_INDEX,
		// which init then loads.
		updateFromOldVersions();
		init();
	}
	
	protected void updateFromOldVersions(){
		File oldIndexFile = Application.getInstance().getCacheImageDir("favorites/index.obj");
		if (!oldIndexFile.exists()) {
			return;
		}
		
		ArrayList<String> indexV1 = (ArrayList<String>) Utils.loadObject(
				"favorites", FavoritesManager.OLD_INDEX_V1);
		if (indexV1 == null) {
			return;
		}
		
		// The migrated ids all go into the default category.
		this.favoritesIndex = getInitialFavoriteIndex();
		this.favoritesIndex.get(0).contentIndex = indexV1;
		// Needs favoritesIndex already assigned, because the lookup scans the migrated ids for the
		// first post that has a photo.
		this.favoritesIndex.get(0).imgUrl = this.getImgForAvatarByCategoryIndex(0);
		// The old file is deleted only after the new index is saved, so a failed save leaves the
		// migration to run again on the next start.
		if (Utils.saveSerializableObject("favorites", FavoritesManager.FIELD_INDEX, favoritesIndex)){
			Application.getInstance().getCacheImageDir(
					"favorites/index.obj").delete();
		} 
	}
	protected ArrayList<FavoriteCategoryItem> getInitialFavoriteIndex() {
		ArrayList<FavoriteCategoryItem> index = new ArrayList<FavoriteCategoryItem>();

		FavoriteCategoryItem catItem = new FavoriteCategoryItem();
		// Both constructor paths call this while favoritesIndex is still null, so
		// getNextCategoryId returns 0 and the default category gets id 0, the id the list UI
		// treats as undeletable.
		catItem.id = getNextCategoryId();
		catItem.title = Application
				.getInstance()
				.getString(
						R.string.fragmentFavoritesContentList_defaultCategoryTitle);
		index.add(catItem);
		return index;
	}

	protected void init() {
		// A null load means nothing is saved yet; the fresh default category is not written until
		// the first change.
		favoritesIndex = (ArrayList<FavoriteCategoryItem>) Utils.loadObject("favorites", FavoritesManager.FIELD_INDEX);
		if (favoritesIndex == null) {
			favoritesIndex = getInitialFavoriteIndex();

		}

	}

	public ArrayList<FavoriteCategoryItem> getCategories() {
		return favoritesIndex;
	}

	/**
	 * Returns a list position or -1; getCategoryById, updateCategoryTitle, getFavoritesPage and
	 * addToFavorites pass the result straight to get(), so they need an existing id.
	 */
	protected int getCategoryIndex(int categoryId) {
		if (favoritesIndex == null || favoritesIndex.size() <= 0) {
			return -1;
		}

		for (int i = 0; i < favoritesIndex.size(); i++) {
			if (favoritesIndex.get(i).id == categoryId) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * One more than the largest id, e.g. ids 0, 1 and 4 give 5; ids of deleted categories below
	 * the maximum are not reused, and a null or empty list gives 0.
	 */
	protected int getNextCategoryId() {
		int maxCategoryId = 0;

		if (favoritesIndex == null || favoritesIndex.size() <= 0) {
			return maxCategoryId;
		}

		for (int i = 0; i < favoritesIndex.size(); i++) {
			maxCategoryId = Math.max(maxCategoryId, favoritesIndex.get(i).id);
		}

		return ++maxCategoryId;
	}

	public FavoriteCategoryItem getCategoryById(int categoryId) {
		return favoritesIndex.get(getCategoryIndex(categoryId));
	}

	public Boolean updateCategoryTitle(int categoryId, String title) {

		favoritesIndex.get(getCategoryIndex(categoryId)).title = title;

		if (!saveFavoritesToDisk()) {
			return false;
		}

		return true;
	}

	public int addCategory(String title) {
		FavoriteCategoryItem catItem = new FavoriteCategoryItem();
		catItem.id = getNextCategoryId();
		catItem.title = title;
		// Appended at the end; if the save fails the category stays in memory but -1 is returned.
		favoritesIndex.add(catItem);

		if (!saveFavoritesToDisk()) {
			return -1;
		}

		return catItem.id;
	}

	public Boolean removeCategory(int categoryId) {
		int categoryIndex = getCategoryIndex(categoryId);
		if (-1 == categoryIndex) {
			return false;
		}

		// Removed from memory before saving, so a failed save still leaves it gone until the next
		// load.
		favoritesIndex.remove(categoryIndex);
		if (!saveFavoritesToDisk()) {
			return false;
		}
		return true;
	}

	public ArrayList<?> getFavoritesPage(int categoryId, int offset, int limit) {

		// Returns the stored objects for ids offset to offset+limit-1 of the category, clipped to
		// its size; e.g. with 25 ids, offset 20 and limit 10 it returns ids 20 to 24. An offset at
		// or past the end gives an empty list, and ids whose object does not load are left out.
		ArrayList<Serializable> postList = new ArrayList<Serializable>(limit);

		int categoryIndex = getCategoryIndex(categoryId);

		if (favoritesIndex.get(categoryIndex).contentIndex.size() < offset + 1) {
			return postList;
		}

		int endIndex;
		if (favoritesIndex.get(categoryIndex).contentIndex.size() > limit
				+ offset) {
			endIndex = limit + offset;
		} else {
			endIndex = favoritesIndex.get(categoryIndex).contentIndex.size();
		}

		for (int i = offset; i < endIndex; i++) {
			Serializable post = (Serializable) Utils.loadObject("favorites",
					favoritesIndex.get(categoryIndex).contentIndex.get(i));
			if (post != null) {
				postList.add(post);
			}

		}

		postList.trimToSize();
		return postList;
	}

	/**
	 * Position of the first category whose id list contains the item id, or -1.
	 */
	public int inFavorites(String id) {

		for (int i = 0; i < favoritesIndex.size(); i++) {
			if (favoritesIndex.get(i).contentIndex.contains(id)) {
				return i;
			}
		}

		return -1;
	}

	public Boolean addToFavorites(int categoryId, String id, Serializable obj) {

		// The id is taken out of the category holding it and put at the front of the target, so it
		// is moved, never copied, and the newest favorite comes first on page 0.
		int alreadyExistsCategoryIndex = this.inFavorites(id);
		if (alreadyExistsCategoryIndex > -1) {
			favoritesIndex.get(alreadyExistsCategoryIndex).contentIndex
					.remove(id);
		}
		alreadyExistsCategoryIndex = this.getCategoryIndex(categoryId);

		if (favoritesIndex.get(alreadyExistsCategoryIndex).contentIndex == null) {
			favoritesIndex.get(alreadyExistsCategoryIndex).contentIndex = new ArrayList<String>();
		}
		favoritesIndex.get(alreadyExistsCategoryIndex).contentIndex.add(0, id);

		// The category preview becomes this item's photo; if it has none, the first photo among
		// the category's items is used.
		favoritesIndex.get(alreadyExistsCategoryIndex).imgUrl = getImgUrlFromObj(obj);
		if (favoritesIndex.get(alreadyExistsCategoryIndex).imgUrl == null){
			favoritesIndex.get(alreadyExistsCategoryIndex).imgUrl = getImgForAvatarByCategoryIndex(alreadyExistsCategoryIndex);
		}
		
		// The short-circuit || saves the item object only after the index was written.
		if (!saveFavoritesToDisk()
				|| !Utils.saveSerializableObject("favorites", id, obj)) {
			return false;
		}

		return true;
	}
	
	protected String getImgForAvatarByCategoryIndex(int categoryIndex){
		if (categoryIndex == -1){
			return null;
		}
		
		for (int i = 0; i < favoritesIndex.get(categoryIndex).contentIndex.size(); i++) {
			Serializable post = (Serializable) Utils.loadObject("favorites",
					favoritesIndex.get(categoryIndex).contentIndex.get(i));
			if (post != null) {
				String imgUrl = getImgUrlFromObj(post);
				if (imgUrl != null){
					return imgUrl;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Accepts two post classes from different packages; only posts that report at least one photo
	 * attachment are scanned, and the 130-size URL of the first photo-type attachment is returned.
	 */
	protected String getImgUrlFromObj(Serializable post){
		if (post == null){
			return null;
		}
		
		ArrayList<Attachment> attachments;
		if (post instanceof Post && ((Post)post).getAttachmentPhotosCount() > 0){
			attachments = (ArrayList<Attachment>) ((Post)post).attachments;
		} else if (post instanceof com.sytatro.VKGroupContent.api.MethodResponse.Post && ((com.sytatro.VKGroupContent.api.MethodResponse.Post)post).getAttachmentPhotosCount() > 0){
			attachments = (ArrayList<Attachment>) ((com.sytatro.VKGroupContent.api.MethodResponse.Post)post).attachments;
		} else {
			return null;
		}
		
		
		for (int i=0; i<attachments.size(); i++) {
			 if (attachments.get(i).getType() == "photo"){
				 return ((Attachment.Photo) attachments.get(i)).photo_130;
			 }
		}
		
		return null;
	}

	public Boolean removeFromFavorites(String id) {

		int categoryIndex = inFavorites(id);
		// An id found in no category counts as already removed, so the call succeeds without
		// touching disk.
		if (categoryIndex == -1) {
			return true;
		}

		// Deletes the item's stored object by its file path before it is dropped from the index.
		Application.getInstance()
				.getCacheImageDir("favorites/" + id + ".obj").delete();

		favoritesIndex.get(categoryIndex).contentIndex.remove(id);

		if (!saveFavoritesToDisk()) {
			return false;
		}

		return true;
	}

	protected Boolean saveFavoritesToDisk() {
		if (!Utils.saveSerializableObject("favorites", FavoritesManager.FIELD_INDEX,
				favoritesIndex)) {
			return false;
		}
		return true;
	}
}
