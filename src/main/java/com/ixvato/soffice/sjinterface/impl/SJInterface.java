/*
 * Binds Java to the native "soffice" library: the static block loads it, the native methods pass
 * in paths, heap size, locale and a start-up delegate, and SJDoAction carries requests to the
 * engine. A request is an object. A caller builds an SSN* subclass of SSNBaseAction, whose
 * constructor stores a MSG_ code from eSODoActionType in nType. The caller then sets any remaining
 * public fields and passes the object to SJDoAction, which forwards nType and the object to the
 * native overload. The many e* interfaces only hold int codes for those fields and for results.
 * Apart from SOConfigInfo, the action and holder classes are non-static inner classes, so each
 * needs an SJInterface instance to be constructed.
 */
package com.ixvato.soffice.sjinterface.impl;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Provides the Java interface to the native soffice library
 *
 */
public abstract class SJInterface implements SJDelegate.ActionDelegateListener {

    /**
     * Limits exposed as plain static ints rather than constants. They are not final, so an
     * assignment from any code changes the value for every later reader, and they are not
     * compile-time constants that would be inlined into callers.
     */
    public static int SO_MAX_PATH               = 1024;
    public static int SO_SEARCH_LENGTH          = 128;
    public static int SO_PASSWORD_LENGTH        = 255;
    public static int SO_SHEETNAME_LENGTH       = 31;

    static {
        // Runs once when the class is initialized, before any native method here can be linked. If
        // the library cannot be found, the UnsatisfiedLinkError propagates out of class
        // initialization and later uses of the class fail too.
        System.loadLibrary("soffice");
    }

    /**
     * Result codes; interface fields are implicitly public static final. Most failures are
     * negative, success is 1, SO_ERR_INTERNAL is 0, and the truncation and repair values are
     * positive hex bits. A check such as result < 0 therefore misses SO_ERR_INTERNAL, and result >
     * 0 also matches the truncation values. SO_ERR_REPAIRED_PAGE 0x30 is exactly
     * SO_ERR_PAGE_TRUNCATED 0x10 | SO_ERR_DOCUMENT_TRUNCATED 0x20.
     */
    public interface eSOErrorType
    {
        public final int SO_ERR_INTERNAL    =  0;		// Internal error
        public final int SO_ERR_MEMORY	    = -1;
            // When some failure occurs in allocating memory in rendering engine
        public final int SO_ERR_UNSUPPORTED_VERSION	= -2;
            // Current version does not support this format of file
        public final int SO_ERR_UNSUPPORTED_TYPE = -3;
            // Current version does not support this type of file(ex. EMF, WMF, ...)
        public final int SO_ERR_CORRUPT_FILE	= -4;
            // Corrupted file. Cannot repair
        public final int SO_ERR_DOCUMENT_TRUNCATED	= 0x00000020;
            // In this case, process is continue.
        public final int SO_ERR_PAGE_TRUNCATED = 0x00000010;
            // In this case, process is continue. Printing will be stop.
        public final int SO_ERR_REPAIRED_PAGE = 0x00000030;
        public final int SO_ERR_PASSWORD_DOC	= -5;
            // Tries to open password encrypted file without passing the password
            // or Wrong password
        public final int SO_ERR_LONG_TIME = -6;
            // Processing takes too long
        public final int SO_ERR_DOC_EDIT_PROTECT = -7;
        public final int SO_ERR_INITIALIZE_FONT	= -8;
        public final int SO_ERR_INITIALIZE_MEMORY = -9;
        public final int SO_ERR_PROCESS_SUCCESS = 1;

        // Save file error
        public final int SO_ERR_FILE_CREATE	= -16;
            // Create File Failure
        public final int SO_ERR_FILE_WRITE	= -17;
            // writting to file failure
        public final int SO_ERR_FILE_STORAGE		= -18;
            // cannot store document because storage is full
        public final int SO_ERR_FILE_NOT_MODEFIED		= -19;
            // try to save when it was not modified
        public final int SO_ERR_FILE_USING		= -20;
            // file is in use
        public final int SO_ERR_FILE_READONLY	= -21;
            // file is read only

        public final int SO_ERR_INVALID_FORMULA	= -22;
         //when try to save the file broken formula or linking.
        public final int SO_ERR_MISS_OBJECT							= -23;
        public final int SO_ERR_WRONG_PASSWORD						= -24;
         // PDF specific Error codes.
        public final int SO_ERR_THERE_IS_NO_PAGE_PDF_EXPORT			= -25;
        public final int SO_ERR_ADD_FAIL_PDF_EXPORT         = -32;
        public final int SO_ERR_UNSUPPORTED_ENCRYPTION_TYPE = -33;

        /**
         * Codes are not listed in numeric order: -35 comes before -34, and -26 through -31 are not
         * defined here. Look a code up by value, never by its neighbour's position.
         */
        public final int SO_ERR_TEMP_FOLDER_PATH            = -35;

        public final int SO_ERR_UNUSED_COMMAND_AS_CELL_MULTISELECTION = -34;
    }

    /**
     * Set-up status codes kept apart from eSOErrorType. Success is 1 as there, failures start at
     * -256 with -260 not defined, and SO_INIT_ERR_MAX 0xFFFF is 65535, so the set spans both
     * signs.
     */
    public interface eSOInitErrorType
    {
        public final int SO_INIT_ERR_NONE               = 1;
        public final int SO_INIT_ERR_DONOT_INITIALIZE   = -256;
        public final int SO_INIT_ERR_ISNOT_OPERATED     = -257;
        public final int SO_INIT_ERR_SUSPEND            = -258;
        public final int SO_INIT_ERR_INVALID_ACTION     = -259;
        public final int SO_INIT_ERR_NOTPUT_INQUEUE     = -261;
        public final int SO_INIT_ERR_ETC                = -262;
        public final int SO_INIT_ERR_UNKNOWN_TYPE       = -263;
        public final int SO_INIT_ERR_ZIP_TYPE           = -264;
        public final int SO_INIT_ERR_MAX                = 0xFFFF;
    }

    /**
     * A mutable rectangle of four ints. Because it is a non-static inner class, each instance
     * holds a reference to its SJInterface and is created as outer.new SOIRect().
     */
    public class SOIRect
    {
    	public int left;
    	public int top;
    	public int right;
    	public int bottom;
    }

    /**
     * Outcome of a replace: none, exactly one, or every match. The values form a plain 0-2
     * sequence and are not flags.
     */
    public interface eSOReplaceType
    {
        public final int NO_REPLACE = 0;
         // 바뀐경우없음.
        public final int ONE_REPLACE = 1;
         // 한개만 바꿈.
        public final int ALL_REPLACE = 2;
         // 전체바꿈.
    }

    /**
     * Created during field initialization, which Java runs before the constructor body. mDelegate
     * is therefore non-null when the constructor registers this instance on it, and subclasses
     * reach it through protected access.
     */
    protected SJDelegate mDelegate = new SJDelegate();

    public SJInterface()
    {
        // This object is handed to the delegate before any subclass constructor body has run, so
        // at that moment subclass fields still hold their default values.
        mDelegate.setActionDelegate(this);
    }

