/*
 * A single process-wide bridge to the native office engine. Callers get a long key from loadEngine
 * and pass it to every later call. Before each action is sent through SJDoAction, setSOHandleKey
 * makes the engine's current context the native handle bound to that key. Results come back
 * through actionDelegate, which finds the item by native handle and forwards them to its viewer
 * listener, while timer requests from the engine start or stop that item's tick handler. Instances
 * end through unloadEngine or clearAllEngine, which also remove them from the shared bundle.
 */
package com.ixvato.soffice.sjinterface;

import android.content.res.Resources;
import android.graphics.Rect;

import com.ixvato.soffice.sjinterface.impl.SJDelegate;
import com.ixvato.soffice.sjinterface.impl.SJDelegate.eActionDelegateType;
import com.ixvato.soffice.sjinterface.impl.SJImageUtil;
import com.ixvato.soffice.sjinterface.impl.SJInterface;
import com.ixvato.soffice.utils.SOLocale;
import com.ixvato.soffice.utils.SOLog;
import com.ixvato.soffice.utils.SOUtils;

import java.util.ArrayList;
import java.util.Set;

public class SOInterface  extends SJInterface implements SJDelegate.ActionDelegateListener{

    private volatile static SOInterface uniqueInstance;
    static public int SOTRUE                = 1;
    static public int SOFALSE               = 0;
    static public final int INVALID_HANDLE  = -1;

    /**
     * Double-checked locking: the volatile field makes the instance built inside the synchronized
     * block visible to threads that read it without taking the lock.
     */
    public static SOInterface getInstance() {
        if (uniqueInstance == null) {
            synchronized (SOInterface.class) {
                if (uniqueInstance == null) {
                    uniqueInstance = new SOInterface();
                }
            }
        }
        return uniqueInstance;
    }

    protected SOInterface() {
        super();

        // The native side is started with the delegate before any other native call, and the
        // default heap size of 64 is pushed right after.
        SJBeginNative(mDelegate, SJImageUtil.getSJImageUtil());

        setHeapSize(mHeapSize);

        // Native timer requests carry the engine's int handle, so the item is found by reverse
        // lookup before its handler is switched on or off.
        mDelegate.setSJTimerListener(new SJDelegate.SJTimerListener() {
            @Override
            public void OnRequestTimer(final int SOHandle, boolean bOnOff) {
                SOBundle.Item item = mBundle.getItemWithSOHandle(SOHandle);
                item.mHandler.setOperationTimer(bOnOff);
            }
        });
    }

    /**
     * Turns the bundle's exception into a boolean; false means the key is not registered.
     */
    public boolean validateSOHandleKey(long SOHandleKey) {
        boolean ret = true;
        try {
            mBundle.validate(SOHandleKey);
        } catch (IllegalStateException e) {
            ret = false;
        }
        return ret;
    }

    public void setSOViewerListener(long SOHandleKey, SOListener.ViewerListener l) {
        mBundle.getItem(SOHandleKey).mListener = l;
    }

    /**
     * Key whose native context was selected last; setSOHandleKey compares against it to skip
     * repeated switches, and INVALID_HANDLE makes the first call always switch.
     */
    protected static long mSOHandleKey = INVALID_HANDLE;
    protected static int  mHeapSize    = 64;
    protected static int  mLocale      = 1;
    protected static String mBookmarkPath = new String();
    protected static String mTempFolderPath = new String();

    /**
     * Each of these setters stores the value in a static field and forwards it to the native
     * engine at once.
     */
    public void setHeapSize(int heapSize) {
        mHeapSize = heapSize;
        SJSetHeapSize(heapSize);
    }

    public void setLocale(int locale) {
        mLocale = locale;
        SJSetLocale(locale);
    }

    public void setBookmarkPath(String path) {
        mBookmarkPath = path;
        SJSetBookmarkPath(mBookmarkPath);
    }

    public void setTempFolderPath(String path) {
        mTempFolderPath = path;
        SJSetTempFolderPath(mTempFolderPath);
    }

    static SOBundle mBundle = new SOBundle();

