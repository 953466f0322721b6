package com.sytatro.VKGroupContent;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.sytatro.VKGroupContent.utils.Tracker;
import com.sytatro.VKGroupContent.utils.Utils;

import java.lang.reflect.Method;

/**
 * Shows one content fragment on its own screen. The intent carries the fragment's class
 * ("fragmentClass"), its arguments ("fragmentSettings") and "activityShowAlways". Where
 * MainActivity has the content pane itself, the activity closes again and leaves the fragment to
 * that pane, unless "activityShowAlways" is set.
 */
public class ContentActivity extends AbstractFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();

		// In landscape, MainActivity shows the fragment in its own pane, so this screen closes at
		// once unless the caller sets "activityShowAlways".
		if (!intent.getBooleanExtra("activityShowAlways", false) && isContentPaneShown()) {
			finish();
			return;
		}

		// After a recreation the fragment manager has put the fragment back already.
		if (savedInstanceState == null) {
			try {
				Class fragmentClass = (Class) intent.getSerializableExtra("fragmentClass");
				Bundle fragmentSettings = intent.getBundleExtra("fragmentSettings");

				// The fragment comes from its class's static getInstance(), as AbstractFragment
				// does it for the content pane.
				Method m = fragmentClass.getMethod("getInstance");
				// getInstance is static, so invoke takes null. A class without it throws, and the
				// activity finishes.
				Fragment fragment = (Fragment) m.invoke(null);

				// getInstance may return an instance already in use. When it is given other
				// arguments, its content is cleared first; the same arguments keep its state.
				if (fragmentSettings != null && !Utils.isFragmentSettingsEquals(fragment.getArguments(), fragmentSettings)) {
					if (fragment instanceof AbstractContentFragment)
						((AbstractContentFragment) fragment).clearFragment();

					// putAll merges the new settings: keys that are absent from them keep their
					// old values.
					if (fragment.getArguments() != null)
						fragment.getArguments().putAll(fragmentSettings);
					else
						fragment.setArguments(fragmentSettings);
				}

				getSupportFragmentManager().beginTransaction()
						.add(android.R.id.content, fragment)
						.commit();
			} catch (Exception e) {
				// Any failure is reported to the tracker and closes the screen.
				e.printStackTrace();
				Application.getInstance().getTracker()
						.trackException(Tracker.TrackerName.APP_TRACKER, e.getMessage(), true);
				finish();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// The fragment may use the back key itself, e.g. to close something it shows.
		Fragment fragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
		if (fragment instanceof AbstractContentFragment && ((AbstractContentFragment) fragment).onBackPressed())
			return;

		super.onBackPressed();
	}

	/** Whether MainActivity shows the fragmentContent pane: its landscape layout has it. */
	protected boolean isContentPaneShown() {
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}
}
