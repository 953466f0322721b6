package com.sytatro.VKGroupContent;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's name for the ad library's StretchyImageView, used from code and layouts.
 */
public class StretchyImageView extends com.sytatro.AD.StretchyImageView {

	/**
	 * Layout inflation uses the two-argument constructor; all three pass straight to the ad
	 * library's view.
	 */
	public StretchyImageView(Context context) {
		super(context);
	}

	public StretchyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StretchyImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
