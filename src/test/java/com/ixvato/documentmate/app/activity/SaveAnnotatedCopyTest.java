/*
 * Checks that saving an annotated copy from the viewer's flat menu writes the file, counts free
 * saves on the server and asks for a purchase at the trial limit. openAnnotated writes a minimal
 * .docx, opens it in SOfficeMainActivity and draws a stroke, then flatMenuSave opens the save
 * flow; clickRight steps through each dialog. useDeviceAtTrialCount fixes the device id and raises
 * its server count to FREE_TRIAL_COUNT before a test, and the installed billing service decides
 * how the purchase answers. tearDown drains the framework background thread and clears the engines
 * so nothing carries into the next test.
 */
package com.ixvato.documentmate.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.internal.os.BackgroundThread;
import com.ixvato.app.activity.FolderActivity;
import com.ixvato.app.dialog.BaseDialog;
import com.ixvato.documentmate.R;
import com.ixvato.documentmate.app.fragment.AlertDialogFragment;
import com.ixvato.documentmate.app.fragment.FileNameDialogFragment;
import com.ixvato.inappbilling.InAppBillingService;
import com.ixvato.soffice.SOfficeView;
import com.ixvato.soffice.sjinterface.SOInterface;
import com.ixvato.standin.billing.BillingServiceStandIn;
import com.ixvato.standin.host.MediaStoreStandIn;
import com.ixvato.standin.host.SurfaceStandIn;
import com.ixvato.standin.server.ServerState;
import com.ixvato.utils.PurchaseManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** J11: saving an annotated copy from the viewer's flat menu, behind the trial count and the purchase. */
@RunWith(RobolectricTestRunner.class)
public class SaveAnnotatedCopyTest
{
	/** The store's answer when the user pays: test code only, the stand-in itself never pays. */
	static class PaidBilling extends BillingServiceStandIn
	{
		@Override
		protected Instrumentation.ActivityResult purchaseAnswer(String sku, String developerPayload)
		{
			// The payload and SKU are echoed from the request, so the returned purchase data names
			// the product and payload the app asked for.
			String purchaseData = "{\"orderId\":\"test-order\",\"productId\":\"" + sku + "\",\"purchaseState\":0,\"developerPayload\":\""
					+ developerPayload + "\"}";
			return new Instrumentation.ActivityResult(Activity.RESULT_OK,
					new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", purchaseData));
		}
	}

	private final ServerState mServer = new ServerState(new File(System.getProperty("documentmate.data")));
	private final File mDocs = new File(Environment.getExternalStorageDirectory(), "Docs");
	private SOfficeMainActivity mViewer;

	@Before
	public void setUp()
	{
		Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStoreStandIn.AUTHORITY);
	}

	@After
	public void tearDown()
	{
		// A saved copy's media scan runs on the framework's background thread: it ends in this test, not in the next.
		shadowOf(BackgroundThread.getHandler().getLooper()).idle();
		// SOInterface is a shared instance, so its engines would otherwise survive into the next
		// test.
		SOInterface.getInstance().clearAllEngine();
	}

	@Test
	public void freeSaveWritesWhereTheDialogSaysAndCountsOnTheServer() throws Exception
	{
		BillingServiceStandIn.install(RuntimeEnvironment.getApplication());
		openAnnotated();
		flatMenuSave();
		String deviceId = PurchaseManager.getDeviceId(mViewer);
		// Read before the save so the test can check it rises by exactly one.
		int count = mServer.getSaveCount(deviceId);
		// The first dialog of the free flow must be confirmed before the file-name dialog appears.
		clickRight(ShadowDialog.getLatestDialog());

		// the name field drops input made only of /:?"<>|
		EditText name = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class);
		name.append("/:?\"<>|");
		// The prefilled name is the document's name, and appending only forbidden characters
		// leaves it unchanged.
		assertEquals("report", name.getText().toString());

