/*
 * Dialog that hosts a ScrapStyleView for choosing the pen color and width. The per-change color
 * and width callbacks do nothing, so the choices leave the view only in onDismiss. There they are
 * persisted through ScrapStyleView and then passed to an optional listener. The static getters
 * read the persisted values, so a caller can get the current pen without opening the dialog.
 */
package com.ixvato.documentmate.app.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ixvato.documentmate.R;
import com.ixvato.drawingtool.view.ScrapStyleView;

public class PalleteFragment extends DialogFragment implements ScrapStyleView.OnStyleChangedListener{
	
	ScrapStyleView mScrapStyleView;
	/**
	 * Optional; when set, it receives the final color and width on every dismiss.
	 */
	OnPalleteDismissListener mListener;
	
	public static PalleteFragment newInstance() {
		
		return new PalleteFragment();
	}
	
	public static int getPersistentPenColor(Context context){
		return ScrapStyleView.getPersistentPenColor(context);
	}
	public static float getPersistentPenWidth(Context context){
		return ScrapStyleView.getPersistentPenWidth(context);
	}
	public void setOnPalleteDismissListener(OnPalleteDismissListener listener) {
		mListener = listener;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.jlib_dt_scrap_style_view, container, false);
		
		// style view 초기화 
		mScrapStyleView = v.findViewById(R.id.scrap_style_view);
		// Must run before the style view is used; the listener and touch handler are attached only
		// after it.
		mScrapStyleView.initResources(1.0f, 24f);
		mScrapStyleView.setOnStyleChangedListener(this);
		mScrapStyleView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// stop all touch event to prevent canvas event
				return true;
			}
		});
		

		return v;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// STYLE_NO_FRAME drops the dialog's frame and background, leaving the window look to the
		// given theme.
		setStyle(DialogFragment.STYLE_NO_FRAME, R.style.Theme_AppCompat_Dialog);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// getDialog is null when the fragment is not shown as a dialog, so the window animation is
		// applied only when a dialog exists.
		if (getDialog() != null) {
			getDialog().getWindow().setWindowAnimations(R.style.dialog_scale_animation);
		}
	}
	
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Only delegates to the superclass; pen values survive only through the view itself and
		// the preferences written on dismiss.
		super.onSaveInstanceState(outState);
	}


	/**
	 * Color가 변경이 될 때 
	 */
	@Override
	public void onColorChanged(int color) {
		
	}

	/**
	 * 펜 width가 변경이 될 때 
	 */
	@Override
	public void onWidthChanged(float width) {
		
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		
		// Runs on every dismiss, whether or not anything changed, and saves before the listener
		// hears about the values.
		mScrapStyleView.setPersistentPenColor(getActivity(), mScrapStyleView.getPenColor());
		mScrapStyleView.setPersistentPenWidth(getActivity(), mScrapStyleView.getPenWidth());
		
		if (mListener != null) {
			mListener.onPalleteDismiss(mScrapStyleView.getPenColor(), mScrapStyleView.getPenWidth());
		}
		
		super.onDismiss(dialog);
	}
	
	public interface OnPalleteDismissListener {
		/**
		 * 팔렛 창이 닫힐 때 pen color와 width를 넘겨줌 
		 */
		void onPalleteDismiss(int pencolor, float penWidth);
	}

}
