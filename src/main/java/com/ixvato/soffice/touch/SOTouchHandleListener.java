package com.ixvato.soffice.touch;

import android.view.MotionEvent;

/**
 * Receives the gestures a touch handler does not hand to the engine alone.
 */
public interface SOTouchHandleListener {
	/**
	 * Called after the engine has seen the tap, so its annotation status already tells whether an
	 * object was hit.
	 */
	public boolean onSingleTapConfirmed(MotionEvent e);
	public void onScrollChanged();
}
