/*
 * Base for every fragment here. When the activity is created, it reports a show event to the
 * tracker, recomputes its width, stores the Application, and marks dual-pane mode when a visible
 * fragmentContent view exists. showFragment opens content in one of two ways. In dual-pane mode it
 * reuses a same-class fragment already in the pane, or gets one through the class's static
 * getInstance by reflection and swaps it in on the back stack. In single-pane mode it pops the
 * whole back stack and starts ContentActivity with the settings and class as extras. The last
 * selected class and settings are saved and restored with the instance state.
 */
package com.sytatro.VKGroupContent;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.LinearLayout;

import com.sytatro.VKGroupContent.utils.Tracker;
import com.sytatro.VKGroupContent.utils.Utils;
import com.devspark.progressfragment.SherlockProgressFragment;

import java.lang.reflect.Method;

public abstract class AbstractFragment extends SherlockProgressFragment
		implements View.OnClickListener {

	protected Application app;

	/**
	 * Last class passed to showFragment; kept across recreation through the instance state.
	 */
	protected Class selectedFragmentClass;

	protected Bundle selectedFragmentSettings;

	public static final String FIELD_SELECTED_FRAGMENTSETTINGS = "selectedFragmentSettings";

	public static final String FIELD_SELECTED_FRAGMENTCLASS = "selectedFragmetnClass";

	/**
	 * Set only in onActivityCreated, so showFragment called earlier takes the single-pane branch.
	 */
	protected boolean mDualPane;

	/**
	 * 0 means not yet computed, which forces getFragmentWidth to measure.
	 */
	protected int fragmentWidth;

	@Override
	public abstract void onClick(View view);

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onActivityCreated(android.os.Bundle)
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Application.getInstance().getTracker()
				.trackEvent(Tracker.TrackerName.APP_TRACKER, "fragmentShow", getClass().getName(), "", 1L);
		getFragmentWidth( true );  //обнорвляем ширину фрагмента после показа

		app = (Application) getActivity().getApplication();

		View contentFrame = getActivity().findViewById(R.id.fragmentContent);
		// Dual-pane means the activity's layout holds a visible fragmentContent container.
		mDualPane = contentFrame != null && contentFrame.getVisibility() == View.VISIBLE;

	}

	protected void showFragment(Class fragmentClass, Bundle fragmentSettings) {
		selectedFragmentClass = fragmentClass;
		selectedFragmentSettings = fragmentSettings;

		if (mDualPane) {
			FragmentTransaction ft;
			AbstractContentFragment fragmentGroupContent = (AbstractContentFragment) getActivity()
					.getSupportFragmentManager().findFragmentById(
							R.id.fragmentContent);

			// A fragment is reused only when the pane holds the same class and the back stack is
			// not empty; otherwise a new instance is obtained.
			if (fragmentGroupContent != null
					&& fragmentGroupContent.getClass().equals(fragmentClass)
					&& getActivity().getSupportFragmentManager()
							.getBackStackEntryCount() != 0) {

				// Check if they are the same data
				if (!fragmentGroupContent.getArguments().equals(
						fragmentSettings)
						&& !fragmentGroupContent.getArguments().toString()
								.equals(fragmentSettings.toString())) {
					// Fragment already exists, update settings and init
					fragmentGroupContent.getArguments().putAll(
							fragmentSettings);
					// Bundle does not override equals, so the toString comparison is the real
					// equality check. putAll merges the new keys into the existing arguments, so
					// old keys missing from the new settings remain. init(true) then clears the
					// fragment and reloads.
					fragmentGroupContent.init(true);
				}
			} else {
				try {
					// Obtain the fragment instance through its static getInstance()
					Method m = fragmentClass.getMethod( "getInstance" );
					// getInstance is called as a static method. It must be public and return an
					// AbstractContentFragment, or the exception falls into the catch below.
					fragmentGroupContent = (AbstractContentFragment) m.invoke(null);

					// Clear and apply the settings only if they differ
					if (!Utils.isFragmentSettingsEquals(
							fragmentGroupContent.getArguments(),
							fragmentSettings)) {
						// Clears content only when the settings differ, so an instance with equal
						// arguments keeps its loaded list.
						fragmentGroupContent.clearFragment();

						if (fragmentGroupContent.getArguments() != null)
							fragmentGroupContent.getArguments().putAll(
									fragmentSettings);
						else
							fragmentGroupContent
									.setArguments(fragmentSettings);
					}

					ft = getActivity().getSupportFragmentManager()
							.beginTransaction();
					ft.replace(R.id.fragmentContent, fragmentGroupContent);
					// Entries are added unnamed, so in single-pane mode
					// getBackStackEntryAt(0).getName() is null, and popBackStack(null,
					// POP_BACK_STACK_INCLUSIVE) pops every entry.
					ft.addToBackStack(null);
					ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
					ft.commit();

				} catch (Exception e) {
					// Reflection or transaction failures are printed and reported to the tracker,
					// and the pane is left unchanged.
					e.printStackTrace();
					Application
							.getInstance()
							.getTracker()
							.trackException(Tracker.TrackerName.APP_TRACKER,
									e.getMessage(), true);
				}
			}
		} else {
			// Pops everything back to the first entry, inclusive.
			if (getActivity().getSupportFragmentManager()
					.getBackStackEntryCount() > 0) // Clean up
				getActivity()
						.getSupportFragmentManager()
						.popBackStack(
								getActivity().getSupportFragmentManager()
										.getBackStackEntryAt(0).getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);

			// Open the fragment in ContentActivity
			Intent intent = new Intent();
			// ContentActivity receives the settings Bundle and the Class, which is Serializable,
			// under fixed extra keys.
			intent.setClass(getActivity(), ContentActivity.class);
			intent.putExtra("fragmentSettings", fragmentSettings);
			intent.putExtra("fragmentClass", fragmentClass);
			startActivity(intent);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.devspark.progressfragment.ProgressFragment#onSaveInstanceState(android
	 * .os.Bundle)
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Written even when nothing has been selected yet, in which case the values are null.
		outState.putSerializable(FIELD_SELECTED_FRAGMENTCLASS,
				selectedFragmentClass);
		outState.putBundle(FIELD_SELECTED_FRAGMENTSETTINGS,
				selectedFragmentSettings);
	}

	/**
	 * Called by AbstractContentListFragment after it restores its list state.
	 */
	protected void restoreSavedInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			selectedFragmentClass = (Class) savedInstanceState
					.getSerializable(FIELD_SELECTED_FRAGMENTCLASS);
			selectedFragmentSettings = savedInstanceState
					.getBundle(FIELD_SELECTED_FRAGMENTSETTINGS);
		}
	}

	protected int getFragmentWidth()
	{
		return getFragmentWidth( false );
	}

	/**
	 * Same logic as the override in AbstractContentFragment: the cache is used unless recalc is
	 * true or the width is 0. In landscape the screen width is scaled by fragmentContent's layout
	 * weight, with weight 100 meaning the full width.
	 */
	@SuppressWarnings("deprecation")
	protected int getFragmentWidth(Boolean recalc)
	{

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
}
