/*
 * Hosts a DocumentFragment that lists documents and an optional DocumentIndexFragment for choosing
 * a format filter, then returns the chosen document to the caller. Tapping the format action view
 * in the menu toggles the index fragment. Choosing a format closes it, tells the document fragment
 * to filter again and refreshes the format label. After recreation, the restored fragments are
 * found in the FragmentManager and get this activity as their listener again.
 */
package com.ixvato.app.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvato.app.activitybase.FragmentActivityBase;
import com.ixvato.app.fragment.DocumentFragment;
import com.ixvato.app.fragment.DocumentIndexFragment;
import com.ixvato.drawingtool.view.R;
import com.ixvato.types.DocumentType;

public class DocumentActivity extends FragmentActivityBase implements DocumentFragment.DocumentFragmentListener, DocumentIndexFragment.DocumentIndexListener {
	/**
	 * Result-intent extra key for the list's first visible position.
	 */
	public static final String DOCUMENT_SELECTED = "document_selected";
	/**
	 * Result-intent extra key for the chosen document path.
	 */
	public static final String EXTRA_DOCUMENT_PATH = "document_path";
	
	private DocumentFragment mFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        // A window feature must be requested before setContentView. This one enables the title-bar
        // spinner that onProgressStartOrEnd toggles.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        
		setContentView(R.layout.jlib_dt_activity_document_frame);
	
		// A fresh start creates and adds the fragment. On recreation the fragment already in the
		// container is reused, so no second copy is added.
		if (savedInstanceState == null) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			mFragment = DocumentFragment.newInstance();
			mFragment.setOnDocumentFragmentListener(this);
			ft.replace(R.id.container, mFragment);
			ft.commit();
		} else {
			FragmentManager fm = getSupportFragmentManager();
			mFragment = (DocumentFragment)fm.findFragmentById(R.id.container);
			mFragment.setOnDocumentFragmentListener(this);
			// Null when the index panel was not open at the time the activity was recreated.
			DocumentIndexFragment index = (DocumentIndexFragment)fm.findFragmentByTag(DocumentIndexFragment.TAG);
			if (index != null)
				index.setOnDocumentIndexListener(this);
		}

		initializeActionBar(getResources().getString(R.string.jlib_dt_newscrap_document), R.drawable.jlib_dt_bar_home_selector);
	}
	
	@Override
	protected void saveOrLoadProperties(boolean bSave, Bundle sessionData) {

	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.jlib_dt_activity_document, menu);
		return true;
	}

	private View mMenuActionView;
	private TextView mFormat;
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item = menu.findItem(R.id.document_format);
		// The action view is looked up again each time the menu is prepared, and both listeners
		// are attached again. setFormat writes to mFormat, so the label can only be set after this
		// has run.
		mMenuActionView = item.getActionView();
		mFormat = mMenuActionView.findViewById(R.id.format);

		mMenuActionView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if( v == mMenuActionView) {
					Toast toast = Toast.makeText(getApplicationContext(), R.string.jlib_dt_document_format, Toast.LENGTH_SHORT);
					// On a long press the toast acts as a tooltip, placed 70 and 80 px in from the
					// top-right corner.
					toast.setGravity(Gravity.RIGHT | Gravity.TOP, 70, 80);
					toast.show();
				}
				return true;
			}
		});
		
		mMenuActionView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentManager fm = getSupportFragmentManager();
				FragmentTransaction transaction = fm.beginTransaction();
				DocumentIndexFragment fragment = (DocumentIndexFragment)fm.findFragmentByTag(DocumentIndexFragment.TAG);
				// Acts as a toggle. An open panel is closed; otherwise the panel is added with
				// fade animations and pushed on the back stack under its tag, so Back also removes
				// it.
				if (fragment != null) {
					DocumentIndexFragment.close(DocumentActivity.this);
				} else {
					transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out);
					transaction.replace(R.id.index_container, 
							DocumentIndexFragment.newInstance(DocumentActivity.this), DocumentIndexFragment.TAG);
					transaction.addToBackStack(DocumentIndexFragment.TAG);
					transaction.commit();
				}
			}
		});
		setFormat();
		return true;
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The hardware Menu key does the same as tapping the format view.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			mMenuActionView.performClick();
		}
		
		return super.onKeyUp(keyCode, event);
	}
	
	@Override
	public void OnDocumentIndexSelected() {
		// The panel is closed first, then the list is filtered again, then the label shows the new
		// format.
		DocumentIndexFragment.close(this);
		mFragment.changeFilter();
		setFormat();
	}

	/**
	 * 파일 포멧 표시
	 */
	private void setFormat() {
		// The chosen format index is read through DocumentType. A value matching no case leaves
		// the label unchanged.
		int index = DocumentType.getDocumentIndex(getApplicationContext());
		switch (index) {
		case DocumentType.ALL_TYPE:
			mFormat.setText("all");
			break;
		case DocumentType.DOC_TYPE:
			mFormat.setText("doc");
			break;
		case DocumentType.XLS_TYPE:
			mFormat.setText("xls");
			break;
		case DocumentType.PPT_TYPE:
			mFormat.setText("ppt");
			break;
		case DocumentType.HWP_TYPE:
			mFormat.setText("hwp");
			break;
		case DocumentType.PDF_TYPE:
			mFormat.setText("pdf");
			break;
		}
	}
 
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public Drawable onGetListSelector() {
		// Returning null means the fragment gets no custom list selector from this activity.
		return null;
	}

	@Override
	public void onProgressStartOrEnd(boolean bStart) {
		setProgressBarIndeterminateVisibility(bStart);
	}
	
	@Override
	public void onListItemClick(int firstVisiblePosition, String docPath) {
		Intent intent = new Intent();
		intent.putExtra(DOCUMENT_SELECTED, firstVisiblePosition);
		intent.putExtra(EXTRA_DOCUMENT_PATH, docPath);
		setResult(RESULT_OK, intent);
		finish();
	}

}