    /**
     * Builds an SSNGetConfig only to take its freshly allocated info object. No action is sent, so
     * every field of the returned SOConfigInfo is 0. Constructing the inner class uses this
     * instance as its outer object.
     */
    public SOConfigInfo createSOConfigInfo()
    {
        SSNGetConfig param = new SSNGetConfig();
        return param.info;
    }

    /**
     * Native start-up that hands over a delegate and an SJImageUtil. Being protected, it is
     * callable from this class, from subclasses and from code in the same package.
     */
    protected native void SJBeginNative(SJDelegate delegate, SJImageUtil imageUtil);

    /**
     * The four native setters below each take one value and return void, so none of them reports
     * failure through a return value.
     */
    public native void SJSetBookmarkPath(String path);

    public native void SJSetHeapSize(int size);

    public native void SJSetLocale(int locale);

    public native void SJSetTempFolderPath(String path);

    // Scroll type flag
    public interface eSOScrollType
    {
        /**
         * The values are distinct single bits, so they combine with |: AUTO_SCREEN_SCROLL |
         * AUTO_PAGE_SCROLL is 0x5. DEFAULT_SCROLL 0 has no bit set.
         */
        public final int DEFAULT_SCROLL = 0;
        // 기본 옵션
        public final int AUTO_SCREEN_SCROLL	    = 0x00000001;
        // AutoHScroll - 커서 아웃일때 마우스에 따른 스크롤
        public final int AUTO_WRAP_SCROLL	    = 0x00000002;
        // AutoWrap - 한 행이 화면을 넘어갈 때 다음 행으로 넘어 가는 기능
        public final int AUTO_PAGE_SCROLL	    = 0x00000004;
        // AutoPageScroll- 스크롤할때 커서가 현재 페이지에 고정되게 하는 기능
        public final int AUTO_FLICK_PAGE_SCROLL	= 0x00000008;
        // Flick 설정
    }

    // Set Font type
    public interface eSOFontType
    {
        /**
         * Says how a font is supplied: 0 for a file path, 1 for a memory handle.
         */
        public final int FONTTYPE_FILE		= 0;
        // File path
        public final int FONTTYPE_MEMORY	= 1;
        // Memory handle
    }

    // Change Screen
    public interface eSOScreenType
    {
        /**
         * Fit modes are numbered from 1, so 0 names no mode here. MAX_SCREEN 255 lies well above
         * the 1-4 range as a bound.
         */
        public final int FIT_ON_WIDTH	= 1;
        // 화면 너비에 맞춤
        public final int FIT_ON_HEIGHT	= 2;
         // 화면 높이에 맞춤
        public final int FIT_ON_ORIGINAL	= 3;
         // 원래 크기에 맞춤
        public final int FIT_ON_SCREEN	= 4;
         // 작은 수 맞춤(Default)
        public final int MAX_SCREEN = 255;
    }

    /**
     * Timer slot ids run 0-2. ST_TIMER_MAX 3 equals the number of slots, which suits an array size
     * or loop bound rather than use as a timer id.
     */
    public interface eSOTimerID
    {
        public final int ST_TIMER_DEFAULT   = 0;
        public final int ST_TIMER_SLIDESHOW = 1;
        public final int ST_TIMER_FLICK     = 2;
        public final int ST_TIMER_MAX       = 3;
        // max
    }

    /**
     * Action type codes. Each SSN* constructor stores one in nType, and SJDoAction(SSNBaseAction)
     * passes it as the first native argument. The numbering is not contiguous: 0-29, then 80-89,
     * 96-105, 112-115 and 1792-1809 (0x700-0x711), with MSG_MAX 0xFFFF above them all.
     */
    public interface eSODoActionType
    {
        public final int MSG_LOAD_ENGINE        = 0;
        public final int MSG_UNLOAD_ENGINE      = 1;
        public final int MSG_OPEN_DOCUMENT      = 2;
        public final int MSG_CLOSE_DOCUMENT     = 3;
        public final int MSG_MOVE_PAGE          = 4;
        public final int MSG_SET_ZOOM           = 5;
        public final int MSG_SET_SCROLL         = 6;
        public final int MSG_SET_BOOKMARK       = 7;
        public final int MSG_PRINT_DOCUMENT     = 8;
        public final int MSG_CHANGE_SCREEN      = 9;
        public final int MSG_SEARCH_WORD        = 10;	// Search Word
        public final int MSG_SEARCH_END         = 11;	// Search End
        public final int MSG_TIMER              = 12;
        public final int MSG_THREAD_ACTION      = 13;
        public final int MSG_REDRAW_SCREEN      = 14;
        public final int MSG_PAGETHUMBNAIL      = 15;
        public final int MSG_FLICK_ACTION       = 16;
        public final int MSG_INPUT_ACTION       = 17;
        public final int MSG_GET_CONFIG         = 18;
        public final int MSG_GET_SCREENPOS      = 19;	// 해당위치 위치 정보
        public final int MSG_SET_CONTEXT        = 20;	// context 생성/삭제/교체
        public final int MSG_GET_SHEETNAME_LIST = 21;
        public final int MSG_GET_SLIDENOTE_TEXT = 22;
        public final int MSG_GET_PDF_BOOKMARKS  = 23;
        public final int MSG_GOTO_PDF_BOOKMARK  = 24;
        public final int MSG_HAS_PDF_ANNOTATION = 25;
        public final int MSG_SHOW_PDF_ANNOTATION = 26;
        public final int MSG_GOTO_POSITION      = 27;
        public final int MSG_PAGETHUMBNAIL_EX   = 28;
         // 기존 PAGETHUMBNAIL에서 압축 썸네일을 지원하도록 확장
        public final int MSG_PROPERTIES         = 29;
        /**
         * This block and the one from MSG_GET_STATUS_INFO onward are declared out of numeric
         * order. Check any new code against all of them, because the compiler does not reject two
         * constants with the same value.
         */
        public final int MSG_GET_POSITION_INFO  = 1792;
        public final int MSG_GET_DOCUMENT_INFO  = 1793;
        public final int MSG_LOAD_FILE          = 1794;
        public final int MSG_INSERT_ANNOTATION  = 1795;
        public final int MSG_ANNOTATION_DOCUMENT = 1796;
        public final int MSG_ANNOTATION_MODE = 1797;
        public final int MSG_ANNOTATION_TYPE = 1798;
        public final int MSG_ANNOTATION_STYLE = 1799;
        public final int MSG_ANNOTATION_UNDO = 1800;
        public final int MSG_ANNOTATION_REDO = 1801;
        public final int MSG_ANNOTATION_SAVE = 1802;
        public final int MSG_ANNOTATION_STATUS = 1803;
        public final int MSG_ANNOTATION_CONTROL = 1804;
        public final int MSG_ANNOTATION_EXPORT = 1805;
        public final int MSG_ANNOTATION_IMPORT = 1806;
        public final int MSG_ANNOTATION_FREEDRAW = 1807;
        public final int MSG_GET_MODIFIED_PAGE = 1808;
        public final int MSG_ANNOTATION_INFO = 1809;
        public final int MSG_GET_STATUS_INFO = 80;
        public final int MSG_GET_STRING = 81;
        public final int MSG_VIEW_MODE = 82;
        public final int MSG_EDIT_MODE = 83;
        public final int MSG_EDIT_COPY = 84;
        public final int MSG_EDIT_CUT  = 85;
        public final int MSG_EDIT_PASTE = 86;
        public final int MSG_GET_CELL_INFO = 87;
        public final int MSG_MARK_SELECT = 88;
        public final int MSG_UNDO = 89;
        public final int MSG_REDO = 96;
        public final int MSG_SAVE_DOCUMENT = 97;
        public final int MSG_SAVE_DOCUMENT_END = 98;
        public final int MSG_GETFONT = 99;
        public final int MSG_SETFONT = 100;
        public final int MSG_GETPARAATT = 101;
        public final int MSG_SETPARAATT = 102;
        public final int MSG_CALC_SORT = 103;
        public final int MSG_CALC_GET_SORT_RANGE = 104;
        public final int MSG_CALC_GET_SORT_KEYS = 105;
        public final int MSG_CALC_GET_FORMAT = 112;
        public final int MSG_CALC_ALIGNMENT = 113;
        public final int MSG_CALC_GET_COMMENT_TEXT = 114;
        public final int MSG_CALC_AUTO_FIT = 115;
        public final int MSG_MAX                = 0xFFFF;
        // max
    }

