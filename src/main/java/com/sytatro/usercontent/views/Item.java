/*
 * Abstract base for blocks of user content that save their fields into a string map, restore them,
 * report whether they hold content, and switch between editing and read-only preview. Subclasses
 * extend the map this class starts.
 */
package com.sytatro.usercontent.views;

import android.content.Context;
import android.widget.LinearLayout;

import java.util.HashMap;

public abstract class Item extends LinearLayout {
	
	public static final String STATEFIELD_TYPE = "type";
	
	public static final int TYPE_TEXT = 1;
	public static final int TYPE_PHOTO = 2;

	public Item(Context context) {
		super(context);
	}
	
	public HashMap<String, String> getState() {
		HashMap<String, String> state = new HashMap<String, String>();
		// The type is stored as a decimal string, e.g. TYPE_PHOTO becomes "2".
		state.put(STATEFIELD_TYPE, String.valueOf(this.getItemType()));
		return state;
	}
	
	public abstract void restoreState(HashMap<String, String> state);
	
	public abstract int getItemType();
	public abstract Boolean isFilled();	
	public abstract void setPreviewMode();
	public abstract void setNormalMode();
	
}