    // Switches the native engine context to the one bound to the given key.
    void setSOHandleKey(long SOHandleKey) {
        // Consecutive calls on the same instance send no context action. For an unknown key,
        // getItem throws IllegalStateException before anything is sent.
        if (mSOHandleKey != SOHandleKey) {
            SOBundle.Item item = mBundle.getItem(SOHandleKey);

            // The engine identifies contexts by the native int handle, not by the key.
            SSNSetContext stAction = new SSNSetContext(eSOSetContextMode._SETOFFICECONTEXT);
            stAction.pInHandle = item.mSOHandle;
            SJDoAction(stAction);

            mSOHandleKey = SOHandleKey;
        }
    };

    public void clearAllEngine() {
        SOLog.d(this.getClass().getSimpleName(), "clearAllEngine");

        Set<Long> keys = mBundle.getKeySet();
        // unloadEngine removes entries from the bundle, so iterate over a copy
        for (Long key : new ArrayList<Long>(keys)) {
            unloadEngine(key);
        }
    };

    /**
     * Creates a native context and registers it under the current time in milliseconds. It then
     * selects that context and loads the engine with the given size and the display density. The
     * returned timestamp is the key every later call must pass.
     */
    public long loadEngine(Resources res, int width, int height) {
        SSNSetContext stAction = new SSNSetContext(eSOSetContextMode._CREATEOFFICECONTEXT);
        SJDoAction(stAction);

        long SOHandleCreateTime = System.currentTimeMillis();
        // If createItem throws because 100 items already exist, the exception leaves this method
        // before the engine is loaded.
        mBundle.createItem(SOHandleCreateTime, stAction.pOutHandle);
        // Selecting the new context here makes the following load action target it.
        setSOHandleKey(SOHandleCreateTime);

        // The density comes from the passed Resources, so the engine is set up for that display.
        int dpi = res.getDisplayMetrics().densityDpi;

        SSNLoadEngine action = new SSNLoadEngine(width, height, dpi);
        SJDoAction(action);

        return SOHandleCreateTime;
    }

    public void unloadEngine(long SOHandleKey) {
        // Order matters. The context must be current for the unload. The native handle is read
        // from the item before deleteItem removes it. deleteItem runs last, stopping the timer and
        // dropping the listener.
        setSOHandleKey(SOHandleKey);
        SSNUnloadEngine stAction = new SSNUnloadEngine();
        SJDoAction(stAction);

        SOBundle.Item item = mBundle.getItem(SOHandleKey);
        SSNSetContext stSetContext = new SSNSetContext(eSOSetContextMode._DELETEOFFICECONTEXT);
        stSetContext.pInHandle = item.mSOHandle;
        SJDoAction(stSetContext.nType, stSetContext);

        mBundle.deleteItem(SOHandleKey);
    }

    public void openDocument(Resources res, long SOHandleKey, String path, int width, int height,
            String password, byte[] pBuf, int nBufSize) {
        setSOHandleKey(SOHandleKey);

        // The engine locale is taken from the current resources on every open; the value stored by
        // setLocale is not consulted here.
        int locale = SOLocale.getCurrentLocaleType(res);
        SJSetLocale(locale);

        int bLandScape = SOUtils.isLandScape(res);
        // A path with zero page width and height; openEmptyDocument instead passes a null path, no
        // buffer and an explicit page size.
        SSNOpenDocument action = new SSNOpenDocument(path, width, height,
                bLandScape, pBuf, nBufSize, 0, 0);
        SJDoAction(action);
    };

    public void openEmptyDocument(Resources res, long SOHandleKey, int width, int height,
            int pageWidth, int pageHeight)
    {
        setSOHandleKey(SOHandleKey);

        int locale = SOLocale.getCurrentLocaleType(res);
        SJSetLocale(locale);

        int bLandScape = SOUtils.isLandScape(res);
        SSNOpenDocument action = new SSNOpenDocument(null, width, height, bLandScape, null, 0,
                pageWidth, pageHeight );
        SJDoAction(action);
    };

    /**
     * Only the document is closed; the engine and its key stay registered until unloadEngine.
     */
    public void closeDocument(long SOHandleKey) {
        setSOHandleKey(SOHandleKey);
        SSNCloseDocument action = new SSNCloseDocument();
        SJDoAction(action);
    };


