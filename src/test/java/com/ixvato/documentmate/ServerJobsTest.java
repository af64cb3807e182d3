/*
 * Runs the app's network jobs against a server whose state is read and changed through
 * ServerState. Tests change published versions or count feedback on mServer, drive an activity,
 * then compare what the app stored or showed; waitFor bridges the gap while background work posts
 * to the main looper. serverControl stops and restarts the server through the system class loader,
 * and the stop test restarts it in a finally block so later tests still reach it. Both notice
 * tests only inspect the WebView's last loaded URL and settings.
 */
package com.ixvato.documentmate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvato.app.AppEnvironment;
import com.ixvato.app.activity.MoreActivity;
import com.ixvato.documentmate.app.activity.AboutActivityExt;
import com.ixvato.documentmate.app.activity.DocumentActivityExt;
import com.ixvato.documentmate.app.activity.LicenseActivityExt;
import com.ixvato.documentmate.app.activity.MoreActivityExt;
import com.ixvato.documentmate.app.activity.NoticeActivityExt;
import com.ixvato.documentmate.app.activity.ToAppProviderActivityExt;
import com.ixvato.standin.host.MediaStoreStandIn;
import com.ixvato.standin.server.ServerRunListener;
import com.ixvato.standin.server.ServerState;
import com.ixvato.utils.NetworkManager;

