/*
 * Shows one tab per spreadsheet sheet in a horizontal scroll strip, keeps the current sheet's tab
 * selected and scrolled into view, and turns a tab click into a page change on the document. The
 * document handle key is asked of the host activity on each use, and 0 means none. changePageInfo
 * is the entry point: a new page total clears the strip and reloads sheet names, then setPannel
 * rebuilds the tabs and selectAndScroll highlights the 1-based current page. Page position and
 * names are saved across recreation, and the strip is rebuilt on the next layout.
 */
package com.ixvato.soffice;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvato.documentmate.app.fragment.GetSOHandleKeyListener;
import com.ixvato.soffice.sjinterface.SOInterface;

public class SlidingSheetTabPanelFragment extends Fragment implements SlidingPanelInterface, View.OnClickListener {

	protected String mDocPath;
	/**
	 * 1-based sheet number. 0 means none yet, and the layout listeners then skip restoring.
	 */
	protected int mCurrentPage;
	protected int mTotalPages;

	protected SOInterface mSOInterface;

	/**
	 * Indexed by 0-based sheet. setPannel reads one name per page, so the array must hold at least
	 * mTotalPages entries.
	 */
	private String[] mSheetTabNames;

	private HorizontalScrollView mScrollView;
	private ViewGroup mPannel;

