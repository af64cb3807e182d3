/*
 * Declares the callbacks a document viewer host implements to receive results: open, close and
 * save outcomes, page moves, rendered bitmaps and thumbnails, search, print, bookmark, annotation
 * events, and comments or hyperlinks. Several parameter types and shapes mirror the result classes
 * in SJDelegate.
 */
package com.ixvato.soffice.sjinterface;

import android.graphics.Bitmap;

import com.ixvato.soffice.sjinterface.impl.SJDelegate;

public interface SOListener {

	public interface ViewerListener {

		void OnOpenDocument(final int openResult);

		void OnCloseDocument();

		void OnSaveDocument();

		void OnAbortAction();

		void OnRequestPassword();

		void OnPageMove(final int currentPage, final int totalPage);

        void OnDrawBitmap(final Bitmap bitmap);

		void OnChangeScreen(final int scaleValue, final int viewMode);

		void OnSetBookmark();

		void OnSearchWord(final int eSOSearchResult);

		void OnPrintDocument();

		void OnPageThumbnail(final Bitmap bitmap, final int position);

		void OnLoadFile(final int read);

		void OnInsertAnnotation(final int eSOAnnotationType);

		void OnAnnotationDocument(final int eSOAnnotationMode);

		/**
		 * Carries a result code, a document info string and a bitmap, the same kinds of data
		 * SJDelegate.SsnDoneGetDocumentInfo holds.
		 */
		void OnGetDocumentInfo(final int result, final String pszDocument, final Bitmap pImagbuf);

		void OnAnnotationTypeResult(final int result, final int eSOAnnotationType);

		void OnAnnotationSave(final int saveResult);

		void OnAnnotationStatus(final SJDelegate.SsnDoneAnnotationStatus pAnnotationStatus);

		void OnAnnotationControl(final int eSOAnnotationControl, final int result);

		void OnAnnotationPlay(final int count, final SJDelegate.SsnDoneAnnotationStatus pAnnotationStatus);

		void OnAnnotationExport(final int eSOAnnotationControl);

		void OnAnnotationImport(final int eSOAnnotationControl);

		/**
		 * The size is passed apart from the array, just as SJDelegate.SsnDoneAnnotationSaveData
		 * keeps nDataSize apart from pData.
		 */
		void OnAnnotationSaveData(final byte[] saveData, final int size);

		/**
		 * Comment text with the four edges of its rectangle, matching the fields of
		 * SJDelegate.SsnDoneComment.
		 */
		void OnShowComment(final String szComment, final int left, final int top,
						   final int right, final int bottom);

		void OnShowHyperlink(final String szText, final String szHyperlink);
	}
}
