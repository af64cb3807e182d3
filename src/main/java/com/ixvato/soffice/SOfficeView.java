/*
 * Shows a rendered document bitmap on a surface, draws listener extras and a page-number overlay
 * on top of it, and routes touches through a handler chosen by annotation mode. Callers first call
 * setSOfficeViewListener to give the document type and handle key, because setSOAnnotationType and
 * setTouchBase do nothing until that key is set. The first surfaceChanged stores the size and
 * reports OnSOfficeViewReady, later size changes report OnSizeMismatch, and every call repaints.
 * Repaints lock the holder's canvas and call draw directly, because the view is marked to skip
 * normal drawing.
 */
package com.ixvato.soffice;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.ixvato.soffice.sjinterface.SOConstants;
import com.ixvato.soffice.sjinterface.impl.SJDelegate;
import com.ixvato.soffice.sjinterface.impl.SJInterface.eSOAnnotationType;
import com.ixvato.soffice.touch.SOTouchAnnotation;
import com.ixvato.soffice.touch.SOTouchBase;
import com.ixvato.soffice.touch.SOTouchOffice;
import com.ixvato.soffice.touch.SOTouchPDF;
import com.ixvato.soffice.utils.SOLog;

public class SOfficeView extends SurfaceView implements SurfaceHolder.Callback {

	private final String LOG_CAT = SOfficeView.class.getSimpleName();
	/**
	 * Message code that the handler accepts without acting on it; destory removes any pending
	 * ones.
	 */
	protected static final int SCREEN_SIZE_MISMATCH = 0;

	/**
	 * Set by the first surfaceChanged so later calls count as size changes rather than readiness;
	 * surfaceDestroyed does not clear it.
	 */
	protected boolean bSurfaceCreated = false;

	protected SOfficeViewListener mListener;

	/**
	 * Last surface size from surfaceChanged, passed to the listener and the page-number drawer
	 * when drawing.
	 */
	protected int mWidth = 0, mHeight = 0;
	protected int mSOAnnotationType = 0;
	/**
	 * -1 means no document handle yet; validateSOHandleKey blocks annotation and touch setup while
	 * it holds.
	 */
	protected long mSOHandleKey = -1L;

	protected SOConstants.DOCTYPE mDocType;

	protected Bitmap mBitmap;
	protected Canvas mCanvas;
	protected SurfaceHolder mSurfaceHolder;

	protected Handler mHandler;

	protected SOPageNumDrawer mPageNumDrawer;
	protected SJDelegate.SsnDoneAnnotationStatus mAnnotationStatus;
	protected SOTouchBase mTouchProc;

