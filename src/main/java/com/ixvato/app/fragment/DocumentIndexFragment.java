/*
 * A menu of six document category buttons: all, doc, xls, ppt, hwp and pdf. A click stores the
 * chosen category through DocumentType.setDocumentIndex, then calls the listener; a tap on the
 * background pops this menu off the back stack. onStart sets margins that offset the buttons by
 * one or two button heights and slides them in over 250 ms. onStop moves and slides them back out.
 * Only the listener field connects the menu to its caller.
 */
package com.ixvato.app.fragment;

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

import com.ixvato.drawingtool.view.R;
import com.ixvato.types.DocumentType;

public class DocumentIndexFragment extends Fragment
{
    /**
     * Back stack name that close pops, so the menu must be added to the back stack under this
     * name.
     */
    public static final String TAG = "DocumnetMenuFragment";
    
    /**
     * Called after every category click. Set by newInstance or setOnDocumentIndexListener.
     */
    protected DocumentIndexListener mListener;
    
    /**
     * The category buttons; the open and close animations also move them.
     */
    private RelativeLayout all, doc, xls, ppt, hwp, pdf;
    
    /**
     * The listener lives only in this field, not in arguments. An instance re-created by the
     * framework therefore has none until setOnDocumentIndexListener hands it one.
     */
    public static DocumentIndexFragment newInstance(DocumentIndexListener l)
    {
        DocumentIndexFragment f = new DocumentIndexFragment();
        f.mListener = l;
        return f;
    }
    
