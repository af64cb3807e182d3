/*
 * Shows the notice page from NetworkManager.URL_NOTICE in a WebView, choosing Korean or English
 * content by the device locale. A progress dialog appears as each page starts loading and is
 * dismissed when the page finishes or fails. YouTube short links are handed to an external viewer
 * instead of loading in the WebView.
 */
package com.ixvato.app.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixvato.app.activitybase.FragmentActivityBase;
import com.ixvato.drawingtool.view.R;
import com.ixvato.utils.NetworkManager;

import java.util.Locale;

public class NoticeActivity extends FragmentActivityBase implements View.OnClickListener {
	public static final String YOUTUBE_URL = "http://youtu.be";

	private ProgressDialog mProgressDialog;

	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.jlib_dt_activity_notice);

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();

		initializeView(extras);
		initializeActionBar(
				getResources().getString(R.string.jlib_dt_notice),
				R.drawable.jlib_dt_bar_more_selector
				);

		String url = NetworkManager.URL_NOTICE;

		Locale locale = Locale.getDefault();
		// Locale.equals needs both language and country to match, so only ko_KR gets "?lang=ko";
		// Korean with another country, or any other locale, gets "?lang=en".
		if (locale.equals(Locale.KOREA)) {
			url += "?lang=ko";
		} else {
			url += "?lang=en";
		}

		mWebView.loadUrl(url);

		super.onCreate(savedInstanceState);
	}

	private void initializeView(Bundle extras) {
		mWebView = findViewById(R.id.webView);
		// The page comes over plain HTTP, so it gets no script to run in the app.
		mWebView.getSettings().setJavaScriptEnabled(false);
		mWebView.setWebViewClient(mWebViewClient);

		mProgressDialog = new ProgressDialog(this);
	}

	@Override
	protected void onDestroy() {
		// Dismissing here keeps the dialog from outliving the activity's window if the activity is
		// destroyed mid-load.
		mProgressDialog.dismiss();
		super.onDestroy();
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
	public void onClick(View v) {
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Field initializers run at construction, before onCreate, so this client already exists when
	 * initializeView installs it.
	 */
	private WebViewClient mWebViewClient = new WebViewClient() {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			mProgressDialog.setMessage("Loading...");
			mProgressDialog.show();

			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			mProgressDialog.dismiss();

			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			mProgressDialog.dismiss();

			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean result = false;

			// YouTube links open in an external app
			if (url.startsWith(YOUTUBE_URL)) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

				startActivity(intent);
				
				result = true;
			} else {
				// For other URLs the default client returns false, and the WebView loads the page
				// itself.
				result = super.shouldOverrideUrlLoading(view, url);
			}

			return result;
		}
	};
}
