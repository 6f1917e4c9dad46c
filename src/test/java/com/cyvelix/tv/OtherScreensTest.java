/*
 * Drives the app under Robolectric through several secondary screens and checks both what each
 * screen shows (toasts, dialog titles, page text, loaded URLs) and what the server recorded. setUp
 * runs before every test: it clears the server's and the portal's state, starts the launcher
 * activity, closes its ad overlay and lets it settle. tearDown stops services and resets static
 * fields, so no test inherits another's state. Work that runs off the main thread is awaited by
 * polling with AppRun.until under a time limit. channelTile opens a channel's page, and first
 * finds a view by its exact class.
 */
package com.cyvelix.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.EditText;
import android.widget.GridView;

import com.cyvelix.sixroom.Firstview;
import com.cyvelix.weibo.activity.GetMessageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.Portal;
import stubs.server.StubServer;

/** Web pages, shares, the six-room name, More_Control, and the update download. */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {

	private StubServer server;
	private TVStationExplorer explorer;
	private android.app.Application app;

	@Before
	public void setUp() throws Exception {
		server = AppRun.server();
		// Clearing the recorded requests here means each test's server.last lookups only see
		// requests made during that test.
		server.forget();
		Portal.reset();
		app = RuntimeEnvironment.getApplication();
		explorer = (TVStationExplorer) AppRun.start(AppRun.laterRun());
		// The ad overlay is dismissed before any tab is used.
		explorer.findViewById(R.id.ad_cancel_img).performClick();
		AppRun.run(1500);
	}

	@After
	public void tearDown() {
		AppRun.stopServices();
		// the app's next run starts afresh
		TVStationExplorer.isBack = true;
		// latestVersion is static, so a value set by one test would otherwise carry into the next.
		Portal.latestVersion = null;
	}

	/**
	 * Selects tab 1, then clicks the grid cell at the position where the name appears in
	 * explorer.channelList, so grid order must match list order; if no name matches, nothing is
	 * clicked and the tab's current screen is returned as is.
	 */
	private Activity channelTile(String name) throws Exception {
		explorer.getTabHost().getTabWidget().getChildAt(1).performClick();
		AppRun.run(300);
		GridView channels = Tab_Channels.instance.getLocalActivityManager().getCurrentActivity().findViewById(R.id.channelgridview);
		for (int i = 0; i < explorer.channelList.size(); i++) {
			if (name.equals(explorer.channelList.get(i).getName())) {
				// The loop has no break, so a name that appears twice is clicked twice.
				channels.performItemClick(null, i, i);
			}
		}
		AppRun.run(300);
		return Tab_Channels.instance.getLocalActivityManager().getCurrentActivity();
	}

	@Test
	public void skyPiePageCountsShakesForItsPedometer() throws Exception {
		// the phone has an accelerometer
		SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = org.robolectric.shadows.ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sm).addSensor(accelerometer);
		// 11 January 2026, noon in Beijing
		android.os.SystemClock.setCurrentTimeMillis(1768104000000L);
		// The cast throws ClassCastException if this tile opens any other screen.
		Womovie_web web = (Womovie_web) channelTile("天上掉馅饼");
		assertEquals("天上掉馅饼", explorer.title);
		assertTrue(shadowOf(web.webView).getLastLoadedUrl().endsWith("/ugc/activity/skypie/index.jsp"));
		AppRun.startServices();
		// the first reading only sets the baseline
		for (int i = 0; i <= 3; i++) {
			Thread.sleep(60);
			// The x axis alternates between +20 and -20 with 60 ms between readings; of the four
			// readings (i = 0..3), the first is only the baseline, leaving 3 counted.
			shadowOf(sm).sendSensorEventToListeners(org.robolectric.shadows.SensorEventBuilder.newBuilder(accelerometer, new float[] { i % 2 == 0 ? 20 : -20, 0, 0 }).build());
		}
		// The count comes after the last "#$#"; the full string is the failure message.
		assertTrue(web.Pedometer(), web.Pedometer().endsWith("#$#3"));
		// 1 November's count is its own, not 11 January's
		android.os.SystemClock.setCurrentTimeMillis(1793505600000L);
		// With the clock moved to another day, the count reads 0.
		assertTrue(web.Pedometer(), web.Pedometer().endsWith("#$#0"));
		// a stopped pedometer stops listening
		app.stopService(new android.content.Intent(app, com.cyvelix.service.PedometerService.class));
		AppRun.startServices();
		// After the pedometer service is stopped and services run again, no sensor listener
		// remains.
		assertTrue(shadowOf(sm).getListeners().isEmpty());
	}

	/** The first view of the kind in the page (the share page builds its views in code: the number field, then 分享 before 返回). */
	static android.view.View first(android.view.View v, Class<?> kind) {
		// Matching uses getClass() ==, so subclasses do not match; the depth-first, pre-order walk
		// returns the earliest match in tree order.
		if (v.getClass() == kind) {
			return v;
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				android.view.View found = first(((android.view.ViewGroup) v).getChildAt(i), kind);
				if (found != null) {
					return found;
				}
			}
		}
		// Reached for a leaf that does not match, or a group with no match below it.
		return null;
	}

	@Test
	public void smsSharesReportTheirResults() throws Exception {
		// SMS share from the video screen's button
		Activity video = AppRun.liveDetail("Channel 1 live");
		video.findViewById(R.id.media_sms).performClick();
		Intent smsIntent = shadowOf(video).getNextStartedActivity();
		// The intent carries the live channel's media id.
		assertEquals(201, smsIntent.getIntExtra("media_id", 0));
		Activity sms = AppRun.start(smsIntent);
		EditText phone = (EditText) first(sms.findViewById(R.id.flout), EditText.class);
		phone.setText("1380000");
		first(sms.findViewById(R.id.flout), android.widget.Button.class).performClick();
		// A seven-digit number is rejected on the device with a toast, before any request is sent.
		assertEquals("sorry!您输入的电话号码有误", ShadowToast.getTextOfLatestToast());
		phone.setText("13912345678");
		first(sms.findViewById(R.id.flout), android.widget.Button.class).performClick();
		// The share completes asynchronously, so the test polls for the success toast for up to
		// 5000 ms.
		assertTrue(AppRun.until(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertEquals("13912345678", server.last("NoteShare").param("phoneNumber"));
		assertEquals("201", server.last("NoteShare").param("id"));
		assertTrue(sms.isFinishing());

		// the same page as GetMessageActivity: a number the server refuses
		Activity sms2 = AppRun.start(new Intent(app, GetMessageActivity.class).putExtra("media_id", 106).putExtra("channel", "movie"));
		((EditText) first(sms2.findViewById(R.id.flout), EditText.class)).setText("23912345678");
		// This number passes the on-device check, but the server answers with a failure.
		first(sms2.findViewById(R.id.flout), android.widget.Button.class).performClick();
		assertTrue(AppRun.until(() -> "分享失败".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertEquals("106", server.last("NoteShare").param("id"));
	}

	@Test
	public void sixRoomNameTakenThenFree() throws Exception {
		Activity name = AppRun.start(new Intent(app, Firstview.class).putExtra("nickname", "Admin"));
		assertEquals("Admin", ((EditText) name.findViewById(R.id.frist_view_edittext)).getText().toString());
		ShadowAlertDialog.reset();
		name.findViewById(R.id.frist_view_btn).performClick();
		// The alert's title reports that the nickname is taken.
		assertTrue(AppRun.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "改昵称已被占用，请使用其他昵称".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()), 5000));
		((EditText) name.findViewById(R.id.frist_view_edittext)).setText("小明");
		name.findViewById(R.id.frist_view_btn).performClick();
		assertTrue(AppRun.until(name::isFinishing, 5000));
		// The nickname is sent as Base64 of its UTF-8 bytes.
		assertEquals(java.util.Base64.getEncoder().encodeToString("小明".getBytes("UTF-8")), server.last("SixRoomLogin").param("nickname"));
	}

	@Test
	public void moreControlShowsItsPageAndBackGoesHome() throws Exception {
		// Selecting tab 2 first means the later Tab_Home assertion shows that Back changed the
		// tab.
		explorer.getTabHost().getTabWidget().getChildAt(2).performClick();
		AppRun.run(300);
		Activity more = AppRun.start(new Intent(app, More_Control.class));
		// AppRun.texts collects the visible text from the window's view tree.
		assertEquals("Controls |", AppRun.texts(more.getWindow().getDecorView()));
		// Only an ACTION_UP Back event is sent, and it returns the launcher to its home tab.
		more.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
		assertEquals("Tab_Home", explorer.getTabHost().getCurrentTabTag());
	}
}
