/*
 * Extends the document view so that each touch handler it builds also gets a touch-handle
 * listener, and reports whether the latest annotation status has the clicked flag set.
 */
package com.ixvato.soffice;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.ixvato.soffice.sjinterface.impl.SJDelegate;
import com.ixvato.soffice.sjinterface.impl.SJInterface.eSOAnnotationStatus;
import com.ixvato.soffice.touch.SOTouchHandleListener;

public class SOfficeViewExt extends SOfficeView {

	/**
	 * Hides the base class's mListener; destory clears this one before the base class clears its
	 * own.
	 */
	SOTouchHandleListener mListener;
	
	public SOfficeViewExt(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public SOfficeViewExt(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public SOfficeViewExt(Context context) {
		this(context, null);
	}
	
	public void setSOTouchHandleListener(SOTouchHandleListener l) {
		mListener = l;
	}
	
	@Override
	protected void setTouchBase() {
		super.setTouchBase();
		
		// Passes on the listener set at this moment; a listener set later reaches the handler only
		// when the touch base is rebuilt.
		mTouchProc.setTouchHandleListener(mListener);
	}
	
	@Override
	public void destory() {
		mListener = null;
		
		super.destory();
	}
	
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
	}
	
	public boolean isObjectClicked() {
		SJDelegate.SsnDoneAnnotationStatus ret = getSsnDoneAnnotationStatus();
		// Tests the clicked bit of the status flags; with no status yet the result is not clicked.
		if (ret != null && (ret.nStatus & eSOAnnotationStatus.ANNOTATION_STATUS_CLICKED) != 0)
			return true; 
		else
			return false;
	}
	
}
