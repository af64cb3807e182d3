/*
 * Turns engine action results into Java objects and listener calls. createSsnActionDelegate builds
 * an SsnActionDelegate whose pRetData holds a result object chosen by action type. That object's
 * buffers, such as bitmaps or arrays, are sized from the width and height arguments.
 * actionDelegate then routes a filled-in action to either the timer listener or the action
 * listener; both listeners stay null until their setters run. Construction also scans
 * /system/fonts/ once and stores an ordered, filtered list of font paths in mSystemFontPaths.
 */
package com.ixvato.soffice.sjinterface.impl;

import android.graphics.Bitmap;

import com.ixvato.soffice.option.SOOption;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SJDelegate {

    // Engine -> Java
    private ActionDelegateListener  mListener = null;
    /**
     * Receives only DONE_REQUEST_TIMER actions; every other type goes to mListener.
     */
    private SJTimerListener         mTimerListener = null;

    /**
     * Filled once by the constructor: priority fonts first, then the rest of /system/fonts/, with
     * ignored names removed.
     */
    private String[]                mSystemFontPaths = null;
    /**
     * Priority names are tried in list order and matched case-insensitively as substrings of file
     * names; the Japanese list is used when SOOption.FOR_JAPAN_FONT is set.
     */
    private String[]                standardPriorityfont = {"DroidSansFallBack", "DroidSans"};
    private String[]                japanesePriorityfont = {"droidsansjapanese", "DroidSansFallBack", "DroidSans"};

    /**
     * Any file whose name contains one of these, ignoring case, is dropped from the result, even
     * if it was a priority match; a short entry such as "it" removes every name containing those
     * two letters in a row.
     */
    String[] ignoreString = {"times", "androidclock", "clockopia", "bold", "code2000", "italic", "ebook", "iris"
    , "subset", "it", "light", "medium", "helveticaregular", "helveticaul","Oblique"};

    /**
     * Matched as a suffix rather than a substring, with the dot acting as a regex wildcard:
     * "droidsans.ttf" is dropped, but "droidsansfallback.ttf" is not.
     */
    String[] ignoreFontFile = {"DroidSans.ttf"};

    SJDelegate()
    {
        super();
        // The font scan runs here, so each SJDelegate reads /system/fonts/ once, at construction.
        MakeSystemFontFileNames();
    }

    /**
     * Preallocates the result object for nType; width and height mean different things per type.
     * They give the pixel size for bitmap results, the slot count for annotation status and play,
     * the command for annotation control, and the byte size for annotation save data. Only
     * pRetData is set here; nType, nSubType and nAction keep their default of 0 until the caller
     * fills them.
     */
    SsnActionDelegate createSsnActionDelegate(int nType, int width, int height, Object obj)
    {
        // The result classes are non-static inner classes, so they are created through this
        // SJDelegate instance.
        SsnActionDelegate actionDelegate = new SsnActionDelegate();
        SsnReturnBase pSubData = null;
        switch(nType) {
            case eActionDelegateType.DONE_MOVE_PAGE:
                pSubData = new SsnDoneMovePage();
                break;
            case eActionDelegateType.DONE_DRAW_BITMAP:
                pSubData = new SsnDoneDrawBitmap(width, height);
                break;
            case eActionDelegateType.DONE_CHANGE_SCREEN:
                pSubData = new SsnDoneChangeScreen();
                break;
            case eActionDelegateType.DONE_SEARCH_WORD:
                pSubData = new SsnDoneSearchWord();
                break;
            case eActionDelegateType.DONE_PRINT_DOCUMENT:
                pSubData = new SsnDonePrintDocument(width, height);
                break;
            // Thumbnails reuse the draw-bitmap result, so a width by height RGB_565 bitmap is
            // allocated for them too.
            case eActionDelegateType.DONE_PAGETHUMBNAIL:
                pSubData = new SsnDoneDrawBitmap(width, height);
                break;
            case eActionDelegateType.DONE_SET_BOOKMARK:
                pSubData = new SsnDoneSetBookmark();
                break;
            case eActionDelegateType.DONE_GET_DOCUMENT_INFO:
                pSubData = new SsnDoneGetDocumentInfo(width, height);
                break;
            case eActionDelegateType.DONE_ANNOTATION_TYPE:
                pSubData = new SsnDoneAnnotationType();
                break;
            case eActionDelegateType.DONE_ANNOTATION_STATUS:
                pSubData = new SsnDoneAnnotationStatus(width);
                break;
            case eActionDelegateType.DONE_ANNOTATION_CONTROL:
                pSubData = new SsnDoneAnnotationControl(width);
                break;
            case eActionDelegateType.DONE_COMMENT:
                pSubData = new SsnDoneComment();
                break;
            case eActionDelegateType.DONE_HYPERLINK:
                pSubData = new SsnDoneHyperlink();
                break;
            // Play reuses the status result, with width as the number of SOObjectInfo slots.
            case eActionDelegateType.DONE_ANNOTATION_PLAY:
                pSubData = new SsnDoneAnnotationStatus(width);
                break;
            case eActionDelegateType.DONE_ANNOTATION_SAVE_DATA:
                pSubData = new SsnDoneAnnotationSaveData(width);
                break;
            // Types with no result class, such as DONE_OPEN_DOCUMENT or DONE_REQUEST_TIMER, leave
            // pRetData null.
            default:
                break;
        }
        actionDelegate.pRetData = pSubData;

        return actionDelegate;
    }

    void actionDelegate(int SOHandle, SsnActionDelegate pAction)
    {
        // Timer requests go only to mTimerListener and never reach mListener, whether or not
        // mListener is set.
        if(pAction.nType == eActionDelegateType.DONE_REQUEST_TIMER)
        {
            mTimerListener.OnRequestTimer(SOHandle, pAction.nSubType == 0 ? false : true);
        }
        else if(mListener != null) {
            mListener.actionDelegate(SOHandle, pAction);
        }
    }

    public void setActionDelegate(ActionDelegateListener aListener) {
        mListener = aListener;
    }

    public void setSJTimerListener(SJTimerListener aListener) {
        mTimerListener = aListener;
    }

    public interface ActionDelegateListener {
        void actionDelegate(int SOHandle, SsnActionDelegate pAction);
    }

    public interface SJTimerListener {
        void OnRequestTimer(final int SOHandle, final boolean bStart);
    }

    /**
     * Interface constants are implicitly public, static and final. The codes fall into separate
     * ranges: 0 to 18, 0x50 to 0x54, and 0x700 to 0x713, with DONE_MAX at 65535 (0xFFFF). Values
     * must stay distinct, because createSsnActionDelegate switches on them and duplicate case
     * labels do not compile.
     */
    public interface eActionDelegateType {
        static final int DONE_MAX = 65535;

        /**
         * Initialize action type
         */
        static final int DONE_LOAD_ENGINE = 0;

        /**
         * Uninitialize action type
         */
        static final int DONE_UNLOAD_ENGINE = 1;

        /**
         * This type called when an open document action is completed
         */
        static final int DONE_OPEN_DOCUMENT = 2;

        /**
         * This action type indicates the document is closed already
         */
        static final int DONE_CLOSE_DOCUMENT = 3;

        /**
         * This action type indicates the page moves complete
         */
        static final int DONE_MOVE_PAGE = 4;

        /**
         * This action type requests drawing bitmap.
         */
        static final int DONE_DRAW_BITMAP = 5;

        /**
         * Requests a timer; a non-zero sub type starts it
         */
        static final int DONE_REQUEST_TIMER = 6;

        /**
         * This type called when an change screen size action is complete
         */
        static final int DONE_CHANGE_SCREEN = 7;

        /** This type called when a search action is complete*/
        static final int DONE_SEARCH_WORD = 8;

        /**
         * This type called when a print document action is completed
         */
        static final int DONE_PRINT_DOCUMENT = 9;

        /**
         * This type called when a set book mark action is complete
         */
        static final int DONE_SET_BOOKMARK = 10;

        /**
         * This action type is called when an occurred execution is aborted
         */
        static final int DONE_ABORT_ACTION = 11;

        /**
         * This action type is called when a password is required, such as opening a
         * password protected document
         */
        static final int DONE_REQUEST_PASSWORD = 12;

        /**
         * This type called when a derive thumbnail image action is completed
         */
        static final int DONE_PAGETHUMBNAIL = 13;

        static final int DONE_COMMENT = 14;

        /**
         * This type called when a hyperlink is found
         */
        static final int DONE_HYPERLINK = 15;

        static final int DONE_SHOW_PDF_ANNOTATION = 16;

        static final int DONE_PAGETHUMBNAIL_EX = 17;

        /**
         * This type called when a total load action is completed
         */
        static final int DONE_TOTAL_LOAD_COMPLETE = 18;

        static final int DONE_GET_POSITION_INFO = 0x700;

        static final int DONE_GET_DOCUMENT_INFO = 0x701;

        static final int DONE_LOAD_FILE = 0x702;

        /** This type called when an Insert annotation action is complete*/
        static final int DONE_INSERT_ANNOTATION = 0x703;

        static final int DONE_ANNOTATION_DOCUMENT = 0x704;
        /** This type called when an Get Annotation mode action is complete.
         */
        static final int DONE_ANNOTATION_MODE = 0x705;

        static final int DONE_ANNOTATION_TYPE = 0x706;

        static final int DONE_ANNOTATION_STYLE = 0x707;

        static final int DONE_ANNOTATION_UNDO = 0x708;

        static final int DONE_ANNOTATION_REDO = 0x709;

        static final int DONE_ANNOTATION_SAVE = 0x70A;

        static final int DONE_ANNOTATION_STATUS = 0x70B;

        static final int DONE_ANNOTATION_CONTROL = 0x70C;

        static final int DONE_ANNOTATION_EXPORT = 0x70D;

        static final int DONE_ANNOTATION_IMPORT = 0x70E;

        static final int DONE_ANNOTATION_FREEDRAW = 0x70F;

        static final int DONE_EDITCOPY = 0x0051;

        static final int DONE_EDITCUT = 0x0052;

        static final int DONE_EDITPASTE = 0x0053;

        static final int DONE_SAVE_DOCUMENT = 0x0054;

        static final int DONE_OBJECT_POINTS = 0x0050;

        static final int DONE_ANNOTATION_SAVE_DATA = 0x0710;

        static final int DONE_GET_MODIFIED_PAGE = 0x0711;

        static final int DONE_ANNOTATION_PLAY = 0x0712;

        static final int DONE_ANNOTATION_INFO = 0x0713;
    }

    public class SsnActionDelegate {
        /** The action type.*/
        public int nType;
        /** The sub type of ActionType.*/
        public int nSubType;
        /** The action arg.*/
        public int nAction;
        /** The pointer to return data.*/
        public SsnReturnBase pRetData;
    }

    public abstract class SsnReturnBase {
    }

    public class SsnDoneMovePage extends SsnReturnBase{
        /** current page.*/
        public int nCurrentPage;
        /** total page.*/
        public int nTotalPage;
    }

    public class SsnDoneDrawBitmap extends SsnReturnBase{
        /** bitmap width.*/
        public int nWidth;
        /** bitmap height.*/
        public int nHeight;
        /** result value.*/
        public int nRetVal;
        /** reserved.*/
        public int nReserved;
        /** bitmap (type : android.graphics.Bitmap).*/
        public Bitmap pImagebuffer;

        /**
         * A bitmap is allocated only when both sizes are non-zero; RGB_565 uses 2 bytes per pixel,
         * so 800 by 600 takes 960,000 bytes. On OutOfMemoryError the trace is printed and
         * pImagebuffer stays null, so users of this object must allow for a missing bitmap.
         */
        SsnDoneDrawBitmap(int width, int height)
        {
            if(width != 0 && height != 0) {
                try {
                    pImagebuffer = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public class SsnDoneChangeScreen extends SsnReturnBase{
        /** width.*/
        public int nWidth;
        /** height.*/
        public int nHeight;
    }

    public class SsnDoneSearchWord extends SsnReturnBase{
        /** search type.*/
        public int nSearchType;
        /** search text.*/
        public String pSearchText;
        /** current page.*/
        public int nCurrentPage;
        /** total page.*/
        public int nTotalPage;
        /** replace all count.*/
        public int nReplaceAllCnt;
    }

    public class SsnDonePrintDocument extends SsnReturnBase{
        /** image width.*/
        public int nImgWidth;
        /** image height.*/
        public int nImgHeight;
        /** print page count.*/
        public int nPrintPageCount;
        /** saved image path.*/
        public String pImageFile;
        /** Print page number.*/
        public int nPageNumber;
        /** Print Zoom Scale .*/
        public int nZoomScale;
        /** Bitmap data (type : android.graphics.Bitmap).*/
        public Bitmap pImagebuffer;

        /**
         * Allocates like SsnDoneDrawBitmap, but also catches any Exception from createBitmap,
         * leaving pImagebuffer null in that case.
         */
        SsnDonePrintDocument(int width, int height)
        {
            if(width != 0 && height != 0) {
                try {
                    pImagebuffer = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * nResult is package-private, unlike the public fields of the other result classes, so only
     * code in this package can read it.
     */
    public class SsnDoneSetBookmark extends SsnReturnBase{
        /** action result.*/
        int nResult;
    }

    public class SsnDoneGetDocumentInfo extends SsnReturnBase{
        /** width.*/
        public int nWidth;
        /** height.*/
        public int nHeight;
        /** doc info size.*/
        public int nInfoSize;
        /** reserved.*/
        public int nReserved;
        /** doc info.*/
        public String pDocumentInfo;
        /** page thumbnail image.(type : android.graphics.Bitmap) */
        public Bitmap pImagebuffer;

        /**
         * No zero check is made here: a width or height of 0 makes createBitmap throw
         * IllegalArgumentException, which the Exception catch absorbs, leaving pImagebuffer null.
         */
        SsnDoneGetDocumentInfo(int width, int height)
        {
            try {
                pImagebuffer = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public class SsnDoneAnnotationType extends SsnReturnBase{
        /** result.*/
        public int eSOAnnotationType;
    }

    public class SsnDoneHyperlink extends SsnReturnBase{
        /** hyperlink string value*/
        public String strHyperlink;
        /** label string value*/
        public String strText;
    }

    public class SsnDoneComment extends SsnReturnBase{
        /** comment string value*/
        public String strComment;
        public int bottom = 0;
        public int right = 0;
        public int top = 0;
        public int left = 0;
    }

    public class SsnDoneAnnotationControl extends SsnReturnBase{
        public int mCmd;

        /**
         * Stores the value that createSsnActionDelegate passes as width.
         */
        public SsnDoneAnnotationControl(int nCmd) {
            super();
            this.mCmd = nCmd;
        }
    }

    public class SsnDoneAnnotationStatus extends SsnReturnBase{
        /** object count*/
        public int nObjCount;
        public SOObjectInfo[] pObjInfo;
        public int nID;
        public int nType;
        public int nStatus;
        public SOObjectInfo  rcBounds;
        public String szText;

        /**
         * Every slot is filled with an empty SOObjectInfo, so the object's fields can be written
         * without null checks. A count of 0 gives an empty array, and a negative count throws
         * NegativeArraySizeException.
         */
        public SsnDoneAnnotationStatus(int nObjCount) {
            super();
            this.nObjCount = nObjCount;
            pObjInfo = new SOObjectInfo[this.nObjCount];
            for(int i=0; i<pObjInfo.length; i++) {
                pObjInfo[i] = new SOObjectInfo();
            }
            rcBounds = new SOObjectInfo();
        }

        /**
         * A non-static inner class, so each instance is tied to its enclosing status object.
         */
        public class SOObjectInfo {
            public int id;
            public int type;
            public int page;
            public int left;
            public int top;
            public int clipLeft;
            public int clipTop;
            public String szText;
        }
    }

    public class SsnDoneAnnotationSaveData extends SsnReturnBase{
        public byte [] pData = null;
        public int      nDataSize = 0 ;

        /**
         * The buffer exists only for a positive size, yet nDataSize keeps the given value, so a
         * size of 0 gives a null pData with nDataSize 0.
         */
        public SsnDoneAnnotationSaveData(int nSize) {
            super();
            if( nSize > 0 ) pData = new byte [nSize];

            nDataSize = nSize;
        }
    }

    /**
     * Builds the path list in three passes. First come priority matches in priority-list order,
     * then every remaining file in listFiles order, and finally ignored names are removed; the
     * contains checks keep each path at most once. For example, with the standard list,
     * "DroidSansFallback.ttf" matches the first priority name and is placed first, while
     * "DroidSans.ttf" matches the second but is later removed by ignoreFontFile.
     */
    private void MakeSystemFontFileNames() {

        List<String> fontPaths = new ArrayList<String>();
        // The directory is fixed, so the result reflects only the fonts present there when the
        // constructor runs.
        File fontsDir = new File("/system/fonts/");
        File[] allList = fontsDir.listFiles();

        int nAllListSize = allList.length;
        List<String> fontPriorityList = new ArrayList<String>();

        if(SOOption.FOR_JAPAN_FONT) {
            for(String fontpriority : japanesePriorityfont) {
                fontPriorityList.add(fontpriority);
            }
        } else {
            for(String fontpriority : standardPriorityfont) {
                fontPriorityList.add(fontpriority);
            }
        }

        // priority fonts go first
        for(String strPriorityfont : fontPriorityList)
        {
            // A file matching several priority names is added under the first one only, because
            // later checks find its path already listed.
            for (File font : allList) {
                String fontName = font.getName();
                fontName = fontName.toLowerCase();
                // Names are lowercased and the pattern also carries (?i), so entries with
                // capitals, such as "DroidSansFallBack" or "Oblique", still match. Entries are
                // inserted into the regex as is, so characters such as a dot act as regex syntax.
                if(fontName.matches("(?i).*"+strPriorityfont+".*")) {
                    if (font.getAbsolutePath() != null && !fontPaths.contains(font.getAbsolutePath())) {
                        fontPaths.add(font.getAbsolutePath());
                    }
                }
            }
        }

        // Appends every file not yet listed, keeping the priority entries at the front.
        for (File font : allList) {
            if (font.getAbsolutePath() != null && !fontPaths.contains(font.getAbsolutePath())) {
                fontPaths.add(font.getAbsolutePath());
            }
        }

        // drop fonts matching the ignore lists
        for (int i = 0; i < nAllListSize; i++) {
            // Only paths still in the list are checked; ArrayList.remove shifts later entries
            // down, so the remaining paths keep their relative order.
            if(fontPaths.contains(allList[i].getAbsolutePath())) {
                String fontName = allList[i].getName();
                fontName = fontName.toLowerCase();
                boolean bMatch = false;
                for(String strIgnore : ignoreString)
                {
                    if (fontName.matches("(?i).*" + strIgnore + ".*")) {
                        bMatch = true;
                        break;
                    }
                }

                for(String strIgnoreFile : ignoreFontFile)
                {
                    if (fontName.matches("(?i).*" + strIgnoreFile)) {
                        bMatch = true;
                        break;
                    }
                }
                // One match in either ignore list is enough to drop the file.
                if(bMatch) {
                    if(allList[i].getAbsolutePath() != null) {
                        fontPaths.remove(allList[i].getAbsolutePath());
                    }
                }
            }
        }

        // Only this method assigns mSystemFontPaths, copying the list into the array in the same
        // order.
        int nFontSize = fontPaths.size();
        mSystemFontPaths = new String[nFontSize];
        for(int i=0; i<nFontSize; i++)
        {
            mSystemFontPaths[i] = fontPaths.get(i);
        }
    }
}
