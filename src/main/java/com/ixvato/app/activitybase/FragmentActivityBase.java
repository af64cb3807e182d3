/*
 * Gives each screen a custom action-bar title view and routes instance-state saving and restoring
 * through the subclass's saveOrLoadProperties. setTitle writes into that custom view, so
 * initializeActionBar must run before any title change.
 */
package com.ixvato.app.activitybase;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.ixvato.drawingtool.view.R;

public abstract class FragmentActivityBase extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Properties are reloaded only when the activity is recreated with saved state; a fresh
		// start passes null.
		if (savedInstanceState != null) {
			saveOrLoadProperties(false, savedInstanceState);
		}
	}

	protected void initializeActionBar(String title, int iconResId) {
		ActionBar ab = getSupportActionBar();

		// An id of 0 or less sets no icon and hides the home icon, while the up arrow stays
		// enabled either way.
		if (iconResId > 0) {
			ab.setIcon(iconResId);
		}

		ab.setDisplayShowHomeEnabled(iconResId > 0);
		ab.setDisplayShowTitleEnabled(false);
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setHomeButtonEnabled(true);
		ab.setDisplayShowCustomEnabled(true);

		View view = getLayoutInflater().inflate(R.layout.jlib_dt_view_custom_title, null);
		ab.setCustomView(view);

		// When the custom view sits in a Toolbar, zeroing the Toolbar's insets lets the title span
		// from the start edge.
		Toolbar parent = (Toolbar)view.getParent();

		if (parent != null) {
        	parent.setContentInsetsAbsolute(0, 0);
        	parent.setContentInsetStartWithNavigation(0);
        }

		setTitle(title == null ? getTitle() : title);
	}

	protected void initializeActionBar(int titleResId, int iconResId) {
		initializeActionBar(getResources().getString(titleResId), iconResId);
	}

	@Override
	public void setTitle(CharSequence title) {
		ActionBar ab = getSupportActionBar();
		TextView tv = ab.getCustomView().findViewById(R.id.title_text);

		// Without a title_text view, neither the custom view nor the activity title changes.
		if (tv != null) {
			tv.setText(title);

			super.setTitle(title);
		}
	}

	@Override
	public void setTitle(int titleId) {
		setTitle(getString(titleId));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		saveOrLoadProperties(true, outState);

		super.onSaveInstanceState(outState);
	}

	abstract protected void saveOrLoadProperties(boolean bSave, Bundle outState);
}
