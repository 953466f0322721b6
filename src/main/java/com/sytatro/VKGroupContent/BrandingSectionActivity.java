/*
 * Full-screen activity for the branding ad section: its action bar title comes from the Branding
 * network, and its whole layout is built by the branding Utils. If no layout can be built, the
 * activity closes at once; the Up button also closes it.
 */
package com.sytatro.VKGroupContent;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.sytatro.AD.ADManager;
import com.sytatro.AD.networks.Branding;
import com.sytatro.AD.networks.branding.Utils;

public class BrandingSectionActivity extends AbstractFragmentActivity {
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		boolean returnBool = false;
		
    	switch (item.getItemId()) {
		    case android.R.id.home:
		        // Requests a garbage collection before the activity finishes.
		        System.gc();
		       
		        finish();
		        
		        // Reports the Up press as handled; any other item returns false and falls through
		        // to default handling.
		        returnBool = true;
		        
		        break;
			
		  }
    	
    	return returnBool;
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
    	ActionBar ab = getSupportActionBar();
    	
    	/*setting up action bar*/
    	ab.setTitle(((Branding) ADManager.getInstance().getAdNetwork("Branding")).getSectionTitle());
    	
    	ViewGroup activityLayout = Utils.createSectionLayout(this); 
    	
    	// With no section layout to show, the activity ends immediately instead of staying blank.
    	if(activityLayout == null)
    	{
    		finish();
    		return;
    	}
    	
    	/*set ad section layout as main layout*/
        setContentView(activityLayout);
    }
	
}
