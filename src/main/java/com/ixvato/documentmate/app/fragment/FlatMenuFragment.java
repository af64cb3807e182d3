/*
 * Shows a floating option menu of search, goto page, share, save, more and export annotation
 * containers, and reports the chosen item's view id to the hosting activity. onCreateView binds
 * the containers and picks which are visible from DMModelDefine.SUPPORT_MEMO_TALK() and the save
 * flag given to newInstance. onStart then sets margins from the action bar and status bar heights
 * and slides the items in, and onStop slides them out. A click forwards the id through
 * OnFlatMenuListener and then calls the static close. Both close and isOpen find the menu through
 * TAG in the activity's support fragment manager, so the menu must be added under that tag.
 */
package com.ixvato.documentmate.app.fragment;

import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ixvato.documentmate.R;
import com.ixvato.documentmate.app.DMModelDefine;
import com.ixvato.utils.SUtils;
import com.ixvato.utils.ToastManager;

public class FlatMenuFragment extends Fragment implements  android.view.View.OnClickListener,  android.view.View.OnLongClickListener {

	/**
	 * Tag under which the fragment, and its back stack entry if any, must be added; close and
	 * isOpen find the menu only through this string.
	 */
	public static final String TAG = "FlatMenuFragment";

	// containers
	protected RelativeLayout mSearch;
	protected RelativeLayout mGotoPage;
	protected RelativeLayout mShare;
	protected RelativeLayout mSave;
	protected RelativeLayout mMore;
	protected RelativeLayout mExport;

	/**
	 * True only on API levels 14 and 15; there the open and close offsets add the action bar
	 * height but leave out the status bar height.
	 */
	protected boolean mIsGalaxyS2 = Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH && Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN;

	/**
	 * Stores the save flag in the arguments, which onCreateView reads back when memo-talk mode is
	 * off, so the menu should be built here rather than with the bare constructor.
	 */
	public static FlatMenuFragment newInstance(boolean bAvailableSave){

		FlatMenuFragment f = new FlatMenuFragment();
		Bundle args = new Bundle();
		args.putBoolean("bAvailableSave", bAvailableSave );
		f.setArguments(args);

		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dm_view_flat_menu, container, false);

		// Below API 17 the root background is replaced with a transparent one.
		if( Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
			v.setBackgroundResource(android.R.color.transparent);
		}

