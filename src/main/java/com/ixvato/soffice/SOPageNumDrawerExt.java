/*
 * Replaces the canvas-drawn badge with a View panel that fades out through an AlphaAnimation
 * rather than the timer. setPageNumPanel must be called first to bind the panel, its text view and
 * the animation. Each later setPageCount writes the text, shows the panel and restarts the 1.5 s
 * fade, and onAnimationEnd then hides the panel.
 */
package com.ixvato.soffice;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

public class SOPageNumDrawerExt extends SOPageNumDrawer implements Animation.AnimationListener{
	
	View						mPageCountPanel;
	TextView					mPageCountText;
	Animation					mFadeOutAnim;
	
	SOPageNumDrawerExt( PageNumDrawListener listener ){
		super(listener);
	}
	
	public void setPageNumPanel( View pageCountPanel ) {
		mPageCountPanel = pageCountPanel;
		mPageCountText = mPageCountPanel.findViewById( com.ixvato.documentmate.R.id.page_count_text );
		mFadeOutAnim = new AlphaAnimation( 1.0f, 0.0f );
		mFadeOutAnim.setInterpolator( new AccelerateInterpolator() );
		mFadeOutAnim.setDuration( 1500 );
		// Holds the panel at full transparency after the fade, until onAnimationEnd sets it GONE.
		mFadeOutAnim.setFillAfter(true);
		mFadeOutAnim.setAnimationListener( this );
	}
	
	public void destroy()
	{
		if(mFadeOutAnim != null)
			mFadeOutAnim.cancel();
		mFadeOutAnim = null;
		mPageCountPanel = null;
		mPageCountText = null;
		super.destroy();
	}
	
	@Override
	public void drawPageCount(Context context, Canvas canvas, int w, int h) {
		//overridden for handling in setPageCount method
		return;
	}
	
	@Override
	protected void startTimer()
	{
		//no timer needed; the panel fades out by animation
		return;
	}
	
	public void setPageCount(int pageNum, int pageTotalCount)
	{
		mPageNum = pageNum;
		mPageTotalCount = pageTotalCount;
		
		// The values are stored before this check, so getPage and getPageCount report them even
		// when no panel is bound or either number is 0 and nothing is shown.
		if ( mPageCountPanel == null || mPageNum == 0 || mPageTotalCount == 0 )
			return;
		
		String pageNumStr = new String(pageNum + "/" + pageTotalCount);
		mPageCountText.setText( pageNumStr );
		// Cancelling before restarting brings the panel back to full opacity on every page change
		// and reruns the whole fade.
		mFadeOutAnim.cancel();
		mPageCountPanel.setVisibility( View.VISIBLE );
		mPageCountPanel.startAnimation( mFadeOutAnim );
	}
	
	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		if( mPageCountPanel != null ) {
			mPageCountPanel.setVisibility(View.GONE);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
