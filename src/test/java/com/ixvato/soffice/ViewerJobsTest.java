/*
 * Drives the document viewer end to end under Robolectric. Each test writes a small document to
 * external storage, starts SOfficeMainActivity with its path, brings the page surface up and
 * drains the main looper. It then acts through clicks, menu items, key events and touch events and
 * checks the page badge, toasts, dialogs and pixels of the surface frame. The fields hold the one
 * viewer open at a time: start closes any earlier one and tearDown closes the last, so one test
 * can open several documents in turn. Touch helpers advance the looper clock between events so
 * timed gestures are recognised.
 */
package com.ixvato.soffice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvato.documentmate.R;
import com.ixvato.documentmate.app.activity.SOfficeMainActivity;
import com.ixvato.documentmate.app.fragment.DrawToolbarFragment;
import com.ixvato.documentmate.app.fragment.DrawToolbarFragment.ToolbarBtn;
import com.ixvato.documentmate.app.fragment.PalleteFragment;
import com.ixvato.documentmate.view.ActionbarSearchView;
import com.ixvato.drawingtool.view.ScrapStyleView;
import com.ixvato.soffice.sjinterface.SOInterface;
import com.ixvato.soffice.sjinterface.impl.SJDelegate;
import com.ixvato.standin.billing.BillingServiceStandIn;
import com.ixvato.standin.host.SurfaceStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The viewer jobs J4-J10, J12 and J13, from SOfficeMainActivity started as the document list starts it. */
@RunWith(RobolectricTestRunner.class)
public class ViewerJobsTest {
	/**
	 * Every document is written under this root, and the info test builds its folder paths
	 * relative to it.
	 */
	private final File mDir = Environment.getExternalStorageDirectory();
	private ActivityController<SOfficeMainActivity> mController;
	private SOfficeMainActivity mActivity;
	private SOfficeFragmentExt mFragment;
	private SurfaceStandIn mSurface;
	/**
	 * Down time shared by every event of one gesture; each gesture helper sets it before its first
	 * event.
	 */
	private long mDownTime;

