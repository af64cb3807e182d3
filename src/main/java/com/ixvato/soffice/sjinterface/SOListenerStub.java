/*
 * Gives every ViewerListener callback an empty body, so a subclass overrides only the events it
 * handles and all other events are ignored. It holds no state, so one instance can be used
 * anywhere a ViewerListener is expected.
 */
package com.ixvato.soffice.sjinterface;

import android.graphics.Bitmap;

import com.ixvato.soffice.sjinterface.impl.SJDelegate;

/**
 * Adding a method to SOListener.ViewerListener requires a matching empty body here, because this
 * class is not abstract and would otherwise stop compiling.
 */
public class SOListenerStub implements SOListener.ViewerListener {

    public void OnOpenDocument(int openResult) {
    }

    public void OnCloseDocument() {
    }

    public void OnSaveDocument() {
    }

    public void OnAbortAction() {
    }

    public void OnRequestPassword() {
    }

    public void OnPageMove(final int currentPage, final int totalPage) {
    }

    public void OnDrawBitmap(final Bitmap bitmap) {
    }

    public void OnChangeScreen(final int scaleValue, final int viewMode) {
    }

    public void OnSetBookmark() {
    }

    public void OnSearchWord(final int eSOSearchResult) {
    }

    public void OnPrintDocument() {
    }

    public void OnPageThumbnail(final Bitmap bitmap, final int position) {
    }

    public void OnLoadFile(int read) {
    }

    public void OnInsertAnnotation(final int eSOAnnotationType) {
    }

    public void OnAnnotationDocument(final int eSOAnnotationMode) {
    }

    public void OnGetDocumentInfo(final int result, final String pszDocument, final Bitmap pImagbuf) {
    }

    public void OnAnnotationTypeResult(final int result, final int eSOAnnotationType) {
    }

    public void OnAnnotationSave(final int saveResult) {
    }

    /**
     * An override receives a status whose pObjInfo array always has nObjCount entries, since the
     * SsnDoneAnnotationStatus constructor fills every slot.
     */
    public void OnAnnotationStatus(final SJDelegate.SsnDoneAnnotationStatus pAnnotationStatus) {
    }

    public void OnAnnotationControl(final int eSOAnnotationControl, final int result) {
    }

    public void OnAnnotationPlay(final int count, final SJDelegate.SsnDoneAnnotationStatus pAnnotationStatus) {
    }

    public void OnAnnotationExport(final int eSOAnnotationControl) {
    }

    public void OnAnnotationImport(final int eSOAnnotationControl) {
    }

    /**
     * When these values come from SJDelegate.SsnDoneAnnotationSaveData, saveData is null whenever
     * size is zero or less, because that class allocates the array only for a positive size.
     */
    public void OnAnnotationSaveData(final byte[] saveData, final int size) {
    }

    /**
     * The four edges arrive as separate ints rather than as an object, in the same order the
     * interface declares them.
     */
    public void OnShowComment(final String szComment, final int left, final int top, final int right, final int bottom) {
    }

    public void OnShowHyperlink(final String szText, final String szHyperlink) {
    }

}