    /**
     * Base of every action object; it carries only nType. Implementing eSODoActionType lets
     * subclasses name the MSG_ codes unqualified. A bare instance keeps nType 0, which is
     * MSG_LOAD_ENGINE, so SJDoAction would send 0 for any subclass that left nType unset.
     */
    public class SSNBaseAction implements eSODoActionType
    {
        public int nType;

        public SSNBaseAction()
        {

        }
    }

    /**
     * Convenience overload that takes the type from the object, so the code sent always matches
     * what the constructor stored. A null argument throws NullPointerException before any native
     * call.
     */
    public int SJDoAction(SSNBaseAction pAction) {
        return (SJDoAction(pAction.nType, pAction));
    }

    /**
     * Native dispatcher. Called directly, its type argument may differ from pAction.nType, and
     * nothing on the Java side checks that the two agree.
     */
    public native int SJDoAction(int type, SSNBaseAction pAction);

    // MSG_LOAD_ENGINE:0
    // Make Rendering Engine
    public class SSNLoadEngine extends SSNBaseAction
    {
        public int nWidth;
        public int nHeight;
        public int nDpi;

        /**
         * Sets MSG_LOAD_ENGINE and stores w, h and dpi unchanged. There are no range checks, so
         * zero or negative values pass straight through.
         */
        public SSNLoadEngine(int w, int h, int dpi)
        {
            super();
            nType  = eSODoActionType.MSG_LOAD_ENGINE;
            nWidth = w; nHeight = h; nDpi = dpi;
        }
    }

    // MSG_UNLOAD_ENGINE:1
    // Terminate Rendering Engine
    public class SSNUnloadEngine extends SSNBaseAction
    {
        /**
         * Carries no data beyond the MSG_UNLOAD_ENGINE type code.
         */
        public SSNUnloadEngine()
        {
            super();
            nType = eSODoActionType.MSG_UNLOAD_ENGINE;
        }
    }

    /**
     * File type codes. The sequence has gaps (10, 12-16 and 30 are not defined), and DOC_EXT_MAX
     * 0xFF (255) sits above all of them.
     */
    public interface eSODocExtensionType
    {
        public final int DOC_EXT_PPT	=	1;
        public final int DOC_EXT_DOC	=	2;
        public final int DOC_EXT_HWP	=	3;
        public final int DOC_EXT_XLS	=	4;
        public final int DOC_EXT_PDF	=	5;
        public final int DOC_EXT_HTM	=	6;
        public final int DOC_EXT_HTML	=	7;
        public final int DOC_EXT_MHT	=	8;
        public final int DOC_EXT_MHTML	=	9;
        public final int DOC_EXT_TXT	=	11;
        public final int DOC_EXT_DOCX	=	17;
        public final int DOC_EXT_PPTX	=	18;
        public final int DOC_EXT_XLSX	=	19;
        public final int DOC_EXT_JPG	=	20;
        public final int DOC_EXT_JPEG	=	21;
        public final int DOC_EXT_BMP	=	22;
        public final int DOC_EXT_GIF	=	23;
        public final int DOC_EXT_PNG	=	24;
        public final int DOC_EXT_TIF	=	25;
        public final int DOC_EXT_TIFF=	26;

        public final int DOC_EXT_WMF	=	27;
        public final int DOC_EXT_EMF  = 28;
        public final int DOC_EXT_WBMP = 29;
        public final int DOC_EXT_WMZ = 31;
        public final int DOC_EXT_EMZ = 32;
        public final int DOC_EXT_ZIP = 33;
        public final int DOC_EXT_RAW = 34;
        public final int DOC_EXT_RTF = 35;
        public final int DOC_EXT_CSV = 36;

        public final int DOC_EXT_MAX	=	0xFF;
    }

    public interface eSOPrintPaperSize
    {
        /**
         * 0 follows the document's own page setup. Values 1-6 each pair A4 with one dpi, rising
         * from 72 to 600.
         */
        public final int _PRINT_CURRENT		= 0;
        // 문서 속성
        public final int _PRINT_A4_72		= 1;
        // 72 DPI 인 이미지
        public final int _PRINT_A4_100		= 2;
        // 100 DPI 인 이미지
        public final int _PRINT_A4_150		= 3;
        // 150 DPI 인 이미지
        public final int _PRINT_A4_200		= 4;
        // 200 DPI 인 이미지
        public final int _PRINT_A4_300		= 5;
        // 300 DPI 인 이미지
        public final int _PRINT_A4_600		= 6;
        // 600 DPI 인 이미지
    }

    public interface eSOPrintMarginMode
    {
        public final int PRINT_USE_MARGIN = 0x00000010;
        // Print margin  - 하면 Margin 값을 적용
    }

    public interface eSOPrintOutputType
    {
        public final int PRINT_JPG_IMG		= 0;   // Callback JPEG Image	Pointer ( Default )
        public final int PRINT_BMP_PTR		= 1;   // Callback BMP Image	Pointer.
        public final int PRINT_PNG_IMG		= 2;   // Callback PNG Image Pointer.
    }

    public interface eSOPrintPageDirection
    {
        public final int PRINT_AUTO_ROTATE = 0x00000100;
        // 현재 문서의 모양과 인쇄 용지의 모양이 다를 경우에 자동으로 Rotate 한다
    }

    // 시트별 인쇄 시 사용(한글 & Calc 공통 사용)
    public interface eSOPrintCalcMode
    {
        public final int CALC_SEPERATE_PRINT = 0x00000100;
    }

    public interface eSOSetRotateMode
    {
        /**
         * Rotate modes 4144-4146 (0x1030-0x1032). Each mode family in this class starts on a
         * multiple of 16 from 4096: page moves at 0x1000, zoom at 0x1010, scroll at 0x1020, rotate
         * at 0x1030 and bookmark at 0x1040. Their values therefore never overlap.
         */
        public final int _ROTATE    = 4144;
        public final int _ROTATECW  = 4145;
        public final int _ROTATECCW = 4146;
    }

