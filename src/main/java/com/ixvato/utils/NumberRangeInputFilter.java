/*
 * Keeps a numeric field within an inclusive range. Any edit whose resulting text is not an integer
 * in range is rejected, and the optional listener is notified.
 */
package com.ixvato.utils;

import android.text.InputFilter;
import android.text.Spanned;

public class NumberRangeInputFilter implements InputFilter {
	protected int mMin, mMax;
	protected NumberRangeListener mListener = null;
	
	public interface NumberRangeListener {
		public void OnNumberRangeIncorrected();
	}

	public NumberRangeInputFilter(int min, int max, NumberRangeListener listener) {
		mMin = min;
		mMax = max;
		mListener = listener;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend) {
		try {
			// Rebuilds the text the edit would produce. With range 1..12 and "1" present, typing
			// "5" gives 15 and is rejected, while typing "2" gives 12 and is accepted. An empty or
			// non-numeric result throws here and falls through to rejection.
			int input = Integer.parseInt(dest.subSequence(0, dstart).toString()
					+ source.subSequence(start, end) + dest.subSequence(dend, dest.length()));
			if (isInRange(mMin, mMax, input))
				return null;
		} catch (NumberFormatException nfe) {
		}
		
		if(mListener != null && !source.equals("")) {
			mListener.OnNumberRangeIncorrected();
		}
		
		// Returning "" replaces the inserted text with nothing.
		return "";
	}

	private boolean isInRange(int a, int b, int c) {
		// Bounds may be given in either order, and both ends are inclusive.
		return b > a ? c >= a && c <= b : c >= b && c <= a;
	}
};
