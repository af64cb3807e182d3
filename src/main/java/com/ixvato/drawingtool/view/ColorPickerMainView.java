/*
 * Shows a saturation/value square for one hue and turns touches on it into saturation and value
 * for a ScrapStyleView parent. DrawMainView paints the square once into an offscreen bitmap from
 * the 256 colors that UpdateMainColors computes, and onDraw only copies that bitmap and places a
 * pointer image over it. setHSV moves the pointer from outside, while dispatchTouchEvent moves it
 * from the user's finger and reports changes through onChangeSV. initResources must run before any
 * touch arrives, because dispatchTouchEvent passes every event to the gesture detector it creates.
 */
package com.ixvato.drawingtool.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class ColorPickerMainView extends View implements GestureDetector.OnGestureListener {
	private ScrapStyleView mParent = null;
	private float mH;
	private float mS;
	private float mV;
	private Point mTouchPoint = new Point();
	private Paint mPaint;
	/**
	 * Row of 256 colors for the current hue at full value, where entry i has saturation i/255;
	 * each entry becomes the top of one column of the square.
	 */
	private int[] mMainColors = new int[256];
	private Rect mMainViewBgRect = new Rect();
	private Rect mMainViewRect = new Rect();
	private Rect mTemp = new Rect();
	/**
	 * Canvas over mMainViewBitmap, rebuilt on each size change; DrawMainView does nothing until it
	 * exists, so colors set before layout appear only once onSizeChanged runs.
	 */
	private Canvas mMainViewCanvas = null;
	private Bitmap mMainViewBitmap = null;
	private Bitmap mColorPointer = null;
	private Bitmap mNormalPointer = null;
	private Bitmap mPressedPointer = null;
	private GestureDetector mGestureDetector = null;

	public ColorPickerMainView(Context context) {
		super(context);
	}

	public ColorPickerMainView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ColorPickerMainView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void initResources() {
		mGestureDetector = new GestureDetector(this);
		mPaint = new Paint();
		mNormalPointer = BitmapFactory.decodeResource(getResources(), R.drawable.jlib_dt_pointer_color_picker_n);
		mPressedPointer = BitmapFactory.decodeResource(getResources(), R.drawable.jlib_dt_pointer_color_picker_s);
		mColorPointer = mNormalPointer;

		// -1 marks that no hue has been set yet
		mH = -1;
	}

	@Override
	protected void onDetachedFromWindow() {
		if (mMainViewBitmap != null) {
			mMainViewBitmap.recycle();
			mMainViewBitmap = null;
		}

		if (mNormalPointer != null) {
			mNormalPointer.recycle();
			mNormalPointer = null;
		}

		if (mPressedPointer != null) {
			mPressedPointer.recycle();
			mPressedPointer = null;
		}
		mColorPointer = null;

		super.onDetachedFromWindow();
	}

	/**
	 * Rebuilds the color columns only when the hue differs, then maps s and v to a pointer
	 * position: with a 200 px wide rect at left 10, s 0.5 gives x 110, and with a 100 px tall rect
	 * at top 10, v 0.25 gives y 85, since value rises toward the top.
	 */
	public void setHSV(float h, float s, float v) {
		if (h != mH) {
			mH = h;
			UpdateMainColors(h);
		}

		mH = h;
		mS = s;
		mV = v;

		mTouchPoint.x = (int) (mMainViewRect.left + mMainViewRect.width() * s);
		mTouchPoint.y = (int) (mMainViewRect.top + mMainViewRect.height() - mMainViewRect.height() * v);
		invalidate();
	}

	public void setParent(ScrapStyleView p) {
		mParent = p;
	}

	public float getS() {
		return mS;
	}

	public float getV() {
		return mV;
	}

	public void UpdateMainColors(float h) {
		float[] HSV = new float[3];

		HSV[0] = h;
		HSV[2] = 1.0f;

		for (int i = 0; i < 256; i++) {
			HSV[1] = i / 255.0f;
			mMainColors[i] = Color.HSVToColor(HSV);
		}

		DrawMainView();
	}

	private void DrawMainView() {
		if (mH == -1 || mMainViewCanvas == null || mPaint == null) {
			return;
		}

		// Column spacing spreads 256 columns across the bitmap width; a 255 px wide bitmap gives a
		// spacing of exactly 1, with columns at x 0 through 255.
		float offset = ((float) mMainViewRect.width() + 1) / 256.0f;

		mPaint.setStrokeWidth(offset);

		// Saturation grows to the right, each column fades vertically to black
		for (int i = 0; i < 256; i++) {
			final int[] MainColors = new int[]{ mMainColors[i], Color.BLACK };

			final Shader ShaderVertical = new LinearGradient(0, 0, 0, mMainViewRect.height(), MainColors, null, Shader.TileMode.REPEAT);

			mPaint.setShader(ShaderVertical);

			mMainViewCanvas.drawLine(i * offset, 0, i * offset, mMainViewRect.height(), mPaint);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		mMainViewBgRect.set(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h - getPaddingBottom());

		mMainViewRect.set(mMainViewBgRect);

		// A new bitmap is allocated on every size change and the square is redrawn into it;
		// calling setHSV again then moves the pointer to the new size once a hue is known.
		mMainViewBitmap = Bitmap.createBitmap(mMainViewRect.width(), mMainViewRect.height(), Bitmap.Config.ARGB_8888);
		mMainViewCanvas = new Canvas(mMainViewBitmap);

		DrawMainView();

		if (mH != -1) {
			setHSV(mH, mS, mV);
		}

		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mMainViewBitmap == null) {
			return;
		}

		canvas.drawBitmap(mMainViewBitmap, mMainViewRect.left, mMainViewRect.top, null);

		// The pointer is drawn only when the touch point lies within 2 px of the square, and an x
		// on the right edge is pulled back inside it.
		mTemp.set(mMainViewRect.left - 2, mMainViewRect.top - 2, mMainViewRect.right + 2, mMainViewRect.bottom + 2);

		if (mTemp.contains(mTouchPoint.x, mTouchPoint.y)) {
			if (mTouchPoint.x >= mMainViewRect.right) {
				mTouchPoint.x = mMainViewRect.right - 1;
			}

			if (mColorPointer != null) {
				canvas.drawBitmap(mColorPointer, mTouchPoint.x - mColorPointer.getWidth() / 2, mTouchPoint.y - mColorPointer.getHeight() / 2, null);
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		final float x = event.getX();
		final float y = event.getY();
		mTouchPoint.set((int) x, (int) y);

		final float prvs = mS;
		final float prvv = mV;

		if (x < mMainViewRect.left) {
			mTouchPoint.x = mMainViewRect.left;
		}

		if (x >= mMainViewRect.right) {
			mTouchPoint.x = mMainViewRect.right - 1;
		}

		if (y < mMainViewRect.top) {
			mTouchPoint.y = mMainViewRect.top;
		}

		if (y >= mMainViewRect.bottom) {
			mTouchPoint.y = mMainViewRect.bottom - 1;
		}

		// For a 200 px wide rect at left 0, x 50 gives saturation 0.25; for a 100 px tall rect at
		// top 0, y 20 gives value 0.8.
		mS = (float) (mTouchPoint.x - mMainViewRect.left) / mMainViewRect.width();
		mV = 1.0f - (float) (mTouchPoint.y - mMainViewRect.top) / mMainViewRect.height();

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				mColorPointer = mPressedPointer;
				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_OUTSIDE:
				mColorPointer = mNormalPointer;
				break;

			default:
				break;
		}

		invalidate();

		mGestureDetector.onTouchEvent(event);

		// The parent hears of a change only when saturation or value moved by more than 0.001, so
		// repeated events at the same spot trigger no callback.
		if (((Math.abs(prvs - mS) > 0.001f) || (Math.abs(prvv - mV) > 0.001f)) && mParent != null) {
			mParent.onChangeSV(mS, mV);
		}

		return true;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}
}