    // MSG_OPEN_DOCUMENT:2
    public class SSNOpenDocument extends SSNBaseAction
    {
        public String           szFilePath;			// 오픈 할 대상 파일명
        public int              nOpenScale;			// 오픈 배율 (항상 0으로 설정)
        public int              nOpenPageNum;		// 오픈 페이지 번호 (항상 0으로 설정)
        public int              nOpenStartX;		// 오픈 후 스크롤 위치
        public int              nOpenStartY;		// 오픈 후 스크롤 위치
        public int              nScreenWidth;           // 게재 할 화면의 너비
        public int              nScreenHeight;          // 게재 할 화면의 높이
        public int              bLandScape;             // 가로, 세로 여부 구분 Landscape(1), Portrait(0)
        public byte[]           pBuffer;                // Pre-loading Buffer pointer - 없으면 Null로 설정
        public int              nBufferSize;            // 크기는 Buffer size
        public int              nCodePage;              // 코드페이지 값 설정->(Locale Code Page 참조)
        public String           szPassword;             // 암호화 관련 Password - 없으면 Null로 설정
        public int              nMaxPagesToCache;       // 캐쉬할 최대 페이지 수
        /**
         * Fills the open request as follows. Scale and page are forced to 0, the last two
         * arguments become the initial scroll position nOpenStartX/nOpenStartY, and w/h become the
         * screen size. nCodePage, szPassword and nMaxPagesToCache are left at 0, null and 0, to be
         * set before SJDoAction.
         */
        public SSNOpenDocument(String filePath, int w, int h, int a_bLandScape, byte[] pBuf, int nBufSize, int pageWidth, int pageHeight)
        {
            super();
            nType             = eSODoActionType.MSG_OPEN_DOCUMENT;
            szFilePath        = filePath;
            nOpenScale        = 0; nOpenPageNum = 0;
            nOpenStartX       = pageWidth; nOpenStartY = pageHeight;
            nScreenWidth      = w; nScreenHeight = h;
            bLandScape        = a_bLandScape;
            // The buffer reference is stored, not copied, so later changes to the array are
            // visible through pBuffer. nBufSize is not checked against pBuf.length.
            pBuffer           = pBuf; nBufferSize = nBufSize;

        }
    }

    // MSG_CLOSE_DOCUMENT:3
    public class SSNCloseDocument extends SSNBaseAction
    {
        /**
         * Left at 0 by the constructor; assign it before sending to request the other behaviour.
         */
        public int bSavePrevDoc;	// 열려진 문서 보존 합니다.

        public SSNCloseDocument()
        {
            super();
            nType = eSODoActionType.MSG_CLOSE_DOCUMENT;

        }
    }

    public interface eSOMovePageMode
    {
        public final int _SETPAGE   = 4096;
        public final int _FIRSTPAGE = 4097;
        public final int _PREVPAGE  = 4098;
        public final int _NEXTPAGE  = 4099;
        public final int _LASTPAGE  = 4100;
    }

    // MSG_MOVE_PAGE:4
    public class SSNMovePage extends SSNBaseAction
    {
        public int nMode;           // 이동 방법 Flag
        public int nPage;           // 해당 페이지 번호

        /**
         * Always builds a _SETPAGE request for a_nPage. For first, previous, next or last moves,
         * overwrite nMode afterwards with another eSOMovePageMode value.
         */
        public SSNMovePage(int a_nPage)
        {
            super();
            nType     = eSODoActionType.MSG_MOVE_PAGE;
            nMode     = eSOMovePageMode._SETPAGE;
            nPage     = a_nPage;
        }
    }

    public interface eSOSetZoomMode
    {
        public final int _SETZOOM       = 4112;
        public final int _ZOOMIN        = 4113;
        public final int _ZOOMOUT       = 4114;
        public final int _FITTOWIDTH    = 4115;
        public final int _FITTOHEIGHT   = 4116;
        public final int _FITTOORIGIN   = 4117;
        public final int _FITTOWHOLEPAGE = 4118;
    }

    // MSG_SET_ZOOM:5
    public class SSNSetZoom extends SSNBaseAction
    {
        public int nMode;			// 배율 설정 방법 Flag
        public int nScale;			// 확대 배율 (Base: 100)
        public int nZoomCenterX;	// 화면 원점 X (자동 설정의 경우)
        public int nZoomCenterY;	// 화면 원점 Y (자동 설정의 경우)
        public int bStepByStep;	// 핀치직전의 마지막 핀치 값, 스크롤링용 핀치인 경우 -1(1안들어옴)
        public int bHaveZoomCenter;	//nZoomCenterX,nZoomCenterY, 좌표가 있는 호출이면 -1(1 안들어옴)
        public int nReleaseKeyMode; // 키 해제되도록 설정
        public int nSx;
        public int nSy;
        public int nEx;
        public int nEy;

        /**
         * The parameters are plain ints named after the interfaces, so any value is accepted
         * unchecked. With base 100, 150 means one and a half times. The zoom-centre, step and
         * nSx..nEy fields stay 0 unless set after construction.
         */
        public SSNSetZoom(int eSOSetZoomMode, int a_nScale, int eSOReleaseKeyMode)
        {
            super();
            nType         = eSODoActionType.MSG_SET_ZOOM;
            nMode         = eSOSetZoomMode;
            nScale        = a_nScale;
            nReleaseKeyMode = eSOReleaseKeyMode;
        }
    }

    public interface eSOSetScrollMode
    {
        public final int _SCROLL        = 4128;
        public final int _SCROLLUP      = 4129;
        public final int _SCROLLDOWN    = 4130;
        public final int _SCROLLLEFT    = 4131;
        public final int _SCROLLRIGHT   = 4132;
        public final int _SCROLLHOME    = 4133;
        public final int _SCROLLEND     = 4134;
        public final int _SCROLLTOPOINT = 4135;
    }

    // MSG_SET_SCROLL:6
    public class SSNSetScroll extends SSNBaseAction
    {
        public int nMode;// 스크롤링 설정 방법 Flag
        public int nReleaseKeyMode;
         // eSOSetScrollMode, eSOReleaseKeyMode Define 참조
        public int xOffset;// 좌표를 직접 입력할 경우 설정
        public int yOffset;// 좌표를 직접 입력할 경우 설정
        public int nScrollFactor;// 스크롤 배속

        /**
         * Sets only the type. nMode stays 0, which matches no eSOSetScrollMode value (those start
         * at 4128), so a mode and any offsets are assigned afterwards.
         */
        public SSNSetScroll()
        {
            super();
            nType = eSODoActionType.MSG_SET_SCROLL;
        }
    }

    public interface eSOSetBookmarkMode
    {
        public final int _USEBOOKMARK    = 4160;
        public final int _SETBOOKMARK    = 4161;
        public final int _APPLYBOOKMARK  = 4162;
        public final int _REMOVEBOOKMARK = 4163;
    }

    // MSG_SET_BOOKMARK:7
    public class SSNSetBookmark extends SSNBaseAction
    {
        public int nMode;// 작업 구분 Flag
        public int bUse;// 사용하면(-1) 1 , 또는 하지않으면(-1) 0
        public int bAll;// 전체라면(-1) 1 해당라인만이면 0
        public String szFilePath;// 설정 시만 사용, 나머지는 Null

        /**
         * Likewise leaves nMode 0, outside the 4160-4163 bookmark modes, and leaves szFilePath
         * null until set.
         */
        public SSNSetBookmark()
        {
            super();
            nType = eSODoActionType.MSG_SET_BOOKMARK;
        }
    }

