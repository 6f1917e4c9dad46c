/*
 * Drives the karaoke app under Robolectric from a recording room through the local-upload screens
 * to a finished upload. It then checks what the shared stub server recorded, the Sina share, the
 * user's zone and the contest's playback. Each step clicks real views and waits for the screen the
 * click opens, and the zone picker's result is handed back by hand. Server requests are looked up
 * by path. The second test removes the card midway and checks that the local screen refuses to
 * list files and closes on back.
 */
package com.cyvelix.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.torrono.imusic.kalaok.activity.N_ChooseZoonAct;
import com.torrono.imusic.kalaok.activity.PopularizeHomeAct;
import com.torrono.imusic.kalaok.activity.WorkLocalUploadActivity;
import com.torrono.imusic.kalaok.activity.WorksPlayActivity;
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

/** An mp3 on the card goes from the recording room's 我的作品 through 本地上传 to the upload page and up to the server, into a contest zone, and plays back its own bytes. */
@RunWith(RobolectricTestRunner.class)
public class WorkUploadTest {

	/**
	 * Shared stub server from AppRun; setUp calls forget on it before each test, and the asserts
	 * look up the requests it recorded by path.
	 */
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
		// Weibo.account and Weibo.sent are static, so they are cleared here; otherwise a bound
		// account and shared posts would carry into the next test.
		com.weibo.net.Weibo.account = null;
		com.weibo.net.Weibo.sent.clear();
	}

	@Test
	public void localMp3UploadsAsMyWork() throws Exception {
		// the take: the first 40% of the stand-in's song, so it plays shorter than any seed work
		byte[] song = Files.readAllBytes(new File(StubServer.DATA, "files/song.mp3").toPath()), take = java.util.Arrays.copyOf(song, song.length * 2 / 5);
		// The take goes at the root of external storage, where the local upload list is searched
		// below for a name containing Evening.
		Files.write(new File(Environment.getExternalStorageDirectory(), "Evening.mp3").toPath(), take);
		Activity room = Sing.room();
		// The right option opens the list backed by N_RoomRecordAdapter; its first row's button
		// leads on to WorkLocalUploadActivity.
		room.findViewById(R.id.tv_options_right).performClick();
		AppRun.run(300);
		ListView mine = Sing.list(room.getWindow().getDecorView(), N_RoomRecordAdapter.class);
		// getView builds a fresh row from the adapter rather than taking the one on screen, so the
		// click reaches whatever listener getView sets on the row's button.
		mine.getAdapter().getView(0, null, mine).findViewById(R.id.tv_item_btn).performClick();
		Activity local = Sing.next(room, 3000);
		assertEquals(WorkLocalUploadActivity.class, local.getClass());
		ListView files = local.findViewById(R.id.lv_file_list);
		// The last row whose item text contains Evening is kept; with no match, at stays -1 and
		// the item click below has no row to open.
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
		// The whole shown text is the assert message, so a failure prints what the page showed
		// instead of Pop.
		assertTrue(shown, shown.contains("Pop"));

		android.widget.EditText title = upload.findViewById(R.id.upload_edit_worksname);
		// An empty title must stop the upload with this toast, before any zone or share is set.
		title.setText("");
		upload.findViewById(R.id.iv_works_upload_upload).performClick();
		AppRun.run(300);
		assertEquals("亲，请输入作品名喔！", ShadowToast.getTextOfLatestToast());

		// a contest zone: the picker lists the user's activities; Summer contest has one zone, whose group Adults is picked
		upload.findViewById(R.id.popularize_upload_text).performClick();
		Activity choose = Sing.next(upload, 3000);
		assertEquals(N_ChooseZoonAct.class, choose.getClass());
		choose.findViewById(R.id.n_cz_act).performClick();
		((ViewGroup) choose.findViewById(R.id.n_cz_act_layout)).getChildAt(0).performClick();
		choose.findViewById(R.id.n_cz_group).performClick();
		// The group row must start with Adults before it is clicked, so a changed order fails here
		// rather than later at the zone codes.
		assertTrue(AppRun.texts(((ViewGroup) choose.findViewById(R.id.n_cz_group_layout)).getChildAt(0)).startsWith("Adults"));
		((ViewGroup) choose.findViewById(R.id.n_cz_group_layout)).getChildAt(0).performClick();
		choose.findViewById(R.id.n_cz_ok).performClick();
		// Robolectric does not return the picker's result to the page that started it, so its
		// result code and intent go to upload by hand; this comes before back closes choose, so
		// the label shows Summer contest.
		shadowOf(upload).receiveResult(choose.getIntent(), shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
		Sing.back(choose);
		assertEquals("Summer contest", ((TextView) upload.findViewById(R.id.popularize_upload_text)).getText().toString());

		title.setText("Evening take");
		// The static Weibo.account is filled with uid, token and expiry before the Sina share
		// button is pressed; tearDown clears it.
		com.weibo.net.Weibo.account = new android.os.Bundle();
		com.weibo.net.Weibo.account.putString("uid", "sina-ann");
		com.weibo.net.Weibo.account.putString("access_token", "t");
		com.weibo.net.Weibo.account.putString("expires_in", "3600");
		upload.findViewById(R.id.iv_works_upload_share_sina).performClick();
		upload.findViewById(R.id.iv_works_upload_upload).performClick();
		// Waits up to 15000 ms for the success toast; the request checks below read what the
		// server had recorded by then.
		assertTrue(AppRun.until(() -> ShadowToast.showedToast("亲，上传成功啦，待审核通过后显示。"), 15000));
		StubServer.Request last = server.last("works/upload");
		// The upload's data field must carry if_finish 1, the title set above, and the codes Z1
		// and G1 of the picked contest zone and group.
		assertTrue(last.fields.get("data"), last.fields.get("data").contains("\"if_finish\":1") && last.fields.get("data").contains("Evening take")
				&& last.fields.get("data").contains("\"zone_code\":\"Z1\"") && last.fields.get("data").contains("\"group_code\":\"G1\""));
		assertTrue(server.last("works/query_file_length") != null);
		// shared to Sina once the server registered the share (44)
		assertTrue(AppRun.until(() -> !com.weibo.net.Weibo.sent.isEmpty(), 5000));
		// in the words the server gives the chosen activity, the nickname put in
		assertTrue(com.weibo.net.Weibo.sent.toString(), com.weibo.net.Weibo.sent.get(0).toString().startsWith("user7000 sang ") && com.weibo.net.Weibo.sent.get(0).toString().contains(" for Summer contest"));
		assertTrue(server.last("works/set_works_share") != null);
		// my zone (Iktv's 我的空间) lists it
		Iktv iktv = (Iktv) Tab_Channels.instance.getLocalActivityManager().getCurrentActivity();
		// The fourth menu entry of Iktv opens the user's zone, which must list the take within
		// 10000 ms.
		iktv.findViewById(R.id.iktv_mv_menu_4).performClick();
		Activity zone = Sing.next(iktv, 3000);
		assertTrue(AppRun.until(() -> AppRun.texts(zone.getWindow().getDecorView()).contains("Evening take"), 10000));
		assertTrue(server.last("works/query_user_works") != null);

		// the contest lists it, and it plays its own bytes: the take's length, not the seed song's
		while (shadowOf(iktv).getNextStartedActivity() != null) {
			// the screens opened so far are shown already
		}
		// iktv's queue of started screens was emptied above, so screens opened earlier are not
		// taken for the contest page.
		PopularizeHomeAct contest = KaraokeCampaignTest.openContest(iktv);
		ListView works = KaraokeCampaignTest.first(contest.getWindow().getDecorView(), ListView.class);
		// the zone's header, its three seed works, and the take
		assertTrue(AppRun.until(() -> works.getCount() == 5, 5000));
		// The row is found by its "title | nickname" text; the count of 5 waited for above means
		// the take's row is among them.
		int row = 0;
		while (!AppRun.texts(works.getAdapter().getView(row, null, works)).contains("Evening take | user7000")) {
			row++;
		}
		works.performItemClick(null, row, row);
		Activity play = KaraokeCampaignTest.open(AppRun.awaitNext(contest, 3000), WorksPlayActivity.class);
		// The total after the slash must be 00:36, the take's own length, where a seed work would
		// show its longer one.
		assertTrue(AppRun.texts(play.getWindow().getDecorView()), AppRun.until(() -> AppRun.texts(play.getWindow().getDecorView()).contains("/00:36"), 10000));
	}

	/** On a phone without a card the local upload screen has no folder to show, and back leaves it. */
	@Test
	public void backLeavesLocalUploadWithoutCard() throws Exception {
		Activity room = Sing.room();
		room.findViewById(R.id.tv_options_right).performClick();
		AppRun.run(300);
		// The card is removed only after the room's list is up and before the local screen opens,
		// so only that screen finds no card.
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		ListView mine = Sing.list(room.getWindow().getDecorView(), N_RoomRecordAdapter.class);
		mine.getAdapter().getView(0, null, mine).findViewById(R.id.tv_item_btn).performClick();
		Activity local = Sing.next(room, 3000);
		assertEquals("no sdcard", ShadowToast.getTextOfLatestToast());
		local.onBackPressed();
		// Back must finish the screen even though it had no folder to list.
		assertTrue(local.isFinishing());
	}
}
