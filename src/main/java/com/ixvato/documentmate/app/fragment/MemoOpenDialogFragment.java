/*
 * Edits the text of one memo in a frameless dialog and returns the text to a listener. newInstance
 * stores the memo id and the starting text in the arguments. onActivityCreated limits input to
 * MAX_LENGTH_POSTIT characters, fills the field on first creation, and forces the keyboard open
 * when the field is empty. The listener is set through setOnPostItControlListener and is a plain
 * field, not stored in the arguments, so a recreated instance has none until it is set again.
 */
package com.ixvato.documentmate.app.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import com.ixvato.device.ImeManager;
import com.ixvato.documentmate.R;
import com.ixvato.utils.LengthInputFilter;
import com.ixvato.utils.ToastManager;

public class MemoOpenDialogFragment extends DialogFragmentBase implements
View.OnClickListener {

	public static interface PostItControlListener {
		public void onInputPostItClosed(int memoId, String memoText);
	}

	/**
	 * This value is shared and non-final, so changing it alters the limit, toast and hint of
	 * dialogs built afterwards.
	 */
	public static int MAX_LENGTH_POSTIT = 100;
	public static int INVALID_MEMO_ID = -1;
	
	protected Handler mHandler = new Handler();
	protected EditText mEditText;
	PostItControlListener mListener;

	protected int mMemoId;

	public static MemoOpenDialogFragment newInstance(int memoId, String text) {
		MemoOpenDialogFragment f = new MemoOpenDialogFragment();

		Bundle args = new Bundle();
		args.putString("mEditText", text);
		args.putInt("mMemoId", memoId);
		f.setArguments(args);

		return f;
	}

	public void setOnPostItControlListener(PostItControlListener l) {
		mListener = l;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dm_view_opened_memo, container,
				false);
		v.findViewById(R.id.ok).setOnClickListener(this);
		mEditText = v.findViewById(R.id.edit);

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		InputFilter inputFilter[] = new InputFilter[1];
		inputFilter[0] = new LengthInputFilter(MAX_LENGTH_POSTIT,
				new LengthInputFilter.ExceededCharactersListener() {

			@Override
			public void onCharactersExceeded(int max) {
			
				// The message is formatted with MAX_LENGTH_POSTIT, for example 100 characters.
				String message = String
						.format(getActivity().getString(
						R.string.dm_edittext_maxlength), MAX_LENGTH_POSTIT);
				ToastManager.showToast(getActivity(), message);
			}
		});

		mEditText.setFilters(inputFilter);

		Context ctx = getActivity();
		// The hint wraps the formatted limit text in parentheses.
		String hint = "(" + ctx.getString(R.string.dm_limited_characters, MAX_LENGTH_POSTIT) + ")";
		mEditText.setHint(hint);
		
		mMemoId = getArguments().getInt("mMemoId");

		// The argument text is written only on first creation, and the cursor is then put after
		// its last character; on recreation the field keeps the state the view restored.
		if (savedInstanceState == null) {
			String text = getArguments().getString("mEditText");
			if ((text != null) && (text.length() != 0)) {
				mEditText.setText(text);
				mEditText.setSelection(text.length());
			}
		}

		String text = mEditText.getText().toString();
		// Only an empty field gets the keyboard: focus is requested, the window asks for a visible
		// soft input, and the runnable forces the keyboard 400 ms later.
		if ((text != null) && (text.length() == 0)) {
			mHandler.postDelayed(mShowImeRunnable, 400);
			mEditText.requestFocus();
			getDialog()
			.getWindow()
			.setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		}

		// The transparent window background leaves only the inflated layout visible.
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_FRAME, R.style.Theme_AppCompat_Dialog);
	}

	@Override
	public void onStart() {
		super.onStart();
		if( getDialog() != null ) {
			// The scale animation style is applied on each start, and only when a dialog window
			// exists.
			getDialog().getWindow().setWindowAnimations(R.style.dialog_scale_animation);	
		}
	}

	@Override
	public void onClick(View v) {
		// Only OK reports, passing the stored id and the current text. The listener is then
		// cleared so it fires at most once, and every click dismisses the dialog.
		if (v.getId() == R.id.ok) {
			if (mListener != null) {
				mListener.onInputPostItClosed(mMemoId, mEditText.getText().toString());
				mListener = null;
			}
		}
		dismiss();
	}

	protected Runnable mShowImeRunnable = new Runnable() {
		public void run() {
			ImeManager.showForcedIme(mEditText);
		}
	};


}
