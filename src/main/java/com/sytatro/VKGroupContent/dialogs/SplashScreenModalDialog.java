/*
 * Shows a full-screen splash modal with the app name and a progress bar. The root layout's minimum
 * size is set to the display size. When the ad manager reports a branding ad, that network draws
 * its preloader into the progress panel. If the layout has a first panel, both panels split the
 * window width. Otherwise the progress panel is hidden when the first panel exists.
 * updateDialogWidth is overridden to set the full-screen window flag instead of resizing.
 */
package com.sytatro.VKGroupContent.dialogs;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.sytatro.AD.ADManager;
import com.sytatro.AD.networks.Branding;
import com.sytatro.VKGroupContent.R;

public class SplashScreenModalDialog extends AbstractModalDialog{

	protected LinearLayout firstLayout;
	protected LinearLayout progressLayout;
	protected ProgressBar progressBar;
	
	@SuppressWarnings("deprecation")
	public SplashScreenModalDialog(Activity ctx) {
		super(ctx, R.layout.dialog_splashscreen);
		
		progressBar = (ProgressBar)findViewById(R.id.progressBar);
		// A tinting failure is ignored so construction continues.
		try{
			progressBar.getIndeterminateDrawable().setColorFilter(ctx.getResources().getColor(R.color.primary), PorterDuff.Mode.MULTIPLY);
		}catch(Exception e){
			
		}
		progressLayout = (LinearLayout)findViewById(R.id.progressLayout);
		firstLayout = (LinearLayout)findViewById(R.id.firstLayout);
		
		Display display = getDisplay();		
		LinearLayout layout = (LinearLayout)findViewById(R.id.layout);
		// The deprecated display size calls give the minimum size, so the splash fills the screen.
		layout.setMinimumHeight(display.getHeight());
		layout.setMinimumWidth(display.getWidth());
		
		dialogTitle.setText(R.string.app_name);
		
		if(ADManager.getInstance().isBrandingAd()){
			Branding adNetwork = (Branding)ADManager.getInstance().getAdNetwork(Branding.class.getSimpleName());
			adNetwork.showPreloader(ctx, progressLayout, getWindowWidth());

			progressLayout.setVisibility(View.VISIBLE);
			// The halves are set only when firstLayout exists. For example, a 720-pixel window
			// gives each panel 360.
			if(firstLayout != null){
				int halfWindow = getWindowWidth() / 2;
				progressLayout.getLayoutParams().width = halfWindow;			
				firstLayout.getLayoutParams().width = halfWindow;
			}
		}
		else{
			// Without branding, progress stays as laid out unless firstLayout exists.
			if(firstLayout != null){
				progressLayout.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void updateDialogWidth() {
		// Errors from setting the flag are printed and the dialog keeps its window.
		try{
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}catch(Exception e){
			System.out.print(e.getMessage());
		}
	}
	
	
}
