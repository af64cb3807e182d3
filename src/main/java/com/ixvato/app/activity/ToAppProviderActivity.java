/*
 * Collects a feedback message made of a title, contents, name and email, and sends it through
 * NetworkManager.sendFeedback when the send view is tapped. Title and contents are required; name
 * and email may be empty. On success the screen closes; on failure it stays open with the typed
 * text in place.
 */
package com.ixvato.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.ixvato.app.activitybase.FragmentActivityBase;
import com.ixvato.drawingtool.view.R;
import com.ixvato.utils.NetworkManager;

import java.util.HashMap;

public class ToAppProviderActivity extends FragmentActivityBase implements View.OnClickListener {
	private EditText mEtTitle;
	private EditText mEtContents;
	private EditText mEtName;
	private EditText mEtEmail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.jlib_dt_activity_toysnote);

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();

		initializeView(extras);
		initializeActionBar(
					getResources().getString(R.string.jlib_dt_to_ysnote),
					R.drawable.jlib_dt_bar_more_selector
					);

		super.onCreate(savedInstanceState);
	}

	private void initializeView(Bundle extras) {
		mEtTitle = findViewById(R.id.etTitle);
		mEtContents = findViewById(R.id.etContents);
		mEtName = findViewById(R.id.etName);
		mEtEmail = findViewById(R.id.etEmail);

		// Sending is triggered only by this view, since the options menu adds no items.
		findViewById(R.id.tvSend).setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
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
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		if (id == R.id.tvSend) {
			String title = mEtTitle.getText().toString();
			String contents = mEtContents.getText().toString();
			String name = mEtName.getText().toString();
			String email = mEtEmail.getText().toString();

			// The checks run in order and only the first empty required field is reported: with
			// both title and contents blank, only the title message shows.
			if (title.length() == 0) {
				Toast.makeText(getApplicationContext(), R.string.jlib_dt_title_msg, Toast.LENGTH_LONG).show();
			} else if (contents.length() == 0) {
				Toast.makeText(getApplicationContext(), R.string.jlib_dt_contents_msg, Toast.LENGTH_LONG).show();
			} else {
				// sendFeedback hands its response map back to this handler, which reads it
				// straight away.
				HashMap<String, Object> result = NetworkManager.sendFeedback(this, title, contents, name, email);

				// A null response shows no message and leaves the form open.
				if (result != null) {
					String strResult = (String)result.get("result");

					// An "error" key or a "fail" result counts as failure, and the form stays open
					// with its fields intact so the user can send again.
					if (result.containsKey("error") || strResult.equals("fail")) {
						result.clear();

						Toast.makeText(this, R.string.jlib_dt_send_error_msg, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(this, R.string.jlib_dt_send_success_msg, Toast.LENGTH_SHORT).show();

						finish();
					}
				}
			}
		}
 	}
}