    public void changeScreenSize(long SOHandleKey, Resources res, int w, int h) {
        setSOHandleKey(SOHandleKey);

        int bLandScape = SOUtils.isLandScape(res);
        // Zero is passed for bDontDraw.
        int bDontDraw = 0;
        SSNChangeScreen action = new SSNChangeScreen(w, h, bLandScape, bDontDraw);
        SJDoAction(action);
    };

    public void startSearch(long SOHandleKey, String string, boolean bForward, boolean bMatchCase, boolean bMatchWord) {
        setSOHandleKey(SOHandleKey);

        SSNSearchWord action = new SSNSearchWord(string, bForward, bMatchCase, bMatchWord);
        SJDoAction(action);
    };

    public void endSearch(long SOHandleKey) {
        setSOHandleKey(SOHandleKey);
        SSNSearchEnd action = new SSNSearchEnd();
        SJDoAction(action);
    };

    public void setZoomWithScaleValue(long SOHandleKey, int nScale,
            int eSOReleaseKeyMode, int centerX, int centerY, boolean bStepByStep) {
        setSOHandleKey(SOHandleKey);
        SSNSetZoom action = new SSNSetZoom(eSOSetZoomMode._SETZOOM, nScale,
                eSOReleaseKeyMode);
        // Booleans become the engine's 1/0 integers, and a zoom center is always supplied.
        action.bStepByStep      = bStepByStep ? SOTRUE : SOFALSE;
        action.bHaveZoomCenter  = SOTRUE;
        action.nZoomCenterX     = centerX;
        action.nZoomCenterY     = centerY;

        SJDoAction(action);
    };


    public void setPage(long SOHandleKey, int nPage) {
        setSOHandleKey(SOHandleKey);
        SSNMovePage action = new SSNMovePage(nPage);
        SJDoAction(action);
    };

    public void setInputAction(long SOHandleKey, int eSOInputAction, int xPos, int yPos, int wModifiers) {
        setSOHandleKey(SOHandleKey);
        SSNInputAction action = new SSNInputAction(eSOInputAction, xPos, yPos, wModifiers);
        SJDoAction(action);
    };

    public void getPageThumbnail(long SOHandleKey, int nWidth, int nHeight, int nPage) {
        setSOHandleKey(SOHandleKey);
        SSNPageThumbnail action = new SSNPageThumbnail();
        action.nWidth = nWidth;
        action.nHeight = nHeight;
        action.nPage = nPage;

        SJDoAction(action);
    };

    public void setFlickAction(long SOHandleKey, int nVelocityX, int nVelocityY) {
        setSOHandleKey(SOHandleKey);
        SSNFlickAction action = new SSNFlickAction();
        action.nVelocityX = nVelocityX;
        action.nVelocityY = nVelocityY;

        SJDoAction(action);
    };

    public SOConfigInfo getConfigInfo(long SOHandleKey) {
        setSOHandleKey(SOHandleKey);

        // SJDoAction fills the action's result field in place, so each getter reads the value from
        // the action object after the call returns.
        SSNGetConfig action = new SSNGetConfig();
        SJDoAction(action);

        return action.info;
    };

    public SOScreenInfo getScreenInfo(long SOHandleKey) {
        setSOHandleKey(SOHandleKey);

        SSNGetScreenPos action = new SSNGetScreenPos();
        SJDoAction(action);

        return action.info;
    };

    public String[] getSheetNameList(long SOHandleKey) {
        setSOHandleKey(SOHandleKey);

        SSNGetSheetNameList action = new SSNGetSheetNameList();
        SJDoAction(action);

        return action.szSheetNameList;
    };

    public String getSlideNoteText(long SOHandleKey) {
        setSOHandleKey(SOHandleKey);

        SSNGetSlideNoteText action = new SSNGetSlideNoteText();
        SJDoAction(action);

        return action.szSlideNoteText;
    };

    public void getDocumentInfo(long SOHandleKey) {
        setSOHandleKey(SOHandleKey);

        SSNGetDocumentInfo action = new SSNGetDocumentInfo();
        SJDoAction(action);
    };