    // MSG_PRINT_DOCUMENT:8
    public class SSNPrintDocument extends SSNBaseAction
    {
        public String szFilePath;// 인쇄 파일 명 설정
        public int nStartPage;// 시작 페이지
        public int nEndPage;// 종료 페이지
        public int nPaperSize;// 종이 크기( 0: 문서 속성을 따름 )
        public int nWidth;// 이미지 가로 너비
        public int nHeight;// 이미지 세로 길이
        public int nPrintOptions;


        /**
         * All fields start at 0 or null. nPaperSize 0 is _PRINT_CURRENT, and the page range is 0
         * to 0 until the caller assigns it.
         */
        public SSNPrintDocument()
        {
            super();
            nType = eSODoActionType.MSG_PRINT_DOCUMENT;

        }
    }

    // MSG_CHANGE_SCREEN:9
    public class SSNChangeScreen extends SSNBaseAction
    {
        public int nScreenBufferType;// 이미지 버퍼 종류 (Off-Screen bitmap 또는 독립버퍼 생성)
        public int nWidth;// 가로 길이
        public int nHeight;// 세로 길이
        public int bLandScape;//  Landscape(1) or Portrait(0)
        public int bDontDraw;


        /**
         * Stores size, orientation and the no-draw switch as given; nScreenBufferType stays 0.
         */
        public SSNChangeScreen(int w, int h, int a_bLandScape, int a_bDontDraw)
        {
            super();
            nType         = eSODoActionType.MSG_CHANGE_SCREEN;
            nWidth        = w; nHeight = h;
            bLandScape    = a_bLandScape; bDontDraw = a_bDontDraw;

        }
    }

    // Result of a search
    public interface eSOSearchType
    {
        /**
         * Search outcome codes fall in separate numeric groups (0-3, 16-17, 32, 48-51, 64-66, 80).
         * Several are consecutive, for example 49 right after 48, so they read as whole values
         * rather than bit masks.
         */
        public final int FAIL_SEARCH                  = 0;
        public final int MOVE_SEARCH                  = 1;
        public final int NO_SEARCH                    = 2;
        public final int PROGRESS_SEARCH              = 3;
        public final int END_SEARCH                   = 16;
        public final int CANCEL_SEARCH                = 17;
        public final int NEXTPAGE_SEARCH              = 32;
        public final int LAST_SEARCH                  = 48;
        public final int REPLACEALL_SEARCH            = 49;
        public final int NOPREV_SEARCH                = 50;
        public final int REPLACE_SEARCH               = 51;
        public final int SEND_SEARCH_RESULT           = 64;
        public final int SEND_RESULT_AND_GO_COMPLELTE = 65;
        public final int FILE_END_PART                = 66;
        public final int REPLACEALL_EXCEED_LIMIT      = 80;
    }

    // MSG_SEARCH_WORD:10
    public class SSNSearchWord extends SSNBaseAction
    {
        public String pStrFind;// 검색할 String
        public int nStartPage;// 검색 Start Page
        public int nDirUp;// Prev/Next 검색수행 Down(0)/Up(1)
        public int nCase;// 대소문자 구분 여부
        public int nMatchWord;// 한단어찾기 여부
        public int nExtraMode;

        /**
         * Maps the booleans to ints, with direction inverted: bForward true gives nDirUp 0. For
         * example, ("abc", false, true, false) yields nDirUp 1, nCase 1 and nMatchWord 0.
         * nStartPage and nExtraMode stay 0, and a null findString is stored as null.
         */
        public SSNSearchWord(String findString, boolean bForward, boolean bMatchCase, boolean bMatchWord)
        {
            super();
            nType         = eSODoActionType.MSG_SEARCH_WORD;
            pStrFind = findString;
            nDirUp   = (bForward    ? 0 : 1);
            nCase    = (bMatchCase  ? 1 : 0);
            nMatchWord =(bMatchWord ? 1 : 0);

        }
    }

    // MSG_SEARCH_END:11
    public class SSNSearchEnd extends SSNBaseAction
    {
        public int nMode;	// 검색 종료 조건 : MSG_SEARCH_WORD 에서 사용됨.
        public int bUnDraw;

        /**
         * nMode and bUnDraw both start at 0; set them before sending if another end condition is
         * wanted.
         */
        public SSNSearchEnd ()
        {
            super();
            nType = eSODoActionType.MSG_SEARCH_END;
        }
    }


    // MSG_TIMER:12
    public class SSNTimer extends SSNBaseAction
    {
        public int nReserved;

        /**
         * Carries only the MSG_TIMER code. nReserved stays 0, and no timer id from eSOTimerID is
         * attached.
         */
        public SSNTimer()
        {
            super();
            nType = eSODoActionType.MSG_TIMER;
        }
    }

    // MSG_THREAD_ACTION:13
    public interface eSOControlMode
    {
        /**
         * Thread control modes form a 0-2 sequence: suspend, resume, cancel.
         */
        public final int _SUSPEND = 0;
        // Suspend to Rendering
        public final int _RESUME  = 1;
        // Resume status Rendering
        public final int _CANCEL  = 2;
        // Rendering Help Thread 의 종료
    }


    public class SSNThreadAction extends SSNBaseAction
    {
        public int nMode;

        /**
         * The int parameter shares its name with the eSOControlMode interface but accepts any int;
         * nothing keeps it within 0-2.
         */
        public SSNThreadAction(int eSOControlMode)
        {
            super();
            nType = eSODoActionType.MSG_THREAD_ACTION;
            nMode = eSOControlMode;
        }
    }

    // MSG_PAGETHUMBNAIL:15
    public class SSNPageThumbnail extends SSNBaseAction
    {
        public int nPage;
        public int nWidth;
        public int nHeight;
        public int nSaveMode;
        public String szOutputPath;


        /**
         * szOutputPath starts as an empty string rather than null, so code that reads it without a
         * null check sees "". Page, size and save mode stay 0 until assigned.
         */
        public SSNPageThumbnail()
        {
            super();
            nType    = eSODoActionType.MSG_PAGETHUMBNAIL;
            szOutputPath = "";
        }
    }

    // MSG_FLICK_ACTION:16
    public class SSNFlickAction extends SSNBaseAction
    {
        public int                   nVelocityX;
        public int                   nVelocityY;
        public int                   nExtraMode;


        /**
         * Both velocities and nExtraMode start at 0 and are assigned after construction.
         */
        public SSNFlickAction()
        {
            super();
            nType = eSODoActionType.MSG_FLICK_ACTION;

        }
    }

    // MSG_INPUT_ACTION:17
    public interface eSOInputAction
    {
        /**
         * Consecutive codes 0-5 written in hex, not bits. _INPUT_ACTION_MOVE | _INPUT_ACTION_UP is
         * 3, the same as _INPUT_ACTION_DBLCLK, so a value holds exactly one action.
         */
        public final int _INPUT_ACTION_DOWN       = 0x00000000;
        public final int _INPUT_ACTION_MOVE       = 0x00000001;
        public final int _INPUT_ACTION_UP         = 0x00000002;
        public final int _INPUT_ACTION_DBLCLK     = 0x00000003;
        public final int _INPUT_ACTION_LONGPRESS  = 0x00000004;
        public final int _INPUT_ACTION_CANCEL     = 0x00000005;
    }

