/*
 * A content block that shows a local image above an editable caption, built on the text block so
 * it inherits the caption field, the delete button and the text state. The constructor inserts the
 * image at the top of the shared layout and shows the delete button, which the text block hides by
 * default. The image path is stored with the caption in the state map and alone decides whether
 * the block counts as filled.
 */
package com.sytatro.usercontent.views;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.sytatro.VKGroupContent.Application;
import com.sytatro.VKGroupContent.R;
import com.sytatro.VKGroupContent.StretchyImageView;
import com.sytatro.VKGroupContent.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

public class PhotoItem extends TextItem {
	
	protected StretchyImageView imageView;
	protected String imgPath;
	
	public static final String STATEFIELD_IMGPATH = "imgPath";

	public PhotoItem(Context context, int itemMaxWidth) {
		super(context);
		
		this.editText.setHint(R.string.fragmentAddNewContent_TextItem_PhotoTextHint);
		
		imageView = new StretchyImageView(this.getContext());
		imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		imageView.setMinimumHeight(Utils.convertDpToPixel(200, getContext()));
		imageView.setBackgroundResource(R.drawable.img_icon_background);
		imageView.setPadding(0, 0, 0, 0);
		imageView.setAdjustViewBounds(true);
		layout.addView(imageView, 0);
		
		this.showDeleteButton();
	}
	
	public HashMap<String, String> getState() {
		HashMap<String, String> state = super.getState();
		state.put(STATEFIELD_IMGPATH, this.imgPath);
		return state;
	}
	
	public void restoreState(HashMap<String, String> state) {
		if (state.containsKey(STATEFIELD_IMGPATH)) {
			this.setImage(state.get(STATEFIELD_IMGPATH));
		}
		super.restoreState(state);
	}

	@Override
	public int getItemType() {
		return Item.TYPE_PHOTO;		
	}

	@Override
	public Boolean isFilled() {
		// Only the image path counts, so a photo with an empty caption is filled and a caption
		// without a photo is not.
		if (this.imgPath == null || this.imgPath.trim().length() == 0) {
			return false;
		}
		return true;
	}
	
	@Override
	public void setPreviewMode() {
		if (!this.isFilled()) {
			this.setVisibility(View.GONE);
		} else {
			if (this.imgPath == null || this.imgPath.trim().length() == 0) {
				this.imageView.setVisibility(View.GONE);
			}
			this.hideDeleteButton();
			// Because isFilled dispatches to this class, the text block's preview treats this
			// block as filled, locks the caption, and hides the caption only when it is blank.
			super.setPreviewMode();
		}
	}
	
	@Override
	public void setNormalMode() {
		super.setNormalMode();
		imageView.setVisibility(View.VISIBLE);
		this.showDeleteButton();
	}
	
	public void setImage(String imgPath) {
		this.imgPath = imgPath;
		ImageLoader.getInstance().displayImage("file://" + imgPath, imageView, Application.getInstance().createDisplayImageOptions(true));
	}
	
}