    public void loadDocument(long SOHandleKey, String openFilePath, String documentInfo) {
        setSOHandleKey(SOHandleKey);

        SSNLoadFile action = new SSNLoadFile(openFilePath, documentInfo);
        SJDoAction(action);
    };

    public void insertAnnotation(long SOHandleKey, String annotationInfo) {
        setSOHandleKey(SOHandleKey);

        SSNInsertAnnotation action = new SSNInsertAnnotation(annotationInfo);
        SJDoAction(action);
    };

    public void annotationDocument(long SOHandleKey, String saveFilePath) {
        setSOHandleKey(SOHandleKey);

        SSNAnnotationDocument action = new SSNAnnotationDocument(saveFilePath);
        SJDoAction(action);
    };

    public void setAnnotationEnable(long SOHandleKey, boolean bEnable, int nMemoResWidth, int nMemoResHeight) {
        setSOHandleKey(SOHandleKey);

        SSNAnnotationMode action = new SSNAnnotationMode(bEnable?SOTRUE:SOFALSE, nMemoResWidth, nMemoResHeight);
        SJDoAction(action);
    };

    public void setAnnotationType(long SOHandleKey, int eSOAnnotationType) {
        setSOHandleKey(SOHandleKey);

        SSNAnnotationType action = new SSNAnnotationType(eSOAnnotationType);
        SJDoAction(action);
    };

    public void setAnnotationStyle(long SOHandleKey, int nLineStyle, int nLineWidth, int nLineColor, int nFillColor) {
        setSOHandleKey(SOHandleKey);

        SSNAnnotationStyle action = new SSNAnnotationStyle();
        action.nLineStyle = nLineStyle;
        action.nLineWidth = nLineWidth;
        action.nLineColor = nLineColor;
        action.nFillColor = nFillColor;

        SJDoAction(action);
    };

    public void annotationUndoOrRedo(long SOHandleKey, boolean bUndo) {
        setSOHandleKey(SOHandleKey);

        // A bare action whose type alone selects undo or redo.
        SSNBaseAction action = new SSNBaseAction();

        if (bUndo)
            action.nType = eSODoActionType.MSG_ANNOTATION_UNDO;
        else
            action.nType = eSODoActionType.MSG_ANNOTATION_REDO;

        SJDoAction(action);
    };

    public void annotationSave(long SOHandleKey, String szFilePath, boolean bInitStatus) {
        setSOHandleKey(SOHandleKey);

        SSNAnnotationSave action = new SSNAnnotationSave(szFilePath, bInitStatus?1:0);
        SJDoAction(action);
    };

    public void annotationControl(long SOHandleKey, int eSOAnnotationControl, int nSubCmd, Rect rect, String szText) {
        setSOHandleKey(SOHandleKey);

        SSNAnnotationControl action = new SSNAnnotationControl(eSOAnnotationControl);
        action.nSubCmd  = nSubCmd;
        action.rect     = rect;
        action.szText   = szText;
        SJDoAction(action);
    };

    public void annotationControlPlayTime(long SOHandleKey, int nPlaySpeed,
            int nIntervalTime, int nActionTime, int nActionDelayTime) {

        setSOHandleKey(SOHandleKey);

        // One action object is reused. Play speed is always sent; each other value is sent only
        // when nonzero. Example: (2, 0, 500, 0) sends two actions, play speed 2 and then action
        // time 500.
        SSNAnnotationControl action = new SSNAnnotationControl(0);
        action.nCmd = eSOAnnotationControl.ANNOTATION_CTRL_PLAY_SPEED;
        action.nSubCmd = nPlaySpeed;
        SJDoAction(action);

        if (nIntervalTime != 0) {
            action.nCmd = eSOAnnotationControl.ANNOTATION_CTRL_INTERVAL_TIME;
            action.nSubCmd = nIntervalTime;
            SJDoAction(action);
        }

        if (nActionTime != 0) {
            action.nCmd = eSOAnnotationControl.ANNOTATION_CTRL_ACTION_TIME;
            action.nSubCmd = nActionTime;
            SJDoAction(action);
        }

        if (nActionDelayTime != 0) {
            action.nCmd = eSOAnnotationControl.ANNOTATION_CTRL_ACTION_DELAY_TIME;
            action.nSubCmd = nActionDelayTime;
            SJDoAction(action);
        }
    }

