/*
 * Hosts an engine-backed document viewer in a support-library fragment. It gets an engine handle
 * from SOInterface, binds an SOfficeView to that handle, and opens the document once the view
 * reports its size. Engine callbacks arrive through the ViewerListener methods, which update
 * shared state (mConfigInfo, the open/load/modified flags, the annotation type) and pass results
 * on to the host activity when it implements SOfficeStateListener. The handle must be loaded
 * before listeners are attached and resumeEngine is called. When a saved handle is invalid or
 * resuming throws, reloadDocument gets a new handle, and the next OnLoadComplete re-imports
 * exported annotations and restores the page.
 */
package com.ixvato.soffice;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ixvato.soffice.sjinterface.SOConstants;
import com.ixvato.soffice.sjinterface.SOInterface;
import com.ixvato.soffice.sjinterface.SOListener;
import com.ixvato.soffice.sjinterface.impl.SJDelegate;
import com.ixvato.soffice.sjinterface.impl.SJInterface;
import com.ixvato.soffice.utils.SOLog;
import com.ixvato.soffice.utils.SOUtils;

import java.io.File;

/**
 * Implementing the SJInterface e-prefixed interfaces lets their constants, such as SO_ERR_MEMORY
 * and ANNOTATION_CTRL_PLAY, be written unqualified throughout the fragment.
 */
public class SOfficeFragment extends Fragment implements SOListener.ViewerListener, SOfficeView.SOfficeViewListener, SJInterface.eSOErrorType, SJInterface.eSOSearchType, SJInterface.eSOAnnotationType, SJInterface.eSOAnnotationPlay, SJInterface.eSOAnnotationStatus, SJInterface.eSOAnnotationControl {
  /**
   * Sentinel for mSOHandleKey meaning no engine is loaded; destroy skips unloadEngine when the key
   * equals it, and getDocumentInfo skips its request.
   */
  public static final int INVALID_HANDLE = -1;

  /**
   * Argument keys read in onActivityCreated; newInstance and setDocumentPath only ever write
   * KEY_PATH, so the others keep Bundle defaults (null or 0) unless a caller adds them.
   */
  public static final String KEY_PATH = "documentPath";
  public static final String KEY_DATA = "documentData";
  public static final String KEY_SIZE = "documentSize";
  public static final String KEY_PAGE_WIDTH = "pageWidth";
  public static final String KEY_PAGE_HEIGHT = "pageHeight";

  protected SOfficeView mOfficeView;
  protected SJInterface.SOConfigInfo mConfigInfo;

  protected SOInterface mOfficeInterface;
  /**
   * Handle for this fragment's engine; every SOInterface call passes it, and it is saved across
   * recreation and replaced by reloadDocument.
   */
  protected long mSOHandleKey = INVALID_HANDLE;
  /**
   * Set by a successful OnOpenDocument and cleared by OnCloseDocument, destroy and reloadDocument;
   * OnSOfficeViewReady opens the document only while it is false and otherwise just resizes.
   */
  protected boolean mbDocOpened = false;
  /**
   * Set by OnLoadComplete, which OnDrawBitmap calls for the first bitmap drawn while this is
   * false.
   */
  protected boolean mbLoadComplete = false;
  protected String mDocumentPath = new String("");
  protected byte[] mDocumentData = null;
  protected int mDocumentSize = 0;
  protected int mPageWidth = 0;
  protected int mPageHeight = 0;
  /**
   * Annotation type last confirmed by the engine; reapplied in OnLoadComplete, saved with exports
   * and restored by a null-path import.
   */
  protected int mSOAnnotationType = 0;
  protected int mSOAnnotationPlayStatus = 0;
  /**
   * Mirrors the modified bit of the latest annotation status; annotationExport does nothing while
   * it is false.
   */
  protected boolean mbModified = false;

  /**
   * Set at the end of reloadDocument so the next OnLoadComplete imports the cached annotations and
   * restores the page exactly once, then clears it.
   */
  protected boolean mbReloadStarted = false;
  /**
   * Posts the redraw and restore runnables; onDestroyView sets it to null, which is why
   * OnAnnotationTypeResult checks it before posting.
   */
  protected Handler mHandler = new Handler();
  /**
   * Posted after an annotation type change; an IllegalStateException from the engine is ignored,
   * so a redraw that runs after the handle stopped working does nothing.
   */
  Runnable mRedrawRunnable = new Runnable() {
    @Override
    public void run() {
      try {
        redrawOfficeEngine();
      } catch (IllegalStateException e) {
      }
    }
  };
  /**
   * Holds a copy of the config taken in reloadDocument; OnLoadComplete posts it to return to the
   * earlier page.
   */
  RestoreRunnable mRestoreRunnable = new RestoreRunnable();

