/*
 * Contract for a page panel: thumbnails, page position and vertical-layout support.
 */
package com.ixvato.soffice;

import android.graphics.Bitmap;

public interface SlidingPanelInterface {
	void displayThumbnail(Bitmap bmp, int nPage);
	void changePageInfo(int iCurPage, int iTotalPage);
	boolean isSupportVerticalLayout();
}
