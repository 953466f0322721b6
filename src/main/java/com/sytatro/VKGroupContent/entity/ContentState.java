/*
 * Carries a list screen's loaded items, paging offset and list view scroll state across a Bundle.
 * fillFromBundle unpacks the items and offset. It copies the parcelled list view state into a
 * serializable ListViewState, field by field and name by name. toBundle reverses this onto a
 * freshly saved state of the given ListView. toBundle reads lwState, so fillFromBundle must have
 * set it first.
 */
package com.sytatro.VKGroupContent.entity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;

public class ContentState implements Serializable {
	protected ArrayList contentList;
	protected ListViewState lwState;
	protected int offset = 0;
	
	/**
	 * Copies each non-null declared field of source into the field of the same name on target;
	 * fields target lacks are skipped, and any other failure is only printed, leaving target partly
	 * filled.
	 */
	protected void fromParcelToObject(Object source, Object target) {
		try {	
			Field fieldList[] = source.getClass().getDeclaredFields();
			for (Field sourceField : fieldList) {
				sourceField.setAccessible(true);
				if (sourceField.get(source) != null) {
					try {
						Field targetField = target.getClass().getDeclaredField(sourceField.getName());
						targetField.setAccessible(true);
						targetField.set(target, sourceField.get(source));
					} catch (NoSuchFieldException nsfe) {
						
					}						
				}
			}
		} 
		catch (Exception ex) {
			ex.printStackTrace();
		}		
	}
	
	public void fillFromBundle(Bundle bundle) {
		offset = bundle.getInt("offset");
		contentList = (ArrayList)bundle.getSerializable("listViewAdapterItems");
		lwState = new ListViewState();
		// Only the saved state and one level of its super state are mirrored; deeper super states
		// are not copied.
		View.BaseSavedState savedState = (View.BaseSavedState)bundle.getParcelable("listViewState");
		fromParcelToObject(savedState, lwState);
		if (savedState.getSuperState() != null) {
			lwState.mSuperState = new ListViewState();
			fromParcelToObject(savedState.getSuperState(), lwState.mSuperState);
		}
	}
	
	public Bundle toBundle(ListView lwMain) {
		Bundle bundle = new Bundle();
		bundle.putInt("offset", offset);
		bundle.putSerializable("listViewAdapterItems", contentList);
		
		// Starting from the live saved state keeps any field lwState lacks at its current value;
		// stored values then overwrite the matching ones.
		View.BaseSavedState savedState = (View.BaseSavedState)lwMain.onSaveInstanceState();
		fromParcelToObject(lwState, savedState);
		if (lwState.mSuperState != null) {
			fromParcelToObject(lwState.mSuperState, savedState.getSuperState());
		}	
		bundle.putParcelable("listViewState", savedState);
		return bundle;
	}	
	
}
