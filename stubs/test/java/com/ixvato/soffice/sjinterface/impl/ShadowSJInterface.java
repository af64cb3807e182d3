// Stands in for the native office engine libsoffice: a Robolectric shadow of SJInterface's native
// methods. One state per context handle; opening and drawing run on timer ticks; every answer goes
// back through the SJDelegate given to SJBeginNative, as SOInterface.actionDelegate reads it.
package com.ixvato.soffice.sjinterface.impl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;

import static com.ixvato.soffice.sjinterface.impl.EngineDocument.FONT;
import static com.ixvato.soffice.sjinterface.impl.EngineDocument.LH;
import static com.ixvato.soffice.sjinterface.impl.EngineDocument.MX;
import static com.ixvato.soffice.sjinterface.impl.EngineDocument.MY;
import static com.ixvato.soffice.sjinterface.impl.EngineDocument.PH;
import static com.ixvato.soffice.sjinterface.impl.EngineDocument.PW;

/**
 * Answers SJInterface's native calls in Java under Robolectric. SJDoAction runs each message on
 * the context picked with MSG_SET_CONTEXT and changes that context's Ctx state. timer then asks
 * the delegate for ticks while an open or a redraw is pending, and each MSG_TIMER does one of
 * those in tick. Results return through the delegate as holders built by make and sent by post.
 * Annotations are lists of immutable Ann, undo and redo stack whole earlier lists, and base is the
 * list last saved or loaded.
 */