    public class SSNInputAction extends SSNBaseAction
    {
        public int bOnlyText;
        public int nMode;
        public int xPos;
        public int yPos;
        public int wModifiers;
        public int nSide;

        /**
         * Stores mode, position and modifier mask as given; bOnlyText and nSide stay 0.
         * Coordinates are not checked against any screen size.
         */
        public SSNInputAction(int a_nMode, int a_xPos, int a_yPos, int a_wModifiers)
        {
            super();
            nType      = eSODoActionType.MSG_INPUT_ACTION;
            nMode      = a_nMode;     xPos     = a_xPos;
            yPos       = a_yPos;      wModifiers = a_wModifiers;

        }
    }
	/**
	 * Locale codes cover every integer from 0 to 57 exactly once. _LOCALE_ARABIC is declared last
	 * but fills 26, the gap between _LOCALE_RUSSIAN 25 and _LOCALE_HEBREW 27.
	 */
	public interface eSO_LOCALE_TYPE
	{
	    public final int _LOCALE_UK_ENGLISH = 0 ;
	    public final int _LOCALE_KOREAN     = 1;
	    public final int _LOCALE_BULGARIAN  = 2;
	    public final int _LOCALE_CROATIAN   = 3;
	    public final int _LOCALE_CZECH      = 4;
	    public final int _LOCALE_DANISH       = 5;
	    public final int _LOCALE_DUTCH        = 6;
	    public final int _LOCALE_FINNISH      = 7;
	    public final int _LOCALE_FRENCH       = 8;
	    public final int _LOCALE_GERMAN       = 9;
	    public final int _LOCALE_GREEK        = 10;
	    public final int _LOCALE_HUNGARIAN    = 11;
	    public final int _LOCALE_ICELANDIC    = 12;
	    public final int _LOCALE_ITALIAN      = 13;
	    public final int _LOCALE_MACEDONIAN_FYROM  = 14;
	    public final int _LOCALE_NORWEGIAN    = 15;
	    public final int _LOCALE_POLISH       = 16;
	    public final int _LOCALE_PORTUGUESE   = 17;
	    public final int _LOCALE_ROMANIAN     = 18;
	    public final int _LOCALE_SERBIAN      = 19;
	    public final int _LOCALE_SLOVAK       = 20;
	    public final int _LOCALE_SLOVENIAN    = 21;
	    public final int _LOCALE_SPANISH      = 22;
	    public final int _LOCALE_SWEDISH      = 23;
	    public final int _LOCALE_TURKISH      = 24;
	    public final int _LOCALE_RUSSIAN      = 25;
	    public final int _LOCALE_HEBREW       = 27;
	    public final int _LOCALE_S_CHINESE    = 28;

	    public final int _LOCALE_T_CHINESE_TW           = 29;
	    public final int _LOCALE_T_CHINESE_HK           = 30;
	    public final int _LOCALE_BRAZILIAN_PORTUGUESE   = 31;
	    public final int _LOCALE_SPANISH_MEXICO         = 32;
	    public final int _LOCALE_CANADIAN_FRENCH        = 33;
	    public final int _LOCALE_US_ENGLISH             = 34;

	    public final int _LOCALE_DUTCH_BELGIUM          = 35;
	    public final int _LOCALE_ENGLISH_AUSTRAILIA     = 36;
	    public final int _LOCALE_ENGLISH_CANADA         = 37;
	    public final int _LOCALE_ENGLISH_IRELAND        = 38;
	    public final int _LOCALE_FRENCH_SWITZERLAND     = 39;
	    public final int _LOCALE_FRENCH_BELGIUM         = 40;
	    public final int _LOCALE_GERMAN_SWITZERLAND     = 41;
	    public final int _LOCALE_ITALIAN_SWITZERLAND    = 42;
	    public final int _LOCALE_RUSSIAN_ISRAEL         = 43;
	    public final int _LOCALE_JAPANESE               = 44;
	    public final int _LOCALE_KAZAKHSTAN             = 45;
	    public final int _LOCALE_LITHUANIAN             = 46;
	    public final int _LOCALE_LATVIAN                = 47;
	    public final int _LOCALE_ESTONIAN               = 48;
	    public final int _LOCALE_VIETNAMES				            = 49;
	    public final int _LOCALE_HEBREW2				            = 50;
	    public final int _LOCALE_THAI					            = 51;
	    public final int _LOCALE_INDONESIA				            = 52;
	    public final int _LOCALE_MALAY					              = 53;
	    public final int _LOCALE_FARSI					              = 54;
	    public final int _LOCALE_UKRAINIAN                = 55;
	    public final int _LOCALE_SPANISH_SA               = 56;
	    public final int _LOCALE_URDU                     = 57;
	    public final int _LOCALE_ARABIC                   = 26;

	}

    public interface eSOReleaseKeyMode
    {
        /**
         * Key handling codes 0-2. SSNSetZoom's constructor takes one as its third argument, and
         * SSNSetScroll has a matching nReleaseKeyMode field.
         */
        public final int _ONLY_PRESS_KEY    =   0x00000000;
        // 버튼을 누를때만
        public final int _PRESS_KEY         =   0x00000001;
        // 버튼을 누를때도 이동하고 버튼을 땔때 멈춤
        public final int _RELEASE_KEY       =   0x00000002;
        // 버튼을 땔때만 이동함
    }

    // File attribute flags
    public interface eSO_FILE_ATTRIBUTE
    {
        /**
         * Attribute bits that combine: _FATT_HIDDEN | _FATT_READONLY is 5, and _FATT_NORMAL 0 sets
         * none. _FATT_FILEATTRIBUTE_MAX -1 has every bit set in two's complement.
         */
        public final int _FATT_NORMAL   = 0;
        public final int _FATT_HIDDEN   = 1;
        public final int _FATT_DIR      = 2;
        public final int _FATT_READONLY = 4;
        public final int _FATT_SYSTEM   = 8;
        public final int _FATT_NO_EXE   = 16;
        public final int _FATT_FILEATTRIBUTE_MAX = -1;
    }

    // Set Context Mode
    public interface eSOSetContextMode
    {
        public final int _CREATEOFFICECONTEXT   = 0;           // 오피스 Context 생성
        public final int _DELETEOFFICECONTEXT   = 1;           // 오피스 Context 삭제( 화면정리)
        public final int _SETOFFICECONTEXT      = 2;           // 오피스 Context 설정
        public final int _GETOFFICECONTEXT      = 3;           // 오피스 Context 얻음
    }


    // MSG_SET_CONTEXT:20
    public class SSNSetContext extends SSNBaseAction
    {
        public int nMode;
        public int pInHandle;
        public int pOutHandle;

        /**
         * Sets only the type and mode; the int handle fields pInHandle and pOutHandle start at 0.
         */
        public SSNSetContext(int mode)
        {
            super();
            nType         = eSODoActionType.MSG_SET_CONTEXT;
            nMode         = mode;

        }
    }

    // MSG_GET_SCREENPOS:19
    public class SOScreenInfo
    {
        /**
         * Four public ints with no logic. Each SSNGetScreenPos creates one for its info field.
         */
        public int nX;
        public int nY;
        public int nWidth;
        public int nHeight;

    }

    public class SSNGetScreenPos extends SSNBaseAction
    {
        public SOScreenInfo info;
        /**
         * Package-private, unlike the other fields, so only code in this package can set the page;
         * the constructor sets it to 0.
         */
        int page;

