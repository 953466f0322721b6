/*
 * Screen for a branding section: the layout comes from Utils.createSectionLayout, and the activity
 * finishes itself when that returns null because the intent carried no ad item.
 */
package com.sytatro.AD.networks.branding;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;

public class BrandingSectionActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        ViewGroup viewGroup = Utils.createSectionLayout(BrandingSectionActivity.this);
        if(viewGroup==null) finish();
        else setContentView(viewGroup);
    }

}
