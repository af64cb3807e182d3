/*
 * One DialogFragment class builds three dialogs: a loading progress, a saving progress and a
 * license-expired message. Each is chosen by an integer id stored in the arguments. newInstance
 * packs the id and title, and onCreateDialog reads them back to build the dialog. Cancelling
 * reports the id to an optional listener. The listener is a plain field and is not saved with the
 * fragment, so after recreation setListenerByTag must attach it again. checkLicenseAndShowDialog
 * ties the expiry test to the dialog and finishes the host activity on cancel. The overridden show
 * falls back to a state-loss commit when a normal show is rejected.
 */
package com.ixvato.documentmate.app.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.ixvato.documentmate.R;
import com.ixvato.documentmate.app.MyApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AlertDialogFragment extends DialogFragment {
    public static final String LOADING_PROGRESS_DIALOG_TAG = "progress_dialog";
    public static final String SAVE_PROGRESS_DIALOG_TAG = "save_progress_dialog";
    public static final String CHECK_EXPIRED_DIALOG_TAG = "check_expired_dialog";
    protected static final String DIALOG_TITLE_KEY = "title";
    protected static final String DIALOG_TITLE_STRING_KEY = "title_string";
    protected static final String DIALOG_ID_KEY = "dialog";

    /**
     * Dialog ids; getTag and onCreateDialog switch on these values.
     */
    public static final int LOADING_PROGRESS_DIALOG = 0;
    public static final int GO_TO_PAGE_DIALOG = 1;
    public static final int SAVE_PROGRESS_DIALOG = 2;
    public static final int CHECK_EXPIRED_DIALOG = 3;

    protected OnAlertDialogCancelListener mListener;

    public interface OnAlertDialogCancelListener {
        void onCancel(int dialog);
    }

    public void setOnAlertDialogCancelListener(OnAlertDialogCancelListener listener) {
        mListener = listener;
    }
    
    /**
     * Looks up each of the three tagged dialogs and gives every one it finds the same listener. A
     * missing fragment, or one that is not an AlertDialogFragment, is skipped.
     */
    public static void setListenerByTag(FragmentManager fragmentManager, OnAlertDialogCancelListener listener) {
    	Fragment dialogFragment;
    	dialogFragment = fragmentManager.findFragmentByTag(LOADING_PROGRESS_DIALOG_TAG);
    	if(dialogFragment instanceof AlertDialogFragment) {
    		((AlertDialogFragment)dialogFragment).setOnAlertDialogCancelListener(listener);
    	}

		dialogFragment = fragmentManager.findFragmentByTag(SAVE_PROGRESS_DIALOG_TAG);
		if(dialogFragment instanceof AlertDialogFragment) {
			((AlertDialogFragment)dialogFragment).setOnAlertDialogCancelListener(listener);
		}

        dialogFragment = fragmentManager.findFragmentByTag(CHECK_EXPIRED_DIALOG_TAG);
        if(dialogFragment instanceof AlertDialogFragment) {
            ((AlertDialogFragment)dialogFragment).setOnAlertDialogCancelListener(listener);
        }
    }

    
    public static AlertDialogFragment newInstance(int id, int title, String titleString) {
        AlertDialogFragment frag = new AlertDialogFragment();
        Bundle args = new Bundle();
        args.putInt(DIALOG_ID_KEY, id);
        // 0 and empty strings are not stored, so later reads get the defaults.
        if(title!=0) {
        	args.putInt(DIALOG_TITLE_KEY, title);
        }

        if(titleString!= null && !titleString.equals("")) {
            args.putString(DIALOG_TITLE_STRING_KEY, titleString);    
        }
        
        frag.setArguments(args);
        return frag;
    }

    /**
     * Maps an id to its fragment tag. Ids without a case, such as GO_TO_PAGE_DIALOG, get an empty
     * string.
     */
    public static String getTag(int id) {
        String tag="";
        switch(id) {
            case LOADING_PROGRESS_DIALOG:
            	tag = LOADING_PROGRESS_DIALOG_TAG;
            	break;
            case SAVE_PROGRESS_DIALOG:
                tag = SAVE_PROGRESS_DIALOG_TAG;
            	break;
            case CHECK_EXPIRED_DIALOG:
                tag = CHECK_EXPIRED_DIALOG_TAG;
                break;
        }
    	return tag;
    }
    /*
     * (non-Javadoc)
     * @see android.support.v4.app.DialogFragment#onCreateDialog(android.os.Bundle)
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog progressDialog;
        AlertDialog dialog;

        // Requires arguments set by newInstance; getArguments() has no null check here.
        int id = getArguments().getInt(DIALOG_ID_KEY);
        int title = getArguments().getInt(DIALOG_TITLE_KEY,0);
        String titleString = getArguments().getString(DIALOG_TITLE_STRING_KEY);

        switch (id) {
            case LOADING_PROGRESS_DIALOG:
                progressDialog = new ProgressDialog(getActivity());
                dialog = progressDialog;
                progressDialog.setTitle(titleString);
                progressDialog.setMessage(getActivity().getText(R.string.dm_loading_message));
            	progressDialog.setIndeterminate(true);
                // Loading can be cancelled with back, which fires onCancel. Saving cannot be
                // cancelled, so it has to be dismissed in code.
                progressDialog.setCancelable(true);
                progressDialog.setCanceledOnTouchOutside(false);
                break;
            case SAVE_PROGRESS_DIALOG:
                progressDialog = new ProgressDialog(getActivity());
                dialog = progressDialog;
                progressDialog.setTitle(titleString);
                progressDialog.setMessage(getActivity().getText(R.string.dm_saving_message));
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                break;
            case CHECK_EXPIRED_DIALOG:
                dialog = new AlertDialog.Builder(getActivity()).create();
                dialog.setTitle(titleString);
                dialog.setMessage(getActivity().getText(R.string.dm_license_expired));
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(false);
            	break;
            default :
                // Ids without a case yield no dialog.
                dialog = null;
                break;
        }
        return dialog;
    }

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.DialogFragment#onCancel(android.content.DialogInterface)
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        // The id lets one listener tell the three dialogs apart.
        int id = getArguments().getInt(DIALOG_ID_KEY);
        if(mListener!=null) {
            mListener.onCancel(id);
        }
        super.onCancel(dialog);
    }

    /**
     * Expiry applies only to demo builds. It parses a fixed day with the pattern dd/MM/yyyy, which
     * gives midnight at the start of that day in the default time zone. Because after() is strict,
     * the end day counts as expired as soon as it begins. A parse failure is printed and leaves
     * the result false.
     */
    public static boolean checkExpired() {
        boolean expired = false;
        if(MyApplication.isDemoApplication()) {
            String valid_until = "31/12/2017";
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            try {
                Date strDate = sdf.parse(valid_until);

                if (new Date().after(strDate)) {
                    expired = true;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return expired;
    }

    public static void checkLicenseAndShowDialog(final FragmentActivity activity) {
        if(AlertDialogFragment.checkExpired()) {
            // Uses the host activity's title as the dialog title; 0 means no title resource is
            // stored.
            final AlertDialogFragment fragment = AlertDialogFragment.newInstance(CHECK_EXPIRED_DIALOG, 0, activity.getTitle().toString());
            fragment.show(activity.getSupportFragmentManager(), CHECK_EXPIRED_DIALOG_TAG);
            // Set after show; a cancel can only come from the user later, so the listener is in
            // place by then.
            fragment.setOnAlertDialogCancelListener(new AlertDialogFragment.OnAlertDialogCancelListener() {
                @Override
                public void onCancel(int dialog) {
                    activity.finish();
                }
            });
        }
    }

    /**
     * super.show throws IllegalStateException once the host has saved its state. The fallback adds
     * the fragment with commitAllowingStateLoss so the dialog still appears.
     */
    @Override
    public void show(android.support.v4.app.FragmentManager manager, java.lang.String tag) {
        try {
            super.show(manager, tag);
        } catch (IllegalStateException e) {
            final FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        }
    }
}
