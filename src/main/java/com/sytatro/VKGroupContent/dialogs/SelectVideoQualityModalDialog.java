/*
 * Modal dialog offering video qualities as buttons. setMaxHD decides which of the 360, 480 and 720
 * buttons are shown. A click reports the chosen height to the OnQualitySelect listener; nothing
 * here dismisses the dialog.
 */
package com.sytatro.VKGroupContent.dialogs;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.sytatro.VKGroupContent.R;

public class SelectVideoQualityModalDialog extends AbstractModalDialog implements View.OnClickListener{

    public interface OnQualitySelect{
        public void onSelect(int quality);
    }

    protected OnQualitySelect listener;
    protected Button button240;
    protected Button button360;
    protected Button button480;
    protected Button button720;

    protected int maxHD;

    public SelectVideoQualityModalDialog(Context context) {
        super(context, R.layout.dialog_selectvideoquality_layout);

        button240 = (Button) findViewById(R.id.button240);
        button360 = (Button) findViewById(R.id.button360);
        button480 = (Button) findViewById(R.id.button480);
        button720 = (Button) findViewById(R.id.button720);

        button240.setOnClickListener(this);
        button360.setOnClickListener(this);
        button480.setOnClickListener(this);
        button720.setOnClickListener(this);
    }

    public void setMaxHD(int maxHD){
        this.maxHD=maxHD;
        prepareButtons(this.maxHD);
    }

    public void setOnQualitySelectListener(OnQualitySelect listener){
        this.listener=listener;
    }

    /**
     * Levels are cumulative: 0 shows only 240, 1 adds 360, 2 adds 480, and 3 or more adds 720; the
     * 240 button is never hidden. Until setMaxHD runs, the layout's own visibility settings apply.
     */
    protected void prepareButtons(int maxHD) {
        button360.setVisibility(View.GONE);
        button480.setVisibility(View.GONE);
        button720.setVisibility(View.GONE);

        if (maxHD>=1) {
            button360.setVisibility(View.VISIBLE);
        }
        if (maxHD>=2) {
            button480.setVisibility(View.VISIBLE);
        }
        if (maxHD>=3) {
            button720.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Defaults to 240, so a click from a view with none of the four ids reports 240. With no
        // listener set, the click is ignored.
        int quality=240;
        if (R.id.button240==v.getId()){
            quality=240;
        }
        if (R.id.button360==v.getId()){
            quality=360;
        }
        if (R.id.button480==v.getId()){
            quality=480;
        }
        if (R.id.button720==v.getId()){
            quality=720;
        }
        if (listener!=null){
            listener.onSelect(quality);
        }
    }
}
