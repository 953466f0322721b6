/*
 * Base for plain Dialog windows that share one layout of title, description and OK/Cancel buttons.
 * The constructor hides the system title, loads the layout, paints a white background and binds
 * the views. It then narrows the window with the same width rule as the activity-based dialogs.
 * Setters accept text or string resource ids, and the id forms resolve the string and delegate to
 * the text forms. A single click listener serves both buttons.
 */
package com.sytatro.VKGroupContent.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytatro.VKGroupContent.R;

public class AbstractModalDialog extends Dialog {

    protected static final int MAX_WIDTH=800;

    protected TextView dialogTitle;
    protected TextView dialogDescription;
    protected LinearLayout layoutButtons;
    protected Button buttonOk;
    protected Button buttonCancel;

    public AbstractModalDialog(Context context) {
        this(context, R.layout.dialog_abstract_layout);
    }
    /**
     * requestWindowFeature has to run before setContentView. A subclass layout must reuse the
     * shared view ids, otherwise the matching fields are null and the setters below throw
     * NullPointerException.
     */
    public AbstractModalDialog(Context context, int layoutId) {
        super(context);
        requestWindowFeature (Window.FEATURE_NO_TITLE);
        setContentView(layoutId);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.WHITE));

        dialogTitle = (TextView)findViewById(R.id.dialogTitle);
        dialogDescription=(TextView)findViewById(R.id.dialogDescription);
        layoutButtons=(LinearLayout)findViewById(R.id.layoutButtons);
        buttonOk=(Button)findViewById(R.id.buttonOk);
        buttonCancel=(Button)findViewById(R.id.buttonCancel);

        updateDialogWidth();
    }

    /**
     * Writes to the layout's own title view, not to the window title, which is hidden.
     */
    public void setTitle(String title){
        dialogTitle.setText(title);
    }

    /**
     * Overrides Dialog's resource-id form so that it too fills the custom title view.
     */
    @Override
    public void setTitle(int title) {
        setTitle(getContext().getResources().getString(title));
    }

    public void setDescription(String description){
        dialogDescription.setText(description);
    }
    public void setDescription(int description){
        setDescription(getContext().getResources().getString(description));
    }

    public void setButtonOkText(String text){
        buttonOk.setText(text);
    }

    public void setButtonOkText(int text){
        setButtonOkText(getContext().getResources().getString(text));
    }
    public void setButtonCancelText(String text){
        buttonCancel.setText(text);
    }

    public void setButtonCancelText(int text){
        setButtonCancelText(getContext().getResources().getString(text));
    }
    /**
     * The same listener gets clicks from both buttons, so it has to tell them apart by view id.
     */
    public void setOnClickListener(android.view.View.OnClickListener listener){
        buttonOk.setOnClickListener(listener);
        buttonCancel.setOnClickListener(listener);
    }

    protected Display getDisplay(){
        WindowManager wm = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay();
    }
    /**
     * Landscape width is capped at MAX_WIDTH, so a 1920 px landscape screen gives 800; portrait
     * uses the full width. updateDialogWidth then subtracts 100 px from the result.
     */
    protected int getWindowWidth() {
        int windowWidth;

        Display display = getDisplay();
        DisplayMetrics displaymetrics = new DisplayMetrics();
        display.getMetrics(displaymetrics);

        if (getContext().getResources().getConfiguration().orientation== Configuration.ORIENTATION_LANDSCAPE){
            if (displaymetrics.widthPixels<=MAX_WIDTH){
                windowWidth=displaymetrics.widthPixels;
            }else{
                windowWidth=MAX_WIDTH;
            }
        }else{
            windowWidth=displaymetrics.widthPixels;
        }
        return windowWidth;
    }

    protected void updateDialogWidth(){
        try {
            // Exceptions are printed and swallowed, leaving the default dialog width in place.
            getWindow().setLayout(getWindowWidth() - 100, LayoutParams.WRAP_CONTENT);
        }catch(Exception e){
            System.out.print(e.getMessage());
        }
    }

}