	public SOfficeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// The handler recognises only SCREEN_SIZE_MISMATCH, treats it as a no-op, then falls
		// through to default handling.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what) {
				case SCREEN_SIZE_MISMATCH:
					break;
				}
				super.handleMessage(msg);
			}
		};

		// While willNotDraw is set, drawAllContents paints through lockCanvas instead of
		// invalidate.
		setWillNotDraw(true);
		mSurfaceHolder = getHolder();
		// Registers for surface lifecycle callbacks, which drive the ready and resize
		// notifications.
		mSurfaceHolder.addCallback(this);

		bSurfaceCreated = false;
	}

	public SOfficeView(Context context) {
		this(context, null);
	}

	public SOfficeView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Tears down in this order: pending messages, gesture handling, the page-number drawer, then
	 * the listener and status references. Afterwards setPageCount does nothing.
	 */
	public void destory() {
		if (mHandler != null)
			mHandler.removeMessages(SCREEN_SIZE_MISMATCH);
		mHandler = null;

		// Gesture Recognize Finalize!!
		if (mTouchProc != null)
			mTouchProc.Gesturefinalize();
		mTouchProc = null;

		if (mPageNumDrawer != null)
			mPageNumDrawer.destroy();
		mPageNumDrawer = null;

		mListener = null;
		mAnnotationStatus = null;
	}

	/**
	 * Destroys any previous drawer before storing the new one, so the view owns the drawer it
	 * holds. Passing the same instance again destroys it as well.
	 */
	public void setSOPageNumDrawer(SOPageNumDrawer pageNumDrawer) {
		if (mPageNumDrawer != null)
			mPageNumDrawer.destroy();
		mPageNumDrawer = pageNumDrawer;
	}

	/**
	 * Logs and returns false while the key is still -1, that is, before setSOfficeViewListener has
	 * been called.
	 */
	protected boolean validateSOHandleKey() {
		if (mSOHandleKey == -1L) {
			SOLog.d(getClass().getSimpleName(), "setSOAnnotationTyp - mSOHandleKey is invalid, pleas call after setSOfficeViewListener");
			return false;
		}
		return true;
	}

	/**
	 * Stores the mode, then rebuilds the touch handler for it. When no handle key is set the call
	 * is ignored entirely, so the mode is not remembered either.
	 */
	public void setSOAnnotationType(int eSOAnnotationType) {
		// validate mSOHandleKey is valid
		if (!validateSOHandleKey())
			return;

		mSOAnnotationType = eSOAnnotationType;

		setTouchBase();
	}

	/**
	 * Builds a new touch handler bound to this view and the current handle key.
	 */
	protected void setTouchBase() {
		// validate mSOHandleKey is valid
		if (!validateSOHandleKey())
			return;

		// NONE and MEMO pick the viewing handler by document type; SCRIBBLE and ERASER pick the
		// annotation handler, asserted non-PDF. Other values leave mTouchProc unchanged.
		switch (mSOAnnotationType) {
		case eSOAnnotationType.ANNOTATION_TYPE_NONE:
		case eSOAnnotationType.ANNOTATION_TYPE_MEMO:
			if (mDocType == SOConstants.DOCTYPE.PDF_TYPE)
				mTouchProc = new SOTouchPDF(getContext(), SOfficeView.this, mSOHandleKey);
			else
				mTouchProc = new SOTouchOffice(getContext(), SOfficeView.this, mSOHandleKey);
			break;
		case eSOAnnotationType.ANNOTATION_TYPE_SCRIBBLE:
		case eSOAnnotationType.ANNOTATION_TYPE_ERASER:
			SOLog.sAssert(mDocType != SOConstants.DOCTYPE.PDF_TYPE);
			mTouchProc = new SOTouchAnnotation(getContext(), SOfficeView.this, mSOHandleKey);
			break;
		}
	}

	/**
	 * Binds the view to a document by storing its type and key, finalizing gestures on the current
	 * touch handler and setting the listener. It builds no new handler; only a later
	 * setSOAnnotationType creates one for this key.
	 */
	public void setSOfficeViewListener(SOConstants.DOCTYPE eDocType, long SOHandleKey, SOfficeViewListener l) {
		mDocType = eDocType;
		mSOHandleKey = SOHandleKey;
		if (mTouchProc != null)
			mTouchProc.Gesturefinalize();
		mListener = l;
	}

	/**
	 * Forwarded only when a page-number drawer is present.
	 */
	public void setPageCount(int iCurrPage, int iTotalPage) {
		if (mPageNumDrawer != null) {
			mPageNumDrawer.setPageCount(iCurrPage, iTotalPage);
		}
	}
	
	public SOPageNumDrawer getPageNumDrawer() {
		return mPageNumDrawer;
	}
	
	/**
	 * Recycles the previous bitmap, so the view owns each bitmap passed in and callers must stop
	 * using one once it is replaced.
	 */
	public void setBitmap(Bitmap bitmap) {
		if (mBitmap != null) {
			mBitmap.recycle();
		}
		mBitmap = bitmap;
	}

	/**
	 * While willNotDraw is set, locks the surface canvas, paints synchronously and posts the
	 * canvas in finally; otherwise it schedules an ordinary invalidate. lockCanvas returns null
	 * when the surface is not ready, and then nothing is drawn.
	 */
	public void drawAllContents() {
		if (willNotDraw()) {
			Canvas c = null;
			try {
				// Locking the holder serialises this painting with any other code that
				// synchronises on the same holder.
				synchronized (mSurfaceHolder) {
					c = mSurfaceHolder.lockCanvas();
					if (c != null)
						draw(c);
				}
			} catch (final NullPointerException e) {
				// Silent Exception handling
				return;
			} finally {
				if (c != null)
					mSurfaceHolder.unlockCanvasAndPost(c);
			}
		} else {
			invalidate();
		}
	}

	public void setSsnDoneAnnotationStatus(SJDelegate.SsnDoneAnnotationStatus ret) {
		mAnnotationStatus = ret;
	}
	
	public SJDelegate.SsnDoneAnnotationStatus getSsnDoneAnnotationStatus() {
		return mAnnotationStatus;
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);

		try {
			// Draws the layers in order: page bitmap, listener extras (only once an annotation
			// status exists), then the page count. A NullPointerException in any layer skips the
			// layers after it.
			canvas.drawBitmap(mBitmap, 0, 0, null);
			if (mListener != null && mAnnotationStatus != null)
				mListener.OnExtraDraw(canvas, mWidth, mHeight, mAnnotationStatus);
			mPageNumDrawer.drawPageCount(getContext(), canvas, mWidth, mHeight);
		} catch (final NullPointerException npe) {
			// Silent Exception handling
			return;
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder v, int format, int width, int height) {
		// The first size report after construction counts as readiness, and the listener gets
		// OnSOfficeViewReady with that size.
		if (!bSurfaceCreated) {
			bSurfaceCreated = true;

			mWidth = width;
			mHeight = height;
			SOLog.d(LOG_CAT, "surfaceChanged width=" + width + " height=" + height);
			if (mListener == null)
				SOLog.d(LOG_CAT, "SOfficeViewLister is null!!");
			else
				mListener.OnSOfficeViewReady(width, height);
		}
		else {

			SOLog.d(LOG_CAT, "surfaceChanged width=" + width + " height=" + height);
			// Later calls notify only when the size really changed; a repeat of the same size just
			// repaints.
			if (mWidth != width || mHeight != height) {
				mWidth = width;
				mHeight = height;
				if (mListener == null)
					SOLog.d(LOG_CAT, "SOfficeViewLister is null!!");
				else
					mListener.OnSizeMismatch(mWidth, mHeight);
			}
		}

		// Repaints on every surfaceChanged, whether it was the first call or a resize.
		drawAllContents();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		SOLog.d(LOG_CAT, "surfaceCreated");
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		SOLog.d(LOG_CAT, "surfaceDestroyed");
	}

	/**
	 * Callbacks from the view: readiness with the first surface size, later size changes, and a
	 * hook to draw over the page bitmap before the page count is drawn.
	 */
	public interface SOfficeViewListener
	{
		void OnSOfficeViewReady(int width, int height);
		void OnSizeMismatch(int width, int height);
		void OnExtraDraw(Canvas canvas, int width, int height, SJDelegate.SsnDoneAnnotationStatus annotationStatus);
	}
}
