/*
 * Checks the app's start-up paths against the server. The first run goes through the guide into
 * the second splash and on to the tab host. A later run goes straight to the tab host and makes
 * its start-up calls only once the ad is closed. The file also covers the no-network dialog and
 * the update offer shown when the server reports a newer version. setUp clears the server's
 * recorded requests and the Portal settings, so server.last(...) sees only the calls made by the
 * current test.
 */
package com.cyvelix.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.widget.TabHost;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.Portal;
import stubs.server.StubServer;

/** The splash and first-run guide, the tab host and its start-up checks, from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

	private StubServer server;
	private Context app;

	@Before
	public void setUp() throws Exception {
		server = AppRun.server();
		server.forget();
		Portal.reset();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void firstRunShowsGuideThenSplashThenTabHost() throws Exception {
		Activity loading = AppRun.launch();
		// The first splash hands over the home ads it fetched in the AdStr extra, and the ad
		// request must already have reached the server.
		Intent guide = AppRun.awaitNext(loading, 15000);
		assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
		assertTrue("home ads from IndexAdList", guide.getStringExtra("AdStr").contains("Football highlights"));
		assertNotNull(server.last("NetAdServletAndroid"));

		Activity guideScreen = AppRun.start(guide);
		ViewPager pager = guideScreen.findViewById(R.id.guide_pager);
		// Jumping to the last page before the tap matches a user swiping through the guide. The
		// short run lets the page change settle before the start button is pressed.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		AppRun.run(100);
		guideScreen.findViewById(R.id.guide_start).performClick();
		Intent loading2 = AppRun.awaitNext(guideScreen, 5000);
		assertEquals(Loading2.class.getName(), loading2.getComponent().getClassName());
		assertEquals(guide.getStringExtra("AdStr"), loading2.getStringExtra("AdStr"));
		// getBoolean defaults to true here, so this passes only if the guide's tap actually wrote
		// isFirstIn as false into first_pref; a missing key would fail it.
		assertTrue(!app.getSharedPreferences("first_pref", Context.MODE_PRIVATE).getBoolean("isFirstIn", true));

		Intent shell = AppRun.awaitNext(AppRun.start(loading2), 15000);
		assertEquals(TVStationExplorer.class.getName(), shell.getComponent().getClassName());
	}

	@Test
	public void laterRunGoesStraightToTabHostWithServerHome() throws Exception {
		Intent shell = AppRun.laterRun();
		assertEquals(TVStationExplorer.class.getName(), shell.getComponent().getClassName());
		// Only the path is compared, so the check holds whatever host and port the server is
		// reached on.
		assertEquals("/files/orange.png", android.net.Uri.parse(shell.getStringExtra("adImgUrl")).getPath());

		TVStationExplorer explorer = (TVStationExplorer) AppRun.start(shell);
		AppRun.run(1000);
		// One second with the ad still showing must not send the version check; the close tap
		// below is what lets the start-up calls go out.
		assertNull("the start-up checks wait for the ad", server.last("AndroidVersion"));
		explorer.findViewById(R.id.ad_cancel_img).performClick();
		// The wait ends only when every start-up result is in: both calls are recorded, the home
		// page shows its first section video, and the unread-message dialog is up with its text.
		// The message is checked for null before toString() so the check does not throw while the
		// dialog has no message yet.
		AppRun.until(() -> server.last("AndroidVersion") != null && server.last("userVisitRecord") != null && AppRun.texts(explorer.getWindow().getDecorView()).contains("Harbor Lights 1")
				&& ShadowAlertDialog.getLatestAlertDialog() != null && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage() != null
				&& "New: Football highlights".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()), 15000);
		TabHost tabs = explorer.getTabHost();
		assertEquals(4, tabs.getTabWidget().getChildCount());
		assertEquals("Tab_Home", tabs.getCurrentTabTag());
		String home = AppRun.texts(explorer.getWindow().getDecorView());
		assertTrue(home, home.contains("Harbor Lights 1") && home.contains("Football highlights"));
		// Each call is looked up by name and the name is used as the assertion message, so a
		// failure says which call was missing.
		for (String call : new String[] { "dynamicChannelListServlet", "AndroidVersion", "IsLogin", "userVisitRecord" }) {
			assertNotNull(call, server.last(call));
		}
		// The tab host keeps the channel list it loaded; the server's data gives seventeen
		// entries.
		assertEquals(17, explorer.channelList.size());

		// the newest unread message pops up; 查看 opens it and marks it read
		AlertDialog message = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("New: Football highlights", shadowOf(message).getMessage().toString());
		message.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Intent page = AppRun.awaitNext(explorer, 5000);
		assertEquals(PushUrl.class.getName(), page.getComponent().getClassName());
		assertTrue(AppRun.until(() -> server.last("setupMessageStatus") != null, 5000));
		assertEquals("3", server.last("setupMessageStatus").param("pmid"));
	}

	@Test
	public void noNetworkShowsDialogAndLeaves() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the launcher sees no connection and shows the 网络错误 dialog instead
		// of loading.
		shadowOf(cm).setActiveNetworkInfo(null);
		Activity loading = AppRun.launch();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("网络错误", shadowOf(dialog).getTitle().toString());
		// The dialog's positive button ends the launcher; the 100 ms run lets the finish take
		// effect before isFinishing is read.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.run(100);
		assertTrue(loading.isFinishing());
	}

	/**
	 * Searches every dialog shown so far for the one whose title contains 9.9.
	 * getLatestAlertDialog could return another dialog shown after it, such as the unread message.
	 * Returns null until the offer appears.
	 */
	private static AlertDialog updateDialog() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof AlertDialog && shadowOf((AlertDialog) d).getTitle().toString().contains("9.9")) {
				return (AlertDialog) d;
			}
		}
		return null;
	}

	@Test
	public void newerVersionOnServerOffersUpdate() throws Exception {
		// A reported version of 9.9 triggers the offer. The finally block resets it even when an
		// assertion fails, so later tests see no update.
		Portal.latestVersion = "9.9";
		try {
			Activity explorer = AppRun.start(AppRun.laterRun());
			explorer.findViewById(R.id.ad_cancel_img).performClick();
			AppRun.until(() -> updateDialog() != null, 15000);
			AlertDialog update = updateDialog();
			update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// The positive button starts the download in a service; startServices is called so
			// that service gets to run and launch the installer.
			AppRun.startServices();
			assertTrue(AppRun.until(() -> shadowOf(explorer.getApplication()).peekNextStartedActivity() != null, 10000));
			Intent install = shadowOf(explorer.getApplication()).getNextStartedActivity();
			assertEquals("application/vnd.android.package-archive", install.getType());
			// The file named by the install intent must equal the server's APK byte for byte,
			// which shows the whole download was written to disk.
			assertTrue(java.util.Arrays.equals(java.nio.file.Files.readAllBytes(new java.io.File(StubServer.DATA, "files/north_tv.apk").toPath()),
					java.nio.file.Files.readAllBytes(new java.io.File(install.getData().getPath()).toPath())));
		} finally {
			Portal.latestVersion = null;
		}
	}
}
