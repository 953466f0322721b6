/*
 * Base for activities shown as small dialogs. onCreate loads a layout, binds the shared title,
 * description and button views, then narrows the window. Subclasses may pass their own layout
 * through the two-argument onCreate, and must implement onClick for the buttons.
 */
package com.sytatro.VKGroupContent.dialogs;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytatro.VKGroupContent.R;

public abstract class AbstractDialog extends Activity implements View.OnClickListener {

    protected static final int MAX_WIDTH=800;

    protected TextView dialogTitle;
    protected TextView dialogDescription;
    protected LinearLayout layoutButtons;
    protected Button buttonOk;
    protected Button buttonCancel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        onCreate(savedInstanceState, R.layout.dialog_abstract_layout);
    }

    /**
     * super.onCreate must come first, and requestWindowFeature must run before setContentView or
     * Android throws. Any custom layout needs the dialogTitle, dialogDescription, layoutButtons,
     * buttonOk and buttonCancel ids, otherwise the matching fields stay null.
     */
    public void onCreate(Bundle savedInstanceState, int layoutId) {
        super.onCreate(savedInstanceState);
        requestWindowFeature (Window.FEATURE_NO_TITLE);
        setContentView (layoutId);
        
        dialogTitle=(TextView)findViewById(R.id.dialogTitle);
        dialogDescription=(TextView)findViewById(R.id.dialogDescription);
        layoutButtons=(LinearLayout)findViewById(R.id.layoutButtons);
        buttonOk=(Button)findViewById(R.id.buttonOk);
        buttonCancel=(Button)findViewById(R.id.buttonCancel);

        updateDialogWidth();
    }

    /**
     * Uses the full screen width in portrait; in landscape the width is capped at MAX_WIDTH, so
     * 1280 px gives 800 and 720 px gives 720.
     */
    public int getWindowWidth() {
        int windowWidth;
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics displaymetrics = new DisplayMetrics();
        display.getMetrics(displaymetrics);

        if (getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE) {
            if (displaymetrics.widthPixels <= MAX_WIDTH) {
                windowWidth = displaymetrics.widthPixels;
            } else {
                windowWidth = MAX_WIDTH;
            }
        }else{
            windowWidth = displaymetrics.widthPixels;
        }
        return windowWidth;
    }

    protected void updateDialogWidth(){
        try {
            // Leaves a 100 px margin, e.g. a 1080 px portrait screen gives a 980 px wide window.
            // Any exception is printed and the window keeps its current size.
            getWindow().setLayout(getWindowWidth() - 100, LayoutParams.WRAP_CONTENT);
        }catch(Exception e){
            System.out.print(e.getMessage());
        }
    }

    public abstract void onClick(View v);
}