        public SSNGetScreenPos()
        {
            super();
            nType = eSODoActionType.MSG_GET_SCREENPOS;
            // Allocated up front so info is never null when the action reaches SJDoAction.
            info = new SOScreenInfo ();
            page = 0;
        }
    }

    /**
     * Static nested, unlike the action classes, because the static CREATOR field that Parcelable
     * needs is not a compile-time constant and so cannot live in an inner class. As a result it
     * can be created without an SJInterface.
     */
    public static class SOConfigInfo implements Parcelable
    {
        // Page Info
        public int nCurPage;       // 현재 페이지
        public int nTotalPages;    // 전체 페이지

        // Global Flag
        public int bBGLoad;

        // Zoom Level Info
        public int nZoomRatio;     // 현재 배율
        public int nZoomInfo;		// eSOScreenType
        public int nScrollInfo;	// SOScrollInfo class 에서 가져옴.

        // Extra Doc Info
        public int nMinZoom;       // EXCEL 최소 확대율
        public int nMaxZoom;       // EXCEL 최대 확대율

        public int nFitToWidthZoomValue;
        public int nFitToHeightZoomValue;

        public int nDocExtType;
        public int nOnlyOnePage;

        public int bShowAnnot;

        public SOConfigInfo ()
        {

        }

        /**
         * Field-by-field copy of all 13 ints. A field added to the class must also be added here,
         * in the Parcel constructor and in writeToParcel.
         */
        public SOConfigInfo (SOConfigInfo src)
        {
            nCurPage                = src.nCurPage;
            nTotalPages             = src.nTotalPages;
            bBGLoad                 = src.bBGLoad;
            nZoomRatio              = src.nZoomRatio;
            nZoomInfo               = src.nZoomInfo;
            nScrollInfo             = src.nScrollInfo;
            nMinZoom                = src.nMinZoom;
            nMaxZoom                = src.nMaxZoom;
            nFitToWidthZoomValue    = src.nFitToWidthZoomValue;
            nFitToHeightZoomValue   = src.nFitToHeightZoomValue;
            nDocExtType             = src.nDocExtType;
            nOnlyOnePage            = src.nOnlyOnePage;
            bShowAnnot              = src.bShowAnnot;
        }

        /**
         * Public override of Object.clone with a covariant return type. It goes through the copy
         * constructor instead of super.clone(), so the class needs no Cloneable and throws no
         * CloneNotSupportedException.
         */
        public SOConfigInfo clone()
        {
            return new SOConfigInfo(this);
        }

        /**
         * Reads the ints in exactly the order writeToParcel writes them. A Parcel carries no field
         * names, so swapping two lines in either method silently exchanges values, for example
         * nCurPage and nTotalPages.
         */
        protected SOConfigInfo(Parcel in)
        {
            nCurPage					= in.readInt();
            nTotalPages		    		= in.readInt();
            bBGLoad						= in.readInt();
            nZoomRatio					= in.readInt();
            nZoomInfo					= in.readInt();
            nScrollInfo					= in.readInt();
            nMinZoom					= in.readInt();
            nMaxZoom					= in.readInt();
            nFitToWidthZoomValue		= in.readInt();
            nFitToHeightZoomValue		= in.readInt();
            nDocExtType                 = in.readInt();
            nOnlyOnePage				= in.readInt();
            bShowAnnot					= in.readInt();
        }

        @Override
        public int describeContents() {
            // 0 declares that the parcel holds no file descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(nCurPage);
            dest.writeInt(nTotalPages);
            dest.writeInt(bBGLoad);
            dest.writeInt(nZoomRatio);
            dest.writeInt(nZoomInfo);
            dest.writeInt(nScrollInfo);
            dest.writeInt(nMinZoom);
            dest.writeInt(nMaxZoom);
            dest.writeInt(nFitToWidthZoomValue);
            dest.writeInt(nFitToHeightZoomValue);
            dest.writeInt(nDocExtType);
            dest.writeInt(nOnlyOnePage);
            dest.writeInt(bShowAnnot);
        }

        /**
         * Factory Android uses to rebuild instances from a Parcel; newArray returns an array of
         * nulls for the framework to fill.
         */
        public static final Parcelable.Creator<SOConfigInfo> CREATOR = new Parcelable.Creator<SOConfigInfo>() {
            @Override
            public SOConfigInfo createFromParcel(Parcel in) {
                return new SOConfigInfo(in);
            }

            @Override
            public SOConfigInfo[] newArray(int size) {
                return new SOConfigInfo[size];
            }
        };
    }
// MSG_GET_CONFIG:18
    // Get Current Zoom
    // Get Number of Sheets(Current Document) - For Excel Type
    // Get Current Row, Current Column - For Excel Type

    public class SSNGetConfig extends SSNBaseAction
    {
        public SOConfigInfo info;

        public SSNGetConfig()
        {
            super(); nType = eSODoActionType.MSG_GET_CONFIG;
            // The holder is allocated here, so info is non-null for as long as the action exists.
            info    = new SOConfigInfo();
        }
    }

    public class SSNGetSheetNameList extends SSNBaseAction
    {
        /**
         * Null until filled; the constructor does not allocate it.
         */
        public String []                szSheetNameList;

        public SSNGetSheetNameList ()
        {
            super();
            nType = eSODoActionType.MSG_GET_SHEETNAME_LIST;

        }
    }

    public class SSNGetSlideNoteText extends SSNBaseAction
    {
        public  String                 szSlideNoteText;

        public SSNGetSlideNoteText ()
        {
            super();     nType = eSODoActionType.MSG_GET_SLIDENOTE_TEXT;

        }
    }




/**
 * Declared at the outer class's indentation but still a member of SJInterface, as are all classes
 * down to the final closing brace. The semicolons after these class bodies are legal empty
 * declarations.
 */
public class SSNLoadFile extends SSNBaseAction
{
    public String                szFilePath; // light Loading
    public String                pDocumentInfo; // Info(annot=0,1,2)

    /**
     * Stores both strings as given, null included.
     */
    public SSNLoadFile(String openFilePath, String documentInfo)
    {
        super();
        nType = eSODoActionType.MSG_LOAD_FILE;
        szFilePath = openFilePath;
        pDocumentInfo = documentInfo;
    }
};

public class SSNGetDocumentInfo extends SSNBaseAction
{
    /**
     * Carries only the MSG_GET_DOCUMENT_INFO code and has no field to hold a result.
     */
    public SSNGetDocumentInfo()
    {
        super();
        nType = eSODoActionType.MSG_GET_DOCUMENT_INFO;
    }
};


//////////////////////////////////////////////////////////////////////////////////////////////
// Annotation related Info
public class SSNInsertAnnotation extends SSNBaseAction //	light loading - single mode
{
    public String pAnnotationInfo;

    public SSNInsertAnnotation (String annotationInfo)
    {
        super();
        nType = eSODoActionType.MSG_INSERT_ANNOTATION;
        pAnnotationInfo = annotationInfo;
    }
};

public class SSNAnnotationMode extends SSNBaseAction	//	memo mode
{
    public int bEnable; // set by true, reset by false
    public int nMemoResWidth;
    public int nMemoResHeight;

