package com.cyvelix.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.GridView;

import com.torrono.imusic.kalaok.activity.AckEditAct;
import com.torrono.imusic.kalaok.activity.ChatHomeActivity;
import com.torrono.imusic.kalaok.activity.MainActivity;
import com.torrono.imusic.kalaok.activity.N_CommentRelpayAct;
import com.torrono.imusic.kalaok.activity.N_UZoneAct;
import com.torrono.imusic.kalaok.activity.SpaceAccountActivity;
import com.torrono.imusic.kalaok.activity.SpaceEditInfoActivity;
import com.torrono.imusic.kalaok.activity.SpaceEditPicActivity;
import com.torrono.imusic.kalaok.activity.SpaceGetPicActivity;
import com.torrono.imusic.kalaok.activity.WorksPlayActivity;
import com.torrono.imusic.kalaok.util.Home;
import com.weibo.net.Weibo;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.Karaoke;
import stubs.server.StubServer;

/** My zone, the bindings, another user's zone and the trends: the device of Alice (her SDK account) opens Iktv, whose my-zone button opens her zone. */
@RunWith(RobolectricTestRunner.class)
public class KaraokeZoneTest {

	private StubServer server;
	private Context app;
	private Iktv iktv;

	@Before
	public void setUp() throws Exception {
		server = AppRun.server();
		server.forget();
		Karaoke.reset();
		app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("sdk-alice");
	}

	@After
	public void tearDown() {
		Weibo.account = null;
		Sing.done();
	}

	private MainActivity myZone() throws Exception {
		iktv = IktvRun.open();
		assertEquals("alice", Home.getInstance(app).getHomeModel().getUserInfo().m_user_name);
		iktv.findViewById(R.id.iktv_mv_menu_4).performClick();
		MainActivity main = (MainActivity) KaraokeCampaignTest.open(AppRun.awaitNext(iktv, 3000), MainActivity.class);
		AppRun.until(() -> shows(main, "Moon River"), 5000);
		return main;
	}

