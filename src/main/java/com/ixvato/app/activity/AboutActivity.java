/*
 * Shows the stored current and latest version strings, enables the update link only when they
 * differ, and opens the store listing or the license screen on tap. The display is filled at once
 * from AppEnvironment. When a network is available, a VersionManager check also runs, and its
 * listener fills the display again from the stored values once the check finishes.
 */
package com.ixvato.app.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.ixvato.app.AppEnvironment;
import com.ixvato.app.activitybase.FragmentActivityBase;
import com.ixvato.drawingtool.view.R;
import com.ixvato.utils.NetworkManager;
import com.ixvato.utils.VersionManager;

public class AboutActivity extends FragmentActivityBase implements View.OnClickListener {

	private TextView mTvUpdate; 
	private TextView mTvLicense; 
	private TextView mTvCurrentVersion; 
	private TextView mTvLatestVersion; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.jlib_dt_activity_about);

		Bundle extras = getIntent().getExtras();
		initializeView(extras);
		
		initializeActionBar(getResources().getString(R.string.jlib_dt_about), R.drawable.jlib_dt_bar_more_selector);
		
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * View 구성을 위한 초기 설정 함수
	 * @param extras
	 */
	private void initializeView(Bundle extras) {
		mTvUpdate = findViewById(R.id.tvUpdate);
		mTvUpdate.setOnClickListener(this);

		mTvLicense = findViewById(R.id.tvLicense);
		mTvLicense.setOnClickListener(this);
		
		// Without a network no check runs, and only previously stored versions are shown.
		if (NetworkManager.checkNetwork(this)) {
			final Context activity = this;
			VersionManager.OnVersionCheckListener listener = new VersionManager.OnVersionCheckListener() {
				@Override
				public void onCheckFinished() {
					// The listener takes no arguments, so it re-reads both versions from
					// preferences.
					updateUpdateButton(AppEnvironment.getCurrentVersion(activity), AppEnvironment.getLatestVersion(activity));
				}
			};
			VersionManager.checkVersion(this, listener, true);
		}
		
		mTvCurrentVersion = findViewById(R.id.tvCurrentVersion);
		mTvLatestVersion = findViewById(R.id.tvLatestVersion);
		
		// With nothing stored, both values are "-", and the update link starts disabled.
		updateUpdateButton(AppEnvironment.getCurrentVersion(this), AppEnvironment.getLatestVersion(this));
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
		// The OK item and the Up button both close the screen.
		if (itemId == R.id.ok || itemId == android.R.id.home) {
			finish();
			return true;
		}
		
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.tvUpdate) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// The market: URI asks the store app to open this package's listing, so an app that
			// handles that scheme is needed.
			intent.setData(Uri.parse("market://details?id=" + this.getPackageName()));
			startActivity(intent);
		} else if (id == R.id.tvLicense) {
			Intent showLicenseIntent = new Intent(this, LicenseActivity.class);
			startActivity(showLicenseIntent);
		}
	}
	
	private void updateUpdateButton(String currentVersion, String latestVersion) {
		mTvCurrentVersion.setText(currentVersion);
		mTvLatestVersion.setText(latestVersion);
		
		// Plain string equality decides the state: "1.0" against "1.1" enables the link, and "-"
		// against "-" disables it.
		mTvUpdate.setEnabled(!(currentVersion.equals(latestVersion)));
	}

}