	/**
	 * The path goes into the arguments bundle so it survives fragment recreation; onCreateView
	 * reads it back.
	 */
	public static SlidingSheetTabPanelFragment newInstance(String docPath) {
		SlidingSheetTabPanelFragment fragment = new SlidingSheetTabPanelFragment();

		Bundle bundle = new Bundle();
		bundle.putString("mDocPath", docPath);
		fragment.setArguments(bundle);

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mSOInterface = SOInterface.getInstance();
		mDocPath = getArguments().getString("mDocPath");

		View v = inflater.inflate(com.ixvato.documentmate.R.layout.dm_view_sheet_tab_panel, container, false);
		mScrollView = v.findViewById(com.ixvato.documentmate.R.id.scroll);
		mPannel = (LinearLayout)v.findViewById(com.ixvato.documentmate.R.id.pannel);
		return v;
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Runs only on recreation. It restores state and rebuilds the tabs after a layout pass,
		// because scrolling needs measured on-screen positions.
		if (savedInstanceState != null) {
			mCurrentPage = savedInstanceState.getInt("mCurrentPage");
			mTotalPages = savedInstanceState.getInt("mTotalPage");
			mSheetTabNames = savedInstanceState.getStringArray("mSheetTabNames");

			// Layout-change listeners are available from Honeycomb on, and older versions use the
			// global layout observer. Neither listener is removed, so every later layout reselects
			// and rescrolls to the current page.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				mPannel.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
					@Override
					public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
						if (mCurrentPage != 0) {
							if (mPannel.getChildCount() == 0)
								setPannel();	
							// The tab index is the page number minus one.
							selectAndScroll(mCurrentPage -1);
						}
					}
				});
			} else {
				mPannel.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						if (mCurrentPage != 0) {
							if (mPannel.getChildCount() == 0)
								setPannel();	
							
							selectAndScroll(mCurrentPage -1);
						}
			        }
			    });
			}
		}
	}

	/**
	 * These keys must match the reads in onActivityCreated, including "mTotalPage" for
	 * mTotalPages.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt("mCurrentPage", mCurrentPage);
		outState.putInt("mTotalPage", mTotalPages);
		outState.putStringArray("mSheetTabNames", mSheetTabNames);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void displayThumbnail(Bitmap bmp, int nPage) {
		// Unused
	}

	@Override
	public void changePageInfo(int iCurPage, int iTotalPage) {
		// Ignored until the view has been created.
		if (mPannel != null) {
			if (mTotalPages != iTotalPage) {
				// Setting mCurrentPage here makes the check below skip selection; setPannel, run
				// again for the new count, selects it.
				mCurrentPage = iCurPage;
				mTotalPages = iTotalPage;
				mPannel.removeAllViews();

				final long SOHandleKey = getSOHandleKey();
				// Sheet names are fetched only when a handle is present; with key 0 the previous
				// names are kept.
				if (SOHandleKey != 0)
					mSheetTabNames = mSOInterface.getSheetNameList(SOHandleKey);
			}

			if (mPannel.getChildCount() == 0)
				setPannel();	

			// Example: moving from page 2 to page 3 with the same total, the tabs already exist,
			// so only the selection moves, to index 2.
			if (mCurrentPage != iCurPage)
				selectAndScroll(iCurPage -1);	
			mCurrentPage = iCurPage;
		}
	}

	@Override
	public void onClick(View v) {
		final long SOHandleKey = getSOHandleKey();
		if (SOHandleKey != 0)
			mSOInterface.setPage(SOHandleKey, ((ViewHolder)v.getTag()).mPosition + 1);
	}

	/**
	 * Builds one tab per page plus a trailing end piece, then gives each page tab a holder with
	 * its position and the corner image of the view after it, so the last page tab links to the
	 * end piece's corner. The first tab's own corner is hidden. Each view is measured at once
	 * because selectAndScroll uses measured widths before layout.
	 */
	private void setPannel() {
		mPannel.removeAllViews();

		LayoutInflater inflator = LayoutInflater.from(mPannel.getContext());
		for (int i = 0; i < mTotalPages; i++) {
			final View v = inflator.inflate(com.ixvato.documentmate.R.layout.dm_view_sheet_tab_list_item, null);
			v.setOnClickListener(this);
			if (i == 0)
				v.findViewById(com.ixvato.documentmate.R.id.corner).setVisibility(View.INVISIBLE);
			((TextView)v.findViewById(com.ixvato.documentmate.R.id.text)).setText(mSheetTabNames[i]);

			mPannel.addView(v);
			v.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		}

		final View v = inflator.inflate(com.ixvato.documentmate.R.layout.dm_view_sheet_tab_list_item_last, null);
		mPannel.addView(v);
		v.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

		int childCount = mPannel.getChildCount();
		// Starts at childCount - 2 to skip the end piece, which gets no holder.
		for (int i = childCount - 2; i >= 0; i--) {
			View child = mPannel.getChildAt(i);
			ViewHolder holder = new ViewHolder();
			holder.mPosition = i;
			holder.mNextCornerImage = mPannel.getChildAt(i + 1).findViewById(com.ixvato.documentmate.R.id.corner);
			child.setTag(holder);
		}

		selectAndScroll(mCurrentPage -1);
	}

	protected void setSelect(int pos) {
		// Only positions before the end piece are selected; any other position leaves the
		// selection unchanged.
		if (mPannel != null && pos < mPannel.getChildCount() - 1) {
			final int count = mPannel.getChildCount();
			// Resets every page tab and its following corner to the unselected look first, so that
			// only one tab ends up highlighted.
			for (int i = 0; i < count - 1; i++) {
				View child = mPannel.getChildAt(i);
				child.setSelected(false);

				ViewHolder holder = (ViewHolder)child.getTag();
				holder.mNextCornerImage.setSelected(false);
				holder.mNextCornerImage.setBackgroundResource(com.ixvato.documentmate.R.drawable.dm_sheettab_page_corner_selector);
			}

			View v = mPannel.getChildAt(pos);
			v.setSelected(true);

			ViewHolder holder = (ViewHolder)v.getTag();
			holder.mNextCornerImage.setSelected(true);
			// The corner right after the current tab gets the current-page corner drawable instead
			// of the normal one.
			holder.mNextCornerImage.setBackgroundResource(com.ixvato.documentmate.R.drawable.dm_sheettab_current_page_corner_selector);
		}
	}

	protected void selectAndScroll(int pos) {
		if (mPannel != null) {
			setSelect(pos);	

			View v = mPannel.getChildAt(pos);
			int lastViewWidth = mPannel.getChildAt(mPannel.getChildCount() - 1).getMeasuredWidth();

			int[] xy1 = new int[] {0, 0};
			v.getLocationOnScreen(xy1);
			int[] xy2 = new int[] {0, 0};
			mScrollView.getLocationOnScreen(xy2);
			
			// The tab frame is extended by the end piece's width, so scrolling right leaves that
			// much extra room past the tab.
			Rect tabFrame = new Rect(xy1[0], xy1[1], xy1[0] + v.getMeasuredWidth() + lastViewWidth, xy1[1] + v.getMeasuredHeight());
			Rect panelFrame = new Rect(xy2[0], xy2[1], xy2[0] + mScrollView.getWidth(), xy2[1] + mScrollView.getRight());

			// Scrolls by the overflow on the side where the tab sticks out. With the tab's left at
			// 20 and the panel's left at 50 it scrolls by -30; with the tab's right at 700 and the
			// panel's right at 640 it scrolls by 60.
			if (tabFrame.left < panelFrame.left) {
				int delta = tabFrame.left - panelFrame.left;
				mScrollView.smoothScrollBy(delta, 0);
			} else if (tabFrame.right > panelFrame.right) {
				int delta = tabFrame.right - panelFrame.right;
				mScrollView.smoothScrollBy(delta, 0);
			}
		}
	}

	/**
	 * Asks the host activity for the key; any other activity, or no activity, gives 0.
	 */
	public long getSOHandleKey() {
		return getActivity() instanceof GetSOHandleKeyListener ?
				((GetSOHandleKeyListener)getActivity()).OnGetSOHandleKey() : 0;
	}

	@Override
	public boolean isSupportVerticalLayout() {
		return false;
	}

	/**
	 * Tag for each page tab: its 0-based position and the corner image of the next child.
	 */
	class ViewHolder {
		int mPosition;
		ImageView mNextCornerImage;
	}

}
