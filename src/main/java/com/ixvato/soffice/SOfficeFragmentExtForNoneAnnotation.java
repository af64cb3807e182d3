/*
 * Shows documents without annotation: setAnnotationType does nothing, setToolbarVisibility always
 * hides the toolbar, and the overlay runnable shows only the action bar overlay, never the
 * toolbar.
 */
package com.ixvato.soffice;

import android.os.Build;
import android.os.Bundle;
import android.view.View;

public class SOfficeFragmentExtForNoneAnnotation extends SOfficeFragmentExt {
	public static SOfficeFragmentExtForNoneAnnotation newInstance(String path) {
		SOfficeFragmentExtForNoneAnnotation fragment = new SOfficeFragmentExtForNoneAnnotation();
		Bundle args = new Bundle();
		args.putString(KEY_PATH, path==null? "" : path);
		fragment.setArguments(args);
		return fragment;
	}

	public SOfficeFragmentExtForNoneAnnotation() {
		// The parent's field initializer runs during super construction, so this replacement is in
		// place before any post or removeCallbacks uses it.
		mAovHider = new Runnable() {
			@Override
			public void run() {
				if (!isFullScreen()) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						mActionbarOverlayView.setVisibility(View.VISIBLE);
					}
					mContentViewFrame.requestLayout();
				}
			}
		};
	}
	
	@Override
	public void setToolbarVisibility(boolean bShow) {
		// The toolbar always stays hidden without annotation support.
		super.setToolbarVisibility(false);
	}
	
	@Override
	public void setAnnotationType(int eSOAnnotationType) {
	}
}