		// Taps on the root area outside the items close the menu without notifying the activity.
		v.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				close(getActivity());
			}
		});

		mSearch = v.findViewById(R.id.search);
		mGotoPage = v.findViewById(R.id.goto_page);
		mShare = v.findViewById(R.id.share);
		mSave = v.findViewById(R.id.save);
		mMore = v.findViewById(R.id.more);
		mExport = v.findViewById(R.id.export_annotation);

		// All items share one click handler and one long-click handler, both of which tell the
		// items apart by view id.
		mSearch.setOnClickListener(this);
		mGotoPage.setOnClickListener(this);
		mShare.setOnClickListener(this);
		mSave.setOnClickListener(this);
		mMore.setOnClickListener(this);
		mExport.setOnClickListener(this);
		
		mSearch.setOnLongClickListener(this);
		mGotoPage.setOnLongClickListener(this);
		mShare.setOnLongClickListener(this);
		mSave.setOnLongClickListener(this);
		mMore.setOnLongClickListener(this);
		mExport.setOnLongClickListener(this);
		

		// Memo-talk mode shows only search, goto page and export. Otherwise export keeps the
		// visibility given by the layout, and save is hidden when the save flag is false.
		if( DMModelDefine.SUPPORT_MEMO_TALK() ) {
			mShare.setVisibility(View.GONE);
			mSave.setVisibility(View.GONE);
			mMore.setVisibility(View.GONE);
			mExport.setVisibility(View.VISIBLE);
		} else {
			// This is null when the fragment was not built by newInstance, and the next line then
			// throws.
			Bundle args = getArguments();
			boolean bAvailableSave = args.getBoolean("bAvailableSave");
			if( ! bAvailableSave ) {
				mSave.setVisibility(View.GONE);
			}
		}

		return v;
	}

	public static interface OnFlatMenuListener {
		void onFlatMenuSelected(int id );
	}

	@Override
	public void onClick(View v) {
		// The id handed on is the container's layout id, such as R.id.search or R.id.save. The
		// activity is told first, and the menu closes whether or not the activity listens.
		int id = v.getId();

		if( getActivity() instanceof OnFlatMenuListener )
			((OnFlatMenuListener)getActivity()).onFlatMenuSelected(id);

		FlatMenuFragment.close(getActivity());
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();

		// One decelerating interpolator is shared by every item animation of this pass, and each
		// animation runs for 250 ms.
		Interpolator interpolator = new DecelerateInterpolator();

		// Index 0 places its item without animation. Search and goto page use index 1 and slide in
		// horizontally and vertically, and save and more use index 2. The items animated match
		// those left visible in onCreateView.
		if( DMModelDefine.SUPPORT_MEMO_TALK() ) {
			openTranslate(mExport, 0);
			openTranslateX(mSearch, 1, interpolator);
			openTranslateY(mGotoPage, 1, interpolator);
		} else {
			openTranslate(mShare, 0);
			openTranslateX(mSearch, 1, interpolator);
			openTranslateY(mGotoPage, 1, interpolator);
			openTranslateX(mSave, 2, interpolator);
			openTranslateY(mMore, 2, interpolator);
		}
	}

	@Override
	public void onStop() {
		super.onStop();

		Interpolator interpolator = new DecelerateInterpolator();

		// Mirrors onStart with the same items and indexes, moving each item away from its open
		// position.
		if( DMModelDefine.SUPPORT_MEMO_TALK() ) {
			closeTranslate(mExport, 0);
			closeTranslateX(mSearch, 1, interpolator);
			closeTranslateY(mGotoPage, 1, interpolator);
		} else {
			closeTranslate(mShare, 0);
			closeTranslateX(mSearch, 1, interpolator);
			closeTranslateY(mGotoPage, 1, interpolator);
			closeTranslateX(mSave, 2, interpolator);
			closeTranslateY(mMore, 2, interpolator);
		}
	}

	public static void close(FragmentActivity activity) {
		// Pops the back stack entry named TAG together with every entry above it. When the menu
		// was added without that entry, the pop reports false, and the fragment found by tag is
		// removed in a commit that runs later rather than at once.
		FragmentManager fm = activity.getSupportFragmentManager();
		boolean result = fm.popBackStackImmediate(FlatMenuFragment.TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE );

		if( result == false ) {
			Fragment f = fm.findFragmentByTag(FlatMenuFragment.TAG);
			if( f != null ) {
				fm.beginTransaction().remove(f).commit();
			}
		}
	}

	public static boolean isOpen(FragmentActivity activity) {
		FragmentManager fm = activity.getSupportFragmentManager();
		// Any fragment found under TAG counts as open; the cast assumes TAG is used only for this
		// class.
		FlatMenuFragment f = (FlatMenuFragment) fm.findFragmentByTag(FlatMenuFragment.TAG);
		if( f == null ) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 
	 * @param v
	 * @param idx 0 for share, export. 1 for search, goto_page. 2 for save, more.
	 */
	protected void openTranslate(View v, int idx) {
		if( v != null ) {
			

			// The layout params must be RelativeLayout params, so the item has to sit directly in
			// a RelativeLayout or the cast throws.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
			int amount;
			int actionbarHeight = getActionBarSize();
			// From API 11 the top offset clears the action bar, and also the status bar except on
			// API 14 and 15; below API 11 it is just one item height per index. Example: height
			// 120, idx 2, action bar 112 and status bar 48 give a top margin of 400.
			if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ) {
				if( mIsGalaxyS2 ) {
					amount = params.height * idx + actionbarHeight;
					params.setMargins(0, amount, 0, 0);
				} else {
					amount = params.height * idx + actionbarHeight + SUtils.getStatusBarHeight(getActivity().getResources());
					params.setMargins(0, amount, 0, 0);
				}
			} else {
				amount = params.height * idx;
				params.setMargins(0, amount, 0, 0);
			}

			v.setLayoutParams(params);
		}
	}

	protected void openTranslateX(View v, int idx, Interpolator interpolator) {
		if( v != null ) {
			// The item keeps a top margin equal to the bar heights and gets a right margin of
			// width times idx. The animation starts amount pixels to the right and ends at the
			// laid-out place. Example: width and height 120, idx 1, action bar 112 and status bar
			// 48 give a right margin of 120 and a start offset of 280.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();

			int amount;
			int actionbarHeight = getActionBarSize();
			if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ) {
				if( mIsGalaxyS2 ) {
					amount = params.height * idx + actionbarHeight;
					params.setMargins(0, actionbarHeight, params.width * idx, 0);	
				} else {
					amount = params.height * idx + actionbarHeight + SUtils.getStatusBarHeight(getActivity().getResources());
					params.setMargins(0, actionbarHeight + SUtils.getStatusBarHeight(getActivity().getResources()), params.width * idx, 0);
				}
			} else {
				amount = params.height * idx;
				params.setMargins(0, 0, params.width * idx, 0);
			}
			

			v.setLayoutParams(params);

			// The deltas are absolute pixels, and setFillAfter keeps the view at the end position,
			// here its layout position, once the 250 ms run ends.
			Animation animation = new TranslateAnimation(amount, 0, 0, 0);
			animation.setInterpolator(interpolator);
			animation.setDuration(250);
			animation.setFillAfter(true);
			v.startAnimation(animation);
		}
	}

	protected void openTranslateY(View v, int idx, Interpolator interpolator) {
		if( v != null ) {
			// The top margin stacks width times idx below the bars, while the slide distance uses
			// height times idx. The animation starts amount pixels above the layout position and
			// drops into place.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();

			int amount;
			int actionbarHeight = getActionBarSize();
			if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ) {
				if( mIsGalaxyS2 ) {
					amount = params.height * idx + actionbarHeight;
					params.setMargins(0, params.width * idx + actionbarHeight, 0, 0);
				} else {
					amount = params.height * idx + actionbarHeight + SUtils.getStatusBarHeight(getActivity().getResources());
					params.setMargins(0, SUtils.getStatusBarHeight(getActivity().getResources()) + actionbarHeight + params.width * idx, 0, 0);
				}
			} else {
				amount = params.height * idx;
				params.setMargins(0, params.width * idx, 0, 0);
			}

			v.setLayoutParams(params);

			Animation animation = new TranslateAnimation(0, 0, -amount, 0);
			animation.setInterpolator(interpolator);
			animation.setDuration(250);
			animation.setFillAfter(true);
			v.startAnimation(animation);
		}
	}

	protected void closeTranslate(View v, int idx) {
		if( v != null ) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();

			int amount;
			if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ) {
				int actionbarHeight = getActionBarSize();
				if( mIsGalaxyS2 ) {
					amount = params.height * idx + actionbarHeight;
				} else {
					amount = params.height * idx + actionbarHeight + SUtils.getStatusBarHeight(getActivity().getResources());
				}
			} else {
				amount = params.height * idx;
			}
			// Sets a left margin of amount and clears the other margins, with no animation.
			params.setMargins(amount, 0, 0, 0);

			v.setLayoutParams(params);
		}
	}

	protected void closeTranslateX(View v, int idx, Interpolator interpolator) {
		if( v != null ) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();

			int amount;
			// The action bar size is read only from API 11, where it is part of the distance;
			// below that the distance is one item height per index.
			if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ) {
				int actionbarHeight = getActionBarSize();
				if( mIsGalaxyS2 ) {
					amount = params.height * idx + actionbarHeight;
				} else {
					amount = params.height * idx + actionbarHeight + SUtils.getStatusBarHeight(getActivity().getResources());
				}
			} else {
				amount = params.height * idx;
			}
			// This left margin replaces the top and right margins set on opening, so the layout
			// changes before the animation starts.
			params.setMargins(amount, 0, 0, 0);

			v.setLayoutParams(params);

			// Slides from the new layout position to amount pixels to the right, and stays there
			// because of setFillAfter.
			Animation animation = new TranslateAnimation(0, amount, 0, 0);
			animation.setInterpolator(interpolator);
			animation.setDuration(250);
			animation.setFillAfter(true);
			v.startAnimation(animation);
		}
	}

	protected void closeTranslateY(View v, int idx, Interpolator interpolator) {
		if( v != null ) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();

			int amount;
			if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ) {
				int actionbarHeight = getActionBarSize();
				if( mIsGalaxyS2 ) {
					amount = params.height * idx + actionbarHeight;
				} else {
					amount = params.height * idx + actionbarHeight + SUtils.getStatusBarHeight(getActivity().getResources());
				}
			} else {
				amount = params.height * idx;
			}
			// Only a bottom margin of amount is kept. The slide then goes amount pixels upward and
			// stays at its end.
			params.setMargins(0, 0, 0, amount);

			v.setLayoutParams(params);

			Animation animation = new TranslateAnimation(0, 0, 0, -amount);
			animation.setInterpolator(interpolator);
			animation.setDuration(250);
			animation.setFillAfter(true);
			v.startAnimation(animation);
		}
	}
	
	@Override
	public boolean onLongClick(View v) {
		
		// A long press on each known item shows that item's label through ToastManager; unknown
		// ids do nothing.
		if( v != null ) 
		{
			final int lId = v.getId();
			
			if (lId == R.id.search) {
		
				ToastManager.showToast(getActivity(), v, R.string.dm_search, Toast.LENGTH_SHORT);
		
			} else if (lId == R.id.goto_page) {
		
				ToastManager.showToast(getActivity(), v, R.string.dm_gotopage_dialog_title, Toast.LENGTH_SHORT);
		
			} else if (lId == R.id.share) {
		
				ToastManager.showToast(getActivity(), v, R.string.dm_share, Toast.LENGTH_SHORT);
		
			} else if (lId == R.id.save) {
		
				ToastManager.showToast(getActivity(), v, R.string.dm_save, Toast.LENGTH_SHORT);
		
			} else if (lId == R.id.more) {
		
				ToastManager.showToast(getActivity(), v, R.string.dm_more, Toast.LENGTH_SHORT);
		
			} else if (lId == R.id.export_annotation) {
		
				ToastManager.showToast(getActivity(), v, R.string.dm_export_annotation, Toast.LENGTH_SHORT);
		
			}
		}
		
		// Returning true consumes the long press, so the item's click handler does not also run
		// and the menu stays open.
		return true;
	}

	private int getActionBarSize() {

		// Reads the theme's actionBarSize attribute as pixels, truncated to an int, and gets 0
		// when the theme does not define it. Any exception, such as a null context once the
		// fragment is detached, also yields 0, and the offsets then drop the action bar part.
		int lActionbarSize  = 0;
		try {
			TypedArray styledAttributes = getContext().getTheme().obtainStyledAttributes(
					new int[]{ android.R.attr.actionBarSize });
			lActionbarSize  = (int) styledAttributes.getDimension(0, 0);
			styledAttributes.recycle();	
		} catch( Exception e ) {
			return 0;
		}

		return lActionbarSize;
	}

}
