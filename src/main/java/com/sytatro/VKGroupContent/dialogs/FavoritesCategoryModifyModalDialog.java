/*
 * Modal dialog with an editable text field, filled by setCategoryTitle and read back by
 * getCategoryTitle. Its layout has to contain categoryTitleView.
 */
package com.sytatro.VKGroupContent.dialogs;

import android.content.Context;
import android.widget.EditText;

import com.sytatro.VKGroupContent.R;

public class FavoritesCategoryModifyModalDialog extends AbstractModalDialog {
    protected EditText categoryTitleView;

    public FavoritesCategoryModifyModalDialog(Context context) {
        super(context, R.layout.dialog_favoritescategory_modify_layout);

        categoryTitleView=(EditText)findViewById(R.id.categoryTitleView);
    }

    public void setCategoryTitle(String categoryTitle){
        categoryTitleView.setText(categoryTitle);
    }

    /**
     * Returns the current text, or an empty string when the field is cleared.
     */
    public String getCategoryTitle(){
        return categoryTitleView.getText().toString();
    }
}
