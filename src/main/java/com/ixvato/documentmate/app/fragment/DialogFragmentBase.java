package com.ixvato.documentmate.app.fragment;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

/**
 * Base of the dialogs that take typed input. Only one of them is open at a time.
 */
public class DialogFragmentBase extends DialogFragment {

	/**
	 * Call before show: dismisses every other DialogFragmentBase the activity shows.
	 */
	public void checkEditableDialogShow(FragmentActivity activity) {
		for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
			if (fragment != this && fragment instanceof DialogFragmentBase && fragment.isAdded()) {
				((DialogFragmentBase) fragment).dismiss();
			}
		}
	}
}