  /**
   * A null path is stored as an empty string, so onActivityCreated never reads a null path from
   * arguments built here.
   */
  public static SOfficeFragment newInstance(String path) {
    SOfficeFragment fragment = new SOfficeFragment();
    Bundle args = new Bundle();
    path = (path == null) ? "" : path;
    args.putString(KEY_PATH, path);
    fragment.setArguments(args);
    return fragment;
  }
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // onDestroyView dropped the last view's handler
    mHandler = new Handler();
    // The view fills its parent; engine work waits until onActivityCreated and the view's ready
    // callback.
    mOfficeView = new SOfficeView(container.getContext());
    mOfficeView.setLayoutParams(new ViewGroup.LayoutParams(
      ViewGroup.LayoutParams.MATCH_PARENT,
      ViewGroup.LayoutParams.MATCH_PARENT
    ));
    return mOfficeView;
  }
  /**
   * Replaces a lost engine with a new one. The config is cloned first because OnDrawBitmap
   * overwrites mConfigInfo with the new engine's state. The flags are reset so that
   * OnSOfficeViewReady reopens the document and OnDrawBitmap triggers OnLoadComplete again. The
   * view and viewer listener are then rebound to the new handle before resuming.
   */
  public void reloadDocument() {
    if (mConfigInfo != null) {
      mRestoreRunnable.mConfigForRestore = mConfigInfo.clone();
    }
    mOfficeInterface.clearAllEngine();
    // Clearing every engine before loading leaves the new handle as the one this fragment uses.
    mSOHandleKey = mOfficeInterface.loadEngine(getResources(), 1024, 1024);
    mbDocOpened = false;
    mbLoadComplete = false;
    mOfficeView.bSurfaceCreated = false;
    setSOfficeViewListener();
    mOfficeInterface.setSOViewerListener(mSOHandleKey, this);
    resumeEngine();

    // The host is told before mbReloadStarted is set; OnLoadComplete later consumes the flag.
    if (getActivity() instanceof SOfficeStateListener) {
      ((SOfficeStateListener) getActivity()).OnReloadStarted();
    }
    mbReloadStarted = true;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // Missing keys give null for the data and 0 for the ints, which setSOfficeViewListener and
    // OnSOfficeViewReady treat as absent.
    Bundle arg = getArguments();
    mDocumentPath = arg.getString(KEY_PATH);
    mDocumentData = arg.getByteArray(KEY_DATA);
    mDocumentSize = arg.getInt(KEY_SIZE);
    mPageWidth = arg.getInt(KEY_PAGE_WIDTH);
    mPageHeight = arg.getInt(KEY_PAGE_HEIGHT);

    mOfficeInterface = SOInterface.getInstance();
    // A fresh start clears all engines and loads a new one; a recreated fragment reuses its saved
    // handle and flags instead.
    if (savedInstanceState == null) {
      mOfficeInterface.clearAllEngine();
      mSOHandleKey = mOfficeInterface.loadEngine(getResources(), 1024, 1024);
    } else {
      mSOHandleKey = savedInstanceState.getLong("mSOHandleKey");
      mbDocOpened = savedInstanceState.getBoolean("mbDocOpened");
      mbLoadComplete = savedInstanceState.getBoolean("mbLoadComplete");
      mSOAnnotationType = savedInstanceState.getInt("mSOAnnotationType");
      mConfigInfo = savedInstanceState.getParcelable("mConfigInfo");
      // If SOInterface no longer recognises the saved handle, reloadDocument does the whole setup
      // itself, and the return prevents binding the listeners twice.
      if (!mOfficeInterface.validateSOHandleKey(mSOHandleKey)) {
        SOLog.d(getClass().getSimpleName(), "SOHandle invalid, reload engine");
        reloadDocument();
        return;
      }
    }
    // Order matters: the view is bound to the handle and this fragment registered for engine
    // callbacks before the engine is resumed.
    setSOfficeViewListener();
    mOfficeInterface.setSOViewerListener(mSOHandleKey, this);
    resumeEngine();
  }
  /**
   * Binds the view only when some document source exists: a non-null, non-empty path (&& binds
   * tighter than ||), byte data, a size or a page dimension. The document type comes from the path
   * extension, which may be null when the path has no dot.
   */
  protected void setSOfficeViewListener() {
    if (mDocumentPath != null && mDocumentPath.length() > 0 ||
        mDocumentData != null ||
        mDocumentSize != 0 ||
        mPageWidth != 0 ||
        mPageHeight != 0) {
      String strExt = getDocumentExt();
      mOfficeView.setSOfficeViewListener(SOConstants.getDocType(strExt), mSOHandleKey, SOfficeFragment.this);
      mOfficeView.setTouchBase();
      // The page-number drawer asks for a full redraw of the view's contents whenever it needs
      // one.
      mOfficeView.setSOPageNumDrawer(new SOPageNumDrawer(new SOPageNumDrawer.PageNumDrawListener() {
        @Override
        public void needToRedraw() {
          mOfficeView.drawAllContents();
        }
      }));
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    // These keys must match the ones read back in onActivityCreated.
    outState.putLong("mSOHandleKey", mSOHandleKey);
    outState.putBoolean("mbDocOpened", mbDocOpened);
    outState.putBoolean("mbLoadComplete", mbLoadComplete);
    outState.putInt("mSOAnnotationType", mSOAnnotationType);
    outState.putParcelable("mConfigInfo", mConfigInfo);
    super.onSaveInstanceState(outState);
  }

  public int getOfficeViewWidth() {
    return mOfficeView.getWidth();
  }

  public int getOfficeViewHeight() {
    return mOfficeView.getHeight();
  }

  /**
   * Builds a cache-file path from the document's file name and modification time, e.g.
   * "report.docx" modified at 12345 gives "<cacheDir>/report.docx_12345.dat". It returns an empty
   * string when the document file does not exist. Changing the document changes the path, so
   * annotationImport then rejects the older export.
   */
  protected String makeTmpInfoPath() {
    String infoPath;
    File docFile = new File(mDocumentPath);
    if (docFile.exists()) {
      long modifiedTime = docFile.lastModified();
      infoPath = getActivity().getCacheDir().getAbsolutePath() + "/" + docFile.getName() + "_" + modifiedTime + ".dat";
    } else {
      infoPath = "";
    }
    return infoPath;
  }
  /**
   * Same idea as makeTmpInfoPath, but uses the full document path plus "_" plus the modification
   * time, and returns an empty string when the file does not exist.
   */
  public String makeTmpPrefName() {
    String prefName;
    File docFile = new File(mDocumentPath);
    if (docFile.exists()) {
      long modifiedTime = docFile.lastModified();
      prefName = mDocumentPath + "_" + modifiedTime;
    } else {
      prefName = "";
    }
    return prefName;
  }

  @Override
  public void onStart() {
    // An IllegalStateException on resume is taken to mean the engine handle is gone, so the
    // document is reloaded from scratch.
    try {
      resumeEngine();
    } catch (IllegalStateException e) {
      SOLog.d(getClass().getSimpleName(), "Another soffice program killed me, reload...");
      reloadDocument();
    }
    super.onStart();
  }

  @Override
  public void onStop() {
    // A null path exports to the cache file and records it in preferences, and only when
    // annotations were modified; a failure is only logged.
    try {
      annotationExport(null);
    } catch (IllegalStateException e) {
      SOLog.d(getClass().getSimpleName(), "This view was later destroyed than a new view");
    }
    super.onStop();
  }

  @Override
  public void onDestroyView() {
    // Pending redraws are removed before the handler is dropped; onCreateView creates a new one.
    mOfficeView.setBitmap(null);
    mOfficeView.destory();
    mHandler.removeCallbacks(mRedrawRunnable);
    mHandler = null;
    super.onDestroyView();
  }
  /**
   * Unloads the engine and deletes the cached annotation export so a later null-path import finds
   * nothing. If unloading throws, the state is reset and the exception rethrown before the cache
   * file is touched.
   */
  public void destroy() {
    mOfficeView.destory();
    if (mSOHandleKey != INVALID_HANDLE) {
      try {
        mOfficeInterface.unloadEngine(mSOHandleKey);
      } catch (IllegalStateException e) {
        mSOHandleKey = INVALID_HANDLE;
        mbDocOpened = false;
        mbLoadComplete = false;
        throw e;
      }
    }

    File infoFile = new File(makeTmpInfoPath());
    if (infoFile.exists()) {
      infoFile.delete();
    }
    mSOHandleKey = INVALID_HANDLE;
    mbDocOpened = false;
    mbLoadComplete = false;
  }

  public String getDocumentPath() {
    return mDocumentPath;
  }
  /**
   * Only an existing file is accepted; the path is also written into the arguments so a recreated
   * fragment reads the new path. The open document is not reloaded here.
   */
  public void setDocumentPath(String docPath) {
    File file = new File(docPath);
    if (file.exists()) {
      getArguments().putString(KEY_PATH, docPath);
      mDocumentPath = docPath;
    }
  }

  /**
   * Returns the text from the last dot, lowercased and dot included, e.g. "Report.DOCX" gives
   * ".docx"; a path with no dot gives null.
   */
  public String getDocumentExt() {
    int nIndex = mDocumentPath.lastIndexOf('.');
    if (nIndex < 0) {
      return null;
    }
    return mDocumentPath.substring(nIndex).toLowerCase();
  }
  public boolean isModified() {
    return mbModified;
  }
  public long getSOHandleKey() {
    return mSOHandleKey;
  }

  /**
   * Both directions go through suspendOrResume; true suspends and false resumes.
   */
  public void suspendEngine() {
    mOfficeInterface.suspendOrResume(mSOHandleKey, true);
  }
  public void resumeEngine() {
    mOfficeInterface.suspendOrResume(mSOHandleKey, false);
  }
  public void searchStart(String text, boolean bForward, boolean bMatchCase, boolean bMatchWord) {
    mOfficeInterface.startSearch(mSOHandleKey, text, bForward, bMatchCase, bMatchWord);
  }
  public void searchEnd() {
    mOfficeInterface.endSearch(mSOHandleKey);
  }
  /**
   * Refreshes mConfigInfo first so the range check uses the engine's current total. Pages 0
   * through nTotalPages inclusive are accepted, e.g. with 10 pages, 10 passes and 11 returns false
   * without calling setPage.
   */
  public boolean gotoPage(int page) {
    mConfigInfo = mOfficeInterface.getConfigInfo(mSOHandleKey);

    if (page < 0 || page > mConfigInfo.nTotalPages) {
      return false;
    }
    mOfficeInterface.setPage(mSOHandleKey, page);
    return true;
  }
  public void getPageThumbnail(int nWidth, int nHeight, int nPage) {
    mOfficeInterface.getPageThumbnail(mSOHandleKey, nWidth, nHeight, nPage);
  }

  //get docinfo
  public void getDocumentInfo() {
    // Skipped when no engine is loaded; the result arrives later through OnGetDocumentInfo.
    if (mSOHandleKey != INVALID_HANDLE) {
      mOfficeInterface.getDocumentInfo(mSOHandleKey);
    }
  }

  public SJInterface.SOConfigInfo getOfficeConfig() {
    return mConfigInfo;
  }
  public void setAnnotationEnable(boolean bEnable, int nMemoResWidth, int nMemoResHeight) {
    try {
      mOfficeInterface.setAnnotationEnable(mSOHandleKey, bEnable, nMemoResWidth, nMemoResHeight);
    } catch (IllegalStateException e) {
      SOLog.d(getClass().getSimpleName(), "mSOHandleKey is invalid!!");
    }
  }
  public void setAnnotationType(int eSOAnnotationType) {
    try {
      mOfficeInterface.setAnnotationType(mSOHandleKey, eSOAnnotationType);
    } catch (IllegalStateException e) {
      SOLog.d(getClass().getSimpleName(), "mSOHandleKey is invalid!!");
    }
  }
  /**
   * Only the fill colour is converted from ARGB to ABGR; the line colour is passed through
   * unchanged.
   */
  public void setAnnotationStyle(int nLineStyle, int nLineWidth, int nLineColor, int nFillColor) {
    int abgrColor = SOUtils.convertARGBToABGR(nFillColor);
    mOfficeInterface.setAnnotationStyle(mSOHandleKey, nLineStyle, nLineWidth, nLineColor, abgrColor);
  }
  public void annotationUndoOrRedo(boolean bUndo) {
    mOfficeInterface.annotationUndoOrRedo(mSOHandleKey, bUndo);
  }
  /**
   * Insert and text edits both go through annotationControl with the text as the last argument;
   * modifyMemoString passes memoId where insertMemo passes 1.
   */
  public void insertMemo(String text) {
    mOfficeInterface.annotationControl(mSOHandleKey, ANNOTATION_CTRL_INSERT, 1, null, text);
  }
  public void modifyMemoString(int memoId, String text) {
    mOfficeInterface.annotationControl(mSOHandleKey, ANNOTATION_CTRL_TEXT, memoId, null, text);
  }

  /**
   * Each timing value is sent as its own ANNOTATION_CTRL_* command, in this order; the engine
   * reports each one through OnAnnotationControl.
   */
  public void setAnnotationPlayTime(int nPlaySpeed, int nIntervalTime, int nActionTime, int nActionDelayTime) {
    mOfficeInterface.annotationControl(mSOHandleKey, ANNOTATION_CTRL_PLAY_SPEED, nPlaySpeed, null, null);
    mOfficeInterface.annotationControl(mSOHandleKey, ANNOTATION_CTRL_INTERVAL_TIME, nIntervalTime, null, null);
    mOfficeInterface.annotationControl(mSOHandleKey, ANNOTATION_CTRL_ACTION_TIME, nActionTime, null, null);
    mOfficeInterface.annotationControl(mSOHandleKey, ANNOTATION_CTRL_ACTION_DELAY_TIME, nActionDelayTime, null, null);
  }

  /**
   * The playback commands all use ANNOTATION_CTRL_PLAY, with the third argument choosing the
   * action; only the two play variants pass a file path.
   */
  public void playAnnotation(String filePath) {
    mOfficeInterface.annotationControl(mSOHandleKey, ANNOTATION_CTRL_PLAY, ANNOTATION_PLAY, null, filePath);
  }
  public void playAnnotationAfterAppending(String filePath) {
    mOfficeInterface.annotationControl(mSOHandleKey, ANNOTATION_CTRL_PLAY, ANNOTATION_PLAY_AFTER_APPENDING, null, filePath);
  }
  public void stopAnnotation() {
    mOfficeInterface.annotationControl(mSOHandleKey, ANNOTATION_CTRL_PLAY, ANNOTATION_STOP, null, null);
  }
  public void pauseAnnotation() {
    mOfficeInterface.annotationControl(mSOHandleKey, ANNOTATION_CTRL_PLAY, ANNOTATION_PAUSE, null, null);
  }
  public void prevAnnotation() {
    mOfficeInterface.annotationControl(mSOHandleKey, ANNOTATION_CTRL_PLAY, ANNOTATION_PREV, null, null);
  }
  public void nextAnnotation() {
    mOfficeInterface.annotationControl(mSOHandleKey, ANNOTATION_CTRL_PLAY, ANNOTATION_NEXT, null, null);
  }

  public void annotationSave(String filePath, boolean bInitStatus) {
    mOfficeInterface.annotationSave(mSOHandleKey, filePath, bInitStatus);
  }

  // The return value is the file path to export data of modified pages to.
  // If it returns null, nothing is exported.
  public String annotationExport(String filePath) {
    // The unmodified case returns before any preference or file work, so onStop costs nothing for
    // an untouched document.
    if (!mbModified) {
      return null;
    }

    if (filePath == null) {
      // The cache path and current annotation type are stored in the "AnnotationExport"
      // preferences so a later null-path import can find and check them. commit writes
      // synchronously. An empty cache path (document file missing) falls through to return null.
      String infoPath = makeTmpInfoPath();
      if (infoPath != null && infoPath.length() > 0) {
        mOfficeInterface.annotationExport(mSOHandleKey, infoPath);
        SharedPreferences pref = getActivity().getSharedPreferences("AnnotationExport", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("mTmpInfoPath", infoPath);
        editor.putInt("mSOAnnotationType", mSOAnnotationType);
        editor.commit();
        return infoPath;
      }
    } else {
      // An explicit empty path exports nothing and returns null.
      if (filePath.length() > 0) {
        mOfficeInterface.annotationExport(mSOHandleKey, filePath);
        return filePath;
      }
    }
    return null;
  }
  // With a null path, the document path and its modified time should be the same as when exporting.
  public boolean annotationImport(String filePath, boolean bReset) {
    // Restores the saved annotation type even when the import is refused. The import proceeds only
    // if the saved path equals the one computed now (same file name and modification time) and
    // that file still exists. A true result means the import was requested; the engine's result
    // arrives via OnAnnotationImport.
    if (filePath == null) {
      SharedPreferences pref = getActivity().getSharedPreferences("AnnotationExport", Context.MODE_PRIVATE);
      mSOAnnotationType = pref.getInt("mSOAnnotationType", 0);
      String savedInfoPath = pref.getString("mTmpInfoPath", "");
      String tmpInfoForDiff = makeTmpInfoPath();
      File tmpInfoFile = new File(savedInfoPath);
      if (tmpInfoForDiff.equals(savedInfoPath) && tmpInfoFile.exists()) {
        mOfficeInterface.annotationImport(mSOHandleKey, savedInfoPath, bReset);
        return true;
      }
    } else {
      File tmpInfoFile = new File(filePath);
      if (tmpInfoFile.exists()) {
        mOfficeInterface.annotationImport(mSOHandleKey, filePath, bReset);
        return true;
      }
    }
    return false;
  }

  public int[] getModifiedPage() {
    return mOfficeInterface.getModifiedPage(mSOHandleKey);
  }

  public void redrawOfficeEngine() {
    mOfficeInterface.redraw(mSOHandleKey);
  }

  /**
   * Runs once per load, from the first OnDrawBitmap. After a reload it imports the cached
   * annotations with reset and posts the page restore, deferring gotoPage until this draw callback
   * returns. Only the memo, scribble and eraser types are reapplied to the engine.
   */
  public void OnLoadComplete() {
    mbLoadComplete = true;

    if (getActivity() instanceof SOfficeStateListener) {
      ((SOfficeStateListener) getActivity()).OnLoadComplete();
    }
    if (mbReloadStarted) {
      mbReloadStarted = false;
      annotationImport(null, true);

      if (mConfigInfo != null) {
        mHandler.post(mRestoreRunnable);
      }
    }

    switch (mSOAnnotationType) {
      case ANNOTATION_TYPE_MEMO:
      case ANNOTATION_TYPE_SCRIBBLE:
      case ANNOTATION_TYPE_ERASER:
        mOfficeInterface.setAnnotationType(mSOHandleKey, mSOAnnotationType);
        break;
    }
  }
  /**
   * Each forwarding method below hands the engine result to the activity only if it implements
   * SOfficeStateListener; otherwise the result is dropped.
   */
  public void OnPageThumbnailListener(Bitmap bitmap, int nPage) {
    if (getActivity() instanceof SOfficeStateListener) {
      ((SOfficeStateListener) getActivity()).OnPageThumbnailListener(bitmap, nPage);
    }
  }
  public void OnGetDocumentInfoListener(int result, String documentInfo, Bitmap bitmap) {
    if (getActivity() instanceof SOfficeStateListener) {
      ((SOfficeStateListener) getActivity()).OnGetDocumentInfoListener(result, documentInfo, bitmap);
    }
  }
  public void OnLoadFileListener(int result) {
    if (getActivity() instanceof SOfficeStateListener) {
      ((SOfficeStateListener) getActivity()).OnLoadFileListener(result);
    }
  }
  public void OnInsertAnnotationListener(int result) {
    if (getActivity() instanceof SOfficeStateListener) {
      ((SOfficeStateListener) getActivity()).OnInsertAnnotationListener(result);
    }
  }
  public void OnSaveAnnotationListener(int result) {
    if (getActivity() instanceof SOfficeStateListener) {
      ((SOfficeStateListener) getActivity()).OnSaveAnnotationListener(result);
    }
  }
  public void OnAnnotationSaveListener(int result) {
    if (getActivity() instanceof SOfficeStateListener) {
      ((SOfficeStateListener) getActivity()).OnAnnotationSaveListener(result);
    }
  }
  public void OnAnnotationTypeChanged(int eSOAnnotationType) {
    if (getActivity() instanceof SOfficeStateListener) {
      ((SOfficeStateListener) getActivity()).OnAnnotationTypeChanged(eSOAnnotationType);
    }
  }
  public void OnModifiedStatusChanged(boolean bModified) {
    if (getActivity() instanceof SOfficeStateListener) {
      ((SOfficeStateListener) getActivity()).OnModifiedStatusChanged(bModified);
    }
  }
  public void OnAnnotationControlListener(int eSOAnnotationControl, int result) {
    if (getActivity() instanceof SOfficeStateListener) {
      ((SOfficeStateListener) getActivity()).OnAnnotationControlListener(eSOAnnotationControl, result);
    }
  }
  public void OnAnnotationPlayListener(int nPlay, SJDelegate.SsnDoneAnnotationStatus ret) {
    if (getActivity() instanceof SOfficeStateListener) {
      ((SOfficeStateListener) getActivity()).OnAnnotationPlayListener(nPlay, ret);
    }
  }
  public void OnAnnotationExportListener(int result) {
    if (getActivity() instanceof SOfficeStateListener) {
      ((SOfficeStateListener) getActivity()).OnAnnotationExportListener(result);
    }
  }
  public void OnAnnotationImportListener(int result) {
    if (getActivity() instanceof SOfficeStateListener) {
      ((SOfficeStateListener) getActivity()).OnAnnotationImportListener(result);
    }
  }
  public void OnAnnotationSaveDataListener(byte[] pData, int nDataSize) {
    if (getActivity() instanceof SOfficeStateListener) {
      ((SOfficeStateListener) getActivity()).OnAnnotationSaveDataListener(pData, nDataSize);
    }
  }

  @Override
  public void OnSizeMismatch(int w, int h) {
    // Called by SOfficeView
    try {
      // The view reports a new size and the engine is resized to match; an invalid handle is only
      // logged.
      mOfficeInterface.changeScreenSize(mSOHandleKey, getResources(), w, h);
    } catch (IllegalStateException e) {
      SOLog.d(getClass().getSimpleName(), "Oops, SOHandleKey is invalid");
    }
  }

  /**
   * Opens the document on the first ready call for this handle and only resizes afterwards.
   * openEmptyDocument is used only when there is no path, data or size and both page dimensions
   * are positive, e.g. no path with 800 by 600 opens an empty page of that size. Any other case,
   * including a zero width, goes to openDocument.
   */
  @Override
  public void OnSOfficeViewReady(int w, int h) {
    // Called by SOfficeView
    if (!mbDocOpened) {
      if (mDocumentPath != null && mDocumentPath.length() > 0 ||
          mDocumentData != null ||
          mDocumentSize != 0 ||
          mPageWidth <= 0 ||
          mPageHeight <= 0) {
        mOfficeInterface.openDocument(getResources(), mSOHandleKey, mDocumentPath, w, h, null, mDocumentData, mDocumentSize);
      } else {
        mOfficeInterface.openEmptyDocument(getResources(), mSOHandleKey, w, h, mPageWidth, mPageHeight);
      }
    }
    else
      mOfficeInterface.changeScreenSize(mSOHandleKey, getResources(), w, h);

  }

  @Override
  public void OnExtraDraw(Canvas canvas, int w, int h, SJDelegate.SsnDoneAnnotationStatus annotationStatus) {
  }

  @Override
  public void OnOpenDocument(int openResult) {
    // Results of zero or below are failures; unlisted codes keep the generic open-error message.
    // The toast is shown and the host activity is finished.
    if (openResult <= 0) {
      int resId = R.string.jlib_so_file_open_err;

      switch (openResult) {
        case SO_ERR_MEMORY:
          resId = R.string.jlib_so_not_enough_memory;
          break;
        case SO_ERR_UNSUPPORTED_VERSION:
        case SO_ERR_UNSUPPORTED_TYPE:
          resId = R.string.jlib_so_open_err_unsupport_file;
          break;
        case SO_ERR_CORRUPT_FILE:
          resId = R.string.jlib_so_file_open_err;
          break;
        case SO_ERR_PASSWORD_DOC:
          resId = R.string.jlib_so_open_password_error;
          break;
      }

      Toast.makeText(getActivity(), getActivity().getString(resId), Toast.LENGTH_LONG).show();
      getActivity().finish();
    } else {
      // Only a positive result marks the document open, which switches OnSOfficeViewReady to
      // resizing.
      mbDocOpened = true;
    }
  }

  @Override
  public void OnCloseDocument() {
    mbDocOpened = false;
  }

  @Override
  public void OnSaveDocument() {
  }
  @Override
  public void OnAbortAction() {
    // An aborted action is reported as low memory, and the host activity is finished just as on a
    // failed open.
    Toast.makeText(getActivity(), getActivity().getString(R.string.jlib_so_not_enough_memory), Toast.LENGTH_LONG).show();
    getActivity().finish();
  }

  @Override
  public void OnRequestPassword() {
  }
  @Override
  public void OnDrawBitmap(Bitmap bitmap) {
    // The first bitmap marks loading complete. Every bitmap then refreshes mConfigInfo so the page
    // counter and gotoPage's range check follow the engine.
    if (!mbLoadComplete) {
      OnLoadComplete();
    }

    mConfigInfo = mOfficeInterface.getConfigInfo(mSOHandleKey);
    mOfficeView.setPageCount(mConfigInfo.nCurPage, mConfigInfo.nTotalPages);
    mOfficeView.setBitmap(bitmap);
    mOfficeView.drawAllContents();
  }

  @Override
  public void OnPageMove(int currentPage, int totalPage) {
    // The callback arguments are not used; the page numbers come from a fresh config read.
    mConfigInfo = mOfficeInterface.getConfigInfo(mSOHandleKey);
    mOfficeView.setPageCount(mConfigInfo.nCurPage, mConfigInfo.nTotalPages);
    mOfficeView.drawAllContents();
  }
  @Override
  public void OnChangeScreen(int w, int h) {
  }
  @Override
  public void OnSetBookmark() {
  }

  @Override
  public void OnSearchWord(int eSOSearchType) {
    // Search progress is only reported to a host that implements SOfficeStateListener.
    if (getActivity() instanceof SOfficeStateListener) {
      SOfficeStateListener listener = (SOfficeStateListener) getActivity();
      // Only PROGRESS_SEARCH starts search progress; every other value ends it.
      if (eSOSearchType == PROGRESS_SEARCH) {
        listener.OnSearchProgressStart();
      } else {
        listener.OnSearchProgressEnd();
      }
    }
  }

  @Override
  public void OnPrintDocument() {
  }

  @Override
  public void OnPageThumbnail(Bitmap bitmap, int nPage) {
    OnPageThumbnailListener(bitmap, nPage);
  }

  @Override
  public void OnGetDocumentInfo(int result, String documentInfo, Bitmap bitmap) {
    OnGetDocumentInfoListener(result, documentInfo, bitmap);
  }

  @Override
  public void OnLoadFile(int result) {
    OnLoadFileListener(result);
  }

  @Override
  public void OnInsertAnnotation(int result) {
    OnInsertAnnotationListener(result);
  }

  @Override
  public void OnAnnotationDocument(int result) {
    OnSaveAnnotationListener(result);
  }

  @Override
  public void OnAnnotationTypeResult(int result, int eSOAnnotationType) {
    // Only a result of 1 is accepted; the type is then stored, shown by the view, reported to the
    // host, and a redraw is posted while a view exists.
    if (result == 1) {
      mSOAnnotationType = eSOAnnotationType;
      mOfficeView.setSOAnnotationType(mSOAnnotationType);
      OnAnnotationTypeChanged(mSOAnnotationType);

      if (mHandler != null) {
        mHandler.post(mRedrawRunnable);
      }
    }
  }

  @Override
  public void OnAnnotationSave(int saveResult) {
    OnAnnotationSaveListener(saveResult);
  }

  @Override
  public void OnAnnotationStatus(SJDelegate.SsnDoneAnnotationStatus ret) {
    // The host hears only about changes: a status with the modified bit after a clean one notifies
    // once, and later modified statuses do not notify.
    mOfficeView.setSsnDoneAnnotationStatus(ret);
    boolean oldModifyFlag = mbModified;
    mbModified = (ret.nStatus & ANNOTATION_STATUS_MODIFIED) != 0;
    if (oldModifyFlag != mbModified) {
      OnModifiedStatusChanged(mbModified);
    }
  }

  @Override
  public void OnAnnotationControl(int eSOAnnotationControl, int result) {
    // mSOAnnotationPlayStatus keeps the last result reported for ANNOTATION_CTRL_PLAY; other
    // controls leave it untouched.
    if (eSOAnnotationControl == ANNOTATION_CTRL_PLAY) {
      if (mSOAnnotationPlayStatus == ANNOTATION_STOP) {
        if (result == ANNOTATION_PLAY) {
          // Playback starts from a stopped state: drop the current annotation status
          mOfficeView.setSsnDoneAnnotationStatus(null);
        }
      }
      mSOAnnotationPlayStatus = result;
    }
    OnAnnotationControlListener(eSOAnnotationControl, result);
  }

  @Override
  public void OnAnnotationPlay(int nPlay, SJDelegate.SsnDoneAnnotationStatus ret) {
    // Each playback step's status goes to the view for drawing before the host is told.
    mOfficeView.setSsnDoneAnnotationStatus(ret);
    OnAnnotationPlayListener(nPlay, ret);
  }

  @Override
  public void OnAnnotationExport(int result) {
    OnAnnotationExportListener(result);
  }

  @Override
  public void OnAnnotationImport(int result) {
    OnAnnotationImportListener(result);
  }

  @Override
  public void OnAnnotationSaveData(byte[] pData, int nDataSize) {
    OnAnnotationSaveDataListener(pData, nDataSize);
  }

  @Override
  public void OnShowComment(String strComment, int left, int top, int right, int bottom) {
  }

  @Override
  public void OnShowHyperlink(String strText, String strHyperlink) {
  }

  /**
   * Optional callback interface for the host activity; every method is invoked only when
   * getActivity() implements it. OnReloadStarted fires from reloadDocument before the new load
   * completes.
   */
  public interface SOfficeStateListener {
    public void OnLoadComplete();
    public void OnSearchProgressStart();
    public void OnSearchProgressEnd();
    public void OnPageThumbnailListener(Bitmap bitmap, int nPage);
    public void OnGetDocumentInfoListener(int result, String documentInfo, Bitmap bitmap);
    public void OnLoadFileListener(int result);
    public void OnInsertAnnotationListener(int result);
    public void OnSaveAnnotationListener(int result);
    public void OnAnnotationTypeChanged(int eSOAnnotationType);
    public void OnModifiedStatusChanged(boolean bModified);
    public void OnAnnotationControlListener(int eSOAnnotationControl, int result);
    public void OnAnnotationPlayListener(int nPlay, SJDelegate.SsnDoneAnnotationStatus ret);
    public void OnAnnotationExportListener(int result);
    public void OnAnnotationImportListener(int result);
    public void OnAnnotationSaveDataListener(byte[] pData, int nDataSize);
    public void OnAnnotationSaveListener(int result);
    public void OnReloadStarted();
  }

  /**
   * Restores the page saved before a reload. Page 0 is skipped, and gotoPage checks the page
   * against the new engine's total before moving.
   */
  public class RestoreRunnable implements Runnable {
    SJInterface.SOConfigInfo mConfigForRestore;

    @Override
    public void run() {
      if (mConfigForRestore != null && mConfigForRestore.nCurPage != 0) {
        gotoPage(mConfigForRestore.nCurPage);
      }
    }
  }
}
