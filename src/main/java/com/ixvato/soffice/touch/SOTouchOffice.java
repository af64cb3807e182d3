package com.ixvato.soffice.touch;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.ixvato.soffice.SOfficeView;
import com.ixvato.soffice.sjinterface.impl.SJInterface;

/**
 * Viewing gestures (annotation types 0 and 1): a tap goes to the engine as a down/up pair, so a
 * memo under it is hit, and then to the listener; a drag pans through input actions; a fling
 * flicks; a pinch zooms around its focus.
 */
public class SOTouchOffice extends SOTouchBase {
	protected GestureDetector mGestureDetector;
	protected ScaleGestureDetector mScaleDetector;

	protected boolean mbPanning = false;
	protected float mDownX, mDownY;
	protected int mStartZoom;
	protected float mScale;

	public SOTouchOffice(Context context, SOfficeView view, long SOHandleKey) {
		super(context, view, SOHandleKey);
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				mDownX = e.getX();
				mDownY = e.getY();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				return sendTap(e);
			}

			// Runs after the double-tap timeout, so the engine has answered the tap by now.
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				return mListener != null && mListener.onSingleTapConfirmed(e);
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Two fingers pinch rather than pan.
				if (mScaleDetector.isInProgress())
					return false;
				if (!mbPanning) {
					mbPanning = true;
					sendInputAction(_INPUT_ACTION_DOWN, mDownX, mDownY);
				}
				sendInputAction(_INPUT_ACTION_MOVE, e2.getX(), e2.getY());
				if (mListener != null)
					mListener.onScrollChanged();
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				mSOInterface.setFlickAction(mSOHandleKey, (int) velocityX, (int) velocityY);
				return true;
			}
		});
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			// A pinch ends any pan first, then zooms relative to the ratio the engine had when it
			// began.
			@Override
			public boolean onScaleBegin(ScaleGestureDetector detector) {
				if (mbPanning) {
					mbPanning = false;
					sendInputAction(_INPUT_ACTION_CANCEL, mDownX, mDownY);
				}
				mStartZoom = mSOInterface.getConfigInfo(mSOHandleKey).nZoomRatio;
				mScale = 1.0f;
				return true;
			}

			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				mScale *= detector.getScaleFactor();
				setZoom(SJInterface.eSOReleaseKeyMode._PRESS_KEY, detector);
				return true;
			}

			@Override
			public void onScaleEnd(ScaleGestureDetector detector) {
				setZoom(SJInterface.eSOReleaseKeyMode._RELEASE_KEY, detector);
			}
		});
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);

		int action = event.getActionMasked();
		// A pan started in onScroll is closed by the lifting finger.
		if (mbPanning && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
			mbPanning = false;
			sendInputAction(action == MotionEvent.ACTION_UP ? _INPUT_ACTION_UP : _INPUT_ACTION_CANCEL, event.getX(), event.getY());
		}
		return true;
	}

	/**
	 * Hands the tap to the engine as a down/up pair at one point.
	 */
	protected boolean sendTap(MotionEvent e) {
		sendInputAction(_INPUT_ACTION_DOWN, e.getX(), e.getY());
		sendInputAction(_INPUT_ACTION_UP, e.getX(), e.getY());
		return true;
	}

	protected void setZoom(int eSOReleaseKeyMode, ScaleGestureDetector detector) {
		mSOInterface.setZoomWithScaleValue(mSOHandleKey, (int) (mStartZoom * mScale), eSOReleaseKeyMode,
				(int) detector.getFocusX(), (int) detector.getFocusY(), false);
	}
}
