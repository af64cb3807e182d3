/*
 * Supplies two InputFilter objects for an email field. The first drops any character outside ASCII
 * letters, digits and . @ - _ and trims the input to the space left under the length limit. The
 * second cuts any overflow that is still left. Both report to the optional listener with
 * MAX_LENGTH_OVER or INVALID_CHAR. Callers install the array from getFilters on a text view.
 */
package com.ixvato.utils;

import android.text.InputFilter;
import android.text.Spanned;

public class MailInputFilter {
	private InputFilter[] filters = new InputFilter[2];
	public final static int EMAIL_MAX_LENGTH = 128;
	private int m_MaxLength = EMAIL_MAX_LENGTH;

	public interface InputFailedListener {
		public void OnInvalidChar(EmailInputError error);
	}

	public enum EmailInputError {
		MAX_LENGTH_OVER, INVALID_CHAR
	};

	private InputFailedListener mListener;

	public MailInputFilter(InputFailedListener listener) {
		this.mListener = listener;

		// 허용 문자 및 최대 길이 확인
		filters[0] = new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {

				// Space left once the replaced range is removed. With the limit at 128, 126
				// characters present and nothing selected, this gives 2.
				int nRest = m_MaxLength
						- ((dest.length()) - (dend - dstart)); // 남은 길이

				if (nRest < 0)
					return null; // 입력할수 없습니다.

				String checked = new String();

				if (end - start > 0) { // 입력된 문자가 있는 경우

					// Invalid characters are skipped and do not use up space. With 2 left, typing
					// "a b c" keeps "ab"; reaching 'c' then reports MAX_LENGTH_OVER and returns
					// "ab".
					for (int nIdx = 0; nIdx < end - start; nIdx++) {
						if (isValidChar(source.charAt(start + nIdx))) {
							if (checked.length() >= nRest) {
								//최대길이 초과 넣기
								if(mListener != null) {
									mListener.OnInvalidChar(EmailInputError.MAX_LENGTH_OVER);
								}
								return checked;
							}
							checked += source.charAt(start + nIdx);
						}
					}

					// Reached only if everything fit. A shorter result means some characters were
					// dropped, so INVALID_CHAR is reported and the cleaned text replaces the
					// input; returning null keeps the input as typed.
					if (!checked.equals(source.subSequence(start, end).toString())) {
						// 입력하는 문자가 허용문자에 포함되지 않음
						if(mListener != null) {
							mListener.OnInvalidChar(EmailInputError.INVALID_CHAR);
						}
						return checked;
					}
				}
				return null;
			}
		};

		// 최대 길이 제한
		filters[1] = new InputFilter() {

			@Override
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				int nRest = m_MaxLength
						- ((dest.length()) - (dend - dstart)); // 남은 길이

				// If the space left is negative, the edit passes unchanged. Otherwise source is
				// cut to its first nRest characters.
				if (nRest >= 0) {
					if (source.length() > nRest) {
						source = source.subSequence(0, nRest);
						if(mListener != null) {
							mListener.OnInvalidChar(EmailInputError.MAX_LENGTH_OVER);
						}
						return source;
					}
				} 
				return null;
			}
		};
	}
	
	public InputFilter[] getFilters() {
		return filters;
	}
	
	/**
	 * Only ASCII ranges count, so accented and other non-ASCII letters are rejected.
	 */
	private boolean isValidChar(char ch) {
		if ((ch >= '0' && ch <= '9') || (ch >= 'a' && ch <= 'z')
				|| (ch >= 'A' && ch <= 'Z') || ch == '.' || ch == '@'
				|| ch == '-' || ch == '_') {
			return true;
		}
		return false;
	}

}
