/*
 * Robolectric tests that drive the karaoke screens against the stub server, from launch and from a
 * JPush message. A message broadcast to the app leaves a notification whose saved intent opens the
 * start screen, and the start screen then routes to a screen chosen by the message's push_type.
 * push builds the message JSON, startScreen delivers it and checks the notification, and open
 * waits for the start screen's next intent. Each test begins with the server's request log cleared
 * and the karaoke stub data reset, and after each test the Home instance bound to the application
 * is released.
 */
package com.cyvelix.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import cn.jpush.android.api.JPushInterface;

import com.torrono.imusic.kalaok.activity.HelpAct;
import com.torrono.imusic.kalaok.activity.NotifyCenterMessageAct;
import com.torrono.imusic.kalaok.activity.LoginTypeActivity;
import com.torrono.imusic.kalaok.activity.MainActivity;
import com.torrono.imusic.kalaok.activity.N_MvPlayActivity;
import com.torrono.imusic.kalaok.activity.N_SubjectListAct;
import com.torrono.imusic.kalaok.activity.N_UZoneAct;
import com.torrono.imusic.kalaok.activity.PopularizeZoonAct;
import com.torrono.imusic.kalaok.activity.StartActivity;
import com.torrono.imusic.kalaok.activity.WorksPlayActivity;
import com.torrono.imusic.kalaok.model.PopularizeInfo;
import com.torrono.imusic.kalaok.util.Home;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import stubs.server.Karaoke;

/** The karaoke part launched on its own (guide, start screen) and opened from a push notification. */
@RunWith(RobolectricTestRunner.class)
public class KaraokePushTest {

	/**
	 * The Robolectric application, used as the context for broadcasts, the notification manager
	 * and the Home singleton.
	 */
	private Application app;

	@Before
	public void setUp() throws Exception {
		// Clears the requests the server recorded in earlier tests, so later lookups only see
		// calls made by this test.
		AppRun.server().forget();
		Karaoke.reset();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		// JUnit runs this after every test, including failed ones, so the Home state made during a
		// test is released before the next one.
		Home.getInstance(app).release();
	}

	/** A JPush message of that type, its part under key (null for none). */
	private static String push(String type, String key, JSONObject part) throws Exception {
		// push_msgContent becomes the notification's content text, which startScreen checks as
		// "Have a listen".
		JSONObject content = new JSONObject().put("push_msgContent", "Have a listen");
		// With a null key the part is never read, so push("mv", null, null) leaves the content as
		// {"push_msgContent":"Have a listen"} alone.
		if (key != null) {
			// The part goes in as a JSON string rather than an object, and the content is itself
			// added below as a string, so the message nests two levels of encoded JSON.
			content.put(key, part.toString());
		}
		// push_type selects the route and push_title becomes the notification title, "Karaoke
		// news".
		return new JSONObject().put("push_type", type).put("push_title", "Karaoke news").put("push_content", content.toString()).toString();
	}

	/** JPush delivers the message; the notification it leaves opens the start screen, which routes; returns the screen it opens. */
	private Intent open(String message) throws Exception {
		// Waits up to 5000 ms for the start screen to start its next activity and returns that
		// intent, for example WorksPlayActivity for a works_remind message.
		return AppRun.awaitNext(startScreen(message), 5000);
	}

