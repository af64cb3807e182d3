package com.ixvato.utils;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Keeps the text at most mMax characters long. Input past the limit is cut and the listener is
 * told the limit.
 */
public class LengthInputFilter implements InputFilter {
	protected int mMax;
	protected ExceededCharactersListener mListener;

	public interface ExceededCharactersListener {
		public void onCharactersExceeded(int max);
	}

	public LengthInputFilter(int max, ExceededCharactersListener listener) {
		mMax = max;
		mListener = listener;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend) {
		// Room left once the replaced range dstart..dend is gone.
		int keep = mMax - (dest.length() - (dend - dstart));
		if (keep >= end - start)
			return null;

		if (mListener != null)
			mListener.onCharactersExceeded(mMax);
		if (keep <= 0)
			return "";

		// A surrogate pair is not split.
		int cut = start + keep;
		if (Character.isHighSurrogate(source.charAt(cut - 1))) {
			cut--;
			if (cut == start)
				return "";
		}
		return source.subSequence(start, cut);
	}
}
