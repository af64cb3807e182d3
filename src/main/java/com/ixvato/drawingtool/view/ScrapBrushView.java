/*
 * Brush-width slider: a bar in the brush color with a draggable pointer, plus a filled circle
 * beside it that previews the width. initResources sets the starting width, color, paints and
 * pointer images, and must run before drawing, since onDraw returns early without the paint.
 * Touches on the bar map x to a width between mMinWidth and mMaxWidth, which onDraw maps back to a
 * pointer position, and each handled touch is reported to the ScrapStyleView parent through
 * onChangeWidth.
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

import com.ixvato.utils.SUtils;

public class ScrapBrushView extends View
{
	private static final float DEFAULT_MIN_WIDTH = 1f;
	private static final float DEFAULT_MAX_WIDTH = 36f;
                
	private float       mWidth;
	private float       mOldWidthButNotNoticed;
	private int         mBarColor                   = Color.WHITE;
	private Rect        mViewRect                   = new Rect();
	private Rect        mBarRect                    = new Rect();
	/**
	 * Pointer image currently drawn, switched between the normal and pressed images by touch
	 * state.
	 */
	private Bitmap      mPointer                    = null;
	private Bitmap      mNormalPointer              = null;
	private Bitmap      mPressPointer               = null;
	private Paint       mPaint;
	private Paint       mCirclePaint;
	private float       mMinWidth                   = DEFAULT_MIN_WIDTH;
	private float       mMaxWidth                   = DEFAULT_MAX_WIDTH;
	private Rect        mCircleRect                 = new Rect();
	
    private ScrapStyleView mParent = null;

	public ScrapBrushView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public ScrapBrushView(Context context) { this(context,null); }
    public ScrapBrushView(Context context, AttributeSet attrs)
    {
		this(context, attrs, 0);
	}

	public void initResources(float width , int color) 
	{
        // The starting width is capped by the current mMaxWidth, so setMinMaxWidth must be called
        // first for a custom maximum to apply here.
        mOldWidthButNotNoticed = mWidth = Math.min(width , mMaxWidth);
        mBarColor = color;

        mPaint = new Paint();
        mPaint.setStrokeWidth(1.0f);

        mNormalPointer = BitmapFactory.decodeResource(getResources(), R.drawable.jlib_dt_pointer_hue_90_n);
        mPressPointer = BitmapFactory.decodeResource(getResources(), R.drawable.jlib_dt_pointer_hue_90_s);
        mPointer = mNormalPointer;

        mCirclePaint = new Paint();
        mCirclePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mCirclePaint.setAntiAlias(true);
    }
	
	public void setMinMaxWidth(float fMinWidth , float fMaxWidth) {
	    // A zero for either bound falls back to the default, 1 or 36.
	    mMinWidth = fMinWidth == 0.0f ? DEFAULT_MIN_WIDTH : fMinWidth;
	    mMaxWidth = fMaxWidth == 0.0f ? DEFAULT_MAX_WIDTH : fMaxWidth;
	}

	@Override
	protected void onDetachedFromWindow()
	{
		if(mNormalPointer != null)
		{
			mNormalPointer.recycle();
			mNormalPointer = null;
		}
		
		if(mPressPointer != null)
		{
			mPressPointer.recycle();
			mPressPointer = null;
		}
		mPointer = null;
		
		super.onDetachedFromWindow();
	}

	public void setBrushWidth(float w)
	{
		mWidth = w;
		invalidate();
	}
	
	public float getBrushWidth() {
		return mWidth;
	}

	public void setParent(ScrapStyleView p)
	{ 
		mParent = p;
	}
	
	public void setColor(int c) {
		mBarColor = c;
		invalidate();
	}

	@Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        mViewRect.set(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h - getPaddingBottom());
        
        // Set Bar Size
        int nCircleSize = mViewRect.width()/6;      // 1/6 for Circle, 5/6 for handler
        // For a padded width of 180 px, the circle area takes 30 px and the bar the remaining 150
        // px.
        mBarRect.set(mViewRect.left,mViewRect.top,mViewRect.right - nCircleSize,mViewRect.bottom);
        
        // Set Circle Size
        int nCircleMargin = SUtils.dipToPixel(getContext(), 2);
        // The circle area runs from just right of the bar to the full view width, inset by 2 dp at
        // left, top and bottom, measured from the view's own edges rather than the padded rect.
        mCircleRect.set(mBarRect.right + nCircleMargin,  0 + nCircleMargin, w , h - nCircleMargin);
        
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        if (mPaint == null)
        {
            return;
        }
        
        int nVOffSet = getPaddingTop();
        
        // Draw Bar
        for(int i=0;i<mBarRect.width();++i)
        {
            mPaint.setColor(mBarColor);
            canvas.drawLine(mBarRect.left+i,mBarRect.top,mBarRect.left+i,mBarRect.bottom,mPaint);
        }
        
        // Draw Handler
        final float fUseWidth = Math.max(mWidth,mMinWidth);
        // Pointer position inverts the touch mapping: a 150 px bar with min 1 and max 36 gives a
        // factor of about 4.29, so width 18 puts the pointer round(17 × 4.29) = 73 px from the
        // bar's left; widths below the minimum are drawn at the minimum.
        final float factor = mBarRect.width() / (mMaxWidth - mMinWidth);
        float fPointerPos = (float)(Math.round((fUseWidth - mMinWidth) * factor));
        int nPointerPos = mBarRect.left + (int)(fPointerPos);
        if (mPointer != null)
        {
            canvas.drawBitmap(mPointer, nPointerPos - mPointer.getWidth() / 2, ( mViewRect.height() - mPointer.getHeight()) / 2 + nVOffSet, null); 
        }

        // Draw Circle
        mCirclePaint.setColor(mBarColor);
        float dMinLength = Math.min(mCircleRect.width(),mCircleRect.height()) / 2;
        // Circle radius is half the circle area's shorter side, scaled by width over maximum, but
        // never below mMinWidth; a 28 px wide area with width 18 of 36 gives radius 7.
        float fCircleRadius = Math.max(dMinLength * fUseWidth / mMaxWidth , mMinWidth);
        canvas.drawCircle(mCircleRect.centerX(), mCircleRect.centerY(), fCircleRadius, mCirclePaint);
    }
    
    /**
     * Clamps value into [min, max]; if min exceeds max, the result is min.
     */
    protected float minMax(float value, float min, float max)
    {
        return Math.max(Math.min(value, max), min);
    }
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
	            int touchX = Math.max((int)event.getX(), mBarRect.left);
	            touchX = Math.min(touchX, mBarRect.right - 1);
	            // Touch x maps [0, bar width) to [min, max), as onDraw places the pointer. For
	            // example, 75 px into a 150 px bar with min 0 and max 36 gives 18.
	            mWidth = mMinWidth + (touchX - mBarRect.left) * (mMaxWidth - mMinWidth) / mBarRect.width();
	            mPointer = mPressPointer;
				break;
				
			// Release also takes the final x as the width, unlike cancel and other actions, which
			// only restore the normal pointer.
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_OUTSIDE:
	            mPointer = mNormalPointer;
                int touchX2 = Math.max((int)event.getX(), mBarRect.left);
                touchX2 = Math.min(touchX2, mBarRect.right - 1);
                mWidth = mMinWidth + (touchX2 - mBarRect.left) * (mMaxWidth - mMinWidth) / mBarRect.width();
				break;
				
			default:
                mPointer = mNormalPointer;
				break;
		}
        
        // Every event, including ones that leave the width unchanged, is clamped and reported to
        // the parent, and the event is always consumed.
        mWidth = minMax(mWidth, mMinWidth, mMaxWidth);
        
        if (mParent != null)
        {
            mParent.onChangeWidth(mWidth);
        }
        
        invalidate();
        
        return true;
	}
}