	/** Whether the side menu's trends row, bound as the menu shows it, shows its unread flag. */
	private static int trendsFlag(MainActivity main) {
		android.widget.ListView menu = Sing.list(main.getWindow().getDecorView(), com.torrono.imusic.kalaok.adapter.MenuListViewAdapter.class);
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			Object row = menu.getAdapter().getView(i, null, menu).getTag();
			if (row instanceof com.torrono.imusic.kalaok.adapter.MenuListViewAdapter.ViewHolder
					&& ((com.torrono.imusic.kalaok.adapter.MenuListViewAdapter.ViewHolder) row).iconID == R.drawable.ack_n_menu_6) {
				return ((com.torrono.imusic.kalaok.adapter.MenuListViewAdapter.ViewHolder) row).mWarn.getVisibility();
			}
		}
		throw new AssertionError("no trends row");
	}

	static String shown(Activity a) {
		return AppRun.texts(a.getWindow().getDecorView());
	}

	static boolean shows(Activity a, String text) {
		return shown(a).contains(text);
	}

	private static Activity next(Activity from, Class<?> screen) throws Exception {
		return KaraokeCampaignTest.open(AppRun.awaitNext(from, 5000), screen);
	}

	/** My zone shows the profile and works; a work is deleted (24), the profile edited (4), a photo uploaded from the gallery (10) and made the avatar (4). */
	@Test
	public void myZoneDeleteWorkEditProfileAndPhotos() throws Exception {
		MainActivity main = myZone();
		assertTrue(shown(main), shows(main, "Alice | Star") && shows(main, "共2个作品") && shows(main, "City Lights"));
		main.findViewById(R.id.n_sideview_del).performClick();
		assertTrue(AppRun.until(() -> server.last("works/delete") != null, 5000));
		assertTrue(server.last("works/delete").body.contains("5004"));
		AppRun.until(() -> !shows(main, "City Lights"), 3000);
		assertTrue(shown(main), !shows(main, "City Lights") && shows(main, "Moon River"));

		main.findViewById(R.id.n_zone_edit).performClick();
		SpaceEditInfoActivity edit = (SpaceEditInfoActivity) next(main, SpaceEditInfoActivity.class);
		((EditText) edit.findViewById(R.id.tv_space_account_bottom_signal)).setText("Singing in Dalian");
		edit.findViewById(R.id.iv_space_account_save).performClick();
		assertTrue(AppRun.until(() -> server.last("user/modify") != null, 5000));
		assertTrue(server.last("user/modify").body.contains("Singing in Dalian"));

		android.widget.Gallery tabs = main.findViewById(R.id.n_zone_gallery);
		// the user swipes the category gallery one step on, from works to photos
		tabs.getOnItemSelectedListener().onItemSelected(tabs, null, tabs.getSelectedItemPosition() + 1, 0);
		assertTrue(AppRun.until(() -> main.findViewById(R.id.n_zone_add_02) != null && main.findViewById(R.id.n_zone_add_02).getTag() != null, 5000));
		main.findViewById(R.id.n_zone_add_01).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btnPersonDomainAddPicPhoto).performClick();
		SpaceGetPicActivity pick = (SpaceGetPicActivity) next(main, SpaceGetPicActivity.class);
		Intent gallery = shadowOf(pick).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		shadowOf(pick).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File("stubs/server/data/files/orange.png").getAbsoluteFile())));
		AppRun.run(500);
		pick.findViewById(R.id.tv_sure).performClick();
		assertTrue(AppRun.until(() -> server.last("user/upload_picture") != null, 5000));
		assertTrue(AppRun.until(() -> "亲，靓照上传成功啦，再来一张呗~~".equals(ShadowToast.getTextOfLatestToast()), 5000));

		// back on my zone, as the system brings it back after the picker, the photos reload, the newest first: the wall loads the photo
		// uploaded, whose URL serves the very bytes sent
		byte[] sent = server.last("user/upload_picture").files.values().iterator().next();
		server.forget();
		new android.app.Instrumentation().callActivityOnPause(main);
		new android.app.Instrumentation().callActivityOnResume(main);
		assertTrue(AppRun.until(() -> server.last("/files/up/") != null, 5000));
		byte[] served;
		try (java.io.InputStream in = new java.net.URL("http://127.0.0.1:" + server.port() + server.last("/files/up/").path).openStream()) {
			served = in.readAllBytes();
		}
		assertTrue(java.util.Arrays.equals(sent, served));

		// the wall's first photo after the add tile is the one uploaded; tapped, the viewer opens on it among Alice's three photos and
		// 设置头像 makes it her head
		String added = ((com.torrono.imusic.kalaok.model.PictureInfo) main.findViewById(R.id.n_zone_add_02).getTag()).m_picture_url;
		assertTrue(added, added.contains("/files/up/"));
		main.findViewById(R.id.n_zone_add_02).performClick();
		SpaceEditPicActivity photo = (SpaceEditPicActivity) next(main, SpaceEditPicActivity.class);
		assertTrue(shown(photo), AppRun.until(() -> shows(photo, "1 | / | 3 | 设置头像"), 5000));
		server.forget();
		photo.findViewById(R.id.iv_space_edit_pic_modif).performClick();
		assertTrue(AppRun.until(() -> "设置成功!".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertTrue(server.last("user/modify").body, server.last("user/modify").body.contains(added.substring(added.lastIndexOf('/') + 1)));
		assertEquals(added, com.google.gson.JsonParser.parseString(Karaoke.answer("user/query", "{\"user_id\":\"1001\"}", "http://127.0.0.1:" + server.port()))
				.getAsJsonObject().getAsJsonObject("m_user_info").get("m_logo").getAsString());

		// back in the viewer, she swipes to the last photo, not her head, and deletes it: the viewer counts the two left
		main.findViewById(R.id.n_zone_add_02).performClick();
		SpaceEditPicActivity viewer = (SpaceEditPicActivity) next(main, SpaceEditPicActivity.class);
		assertTrue(shown(viewer), AppRun.until(() -> shows(viewer, "1 | / | 3"), 5000));
		((android.support.v4.view.ViewPager) ((android.view.ViewGroup) viewer.findViewById(R.id.ivp_pictures)).getChildAt(1)).setCurrentItem(2);
		viewer.findViewById(R.id.iv_space_edit_pic_delete).performClick();
		assertTrue(AppRun.until(() -> "哎,可惜啦~~".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertTrue(shown(viewer), shows(viewer, "2 | / | 2"));

		// two steps on from the works, the achievements: Alice's grade and the experience it takes, and her honours
		tabs.getOnItemSelectedListener().onItemSelected(tabs, null, tabs.getSelectedItemPosition() + 2, 0);
		assertTrue(AppRun.until(() -> shows(main, "Star    1200/2000") && shows(main, "Twenty flowers"), 5000));
	}

	/** The bindings show the phone; a Sina account is bound (213) then unbound (92); the ack name and password are saved (227). */
	@Test
	public void bindUnbindAndEditAccount() throws Exception {
		MainActivity main = myZone();
		main.findViewById(R.id.n_zone_id).performClick();
		SpaceAccountActivity account = (SpaceAccountActivity) next(main, SpaceAccountActivity.class);
		assertTrue(AppRun.until(() -> shows(account, "13800000001"), 5000));
		Bundle sina = new Bundle();
		sina.putString("uid", "sina-alice");
		sina.putString("access_token", "t");
		sina.putString("expires_in", "3600");
		Weibo.account = sina;
		account.findViewById(R.id.layout_space_account_sina).performClick();
		assertTrue(AppRun.until(() -> server.last("user/register_weibo") != null, 5000));
		assertTrue(server.last("user/register_weibo").body.contains("sina-alice"));
		AppRun.run(500);
		String bound = shown(account);
		account.findViewById(R.id.layout_space_account_sina).performClick();
		assertTrue(AppRun.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("是否解除新浪微博账号绑定?"));
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
		assertTrue(AppRun.until(() -> server.last("user/remove_bind") != null, 5000));
		AppRun.run(500);
		assertTrue(bound + " / " + shown(account), !bound.equals(shown(account)));

		account.findViewById(R.id.layout_space_account_ack).performClick();
		AckEditAct edit = (AckEditAct) next(account, AckEditAct.class);
		edit.findViewById(R.id.layout_account).performClick();
		shadowOf(edit).receiveResult(AppRun.awaitNext(edit, 3000), Activity.RESULT_OK, new Intent().putExtra("key_username", "alice88"));
		edit.findViewById(R.id.layout_my_question).performClick();
		shadowOf(edit).receiveResult(AppRun.awaitNext(edit, 3000), Activity.RESULT_OK, new Intent().putExtra("key_question", "Pet?"));
		((EditText) edit.findViewById(R.id.edt_password)).setText("secret9");
		((EditText) edit.findViewById(R.id.edt_new_password)).setText("secret9");
		((EditText) edit.findViewById(R.id.edt_my_answer)).setText("dog");
		edit.findViewById(R.id.tv_complete).performClick();
		assertTrue(AppRun.until(() -> "亲，成功修改账户名密码~".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertTrue(server.last("user/edit_user_Name_and_pwd").body.contains("alice88"));
	}

	/** From a work Iktv lists, the author's zone; follow and unfollow (7), a report (217), and a private chat. */
	@Test
	public void otherUsersZoneFollowReportChat() throws Exception {
		// a new device (its own account) visits Alice
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(null);
		iktv = IktvRun.open();
		((GridView) iktv.findViewById(R.id.iktv_today_gridview)).performItemClick(null, 0, 0);
		WorksPlayActivity play = (WorksPlayActivity) next(iktv, WorksPlayActivity.class);
		AppRun.until(() -> shows(play, "Alice"), 5000);
		play.findViewById(R.id.n_music_play_icon).performClick();
		N_UZoneAct zone = (N_UZoneAct) next(play, N_UZoneAct.class);
		assertTrue(AppRun.until(() -> shows(zone, "Alice") && shows(zone, "Sing every day"), 5000));
		zone.findViewById(R.id.n_zone_follow).performClick();
		assertTrue(AppRun.until(() -> "您关注的小伙伴多了一个喔~~".equals(ShadowToast.getTextOfLatestToast()), 5000));
		zone.findViewById(R.id.n_zone_follow).performClick();
		assertTrue(AppRun.until(() -> "您关注的小伙伴少了一个喔~~".equals(ShadowToast.getTextOfLatestToast()), 5000));
		zone.findViewById(R.id.n_zone_add_follow).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_type_3).performClick();
		assertTrue(AppRun.until(() -> "好嘞，灰常感谢~~".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertTrue(server.last("tip/tip_user_works").body.contains("人身攻击"));
		zone.findViewById(R.id.frame_chat).performClick();
		Intent chat = AppRun.awaitNext(zone, 3000);
		assertEquals(ChatHomeActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("1001", chat.getStringExtra("key_chat_key_id"));
	}

	/** The trends of followed users and of comments; a comment opens its replies, where Alice replies (26), and a work opens its page. */
	@Test
	public void trendsReplyAndWork() throws Exception {
		MainActivity main = myZone();
		// unread: the two works of Bob, whom Alice follows, and the two comments on her works
		assertTrue(AppRun.until(() -> trendsFlag(main) == android.view.View.VISIBLE, 5000));
		main.menuChanged(R.drawable.ack_n_menu_6);
		assertTrue(AppRun.until(() -> shows(main, "Road Home") && shows(main, "Blue Sky"), 5000));
		main.findViewById(R.id.layout_options_right).performClick();
		assertTrue(AppRun.until(() -> shows(main, "Bob | 2024-05-01 21:00 | 评论了您的作品 ： Moon River | Great voice!"), 5000));
		// both lists read, my zone asks again when it comes back to the front, and nothing is unread
		server.forget();
		new android.app.Instrumentation().callActivityOnPause(main);
		new android.app.Instrumentation().callActivityOnResume(main);
		assertTrue(AppRun.until(() -> server.last("user/query_trends_noread_by_user") != null, 5000));
		assertTrue(AppRun.until(() -> trendsFlag(main) == android.view.View.GONE, 5000));
		android.widget.ListView list = main.findViewById(R.id.lv_space_trends_list);
		list.getChildAt(0).performClick();
		N_CommentRelpayAct replies = (N_CommentRelpayAct) next(main, N_CommentRelpayAct.class);
		assertTrue(AppRun.until(() -> shows(replies, "Thanks!"), 5000));
		((EditText) replies.findViewById(R.id.et_comment)).setText("Glad you liked it");
		replies.findViewById(R.id.tv_send).performClick();
		assertTrue(AppRun.until(() -> shows(replies, "Glad you liked it"), 5000));
		assertTrue(AppRun.until(() -> server.last("works/comment_reply") != null, 5000));
		assertTrue(server.last("works/comment_reply").body.contains("c1"));

		main.findViewById(R.id.layout_options_left).performClick();
		assertTrue(AppRun.until(() -> shows(main, "Road Home"), 5000));
		list.getChildAt(0).performClick();
		WorksPlayActivity play = (WorksPlayActivity) next(main, WorksPlayActivity.class);
		assertEquals("5005", play.getIntent().getStringExtra("key_works_id"));
	}

	/** An update offered as the karaoke opens fails, and says so, with too little room on the card; so does one from 更多's version check with no card, which also shows the card's state. */
	@Test
	public void updateWithoutRoomOrCardReportsItsFailure() throws Exception {
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";
		MainActivity main = myZone();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_update).performClick();
		assertTrue(AppRun.until(() -> "更新失败,请退出重试...".equals(MyTabTest.alert()), 5000));

		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_UNMOUNTED);
		main.menuChanged(R.drawable.ack_n_menu_10);
		assertTrue(AppRun.until(() -> main.findViewById(R.id.layout_version) != null, 5000));
		main.findViewById(R.id.layout_version).performClick();
		assertTrue(AppRun.until(() -> ShadowDialog.getLatestDialog() instanceof com.torrono.imusic.kalaok.view.VersionDialog && ShadowDialog.getLatestDialog().isShowing(), 5000));
		org.robolectric.shadows.ShadowAlertDialog.reset();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_update).performClick();
		assertTrue(AppRun.until(() -> "更新失败,请退出重试...".equals(MyTabTest.alert()), 5000));
		assertEquals(android.os.Environment.MEDIA_UNMOUNTED, ShadowToast.getTextOfLatestToast());
	}
}
