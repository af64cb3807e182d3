/*
 * Wraps a tutorial dialog class that is looked up by name at run time, so this package compiles
 * without it. The constructor tries to build an instance from a Context and leaves the field null
 * on any failure. isFound reports whether that worked, and show and removeButtons call the
 * same-named no-argument methods reflectively, doing nothing when no instance exists.
 */
package com.ixvato.external;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class TutorialDialogWrapper {
	private static final String TAG = "TutorialDialog";

	private static final String DECLARED_CLASS_NAME = "com.ixvato.ysnote.app.dialog.TutorialDialog";
	Object mTutorialDialog;

	public TutorialDialogWrapper(Context context) {
		try {
			Class<?> clazz = Class.forName(DECLARED_CLASS_NAME);
			Constructor<?> ctor = clazz.getConstructor(Context.class);
			this.mTutorialDialog = ctor.newInstance(context);
		} catch (Exception e) {}
	}

	public boolean isFound() {
		return this.mTutorialDialog != null;
	}

	public void show() {
		if (this.mTutorialDialog != null) {
			try {
				Method m = this.mTutorialDialog.getClass().getMethod("show");
				m.invoke(this.mTutorialDialog);
			} catch (Exception e) {
				Log.d(TAG, String.valueOf(e.getMessage()));
				// Any reflection failure, including an exception thrown inside the dialog's own
				// show, surfaces here as UnsupportedOperationException.
				throw new UnsupportedOperationException("Not found " + DECLARED_CLASS_NAME + ".show");
			}
		}
	}

	public void removeButtons() {
		if (this.mTutorialDialog != null) {
			try {
				Method m = this.mTutorialDialog.getClass().getMethod("removeButtons");
				m.invoke(this.mTutorialDialog);
			} catch (Exception e) {
				Log.d(TAG, String.valueOf(e.getMessage()));
				throw new UnsupportedOperationException("Not found " + DECLARED_CLASS_NAME + ".removeButtons");
			}
		}
	}
}
