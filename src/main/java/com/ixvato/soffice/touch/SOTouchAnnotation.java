package com.ixvato.soffice.touch;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.ixvato.soffice.SOfficeView;
import com.ixvato.soffice.sjinterface.impl.SJInterface;

/**
 * Pen and eraser (annotation types 2 and 3). One finger's down, moves and up go to the engine as
 * input actions, which it applies by its annotation type: a stroke while drawing, removal under
 * the point while erasing. The samples a move event batches up before its own point go first, as
 * freedraw points in batches of at most SSNAnnotationFreedraw.MAX, so every sample arrives once and
 * in order.
 */
public class SOTouchAnnotation extends SOTouchBase {

	public SOTouchAnnotation(Context context, SOfficeView view, long SOHandleKey) {
		super(context, view, SOHandleKey);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			sendInputAction(_INPUT_ACTION_DOWN, event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_MOVE:
			sendHistory(event);
			sendInputAction(_INPUT_ACTION_MOVE, event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_UP:
			sendInputAction(_INPUT_ACTION_UP, event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_CANCEL:
			sendInputAction(_INPUT_ACTION_CANCEL, event.getX(), event.getY());
			break;
		}
		return true;
	}

	protected void sendHistory(MotionEvent event) {
		int size = event.getHistorySize();
		for (int from = 0; from < size; from += SJInterface.SSNAnnotationFreedraw.MAX) {
			int count = Math.min(SJInterface.SSNAnnotationFreedraw.MAX, size - from);
			// The engine keeps the arrays it is given, so each batch has its own.
			int[] x = new int[count], y = new int[count];
			for (int i = 0; i < count; i++) {
				x[i] = (int) event.getHistoricalX(from + i);
				y[i] = (int) event.getHistoricalY(from + i);
			}
			mSOInterface.annotationFreedrawPoints(mSOHandleKey, x, y, count);
		}
	}
}
