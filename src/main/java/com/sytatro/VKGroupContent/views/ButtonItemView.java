/*
 * Builds a list row with an icon, a title and a right arrow, inflated from the layout returned by
 * the overridable getLayoutResourceId. Subclasses change the layout by overriding that method.
 * Because the method is called from this constructor, an override runs before the subclass's own
 * fields are initialised and must not depend on them. Taps on the inner item area are forwarded to
 * this view's own click handling.
 */
package com.sytatro.VKGroupContent.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytatro.VKGroupContent.R;
import com.sytatro.VKGroupContent.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ButtonItemView extends LinearLayout {
	protected ViewGroup layoutItem; // область под кнопка
	protected ImageView iconView; // Иконка
	protected TextView titleView; // Заголовок
	protected ImageView arrowImgView; // стрелочка вправо


	/**
	 * Any layout returned here must contain the ids item, iconView, titleView and arrowImgView;
	 * item is used at once in the constructor, so a layout without it fails immediately.
	 */
	protected int getLayoutResourceId() {
		return R.layout.grouplist_buttonitem;
	}


	public ButtonItemView(Context context) {
		super(context);

		LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(getLayoutResourceId(), this);

		layoutItem = findViewById(R.id.item);
		iconView = findViewById(R.id.iconView);
		titleView = findViewById(R.id.titleView);
		arrowImgView = findViewById(R.id.arrowImgView);

		// Обработчики нажатий
		layoutItem.setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// performClick passes the inner area's tap to whatever listener callers
						// set on this outer view.
						performClick();
					}
				}
		);
	}


	/**
	 * Removes padding and background so the image fills the icon bounds. enableIconPadding
	 * restores the padding and background but leaves adjustViewBounds on.
	 */
	public void disableIconPadding() {
		iconView.setPadding(0, 0, 0, 0);
		iconView.setAdjustViewBounds(true);
		iconView.setBackgroundResource(0);
	}

	public void enableIconPadding() {
		// A 4 dp inset, converted by Utils for this context, is applied to all four sides together
		// with the icon background.
		int padding = Utils.convertDpToPixel(4, getContext());
		iconView.setPadding(padding, padding, padding, padding);
		iconView.setBackgroundResource(R.drawable.img_icon_background);
	}

	// Скрываем стрелку в правой части кнопки
	public void hideArrow() {
		arrowImgView.setVisibility(View.GONE);
	}

	public void showArrow() {
		arrowImgView.setVisibility(View.VISIBLE);
	}

	public void setTitle(int resourceid) {
		titleView.setText(resourceid);
	}
	public void setTitle(String title) {
		titleView.setText(title);
	}
	public String getTitle() {
		return titleView.getText().toString();
	}

	public void setImageUrl(String imgUrl) {
		ImageLoader.getInstance().displayImage(imgUrl, iconView);
	}

	public void setImage(Drawable drawable) {
		iconView.setImageDrawable(drawable);
	}

}