    public void annotationExport(long SOHandleKey, String szFilePath) {
        setSOHandleKey(SOHandleKey);

        SSNAnnotationExport action = new SSNAnnotationExport(szFilePath);
        SJDoAction(action);
    };

    public void annotationImport(long SOHandleKey, String szFilePath, boolean bReset) {
        setSOHandleKey(SOHandleKey);

        SSNAnnotationImport action = new SSNAnnotationImport(szFilePath, bReset?1:0);
        SJDoAction(action);
    };

    public void annotationFreedrawPoints(long SOHandleKey, int[] xPoints, int[] yPoints, int count) {
        setSOHandleKey(SOHandleKey);

        SSNAnnotationFreedraw action = new SSNAnnotationFreedraw(xPoints, yPoints, count);
        SJDoAction(action);

    };

    public int[] getModifiedPage(long SOHandleKey) {
        setSOHandleKey(SOHandleKey);

        SSNGetModifiedPage action = new SSNGetModifiedPage();
        SJDoAction(action);

        return action.pPageList;
    };

    public void suspendOrResume(long SOHandleKey, boolean bSuspend) {
        SOLog.d(this.getClass().getSimpleName(), "suspendOrResume bSuspend="
            + (bSuspend?"true." : "false." ) );

        setSOHandleKey(SOHandleKey);

        // The flag is set before the native suspend or resume goes out. While it is true, the
        // item's tick chain stops at its next message. Clearing it does not restart the chain;
        // only a new setOperationTimer(true) does.
        SOBundle.Item item = mBundle.getItem(SOHandleKey);
        item.mIsSuspended = bSuspend;

        SSNThreadAction action = new SSNThreadAction(bSuspend ? eSOControlMode._SUSPEND : eSOControlMode._RESUME );
        SJDoAction(action);
    }

    boolean isSuspended(long SOHandleKey) {
        // Reads the flag without switching the engine context.
        SOBundle.Item item = mBundle.getItem(SOHandleKey);
        return item.mIsSuspended;
    };

    public void redraw(long SOHandleKey) {
        setSOHandleKey(SOHandleKey);
        SSNBaseAction action = new SSNBaseAction();
        action.nType = eSODoActionType.MSG_REDRAW_SCREEN;
        SJDoAction(action);
    };

    /**
     * Runs from the item's Handler and switches context first, because ticks for several instances
     * can interleave with other calls.
     */
    void sendTimerTick(long SOHandleKey) {
        setSOHandleKey(SOHandleKey);
        SSNTimer action = new SSNTimer();
        SJDoAction(action);
    }


