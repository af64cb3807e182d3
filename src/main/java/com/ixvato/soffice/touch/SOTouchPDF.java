package com.ixvato.soffice.touch;

import android.content.Context;
import android.view.MotionEvent;

import com.ixvato.soffice.SOfficeView;

/**
 * PDF documents open without annotations, so a tap has no memo to hit and goes to the listener
 * only. Panning, flicking and zooming are as for office documents.
 */
public class SOTouchPDF extends SOTouchOffice {

	public SOTouchPDF(Context context, SOfficeView view, long SOHandleKey) {
		super(context, view, SOHandleKey);
	}

	@Override
	protected boolean sendTap(MotionEvent e) {
		return false;
	}
}
