/*
 * Tests of the portal's message list and its JPush handling, run against the stub server and the
 * Portal stub data. explorer starts the shell activity, closes its ad and resets recorded alert
 * dialogs, so later getLatestAlertDialog calls return only dialogs the test caused. rows renders
 * every adapter row, the header included, as one text line each; push builds the JPush intent that
 * tests hand straight to PushReceiver. Requests are checked through server.last and their
 * parameters, and readMarksCountDown also asks the stub for its undealt count over HTTP.
 */
package com.cyvelix.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.android.api.JPushInterface;
import stubs.server.Portal;
import stubs.server.StubServer;

/** The message list with its read marks, delete and clear all; a push while the app runs and while it does not. */
@RunWith(RobolectricTestRunner.class)
public class MessagePushTest {

	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = AppRun.server();
		server.forget();
		// Restores the portal stub's messages, so each test starts with the same three unread.
		Portal.reset();
	}

	private TVStationExplorer explorer(Intent shell) throws Exception {
		TVStationExplorer explorer = (TVStationExplorer) AppRun.start(shell);
		// Closes the opening ad, then allows 1500 ms for the shell to settle.
		explorer.findViewById(R.id.ad_cancel_img).performClick();
		AppRun.run(1500);
		// Drops dialogs shown during start-up so they cannot be mistaken for the ones a test
		// checks.
		ShadowAlertDialog.reset();
		return explorer;
	}

	private static String rows(ListView list) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// getView with a null convertView builds each row afresh, including rows not on
			// screen.
			out.append(AppRun.texts(list.getAdapter().getView(i, null, list))).append('\n');
		}
		return out.toString();
	}

	private static Intent push(String message, String extra) {
		// The message becomes the dialog or notice text, and the extra is a JSON string holding
		// type, value and pmid.
		return new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).putExtra(JPushInterface.EXTRA_MESSAGE, message).putExtra(JPushInterface.EXTRA_EXTRA, extra);
	}

	@Test
	public void messagesListOpenMarksReadDeleteAndClearAll() throws Exception {
		TVStationExplorer explorer = explorer(AppRun.laterRun());
		Activity messages = MyTabTest.myTabEntry(explorer, R.id.my_msg_layout);
		assertEquals(My_Tab_Message.class, messages.getClass());
		ListView list = messages.findViewById(R.id.msg_listiew);
		assertTrue(AppRun.until(() -> rows(list).contains("Welcome to the TV portal"), 5000));
		assertTrue(rows(list), rows(list).contains("New: Football highlights") && rows(list).contains("Summer events"));

		// the newest first: the list header is row 0, "Summer events" is row 2; it opens its page and is marked read
		list.performItemClick(null, 2, 2);
		assertTrue(AppRun.until(() -> server.last("setupMessageStatus") != null, 5000));
		assertEquals("2", server.last("setupMessageStatus").param("pmid"));
		// A url message opens PushUrl with the page address as webUrl.
		Intent page = shadowOf(messages).getNextStartedActivity();
		assertEquals(PushUrl.class.getName(), page.getComponent().getClassName());
		assertTrue(page.getStringExtra("webUrl").endsWith("/files/notice.html"));

		// A long press on row 1 selects it for the context menu, whose item 1 deletes it.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		shadowOf(messages).clickMenuItem(1);
		assertTrue(AppRun.until(() -> !rows(list).contains("New: Football highlights"), 5000));
		assertEquals("3", server.last("deleteMessage").param("pmid"));
		// the menu again, with no new long press, deletes nothing
		shadowOf(messages).clickMenuItem(1);
		AppRun.run(1000);
		// The last delete is still pmid 3, so the second menu click sent no request.
		assertEquals("3", server.last("deleteMessage").param("pmid"));

		messages.findViewById(R.id.msg_btnDel).performClick();
		// The positive button confirms clearing the list, which the server receives as pmid "-1".
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(AppRun.until(() -> messages.findViewById(R.id.msg_none).getVisibility() == View.VISIBLE, 5000));
		assertEquals("-1", server.last("deleteMessage").param("pmid"));
		// the title bar's button clears the list too; an empty list has nothing to clear
		explorer.findViewById(R.id.login).performClick();
		assertEquals("您的消息列表为空！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pushWhileRunningShowsDialogThatOpensTheVideo() throws Exception {
		TVStationExplorer explorer = explorer(AppRun.laterRun());
		// Delivered while the shell is running, so the message shows as a dialog instead of
		// starting the app.
		new PushReceiver().onReceive(RuntimeEnvironment.getApplication(), push("Watch the final", "{\"type\":\"video\",\"value\":\"108\",\"pmid\":\"3\"}"));
		AppRun.run(300);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("新消息", shadowOf(dialog).getTitle().toString());
		assertEquals("Watch the final", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming asks for video 108's details and marks message 3 read.
		assertTrue(AppRun.until(() -> server.last("pushmsg_videoInfo") != null && server.last("setupMessageStatus") != null, 5000));
		assertEquals("108", server.last("pushmsg_videoInfo").param("id"));
		assertEquals("3", server.last("setupMessageStatus").param("pmid"));
		AppRun.run(500);
		// Opening the video leaves the shell on its channels tab.
		assertEquals("Tab_Channels", explorer.getTabHost().getCurrentTabTag());
	}

	@Test
	public void pushWhileClosedStartsTheAppThatOpensThePage() throws Exception {
		// With no shell instance, the receiver starts the Loading screen instead of showing a
		// dialog.
		TVStationExplorer.instance = null;
		String extra = "{\"type\":\"url\",\"value\":\"http://127.0.0.1:" + server.port() + "/files/notice.html\",\"pmid\":\"2\"}";
		new PushReceiver().onReceive(RuntimeEnvironment.getApplication(), push("Summer events", extra));
		Intent loading = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Loading.class.getName(), loading.getComponent().getClassName());
		// Marked as not the first run before Loading starts, so it goes on to the shell.
		RuntimeEnvironment.getApplication().getSharedPreferences("first_pref", android.content.Context.MODE_PRIVATE).edit().putBoolean("isFirstIn", false).commit();
		// Loading may take up to 15000 ms; the shell intent carries the push's extra and message.
		Intent shell = AppRun.awaitNext(AppRun.start(loading), 15000);
		assertEquals(extra, shell.getStringExtra("extra"));
		assertEquals("Summer events", shell.getStringExtra("message"));
		TVStationExplorer explorer = (TVStationExplorer) AppRun.start(shell);
		// On start the shell opens the message's page directly.
		Intent page = shadowOf((Activity) explorer).getNextStartedActivity();
		assertEquals(PushUrl.class.getName(), page.getComponent().getClassName());
		assertTrue(page.getStringExtra("webUrl").endsWith("/files/notice.html"));
		assertTrue(AppRun.until(() -> server.last("setupMessageStatus") != null, 5000));
	}

	@Test
	public void readMarksCountDown() throws Exception {
		TVStationExplorer explorer = explorer(AppRun.laterRun());
		MyTabTest.myTabEntry(explorer, R.id.my_aboutus_layout);
		// The unread badge sits on the my tab's main activity.
		android.widget.TextView badge = (android.widget.TextView) Tab_My.instance.getLocalActivityManager().getActivity("main").findViewById(R.id.my_main_count);
		assertTrue(AppRun.until(() -> "3".equals(badge.getText().toString()), 5000));
		Activity messages = MyTabTest.myTabEntry(explorer, R.id.my_msg_layout);
		ListView list = messages.findViewById(R.id.msg_listiew);
		// Waits until the rows, header included, have loaded.
		assertTrue(AppRun.until(() -> list.getAdapter().getCount() > 3, 5000));
		// "Welcome" (a plain notice, row 3) is read once; a second tap sends nothing
		list.performItemClick(null, 3, 3);
		assertTrue(AppRun.until(() -> server.last("setupMessageStatus") != null, 5000));
		assertEquals("1", server.last("setupMessageStatus").param("pmid"));
		server.forget();
		list.performItemClick(null, 3, 3);
		AppRun.run(500);
		// No searchMessage request follows the second tap, so a read message is not fetched again.
		assertNull(server.last("searchMessage"));
		// One message read takes the unread count from 3 to 2.
		assertEquals(2, MessageManager.UNREAD_COUNT);
		assertEquals("2", undealt());
	}

	private String undealt() throws Exception {
		// Reads the stub's JSON reply, in which undealcounts is a string.
		String reply = new String(new java.net.URL("http://127.0.0.1:" + server.port() + "/iosmsginteface/messagemanage_getAllUndealCounts.do").openStream().readAllBytes(), "UTF-8");
		return new org.json.JSONObject(reply).getString("undealcounts");
	}
}
