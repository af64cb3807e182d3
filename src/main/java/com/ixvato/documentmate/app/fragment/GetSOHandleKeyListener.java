/*
 * Callback interface whose single method returns a long to the caller.
 */
package com.ixvato.documentmate.app.fragment;

public interface GetSOHandleKeyListener {
	public long OnGetSOHandleKey();
}