    /**
     * The parameters shadow fields of the same names, so the this. qualifiers are required.
     * Without them, each assignment would write the parameter to itself and the fields would stay
     * 0.
     */
    public SSNAnnotationMode (int bEnable, int nMemoResWidth, int nMemoResHeight)
    {
        super();
        nType = eSODoActionType.MSG_ANNOTATION_MODE;
        this.bEnable = bEnable;
        this.nMemoResWidth = nMemoResWidth;
        this.nMemoResHeight = nMemoResHeight;
    }
};

public class SSNAnnotationDocument extends SSNBaseAction
{
    public String szFilePath;

    public SSNAnnotationDocument(String saveFilePath)
    {
        super();
        nType = eSODoActionType.MSG_ANNOTATION_DOCUMENT;
        szFilePath = saveFilePath;
    }
};

public interface eSOAnnotationType
{
    /**
     * Annotation tool codes 0-3, one tool at a time.
     */
    public final int ANNOTATION_TYPE_NONE     = 0;
    public final int ANNOTATION_TYPE_MEMO     = 1;
    public final int ANNOTATION_TYPE_SCRIBBLE = 2;
    public final int ANNOTATION_TYPE_ERASER   = 3;
}

public class SSNAnnotationType extends SSNBaseAction
{
    public int nAnnotationType;

    /**
     * this. again separates the field from the same-named parameter.
     */
    public SSNAnnotationType (int nAnnotationType)
    {
        super();
        nType = eSODoActionType.MSG_ANNOTATION_TYPE;
        this.nAnnotationType = nAnnotationType;

    }
};

public class SSNAnnotationStyle extends SSNBaseAction
{
    public int nLineStyle;
    public int nLineWidth;
    public int nLineColor;
    public int nFillColor;

    /**
     * All four style values start at 0 and are set on the object after construction.
     */
    public SSNAnnotationStyle ()
    {
        super();
        nType = eSODoActionType.MSG_ANNOTATION_STYLE;

    }
};



public class SSNAnnotationSave extends SSNBaseAction
{
    public String szFilePath;
    public int nModifier;

    /**
     * Stores the path and modifier as given, using this. because the parameters shadow the fields.
     */
    public SSNAnnotationSave (String szFilePath, int nModifier)
    {
        super();
        nType = eSODoActionType.MSG_ANNOTATION_SAVE;
    	this.szFilePath = szFilePath;
    	this.nModifier = nModifier;
    }
}

public interface eSOAnnotationStatus
{
    /**
     * Status bits that combine: MODIFIED | UNDO is 0x3, and NONE 0x0 has no bit set.
     */
    public final int ANNOTATION_STATUS_NONE     = 0x00000000;
    public final int ANNOTATION_STATUS_MODIFIED = 0x00000001;
    public final int ANNOTATION_STATUS_UNDO     = 0x00000002;
    public final int ANNOTATION_STATUS_REDO     = 0x00000004;
    public final int ANNOTATION_STATUS_SELECTED = 0x00000008;
    public final int ANNOTATION_STATUS_CLICKED  = 0x00000010;
    public final int ANNOTATION_STATUS_MOVING   = 0x00000020;
}

public interface eSOAnnotationPlay
{
    /**
     * PLAY_AFTER_APPENDING 0x3 contains the PLAY bit 0x1, so testing only that bit matches both.
     * PAUSE, PREV and NEXT are separate single bits.
     */
    public final int ANNOTATION_STOP	= 0x00000000;
    public final int ANNOTATION_PLAY	= 0x00000001;
    public final int ANNOTATION_PAUSE	= 0x00000004;
    public final int ANNOTATION_PLAY_AFTER_APPENDING = 0x00000003;

    public final int ANNOTATION_PREV	= 0x00000008;
    public final int ANNOTATION_NEXT	= 0x00000010;

}

public interface eSOAnnotationControl
{
    /**
     * The first four are single bits, but 0x11 to 0x14 are consecutive values. 0x11 equals
     * ANNOTATION_CTRL_PLAY | ANNOTATION_CTRL_INSERT, so the upper values read as whole codes, not
     * OR'd masks.
     */
    public final int ANNOTATION_CTRL_INSERT = 0x00000001;//삽입
    public final int ANNOTATION_CTRL_MOVE   = 0x00000002;//이동
    public final int ANNOTATION_CTRL_TEXT   = 0x00000004;//텍스트 변경
    public final int ANNOTATION_CTRL_DELETE = 0x00000008;//삭제

    public final int ANNOTATION_CTRL_PLAY   = 0x00000010;//매모 재생
    public final int ANNOTATION_CTRL_PLAY_SPEED = 0x00000011;//재생 속도 설정
    public final int ANNOTATION_CTRL_INTERVAL_TIME = 0x00000012;//인터발
    public final int ANNOTATION_CTRL_ACTION_TIME   = 0x00000013;//동작 시간 설정
    public final int ANNOTATION_CTRL_ACTION_DELAY_TIME   = 0x00000014;//동작 대기 시간 설정
}

public class SSNAnnotationControl extends SSNBaseAction
{
    public int nCmd;
    public int nSubCmd;
    public Rect rect;
    public String szText;

    /**
     * Stores the command; nSubCmd stays 0, and rect and szText stay null until assigned.
     */
    public SSNAnnotationControl(int eSOAnnotationControl)
    {
        super(); nType = eSODoActionType.MSG_ANNOTATION_CONTROL; nCmd = eSOAnnotationControl;
    }
};

public class SSNAnnotationExport extends SSNBaseAction
{
    public String szFilePath;

    public SSNAnnotationExport(String szFilePath)
    {
        super();
        nType = eSODoActionType.MSG_ANNOTATION_EXPORT;
        this.szFilePath = szFilePath;
    }

};
public class SSNAnnotationImport extends SSNBaseAction					//bReset - true - exsiting annotation is deleted
{
    public String szFilePath;
    public int bReset;								//bReset true인 경우 szFilePath == null이면 초기화만 수행함

    /**
     * Both values are stored as given; bReset is an int used as a flag.
     */
    public SSNAnnotationImport(String szFilePath, int bReset)
    {
        super(); nType = eSODoActionType.MSG_ANNOTATION_IMPORT;
        this.szFilePath = szFilePath;
        this.bReset = bReset;
    }
};

public class SSNAnnotationFreedraw extends SSNBaseAction
{
    public int[] nX;
    public int[] nY;
    public int[] nTime;
    public int[] nPressure;
    public int nCnt;
    /**
     * MAX is a compile-time constant, the kind of static member an inner class may declare. The
     * constructor does not compare nCnt or the array lengths with it.
     */
    public static final int MAX = 100;

    /**
     * Keeps the caller's array references, not copies, so later changes to x or y show through nX
     * and nY. nCnt is not checked against their lengths, and nTime and nPressure stay null.
     */
    public SSNAnnotationFreedraw(int[] x, int[] y, int cnt)
    {
        super(); nType = eSODoActionType.MSG_ANNOTATION_FREEDRAW;
        nX = x ;
        nY = y ;
        nCnt = cnt;
    }
};


public class SSNGetModifiedPage extends SSNBaseAction
{
    /**
     * Null until filled; nothing here allocates it.
     */
    public int[] pPageList;

    public SSNGetModifiedPage()
    {
        super(); nType = eSODoActionType.MSG_GET_MODIFIED_PAGE;
    }
};
}
