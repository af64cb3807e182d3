/*
 * Vertical hue bar. It builds one color per pixel row of the bar, cycling through six hue
 * segments, and draws each row as a horizontal line, with a pointer bitmap at the row matching
 * mHue (0 to 360). Touches map y to a hue, show the pressed pointer while dragging, and report
 * changes larger than 0.1 to the parent ScrapStyleView through onChangeHue. initResources must be
 * called first, because onDraw returns early until the paint exists. The pointer bitmaps are
 * recycled on detach.
 */
package com.ixvato.drawingtool.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ixvato.documentmate.R;

public class ColorPickerHueView extends View {

	private ScrapStyleView mParent = null;
	/**
	 * Hue in degrees: 0 at the bar's top row, rising to just under 360 at its bottom row.
	 */
	private float mHue;
	private Paint mPaint;
	private int[] mHueBarColors = null;
	private Rect mHueViewRect = new Rect();
	private Rect mHueBarRect = new Rect();

	private Bitmap mHuePointer = null;
	private Bitmap mNormalPointer = null;
	private Bitmap mPressPointer = null;
	
	public ColorPickerHueView(Context context) {
		super(context);
	}

	public ColorPickerHueView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ColorPickerHueView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void initResources(){

		mPaint = new Paint();
		mPaint.setStrokeWidth(1);
		
		mNormalPointer = BitmapFactory.decodeResource(getResources(),R.drawable.jlib_dt_pointer_hue_n);
		mPressPointer = BitmapFactory.decodeResource(getResources(),R.drawable.jlib_dt_pointer_hue_s);
		mHuePointer = mNormalPointer;

	}

	@Override
	protected void onDetachedFromWindow() {
		if (mNormalPointer != null) {
			mNormalPointer.recycle();
			mNormalPointer = null;
		}

		if (mPressPointer != null) {
			mPressPointer.recycle();
			mPressPointer = null;
		}
		mHuePointer = null;

		super.onDetachedFromWindow();

	}

	public void setHue(float h){
		mHue = h;
		invalidate();
	}

	public float getH(){
		return mHue;
	}
	
	public void setParent(ScrapStyleView parent){
		mParent = parent;
	}
	/**
	 * Splits the rows into six ramps (red to yellow, green, cyan, blue, magenta and back toward
	 * red), each moving one channel, with one extra solid row at each of the first remainCount
	 * boundaries. For length 100: colorsCount is 16 and the remainder is 4, so the rows are
	 * 16×6+4=100.
	 */
	private void SetHueBarColors(int length){
		mHueBarColors = new int[length];

		int colorsCount = length/6;
		int remainCount = length%6;
		int i = 0;

		// Dividing by colorsCount-1 makes each ramp's last row reach 255; for 16 rows the step is
		// 17, giving 0, 17, …, 255.
		float step = 255.0f / (colorsCount - 1);
		for(i = 0; i < colorsCount; i++){
			mHueBarColors[i] = Color.argb(255, 255, (int)(i * step), 0);
		}
		if(remainCount > 0)
			mHueBarColors[i++] = Color.argb(255, 255, 255, 0);
		for(int j = 0; j < colorsCount; j++){
			mHueBarColors[i++] = Color.argb(255, 255 - (int)(j * step), 255, 0);
		}
		if(remainCount > 1)
			mHueBarColors[i++] = Color.argb(255, 0, 255, 0);
		for(int j = 0; j < colorsCount; j++){
			mHueBarColors[i++] = Color.argb(255, 0, 255, (int)(j * step));
		}
		if(remainCount > 2)
			mHueBarColors[i++] = Color.argb(255, 0, 255, 255);
		for(int j = 0; j < colorsCount; j++){
			mHueBarColors[i++] = Color.argb(255, 0, 255 - (int)(j * step), 255);
		}
		if(remainCount > 3)
			mHueBarColors[i++] = Color.argb(255, 0, 0, 255);
		for(int j = 0; j < colorsCount; j++){
			mHueBarColors[i++] = Color.argb(255, (int)(j * step), 0, 255);
		}
		if(remainCount > 4)
			mHueBarColors[i++] = Color.argb(255, 255, 0, 255);
		for(int j = 0; j < colorsCount; j++){
			mHueBarColors[i++] = Color.argb(255, 255, 0, 255 - (int)(j * step));
		}
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		
		// The bar fills the content area inside the padding.
		mHueViewRect.set(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h - getPaddingBottom());
		
		mHueBarRect.set(mHueViewRect);
		// One color per pixel row, so the table must be rebuilt whenever the height changes.
		SetHueBarColors(mHueBarRect.height());
		super.onSizeChanged(w, h, oldw, oldh);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		
		if (mPaint == null) return;
		
	    
		// hue bar 그리기
		int pointLeftMargin = getPaddingLeft();
		// The table exists only after onSizeChanged, so drawing depends on a size having been
		// assigned.
		final int length = mHueBarColors.length;
		for(int i =0; i< length; i++){
			mPaint.setColor(mHueBarColors[i]);
			canvas.drawLine(mHueBarRect.left, mHueBarRect.top+i, mHueBarRect.right, mHueBarRect.top+i, mPaint);
		}

		// For example, hue 180 on a 100-row bar puts the pointer at top+50.
		int huePoint = mHueBarRect.top + (int)(mHue/360*mHueBarRect.height());
		// The pointer is centered across the content width, shifted by the left padding, and
		// centered vertically on the hue row.
		if(mHuePointer != null)
			canvas.drawBitmap(mHuePointer, (mHueViewRect.width()-mHuePointer.getWidth())/2 + pointLeftMargin , huePoint - mHuePointer.getHeight()/2, null);            
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float oldHue	= mHue;
		int y			= 0;
		
		switch(event.getAction()){
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_DOWN: {
			y		= (int)event.getY();
			// Clamping to the bar's rows keeps the hue in [0, 360); with height 100, y=150 becomes
			// row 99, which gives 356.4.
			y		= Math.max(y,mHueBarRect.top);
			y		= Math.min(y,mHueBarRect.bottom-1);
			mHue	= (y-mHueBarRect.top) * 360.f / mHueBarRect.height();
			// The pressed bitmap marks an active drag until up, outside or any other action.
			mHuePointer	= mPressPointer;
		}break;
		case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_OUTSIDE: {
        	mHuePointer	= mNormalPointer;
        	
			y		= (int)event.getY();
			y		= Math.max(y,mHueBarRect.top);
			y		= Math.min(y,mHueBarRect.bottom-1);
			mHue	= (y-mHueBarRect.top) * 360.f / mHueBarRect.height();
        	
        }
		// UP and OUTSIDE fall through into this case without a break; it sets the same normal
		// pointer, so the result does not change.
		default:{
			mHuePointer	= mNormalPointer;
		}break;
		}
		
		// Only touch input reports to the parent, and only for changes of more than 0.1 degree;
		// setHue never notifies the parent.
		if(Math.abs(oldHue - mHue) > 0.1 && mParent != null){
			mParent.onChangeHue(mHue);
		}
		invalidate();
		// Consuming every event keeps the following MOVE and UP events coming to this view.
		return true;
	}
}
