/*
 * Builds a menu screen whose buttons open the feedback form, the about screen or a tutorial
 * dialog, and shows a badge on the about button when AppEnvironment's current and latest version
 * strings differ. The badge is rechecked in onResume, so it follows changes made while other
 * screens were in front. The static checkUpdate works apart from the screen: it stores the latest
 * notice index from NetworkManager, then starts a version check.
 */
package com.ixvato.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvato.app.AppEnvironment;
import com.ixvato.app.activitybase.FragmentActivityBase;
import com.ixvato.drawingtool.view.R;
import com.ixvato.external.TutorialDialogWrapper;
import com.ixvato.utils.NetworkManager;
import com.ixvato.utils.SLog;
import com.ixvato.utils.VersionManager;

import java.util.HashMap;

public class MoreActivity extends FragmentActivityBase implements View.OnClickListener {
	/**
	 * Intent extra key for a string resource id that relabels the feedback button; a missing key
	 * reads as 0 and keeps the layout's own label.
	 */
	public static String TO_APP_PROVIDER_TITLE_RES = "to_app_provider_title_res";

	public enum NewTagType {
		NOTICE,
		ABOUT,
		MAX
	}

	private int mToAppProviderTitleRes;

	private View mBtnToYsNote;
	private View mBtnAbout;
	private View mBtnTutorial;

	private ImageView mIvNewAbout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.jlib_dt_activity_more);

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();

		mToAppProviderTitleRes = extras.getInt(TO_APP_PROVIDER_TITLE_RES);

		initializeView(extras);
		initializeActionBar(
					getResources().getString(R.string.jlib_dt_more),
					R.drawable.jlib_dt_bar_home_selector
					);

		// The base onCreate runs last, after the views and action bar already exist.
		super.onCreate(savedInstanceState);
	}

	private void initializeView(Bundle extras) {
		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();

		// Two menu items per row, with equal gaps around them
		int menuSize = (int)getResources().getDimension(R.dimen.jlib_dt_more_size);
		// Leftover width is split into three equal gaps around the two items: with a 1080-pixel
		// width and 300-pixel items, setMargin is (1080 - 600) / 3 = 160, so each offset below is
		// 300 + 160 = 460.
		int setMargin = (width - menuSize * 2) / 3;

		mBtnToYsNote = findViewById(R.id.btnToYsNote);
		mBtnToYsNote.setOnClickListener(this);

		if (mToAppProviderTitleRes != 0) {
			((TextView)mBtnToYsNote.findViewById(R.id.text)).setText(mToAppProviderTitleRes);
		}

		RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams)mBtnToYsNote.getLayoutParams();
		// The feedback and tutorial buttons take this amount as a right margin and the about
		// button takes it as a left margin, which sets the two columns apart.
		rlp.setMargins(0, 0, menuSize + setMargin, 0);
		mBtnToYsNote.setLayoutParams(rlp);

		mBtnAbout = findViewById(R.id.btnAbout);
		mBtnAbout.setOnClickListener(this);

		rlp = (RelativeLayout.LayoutParams)mBtnAbout.getLayoutParams();
		rlp.setMargins(menuSize + setMargin, 0, 0, 0);
		mBtnAbout.setLayoutParams(rlp);

		mBtnTutorial = findViewById(R.id.btnTutorial);
		mBtnTutorial.setOnClickListener(this);

		rlp = (RelativeLayout.LayoutParams)mBtnTutorial.getLayoutParams();
		rlp.setMargins(0, 0, menuSize + setMargin, 0);
		mBtnTutorial.setLayoutParams(rlp);

		TutorialDialogWrapper tutorialDialog = new TutorialDialogWrapper(this);

		// With no tutorial found, the button is GONE, so it takes no layout space.
		if (!tutorialDialog.isFound()) {
			mBtnTutorial.setVisibility(View.GONE);
		}

		mIvNewAbout = findViewById(R.id.ivNewAbout);

		updateNewTag();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		updateNewTag();

		super.onResume();
	}

	@Override
	protected void saveOrLoadProperties(boolean bSave, Bundle outState) {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;

		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			result = true;

			break;
		default:
			result = super.onOptionsItemSelected(item);

			break;
		}

		return result;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		if (id == R.id.btnToYsNote) {
			Intent intent = new Intent(this, ToAppProviderActivity.class);

			startActivity(intent);
		} else if (id == R.id.btnAbout) {
			Intent intent = new Intent(this, AboutActivity.class);

			startActivity(intent);
		} else if (id == R.id.btnTutorial) {
			TutorialDialogWrapper tutorialDialog = new TutorialDialogWrapper(this);

			tutorialDialog.show();
			tutorialDialog.removeButtons();
		}
	}

	private void updateNewTag() {
		String currentVersion = AppEnvironment.getCurrentVersion(this);
		String latestVersion = AppEnvironment.getLatestVersion(this);

		// Any mismatch shows the badge, whichever of the two strings is the higher version.
		if (!currentVersion.equals(latestVersion)) {
			mIvNewAbout.setVisibility(View.VISIBLE);
		} else {
			mIvNewAbout.setVisibility(View.GONE);
		}
	}

	public static void checkUpdate(Context context) {
		HashMap<String, Object> result = NetworkManager.checkNewMore(context);

		if (result != null) {
			String strResult = (String)result.get("result");

			// An "error" key or a "fail" result discards the response and leaves the stored notice
			// index unchanged.
			if (result.containsKey("error") || strResult.equals("fail")) {
				result.clear();
			} else {
				String noticeIndex = (String)result.get("notice");

				// The notice index arrives as a string and is parsed as a long before it is
				// stored.
				if (noticeIndex != null) {
					AppEnvironment.setLatestNoticeIndex(context, Long.parseLong(noticeIndex));

					SLog.d("latest notice index : " + noticeIndex);
				}
			}
		}

		// The version check runs whatever the notice response was, even a null one, and its
		// listener ignores completion.
		VersionManager.OnVersionCheckListener listener = new VersionManager.OnVersionCheckListener() {
			@Override
			public void onCheckFinished() {
			}
		};

		VersionManager.checkVersion(context, listener, false);
	}
}