import java.io.File;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** J3, J14 and J15 against the stand-in server that ServerRunListener runs for the test run. */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {
	private final Application mApp = RuntimeEnvironment.getApplication();
	/**
	 * Reads the same data directory as the server, named by the documentmate.data system property,
	 * so both sides see one state.
	 */
	private final ServerState mServer = new ServerState(new File(System.getProperty("documentmate.data")));

	@Test
	public void launchStoresNoticeIndexAndVersions() throws Exception {
		Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStoreStandIn.AUTHORITY);
		Robolectric.buildActivity(DocumentActivityExt.class).setup();
		// The stored latest version stays "-" until the launch's fetch has stored a result, so
		// this waits for that fetch.
		waitFor(() -> !"-".equals(AppEnvironment.getLatestVersion(mApp)));

		assertEquals(mServer.getNewestNoticeIndex(), AppEnvironment.getLatestNoticeIndex(mApp));
		assertEquals(mServer.getPublishedVersion(mApp.getPackageName()), AppEnvironment.getLatestVersion(mApp));
		assertEquals(installedVersion(), AppEnvironment.getCurrentVersion(mApp));
	}

	@Test
	public void feedbackReachesServer() throws Exception {
		// Feedback is appended, so the new message is at the old size's index even when earlier
		// tests sent some.
		int before = mServer.getFeedback().size();
		ToAppProviderActivityExt activity = fillFeedback("Crash", "It closes on open.");
		// The send completes before the assertions without waiting, so the server already holds
		// the message here.
		activity.findViewById(R.id.tvSend).performClick();

		Properties message = mServer.getFeedback().get(before);
		assertEquals("Crash", message.getProperty("title"));
		assertEquals("It closes on open.", message.getProperty("contents"));
		assertEquals("Kim", message.getProperty("name"));
		assertEquals("kim@example.com", message.getProperty("from"));
		assertEquals(mApp.getString(R.string.jlib_dt_send_success_msg), ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void feedbackWithoutTitleOrContentsIsNotSent() throws Exception {
		int before = mServer.getFeedback().size();
		// Each call builds a new feedback activity, so the two checks do not share state; an empty
		// title is caught first, then empty contents.
		fillFeedback("", "text").findViewById(R.id.tvSend).performClick();
		assertEquals(mApp.getString(R.string.jlib_dt_title_msg), ShadowToast.getTextOfLatestToast());
		fillFeedback("title", "").findViewById(R.id.tvSend).performClick();
		assertEquals(mApp.getString(R.string.jlib_dt_contents_msg), ShadowToast.getTextOfLatestToast());
		// Neither rejected send may add a message.
		assertEquals(before, mServer.getFeedback().size());
	}

	@Test
	public void feedbackToStoppedServerShowsSendError() throws Exception {
		ToAppProviderActivityExt activity = fillFeedback("Crash", "It closes on open.");
		// Counted after the activity is built, so only the send itself is measured.
		int before = mServer.getFeedback().size();
		serverControl("stopServer");
		try {
			activity.findViewById(R.id.tvSend).performClick();
		} finally {
			// Restarted even when the click throws, since every later test in the run uses the
			// same server.
			serverControl("startServer");
		}
		assertEquals(mApp.getString(R.string.jlib_dt_send_error_msg), ShadowToast.getTextOfLatestToast());
		// A failed send keeps the activity open so the user can retry.
		assertFalse(activity.isFinishing());
		assertEquals(before, mServer.getFeedback().size());
	}

	@Test
	public void aboutEnablesUpdateOnlyForNewerVersionAndOpensLicence() throws Exception {
		// "9.9.9" differs from the installed version, so the update button must be enabled.
		mServer.setPublishedVersion(mApp.getPackageName(), "9.9.9");
		AboutActivityExt about = Robolectric.buildActivity(AboutActivityExt.class).setup().get();
		TextView latest = (TextView) about.findViewById(R.id.tvLatestVersion);
		// The latest version arrives from the server after setup, so the test waits for its text
		// rather than reading it at once.
		waitFor(() -> "9.9.9".equals(latest.getText().toString()));
		assertEquals(installedVersion(), ((TextView) about.findViewById(R.id.tvCurrentVersion)).getText().toString());
		View update = about.findViewById(R.id.tvUpdate);
		assertTrue(update.isEnabled());
		update.performClick();
		Intent market = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=" + mApp.getPackageName(), market.getDataString());

		about.findViewById(R.id.tvLicense).performClick();
		Intent licence = shadowOf(about).getNextStartedActivity();
		// The licence intent started by the about screen is used to build the licence activity, so
		// it receives the same extras.
		LicenseActivityExt license = Robolectric.buildActivity(LicenseActivityExt.class, licence).setup().get();
		assertEquals(mApp.getString(R.string.dm_open_source_in_documentmate),
				((TextView) license.findViewById(R.id.tvOpenSource)).getText().toString());

		// With the published version equal to the installed one, a new about screen must leave
		// update disabled.
		mServer.setPublishedVersion(mApp.getPackageName(), installedVersion());
		about = Robolectric.buildActivity(AboutActivityExt.class).setup().get();
		TextView latestAgain = (TextView) about.findViewById(R.id.tvLatestVersion);
		waitFor(() -> installedVersion().equals(latestAgain.getText().toString()));
		assertFalse(about.findViewById(R.id.tvUpdate).isEnabled());
	}

	@Test
	public void moreTagsAboutOnlyWhenVersionsDifferAndHidesTutorial() throws Exception {
		mServer.setPublishedVersion(mApp.getPackageName(), "9.9.9");
		ActivityController<MoreActivityExt> more = startMore();
		// The tutorial button is hidden as soon as the screen is set up, before any version
		// arrives.
		assertEquals(View.GONE, more.get().findViewById(R.id.btnTutorial).getVisibility());
		waitFor(() -> "9.9.9".equals(AppEnvironment.getLatestVersion(mApp)));
		// The first resume ran before the version was stored; pausing and resuming runs that path
		// again with the new value.
		more.pause().resume();
		assertEquals(View.VISIBLE, more.get().findViewById(R.id.ivNewAbout).getVisibility());

		mServer.setPublishedVersion(mApp.getPackageName(), installedVersion());
		more = startMore();
		waitFor(() -> installedVersion().equals(AppEnvironment.getLatestVersion(mApp)));
		more.pause().resume();
		// Equal versions leave the About tag hidden.
		assertEquals(View.GONE, more.get().findViewById(R.id.ivNewAbout).getVisibility());
	}

	@Test
	public void noticeLoadsEnglishPageWithoutScript() {
		WebView web = (WebView) Robolectric.buildActivity(NoticeActivityExt.class).setup().get().findViewById(R.id.webView);
		// The default locale gives lang=en; the Korean test below shows the query follows the
		// configured locale.
		assertEquals(NetworkManager.URL_NOTICE + "?lang=en", shadowOf(web).getLastLoadedUrl());
		// the page comes over plain HTTP, so it runs no script in the app
		assertFalse(web.getSettings().getJavaScriptEnabled());
	}

	@Test
	@Config(qualifiers = "ko-rKR")
	public void noticeLoadsKoreanPageUnderKoreanLocale() {
		WebView web = (WebView) Robolectric.buildActivity(NoticeActivityExt.class).setup().get().findViewById(R.id.webView);
		assertEquals(NetworkManager.URL_NOTICE + "?lang=ko", shadowOf(web).getLastLoadedUrl());
	}

	private ToAppProviderActivityExt fillFeedback(String title, String contents) {
		ToAppProviderActivityExt activity = Robolectric.buildActivity(ToAppProviderActivityExt.class).setup().get();
		((EditText) activity.findViewById(R.id.etTitle)).setText(title);
		((EditText) activity.findViewById(R.id.etContents)).setText(contents);
		((EditText) activity.findViewById(R.id.etName)).setText("Kim");
		((EditText) activity.findViewById(R.id.etEmail)).setText("kim@example.com");
		return activity;
	}

	private ActivityController<MoreActivityExt> startMore() {
		// Carries TO_APP_PROVIDER_TITLE_RES as 0 in the intent the activity is built with.
		Intent intent = new Intent(mApp, MoreActivityExt.class).putExtra(MoreActivity.TO_APP_PROVIDER_TITLE_RES, 0);
		return Robolectric.buildActivity(MoreActivityExt.class, intent).setup();
	}

	private String installedVersion() {
		try {
			// The checked exception is wrapped so this can be called inside BooleanSupplier
			// lambdas, which cannot throw it.
			return mApp.getPackageManager().getPackageInfo(mApp.getPackageName(), 0).versionName;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Runs the main looper until the background work behind the condition has posted its result. */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Gives up after ten seconds; the assertion fails with "timed out" on the first check past
		// the deadline.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// The sleep lets the background threads progress; idling the main looper then delivers
			// anything they posted before the condition is checked again.
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The listener's server lives outside Robolectric's sandbox, in the system class loader's copy. */
	private static void serverControl(String method) throws Exception {
		// Loading by name through the system class loader gets that loader's class and static
		// state, not the sandbox's copy; null is the receiver of a static no-argument method.
		ClassLoader.getSystemClassLoader().loadClass(ServerRunListener.class.getName()).getMethod(method).invoke(null);
	}
}
