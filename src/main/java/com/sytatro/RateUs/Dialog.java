/*
 * Shows a rate-the-app prompt as an activity. onCreate inflates the layout with no title bar,
 * sizes the window, looks up the title, description and three buttons, and reads the link to open
 * from the launching intent. Each click then finishes the activity. The rate button opens the link
 * with an ACTION_VIEW intent and stores the never-show flag, the never button only stores the
 * flag, and the later button stores nothing. The flag goes into the same private preferences file
 * that RateUsManager reads before counting calls.
 */
package com.sytatro.RateUs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.sytatro.Share.R;

public class Dialog extends Activity implements android.view.View.OnClickListener {

	protected TextView dialogTitle;
	protected TextView dialogDescription;

	protected Button buttonRate;
	protected Button buttonLater;
	protected Button buttonNever;

	protected String ratedAppLink;

	public final static String FIELD_RATED_APP_LINK = "ratedAppLink";
	
	protected final static int MAX_WIDTH = 800;

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		// requestWindowFeature must run before setContentView, or Android throws.
		requestWindowFeature( Window.FEATURE_NO_TITLE );
		setContentView( R.layout.rateus_dialog_layout );
		
		// Resizes the window once content is set, so the layout takes the computed width instead
		// of the theme default.
		updateDialogWidth();

		dialogTitle = (TextView) findViewById( R.id.dialogTitle );
		dialogDescription = (TextView) findViewById( R.id.dialogDescription );

		buttonRate = (Button) findViewById( R.id.buttonRate );
		buttonLater = (Button) findViewById( R.id.buttonLater );
		buttonNever = (Button) findViewById( R.id.buttonNever );

		// RateUsManager.showDialog puts the link under this key before it starts the activity.
		ratedAppLink = getIntent().getStringExtra( FIELD_RATED_APP_LINK );
	}

	
    /**
     * In landscape the width is capped at MAX_WIDTH; in portrait the full screen width is used.
     * For example, a 1280 px landscape screen gives 800, while a 720 px portrait screen gives 720.
     */
    public int getWindowWidth() {
        int maxWidth = MAX_WIDTH;

        //Obtenemos el alto y ancho de la pantalla
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics( metrics );

        //Calculamos segun la orientacion
        int screenWidth;
        if ( getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ) {
            screenWidth = metrics.widthPixels <= maxWidth ? metrics.widthPixels : maxWidth;
        } else {
            screenWidth = metrics.widthPixels;
        }
        return screenWidth;
    }
	
	protected void updateDialogWidth() {
        try {
        	// Leaves a 100 px margin, so an 800 px result becomes a 700 px wide window. Any
        	// exception is printed and ignored, and the window keeps its default layout.
        	getWindow().setLayout( getWindowWidth()-100, ViewGroup.LayoutParams.WRAP_CONTENT );
        } catch (Exception e) {
            System.out.print(e.getMessage());
        }

	}

	/**
	 * Writes false under SHOW_NEVER. RateUsManager.showIfAlreadyTime then returns false at once on
	 * every later call. commit writes synchronously.
	 */
	public void saveNeverShow()
	{
		SharedPreferences sharedPref = getSharedPreferences( RateUsManager.RATEUS_SETTINGS_KEY, Context.MODE_PRIVATE );
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putBoolean( RateUsManager.SHOW_NEVER, RateUsManager.SHOW_STATUS_DISABLED );
		editor.commit();
	}

	@Override
	public void onClick( View clikView )
	{
		if ( clikView.getId() == R.id.buttonRate ) {
			Intent i = new Intent( Intent.ACTION_VIEW, Uri.parse( ratedAppLink ) );
			startActivity( i );
			saveNeverShow();
		} else if ( clikView.getId() == R.id.buttonLater ) {
			//do nothing

		} else if ( clikView.getId() == R.id.buttonNever ) {
			saveNeverShow();
		}
		// Each branch falls through to here, so all three buttons close the dialog.
		finish();
	}
}
