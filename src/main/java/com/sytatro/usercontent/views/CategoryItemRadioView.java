/*
 * A category list row that adds a radio button to the base category row view and lets callers set
 * its checked state.
 */
package com.sytatro.usercontent.views;

import android.content.Context;
import android.widget.RadioButton;

import com.sytatro.VKGroupContent.R;
import com.sytatro.VKGroupContent.views.CategoryItemView;

public class CategoryItemRadioView extends CategoryItemView {
	
	protected RadioButton radio;
	
	public CategoryItemRadioView(Context context) {
		super(context);
		// findViewById yields null if the inflated layout has no view with id radio.
		radio = (RadioButton) findViewById(R.id.radio);
	}
	
	@Override
	protected int getLayoutResourceId() {
		return R.layout.addnewcontent_list_categoryitemradio;
	}

	public void setChecked(Boolean checked) {
		this.radio.setChecked(checked);
	}
	
}
