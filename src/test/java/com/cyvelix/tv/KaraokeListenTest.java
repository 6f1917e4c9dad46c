/*
 * Drives the karaoke listening flows on Robolectric: each test opens Iktv through IktvRun, taps
 * views, advances the main looper with AppRun and checks screens, toasts, popup windows, started
 * intents and the requests StubServer recorded. setUp empties the stub server's request log and
 * calls Karaoke.reset(), so server.last only sees requests of the running test, and plays are
 * awaited through the 01:00 duration the media player reports. The helpers toast, click, play and
 * search wrap the tap-wait-assert steps. Sharing seeds static SDK accounts and sent lists, and the
 * accounts are reset in a finally block.
 */
package com.cyvelix.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.GridView;

import com.renren.api.connect.android.Renren;
import com.tencent.weibo.api.TAPI;
import com.tencent.weibo.oauthv2.OAuthV2;
import com.torrono.imusic.kalaok.activity.N_SearchAct;
import com.torrono.imusic.kalaok.activity.N_WorksRecordAct;
import com.torrono.imusic.kalaok.activity.ShareEditFriendsActivity;
import com.torrono.imusic.kalaok.activity.WorksPlayActivity;
import com.torrono.imusic.kalaok.application.AckInterface;
import com.torrono.imusic.kalaok.service.MusicControllerServices;
import com.torrono.imusic.kalaok.util.Home;

import com.weibo.net.Weibo;

import im.yixin.sdk.api.SendMessageToYX;
import im.yixin.sdk.api.YXAPIFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import stubs.server.Karaoke;
import stubs.server.StubServer;

/** A work played from Iktv, the playlist, comments, sharing and search. */
@RunWith(RobolectricTestRunner.class)
public class KaraokeListenTest {

	private StubServer server;
	private android.app.Application app;

	@Before
	public void setUp() throws Exception {
		server = AppRun.server();
		server.forget();
		Karaoke.reset();
		app = RuntimeEnvironment.getApplication();
		// the phone's player knows the stand-in's media: a minute each
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
	}

	@After
	public void tearDown() {
		Sing.done();
	}