	@Before
	public void setUp() {
		// Installed before any activity is built, so the viewer finds it from its first lifecycle
		// call.
		BillingServiceStandIn.install(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		// Finishes and destroys whichever viewer the test left open and runs its remaining
		// main-thread work.
		close();
	}

	@Test
	public void opensDocumentsWithPagesThumbnailsOrSheetTabsAndClosesOnOpenErrors() throws Exception {
		open(pptx("deck.pptx", "one", "two", "three"));
		// No progress dialog remains once showPage has drained the looper.
		assertNull(mActivity.getSupportFragmentManager().findFragmentByTag("progress_dialog"));
		assertEquals("1/3", badge());
		// Passes only if some sampled pixel has a red component below 0xA0, so a white frame
		// fails.
		assertTrue(inked(mSurface.getFrame()));
		ThumbnailPanelFragment thumbnails = (ThumbnailPanelFragment) panel();
		// One thumbnail row per slide, three here.
		assertEquals(3, thumbnails.mListView.getAdapter().getCount());
		assertNotNull(((ImageView) thumbnails.mListView.getChildAt(0).findViewById(R.id.image)).getDrawable());

		open(xlsx("book.xlsx", "Sales", "Costs"));
		assertEquals(Arrays.asList("Sales", "Costs"), Arrays.asList(tabText(0), tabText(1)));

		File missing = new File(mDir, "gone.docx");
		File unsupported = write("notes.abc", "plain words".getBytes(StandardCharsets.UTF_8));
		File encrypted = pdf("locked.pdf", 1, "/Encrypt 5 0 R");
		// messages[i] is the toast expected for files[i]: a missing file, an unknown extension,
		// and a PDF whose trailer holds /Encrypt.
		int[] messages = { R.string.jlib_so_file_open_err, R.string.jlib_so_open_err_unsupport_file, R.string.jlib_so_open_password_error };
		File[] files = { missing, unsupported, encrypted };
		for (int i = 0; i < files.length; i++) {
			open(files[i]);
			// Each failed open finishes the activity rather than leaving an empty viewer.
			assertTrue(files[i].getName(), mActivity.isFinishing());
			assertEquals(mActivity.getString(messages[i]), ShadowToast.getTextOfLatestToast());
		}

		open(pdf("scan.pdf", 2, ""));
		assertTrue(mFragment instanceof SOfficeFragmentExtForNoneAnnotation);
		// For this fragment, leaving full screen still leaves the toolbar container gone, unlike
		// for memo.docx in fullScreenEntersByButtonAndLeavesByTap.
		tap(100, 300);
		assertFalse(mFragment.isFullScreen());
		assertEquals(View.GONE, mActivity.findViewById(R.id.toolbar_container).getVisibility());
	}

	@Test
	public void movesBetweenPagesByThumbnailSheetTabGotoDialogAndSwipeWithTheGuideOnce() throws Exception {
		File deck = pptx("deck.pptx", "one", "two", "three");
		open(deck);
		// The guide is shown on the first open of this deck.
		assertNotNull(mActivity.getSupportFragmentManager().findFragmentByTag("PageMoveGuideFragment"));
		// The guide stands out on a white page and lies clear of the badge in the middle of the screen.
		ImageView guide = (ImageView) mActivity.findViewById(R.id.flat_menu_container).findViewById(R.id.image);
		Bitmap art = ((BitmapDrawable) guide.getDrawable()).getBitmap();
		// Samples the guide art at a quarter of its width and half its height.
		int middle = art.getPixel(art.getWidth() / 4, art.getHeight() / 2);
		// Opaque, and an RGB sum below 480 means darker on average than 0xA0 per channel.
		assertTrue(Color.alpha(middle) == 0xFF && Color.red(middle) + Color.green(middle) + Color.blue(middle) < 3 * 0xA0);
		int[] at = new int[2];
		guide.getLocationInWindow(at);
		// With an 800 px window and a 100 px guide, the top must lie below 450, where a vertically
		// centred copy of the guide would end.
		assertTrue(at[1] > mActivity.getWindow().getDecorView().getHeight() / 2 + guide.getHeight() / 2);
		ThumbnailPanelFragment thumbnails = (ThumbnailPanelFragment) panel();
		// The third row (position 2) moves to the last slide.
		thumbnails.mListView.performItemClick(thumbnails.mListView.getChildAt(2), 2, 2);
		idle();
		assertEquals("3/3", badge());

		flatMenu(R.id.goto_page);
		DialogFragment gotoPage = dialog("GotoPageDialogFragment");
		EditText edit = (EditText) gotoPage.getDialog().findViewById(R.id.edit);
		// 9 is past the three slides, so the input filter empties the field and toasts the allowed
		// range 1 to 3.
		edit.setText("9");
		assertEquals("", edit.getText().toString());
		assertEquals(mActivity.getString(R.string.dm_gotopage_input_filter, 1, 3), ShadowToast.getTextOfLatestToast());
		edit.setText("1");
		gotoPage.getDialog().findViewById(R.id.ok).performClick();
		idle();
		assertEquals("1/3", badge());

		// Moving left from x 280 to x 40 in four 5 ms steps turns one page forward.
		swipe(280, 40);
		assertEquals("2/3", badge());

		// Page bounds: gotoPage refuses pages outside 0..total.
		assertFalse(mFragment.gotoPage(4));
		assertFalse(mFragment.gotoPage(-1));
		assertTrue(mFragment.gotoPage(3));

		// Opening the same deck again does not show the guide a second time.
		open(deck);
		assertNull(mActivity.getSupportFragmentManager().findFragmentByTag("PageMoveGuideFragment"));

		open(xlsx("book.xlsx", "Sales", "Costs"));
		// In a workbook the badge counts sheets, so the second tab reads 2/2.
		tabs().getChildAt(1).performClick();
		idle();
		assertEquals("2/2", badge());
	}

	@Test
	public void theGuideLeftOpenByAStopClosesWhenTheViewerComesBack() throws Exception {
		open(pptx("deck.pptx", "one", "two"));
		mController.pause().stop();
		// Lets 2.5 s of looper time pass while the viewer is stopped with the guide still showing.
		settle(2500);
		mController.start().resume();
		idle();
		assertNull(mActivity.getSupportFragmentManager().findFragmentByTag("PageMoveGuideFragment"));
	}

	@Test
	public void aViewerRecreatedBeforeItsPageIsReadyStillOpensTheDocument() throws Exception {
		// start alone, so no surface comes up before the recreate; recreate then calls showPage on
		// the new activity.
		start(pptx("deck.pptx", "one", "two", "three"));
		recreate();
		assertEquals("1/3", badge());
	}

	@Test
	public void sheetTabsFollowAWorkbookThatGainedASheetWhileTheViewerWasStopped() throws Exception {
		open(xlsx("book.xlsx", "Sales", "Costs"));
		mController.pause().stop();
		// Rewrites the same file with a third sheet while the viewer is stopped.
		xlsx("book.xlsx", "Sales", "Costs", "Staff");
		resumeAfterAnotherViewer();
		assertEquals("Staff", tabText(2));
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public void searchMovesToHitsAndToastsNotFoundAndEnd() throws Exception {
		open(pptx("deck.pptx", "alpha", "beta target", "gamma target"));
		// a tap brings the action bar back from full screen
		tap(160, 300);
		flatMenu(R.id.search);
		ActionbarSearchView search = (ActionbarSearchView) mActivity.getSupportActionBar().getCustomView();
		search.setSeachEditText("target");
		// The first next is a real touch through the window at the button's laid-out position;
		// later ones use performClick.
		tapOn(search.findViewById(R.id.search_next));
		assertEquals("2/3", badge());
		search.findViewById(R.id.search_next).performClick();
		idle();
		assertEquals("3/3", badge());
		search.findViewById(R.id.search_next).performClick();
		idle();
		// A third next, past the last hit, toasts the end instead of moving.
		assertEquals(mActivity.getString(R.string.dm_search_result_end), ShadowToast.getTextOfLatestToast());
		search.setSeachEditText("missing");
		tapOn(search.findViewById(R.id.search_prev));
		assertEquals(mActivity.getString(R.string.dm_search_result_fail), ShadowToast.getTextOfLatestToast());

		// Back leaves search mode and takes the search view off the action bar.
		mActivity.onBackPressed();
		assertFalse(mActivity.getSupportActionBar().getCustomView() instanceof ActionbarSearchView);
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public void fullScreenEntersByButtonAndLeavesByTap() throws Exception {
		open(docx("memo.docx", "text"));
		// memo.docx opens in full screen.
		assertTrue(mFragment.isFullScreen());
		tap(160, 300);
		assertFalse(mFragment.isFullScreen());
		assertEquals(View.VISIBLE, mActivity.findViewById(R.id.toolbar_container).getVisibility());
		ViewGroup toolbar = (ViewGroup) mActivity.findViewById(R.id.fullscreen_btn).getParent();
		// At the 360 dp width set by the config qualifier, every toolbar label fits on one line.
		for (int i = 0; i < toolbar.getChildCount(); i++)
			assertEquals(1, ((TextView) toolbar.getChildAt(i)).getLineCount());
		mActivity.findViewById(R.id.fullscreen_btn).performClick();
		assertTrue(mFragment.isFullScreen());
		assertEquals(View.GONE, mActivity.findViewById(R.id.toolbar_container).getVisibility());
	}

	@Test
	public void strokesAreDrawnErasedUndoneRedoneWithThePalettePen() throws Exception {
		open(docx("memo.docx", "text"));
		// The tap leaves full screen first, so the drag below draws instead of turning a page.
		tap(160, 300);
		// A horizontal drag at y 300 from x 40 to x 280 crosses (160, 300), which the default pen
		// paints red.
		drag(40, 300, 280, 300);
		assertEquals(Color.RED, mSurface.getFrame().getPixel(160, 300));
		assertTrue(mActivity.findViewById(R.id.undo_btn).isEnabled());

		click(R.id.erase_btn);
		// A vertical erase crossing the line at x 160 clears the checked pixel.
		drag(160, 250, 160, 350);
		assertEquals(Color.WHITE, mSurface.getFrame().getPixel(160, 300));
		click(R.id.undo_btn);
		assertEquals(Color.RED, mSurface.getFrame().getPixel(160, 300));
		assertTrue(mActivity.findViewById(R.id.redo_btn).isEnabled());
		click(R.id.redo_btn);
		assertEquals(Color.WHITE, mSurface.getFrame().getPixel(160, 300));

		click(R.id.pallete_btn);
		DialogFragment pallete = dialog(PalleteFragment.class.getSimpleName());
		ScrapStyleView style = (ScrapStyleView) pallete.getDialog().findViewById(R.id.scrap_style_view);
		// A colour and a 12 px width are chosen, and dismissing the palette stores both for later
		// reads.
		style.findViewById(R.id.color_button_12).performClick();
		style.onChangeWidth(12f);
		int color = style.getPenColor();
		pallete.dismiss();
		idle();
		assertEquals(color, PalleteFragment.getPersistentPenColor(mActivity));
		assertEquals(12f, PalleteFragment.getPersistentPenWidth(mActivity), 0f);
		// A fast V-shaped stroke: its bend exists only in the samples batched into one move.
		float[] vee = new float[2 * 151];
		// 151 samples 1.6 apart from x 40 to x 280; y = 450 - |x - 160| * 50 / 120, so y is 400 at
		// both ends and 450 at x 160 (x 40 gives 450 - 50 = 400).
		for (int i = 0; i <= 150; i++) {
			vee[2 * i] = 40 + i * 1.6f;
			vee[2 * i + 1] = 450 - Math.abs(vee[2 * i] - 160) * 50 / 120;
		}
		stroke(vee);
		// Both the tip of the V and a pixel 3 below it carry the chosen colour.
		assertEquals(color, mSurface.getFrame().getPixel(160, 450));
		assertEquals(color, mSurface.getFrame().getPixel(160, 453));
	}

	@Test
	public void memoIsAddedWithinItsLengthThenTappedAndEdited() throws Exception {
		open(docx("memo.docx", "text"));
		tap(160, 300);
		click(R.id.memo_btn);
		EditText edit = memoEdit();
		// 101 characters, one over the limit, so the toast names 100.
		char[] longText = new char[101];
		Arrays.fill(longText, 'a');
		edit.setText(new String(longText));
		assertEquals(String.format(mActivity.getString(R.string.dm_edittext_maxlength), 100), ShadowToast.getTextOfLatestToast());
		edit.setText("hello");
		memoOk();

		tapMemo();
		assertEquals("hello", memoEdit().getText().toString());
		// Closed with Back, the memo stays closed when a mode change redraws the page.
		dialog("MemoOpenDialogFragment").getDialog().onBackPressed();
		click(R.id.nav_btn);
		// dialog returns null when no fragment has the tag.
		assertNull(dialog("MemoOpenDialogFragment"));
		tapMemo();
		memoEdit().setText("bye");
		memoOk();
		tapMemo();
		// The second OK replaced the memo's text rather than adding a memo.
		assertEquals("bye", memoEdit().getText().toString());
	}

	@Test
	public void annotationsComeBackWhenTheEngineIsReloadedAfterAStop() throws Exception {
		open(docx("memo.docx", "text"));
		tap(160, 300);
		drag(40, 300, 280, 300);
		// A red stroke is drawn before the stop; after the engine is cleared and reloaded, the
		// document still counts as modified and the stroke is redrawn.
		mController.pause().stop();
		resumeAfterAnotherViewer();
		assertTrue(mFragment.isModified());
		assertEquals(Color.RED, mSurface.getFrame().getPixel(160, 300));
	}

	@Test
	public void modeIsRestoredByItsOrdinalAfterRecreation() throws Exception {
		// Annotation types of the toolbar buttons in declaration order; only the third and fifth
		// are nonzero.
		assertEquals(Arrays.asList(0, 0, 2, 0, 3, 0, 0, 0, 0), Arrays.asList(Arrays.stream(ToolbarBtn.values()).map(ToolbarBtn::getAnnotationType).toArray()));
		open(docx("memo.docx", "text"));
		tap(160, 300);
		click(R.id.erase_btn);
		recreate();
		// The erase mode chosen before recreation is the current mode of the new toolbar fragment.
		assertEquals(ToolbarBtn.ERASE, ((DrawToolbarFragment) mActivity.getSupportFragmentManager().findFragmentById(R.id.toolbar_container)).getCurrentMode());
	}

	@Test
	public void shareSendsTheDocumentFile() throws Exception {
		File file = docx("memo.docx", "text");
		open(file);
		// The menu key opens the flat menu as its action bar item does.
		mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		idle();
		click(R.id.share);
		// The started activity is a chooser that carries the send intent in EXTRA_INTENT.
		Intent chooser = shadowOf(mActivity).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// The document goes as a content URI with a read grant, and its bytes match the file.
		assertEquals("content", stream.getScheme());
		assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		try (InputStream in = mActivity.getContentResolver().openInputStream(stream)) {
			assertArrayEquals(Files.readAllBytes(file.toPath()), in.readAllBytes());
		}
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public void infoDialogShowsNameFolderSizeAndDate() throws Exception {
		File folder = new File(mDir, "A folder with quite a long name/And another folder inside it");
		// mkdirs returns true here because the nested folders are new.
		assertTrue(folder.mkdirs());
		// Strips mDir's path and the following separator, so pdf writes the file under mDir again.
		File file = pdf(folder.getPath().substring(mDir.getPath().length() + 1) + "/scan.pdf", 1, "");
		// Zero-padding to 2048 bytes makes the size text read 2KB.
		byte[] padded = Arrays.copyOf(Files.readAllBytes(file.toPath()), 2048);
		Files.write(file.toPath(), padded);
		file.setLastModified(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2021-03-04 12:00").getTime());
		open(file);
		shadowOf(mActivity).clickMenuItem(R.id.viewer_info);
		idle();
		View info = dialog("InfoDialogFragment").getView();
		assertEquals("scan.pdf", ((TextView) info.findViewById(R.id.info_file_name)).getText().toString());
		assertEquals(folder.getPath(), ((TextView) info.findViewById(R.id.info_file_path)).getText().toString());
		assertEquals("2KB", ((TextView) info.findViewById(R.id.info_file_size)).getText().toString());
		// Only the start of the date text is checked.
		assertTrue(((TextView) info.findViewById(R.id.info_file_mtime)).getText().toString().startsWith("3/4/21"));
		// OK shows whole however the folder wraps.
		View ok = info.findViewById(R.id.ok);
		int[] at = new int[2];
		ok.getLocationInWindow(at);
		assertTrue(ok.getHeight() > 0 && at[1] + ok.getHeight() <= info.getRootView().getHeight());
	}

	// The viewer, started with its document and its surface brought up

	private void open(File file) {
		// start plus showPage: the viewer with its document shown.
		start(file);
		showPage();
	}

	private void start(File file) {
		// Any earlier viewer is closed first, so one activity lives at a time.
		close();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SOfficeMainActivity.class)
				.putExtra(SOfficeMainActivity.EXTRA_DOCUMENT_PATH, file.getPath());
		// The intent carries only the document path, and setup runs the activity through resume.
		mController = Robolectric.buildActivity(SOfficeMainActivity.class, intent).setup();
	}

	private void showPage() {
		mActivity = mController.get();
		// PDFs get the SOfficeFragmentExtForNoneAnnotation fragment in the same container.
		mFragment = (SOfficeFragmentExt) mActivity.getSupportFragmentManager().findFragmentById(R.id.container);
		// The page is drawn only once the surface is up; idle then runs the posted drawing work.
		mSurface = SurfaceStandIn.surfaceUp(mFragment);
		idle();
	}

	private void recreate() {
		// Recreation builds a new activity, so showPage must look up the activity, fragment and
		// surface again.
		mController.recreate();
		showPage();
	}

	/** Another viewer took the engine over while this one was stopped, so it reloads its document. */
	private void resumeAfterAnotherViewer() {
		// Clears every loaded engine, so the resumed viewer has to reload its document.
		SOInterface.getInstance().clearAllEngine();
		mController.start().resume();
		// The surface has to be brought up again after the restart.
		mSurface = SurfaceStandIn.surfaceUp(mFragment);
		idle();
	}

	private void close() {
		// The null check makes a second close do nothing.
		if (mController != null) {
			mActivity.finish();
			mController.pause().stop().destroy();
			idle();
			mController = null;
		}
	}

	private void idle() {
		// Runs the tasks due now without moving the clock; settle moves the clock too, running
		// delayed tasks that fall due.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void settle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private String badge() {
		return ((TextView) mActivity.findViewById(R.id.page_count_text)).getText().toString();
	}

	private Fragment panel() {
		return mActivity.getSupportFragmentManager().findFragmentById(R.id.sliding_layer);
	}

	private ViewGroup tabs() {
		return (ViewGroup) mActivity.findViewById(R.id.pannel);
	}

	private String tabText(int i) {
		return ((TextView) tabs().getChildAt(i).findViewById(R.id.text)).getText().toString();
	}

	private DialogFragment dialog(String tag) {
		// Idles first so a dialog committed by the last step is found.
		idle();
		return (DialogFragment) mActivity.getSupportFragmentManager().findFragmentByTag(tag);
	}

	private void flatMenu(int item) {
		// The action bar item opens the flat menu, whose item is then clicked as a view.
		shadowOf(mActivity).clickMenuItem(R.id.viewer_menu);
		idle();
		mActivity.findViewById(item).performClick();
		idle();
	}

	private void click(int id) {
		mActivity.findViewById(id).performClick();
		idle();
	}

	private EditText memoEdit() {
		return (EditText) dialog("MemoOpenDialogFragment").getDialog().findViewById(R.id.edit);
	}

	private void memoOk() {
		dialog("MemoOpenDialogFragment").getDialog().findViewById(R.id.ok).performClick();
		idle();
	}

	private void tapMemo() {
		// The first annotation object's box, tapped 4 px inside its top-left corner.
		SJDelegate.SsnDoneAnnotationStatus.SOObjectInfo memo = mFragment.mOfficeView.getSsnDoneAnnotationStatus().pObjInfo[0];
		tap(memo.left + 4, memo.top + 4);
	}

	/** A finger tap on the middle of a view, through the window as the device delivers it. */
	private void tapOn(View view) {
		// the next frame lays out what the last step changed
		settle(50);
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// Both events share one down time.
		long down = SystemClock.uptimeMillis();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0);
			mActivity.getWindow().getDecorView().dispatchTouchEvent(event);
			event.recycle();
		}
		idle();
	}

	private static boolean inked(Bitmap frame) {
		// Checks every second row and column, a quarter of the pixels; white and pure red pixels
		// have a red component of 0xFF and do not count.
		for (int y = 0; y < frame.getHeight(); y += 2)
			for (int x = 0; x < frame.getWidth(); x += 2)
				if (Color.red(frame.getPixel(x, y)) < 0xA0)
					return true;
		return false;
	}

	// Touches on the page, as the device delivers them

	private void touch(int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(mDownTime, SystemClock.uptimeMillis(), action, x, y, 0);
		// Sent straight to the office view, not through the window.
		mFragment.mOfficeView.dispatchTouchEvent(event);
		event.recycle();
	}

	private void tap(float x, float y) {
		mDownTime = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		// The tap is confirmed once no second tap can follow.
		settle(500);
	}

	private void drag(float x1, float y1, float x2, float y2) {
		mDownTime = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, x1, y1);
		// Ten moves 10 ms apart, each one tenth further along; from x 40 to x 280 the fifth move
		// is at x 160.
		for (int i = 1; i <= 10; i++) {
			settle(10);
			touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10);
		}
		touch(MotionEvent.ACTION_UP, x2, y2);
		idle();
	}

