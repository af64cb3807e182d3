/*
 * Asks for a page number and hands it to the hosting activity. newInstance stores the current and
 * total page counts in the arguments, and onCreateView inflates the layout and binds the buttons
 * and fields. onActivityCreated runs after it, reads the counts, shows the current page as the
 * hint and the total beside the field, and limits input to 1 through the total with a
 * NumberRangeInputFilter. The OK button and the keyboard's editor action both submit through
 * onClick, and the filter reports bad input back through OnNumberRangeIncorrected.
 */
package com.ixvato.documentmate.app.fragment;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvato.documentmate.R;
import com.ixvato.utils.NumberRangeInputFilter;
import com.ixvato.utils.ToastManager;

public class GotoPageDialogFragment extends DialogFragmentBase implements
		View.OnClickListener, NumberRangeInputFilter.NumberRangeListener {

	public static interface GotoPageInterfaceListener {
		boolean OnGoToPage(int pageIndex);
	}

	protected static final String CURRENT_PAGE_KEY = "current_page";
	protected static final String TOTAL_PAGE_KEY = "total_page";

	protected View mContainerView;
	protected EditText mEditText;
	protected int mCurrentPage;
	protected int mTotalPage;
	protected TextView mTotalPageTv;

	public static GotoPageDialogFragment newInstance(int currentPage,
			int totalPage) {
		GotoPageDialogFragment f = new GotoPageDialogFragment();

		Bundle args = new Bundle();
		args.putInt(CURRENT_PAGE_KEY, currentPage);
		args.putInt(TOTAL_PAGE_KEY, totalPage);
		f.setArguments(args);

		return f;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Bundle args = getArguments();
		mCurrentPage = args.getInt(CURRENT_PAGE_KEY);
		mTotalPage = args.getInt(TOTAL_PAGE_KEY);

		// The current page appears only as a hint, so pressing OK without typing sends nothing.
		mEditText.setHint(Integer.toString(mCurrentPage));

		mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// The editor action is treated as OK: the view passed in is the edit field, whose
				// id is not cancel, so onClick takes the submit path.
				GotoPageDialogFragment.this.onClick(v);
				return true;
			}
		});

		// This fragment is the filter's listener, so input out of range triggers
		// OnNumberRangeIncorrected; with 12 pages, for example, the range is 1 to 12.
		mEditText.setFilters(new InputFilter[] { new NumberRangeInputFilter(1,
				mTotalPage, this) });

		mTotalPageTv.setText(Integer.toString(mTotalPage));

		mEditText.requestFocus();
		getDialog()
				.getWindow()
				.setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setStyle(STYLE_NO_FRAME, R.style.Theme_AppCompat_Dialog);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dm_goto_dialog, container, false);
		v.findViewById(R.id.ok).setOnClickListener(this);
		mEditText = v.findViewById(R.id.edit);
		mTotalPageTv = v.findViewById(R.id.total_pages);
		v.findViewById(R.id.cancel).setOnClickListener(this);
		return v;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.cancel) {
			dismiss();
			return;
		}

		// Every path ends in dismiss. The activity is called only for non-empty text and only when
		// it implements GotoPageInterfaceListener, and the boolean it returns is ignored.
		if (!mEditText.getText().toString().equals("")) {
			if (getActivity() instanceof GotoPageInterfaceListener) {
				GotoPageInterfaceListener l = (GotoPageInterfaceListener) getActivity();
				int num = Integer.parseInt(mEditText.getText().toString());
				l.OnGoToPage(num);
				dismiss();
			} else {
				dismiss();
			}
		} else {
			dismiss();
		}
	}

	@Override
	public void OnNumberRangeIncorrected() {
		// The format arguments are the lower bound 1 and the total page count.
		String message = getActivity().getString(
				R.string.dm_gotopage_input_filter, 1, mTotalPage);
		ToastManager.showToast(getActivity().getApplicationContext(), message,
				Toast.LENGTH_SHORT);
	}
}
