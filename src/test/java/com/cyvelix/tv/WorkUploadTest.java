package com.cyvelix.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;
import android.widget.ListView;

import com.torrono.imusic.kalaok.activity.WorkLocalUploadActivity;
import com.torrono.imusic.kalaok.activity.WorksUploadActivity;
import com.torrono.imusic.kalaok.adapter.N_RoomRecordAdapter;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.server.Karaoke;
import stubs.server.StubServer;

/** K23: an mp3 on the card goes from the recording room's 我的作品 through 本地上传 to the upload page and up to the server. */
@RunWith(RobolectricTestRunner.class)
public class WorkUploadTest {

	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = AppRun.server();
		server.forget();
		Karaoke.reset();
		Sing.phone();
	}

	@After
	public void tearDown() {
		Sing.done();
		com.weibo.net.Weibo.account = null;
		com.weibo.net.Weibo.sent.clear();
	}

	@Test
	public void localMp3UploadsAsMyWork() throws Exception {
		Files.copy(new File(StubServer.DATA, "files/song.mp3").toPath(), new File(Environment.getExternalStorageDirectory(), "Evening.mp3").toPath());
		Activity room = Sing.room();
		room.findViewById(R.id.tv_options_right).performClick();
		AppRun.run(300);
		ListView mine = Sing.list(room.getWindow().getDecorView(), N_RoomRecordAdapter.class);
		mine.getAdapter().getView(0, null, mine).findViewById(R.id.tv_item_btn).performClick();
		Activity local = Sing.next(room, 3000);
		assertEquals(WorkLocalUploadActivity.class, local.getClass());
		ListView files = (ListView) local.findViewById(R.id.lv_file_list);
		int at = -1;
		for (int i = 0; i < files.getAdapter().getCount(); i++) {
			if (files.getAdapter().getItem(i).toString().contains("Evening")) {
				at = i;
			}
		}
		files.performItemClick(null, at, at);
		Activity upload = Sing.next(local, 3000);
		assertEquals(WorksUploadActivity.class, upload.getClass());
		String shown = AppRun.texts(upload.getWindow().getDecorView());
		assertTrue(shown, shown.contains("Pop"));

		android.widget.EditText title = (android.widget.EditText) upload.findViewById(R.id.upload_edit_worksname);
		title.setText("");
		upload.findViewById(R.id.iv_works_upload_upload).performClick();
		AppRun.run(300);
		assertEquals("亲，请输入作品名喔！", ShadowToast.getTextOfLatestToast());

		title.setText("Evening take");
		com.weibo.net.Weibo.account = new android.os.Bundle();
		com.weibo.net.Weibo.account.putString("uid", "sina-ann");
		com.weibo.net.Weibo.account.putString("access_token", "t");
		com.weibo.net.Weibo.account.putString("expires_in", "3600");
		upload.findViewById(R.id.iv_works_upload_share_sina).performClick();
		upload.findViewById(R.id.iv_works_upload_upload).performClick();
		assertTrue(AppRun.until(() -> ShadowToast.showedToast("亲，上传成功啦，待审核通过后显示。"), 15000));
		StubServer.Request last = server.last("works/upload");
		assertTrue(last.fields.get("data"), last.fields.get("data").contains("\"if_finish\":1") && last.fields.get("data").contains("Evening take"));
		assertTrue(server.last("works/query_file_length") != null);
		// shared to Sina once the server registered the share (44)
		assertTrue(AppRun.until(() -> !com.weibo.net.Weibo.sent.isEmpty(), 5000));
		assertTrue(server.last("works/set_works_share") != null);
		// my zone (Iktv's 我的空间) lists it
		Iktv iktv = (Iktv) Tab_Channels.instance.getLocalActivityManager().getCurrentActivity();
		iktv.findViewById(R.id.iktv_mv_menu_4).performClick();
		Activity zone = Sing.next(iktv, 3000);
		assertTrue(AppRun.until(() -> AppRun.texts(zone.getWindow().getDecorView()).contains("Evening take"), 10000));
		assertTrue(server.last("works/query_user_works") != null);
	}
}
