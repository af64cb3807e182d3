/*
 * Adds annotation tools to the document view: a drawing toolbar, a sliding panel (sheet tabs for
 * worksheets, page thumbnails otherwise), memo dialogs, a pen palette and a full-screen toggle. On
 * first creation onActivityCreated picks the panel by document type, places it and the toolbar in
 * the layout's containers and enters full screen. On restore it re-registers itself as listener on
 * the recreated fragments and replays the saved state. Full screen is read from the office view's
 * system UI flags, or from action bar visibility on older platforms. Entering full screen hides
 * the toolbar and drops annotation to none, and leaving it restores the remembered toolbar mode.
 * Engine callbacks feed undo/redo states, page info, thumbnails and memo drawing back into the
 * toolbar and panel.
 */
package com.ixvato.soffice;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ixvato.app.activitybase.FragmentActivityBase;
import com.ixvato.documentmate.R;
import com.ixvato.documentmate.app.fragment.DrawToolbarFragment;
import com.ixvato.documentmate.app.fragment.DrawToolbarFragment.OnToolbarClicked;
import com.ixvato.documentmate.app.fragment.DrawToolbarFragment.ToolbarBtn;
import com.ixvato.documentmate.app.fragment.GotoPageDialogFragment;
import com.ixvato.documentmate.app.fragment.MemoOpenDialogFragment;
import com.ixvato.documentmate.app.fragment.MemoOpenDialogFragment.PostItControlListener;
import com.ixvato.documentmate.app.fragment.PalleteFragment;
import com.ixvato.documentmate.app.fragment.PalleteFragment.OnPalleteDismissListener;
import com.ixvato.fileutils.FileUtils;
import com.ixvato.soffice.sjinterface.SOConstants;
import com.ixvato.soffice.sjinterface.impl.SJDelegate;
import com.ixvato.soffice.touch.SOTouchHandleListener;
import com.ixvato.soffice.utils.SOLog;
import com.ixvato.soffice.utils.SOUtils;
import com.ixvato.utils.SUtils;
import com.ixvato.utils.ToastManager;
import com.slidinglayer.SlidingLayer;

public class SOfficeFragmentExt extends SOfficeFragment implements OnToolbarClicked, SOTouchHandleListener, PostItControlListener, OnPalleteDismissListener {
	SlidingLayer	mSlidingLayer;
	SlidingPanelInterface mSlidingPanel;
	DrawToolbarFragment 			mToolbar;
	ViewGroup		mContentViewFrame;
	/**
	 * Full-screen state captured when a memo dialog opens, so onInputPostItClosed can return to
	 * full screen after the dialog closes.
	 */
	ScrapPostIt		mPostIt;
	boolean 		mWasFullScreenForPostIt;
	
	View 			mToolbarContainer;
	View 			mActionbarOverlayView;
	
	/**
	 * Toolbar mode saved in onStop and reapplied by toFullScreen(false); entering full screen
	 * clears it, and null makes the next exit select DRAW.
	 */
	ToolbarBtn 		mOldStatusBtn;
	/**
	 * Mode saved when setToolbarVisibility(false) hides the toolbar; while non-null the toolbar
	 * stays hidden on leaving full screen and the annotation type is NAVIGATION's.
	 */
	ToolbarBtn 		mOldStatusBtnForToolbarVisibility;