	/** Waits for the toast the app shows. */
	private static void toast(String text) throws Exception {
		// Waits up to 5 s for that exact text, then asserts it, so a timeout fails showing the
		// toast that was there instead.
		AppRun.until(() -> text.equals(ShadowToast.getTextOfLatestToast()), 5000);
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	private static void click(android.view.View root, int id) throws Exception {
		root.findViewById(id).performClick();
		// Every tap gets 300 ms of looper time so click handlers, popups and toasts are in place
		// before the next step.
		AppRun.run(300);
	}

	@Test
	public void playsAWorkFromIktv() throws Exception {
		Iktv iktv = IktvRun.open();
		((GridView) iktv.findViewById(R.id.iktv_today_gridview)).performItemClick(null, 0, 0);
		WorksPlayActivity play = (WorksPlayActivity) IktvRun.next(iktv);
		android.view.View screen = play.getWindow().getDecorView();
		// 01:00 is the 60000 ms duration every media source reports in this class, shown once the
		// player has prepared.
		assertTrue(AppRun.until(() -> AppRun.texts(screen).contains("/01:00"), 10000));
		String shown = AppRun.texts(screen);
		assertTrue(shown, shown.startsWith("Moon River | 92分") && shown.contains("Alice"));
		assertTrue(MusicControllerServices.getInstance().getCurPlayStatus() == 1);
		// other singers' versions of the song
		assertNotNull(server.last("works/query_works_by_song_code"));
		assertTrue(((android.widget.ListView) play.findViewById(R.id.n_music_play_listview)).getCount() > 1);

		click(screen, R.id.n_music_play_follow);
		toast("您关注的小伙伴多了一个喔~~");
		click(screen, R.id.n_music_play_flower);
		toast("Sent 1 flower(s)");
		// the free flower is spent: buy one with K money
		click(screen, R.id.n_music_play_flower);
		android.app.Dialog buy = ShadowDialog.getLatestDialog();
		((android.widget.EditText) buy.findViewById(R.id.et_input)).setText("1");
		// The button's root view is passed because click looks the id up from a root; the dialog's
		// window is not under screen.
		click(buy.findViewById(R.id.tv_sure).getRootView(), R.id.tv_sure);
		toast("Wow~又有花花了耶~~");

		click(screen, R.id.n_music_play_vote);
		// Vote and war open popup windows; their content view is the root to click the choice in.
		click(shadowOf(app).getLatestPopupWindow().getContentView(), R.id.n_mp_vote);
		toast("投票成功");
		click(screen, R.id.n_music_play_war);
		click(shadowOf(app).getLatestPopupWindow().getContentView(), R.id.btn_type_1);
		toast("好嘞，灰常感谢~~");

		// the mini player of the recording room opens the playing work
		iktv.findViewById(R.id.iktv_mv_menu_3).performClick();
		Activity room = IktvRun.next(iktv);
		click(room.getWindow().getDecorView(), R.id.tv_play_list);
		// The mini player opens the work already playing, 5001, the id the test expects for the
		// first today item.
		assertEquals("5001", AppRun.awaitNext(room, 3000).getStringExtra("key_works_id"));

		click(screen, R.id.n_music_play_wsing);
		Intent sing = AppRun.awaitNext(play, 3000);
		assertEquals(N_WorksRecordAct.class.getName(), sing.getComponent().getClassName());
		// Singing from the player starts the recording screen with the song's media code.
		assertEquals("m001", sing.getStringExtra("media_code"));
	}

	/** Plays the today grid's work of that name from Iktv; returns the player once it plays. */
	private WorksPlayActivity play(Iktv iktv, String name) throws Exception {
		GridView grid = iktv.findViewById(R.id.iktv_today_gridview);
		// Scans laid-out children from the first until one shows the name; the name must be on
		// screen, as the index only grows.
		int i = 0;
		while (!AppRun.texts(grid.getChildAt(i)).contains(name)) {
			i++;
		}
		// The found child, its index and the same index as row id go to the grid's click listener.
		grid.performItemClick(grid.getChildAt(i), i, i);
		WorksPlayActivity play = (WorksPlayActivity) IktvRun.next(iktv);
		// The screen's texts are the failure message, so a player that never reaches 01:00 shows
		// what it displayed.
		assertTrue(AppRun.texts(play.getWindow().getDecorView()), AppRun.until(() -> AppRun.texts(play.getWindow().getDecorView()).contains("/01:00"), 10000));
		return play;
	}

	@Test
	public void playlistPlaysRemovesAndClears() throws Exception {
		Iktv iktv = IktvRun.open();
		play(iktv, "Moon River");
		play(iktv, "Road Home");
		// Three works played in turn fill the playlist that the menu then opens.
		WorksPlayActivity play = play(iktv, "小河");
		click(play.getWindow().getDecorView(), R.id.n_music_play_viewpager_menu);
		Activity list = IktvRun.next(play);
		android.widget.ListView rows = list.findViewById(R.id.n_mpl_listview);
		String shown = AppRun.texts(rows);
		assertTrue(shown, shown.contains("Moon River") && shown.contains("Road Home") && shown.contains("小河"));

		click(rows.getChildAt(1), R.id.n_sideview_del);
		assertEquals(2 + 1, rows.getCount());
		// Tapping the second row plays it again; 5002 is the work id the test expects there.
		click(rows.getChildAt(1), R.id.n_sideview_item);
		Intent again = AppRun.awaitNext(list, 5000);
		assertEquals(WorksPlayActivity.class.getName(), again.getComponent().getClassName());
		assertEquals("5002", again.getStringExtra("key_works_id"));

		click(rows.getChildAt(0), R.id.tv_item_btn);
		// Clearing asks for confirmation; its sure button is clicked from the dialog's root.
		click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).getRootView(), R.id.tv_sure);
		assertEquals(1, rows.getCount());
		click(rows.getChildAt(0), R.id.tv_item_btn);
		// With the list cleared, the same button gives the app's empty-list toast instead of
		// another dialog.
		toast("亲，您的歌曲列表已经是空的啦~~");
	}

	@Test
	public void commentsAndRepliesOfAWork() throws Exception {
		WorksPlayActivity play = play(IktvRun.open(), "Moon River");
		click(play.getWindow().getDecorView(), R.id.n_music_play_reply);
		Activity comments = IktvRun.next(play);
		android.widget.ListView rows = comments.findViewById(R.id.lv_list);
		assertTrue(AppRun.until(() -> AppRun.texts(rows).contains("Great voice!") && AppRun.texts(rows).contains("好听"), 5000));
		// Sending with the box still empty is refused with a toast before any text is filled in.
		click(comments.getWindow().getDecorView(), R.id.tv_send);
		toast("评论信息不能为空");
		((android.widget.EditText) comments.findViewById(R.id.et_comment)).setText("Lovely song");
		click(comments.getWindow().getDecorView(), R.id.tv_send);
		toast("亲，评论成功啦~~");
		assertTrue(AppRun.until(() -> AppRun.texts(rows).contains("Lovely song"), 5000));

		// the oldest comment, with its reply
		rows.getChildAt(rows.getChildCount() - 1).performClick();
		// Comments run newest first, so the last laid-out child is that oldest one.
		Activity replies = IktvRun.next(comments);
		assertTrue(AppRun.texts(replies.getWindow().getDecorView()).contains("Thanks!"));
		// Alice's reply, tapped as the target, stays the target after the screen resumes and reads its rows again
		android.widget.ListView thread = replies.findViewById(R.id.lv_list);
		Object seen = thread.getItemAtPosition(0);
		thread.getChildAt(0).performClick();
		// Pausing and resuming through Instrumentation makes the screen read its rows again; the
		// wait below sees a new object at position 0 once that has happened.
		new android.app.Instrumentation().callActivityOnPause(replies);
		new android.app.Instrumentation().callActivityOnResume(replies);
		assertTrue(AppRun.until(() -> thread.getItemAtPosition(0) != seen, 5000));
		((android.widget.EditText) replies.findViewById(R.id.et_comment)).setText("Me too");
		click(replies.getWindow().getDecorView(), R.id.tv_send);
		toast("亲，回复成功啦~~");
		assertTrue(AppRun.until(() -> AppRun.texts(replies.getWindow().getDecorView()).contains("回复Alice:  Me too"), 5000));
		// tag_id 6001 in the request body is what ties the reply to the target chosen before the
		// pause.
		assertTrue(server.last("works/comment_reply").body, server.last("works/comment_reply").body.contains("\"tag_id\":6001"));
	}

	@Test
	public void sharesAWorkToWeibosAndYixin() throws Exception {
		// The SDK classes keep accounts and sent messages in static fields; seeding the accounts
		// and clearing the sent lists makes this test see only its own shares.
		Bundle sina = new Bundle();
		sina.putString("uid", "sina-9");
		sina.putString("access_token", "token-9");
		sina.putString("expires_in", "3600");
		Weibo.account = sina;
		Weibo.sent.clear();
		TAPI.sent.clear();
		YXAPIFactory.sent.clear();
		OAuthV2.account = new OAuthV2("qq-9", "token-q", "3600");
		// A copy of the Sina bundle, so setting the uid here leaves Weibo.account unchanged.
		Renren.account = new Bundle(sina);
		Renren.account.putString("uid", "rr-9");
		try {
			WorksPlayActivity play = play(IktvRun.open(), "Moon River");
			click(play.getWindow().getDecorView(), R.id.n_music_play_share);
			click(shadowOf(app).getLatestPopupWindow().getContentView(), R.id.iv_share_pop_sina);
			Activity share = IktvRun.next(play);

			// @friends: signing in to Tencent there binds the account to the user (35)
			click(share.getWindow().getDecorView(), R.id.layout_art);
			Activity friends = IktvRun.next(share);
			click(friends.getWindow().getDecorView(), R.id.layout_friends_tencent);
			IktvRun.signInPage(friends);
			// Binding is sent in the background; the body carries the seeded Tencent user id qq-9.
			assertTrue(AppRun.until(() -> server.last("user/bind_account") != null, 5000));
			assertTrue(server.last("user/bind_account").body.contains("qq-9"));
			friends.onBackPressed();
			// The friends screen's result is handed back by hand, as Robolectric does not deliver
			// it.
			shadowOf(share).receiveResult(new Intent(share, ShareEditFriendsActivity.class), shadowOf(friends).getResultCode(), shadowOf(friends).getResultIntent());

			// Renren is chosen by signing in to it there; the user writes their own words
			click(share.getWindow().getDecorView(), R.id.iv_renren);
			((android.widget.EditText) share.findViewById(R.id.et_content)).setText("My take on Moon River, have a listen");
			click(share.getWindow().getDecorView(), R.id.iv_yx);
			click(share.getWindow().getDecorView(), R.id.tv_share);
			// Waits for the Yixin request; the other sent lists are then read at index 0, the
			// first share this test made.
			assertTrue(AppRun.until(() -> YXAPIFactory.sent.size() > 0, 5000));
			assertNotNull(server.last("works/set_works_share"));
			assertTrue(Weibo.sent.get(0).contains("Moon River"));
			assertTrue(TAPI.sent.get(0).contains("Moon River"));
			// Renren gets the user's own words, while the two weibos carry text with the song
			// name.
			assertTrue(Renren.sent.get(0).getString("message").startsWith("My take on Moon River, have a listen"));
			assertEquals("Moon River", ((SendMessageToYX.Req) YXAPIFactory.sent.get(0)).message.title);
			// Yixin answers through the app's entry activity
			Intent answer = AppRun.awaitNext(share, 3000);
			// The reply intent names a manifest alias; Robolectric starts an activity by its
			// class, so the alias's targetActivity is put in its place.
			answer.setClassName(app, app.getPackageManager().getActivityInfo(answer.getComponent(), 0).targetActivity);
			AppRun.start(answer);
			toast("耶! 易信分享成功");
		} finally {
			// Reset so tests run later start with no signed-in accounts.
			Weibo.account = null;
			OAuthV2.account = null;
			Renren.account = null;
		}
	}

	@Test
	public void sharesTheAppBySms() throws Exception {
		Iktv iktv = IktvRun.open();
		iktv.findViewById(R.id.iktv_mv_menu_3).performClick();
		Activity main = IktvRun.next(iktv);
		click(main.getWindow().getDecorView(), R.id.n_menu_user_share);
		click(shadowOf(app).getLatestPopupWindow().getContentView(), R.id.iv_share_pop_message);
		Intent sms = AppRun.awaitNext(main, 3000);
		// This MIME type opens the platform's SMS composer, with the message in sms_body holding a
		// link.
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		assertTrue(sms.getStringExtra("sms_body").contains("http"));
		// WeChat's and Yixin's refresh broadcasts reach the app's receivers
		assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP")).size());
		assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent("im.yixin.sdk.api.Intent.ACTION_REFRESH_YXAPP")).size());
	}

	/** Types key in the search screen and searches; returns what it shows. */
	private static String search(Activity search, String key) throws Exception {
		((android.widget.EditText) search.findViewById(R.id.edt_content)).setText(key);
		click(search.getWindow().getDecorView(), R.id.btn_c_o_s);
		AppRun.run(1000);
		return AppRun.texts(search.getWindow().getDecorView());
	}

	@Test
	public void searchesSongsWorksAndUsers() throws Exception {
		Iktv iktv = IktvRun.open();
		iktv.findViewById(R.id.iktv_mv_menu_3).performClick();
		Activity room = IktvRun.next(iktv);
		click(room.getWindow().getDecorView(), R.id.iv_search);
		// Built through a controller, unlike the other screens, so the test can later pause, stop
		// and destroy it.
		ActivityController<N_SearchAct> songs = Robolectric.buildActivity(N_SearchAct.class, AppRun.awaitNext(room, 3000)).setup().visible();
		AppRun.run(1000);
		// the server's hot keys
		assertEquals("取消 | 伴奏推荐 | Moon River | Alice | City Lights |", AppRun.texts(songs.get().getWindow().getDecorView()));
		assertEquals("取消 | Moon River | Lin Yu |", search(songs.get(), "Moon"));
		assertNotNull(server.last("music/search_song"));
		// the history, shown on touching the box
		songs.get().findViewById(R.id.edt_content).dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
		// A bare ACTION_DOWN at (1, 1) with time 0, dispatched to the box, is enough touch to show
		// the history.
		AppRun.run(500);
		assertEquals("取消 | Search history | Moon | Search clear |", AppRun.texts(songs.get().getWindow().getDecorView()));

		// leaving the screen sends the search log, whose keys become hot keys
		songs.pause().stop().destroy();
		assertTrue(AppRun.until(() -> server.last("search/add_search_log") != null, 5000));
		assertTrue(server.last("search/add_search_log").body.contains("\"search_key\":\"Moon\""));

		// Extra 1 opens the screen whose search finds works, extra 3 the one that finds users; the
		// key logged earlier shows up here.
		Activity works = AppRun.start(new Intent(app, N_SearchAct.class).putExtra("key_search_type", 1));
		AppRun.run(1000);
		assertTrue(AppRun.texts(works.getWindow().getDecorView()).contains("Moon"));
		assertTrue(search(works, "Road").contains("Road Home"));
		Activity users = AppRun.start(new Intent(app, N_SearchAct.class).putExtra("key_search_type", 3));
		assertTrue(search(users, "bob").contains("Bob"));
	}

	@Test
	public void aWorkWithoutIdIsRefused() throws Exception {
		Iktv iktv = IktvRun.open();
		AckInterface.getInstance().gotoWorksPlay(iktv, null);
		toast("作品ID不能为空");
		// No screen is started within 500 ms, so awaitNext gives null.
		assertEquals(null, AppRun.awaitNext(iktv, 500));
	}
}
