/*
 * Stand-in for com.slidinglayer.SlidingLayer, a third-party sliding panel view that Maven Central
 * does not serve. It has only the members the viewer calls: a FrameLayout stuck to the left or
 * bottom edge that is open (fully shown) or closed (moved off the edge so that only offsetWidth
 * pixels stay visible), opened and closed in code or by a tap or drag on it.
 */
package com.slidinglayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SlidingLayer extends FrameLayout {
	public static final int STICK_TO_LEFT = -2;
	public static final int STICK_TO_BOTTOM = -5;

	private static final int ANIMATION_DURATION = 250;

	private int mStickTo = STICK_TO_BOTTOM;
	private int mOffsetWidth;
	private boolean mOpened;
	private final int mTouchSlop;
	private float mDownX, mDownY;

	public SlidingLayer(Context context) {
		this(context, null);
	}

	public SlidingLayer(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlidingLayer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public boolean isOpened() {
		return mOpened;
	}

	public void openLayer(boolean smoothAnim) {
		mOpened = true;
		applyState(smoothAnim);
	}

	public void closeLayer(boolean smoothAnim) {
		mOpened = false;
		applyState(smoothAnim);
	}

	/**
	 * STICK_TO_LEFT or STICK_TO_BOTTOM: the edge the layer slides out of.
	 */
	public void setStickTo(int stickTo) {
		mStickTo = stickTo;
		applyState(false);
	}

	/**
	 * Pixels of the layer that stay visible while it is closed.
	 */
	public void setOffsetWidth(int offsetWidth) {
		mOffsetWidth = offsetWidth;
		applyState(false);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		applyState(false);
	}

	/**
	 * Closed, the layer moves toward its edge by its size less the offset. Before the first layout
	 * the size is 0, and onSizeChanged places it again.
	 */
	private void applyState(boolean smoothAnim) {
		boolean horizontal = (mStickTo == STICK_TO_LEFT);
		int size = horizontal ? getWidth() : getHeight();
		float shift = mOpened ? 0 : Math.max(0, size - mOffsetWidth);
		float tx = horizontal ? -shift : 0;
		float ty = horizontal ? 0 : shift;
		animate().cancel();
		if (smoothAnim && size > 0) {
			animate().translationX(tx).translationY(ty).setDuration(ANIMATION_DURATION);
		} else {
			setTranslationX(tx);
			setTranslationY(ty);
		}
	}

	/** Movement toward opening: rightward for a left layer, upward for a bottom layer. */
	private float openDistance(MotionEvent ev) {
		return (mStickTo == STICK_TO_LEFT) ? ev.getRawX() - mDownX : mDownY - ev.getRawY();
	}

	private float crossDistance(MotionEvent ev) {
		return (mStickTo == STICK_TO_LEFT) ? ev.getRawY() - mDownY : ev.getRawX() - mDownX;
	}

	/**
	 * A closed layer takes every touch: its visible strip is a handle. An open one takes a touch
	 * from its children once it turns into a drag along the sliding axis.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getRawX();
			mDownY = ev.getRawY();
			return !mOpened;
		case MotionEvent.ACTION_MOVE:
			float along = Math.abs(openDistance(ev));
			return along > mTouchSlop && along > Math.abs(crossDistance(ev));
		}
		return false;
	}

	/**
	 * On release a drag toward the edge closes the layer and one away from it opens it; a tap
	 * opens a closed layer.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getRawX();
			mDownY = ev.getRawY();
			break;
		case MotionEvent.ACTION_UP:
			float distance = openDistance(ev);
			if (Math.abs(distance) > mTouchSlop) {
				if (distance > 0)
					openLayer(true);
				else
					closeLayer(true);
			} else if (!mOpened) {
				openLayer(true);
			}
			break;
		}
		return true;
	}
}
