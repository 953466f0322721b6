/*
 * Modal dialog listing favorite categories as radio buttons, with the OK button hidden. A final
 * "not in favorites" choice is added last and checked by default. Each category button's view id
 * is that category's id, so the listener receives either a category id or
 * RADIOBUTTON_NOT_IN_FAVORITE_ID. setContentId moves the check to the category that already holds
 * the given content.
 */
package com.sytatro.VKGroupContent.dialogs;

import android.content.Context;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.sytatro.VKGroupContent.Application;
import com.sytatro.VKGroupContent.FavoritesManager;
import com.sytatro.VKGroupContent.R;
import com.sytatro.VKGroupContent.entity.FavoriteCategoryItem;
import com.sytatro.VKGroupContent.utils.Utils;

import java.util.ArrayList;

public class FavoritesCategorySelectModalDialog extends AbstractModalDialog implements RadioGroup.OnCheckedChangeListener{

    /**
     * Must differ from every real category id, since both share the RadioGroup's id space.
     */
    public static final  int RADIOBUTTON_NOT_IN_FAVORITE_ID = 1009999;

    public interface OnFavoriteCategorySelect{
        public void onSelect(int categoryId);
    }
    protected OnFavoriteCategorySelect listener;

    protected RadioGroup categoryList;
    protected String contentId;

    public FavoritesCategorySelectModalDialog(Context context) {
        super(context, R.layout.dialog_favoritescategory_select_layout);

        categoryList=(RadioGroup)findViewById(R.id.categoryList);
        createCategoryList();
        buttonOk.setVisibility(View.GONE);
    }

    protected void createCategoryList(){
        FavoritesManager favoritesManager = Application.getInstance().getFavoriteManager();
        ArrayList<FavoriteCategoryItem> categories= favoritesManager.getCategories();
        for (int i=0; i<categories.size();i++){
            RadioButton rb =new RadioButton(getContext());
            rb.setText(categories.get(i).title);
            rb.setLayoutParams(new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT));
            ((RadioGroup.LayoutParams)rb.getLayoutParams()).bottomMargin=Utils.convertDpToPixel(20, getContext());
            // Using the category id as the view id lets onCheckedChanged and setContentId work
            // with category ids directly.
            rb.setId(categories.get(i).id);
            rb.setTextColor(getContext().getResources().getColor(R.color.activityFontColor));
            rb.setButtonDrawable(R.drawable.radiobutton_states);
            categoryList.addView(rb);
        }
        RadioButton rb =new RadioButton(getContext());
        rb.setText(R.string.fragmentGroupContentList_contentNotInFavorites);
        rb.setLayoutParams(new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT));
        ((RadioGroup.LayoutParams)rb.getLayoutParams()).bottomMargin=Utils.convertDpToPixel(20, getContext());
        rb.setId(RADIOBUTTON_NOT_IN_FAVORITE_ID);
        rb.setTextColor(getContext().getResources().getColor(R.color.activityFontColor));
        rb.setButtonDrawable(R.drawable.radiobutton_states);
        // This default is checked before any listener is attached, so it never reaches onSelect.
        rb.setChecked(true);
        categoryList.addView(rb);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        if (listener!=null){
            listener.onSelect(checkedId);
        }
    }

    /**
     * The RadioGroup listener is attached only here. If this is called before setContentId, the
     * check made in setContentId also fires onSelect.
     */
    public void setCategorySelectListener(OnFavoriteCategorySelect listener){
        this.listener=listener;
        categoryList.setOnCheckedChangeListener(this);
    }

    public void setContentId(String contentId){
        this.contentId=contentId;
        FavoritesManager favoritesManager = Application.getInstance().getFavoriteManager();
        // inFavorites gives -1 when the content is absent, otherwise a position in
        // getCategories(). The next line maps that position to a category id, e.g. position 2
        // holding id 57 checks the button with id 57.
        int categoryId=favoritesManager.inFavorites(contentId);
        if (categoryId!=-1){
            categoryId=favoritesManager.getCategories().get(categoryId).id;
            ((RadioButton)findViewById(categoryId)).setChecked(true);
        }
    }
}
