/*
 * Walks the private-chat flows on Robolectric by tapping real views and checking both the screens
 * and the requests StubServer recorded. setUp clears the server's request log and calls
 * Karaoke.reset() before each test, and tearDown calls Sing.done() after it. The first test
 * follows a user search into a chat, then opens a fresh record screen to find the message again.
 * The second changes the messaging rule through a picker screen and hands the picker's result back
 * by hand.
 */
package com.cyvelix.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.torrono.imusic.kalaok.activity.ChatHomeActivity;
import com.torrono.imusic.kalaok.activity.ChatSettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.server.Karaoke;
import stubs.server.StubServer;

/** Private chat from the user's zone: find a singer, write to them, and the chat settings. */
@RunWith(RobolectricTestRunner.class)
public class KaraokeChatTest {

	private StubServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		server = AppRun.server();
		// Drops requests kept from earlier tests, so server.last only finds requests made by this
		// one.
		server.forget();
		Karaoke.reset();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		Sing.done();
	}

	@Test
	public void findsASingerAndChatsWithThem() throws Exception {
		Iktv iktv = IktvRun.open();
		iktv.findViewById(R.id.iktv_mv_menu_4).performClick();
		Activity zone = IktvRun.next(iktv);
		zone.findViewById(R.id.frame_chat).performClick();
		Activity records = IktvRun.next(zone);
		records.findViewById(R.id.tv_find_geyou).performClick();
		Activity find = IktvRun.next(records);
		// Opening the find screen already asks for the follow list, before anything is typed.
		assertTrue(server.last("user/query_follow_list") != null);
		((EditText) find.findViewById(R.id.edt_content)).setText("bob");
		find.findViewById(R.id.btn_c_o_s).performClick();
		ListView found = find.findViewById(R.id.lv_search);
		assertTrue(AppRun.until(() -> AppRun.texts(found).contains("Bob"), 5000));
		// The typed key reaches the server as search_key in the JSON body.
		assertTrue(server.last("user/find_person").body.contains("\"search_key\":\"bob\""));

		found.getChildAt(0).findViewById(R.id.layout_content).performClick();
		Intent open = AppRun.awaitNext(find, 3000);
		assertEquals(ChatHomeActivity.class.getName(), open.getComponent().getClassName());
		// The chat is keyed by the found user's id, 1002.
		assertEquals("1002", open.getStringExtra("key_chat_key_id"));
		Activity chat = AppRun.start(open);
		AppRun.run(500);
		((EditText) chat.findViewById(R.id.edt_chat)).setText("Hi Bob");
		chat.findViewById(R.id.tv_chat_send).performClick();
		AppRun.run(500);
		// no XMPP server answers: the message is kept and shown, marked as not sent
		assertTrue(AppRun.texts(chat.findViewById(R.id.cui_chat)).contains("Hi Bob"));
		assertEquals("信息发送失败", ShadowToast.getTextOfLatestToast());
		// A newly started record screen still lists the message, so the failed send was stored and
		// not only drawn in the open chat.
		Activity again = AppRun.start(new Intent(app, com.torrono.imusic.kalaok.activity.ChatRecordAct.class));
		AppRun.run(500);
		assertTrue(AppRun.texts(again.getWindow().getDecorView()).contains("Hi Bob"));
	}

	@Test
	public void chatSettingsChangeWhoMayWrite() throws Exception {
		IktvRun.open();
		Activity settings = AppRun.start(new Intent(app, ChatSettingActivity.class));
		assertTrue(AppRun.until(() -> AppRun.texts(settings.getWindow().getDecorView()).contains("所有人"), 5000));
		settings.findViewById(R.id.layout_type).performClick();
		Intent pick = AppRun.awaitNext(settings, 3000);
		Activity type = AppRun.start(pick);
		type.findViewById(R.id.layout_type_attention).performClick();
		// Picking the option sends the rule and finishes the picker; type 1 in the body is what
		// that option sends.
		assertTrue(AppRun.until(type::isFinishing, 5000));
		assertTrue(server.last("user/update_message_rule").body.contains("\"type\":1"));
		// Robolectric does not pass results between activities by itself, so the picker's result
		// code and intent are handed to the settings screen, matched to the request made with
		// pick.
		shadowOf(settings).receiveResult(pick, shadowOf(type).getResultCode(), shadowOf(type).getResultIntent());
		assertTrue(AppRun.texts(settings.getWindow().getDecorView()).contains("我关注的人"));
	}
}
