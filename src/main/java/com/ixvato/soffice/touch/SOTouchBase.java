package com.ixvato.soffice.touch;

import android.content.Context;
import android.view.View;

import com.ixvato.soffice.SOfficeView;
import com.ixvato.soffice.sjinterface.SOInterface;
import com.ixvato.soffice.sjinterface.impl.SJInterface;

/**
 * Takes the view's touches and turns them into engine calls for the document of SOHandleKey. It
 * becomes the view's touch listener on construction; Gesturefinalize lets go of the view again.
 */
public abstract class SOTouchBase implements View.OnTouchListener, SJInterface.eSOInputAction {
	protected SOfficeView mView;
	protected long mSOHandleKey;
	protected SOInterface mSOInterface = SOInterface.getInstance();
	protected SOTouchHandleListener mListener;

	public SOTouchBase(Context context, SOfficeView view, long SOHandleKey) {
		mView = view;
		mSOHandleKey = SOHandleKey;
		// Replaces any earlier handler, so only the newest one receives touches.
		mView.setOnTouchListener(this);
	}

	public void setTouchHandleListener(SOTouchHandleListener l) {
		mListener = l;
	}

	public void Gesturefinalize() {
		if (mView != null)
			mView.setOnTouchListener(null);
		mView = null;
		mListener = null;
	}

	/**
	 * Sends one input action at a point in view coordinates.
	 */
	protected void sendInputAction(int eSOInputAction, float x, float y) {
		mSOInterface.setInputAction(mSOHandleKey, eSOInputAction, (int) x, (int) y, 0);
	}
}
