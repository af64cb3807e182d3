/*
 * Robolectric tests, each checking one rule of the app through its public calls. They cover the
 * document-type query filter and extension lookup, the numeric range input filter, the MD5 hex
 * form, the media scanner closing its connection, a failed version check, the demo-build expiry
 * dialog and the purchase gate. Tests that need the server stop and restart it through
 * serverControl in a finally block, so a failing assertion never leaves it down for later tests.
 * The helpers drain the main looper with idle, since dialogs, toasts and callbacks arrive as
 * posted messages.
 */
package com.ixvato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.InputFilter;
import android.widget.EditText;

import com.ixvato.app.AppEnvironment;
import com.ixvato.app.dialog.BaseDialog;
import com.ixvato.device.MediaScan;
import com.ixvato.documentmate.R;
import com.ixvato.documentmate.app.MyApplication;
import com.ixvato.documentmate.app.fragment.AlertDialogFragment;
import com.ixvato.fileutils.FileIO;
import com.ixvato.standin.billing.BillingServiceStandIn;
import com.ixvato.standin.host.MediaStoreStandIn;
import com.ixvato.standin.server.ServerRunListener;
import com.ixvato.standin.server.ServerState;
import com.ixvato.types.DocumentType;
import com.ixvato.utils.NumberRangeInputFilter;
import com.ixvato.utils.PurchaseManager;
import com.ixvato.utils.VersionManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Rules the jobs rest on, taken one by one: list filter, range filter, file hash, media scan, version check, expiry, purchase gate. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	/** A demo build: its application id ends in ".demo". */
	public static class DemoBuild extends MyApplication {
		@Override
		public String getPackageName() {
			// Appending to the real package name keeps every resource lookup working while the
			// name still ends in .demo.
			return super.getPackageName() + ".demo";
		}
	}

	/** A store that reports the writer item as owned, bought with the given payload (test code only). */
	static class OwnedBilling extends BillingServiceStandIn {
		String mPayload;

		@Override
		protected ArrayList<String> ownedPurchaseData() {
			// purchaseState 0 is the value Purchase.isPurchased counts as paid, and the developer
			// payload is what the purchase manager then compares, so only mPayload decides the
			// outcome.
			return new ArrayList<String>(Arrays.asList("{\"productId\":\"documentmate_document_writer\",\"purchaseState\":0,"
					+ "\"developerPayload\":\"" + mPayload + "\"}"));
		}
	}

	private final Application mApp = RuntimeEnvironment.getApplication();

	@Test
	public void formatSelectionMatchesOnlyThatFormatsFiles() {
		// A null path makes an in-memory database, so nothing persists between tests.
		try (SQLiteDatabase db = SQLiteDatabase.create(null)) {
			db.execSQL("create table files (_data text)");
			// Names are chosen so each format's match must ignore case (b.DOCX), must reject an
			// extension that is not at the end (j.pdf.bak), and must leave out the other formats.
			for (String name : new String[] { "a.doc", "b.DOCX", "c.xls", "d.xlsx", "e.ppt", "f.pptx", "g.hwp", "h.pdf", "i.txt", "j.pdf.bak" })
				db.execSQL("insert into files values (?)", new Object[] { "/sdcard/" + name });
			assertEquals("a.doc b.DOCX", matches(db, DocumentType.DOC_TYPE));
			assertEquals("e.ppt f.pptx", matches(db, DocumentType.PPT_TYPE));
			assertEquals("g.hwp", matches(db, DocumentType.HWP_TYPE));
			assertEquals("h.pdf", matches(db, DocumentType.PDF_TYPE));
		}
	}

	@Test
	public void iconTypeComesFromTheExtensionInAnyCase() {
		// The lookup ignores case, and a .txt file or a trailing .bak gives null rather than a
		// type.
		assertEquals(DocumentType.DOCX, DocumentType.getValue("REPORT.DOCX"));
		assertEquals(DocumentType.XLS, DocumentType.getValue("a.Xls"));
		assertEquals(DocumentType.XLSX, DocumentType.getValue("a.xlsx"));
		assertEquals(DocumentType.HWP, DocumentType.getValue("form.hwp"));
		assertNull(DocumentType.getValue("notes.txt"));
		assertNull(DocumentType.getValue("a.pdf.bak"));
	}

	@Test
	public void rangeFilterJudgesTheWholeNumberAndRefusesNonNumbers() {
		final int[] refused = { 0 };
		EditText edit = new EditText(mApp);
		edit.setFilters(new InputFilter[] { new NumberRangeInputFilter(1, 12, () -> refused[0]++) });
		// Each append passes through the filter, which judges the whole resulting text, not just
		// the new character.
		edit.append("1");
		edit.append("2");
		assertEquals("12", edit.getText().toString());
		// 123 is above the maximum of 12, so the text stays 12 and the refusal callback runs once.
		edit.append("3");
		assertEquals("12", edit.getText().toString());
		assertEquals(1, refused[0]);
		// Replacing 12 with 3 leaves 3, which lies in range, so it is kept.
		edit.getText().replace(0, 2, "3");
		assertEquals("3", edit.getText().toString());
		// Clearing to empty is allowed and does not count as a refusal, so refused stays at 1.
		edit.getText().clear();
		assertEquals("", edit.getText().toString());
		// A lone minus sign is not a number, so it is refused and the count reaches 2.
		edit.append("-");
		assertEquals("", edit.getText().toString());
		assertEquals(2, refused[0]);
	}

	@Test
	public void md5IsTheStandardHexWithLeadingZeros() throws Exception {
		File file = new File(mApp.getCacheDir(), "a.txt");
		Files.write(file.toPath(), "a".getBytes(StandardCharsets.UTF_8));
		// The first byte of the digest is below 0x10, so the hex must keep its leading zero and
		// print it as 0c.
		assertEquals("0cc175b9c0f1b6a831c399e269772661", FileIO.getMD5hash(file));
	}

	@Test
	public void mediaScanLetsGoOfTheScannerOnceItsFilesAreScanned() throws Exception {
		Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStoreStandIn.AUTHORITY);
		File dir = Environment.getExternalStorageDirectory();
		File[] files = { new File(dir, "a.pdf"), new File(dir, "b.pdf") };
		for (File file : files)
			Files.write(file.toPath(), new byte[1]);
		MediaScan scan = new MediaScan();
		scan.scan(mApp, files);
		// The scanner connection lives in the private field mMsc, read here so the test can see
		// when it is closed.
		MediaScannerConnection connection = ReflectionHelpers.getField(scan, "mMsc");
		// Waits for two entries under the scanner's log tag, matching the two files, and only then
		// for the connection to close.
		waitFor(() -> ShadowLog.getLogsForTag("MediaScannerConnection").size() == 2);
		waitFor(() -> !connection.isConnected());
	}

	@Test
	public void failedVersionCheckKeepsTheLastKnownLatestVersion() throws Exception {
		// A known latest version is stored first, so the assertion below can show that the failed
		// check left it untouched.
		AppEnvironment.setLatestVersion(mApp, "1.2.3");
		final boolean[] finished = { false };
		serverControl("stopServer");
		try {
			// The callback runs even though the server is down, which is what lets waitFor end.
			VersionManager.checkVersion(mApp, () -> finished[0] = true, false);
			waitFor(() -> finished[0]);
		} finally {
			serverControl("startServer");
		}
		assertEquals("1.2.3", AppEnvironment.getLatestVersion(mApp));
		// Even on failure, the current version recorded is the installed package's versionName.
		assertEquals(mApp.getPackageManager().getPackageInfo(mApp.getPackageName(), 0).versionName, AppEnvironment.getCurrentVersion(mApp));
	}

	@Test
	@Config(application = DemoBuild.class)
	public void anExpiredDemoBuildShowsTheExpiryDialogAndCancelCloses() {
		FragmentActivity activity = checkLicence();
		DialogFragment expired = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(AlertDialogFragment.CHECK_EXPIRED_DIALOG_TAG);
		assertTrue(expired.getDialog().isShowing());
		// The dialog's message must be the expiry text, not some other alert under the same tag.
		assertEquals(activity.getText(R.string.dm_license_expired), shadowOf((AlertDialog) expired.getDialog()).getMessage());
		expired.getDialog().cancel();
		// Cancelling posts the close, so the looper is drained before checking that the activity
		// is finishing.
		idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aReleaseBuildShowsNoExpiryDialog() {
		// The default application's package name has no .demo suffix, so no expiry dialog is
		// added.
		assertNull(checkLicence().getSupportFragmentManager().findFragmentByTag(AlertDialogFragment.CHECK_EXPIRED_DIALOG_TAG));
	}

	@Test
	public void ownedPurchaseWithItsPayloadSkipsTheGateOthersGoThroughTheCount() throws Exception {
		OwnedBilling billing = BillingServiceStandIn.install(mApp, new OwnedBilling());
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		List<Integer> results = new ArrayList<Integer>();
		billing.mPayload = "DocumentMate_Document_Writer";
		// With the matching payload the store alone enables the feature: one result,
		// ENABLE_PURCHASE, and no server call.
		startPurchaseManager(activity, results).processPurchase();
		assertEquals(Arrays.asList(PurchaseManager.ENABLE_PURCHASE), results);

		billing.mPayload = "someone else's";
		PurchaseManager manager = startPurchaseManager(activity, results);
		serverControl("stopServer");
		try {
			// A payload that does not match sends the check to the server, which is down here.
			manager.processPurchase();
		} finally {
			serverControl("startServer");
		}
		// The failed registration shows the network toast, stores no device id and opens no
		// dialog, and reports DISABLE.
		assertEquals(activity.getString(R.string.jlib_dt_network_is_not_available), ShadowToast.getTextOfLatestToast());
		assertNull(PurchaseManager.getDeviceId(activity));
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(Arrays.asList(PurchaseManager.ENABLE_PURCHASE, PurchaseManager.DISABLE), results);

		// With the server back, the device registers and gets an id, and the dialog asks about the
		// free saves still left.
		manager.processPurchase();
		String deviceId = PurchaseManager.getDeviceId(activity);
		// The expected count is read from the server's own data directory, named by the
		// documentmate.data system property.
		int left = PurchaseManager.FREE_TRIAL_COUNT - new ServerState(new File(System.getProperty("documentmate.data"))).getSaveCount(deviceId);
		BaseDialog ask = (BaseDialog) ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.jlib_dt_check_save_count, left), ask.getTitle());
		// The left button declines the save, which adds a third DISABLE.
		ask.findViewById(R.id.tvDialogLeftButton).performClick();
		assertEquals(Arrays.asList(PurchaseManager.ENABLE_PURCHASE, PurchaseManager.DISABLE, PurchaseManager.DISABLE), results);

		// A registered device whose count can't be read gets no free save.
		serverControl("stopServer");
		try {
			manager.processPurchase();
		} finally {
			serverControl("startServer");
		}
		// No new dialog appears; the latest one is still the earlier question.
		assertSame(ask, ShadowDialog.getLatestDialog());
		assertEquals(PurchaseManager.DISABLE, (int) results.get(3));
	}

	private static String matches(SQLiteDatabase db, int index) {
		List<String> names = new ArrayList<String>();
		// Sorting by _data makes the joined names come out in a fixed order, so they can be
		// compared as one string.
		try (Cursor cursor = db.query("files", new String[] { "_data" }, DocumentType.getSelection(index), DocumentType.getSelectionArgs(index),
				null, null, "_data")) {
			while (cursor.moveToNext())
				names.add(new File(cursor.getString(0)).getName());
		}
		return String.join(" ", names);
	}

	/** The launch check, as the document list makes it in onCreate. */
	private static FragmentActivity checkLicence() {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		AlertDialogFragment.checkLicenseAndShowDialog(activity);
		idle();
		return activity;
	}

	/** A manager set up as the viewer sets it up, once the store has answered what is owned. */
	private static PurchaseManager startPurchaseManager(Activity activity, final List<Integer> results) throws InterruptedException {
		PurchaseManager manager = new PurchaseManager(activity);
		// Results from every call are appended to the same list, so each assertion sees the whole
		// sequence so far.
		manager.createInstance(result -> results.add(result));
		idle();
		// The store query runs on a thread named IabHelper; joining it for up to five seconds,
		// then draining the looper again, lets its posted answer reach the manager before the test
		// goes on.
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if ("IabHelper".equals(thread.getName()))
				thread.join(5000);
		idle();
		return manager;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Polls every 10 ms for up to 10 seconds, draining the main looper each time so that posted
	 * callbacks can change the condition.
	 */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
			idle();
		}
	}

	/** The run's server lives outside Robolectric's sandbox, in the system class loader's copy. */
	private static void serverControl(String method) throws Exception {
		// The class is loaded again by name through the system loader, and its static method is
		// invoked by reflection, because ServerRunListener.class here is the sandbox's copy, which
		// holds different static state.
		ClassLoader.getSystemClassLoader().loadClass(ServerRunListener.class.getName()).getMethod(method).invoke(null);
	}
}
