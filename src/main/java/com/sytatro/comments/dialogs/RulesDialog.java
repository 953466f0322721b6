/*
 * Shows the comment rules in a one-button dialog: it puts the rules title, text and OK label into
 * the inherited views, hides the cancel button and closes itself when OK is tapped.
 */
package com.sytatro.comments.dialogs;

import android.os.Bundle;
import android.view.View;

import com.sytatro.VKGroupContent.R;
import com.sytatro.VKGroupContent.dialogs.AbstractDialog;

public class RulesDialog extends AbstractDialog {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		dialogTitle.setText(R.string.comments_DialogRules_Title);
		dialogDescription.setText(R.string.comments_DialogRules_RulesText);
		buttonOk.setText(R.string.comments_DialogRules_ButtonOk);
		buttonCancel.setVisibility(View.GONE);	
	}
	
	@Override
	public void onClick(View clikView) {
		// Only the OK button ends the dialog; any other click is ignored.
		if (clikView.getId() == R.id.buttonOk) {
			finish();
		}		
	}
}
