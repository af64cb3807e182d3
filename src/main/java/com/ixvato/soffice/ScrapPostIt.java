/*
 * Draws a post-it marker bitmap for scrap annotation objects, in a normal or an erase-mode look,
 * clipped to a box that starts at the object's clip corner. Construction decodes three bitmaps
 * from resources, records their sizes and creates a shared paint that both draw methods use.
 */
package com.ixvato.soffice;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.ixvato.soffice.sjinterface.impl.SJDelegate;
import com.ixvato.soffice.sjinterface.impl.SJInterface;

public class ScrapPostIt implements SJInterface.eSOAnnotationStatus {

	protected int mNormalIntrinsicWidth, mNormalIntrinsicHeight;
	protected int mEraseIntrinsicWidth, mEraseIntrinsicHeight;
	protected int mMovingIntrinsicWidth, mMovingIntrinsicHeight;
	protected Paint mPaint;
	protected Bitmap mNormalBitmap, mEraseBitmap, mMovingBitmap;
	
	public ScrapPostIt(Context context) {
		initialize(context.getResources());
	}
	
	/**
	 * mPaint doubles as the loaded flag. When it is already set, resources are released and this
	 * runs again, and the second run takes the first branch.
	 */
	protected void initialize(Resources res) {
		if (mPaint == null) {
			mNormalBitmap = BitmapFactory.decodeResource(res, com.ixvato.documentmate.R.drawable.dm_ys_yellowpostit_n_outline);
			mEraseBitmap = BitmapFactory.decodeResource(res, com.ixvato.documentmate.R.drawable.dm_ys_yellowpostit_d_outline);
			mMovingBitmap = BitmapFactory.decodeResource(res, com.ixvato.documentmate.R.drawable.dm_ys_yellowpostit_m);
			
			mNormalIntrinsicWidth = mNormalBitmap.getWidth();
			mNormalIntrinsicHeight = mNormalBitmap.getHeight();
			
			mEraseIntrinsicWidth = mEraseBitmap.getWidth();
			mEraseIntrinsicHeight = mEraseBitmap.getHeight();
			
			mMovingIntrinsicWidth = mMovingBitmap.getWidth();
			mMovingIntrinsicHeight = mMovingBitmap.getHeight();
			
			mPaint = new Paint();
		}
		else {
			releaseResources();
			initialize(res);
		}
	}
	
	/**
	 * Clearing mPaint first marks the object as unloaded, so the next initialize decodes fresh
	 * bitmaps.
	 */
	protected void releaseResources() {
		mPaint = null;
		if (mNormalBitmap != null)
			mNormalBitmap.recycle();
		if (mEraseBitmap != null)
			mEraseBitmap.recycle();
		if (mMovingBitmap != null)
			mMovingBitmap.recycle();
		mNormalBitmap = mEraseBitmap = mMovingBitmap = null;
	}
	
	/**
	 * Only type 1 is drawn. The clip runs from the object's clip corner to the bitmap's far edge:
	 * with left 100, top 50, clipLeft 120 and a 40x40 bitmap, the clip spans x 120 to 140 and y
	 * from clipTop to 90, hiding the strip left of 120.
	 */
	public void draw(Canvas canvas, SJDelegate.SsnDoneAnnotationStatus.SOObjectInfo objectInfo) {
		// type 1: scrap object
		if (objectInfo.type == 1) {
			// save and restore keep this clip from affecting later drawing on the same canvas.
			canvas.save();
			canvas.clipRect(objectInfo.clipLeft, objectInfo.clipTop, objectInfo.left + mNormalIntrinsicWidth, objectInfo.top + mNormalIntrinsicHeight);
			canvas.drawBitmap(mNormalBitmap, objectInfo.left, objectInfo.top, mPaint);
			canvas.restore();
		}
	}
	
	/**
	 * Uses the same placement and clip as draw, but with the erase-mode bitmap.
	 */
	public void drawEraseMode(Canvas can, SJDelegate.SsnDoneAnnotationStatus.SOObjectInfo objinfo) {
		if (objinfo.type == 1) {
			can.save();
			can.clipRect(objinfo.clipLeft, objinfo.clipTop, objinfo.left + mNormalIntrinsicWidth, objinfo.top + mNormalIntrinsicHeight);
			can.drawBitmap(mEraseBitmap, objinfo.left, objinfo.top, mPaint);
			can.restore();
		}
	}
}