    // Dispatches results reported by the native engine to the viewer listener.
    @Override
    public void actionDelegate(int SOHandle, SJDelegate.SsnActionDelegate pAction) {

        // Reverse lookup by native handle, since the engine reports its own int handle rather than
        // the key.
        final SOBundle.Item item = mBundle.getItemWithSOHandle(SOHandle);
        final SOListener.ViewerListener l = item.mListener;
        // Results for an instance with no listener are dropped, as are unrecognized types in the
        // default branch.
        if ( l != null)   {
            switch (pAction.nType)
            {
            case eActionDelegateType.DONE_OPEN_DOCUMENT:
                l.OnOpenDocument(pAction.nSubType);
                break;
            case eActionDelegateType.DONE_LOAD_FILE:
                l.OnLoadFile(pAction.nSubType);
                break;
            case eActionDelegateType.DONE_INSERT_ANNOTATION:
                l.OnInsertAnnotation(pAction.nSubType);
                break;
            case eActionDelegateType.DONE_ANNOTATION_DOCUMENT:
                l.OnAnnotationDocument(pAction.nSubType);
                break;
            case eActionDelegateType.DONE_ANNOTATION_SAVE:
                l.OnAnnotationSave(pAction.nSubType);
                break;
            case eActionDelegateType.DONE_ANNOTATION_IMPORT:
                l.OnAnnotationImport(pAction.nSubType);
                break;
            case eActionDelegateType.DONE_ANNOTATION_EXPORT:
                l.OnAnnotationExport(pAction.nSubType);
                break;
            case eActionDelegateType.DONE_MOVE_PAGE:
                // Each case casts pRetData to the payload type that matches nType, while status
                // codes travel in nSubType.
                SJDelegate.SsnDoneMovePage ret = (SJDelegate.SsnDoneMovePage)pAction.pRetData;
                l.OnPageMove(ret.nCurrentPage, ret.nTotalPage );
                break;
            case eActionDelegateType.DONE_DRAW_BITMAP:
                SJDelegate.SsnDoneDrawBitmap retBmp = (SJDelegate.SsnDoneDrawBitmap)pAction.pRetData;
                l.OnDrawBitmap(retBmp.pImagebuffer);
                break;
            case eActionDelegateType.DONE_PAGETHUMBNAIL:
                // Thumbnails share the bitmap payload type with DONE_DRAW_BITMAP and also pass its
                // nRetVal.
                retBmp = (SJDelegate.SsnDoneDrawBitmap)pAction.pRetData;
                l.OnPageThumbnail(retBmp.pImagebuffer, retBmp.nRetVal );
                break;
            case eActionDelegateType.DONE_SEARCH_WORD:
                SJDelegate.SsnDoneSearchWord retSearch = (SJDelegate.SsnDoneSearchWord)pAction.pRetData;
                l.OnSearchWord(retSearch.nSearchType);
                break;
            case eActionDelegateType.DONE_GET_DOCUMENT_INFO:
                SJDelegate.SsnDoneGetDocumentInfo retDocInfo = (SJDelegate.SsnDoneGetDocumentInfo)pAction.pRetData;
                l.OnGetDocumentInfo(pAction.nSubType, retDocInfo.pDocumentInfo, retDocInfo.pImagebuffer );
                break;
            case eActionDelegateType.DONE_HYPERLINK:
                SJDelegate.SsnDoneHyperlink retDoneHyperlink = (SJDelegate.SsnDoneHyperlink)pAction.pRetData;
                l.OnShowHyperlink(retDoneHyperlink.strText, retDoneHyperlink.strHyperlink);
                break;
            case eActionDelegateType.DONE_COMMENT:
                SJDelegate.SsnDoneComment retDoneComment = (SJDelegate.SsnDoneComment)pAction.pRetData;
                l.OnShowComment(retDoneComment.strComment, retDoneComment.left, retDoneComment.top, retDoneComment.right, retDoneComment.bottom);
                break;
            case eActionDelegateType.DONE_ANNOTATION_STATUS:
                SJDelegate.SsnDoneAnnotationStatus retAnnotationStatus = (SJDelegate.SsnDoneAnnotationStatus)pAction.pRetData;
                l.OnAnnotationStatus(retAnnotationStatus);
                break;
            case eActionDelegateType.DONE_ANNOTATION_CONTROL:
                SJDelegate.SsnDoneAnnotationControl retAnnotationControl =  (SJDelegate.SsnDoneAnnotationControl)pAction.pRetData;
                l.OnAnnotationControl(retAnnotationControl.mCmd, pAction.nSubType);
                break;
            case eActionDelegateType.DONE_ANNOTATION_TYPE:
                SJDelegate.SsnDoneAnnotationType retAnnotationType = (SJDelegate.SsnDoneAnnotationType)pAction.pRetData;
                l.OnAnnotationTypeResult(pAction.nSubType, retAnnotationType.eSOAnnotationType);
                break;
            case eActionDelegateType.DONE_ANNOTATION_SAVE_DATA:
                SJDelegate.SsnDoneAnnotationSaveData retAnnotationSave = (SJDelegate.SsnDoneAnnotationSaveData)pAction.pRetData;
                l.OnAnnotationSaveData(retAnnotationSave.pData,retAnnotationSave.nDataSize);
                break;
            case eActionDelegateType.DONE_ANNOTATION_PLAY:
                // Play progress reuses the annotation status payload type.
                SJDelegate.SsnDoneAnnotationStatus retPlayProgress = (SJDelegate.SsnDoneAnnotationStatus)pAction.pRetData;
                l.OnAnnotationPlay(pAction.nSubType, retPlayProgress);
                break;
            default:
                break;
            }
        }
    }
};
