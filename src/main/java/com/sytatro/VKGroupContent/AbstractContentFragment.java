/*
 * Base for fragments shown in the content pane. Once the activity exists, it calls init(false),
 * which sets the activity title from the fragmentTitle argument and clears the action-bar
 * subtitle. AbstractFragment.showFragment calls clearFragment and init(true) when it reuses an
 * instance for new settings. It also overrides the width calculation, caching the result in the
 * inherited fragmentWidth field.
 */
package com.sytatro.VKGroupContent;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.LinearLayout;

public abstract class AbstractContentFragment extends AbstractFragment implements View.OnClickListener {

	public final static String FIELD_FRAGMENT_TITLE = "fragmentTitle";

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onActivityCreated(android.os.Bundle)
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// init runs after super, so fragmentWidth and app are already set. Calls dispatch to
		// subclass overrides of init.
		init(false);
	}

	public void clearFragment() {
	}

	public boolean onBackPressed()
	{
		return false;
	}

	public void init(Boolean reInit) {
		// Assumes arguments were set; showFragment sets them before the fragment is shown.
		setActivityTitle(getArguments().getString(FIELD_FRAGMENT_TITLE));
	}

	public void setActivityTitle(int stringId) {
		setActivityTitle(getString(stringId));
	}

	@SuppressLint("NewApi")
	public void setActivityTitle(String title) {

		// Returns early when the fragment is detached, since there is no activity to title.
		if (getActivity()==null) return;

		// A null or empty title keeps the current title, but the subtitle is always cleared.
		if (title!=null && title.length()>0) getActivity().setTitle(title);

		((AppCompatActivity) getActivity()).getSupportActionBar().setSubtitle(null);
	}

	@Override
	protected int getFragmentWidth()
	{
		return getFragmentWidth( false );
	}

	@SuppressWarnings("deprecation")
	@Override
	protected int getFragmentWidth(Boolean recalc)
	{

		// Recomputes only when forced or when no width is cached yet. In landscape the width is
		// scaled by the layout weight of fragmentContent: a 1920 px screen with weight 60 gives
		// 19.2 × 60 = 1152. Without that view the weight 100 gives the full width. The float
		// weight is cut to int, so a weight of 0.6 yields 0.
		if ( !recalc && fragmentWidth > 0 ) {
			// nothing
		} else {
			Display display = getActivity().getWindowManager().getDefaultDisplay();
			DisplayMetrics metrics = new DisplayMetrics();
			display.getMetrics( metrics );
			fragmentWidth = metrics.widthPixels;

			if ( (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) ) {
				View v = getActivity().findViewById( R.id.fragmentContent );
				int fragmentWeight = 100;
				if ( v != null ) {
					fragmentWeight = (int) ( (LinearLayout.LayoutParams) v.getLayoutParams() ).weight;
				}

				fragmentWidth = (int) ( ( metrics.widthPixels / 100.0 ) * fragmentWeight );
			}

			Log.d( "VKGroupContent", "FragmentWidth: " + String.valueOf( fragmentWidth ) );

		}
		return fragmentWidth;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Asks for a garbage collection after the fragment is torn down.
		System.gc();
	}
	
}
