/*
 * A content block holding one multi-line text field, which the constructor adds to an inflated
 * layout, plus a delete button that removes the block from its parent. Its state map carries the
 * text under the editText key on top of the type key, and it counts as filled once the trimmed
 * text is non-empty. Preview mode hides an empty block entirely or makes the field read-only, and
 * normal mode undoes both.
 */
package com.sytatro.usercontent.views;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.sytatro.VKGroupContent.R;
import com.sytatro.VKGroupContent.utils.Utils;

import java.util.HashMap;

public class TextItem extends Item {
	
	public static final String STATEFIELD_EDITTEXT = "editText";

	protected EditText editText;
	protected ImageButton buttonDeleteItem;
	protected LinearLayout layout;
	
	public TextItem(Context context) {
		super(context);
		
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.addnewcontent_item_text, this);
		layout = (LinearLayout) findViewById(R.id.layout);
		buttonDeleteItem = (ImageButton) findViewById(R.id.buttonDeleteItem);
		// Removes this block from whatever parent holds it at click time, so that parent must be a
		// ViewGroup.
		buttonDeleteItem.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((ViewGroup) getParent()).removeView(TextItem.this);
			}
		});		
		// Hidden by default; subclasses such as PhotoItem show it.
		this.hideDeleteButton();
		
		editText = new EditText(getContext());
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.topMargin = Utils.convertDpToPixel(5, getContext());
		lp.leftMargin = 0;
		lp.bottomMargin = 0;
		lp.rightMargin = 0;
		editText.setLayoutParams(lp);
		editText.setPadding(0, 0, 0, 0);
		// Sentence capitalisation and multi-line input are ORed into the field's existing input
		// type flags rather than replacing them.
		editText.setInputType(editText.getInputType() | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		int maxLength = 13000;
	    InputFilter[] filters = new InputFilter[1];
	    filters[0] = new InputFilter.LengthFilter(maxLength);
	    // setFilters replaces any existing filters, so the 13000-character cap is the only one and
	    // input past it is dropped.
	    editText.setFilters(filters);
	    editText.setFocusableInTouchMode(true);
	    editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
	    editText.setBackgroundResource(android.R.color.transparent);
	    editText.setHint(R.string.fragmentAddNewContent_TextItem_EditTextHint);
	    editText.setHintTextColor(getContext().getResources().getColor(R.color.addNewContentEditViewHintColor));
	    editText.setSingleLine(false);
	    editText.setMinLines(2);
	    editText.setGravity(Gravity.TOP);
		// Added last to the layout; PhotoItem then inserts its image at index 0, so the image sits
		// above this field.
		layout.addView(editText);
		
		editText.setText("");
		
	}
	
	protected void hideDeleteButton() {
		buttonDeleteItem.setVisibility(View.GONE);
	}
	
	protected void showDeleteButton() {
		buttonDeleteItem.setVisibility(View.VISIBLE);
	}
	
	public EditText getEditText() {
		return editText;
	}
	
	public HashMap<String, String> getState() {
		HashMap<String, String> state = super.getState();
		state.put(STATEFIELD_EDITTEXT, this.editText.getText().toString());
		return state;
	}
	
	public void restoreState(HashMap<String, String> state) {
		if (state.containsKey(STATEFIELD_EDITTEXT)) {
			// A state without this key leaves the current text as it is.
			this.editText.setText(state.get(STATEFIELD_EDITTEXT));
		}
	}

	@Override
	public int getItemType() {
		return Item.TYPE_TEXT;		
	}

	@Override
	public Boolean isFilled() {
		if (this.editText.getText().toString().trim().length() == 0) {
			return false;
		}
		return true;
	}
	
	@Override
	public void setPreviewMode() {
		if (!this.isFilled()) {
			this.setVisibility(View.GONE);
		} else {
			editText.setFocusable(false);
			editText.setFocusableInTouchMode(false);
			editText.setClickable(false);
			editText.clearFocus();
			editText.clearComposingText();
			
			// Cannot hold for a plain text block, which was already hidden above as unfilled; it
			// covers subclasses whose isFilled ignores the text, such as PhotoItem with a blank
			// caption.
			if (editText.getText().toString().trim().length() == 0) {
				editText.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	public void setNormalMode() {		
		editText.setFocusable(true);
		editText.setClickable(true);
		editText.setFocusableInTouchMode(true);
		editText.setVisibility(View.VISIBLE);
		
		this.setVisibility(View.VISIBLE);
	}	
}