@Implements(SJInterface.class)
@DoNotInstrument
public class ShadowSJInterface implements SJInterface.eSODoActionType, SJInterface.eSOErrorType, SJInterface.eSOInitErrorType,
		SJInterface.eSOSetContextMode, SJInterface.eSOControlMode, SJInterface.eSOMovePageMode, SJInterface.eSOSetZoomMode,
		SJInterface.eSOInputAction, SJInterface.eSOSearchType, SJInterface.eSOScreenType, SJInterface.eSOScrollType,
		SJInterface.eSOAnnotationType, SJInterface.eSOAnnotationStatus, SJInterface.eSOAnnotationControl,
		SJInterface.eSODocExtensionType, SJDelegate.eActionDelegateType {

	static final int ZOOM_MIN = 50, ZOOM_MAX = 400, SLOP = 16, ERASE_RADIUS = 12;
	static final String HEADER = "SOANNOTATION 1";

	SJDelegate mDelegate;
	int mHeapSize = 64, mLocale;
	String mBookmarkPath, mTempFolderPath;
	final Map<Integer, Ctx> mContexts = new HashMap<Integer, Ctx>();
	Ctx mCur;
	int mLastHandle;

	/** An annotation object: a memo (text set, x/y its icon's top-left) or a stroke (pts), in page units. */
	@DoNotInstrument
	static final class Ann {
		final int id, page, color;
		final float x, y, width;
		final String text;
		final float[] pts;

		Ann(int id, int page, float x, float y, String text, int color, float width, float[] pts) {
			this.id = id; this.page = page; this.x = x; this.y = y;
			this.text = text; this.color = color; this.width = width; this.pts = pts;
		}
	}

	/** The state of one engine context. */
	@DoNotInstrument
	static final class Ctx {
		final int handle;
		int width = 1024, height = 1024, page = 1, zoom = 100, scrollX, scrollY;
		int type, memoW = 48, memoH = 48, lineWidth = 4, lineColor = 0xFF0000FF, nextId = 1;
		boolean timerOn, suspended, needDraw, annotOn, clicked, moved, stepTaken;
		SJInterface.SSNOpenDocument open;
		EngineDocument doc;
		List<Ann> objs = new ArrayList<Ann>(), base = objs;
		final ArrayDeque<List<Ann>> undo = new ArrayDeque<List<Ann>>(), redo = new ArrayDeque<List<Ann>>();
		int downX, downY, lastX, lastY;
		Ann pressed, cur;
		String word;
		int wordFlags, hit;
		List<int[]> hits;

		Ctx(int handle) {
			this.handle = handle;
		}

		float scale() {
			return Math.min(width / (float) PW, height / (float) PH) * zoom / 100f;
		}

		float ox() {
			return PW * scale() <= width ? (width - PW * scale()) / 2 : -scrollX;
		}

		float oy() {
			return PH * scale() <= height ? (height - PH * scale()) / 2 : -scrollY;
		}

		void clamp() {
			scrollX = Math.max(0, Math.min(scrollX, (int) (PW * scale()) - width));
			scrollY = Math.max(0, Math.min(scrollY, (int) (PH * scale()) - height));
		}

		int pageCount() {
			return doc == null ? 0 : doc.pages.size();
		}

		boolean editable() {
			return doc != null && annotOn && doc.ext != DOC_EXT_PDF;
		}
	}

	@Implementation
	protected void SJBeginNative(SJDelegate delegate, SJImageUtil imageUtil) {
		mDelegate = delegate;
	}

	@Implementation
	public void SJSetBookmarkPath(String path) {
		mBookmarkPath = path;
	}

	@Implementation
	public void SJSetHeapSize(int size) {
		mHeapSize = size;
	}

	@Implementation
	public void SJSetLocale(int locale) {
		mLocale = locale;
	}

	@Implementation
	public void SJSetTempFolderPath(String path) {
		mTempFolderPath = path;
	}

	@Implementation
	public int SJDoAction(int type, SJInterface.SSNBaseAction a) {
		if (type == MSG_SET_CONTEXT)
			return context((SJInterface.SSNSetContext) a);
		Ctx x = mCur;
		if (x == null)
			return SO_INIT_ERR_DONOT_INITIALIZE;
		switch (type) {
		case MSG_LOAD_ENGINE:
			SJInterface.SSNLoadEngine l = (SJInterface.SSNLoadEngine) a;
			resize(x, l.nWidth, l.nHeight);
			break;
		case MSG_UNLOAD_ENGINE:
			close(x);
			x.annotOn = false;
			break;
		case MSG_OPEN_DOCUMENT:
			SJInterface.SSNOpenDocument o = (SJInterface.SSNOpenDocument) a;
			close(x);
			resize(x, o.nScreenWidth, o.nScreenHeight);
			x.open = o;
			break;
		case MSG_CLOSE_DOCUMENT:
			close(x);
			break;
		case MSG_MOVE_PAGE:
			SJInterface.SSNMovePage m = (SJInterface.SSNMovePage) a;
			movePage(x, m.nMode == _FIRSTPAGE ? 1 : m.nMode == _PREVPAGE ? x.page - 1 : m.nMode == _NEXTPAGE ? x.page + 1
					: m.nMode == _LASTPAGE ? x.pageCount() : m.nPage);
			break;
		case MSG_SET_ZOOM:
			SJInterface.SSNSetZoom z = (SJInterface.SSNSetZoom) a;
			boolean center = z.bHaveZoomCenter != 0;
			zoom(x, z.nMode, z.nScale, center ? z.nZoomCenterX : x.width / 2, center ? z.nZoomCenterY : x.height / 2);
			break;
		case MSG_CHANGE_SCREEN:
			SJInterface.SSNChangeScreen c = (SJInterface.SSNChangeScreen) a;
			resize(x, c.nWidth, c.nHeight);
			x.needDraw = x.doc != null && c.bDontDraw == 0;
			status(x, 0, null);
			break;
		case MSG_SEARCH_WORD:
			search(x, (SJInterface.SSNSearchWord) a);
			break;
		case MSG_SEARCH_END:
			x.hits = null;
			x.word = null;
			x.needDraw = x.doc != null;
			break;
		case MSG_TIMER:
			tick(x);
			break;
		case MSG_THREAD_ACTION:
			int mode = ((SJInterface.SSNThreadAction) a).nMode;
			x.suspended = mode == _SUSPEND;
			if (mode == _CANCEL)
				x.open = null;
			break;
		case MSG_REDRAW_SCREEN:
			x.needDraw = x.doc != null;
			break;
		case MSG_PAGETHUMBNAIL:
			thumbnail(x, (SJInterface.SSNPageThumbnail) a);
			break;
		case MSG_FLICK_ACTION:
			SJInterface.SSNFlickAction f = (SJInterface.SSNFlickAction) a;
			if (Math.abs(f.nVelocityX) > Math.abs(f.nVelocityY))
				movePage(x, x.page + (f.nVelocityX < 0 ? 1 : -1));
			break;
		case MSG_INPUT_ACTION:
			SJInterface.SSNInputAction in = (SJInterface.SSNInputAction) a;
			input(x, in.nMode, in.xPos, in.yPos);
			break;
		case MSG_GET_CONFIG:
			config(x, ((SJInterface.SSNGetConfig) a).info);
			break;
		case MSG_GET_SCREENPOS:
			SJInterface.SOScreenInfo s = ((SJInterface.SSNGetScreenPos) a).info;
			s.nX = (int) x.ox();
			s.nY = (int) x.oy();
			s.nWidth = (int) (PW * x.scale());
			s.nHeight = (int) (PH * x.scale());
			break;
		case MSG_GET_SHEETNAME_LIST:
			((SJInterface.SSNGetSheetNameList) a).szSheetNameList = x.doc == null ? new String[0] : x.doc.sheetNames();
			break;
		case MSG_ANNOTATION_MODE:
			SJInterface.SSNAnnotationMode am = (SJInterface.SSNAnnotationMode) a;
			x.annotOn = am.bEnable != 0;
			x.memoW = am.nMemoResWidth > 0 ? am.nMemoResWidth : x.memoW;
			x.memoH = am.nMemoResHeight > 0 ? am.nMemoResHeight : x.memoH;
			x.needDraw = x.doc != null;
			status(x, 0, null);
			break;
		case MSG_ANNOTATION_TYPE:
			annotationType(x, ((SJInterface.SSNAnnotationType) a).nAnnotationType);
			break;
		case MSG_ANNOTATION_STYLE:
			SJInterface.SSNAnnotationStyle st = (SJInterface.SSNAnnotationStyle) a;
			x.lineWidth = Math.max(1, st.nLineWidth);
			x.lineColor = st.nLineColor;
			break;
		case MSG_ANNOTATION_UNDO:
		case MSG_ANNOTATION_REDO:
			ArrayDeque<List<Ann>> from = type == MSG_ANNOTATION_UNDO ? x.undo : x.redo, to = from == x.undo ? x.redo : x.undo;
			if (!from.isEmpty()) {
				to.push(x.objs);
				x.objs = from.pop();
				x.needDraw = true;
				status(x, 0, null);
			}
			break;
		case MSG_ANNOTATION_FREEDRAW:
			freedraw(x, (SJInterface.SSNAnnotationFreedraw) a);
			break;
		case MSG_ANNOTATION_CONTROL:
			control(x, (SJInterface.SSNAnnotationControl) a);
			break;
		case MSG_ANNOTATION_EXPORT:
			send(x, DONE_ANNOTATION_EXPORT, export(x, ((SJInterface.SSNAnnotationExport) a).szFilePath));
			break;
		case MSG_ANNOTATION_IMPORT:
			SJInterface.SSNAnnotationImport im = (SJInterface.SSNAnnotationImport) a;
			send(x, DONE_ANNOTATION_IMPORT, importFile(x, im.szFilePath, im.bReset != 0));
			break;
		case MSG_ANNOTATION_SAVE:
			SJInterface.SSNAnnotationSave sv = (SJInterface.SSNAnnotationSave) a;
			int r = x.doc == null ? SO_INIT_ERR_DONOT_INITIALIZE : x.doc.save(sv.szFilePath, x.objs.isEmpty() ? null : exportText(x));
			if (r == SO_ERR_PROCESS_SUCCESS && sv.nModifier != 0) {
				x.base = x.objs;
				x.undo.clear();
				x.redo.clear();
				status(x, 0, null);
			}
			send(x, DONE_ANNOTATION_SAVE, r);
			break;
		case MSG_GET_MODIFIED_PAGE:
			TreeSet<Integer> pages = new TreeSet<Integer>();
			for (Ann n : x.objs)
				if (!x.base.contains(n))
					pages.add(n.page);
			for (Ann n : x.base)
				if (!x.objs.contains(n))
					pages.add(n.page);
			((SJInterface.SSNGetModifiedPage) a).pPageList = pages.stream().mapToInt(Integer::intValue).toArray();
			break;
		default:
			return SO_INIT_ERR_INVALID_ACTION;
		}
		timer(x);
		return SO_INIT_ERR_NONE;
	}

	private int context(SJInterface.SSNSetContext c) {
		switch (c.nMode) {
		case _CREATEOFFICECONTEXT:
			Ctx x = new Ctx(++mLastHandle);
			mContexts.put(x.handle, x);
			c.pOutHandle = x.handle;
			return SO_INIT_ERR_NONE;
		case _SETOFFICECONTEXT:
			if (!mContexts.containsKey(c.pInHandle))
				return SO_INIT_ERR_DONOT_INITIALIZE;
			mCur = mContexts.get(c.pInHandle);
			return SO_INIT_ERR_NONE;
		case _DELETEOFFICECONTEXT:
			if (mContexts.remove(c.pInHandle) == mCur)
				mCur = null;
			return SO_INIT_ERR_NONE;
		case _GETOFFICECONTEXT:
			c.pOutHandle = mCur == null ? 0 : mCur.handle;
			return SO_INIT_ERR_NONE;
		}
		return SO_INIT_ERR_INVALID_ACTION;
	}

	/** Asks for the timer while background work is pending and stops it as soon as none is. */
	private void timer(Ctx x) {
		boolean want = !x.suspended && (x.open != null || x.needDraw);
		if (want != x.timerOn) {
			x.timerOn = want;
			send(x, DONE_REQUEST_TIMER, want ? 1 : 0);
		}
	}

	/** One unit of background work per tick: the pending open, else the pending draw. */
	private void tick(Ctx x) {
		if (x.suspended)
			return;
		if (x.open != null) {
			SJInterface.SSNOpenDocument o = x.open;
			x.open = null;
			EngineDocument d = new EngineDocument();
			int r = d.load(o.szFilePath, o.pBuffer, o.nBufferSize, mHeapSize, mLocale);
			if (r == SO_ERR_PROCESS_SUCCESS) {
				x.doc = d;
				x.needDraw = true;
				try {
					x.objs = x.base = d.annotations == null ? new ArrayList<Ann>() : parse(x, d.annotations);
				} catch (RuntimeException e) {
					x.objs = x.base = new ArrayList<Ann>();
				}
			}
			send(x, DONE_OPEN_DOCUMENT, r);
		} else if (x.needDraw) {
			x.needDraw = false;
			if (x.doc != null) {
				SJDelegate.SsnActionDelegate d = make(DONE_DRAW_BITMAP, 0, x.width, x.height);
				SJDelegate.SsnDoneDrawBitmap b = (SJDelegate.SsnDoneDrawBitmap) d.pRetData;
				b.nWidth = x.width;
				b.nHeight = x.height;
				b.nRetVal = x.page;
				if (b.pImagebuffer != null)
					render(b.pImagebuffer, x, x.page, x.ox(), x.oy(), x.scale(), true);
				post(x, d);
				// A memo tap is one event: reported with the draw that follows it, gone from the next report.
				if (x.clicked) {
					x.clicked = false;
					status(x, 0, null);
				}
			}
		}
	}

	private void close(Ctx x) {
		x.open = null;
		x.doc = null;
		x.objs = x.base = new ArrayList<Ann>();
		x.undo.clear();
		x.redo.clear();
		x.page = 1;
		x.zoom = 100;
		x.scrollX = x.scrollY = 0;
		x.cur = x.pressed = null;
		x.hits = null;
		x.word = null;
		x.needDraw = x.clicked = false;
	}

	private void resize(Ctx x, int w, int h) {
		if (w > 0 && h > 0) {
			x.width = w;
			x.height = h;
			x.clamp();
		}
	}

	private void movePage(Ctx x, int p) {
		if (p < 1 || p > x.pageCount() || p == x.page)
			return;
		x.page = p;
		x.scrollX = x.scrollY = 0;
		x.cur = x.pressed = null;
		x.needDraw = true;
		SJDelegate.SsnActionDelegate d = make(DONE_MOVE_PAGE, 0, 0, 0);
		((SJDelegate.SsnDoneMovePage) d.pRetData).nCurrentPage = p;
		((SJDelegate.SsnDoneMovePage) d.pRetData).nTotalPage = x.pageCount();
		post(x, d);
		status(x, 0, null);
	}

	private int fit(Ctx x, boolean toWidth) {
		float base = Math.min(x.width / (float) PW, x.height / (float) PH);
		return Math.round(100 * (toWidth ? x.width / (float) PW : x.height / (float) PH) / base);
	}

	/** Zooms keeping the page point under (cx, cy) in place. */
	private void zoom(Ctx x, int mode, int scale, int cx, int cy) {
		if (x.doc == null)
			return;
		int z = mode == _SETZOOM ? scale : mode == _ZOOMIN ? x.zoom * 5 / 4 : mode == _ZOOMOUT ? x.zoom * 4 / 5
				: mode == _FITTOWIDTH ? fit(x, true) : mode == _FITTOHEIGHT ? fit(x, false) : 100;
		float s = x.scale(), px = (cx - x.ox()) / s, py = (cy - x.oy()) / s;
		x.zoom = Math.max(ZOOM_MIN, Math.min(ZOOM_MAX, z));
		x.scrollX = Math.round(px * x.scale() - cx);
		x.scrollY = Math.round(py * x.scale() - cy);
		x.clamp();
		x.needDraw = true;
		status(x, 0, null);
	}

	private void config(Ctx x, SJInterface.SOConfigInfo c) {
		int n = x.pageCount(), fw = fit(x, true), fh = fit(x, false);
		c.nCurPage = n == 0 ? 0 : x.page;
		c.nTotalPages = n;
		c.bBGLoad = x.open != null ? 1 : 0;
		c.nZoomRatio = x.zoom;
		c.nZoomInfo = x.zoom == 100 ? FIT_ON_SCREEN : x.zoom == fw ? FIT_ON_WIDTH : x.zoom == fh ? FIT_ON_HEIGHT : 0;
		c.nScrollInfo = AUTO_FLICK_PAGE_SCROLL;
		c.nMinZoom = ZOOM_MIN;
		c.nMaxZoom = ZOOM_MAX;
		c.nFitToWidthZoomValue = fw;
		c.nFitToHeightZoomValue = fh;
		c.nDocExtType = x.doc == null ? 0 : x.doc.ext;
		c.nOnlyOnePage = n == 1 ? 1 : 0;
		c.bShowAnnot = x.annotOn ? 1 : 0;
	}

	/** A hit moves to its page (MOVE_SEARCH); none at all is FAIL_SEARCH; past the last is END_SEARCH. */
	private void search(Ctx x, SJInterface.SSNSearchWord w) {
		int r, n = 0;
		if (x.doc == null || w.pStrFind == null || w.pStrFind.isEmpty()) {
			r = NO_SEARCH;
		} else {
			boolean fwd = w.nDirUp == 0;
			int flags = w.nCase * 2 + w.nMatchWord, i;
			if (x.hits == null || !w.pStrFind.equals(x.word) || flags != x.wordFlags) {
				x.word = w.pStrFind;
				x.wordFlags = flags;
				x.hits = x.doc.find(x.word, w.nCase != 0, w.nMatchWord != 0);
				n = x.hits.size();
				// A new search starts at the current page.
				for (i = fwd ? 0 : n - 1; i >= 0 && i < n && (fwd ? x.hits.get(i)[0] < x.page : x.hits.get(i)[0] > x.page); i += fwd ? 1 : -1)
					;
			} else {
				n = x.hits.size();
				i = x.hit + (fwd ? 1 : -1);
			}
			if (n == 0) {
				r = FAIL_SEARCH;
			} else if (i < 0 || i >= n) {
				// The next search in the same direction starts over from the other end.
				r = END_SEARCH;
				x.hit = fwd ? -1 : n;
			} else {
				r = MOVE_SEARCH;
				x.hit = i;
				movePage(x, x.hits.get(i)[0]);
				x.needDraw = true;
			}
		}
		SJDelegate.SsnActionDelegate d = make(DONE_SEARCH_WORD, 0, 0, 0);
		SJDelegate.SsnDoneSearchWord s = (SJDelegate.SsnDoneSearchWord) d.pRetData;
		s.nSearchType = r;
		s.pSearchText = w.pStrFind;
		s.nCurrentPage = x.page;
		s.nTotalPage = x.pageCount();
		post(x, d);
	}

	private void thumbnail(Ctx x, SJInterface.SSNPageThumbnail t) {
		boolean ok = t.nPage >= 1 && t.nPage <= x.pageCount() && t.nWidth > 0 && t.nHeight > 0;
		SJDelegate.SsnActionDelegate d = make(DONE_PAGETHUMBNAIL, 0, ok ? t.nWidth : 0, ok ? t.nHeight : 0);
		SJDelegate.SsnDoneDrawBitmap b = (SJDelegate.SsnDoneDrawBitmap) d.pRetData;
		b.nWidth = t.nWidth;
		b.nHeight = t.nHeight;
		b.nRetVal = t.nPage;
		if (b.pImagebuffer != null) {
			float s = Math.min(t.nWidth / (float) PW, t.nHeight / (float) PH);
			render(b.pImagebuffer, x, t.nPage, (t.nWidth - PW * s) / 2, (t.nHeight - PH * s) / 2, s, false);
		}
		post(x, d);
	}

	/** A white page with its text lines, the search hit (live view only) and its strokes. */
	private void render(Bitmap bmp, Ctx x, int page, float ox, float oy, float s, boolean live) {
		Canvas c = new Canvas(bmp);
		c.drawColor(Color.WHITE);
		// Text is drawn without anti-aliasing, as solid black glyphs; strokes are smoothed.
		Paint p = new Paint();
		p.setStyle(Paint.Style.STROKE);
		p.setColor(Color.LTGRAY);
		c.drawRect(ox, oy, ox + PW * s, oy + PH * s, p);
		p.setStyle(Paint.Style.FILL);
		p.setTypeface(Typeface.MONOSPACE);
		p.setTextSize(FONT * s);
		List<String> lines = x.doc.pages.get(page - 1);
		int[] h = live && x.hits != null && x.hit >= 0 && x.hit < x.hits.size() ? x.hits.get(x.hit) : null;
		for (int i = 0; i < lines.size(); i++) {
			String t = lines.get(i);
			float tx = ox + MX * s, ty = oy + (MY + i * LH + FONT) * s;
			if (h != null && h[0] == page && h[1] == i) {
				int from = Math.min(h[2], t.length()), to = Math.min(h[2] + h[3], t.length());
				float left = tx + p.measureText(t, 0, from);
				p.setColor(Color.YELLOW);
				c.drawRect(left, ty - FONT * s, left + p.measureText(t, from, to), ty + FONT * s / 4, p);
			}
			p.setColor(Color.BLACK);
			c.drawText(t, tx, ty, p);
		}
		p.setAntiAlias(true);
		p.setStyle(Paint.Style.STROKE);
		p.setStrokeCap(Paint.Cap.ROUND);
		p.setStrokeJoin(Paint.Join.ROUND);
		List<Ann> all = new ArrayList<Ann>(x.objs);
		if (live && x.cur != null)
			all.add(x.cur);
		for (Ann a : all) {
			if (a.page != page || a.pts == null)
				continue;
			// Colours reach the engine in ABGR order.
			p.setColor(a.color & 0xFF00FF00 | (a.color & 0xFF) << 16 | (a.color >> 16) & 0xFF);
			p.setStrokeWidth(a.width * s);
			Path path = new Path();
			path.moveTo(ox + a.pts[0] * s, oy + a.pts[1] * s);
			for (int i = 2; i < a.pts.length; i += 2)
				path.lineTo(ox + a.pts[i] * s, oy + a.pts[i + 1] * s);
			if (a.pts.length == 2)
				path.lineTo(ox + a.pts[0] * s + 0.5f, oy + a.pts[1] * s);
			c.drawPath(path, p);
		}
	}

	/** Pan or tap (memos) when viewing, a stroke when drawing, removal under the point when erasing. */
	private void input(Ctx x, int mode, int sx, int sy) {
		if (x.doc == null)
			return;
		float s = x.scale(), px = (sx - x.ox()) / s, py = (sy - x.oy()) / s;
		int t = x.editable() ? x.type : ANNOTATION_TYPE_NONE;
		switch (mode) {
		case _INPUT_ACTION_DOWN:
			x.downX = x.lastX = sx;
			x.downY = x.lastY = sy;
			x.moved = x.stepTaken = false;
			x.pressed = t <= ANNOTATION_TYPE_MEMO ? memoAt(x, sx, sy) : null;
			if (t == ANNOTATION_TYPE_SCRIBBLE) {
				x.cur = new Ann(0, x.page, 0, 0, null, x.lineColor, x.lineWidth / s, new float[] {px, py});
				x.needDraw = true;
			} else if (t == ANNOTATION_TYPE_ERASER) {
				erase(x, sx, sy, sx, sy);
			}
			break;
		case _INPUT_ACTION_MOVE:
			x.moved |= Math.abs(sx - x.downX) > SLOP || Math.abs(sy - x.downY) > SLOP;
			if (x.cur != null) {
				x.cur = withPoints(x.cur, new float[] {px, py});
				x.needDraw = true;
			} else if (t == ANNOTATION_TYPE_ERASER) {
				erase(x, x.lastX, x.lastY, sx, sy);
			} else if (x.pressed != null && t == ANNOTATION_TYPE_MEMO) {
				if (x.moved) {
					Ann m = x.pressed;
					x.pressed = new Ann(m.id, m.page, m.x + (sx - x.lastX) / s, m.y + (sy - x.lastY) / s, m.text, 0, 0, null);
					change(x, replace(x.objs, m, x.pressed), ANNOTATION_STATUS_MOVING);
				}
			} else {
				int oldX = x.scrollX, oldY = x.scrollY;
				x.scrollX += x.lastX - sx;
				x.scrollY += x.lastY - sy;
				x.clamp();
				if (oldX != x.scrollX || oldY != x.scrollY) {
					x.needDraw = true;
					status(x, 0, null);
				}
			}
			x.lastX = sx;
			x.lastY = sy;
			break;
		case _INPUT_ACTION_UP:
			if (x.cur != null) {
				Ann stroke = x.cur;
				x.cur = null;
				List<Ann> next = new ArrayList<Ann>(x.objs);
				next.add(stroke);
				change(x, next, 0);
			} else if (x.pressed != null && !x.moved) {
				x.clicked = true;
				x.needDraw = true;
				status(x, ANNOTATION_STATUS_CLICKED, x.pressed);
			} else if (x.pressed != null) {
				status(x, 0, null);
			}
			x.pressed = null;
			break;
		case _INPUT_ACTION_CANCEL:
			x.cur = x.pressed = null;
			x.needDraw = true;
			break;
		case _INPUT_ACTION_DBLCLK:
			if (t <= ANNOTATION_TYPE_MEMO)
				zoom(x, _SETZOOM, x.zoom > 100 ? 100 : 200, sx, sy);
			break;
		}
	}

	/** Removes the strokes and memos the eraser passes over on its way from (fx, fy) to (sx, sy). */
	private void erase(Ctx x, int fx, int fy, int sx, int sy) {
		float s = x.scale();
		int steps = 1 + (int) (Math.hypot(sx - fx, sy - fy) / ERASE_RADIUS);
		List<Ann> next = new ArrayList<Ann>(x.objs);
		for (int k = 0; k <= steps; k++) {
			int ex = fx + (sx - fx) * k / steps, ey = fy + (sy - fy) * k / steps;
			float px = (ex - x.ox()) / s, py = (ey - x.oy()) / s;
			Ann memo = memoAt(x, ex, ey);
			for (Ann a : x.objs)
				if (a == memo || a.pts != null && a.page == x.page && near(a.pts, px, py, ERASE_RADIUS / s + a.width / 2))
					next.remove(a);
		}
		if (next.size() != x.objs.size())
			change(x, next, 0);
	}

	private static boolean near(float[] p, float x, float y, float r) {
		for (int i = 0; i < p.length; i += 2) {
			float ax = p[i], ay = p[i + 1], dx = p[Math.min(i + 2, p.length - 2)] - ax, dy = p[Math.min(i + 3, p.length - 1)] - ay;
			float len = dx * dx + dy * dy, t = len == 0 ? 0 : Math.max(0, Math.min(1, ((x - ax) * dx + (y - ay) * dy) / len));
			if (Math.hypot(ax + t * dx - x, ay + t * dy - y) <= r)
				return true;
		}
		return false;
	}

	private static Ann withPoints(Ann a, float[] more) {
		float[] pts = Arrays.copyOf(a.pts, a.pts.length + more.length);
		System.arraycopy(more, 0, pts, a.pts.length, more.length);
		return new Ann(a.id, a.page, a.x, a.y, a.text, a.color, a.width, pts);
	}

	private static List<Ann> replace(List<Ann> objs, Ann old, Ann now) {
		List<Ann> next = new ArrayList<Ann>(objs);
		next.set(next.indexOf(old), now);
		return next;
	}

	private List<Ann> memos(Ctx x) {
		List<Ann> memos = new ArrayList<Ann>();
		for (Ann a : x.objs)
			if (a.text != null && a.page == x.page)
				memos.add(a);
		return memos;
	}

	private Ann memoAt(Ctx x, int sx, int sy) {
		float s = x.scale();
		Ann hit = null;
		for (Ann m : memos(x)) {
			float left = x.ox() + m.x * s, top = x.oy() + m.y * s;
			if (sx >= left && sx <= left + x.memoW && sy >= top && sy <= top + x.memoH)
				hit = m;
		}
		return hit;
	}

	/** Applies an annotation change; the first change of a gesture or command is one undo step. */
	private void change(Ctx x, List<Ann> next, int bits) {
		if (!x.stepTaken) {
			x.undo.push(x.objs);
			x.redo.clear();
			x.stepTaken = true;
		}
		x.objs = next;
		x.needDraw = true;
		status(x, bits, bits != 0 ? x.pressed : null);
	}

	/** DONE_ANNOTATION_STATUS: state bits and the current page's memos in screen coordinates. */
	private void status(Ctx x, int bits, Ann object) {
		if (!x.annotOn || x.doc == null)
			return;
		List<Ann> memos = memos(x);
		SJDelegate.SsnActionDelegate d = make(DONE_ANNOTATION_STATUS, 0, memos.size(), 0);
		SJDelegate.SsnDoneAnnotationStatus r = (SJDelegate.SsnDoneAnnotationStatus) d.pRetData;
		r.nStatus = bits | (x.objs.equals(x.base) ? 0 : ANNOTATION_STATUS_MODIFIED)
				| (x.undo.isEmpty() ? 0 : ANNOTATION_STATUS_UNDO) | (x.redo.isEmpty() ? 0 : ANNOTATION_STATUS_REDO);
		float s = x.scale(), ox = x.ox(), oy = x.oy();
		for (int i = 0; i < memos.size(); i++) {
			Ann m = memos.get(i);
			SJDelegate.SsnDoneAnnotationStatus.SOObjectInfo o = r.pObjInfo[i];
			o.id = m.id;
			o.type = ANNOTATION_TYPE_MEMO;
			o.page = m.page;
			o.left = (int) (ox + m.x * s);
			o.top = (int) (oy + m.y * s);
			o.clipLeft = Math.max(o.left, (int) Math.max(0, ox));
			o.clipTop = Math.max(o.top, (int) Math.max(0, oy));
			o.szText = m.text;
			if (m == object)
				r.rcBounds = o;
		}
		if (object != null) {
			r.nID = object.id;
			r.nType = ANNOTATION_TYPE_MEMO;
			r.szText = object.text;
		}
		post(x, d);
	}

	private void annotationType(Ctx x, int type) {
		boolean ok = type >= ANNOTATION_TYPE_NONE && type <= ANNOTATION_TYPE_ERASER
				&& (type == ANNOTATION_TYPE_NONE || x.doc == null || x.doc.ext != DOC_EXT_PDF);
		if (ok) {
			x.type = type;
			x.cur = x.pressed = null;
		}
		SJDelegate.SsnActionDelegate d = make(DONE_ANNOTATION_TYPE, ok ? 1 : 0, 0, 0);
		((SJDelegate.SsnDoneAnnotationType) d.pRetData).eSOAnnotationType = x.type;
		post(x, d);
	}

	private void freedraw(Ctx x, SJInterface.SSNAnnotationFreedraw f) {
		if (!x.editable() || x.type != ANNOTATION_TYPE_SCRIBBLE || f.nCnt <= 0)
			return;
		float s = x.scale(), ox = x.ox(), oy = x.oy();
		float[] pts = new float[f.nCnt * 2];
		for (int i = 0; i < f.nCnt; i++) {
			pts[2 * i] = (f.nX[i] - ox) / s;
			pts[2 * i + 1] = (f.nY[i] - oy) / s;
		}
		if (x.cur != null) {
			x.cur = withPoints(x.cur, pts);
			x.needDraw = true;
		} else {
			List<Ann> next = new ArrayList<Ann>(x.objs);
			next.add(new Ann(0, x.page, 0, 0, null, x.lineColor, x.lineWidth / s, pts));
			x.stepTaken = false;
			change(x, next, 0);
		}
	}

	/** Memo commands; answers DONE_ANNOTATION_CONTROL with the command and 1 (done) or 0. */
	private void control(Ctx x, SJInterface.SSNAnnotationControl c) {
		int r = 0;
		Ann m = null;
		for (Ann a : x.objs)
			if (a.text != null && a.id == c.nSubCmd)
				m = a;
		float s = x.scale();
		String text = c.szText == null ? "" : c.szText;
		x.stepTaken = false;
		if (x.editable()) {
			List<Ann> next = new ArrayList<Ann>(x.objs);
			if (c.nCmd == ANNOTATION_CTRL_INSERT) {
				// Without a rectangle the memo goes to the middle of the screen, later ones stepped aside.
				int k = memos(x).size() % 8;
				float sx = c.rect != null ? c.rect.left : (x.width - x.memoW) / 2f + k * x.memoW / 2f;
				float sy = c.rect != null ? c.rect.top : (x.height - x.memoH) / 2f + k * x.memoH / 2f;
				next.add(new Ann(x.nextId++, x.page, (sx - x.ox()) / s, (sy - x.oy()) / s, text, 0, 0, null));
				r = 1;
			} else if (m != null && c.nCmd == ANNOTATION_CTRL_TEXT) {
				next.set(next.indexOf(m), new Ann(m.id, m.page, m.x, m.y, text, 0, 0, null));
				r = 1;
			} else if (m != null && c.nCmd == ANNOTATION_CTRL_MOVE && c.rect != null) {
				next.set(next.indexOf(m), new Ann(m.id, m.page, (c.rect.left - x.ox()) / s, (c.rect.top - x.oy()) / s, m.text, 0, 0, null));
				r = 1;
			} else if (m != null && c.nCmd == ANNOTATION_CTRL_DELETE) {
				next.remove(m);
				r = 1;
			}
			if (r == 1)
				change(x, next, 0);
		}
		post(x, make(DONE_ANNOTATION_CONTROL, r, c.nCmd, 0));
	}

	/** The engine's own annotation file: a header line, then one line per memo (M) or stroke (S). */
	private String exportText(Ctx x) {
		StringBuilder b = new StringBuilder(HEADER).append('\n');
		for (Ann a : x.objs) {
			if (a.text != null) {
				b.append(String.format(Locale.ROOT, "M %d %.2f %.2f %s", a.page, a.x, a.y, URLEncoder.encode(a.text, StandardCharsets.UTF_8)));
			} else {
				b.append(String.format(Locale.ROOT, "S %d %d %.2f", a.page, a.color, a.width));
				for (float v : a.pts)
					b.append(String.format(Locale.ROOT, " %.2f", v));
			}
			b.append('\n');
		}
		return b.toString();
	}

	private List<Ann> parse(Ctx x, String text) {
		String[] lines = text.split("\n");
		if (!lines[0].equals(HEADER))
			throw new IllegalArgumentException("not an annotation file");
		List<Ann> objs = new ArrayList<Ann>();
		for (int i = 1; i < lines.length; i++) {
			String[] f = lines[i].split(" ");
			int page = Integer.parseInt(f[1]);
			if (f[0].equals("M")) {
				String memo = f.length > 4 ? URLDecoder.decode(f[4], StandardCharsets.UTF_8) : "";
				objs.add(new Ann(x.nextId++, page, Float.parseFloat(f[2]), Float.parseFloat(f[3]), memo, 0, 0, null));
			} else if (f[0].equals("S") && f.length > 5 && f.length % 2 == 0) {
				float[] pts = new float[f.length - 4];
				for (int k = 0; k < pts.length; k++)
					pts[k] = Float.parseFloat(f[k + 4]);
				objs.add(new Ann(0, page, 0, 0, null, Integer.parseInt(f[2]), Float.parseFloat(f[3]), pts));
			} else {
				throw new IllegalArgumentException("bad annotation line " + i);
			}
			if (page < 1 || page > x.pageCount())
				objs.remove(objs.size() - 1);
		}
		return objs;
	}

	private int export(Ctx x, String path) {
		if (x.doc == null)
			return SO_INIT_ERR_DONOT_INITIALIZE;
		try {
			Files.write(new File(path).toPath(), exportText(x).getBytes(StandardCharsets.UTF_8));
			return SO_ERR_PROCESS_SUCCESS;
		} catch (IOException | RuntimeException e) {
			return SO_ERR_FILE_CREATE;
		}
	}

	/** Imported annotations are not part of the file, so they count as a modification. */
	private int importFile(Ctx x, String path, boolean reset) {
		if (x.doc == null)
			return SO_INIT_ERR_DONOT_INITIALIZE;
		List<Ann> next = new ArrayList<Ann>(reset ? new ArrayList<Ann>() : x.objs);
		try {
			if (path != null)
				next.addAll(parse(x, new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8)));
		} catch (IOException | RuntimeException e) {
			return SO_ERR_CORRUPT_FILE;
		}
		x.objs = next;
		x.undo.clear();
		x.redo.clear();
		x.needDraw = true;
		status(x, 0, null);
		return SO_ERR_PROCESS_SUCCESS;
	}

	/** A result holder from the delegate's factory, with its type and sub type set. */
	private SJDelegate.SsnActionDelegate make(int type, int subType, int width, int height) {
		SJDelegate.SsnActionDelegate d = mDelegate.createSsnActionDelegate(type, width, height, null);
		d.nType = type;
		d.nSubType = subType;
		return d;
	}

	private void send(Ctx x, int type, int subType) {
		post(x, make(type, subType, 0, 0));
	}

	private void post(Ctx x, SJDelegate.SsnActionDelegate d) {
		mDelegate.actionDelegate(x.handle, d);
	}
}