	/** JPush delivers the message; returns the start screen that the notification it leaves opens. */
	private Activity startScreen(String message) throws Exception {
		// Sent as a plain broadcast carrying only the message extra, so every receiver registered
		// for the action gets it.
		app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).putExtra(JPushInterface.EXTRA_MESSAGE, message));
		// Lets the receivers run for 100 ms so the notification is posted before it is read.
		AppRun.run(100);
		// the portal's own receiver takes the message too and starts the app; this follows the karaoke's notification
		while (shadowOf(app).getNextStartedActivity() != null) {
		}
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Reads index 0, so the checks depend on the karaoke notification being first in the
		// manager's list.
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("Karaoke news", shadowOf(n).getContentTitle().toString());
		assertEquals("Have a listen", shadowOf(n).getContentText().toString());
		// The saved intent is what a tap on the notification would send, so it is started directly
		// in place of the tap.
		Intent start = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(StartActivity.class.getName(), start.getComponent().getClassName());
		return AppRun.start(start);
	}

	@Test
	public void guideStartScreenAndPushOpenTheKaraoke() throws Exception {
		// ACTION_MAIN matches how the launcher starts the guide.
		Activity guide = AppRun.start(new Intent(app, HelpAct.class).setAction(Intent.ACTION_MAIN));
		// the first run adds a launcher shortcut and shows the guide, whose button goes on
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1).getAction());
		// The guide's go button leads to the start screen, which is awaited for up to 3000 ms.
		guide.findViewById(R.id.iv_go).performClick();
		Intent start = AppRun.awaitNext(guide, 3000);
		assertEquals(StartActivity.class.getName(), start.getComponent().getClassName());
		Activity startScreen = AppRun.start(start);
		// The start screen's texts, joined in view order, begin with its version label.
		assertTrue(AppRun.texts(startScreen.getWindow().getDecorView()).startsWith("版本号:"));
		// With no push content, the start screen routes to the home window.
		assertEquals(MainActivity.class.getName(), AppRun.awaitNext(startScreen, 5000).getComponent().getClassName());
		// later runs skip the guide
		assertEquals(StartActivity.class.getName(), AppRun.awaitNext(AppRun.start(new Intent(app, HelpAct.class)), 3000).getComponent().getClassName());

		// A works_remind message whose part holds works_id 5002 opens WorksPlayActivity with
		// key_works_id "5002".
		Intent works = open(push("works_remind", "push_works_info", new JSONObject().put("works_id", "5002")));
		assertEquals(WorksPlayActivity.class.getName(), works.getComponent().getClassName());
		assertEquals("5002", works.getStringExtra("key_works_id"));
	}

	@Test
	public void pushRoutesByItsType() throws Exception {
		// A works_recommend message routes the same way as works_remind.
		assertEquals(WorksPlayActivity.class.getName(), open(push("works_recommend", "push_works_info", new JSONObject().put("works_id", "5001"))).getComponent().getClassName());
		// A user message opens that user's zone, with the user_id passed on as key_user_id.
		Intent user = open(push("user", "user_recommend_obj", new JSONObject().put("user_id", "1002")));
		assertEquals(N_UZoneAct.class.getName(), user.getComponent().getClassName());
		assertEquals("1002", user.getStringExtra("key_user_id"));
		// A special message takes its id and name from the works_special part.
		Intent special = open(push("special", "works_special", new JSONObject().put("special_id", 1).put("special_name", "Summer hits")));
		assertEquals(N_SubjectListAct.class.getName(), special.getComponent().getClassName());
		// An mv message passes media_name on as mv_name; the media URL points at the local server.
		Intent mv = open(push("mv", "mv_recommend_obj", new JSONObject().put("media_name", "City Lights").put("stero_media_url", "http://127.0.0.1/files/sample.mp4")));
		assertEquals(N_MvPlayActivity.class.getName(), mv.getComponent().getClassName());
		assertEquals("City Lights", mv.getStringExtra("mv_name"));
		// a type without its part, and an unknown type, open the home window
		assertEquals(MainActivity.class.getName(), open(push("mv", null, null)).getComponent().getClassName());
		assertEquals(MainActivity.class.getName(), open(push("holiday", null, null)).getComponent().getClassName());
		// an activity goes the way of a banner tap, for a user logged in through Iktv: one of several zones opens the zone list
		IktvRun.open();
		// module_type 1 with zone_count 2 selects the zone list; the activity code travels inside
		// a serialized PopularizeInfo extra.
		Intent act = open(push("activity_online", "activity_module", new JSONObject().put("activity_code", "A01").put("module_type", 1).put("zone_count", 2)));
		assertEquals(PopularizeZoonAct.class.getName(), act.getComponent().getClassName());
		assertEquals("A01", ((PopularizeInfo) act.getSerializableExtra("PopularizeInfo")).act_code);
		// a message's detail, which no screen opens, by its own intent
		Activity message = AppRun.start(new Intent(app, NotifyCenterMessageAct.class).putExtra("title", "Karaoke news").putExtra("message", "Have a listen"));
		// The first argument is the failure message, so a failed check prints the screen's texts;
		// the texts are joined with " | ".
		assertTrue(AppRun.texts(message.getWindow().getDecorView()), AppRun.texts(message.getWindow().getDecorView()).contains("Karaoke news | Have a listen"));
	}

	/** An activity push while nobody is logged in asks for login, and the login screen returns to the activities menu. */
	@Test
	public void activityPushWhileLoggedOutAsksForLogin() throws Exception {
		// a phone whose card holds no account of an earlier login
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Logging out first means the activity push finds no user and shows the login prompt
		// instead of routing.
		Home.getInstance(app).getHomeModel().logout(app);
		// Only the start screen is started here, because the prompt comes before any next
		// activity.
		Activity start = startScreen(push("activity_online", "activity_module", new JSONObject().put("activity_code", "A01").put("module_type", 1).put("zone_count", 2)));
		// Polls for up to 5000 ms until some dialog has been shown.
		assertTrue(AppRun.until(() -> ShadowDialog.getLatestDialog() != null, 5000));
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertTrue(AppRun.texts(prompt.getWindow().getDecorView()), AppRun.texts(prompt.getWindow().getDecorView()).contains("请先登录"));
		// Confirming the prompt makes the start screen open the login screen.
		prompt.findViewById(R.id.tv_sure).performClick();
		Intent login = AppRun.awaitNext(start, 3000);
		assertEquals(LoginTypeActivity.class.getName(), login.getComponent().getClassName());
		// login_class_go names MainActivity as the screen that login returns to.
		assertEquals(MainActivity.class.getName(), login.getStringExtra("login_class_go"));
	}
}
