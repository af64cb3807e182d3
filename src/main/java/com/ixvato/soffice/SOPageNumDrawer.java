/*
 * Shows a "page/total" badge that stays opaque briefly after each page change and then fades out.
 * setPageCount stores the numbers and restarts a timer. The timer's PageNumTask sets the shared
 * mAlpha from elapsed wall-clock time and asks the listener to redraw. drawPageCount paints the
 * badge in the canvas's top-right corner at that alpha. The task stops its own timer once the fade
 * ends or after destroy clears the listener.
 */
package com.ixvato.soffice;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.graphics.RectF;

import com.ixvato.soffice.utils.SOTimerHandler;
import com.ixvato.soffice.utils.SOTimerHandlerTask;
import com.ixvato.soffice.utils.SOUtils;

public class SOPageNumDrawer {
	protected int mPageNum;
	protected int mPageTotalCount;
	
	protected SOTimerHandler	mHandler;
	protected PageNumDrawListener mListener;
	/**
	 * Shared by PageNumTask and drawPageCount; it stays 0 until the first setPageCount, so the
	 * badge draws fully transparent before then.
	 */
	protected int mAlpha = 0;
	
	protected SOPageNumDrawer(PageNumDrawListener listener)
	{
		mListener = listener;
	}
	
	public void destroy()
	{
		killTimer();
		mListener = null;
	}
	
	public void setPageCount(int pageNum, int pageTotalCount)
	{
		mPageNum = pageNum;
		mPageTotalCount = pageTotalCount;
		
		startTimer();
	}
	
	public int getPage()
	{
		return mPageNum;
	}
	
	public int getPageCount()
	{
		return mPageTotalCount;
	}
	
	protected void killTimer()
	{
		if(mHandler != null)
			mHandler.cancel();
		mHandler = null;
	}
	
	protected void startTimer()
	{
		// Cancelling first leaves only one task referenced, so rapid page changes restart the fade
		// instead of running overlapping tasks.
		killTimer();
		
		mHandler = new SOTimerHandler();
		PageNumTask viewTask = new PageNumTask( System.currentTimeMillis() );
		mHandler.schedule(viewTask, 0, 80);
	}

	public void drawPageCount(Context context, Canvas canvas, int w, int h) {
		//draw page number
		Paint pageNumPaint = new Paint();
		pageNumPaint.setTextSize( SOUtils.dipToPixel( context, 25 ) );
		pageNumPaint.setColor( Color.BLACK );
		pageNumPaint.setAlpha( mAlpha );
		pageNumPaint.setAntiAlias( true );
		String pageNumStr = new String(mPageNum + "/" + mPageTotalCount);
		
		Rect textBounds = new Rect();
		int drawMargine	= SOUtils.dipToPixel( context, 8 );
		int textHMargine= SOUtils.dipToPixel( context, 5 );
		int textVMargine= SOUtils.dipToPixel( context, 5 );
		pageNumPaint.getTextBounds(pageNumStr, 0, pageNumStr.length(), textBounds);
		
		RectF rect = new RectF();
		rect.right = w - drawMargine;
		// The box is the text width plus 5 dp of padding on each side, with its right edge 8 dp in
		// from the canvas edge.
		rect.left = rect.right - textBounds.width() - textHMargine * 2;
		rect.top = drawMargine;
		rect.bottom = rect.top + textBounds.height() + textVMargine * 2;
		canvas.drawRoundRect(rect, rect.height()/4, rect.height()/4, pageNumPaint);
		
		pageNumPaint.setColor(Color.WHITE);
		pageNumPaint.setAlpha( mAlpha );
		pageNumPaint.setTextAlign( Align.CENTER );
		canvas.drawText(pageNumStr, rect.centerX(), rect.bottom - textVMargine, pageNumPaint);
		
	}
	
	public class PageNumTask extends SOTimerHandlerTask {
		public static final long mPageNumInterval = 750;
		public static final long mTotalInterval	 = 1300; 
		public static final long mAnimInterval	 = 200;
		public static final float mMinusRatio	 = (float)1.15;
		public static final int	 mInitialAlpha	 = 230;

		protected long mStartTime;		
		
		PageNumTask(long startTime) {
			mStartTime = startTime;
			// Resetting alpha here makes each new task start the badge at 230, however far the
			// previous fade had got.
			mAlpha = mInitialAlpha;
		}
	
		@Override
		public void run(){
			long nowTime = System.currentTimeMillis();
			try {
				long diffTime = nowTime - mStartTime;
				// Alpha stays 230 for the first 750 ms and falls linearly to 0 by 1300 ms, and the
				// task stops itself from 1300 ms on.
				if (diffTime > mPageNumInterval ) {
					if ( diffTime >= mTotalInterval ) {
						mAlpha = 0;
						killTimer();
					} else {

						// Linear in the remaining time of the fade: at 1000 ms, 230 * 300 / 550 = 125.
						mAlpha = (int)( (float)mInitialAlpha * (float)(mTotalInterval - diffTime)/(float)(mTotalInterval - mPageNumInterval)  );
					}
					
				}
				
				mListener.needToRedraw();
					
			} catch (NullPointerException e) {
				killTimer();
			}
		}
	}	
	
	public interface PageNumDrawListener {
		public void needToRedraw();
	}
}
