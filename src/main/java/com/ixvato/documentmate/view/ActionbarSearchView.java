/*
 * Search bar made of a text field and previous/next buttons, which must exist in the inflated
 * layout as search_prev, search_next and edit. The buttons are enabled only while the field holds
 * text. The IME search action or a button click calls startSearch, which hides the keyboard and
 * passes the text and direction to the listener. All view fields are resolved in onFinishInflate,
 * so the other methods depend on inflation having finished.
 */
package com.ixvato.documentmate.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvato.device.ImeManager;
import com.ixvato.documentmate.R;

public class ActionbarSearchView extends LinearLayout implements View.OnClickListener {
	View mPreSearch;
	View mNextSearch;
	EditText mSearchText;
	
	public interface OnSearchStarted {
		public void onSearchStart(String string, boolean bForward);
	}
	
	OnSearchStarted mListener;
	
	public ActionbarSearchView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);		
	}

	public ActionbarSearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}

	/**
	 * Passes null attributes to the two-argument constructor.
	 */
	public ActionbarSearchView(Context context) {
		super(context, null);
	}
	
	@Override
	protected void onFinishInflate() {
		
		mPreSearch = findViewById(R.id.search_prev);
		mPreSearch.setOnClickListener(this);
		mNextSearch = findViewById(R.id.search_next);
		mNextSearch.setOnClickListener(this);
		
		mSearchText = findViewById(R.id.edit);
	    // The field starts empty, so both buttons start disabled; afterTextChanged toggles them
	    // from then on.
	    setSearchEnable(false);	
	    
	    mSearchText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
								
		mSearchText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {	
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() != 0) {
					setSearchEnable(true);
				} else {
					setSearchEnable(false);
				}
			}
		});
		
		mSearchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returning false for other actions, or when there is no text, leaves the editor's
				// default handling in place.
				boolean ret = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					if (isSearchEnable()) {
					    showKeyboard(false);
						startSearch(true);
						ret = true;
					}
				}
				return ret;
			}
		});
		
		mSearchText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (v == mSearchText && hasFocus) {
					// Gaining focus forces the keyboard open, which is why showKeyboard(true) only
					// needs to request focus.
					ImeManager.showForcedIme(mSearchText);
				}
			}
		});
		super.onFinishInflate();
	}
	
	public void setOnSearchStartedListener(OnSearchStarted listener) {
		mListener = listener;
	}
	
	protected void setSearchEnable(boolean enable) {
		mPreSearch.setEnabled(enable);
		mNextSearch.setEnabled(enable);
	}
	
	protected boolean isSearchEnable() {
		// Also checks the text length, so buttons enabled by a subclass while the field is empty
		// still cannot start a search.
		return mPreSearch.isEnabled() && mNextSearch.isEnabled() && mSearchText.length() != 0;
	}
	
	protected void startSearch(boolean bForward) {
	
		// The keyboard is hidden even when no search starts.
		showKeyboard(false);
		
		if (isSearchEnable()) {
			if (mListener != null) {
				mListener.onSearchStart(mSearchText.getText().toString(), bForward);
			}
		}
	}
	
	public String getSearchEditText() {
		return mSearchText.getText().toString(); 
	}
	
	public void setSeachEditText(String text) {
		mSearchText.setText(text);
		// Moves the cursor to the end, e.g. "abc" puts the selection at 3; setText also triggers
		// afterTextChanged, which updates the buttons.
		mSearchText.setSelection(mSearchText.getText().length());
	}

	@Override
	public void onClick(View v) {
		if (v == mPreSearch) {
			startSearch(false);
		} else if (v == mNextSearch) {
			startSearch(true);
		}		
	}
	
	public void showKeyboard(boolean bShow) {
		if (bShow){
			// Posting defers the focus request to a later pass of the view's message queue,
			// instead of doing it in the current call.
			mSearchText.post(new Runnable() {
				@Override
				public void run() {
					mSearchText.requestFocus();
				}
			});
		} else {
			ImeManager.hideForcedIme(mSearchText);
		}
	}
}