	private void stroke(float... xy) {
		mDownTime = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, xy[0], xy[1]);
		// One move event whose first sample is the second point; the remaining points are batched
		// into it as history at the same time, so xy needs an even length of at least 4.
		MotionEvent move = MotionEvent.obtain(mDownTime, mDownTime, MotionEvent.ACTION_MOVE, xy[2], xy[3], 0);
		for (int i = 4; i < xy.length; i += 2)
			move.addBatch(mDownTime, xy[i], xy[i + 1], 1, 1, 0);
		mFragment.mOfficeView.dispatchTouchEvent(move);
		touch(MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]);
		idle();
	}

	private void swipe(float fromX, float toX) {
		mDownTime = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, fromX, 300);
		// Four moves 5 ms apart; from x 280 to x 40 they land at 220, 160, 100 and 40.
		for (int i = 1; i <= 4; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
			touch(MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 4, 300);
		}
		touch(MotionEvent.ACTION_UP, toX, 300);
		idle();
	}

	// Small documents of each kind, written to external storage

	private File write(String name, byte[] bytes) throws IOException {
		File file = new File(mDir, name);
		// An existing file of that name is overwritten.
		Files.write(file.toPath(), bytes);
		return file;
	}

	private File zip(String name, String... entries) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			// entries alternate entry name and content.
			for (int i = 0; i < entries.length; i += 2) {
				zip.putNextEntry(new ZipEntry(entries[i]));
				zip.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
				zip.closeEntry();
			}
		}
		return write(name, bytes.toByteArray());
	}

	private File docx(String name, String text) throws IOException {
		return zip(name, "word/document.xml", "<w:document><w:body><w:p><w:r><w:t>" + text + "</w:t></w:r></w:p></w:body></w:document>");
	}

	private File pptx(String name, String... slides) throws IOException {
		String[] entries = new String[slides.length * 2];
		for (int i = 0; i < slides.length; i++) {
			// Slides are named slide1 to slideN in order.
			entries[2 * i] = "ppt/slides/slide" + (i + 1) + ".xml";
			entries[2 * i + 1] = "<p:sld><a:p><a:r><a:t>" + slides[i] + "</a:t></a:r></a:p></p:sld>";
		}
		return zip(name, entries);
	}

	private File xlsx(String name, String... sheets) throws IOException {
		StringBuilder workbook = new StringBuilder("<workbook><sheets>");
		for (int i = 0; i < sheets.length; i++)
			workbook.append("<sheet name=\"").append(sheets[i]).append("\" sheetId=\"").append(i + 1).append("\"/>");
		return zip(name, "xl/workbook.xml", workbook.append("</sheets></workbook>").toString());
	}

	private File pdf(String name, int pages, String trailer) throws IOException {
		StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
		for (int i = 0; i < pages; i++)
			pdf.append(i + 1).append(" 0 obj << /Type /Page >> endobj\n");
		// The caller's trailer text goes inside the dictionary, such as /Encrypt 5 0 R for the
		// locked file.
		pdf.append("trailer << ").append(trailer).append(" >>\n%%EOF\n");
		return write(name, pdf.toString().getBytes(StandardCharsets.ISO_8859_1));
	}
}
