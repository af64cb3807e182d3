/*
 * Shows the license layout with an action bar, and the OK item or the Up button closes it. As on
 * the about screen, the layout and the action bar are set up before super.onCreate is called. No
 * menu is inflated here, so the action bar items come from what the base class provides.
 */
package com.ixvato.app.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.ixvato.app.activitybase.FragmentActivityBase;
import com.ixvato.drawingtool.view.R;

public class LicenseActivity extends FragmentActivityBase implements View.OnClickListener {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.jlib_dt_activity_license);
		
		Bundle extras = getIntent().getExtras();
		initializeView(extras);
		
		initializeActionBar(getResources().getString(R.string.jlib_dt_license), R.drawable.jlib_dt_bar_about_selector);
		
		super.onCreate(savedInstanceState);
	}

	/**
	 * View 구성을 위한 초기 설정 함수
	 * @param extras
	 */
	private void initializeView(Bundle extras) {
	}
	
	@Override
	protected void saveOrLoadProperties(boolean bSave, Bundle sessionData) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		// Both close the screen and report the item as handled.
		if (itemId == R.id.ok || itemId == android.R.id.home) {
			finish();
			return true;
		}
		
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}
	
}