		// the folder row opens the chooser, whose answer goes back into the dialog
		File out = new File(Environment.getExternalStorageDirectory(), "Out");
		assertTrue(out.mkdirs());
		// The folder row is found by its text, the current folder's path.
		find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class, mDocs.getPath()).performClick();
		Intent chooser = shadowOf(mViewer).getNextStartedActivityForResult().intent;
		assertEquals(mDocs.getPath(), chooser.getStringExtra(FolderActivity.PATH));
		// Feeding the chooser's result back under REQ_FOLDER changes the dialog's target folder to
		// Out.
		shadowOf(mViewer).receiveResult(chooser, FolderActivity.REQ_FOLDER, new Intent().putExtra(FolderActivity.PATH, out.getPath()));
		clickRight(ShadowDialog.getLatestDialog());

		File saved = new File(out, "report.docx");
		assertTrue(saved.isFile());
		assertEquals(count + 1, mServer.getSaveCount(deviceId));
		// The progress dialog fragment is gone once the save finishes.
		assertNull(mViewer.getSupportFragmentManager().findFragmentByTag(AlertDialogFragment.SAVE_PROGRESS_DIALOG_TAG));
		assertEquals(mViewer.getString(R.string.dm_save_complete, saved.getPath()), ShadowToast.getTextOfLatestToast());
		// the media scanner, on its own thread, indexes the copy
		List<ShadowLog.LogItem> scans = ShadowLog.getLogsForTag("MediaScannerConnection");
		// Polls up to ten seconds, every 20 ms, for the scanner's log line from its own thread.
		for (long end = System.currentTimeMillis() + 10000; scans.isEmpty() && System.currentTimeMillis() < end; scans = ShadowLog.getLogsForTag("MediaScannerConnection"))
			Thread.sleep(20);
		assertTrue(scans.get(0).msg, scans.get(0).msg.matches("Scanned .*report\\.docx to content://media/external/file/\\d+"));
	}

	@Test
	public void atTheCountAnUnpaidPurchaseWritesNothing() throws Exception
	{
		BillingServiceStandIn billing = BillingServiceStandIn.install(RuntimeEnvironment.getApplication());
		useDeviceAtTrialCount("j11-unpaid");
		openAnnotated();
		flatMenuSave();
		// At the trial count the save shows the purchase confirmation instead of the name dialog.
		BaseDialog purchase = (BaseDialog) ShadowDialog.getLatestDialog();
		assertEquals(mViewer.getString(R.string.jlib_dt_purchase_confirm), purchase.getTitle());
		clickRight(purchase);
		// The base billing service's answer does not pay, so the flow stops here.
		billing.answerPurchase(mViewer);
		idle();

		assertNull(mViewer.getSupportFragmentManager().findFragmentByTag(FileNameDialogFragment.class.getSimpleName()));
		// Docs holds only report.docx, so no copy was written.
		assertEquals(1, mDocs.list().length);
		// An unpaid attempt leaves the count at the trial limit.
		assertEquals(PurchaseManager.FREE_TRIAL_COUNT, mServer.getSaveCount("j11-unpaid"));
	}

	/**
	 * At xhdpi the dimension resolves to a pixel size different from its dp value, so the
	 * text-size check tells scaled from unscaled sizes.
	 */
	@Test
	@Config(qualifiers = "xhdpi")
	public void paidSaveGoesThroughWithoutCounting() throws Exception
	{
		PaidBilling billing = BillingServiceStandIn.install(RuntimeEnvironment.getApplication(), new PaidBilling());
		useDeviceAtTrialCount("j11-paid");
		openAnnotated();
		flatMenuSave();
		clickRight(ShadowDialog.getLatestDialog());
		billing.answerPurchase(mViewer);
		idle();

		EditText name = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class);
		assertEquals(mViewer.getResources().getDimension(R.dimen.jlib_dt_edit_text_size), name.getTextSize(), 0f);
		name.setText("report-paid");
		clickRight(ShadowDialog.getLatestDialog());

		assertTrue(new File(mDocs, "report-paid.docx").isFile());
		// The count stays at the trial limit, so a paid save is not counted.
		assertEquals(PurchaseManager.FREE_TRIAL_COUNT, mServer.getSaveCount("j11-paid"));
	}

	@Test
	public void withoutTheStoreThePurchaseSaysAccountNotFound() throws Exception
	{
		// Binding to the billing action fails, so the purchase cannot reach a store.
		shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(InAppBillingService.ACTION_BIND);
		useDeviceAtTrialCount("j11-no-store");
		openAnnotated();
		flatMenuSave();
		clickRight(ShadowDialog.getLatestDialog());

		assertEquals(mViewer.getString(R.string.jlib_dt_account_not_found), ShadowToast.getTextOfLatestToast());
		assertNull(mViewer.getSupportFragmentManager().findFragmentByTag(FileNameDialogFragment.class.getSimpleName()));
	}

	private void useDeviceAtTrialCount(String deviceId) throws IOException
	{
		PurchaseManager.setDeviceId(RuntimeEnvironment.getApplication(), deviceId);
		mServer.registerDevice(deviceId);
		// Adds one count at a time up to FREE_TRIAL_COUNT; a device already at or above it is left
		// as is.
		while (mServer.getSaveCount(deviceId) < PurchaseManager.FREE_TRIAL_COUNT)
			mServer.addSaveCount(deviceId);
	}

	/** Opens Docs/report.docx in the viewer, as the document list does, and draws one stroke. */
	private void openAnnotated() throws IOException
	{
		// Docs must not exist yet, so each test starts with only report.docx in it.
		assertTrue(mDocs.mkdirs());
		File doc = new File(mDocs, "report.docx");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(doc)))
		{
			// A single word/document.xml entry holding one paragraph is enough for the viewer to
			// open the file.
			zip.putNextEntry(new ZipEntry("word/document.xml"));
			zip.write("<w:document><w:body><w:p><w:r><w:t>Quarterly report</w:t></w:r></w:p></w:body></w:document>".getBytes("UTF-8"));
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SOfficeMainActivity.class)
				.putExtra(SOfficeMainActivity.EXTRA_DOCUMENT_PATH, doc.getPath());
		mViewer = Robolectric.buildActivity(SOfficeMainActivity.class, intent).setup().get();
		// Gives the fragment a drawing surface before any touch is sent.
		SurfaceStandIn.surfaceUp(mViewer.mFragment);
		idle();
		SOfficeView page = find(mViewer.mFragment.getView(), SOfficeView.class);
		long down = SystemClock.uptimeMillis();
		touch(page, down, MotionEvent.ACTION_DOWN, 160, 300);
		touch(page, down, MotionEvent.ACTION_UP, 160, 300);
		// Advances the looper 500 ms between the tap and the stroke.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		down = SystemClock.uptimeMillis();
		touch(page, down, MotionEvent.ACTION_DOWN, 40, 300);
		// Moves from x = 64 to 280 in 24 px steps, ten moves 10 ms apart, all sharing one down
		// time.
		for (int x = 64; x <= 280; x += 24)
		{
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			touch(page, down, MotionEvent.ACTION_MOVE, x, 300);
		}
		touch(page, down, MotionEvent.ACTION_UP, 280, 300);
		idle();
		// The stroke must have marked the document as modified, or the save flow would test
		// nothing.
		assertTrue(mViewer.mFragment.isModified());
	}

	private void flatMenuSave()
	{
		shadowOf(mViewer).clickMenuItem(R.id.viewer_menu);
		// Idled so the menu is shown before its save button is looked up.
		idle();
		mViewer.findViewById(R.id.save).performClick();
		idle();
	}

	private static void clickRight(android.app.Dialog dialog)
	{
		// Fails fast if the expected dialog is not up, rather than clicking a dismissed one.
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.tvDialogRightButton).performClick();
		// Idled so any dialog or fragment the click opens is in place for the next step.
		idle();
	}

	private static void touch(View view, long downTime, int action, float x, float y)
	{
		// The shared down time ties the events into one gesture; the event time is the current
		// uptime.
		MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
		view.dispatchTouchEvent(event);
		// Returned to the pool once dispatched, as MotionEvent.obtain expects.
		event.recycle();
	}

	private static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static <T extends View> T find(View view, Class<T> type)
	{
		return find(view, type, null);
	}

	/** The first shown view of the type in the tree, with the text when one is given. */
	private static <T extends View> T find(View view, Class<T> type, String text)
	{
		// Depth-first, parent before children; views not shown are skipped, and with a text given
		// the type must be a TextView for the cast.
		if (type.isInstance(view) && view.isShown() && (text == null || text.equals(((TextView) view).getText().toString())))
			return type.cast(view);
		if (view instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				T found = find(((ViewGroup) view).getChildAt(i), type, text);
				if (found != null)
					return found;
			}
		}
		// Null when no shown view matches in the whole tree.
		return null;
	}
}