	/**
	 * Posted with a delay by toFullScreen(false) and removed in destroy; the isFullScreen recheck
	 * skips showing anything if full screen was re-entered during the delay.
	 */
	Runnable mAovHider = new Runnable() {
		@Override
		public void run() {
			if (!isFullScreen()) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					mActionbarOverlayView.setVisibility(View.VISIBLE);
				}
				if (mOldStatusBtnForToolbarVisibility == null)
					mToolbarContainer.setVisibility(View.VISIBLE);
				mContentViewFrame.requestLayout();
			}
		}
	};
	
	public static SOfficeFragmentExt newInstance(String path) {
		SOfficeFragmentExt fragment = new SOfficeFragmentExt();
		Bundle args = new Bundle();
		// A null path is stored as an empty string, so the argument key is always present.
		args.putString(KEY_PATH, path==null? "" : path);
		fragment.setArguments(args);
		return fragment;
	}
	
	/**
	 * Starts true so the first onStart enters full screen; onStop refreshes it and
	 * onActivityCreated restores it from saved state.
	 */
	boolean mWasFullScreen = true;

	/**
	 * True only on API 14 and 15; there the overlay gets no status bar padding and the action bar
	 * is hidden and shown by hand.
	 */
	boolean mIsGalaxyS2 = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN);
	@SuppressLint("NewApi")
	public void setSystemUiVisibilityChangeListener(boolean bSet) {
		// The listener leaves full screen when the system bars become visible (for example, after
		// the user reveals them) while the view's flags no longer report full screen.
		if (bSet) {
			// The errors are swallowed so platforms without the listener API keep working without
			// it.
			try {
				mOfficeView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
				    @Override
				    public void onSystemUiVisibilityChange(int visibility) {
				    	if (visibility == View.SYSTEM_UI_FLAG_VISIBLE && !isFullScreen()) {
				    		toFullScreen(false);
				    	}
				    }
				});
			} catch(NoClassDefFoundError | NoSuchMethodError e) {
				
			}
		} else {
			try {
				mOfficeView.setOnSystemUiVisibilityChangeListener(null);
			} catch (NoSuchMethodError e) {
				
			}
		}
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent, so the container's layout params are not applied to the root.
		mContentViewFrame = (ViewGroup) inflater.inflate(R.layout.dm_view_content, null);
		mOfficeView = mContentViewFrame.findViewById(R.id.content_view);
		((SOfficeViewExt)mOfficeView).setSOTouchHandleListener(this);

		mToolbarContainer = mContentViewFrame.findViewById(R.id.toolbar_container);
		mActionbarOverlayView = mContentViewFrame.findViewById(R.id.actionbar_overlay_frame);
		// Setting Actionbar Height
		final TypedArray styledAttributes = getActivity().getTheme().obtainStyledAttributes(
		        new int[] { android.R.attr.actionBarSize });
		// Falls back to 0 when the theme lacks the attribute; the TypedArray is recycled right
		// after reading.
		final int actionBarSize = (int) styledAttributes.getDimension(0, 0);
		styledAttributes.recycle();
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
	            LinearLayout.LayoutParams.MATCH_PARENT,
	            actionBarSize);
		mActionbarOverlayView.setLayoutParams(layoutParams);
		// SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN lets content draw under the status bar, so the overlay
		// is made taller by its height; e.g. 168 px of action bar plus 72 px of status bar gives
		// 240.
		if (!mIsGalaxyS2) {
			// Edits the params object set just above in place, so no second setLayoutParams is
			// needed.
			ViewGroup.LayoutParams lp = mActionbarOverlayView.getLayoutParams();
			lp.height += SUtils.getStatusBarHeight(getResources());
		}

		mSlidingLayer = mContentViewFrame.findViewById(R.id.sliding_layer);
		// The memo renderer is created per view and released in destroy.
		mPostIt = new ScrapPostIt(container.getContext());
    	return mContentViewFrame;
	}
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// A null bundle means first creation; otherwise the framework has recreated the child
		// fragments and only references and state need restoring.
		if (savedInstanceState == null) {
			if (SOConstants.getDocType(FileUtils.getFileExtension(mDocumentPath)) == SOConstants.DOCTYPE.WORKSHEET_TYPE) {
				mSlidingPanel = SlidingSheetTabPanelFragment.newInstance(mDocumentPath);
			} else {
				mSlidingPanel = ThumbnailPanelFragment.newInstance(mDocumentPath);
			}
			mToolbar = DrawToolbarFragment.newInstance();
			mToolbar.setOnToolbarClickedListener(this);
			
			// FragmentTransaction
			FragmentTransaction    ft = getActivity().getSupportFragmentManager().beginTransaction();
	        // The activity's fragment manager is used, and commit is asynchronous, so the panel
	        // and toolbar attach after this method returns.
	        ft.replace(R.id.sliding_layer, (Fragment) mSlidingPanel);
			ft.replace(R.id.toolbar_container, mToolbar);
			ft.commit();
			
			toFullScreen(true);
		} else {
			// Recreated fragments come without this fragment's listener, so each one found by id
			// or tag is re-linked to this fragment.
			Fragment frag = getActivity().getSupportFragmentManager().findFragmentById(R.id.sliding_layer);
			if (frag instanceof SlidingPanelInterface)
				mSlidingPanel = (SlidingPanelInterface) frag;

			frag = getActivity().getSupportFragmentManager().findFragmentById(R.id.toolbar_container);
			if (frag instanceof DrawToolbarFragment) {
				mToolbar = (DrawToolbarFragment) frag;
				mToolbar.setOnToolbarClickedListener(this);
			}
			
			frag = getActivity().getSupportFragmentManager().findFragmentByTag(MemoOpenDialogFragment.class.getSimpleName());
			if (frag instanceof MemoOpenDialogFragment) {
				((MemoOpenDialogFragment)frag).setOnPostItControlListener(this);
			}
			
			frag = getActivity().getSupportFragmentManager().findFragmentByTag(PalleteFragment.class.getSimpleName());
			if (frag instanceof PalleteFragment) {
				((PalleteFragment)frag).setOnPalleteDismissListener(this);
			}
			
			// getInt yields 0 when the key is missing, which maps to the first ToolbarBtn ordinal.
			mOldStatusBtn = ToolbarBtn.getToolbarBtn(savedInstanceState.getInt("mOldStatusBtn"));
			// -1 marks an absent key, because onSaveInstanceState writes this value only when it
			// is non-null.
			int toolbarVisibility = savedInstanceState.getInt("mOldStatusBtnForToolbarVisibility", -1);
			if (toolbarVisibility != -1) {
				mOldStatusBtnForToolbarVisibility = ToolbarBtn.getToolbarBtn(toolbarVisibility);
			}
			
			boolean bWasSlidingLayerOpened = savedInstanceState.getBoolean("mWasSlidingLayerOpened");
			if (bWasSlidingLayerOpened) {
				mSlidingLayer.openLayer(true);
			}
			
			// Fullscreen
			mWasFullScreen = savedInstanceState.getBoolean("mWasFullScreen");
			// Applied here and again in onStart, which reads the same mWasFullScreen.
			toFullScreen(mWasFullScreen);
			
			mWasFullScreenForPostIt = savedInstanceState.getBoolean("mWasFullScreenForPostIt");
		}
		

		// Sizes the sliding layer: the panel's size plus the offset, e.g. 200 px plus 24 px gives
		// a 224 px layer, laid along the left edge in landscape for vertical-capable panels and
		// along the bottom otherwise.
		Resources res = mSlidingLayer.getResources();
		FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) mSlidingLayer.getLayoutParams();
		int height;
		int stickTo;
		int slidingOffset;
		// mSlidingPanel must already be set here, by the transaction above or by the restore
		// lookup.
		if (mSlidingPanel.isSupportVerticalLayout()) {
			height = res.getDimensionPixelOffset(R.dimen.dm_sliding_panel_size);
			if (mContentViewFrame.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				stickTo = SlidingLayer.STICK_TO_LEFT;
				slidingOffset = res.getDimensionPixelOffset(R.dimen.dm_sliding_panel_offset);
				flp.width = height + slidingOffset;
				flp.height = FrameLayout.LayoutParams.MATCH_PARENT;
				flp.gravity = Gravity.LEFT;
			} else {
				stickTo = SlidingLayer.STICK_TO_BOTTOM;
				slidingOffset = res.getDimensionPixelOffset(R.dimen.dm_sliding_panel_offset);
				flp.width = FrameLayout.LayoutParams.MATCH_PARENT;
				flp.height = height + slidingOffset;
				flp.gravity = Gravity.BOTTOM;
			}
		} else {
			stickTo = SlidingLayer.STICK_TO_BOTTOM;
			height = res.getDimensionPixelOffset(R.dimen.dm_sliding_sheettab_panel_size);
			slidingOffset = res.getDimensionPixelOffset(R.dimen.dm_sliding_panel_offset);
			flp.width = FrameLayout.LayoutParams.MATCH_PARENT;
			flp.height = height + slidingOffset;
			flp.gravity = Gravity.BOTTOM;
		}
		mSlidingLayer.setStickTo(stickTo);
		mSlidingLayer.setLayoutParams(flp);
		mSlidingLayer.setOffsetWidth(slidingOffset);
	}
	

	@Override
	protected void setSOfficeViewListener() {
		super.setSOfficeViewListener();
		// When the page number drawer needs a repaint it redraws every content of the office view.
		SOPageNumDrawerExt drawer = new SOPageNumDrawerExt(new SOPageNumDrawer.PageNumDrawListener() {
			@Override
			public void needToRedraw() {
				mOfficeView.drawAllContents();
			}
		});
		drawer.setPageNumPanel(mContentViewFrame.findViewById(R.id.page_count_panel));
		mOfficeView.setSOPageNumDrawer(drawer);		
	}
	
	@SuppressLint("NewApi")
	protected void setNavVisibility(boolean visible) {
		// Layout flags stay set in both states, so content layout does not shift when the status
		// bar toggles; only SYSTEM_UI_FLAG_FULLSCREEN varies.
		int baseSystemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
	            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

	    int newVis = baseSystemUiVisibility;
	    if (!visible) {
	        newVis |= View.SYSTEM_UI_FLAG_FULLSCREEN;
	    }
	    
	    // Where setSystemUiVisibility is missing the call throws NoSuchMethodError and the catch
	    // falls back to window flags.
	    try {
	    	mOfficeView.setSystemUiVisibility(newVis);
	    	
	    	// On API 14-15 the action bar is toggled by hand as well.
	    	if (mIsGalaxyS2) {
	    		FragmentActivityBase activity = (FragmentActivityBase) getActivity();
	    		if (!visible) {
	    			activity.getSupportActionBar().hide();
	    		} else {
	    			activity.getSupportActionBar().show();
	    		}
	    	}
	    } catch(NoSuchMethodError e) {
	    	// To support Android version earlier than API14
    		FragmentActivityBase activity = (FragmentActivityBase) getActivity();
	    	// Each branch sets one window flag and clears its opposite, so a stale flag cannot
	    	// override the requested state.
	    	if (!visible) {
	    		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    		activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
	    		activity.getSupportActionBar().hide();
	    	} else { 
	    		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
	    		activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    		activity.getSupportActionBar().show();
	    	}
	    	// Forces a re-layout after the window flags change.
	    	mContentViewFrame.requestLayout();
	    }
	}
	

	@SuppressLint("NewApi")
	public boolean isFullScreen() {
		boolean isFullScreen = false;
		try {
			int curVis = mOfficeView.getSystemUiVisibility();
			isFullScreen = ((curVis & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);
			
		} catch(NoSuchMethodError e) {
	    	// To support Android version earlier than API14
    		FragmentActivityBase activity = (FragmentActivityBase) getActivity();
    		isFullScreen = !activity.getSupportActionBar().isShowing();
		}
		return isFullScreen;
	}
	
	public void toFullScreen(boolean toFullScreen) {
		setNavVisibility(!toFullScreen);
			
		// Hiding clears the remembered mode and disables annotation, so taps in full screen are
		// not taken as drawing.
		if (toFullScreen) {
			mActionbarOverlayView.setVisibility(View.GONE);
			mToolbarContainer.setVisibility(View.GONE);
			
			mOldStatusBtn = null;
			setAnnotationType(ANNOTATION_TYPE_NONE);
		} else {
			// Below Honeycomb, or without a handler, the overlay is shown at once instead of after
			// 400 ms.
			final boolean bLowVersion = (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB);
			// Show the overlay after a short delay when a handler is available.
			if (mHandler != null && !bLowVersion) {
				mHandler.postDelayed(mAovHider, 400);
			} else {
				mAovHider.run();
			}
			
			// Precedence: a toolbar hidden by setToolbarVisibility wins, then a missing saved mode
			// selects DRAW, else the saved mode is reused.
			if (mOldStatusBtnForToolbarVisibility != null) {
				setAnnotationType(ToolbarBtn.NAVIGATION.getAnnotationType());
			} else if (mOldStatusBtn == null) {
				setAnnotationType(ToolbarBtn.DRAW.getAnnotationType());
			} else {
				setAnnotationType(mOldStatusBtn.getAnnotationType());
			}
		}
	}
	
	@Override
	public void destroy() {
		// The pending overlay runnable is removed before super.destroy so it cannot touch views
		// after teardown.
		setSystemUiVisibilityChangeListener(false);
		if (mPostIt != null)
			mPostIt.releaseResources();
		mPostIt = null;
		if (mHandler != null) {
			mHandler.removeCallbacks(mAovHider);
		}
		super.destroy();
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the live flag state rather than mWasFullScreen, which is refreshed only in
		// onStop.
		outState.putBoolean("mWasFullScreen", isFullScreen());
		outState.putBoolean("mWasFullScreenForPostIt", mWasFullScreenForPostIt);
		outState.putBoolean("mWasSlidingLayerOpened", mSlidingLayer.isOpened());
		// Saved as an ordinal and turned back into a button by ToolbarBtn.getToolbarBtn on
		// restore.
		outState.putInt("mOldStatusBtn", mToolbar.getCurrentMode().ordinal());
		if (mOldStatusBtnForToolbarVisibility != null) {
			outState.putInt("mOldStatusBtnForToolbarVisibility", mOldStatusBtnForToolbarVisibility.ordinal());
		}
	}
	
	@Override
	public void OnExtraDraw(Canvas canvas, int w, int h, SJDelegate.SsnDoneAnnotationStatus annotationStatus) {
		super.OnExtraDraw(canvas, w, h, annotationStatus);
		// Memo objects (type 1) are drawn in erase style while the eraser is active, otherwise
		// normally.
		boolean isEraseMode = mToolbar.isEraseMode();
        for(SJDelegate.SsnDoneAnnotationStatus.SOObjectInfo pObj : annotationStatus.pObjInfo) {
        	// text annotation (memo)
        	if (pObj.type == 1) {
        		if (isEraseMode) {
        			mPostIt.drawEraseMode(canvas, pObj);
        		} else {
        			mPostIt.draw(canvas, pObj);
        		}
        	}
        }
        // Undo and redo buttons follow the engine's status bits on every extra draw.
        mToolbar.buttonEnabled(ToolbarBtn.UNDO, (annotationStatus.nStatus & ANNOTATION_STATUS_UNDO) != 0);
        mToolbar.buttonEnabled(ToolbarBtn.REDO, (annotationStatus.nStatus & ANNOTATION_STATUS_REDO) != 0);
        
		// A clicked memo opens the dialog with its id and text, which makes it an edit of that
		// memo.
		if ((annotationStatus.nStatus & ANNOTATION_STATUS_CLICKED) != 0) {
			showMemoOpenDialog(annotationStatus.nID, annotationStatus.szText);
		}
	}

	@Override
	public void OnPageThumbnail(Bitmap bitmap, int nPage) {
		// The panel gets the thumbnail before the base class handles it.
		mSlidingPanel.displayThumbnail(bitmap, nPage);
		super.OnPageThumbnail(bitmap, nPage);
	}
	
	@Override
	public void OnLoadComplete() {
		Drawable memoIcon;
		
		// The memo icon's intrinsic size in pixels is handed to the engine when annotation is
		// enabled, before the base load handling runs.
		memoIcon = getActivity().getResources().getDrawable(R.drawable.dm_ys_yellowpostit_n_outline);
		
        // calculate memo icon size
        int nMemoIconWidth = memoIcon.getIntrinsicWidth();		
        int nMemoIconHeight = memoIcon.getIntrinsicHeight();		
        
		// set annotation enable (enable + memo icon data)
		setAnnotationEnable(true, nMemoIconWidth, nMemoIconHeight);
		super.OnLoadComplete();
	}
	
	@Override
	public void OnDrawBitmap(Bitmap bitmap) {
		super.OnDrawBitmap(bitmap);
		// Runs after super, using the current and total page counts in mConfigInfo.
		mSlidingPanel.changePageInfo(mConfigInfo.nCurPage, mConfigInfo.nTotalPages);
	}

	@Override
	public void OnPageMove(int currentPage, int totalPage) {
		mSlidingPanel.changePageInfo(currentPage, totalPage);
	}
	
	@Override
	public void OnSearchWord(int eSOSearchType) {
		SOLog.d(getClass().getSimpleName(), "OnSearchWord - eSOSearchType = " + eSOSearchType);
		switch (eSOSearchType) {
		// A failed search and a search with no result show the same toast.
		case FAIL_SEARCH:
		case NO_SEARCH:
			ToastManager.showToast( getActivity(), R.string.dm_search_result_fail);
			break;
			
		case END_SEARCH:
			ToastManager.showToast( getActivity(), R.string.dm_search_result_end);
			break;
			
		default:
			break;
		}
		super.OnSearchWord(eSOSearchType);
	}
	
	@Override
	public void OnAnnotationTypeResult(int result, int eSOAnnotationType) {
		super.OnAnnotationTypeResult(result, eSOAnnotationType);
		// Maps engine modes to toolbar state: NONE and MEMO select NAVIGATION. Entering SCRIBBLE
		// reapplies the persisted pen colour and width, so draw mode uses the last palette choice.
		switch(eSOAnnotationType) {
		case ANNOTATION_TYPE_NONE:
			mToolbar.setSelectedState(ToolbarBtn.NAVIGATION);
			break;
		case ANNOTATION_TYPE_MEMO:
			mToolbar.setSelectedState(ToolbarBtn.NAVIGATION);
			break;
		case ANNOTATION_TYPE_SCRIBBLE:
			mToolbar.setSelectedState(ToolbarBtn.DRAW);
			setAnnotationStyle(PalleteFragment.getPersistentPenColor(getActivity()), PalleteFragment.getPersistentPenWidth(getActivity()));
			break;
		case ANNOTATION_TYPE_ERASER:
			mToolbar.setSelectedState(ToolbarBtn.ERASE);
			break;
		}
	}
	
	@Override
	public void onToolbarClicked(View v, ToolbarBtn btn) {
		switch (btn) {
		case GOTO_PAGE:
			// The tag lookup keeps a second dialog from opening; config info is refreshed first so
			// the dialog starts on the current page.
			if (getActivity().getSupportFragmentManager().findFragmentByTag(GotoPageDialogFragment.class.getSimpleName()) == null) {
				mConfigInfo = mOfficeInterface.getConfigInfo(mSOHandleKey);
				GotoPageDialogFragment newFragment = GotoPageDialogFragment.newInstance(mConfigInfo.nCurPage, mConfigInfo.nTotalPages);
				newFragment.checkEditableDialogShow(getActivity());
				newFragment.show(getActivity().getSupportFragmentManager(), GotoPageDialogFragment.class.getSimpleName());
			}
			break;
		case PALLETE:
			showPallete();
			break;
		case DRAW:
			setAnnotationType(ANNOTATION_TYPE_SCRIBBLE);
			break;
		case NAVIGATION:
			setAnnotationType(ANNOTATION_TYPE_NONE);
			break;
		case ERASE:
			setAnnotationType(ANNOTATION_TYPE_ERASER);
			break;
		case MEMO:
			showMemoOpenDialog(MemoOpenDialogFragment.INVALID_MEMO_ID, null);
			break;
		// The button only enters full screen; leaving it happens by a tap or by the system bars
		// reappearing.
		case FULLSCREEN:
			if (!isFullScreen()) {
				toFullScreen(true);
			}
			break;
		case UNDO:
		case REDO:
			// UNDO and REDO share one call, told apart by the boolean.
			annotationUndoOrRedo(btn == ToolbarBtn.UNDO);
			break;
		}
	}

	/**
	 * Hiding saves the current mode once and sets annotation to none; repeated hides keep the
	 * first saved mode; showing restores it and clears it; showing with nothing saved only changes
	 * visibility.
	 */
	public void setToolbarVisibility(boolean bShow) {
		mToolbarContainer.setVisibility(bShow? View.VISIBLE : View.GONE);
		if (bShow && mOldStatusBtnForToolbarVisibility != null) {
			setAnnotationType(mOldStatusBtnForToolbarVisibility.getAnnotationType());
			mOldStatusBtnForToolbarVisibility = null;
		} else if (!bShow && mOldStatusBtnForToolbarVisibility == null) {
			mOldStatusBtnForToolbarVisibility = mToolbar.getCurrentMode();
			setAnnotationType(ANNOTATION_TYPE_NONE);
		}
	}
	
	protected void showPallete() {
		// The tag lookup keeps a second palette from opening.
		if (getActivity().getSupportFragmentManager().findFragmentByTag(PalleteFragment.class.getSimpleName()) == null) {
			PalleteFragment newFragment = PalleteFragment.newInstance();
			newFragment.setOnPalleteDismissListener(this);
			newFragment.show(getActivity().getSupportFragmentManager(), PalleteFragment.class.getSimpleName());
		}
	}

	protected void showMemoOpenDialog(int memoId, String text) {
		if (getActivity().getSupportFragmentManager().findFragmentByTag(MemoOpenDialogFragment.class.getSimpleName()) == null) {
			MemoOpenDialogFragment newFragment = MemoOpenDialogFragment.newInstance(memoId, text);
			newFragment.checkEditableDialogShow(getActivity());
			newFragment.setOnPostItControlListener(this);
			newFragment.show(getActivity().getSupportFragmentManager(), MemoOpenDialogFragment.class.getSimpleName());
			// Read when the dialog is requested, so it holds the screen state from before the
			// dialog appeared.
			mWasFullScreenForPostIt = isFullScreen();
		}
	}

	public void setAnnotationStyle(int penColor, float penWidth) {
    	// ARGB is reordered to ABGR and the width truncated, so 2.7f becomes 2; the other style
    	// arguments are passed as 0.
    	setAnnotationStyle(0, (int) penWidth, SOUtils.convertARGBToABGR(penColor), 0);
	}
	
	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		// A tap outside any object leaves full screen; otherwise the page count display is
		// refreshed from the drawer's values. The tap is always consumed.
		boolean bObjectClicked = ((SOfficeViewExt)mOfficeView).isObjectClicked();
		
		if (isFullScreen() && !bObjectClicked) {
			toFullScreen(false);
		} else {
			if (mOfficeView.mPageNumDrawer != null) {
				mOfficeView.setPageCount(mOfficeView.mPageNumDrawer.mPageNum, mOfficeView.mPageNumDrawer.mPageTotalCount);
			}
		}
		return true;
	}
	
	@Override
	public void onScrollChanged() {}
	
	
	public boolean isSlidingLayerOpened() {
		return mSlidingLayer.isOpened(); 
	}
	
	public void moveSlidingLayer(boolean bOpen, boolean bSmooth) {
		// The null check allows calls before onCreateView has created the layer.
		if (mSlidingLayer != null) {
			if (bOpen)
				mSlidingLayer.openLayer(bSmooth);
			else
				mSlidingLayer.closeLayer(bSmooth);
		}
	}
	

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onStart()
	 */
	@Override
	public void onStart() {
		super.onStart();
		// Reapplies the full-screen state remembered in onStop, or the initial true, and then
		// starts listening for system UI changes.
		toFullScreen(mWasFullScreen);
		setSystemUiVisibilityChangeListener(true);
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onStop()
	 */
	@Override
	public void onStop() {
		// The mode is saved only when setToolbarVisibility has not already stored one, so the
		// hidden-toolbar state is not overwritten.
		if (mOldStatusBtnForToolbarVisibility == null) {
			mOldStatusBtn = mToolbar.getCurrentMode();
		}
		mWasFullScreen = isFullScreen();
		setSystemUiVisibilityChangeListener(false);
		super.onStop();
	}



	@Override
	public void onInputPostItClosed(int memoId, String text) {
		// A new memo is inserted only with non-empty text, while an existing memo is modified even
		// when the text is empty; both switch to memo mode.
		if (memoId == MemoOpenDialogFragment.INVALID_MEMO_ID) {
			if (text != null && text.length() != 0) {
				insertMemo(text);
				setAnnotationType(ANNOTATION_TYPE_MEMO);
			}
		} else {
			modifyMemoString(memoId, text);
			setAnnotationType(ANNOTATION_TYPE_MEMO);
		}
		// Returns to full screen if the view was in full screen when the dialog opened.
		if (mWasFullScreenForPostIt) {
			toFullScreen(true);
		}
	}


	@Override
	public void onPalleteDismiss(int penColor, float penWidth) {
		// Dismissing the palette applies the chosen style and switches straight to drawing.
		setAnnotationStyle(penColor, penWidth);
		setAnnotationType(ANNOTATION_TYPE_SCRIBBLE);
	}
}
