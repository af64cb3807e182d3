/*
 * Shows a one-time page-move guide over the flat menu container. checkAndShow skips worksheet
 * documents and any activity whose preferences already hold the seen flag. Otherwise it either
 * closes a guide that is already showing, or replaces the container with a new one on the back
 * stack under TAG. Once the activity exists, the image slides in, reverses twice, and 1.2 s after
 * the animation ends the fragment pops itself through close. If the fragment is not resumed at
 * that point, mClosePending defers the pop to onResume. onDetach writes the seen flag, so later
 * checkAndShow calls return without showing the guide.
 */
package com.ixvato.documentmate.app.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.ixvato.documentmate.R;
import com.ixvato.soffice.sjinterface.SOConstants;

public class PageMoveGuideFragment extends Fragment{
	protected final static String TAG = "PageMoveGuideFragment";
	/**
	 * Preference key that onDetach sets to true and checkAndShow reads, defaulting to false.
	 */
	protected final static String PAGEGUIDE_ONCE_KEY = "pageguide_once_key";
	
	View mImageView;
	/**
	 * Set when the delayed close fires while the fragment is not resumed; onResume checks it to
	 * run that deferred close.
	 */
	boolean mClosePending;
	
	public static PageMoveGuideFragment newInstance() {
		
		PageMoveGuideFragment f = new PageMoveGuideFragment();

        Bundle args = new Bundle();
        f.setArguments(args);

        return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstatnceState) {
		
		View v = inflater.inflate(R.layout.dm_view_pagemove_guide, container, false);
		mImageView = v.findViewById(R.id.image);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		final FragmentActivity activity = getActivity();
		
		// The image starts shifted right by 30% of its own width and moves to its resting x; y
		// does not change.
		TranslateAnimation mani = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0.3f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0f);
		mani.setInterpolator(new AccelerateInterpolator());
		mani.setDuration(300);
		mani.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {		
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {			
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// close the guide a short while after the animation finishes
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						// A stopped viewer can't pop its back stack, so the guide closes when it resumes.
						if (isResumed())
							close(activity);
						else
							mClosePending = true;
					}
				},1200);
				
			}
		});
		// A repeat count of 2 with REVERSE gives three passes (in, back out, in again), so the
		// image ends at rest after about 900 ms, before onAnimationEnd runs.
		mani.setRepeatCount(2);
		mani.setRepeatMode(Animation.REVERSE);
		mImageView.startAnimation(mani);
		super.onActivityCreated(savedInstanceState);
	}
	
	
	
	@Override
	public void onResume() {
		super.onResume();
		if (mClosePending)
			close(getActivity());
	}

	@Override
	public void onDetach() {
		// 창이 닫힌 뒤 관련 데이터 처리하는 부분...
		FragmentActivity activity = getActivity();
		// getPreferences is scoped to the hosting activity class, so the seen flag belongs to that
		// activity's preferences.
		SharedPreferences pref = activity.getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(PAGEGUIDE_ONCE_KEY, true);
		editor.commit();
		
		super.onDetach();
	}
	
	public static void close(FragmentActivity activity) {
		FragmentManager fm = activity.getSupportFragmentManager();
		// Pops by the back-stack name TAG, inclusive, which removes the entry that checkAndShow
		// added along with any entries above it.
		fm.popBackStack(PageMoveGuideFragment.TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}
	
	public static void checkAndShow(FragmentActivity activity, SOConstants.DOCTYPE documentType) {
		// Worksheets never show the guide and never set the flag.
		if (documentType == SOConstants.DOCTYPE.WORKSHEET_TYPE) return;
		
		SharedPreferences pref = activity.getPreferences(Context.MODE_PRIVATE);
		if (!pref.getBoolean(PAGEGUIDE_ONCE_KEY, false)) {
			
			FragmentManager fm = activity.getSupportFragmentManager();
			
			PageMoveGuideFragment guideFragment = (PageMoveGuideFragment) fm.findFragmentByTag(PageMoveGuideFragment.TAG);
			// If a guide is already present, this call closes it instead of stacking a second one.
			if (guideFragment != null) {
				close(activity);
				
			} else {
				FragmentTransaction ft = fm.beginTransaction();
				ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out);
				// replace removes whatever fragment occupies the container; popping this
				// back-stack entry brings that fragment back.
				ft.replace(R.id.flat_menu_container, PageMoveGuideFragment.newInstance(), PageMoveGuideFragment.TAG);
				ft.addToBackStack(PageMoveGuideFragment.TAG);
				ft.commit();
	
			} 
			
		}
		
	}
}