    public void setOnDocumentIndexListener(DocumentIndexListener l)
    {
        mListener = l;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.jlib_dt_view_document_index, container, false);
        // Taps on the background that no button catches close the menu.
        v.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
            	DocumentIndexFragment.close(getActivity());
            }
        });
        all = v.findViewById(R.id.all);
        doc = v.findViewById(R.id.doc);
        xls = v.findViewById(R.id.xls);
        ppt = v.findViewById(R.id.ppt);
        hwp = v.findViewById(R.id.hwp);
        pdf = v.findViewById(R.id.pdf);
        
        all.setOnClickListener(menuOnClick);
        xls.setOnClickListener(menuOnClick);
        doc.setOnClickListener(menuOnClick);
        ppt.setOnClickListener(menuOnClick);
        hwp.setOnClickListener(menuOnClick);
        pdf.setOnClickListener(menuOnClick);
        
        return v;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }
    
    /**
     * The buttons slide into place each time the fragment starts. all gets no animation at offset
     * 0, hwp and xls come in sideways, pdf and ppt from above, and doc diagonally, each over one
     * or two button heights.
     */
    @Override
    public void onStart()
    {
        super.onStart();
        Interpolator interpolator = new DecelerateInterpolator();
        openTranslate(all, 0);
        openTranslateX(hwp, 1, interpolator);
        openTranslateX(xls, 2, interpolator);
        openTranslateY2(doc, 1, interpolator);
        openTranslateY(pdf, 1, interpolator);
        openTranslateY(ppt, 2, interpolator);
    }
    
    /**
     * Mirrors onStart: each button is moved and slid back out by the same one or two heights.
     */
    @Override
    public void onStop()
    {
        super.onStop();
        Interpolator interpolator = new DecelerateInterpolator();
        closeTranslate(all, 0);
        closeTranslateX(hwp, 1, interpolator);
        closeTranslateX(xls, 2, interpolator);
        closeTranslateY2(doc, 1, interpolator);
        closeTranslateY(pdf, 1, interpolator);
        closeTranslateY(ppt, 2, interpolator);
    }
    
    /**
     * Pops back-stack entries down to and including the one named TAG, so anything added above the
     * menu goes too.
     */
    public static void close(FragmentActivity activity)
    {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        fragmentManager.popBackStack(TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }
    
    private View.OnClickListener menuOnClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // An id that matches no branch leaves the stored category unchanged, but the listener
            // is still called.
            if (v.getId() == R.id.all)
                DocumentType.setDocumentIndex(getActivity(), DocumentType.ALL_TYPE);
            else if (v.getId() == R.id.doc)
                DocumentType.setDocumentIndex(getActivity(), DocumentType.DOC_TYPE);
            else if (v.getId() == R.id.xls)
                DocumentType.setDocumentIndex(getActivity(), DocumentType.XLS_TYPE);
            else if (v.getId() == R.id.ppt)
                DocumentType.setDocumentIndex(getActivity(), DocumentType.PPT_TYPE);
            else if (v.getId() == R.id.hwp)
                DocumentType.setDocumentIndex(getActivity(), DocumentType.HWP_TYPE);
            else if (v.getId() == R.id.pdf)
                DocumentType.setDocumentIndex(getActivity(), DocumentType.PDF_TYPE);

            // This call has no null check, so a listener must be set before any button can be
            // clicked.
            mListener.OnDocumentIndexSelected();
            
           
        }
        
    };
    
    /**
     * Document 인덱스 선택 처리
     * 
     */
    public interface DocumentIndexListener
    {
    	/**
    	 * Document 인덱스를 선택했을 때 불러지는 콜백함수
    	 */
        public void OnDocumentIndexSelected();
    }
    
    /**
     * Offsets the view down by idx heights, with no animation. With idx 0, as used for all, the
     * top margin is 0.
     */
    protected void openTranslate(View v, int idx)
    {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
        params.setMargins(0, params.height * idx, 0, 0);
        v.setLayoutParams(params);
        
    }

    /**
     * With a height of 100 px and idx 1, the right margin becomes 100 and the view starts drawn
     * 100 px to the right, then eases left to 0. fillAfter keeps the final frame.
     */
    protected void openTranslateX(View v, int idx, Interpolator interpolator)
    {

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
        params.setMargins(0, 0, params.height * idx, 0);
        v.setLayoutParams(params);
        TranslateAnimation animation = new TranslateAnimation(params.height * idx, 0, 0, 0);
        animation.setInterpolator(interpolator);
        animation.setDuration(250L);
        animation.setFillAfter(true);
        v.startAnimation(animation);
        
    }
    
    /**
     * For ppt with a height of 100 and idx 2, the top margin is 200 and the view starts 200 px
     * higher, then slides down into place.
     */
    protected void openTranslateY(View v, int idx, Interpolator interpolator)
    {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
        params.setMargins(0, params.height * idx, 0, 0);
        v.setLayoutParams(params);
        TranslateAnimation animation = new TranslateAnimation(0f, 0f, -(params.height * idx), 0);
        animation.setInterpolator(interpolator);
        animation.setDuration(250L);
        animation.setFillAfter(true);
        v.startAnimation(animation);
    }
    
    /**
     * Combines both offsets. At idx 1 and a height of 100, top and right margins become 100 and
     * the view slides from 100 px right and 100 px up.
     */
    protected void openTranslateY2(View v, int idx, Interpolator interpolator)
    {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
        params.setMargins(0, params.height * idx, params.height * idx, 0);
        v.setLayoutParams(params);
        TranslateAnimation animation = new TranslateAnimation(params.height * idx, 0f, -(params.height * idx), 0f);
        animation.setInterpolator(interpolator);
        animation.setDuration(250L);
        animation.setFillAfter(true);
        v.startAnimation(animation);
    }
    
    /**
     * With idx 0 the bottom margin is 0, and no animation runs.
     */
    protected void closeTranslate(View v, int idx)
    {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
        params.setMargins(0, 0, 0, params.height * idx);
        v.setLayoutParams(params);
    }
    
    /**
     * The left margin grows by idx heights while the view slides that same distance to the right,
     * ending there because of fillAfter.
     */
    protected void closeTranslateX(View v, int idx, Interpolator interpolator)
    {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
        params.setMargins(params.height * idx, 0, 0, 0);
        v.setLayoutParams(params);
        TranslateAnimation animation = new TranslateAnimation(0f, params.height * idx, 0f, 0f);
        animation.setInterpolator(interpolator);
        animation.setDuration(250L);
        animation.setFillAfter(true);
        v.startAnimation(animation);
    }
    
    /**
     * The bottom margin is set to idx heights and the view slides up by that distance, for example
     * 200 px for ppt at a height of 100.
     */
    protected void closeTranslateY(View v, int idx, Interpolator interpolator)
    {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
        params.setMargins(0, 0, 0, params.height * idx);
        v.setLayoutParams(params);
        TranslateAnimation animation = new TranslateAnimation(0f, 0f, 0f, -(params.height * idx));
        animation.setInterpolator(interpolator);
        animation.setDuration(250L);
        animation.setFillAfter(true);
        v.startAnimation(animation);
    }
    
    /**
     * Reverses openTranslateY2: left and bottom margins are set, and the view slides right and up
     * by idx heights at once.
     */
    protected void closeTranslateY2(View v, int idx, Interpolator interpolator)
    {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
        params.setMargins(params.height * idx, 0, 0, params.height * idx);
        v.setLayoutParams(params);
        TranslateAnimation animation = new TranslateAnimation(0f, params.height * idx, 0f, -(params.height * idx));
        animation.setInterpolator(interpolator);
        animation.setDuration(250L);
        animation.setFillAfter(true);
        v.startAnimation(animation);
    }
}
