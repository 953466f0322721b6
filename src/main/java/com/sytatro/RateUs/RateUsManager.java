/*
 * Decides, each time showIfAlreadyTime is called, whether to start the Dialog activity. It counts
 * calls in a private preferences file that it shares with Dialog. Below the maximum the count is
 * increased and saved. At the maximum it is reset to 0, and Dialog is started with the stored link
 * as an intent extra. Once Dialog has saved the never-show flag as false, the method returns false
 * without touching the count.
 */
package com.sytatro.RateUs;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class RateUsManager {

	protected static final String RATEUS_SETTINGS_KEY = "rateUsSettings";

	protected static final Boolean SHOW_STATUS_DISABLED = false;
	protected static final Boolean SHOW_STATUS_ENABLED = true;

	protected static final String SHOW_COUNT_KEY = "SHOW_COUNT_KEY";
	protected static final String SHOW_NEVER = "SHOW_NEVER";

	/**
	 * Used when the one-argument constructor is called.
	 */
	protected static final int DEFAULT_MAX_SHOW_COUNT = 30;

	protected int maxShowCount = DEFAULT_MAX_SHOW_COUNT;
	protected String rateAppLink;

	private static RateUsManager singleton = null;

	public RateUsManager( String rateAppLink, int maxShowCount )
	{

		this.rateAppLink = rateAppLink;
		setMaxShowCount( maxShowCount );
	}

	public RateUsManager( String rateAppLink )
	{
		this( rateAppLink, DEFAULT_MAX_SHOW_COUNT );
	}


	/**
	 * Returns this so calls can be chained. A value of 1 or less shows the dialog on every call,
	 * because the stored count starts at 1.
	 */
	public RateUsManager setMaxShowCount( int maxCount )
	{
		this.maxShowCount = maxCount;
		return this;
	}

	public int getMaxShowCount()
	{
		return this.maxShowCount;
	}


	public String getRateAppLink()
	{
		return this.rateAppLink;
	}

	public Boolean showIfAlreadyTime( Context ctx )
	{
		SharedPreferences sharedPref = ctx.getSharedPreferences( RATEUS_SETTINGS_KEY, Context.MODE_PRIVATE );

		// A missing flag reads as enabled, so the count runs until Dialog stores false.
		if ( sharedPref.getBoolean( SHOW_NEVER, SHOW_STATUS_ENABLED ) != RateUsManager.SHOW_STATUS_ENABLED ) {
			return false;
		} else {
			// Recuperamos el numero de mostrados
			int currentShowCount = sharedPref.getInt( SHOW_COUNT_KEY, 1 );
			// With the maximum at 30, the first call reads the default 1 and stores 2, and the
			// 30th call reads 30 and shows the dialog. After the reset to 0 it takes 31 more calls
			// to show it again.
			if ( currentShowCount >= getMaxShowCount() ) {
				saveShowCount( sharedPref, 0 );
				showDialog( ctx );

				return true;
			} else {
				saveShowCount( sharedPref, currentShowCount + 1 );
				return false;
			}
		}
	}

	protected void showDialog( Context ctx )
	{
		Intent intent = new Intent( ctx, Dialog.class );
		intent.putExtra( Dialog.FIELD_RATED_APP_LINK, getRateAppLink() );
		
		ctx.startActivity(intent);
	}

	/**
	 * commit writes synchronously, so the next read sees the new count.
	 */
	public void saveShowCount( SharedPreferences sharedPref, int currentShowCount )
	{
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putInt( SHOW_COUNT_KEY, currentShowCount );
		editor.commit();
	}
}
