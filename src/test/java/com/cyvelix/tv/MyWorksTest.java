/*
 * Covers the recording room's saved works and the ring-back tone flow. savedTake copies an audio
 * file and a lyric file into the record directory and saves a record pointing at them. Each test
 * then walks the room's lists either to the replay screen or to the clip cutter. The tone test
 * subscribes with an SMS code read from Karaoke, uploads the cut clip and sets it as the ringtone.
 * The ringtone lands in the Media provider, which is registered under the media authority.
 */
package com.cyvelix.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.torrono.imusic.kalaok.activity.CrbtCutActivity;
import com.torrono.imusic.kalaok.activity.N_WorksPLaybackAct;
import com.torrono.imusic.kalaok.adapter.CrbtDiyAdapter;
import com.torrono.imusic.kalaok.adapter.MenuListViewAdapter;
import com.torrono.imusic.kalaok.adapter.N_RoomRecordAdapter;
import com.torrono.imusic.kalaok.application.AckInterface;
import com.torrono.imusic.kalaok.model.CrbtListStorage;
import com.torrono.imusic.kalaok.model.CrbtListStorageUnit;
import com.torrono.imusic.kalaok.model.RecordListStorage;
import com.torrono.imusic.kalaok.model.RecordListStorageUnit;
import com.torrono.imusic.kalaok.util.HomeConstant;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.Karaoke;
import stubs.server.StubServer;

/** A recording kept in the recording room's 我的作品 replays, and becomes a ring-back tone. */
@RunWith(RobolectricTestRunner.class)
public class MyWorksTest {

	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = AppRun.server();
		server.forget();
		// Karaoke's state is reset here. crbtPhones, which the tone test fills itself, is cleared
		// in tearDown instead.
		Karaoke.reset();
		Sing.phone();
	}

	@After
	public void tearDown() {
		Sing.done();
		Karaoke.crbtPhones.clear();
	}

	/** A take saved earlier on this phone (the stand-in's song and lyrics as its files), as the review saves one. */
	private static void savedTake() throws Exception {
		File dir = new File(HomeConstant.getRecordDir());
		dir.mkdirs();
		RecordListStorageUnit take = new RecordListStorageUnit();
		// The current time keeps this works id apart from earlier saves. An m_duration of 90000 ms
		// is 90 s, which the replay screen shows as 01:30.
		take.m_local_works_id = System.currentTimeMillis();
		take.m_media_code = "m001";
		take.m_song_name = "Moon River";
		take.m_singer_name = "Lin Yu";
		take.m_file_name = new File(dir, "take.mp3").getPath();
		take.m_ksc_filename = new File(dir, "take.ksc").getPath();
		take.m_duration = 90000;
		// Files.copy is used without options, so these copies fail if the target files already
		// exist. Both files are in place before the record is saved.
		Files.copy(new File(StubServer.DATA, "files/song.mp3").toPath(), new File(take.m_file_name).toPath());
		Files.copy(new File(StubServer.DATA, "files/song.ksc").toPath(), new File(take.m_ksc_filename).toPath());
		new RecordListStorage().save(take);
	}

	private static ListView myWorks(Activity room) throws Exception {
		// tv_options_right switches the room to its works list. Sing.list then finds the ListView
		// whose adapter is N_RoomRecordAdapter.
		room.findViewById(R.id.tv_options_right).performClick();
		AppRun.run(300);
		return Sing.list(room.getWindow().getDecorView(), N_RoomRecordAdapter.class);
	}

	/** A row of 我的作品 replays the take with its length and the singer's photos. */
	@Test
	public void myWorkReplays() throws Exception {
		Activity room = Sing.room();
		savedTake();
		ListView mine = myWorks(room);
		// The take is the row at position 1, and the replay opens as the next started activity.
		mine.getAdapter().getView(1, null, mine).performClick();
		Activity replay = Sing.next(room, 3000);
		assertEquals(N_WorksPLaybackAct.class, replay.getClass());
		assertTrue(AppRun.until(() -> AppRun.texts(replay.getWindow().getDecorView()).contains("01:30"), 5000));
		String shown = AppRun.texts(replay.getWindow().getDecorView());
		assertTrue(shown, shown.contains("Moon River"));
		// The replay screen is also expected to ask the server for the singer's picture list.
		assertTrue(server.last("user/query_picture_list") != null);
	}

	/** The menu's 彩铃DIY finds the bound phone, lists my recording, cuts a clip of it, asks an unsubscribed phone to subscribe, subscribes with the SMS code and uploads the clip, and makes it the phone's ringtone. */
	@Test
	public void recordingBecomesRingBackToneClip() throws Exception {
		Activity room = Sing.room();
		AckInterface.getInstance().registeApp("sdk-alice");
		// Registration is taken as done once the player info request has reached the server.
		assertTrue(AppRun.until(() -> server.last("user/query_player_info") != null, 10000));
		// as on a phone that hasn't looked up alice's bound phone yet (an earlier test's lookup stays in the app's cache)
		com.torrono.imusic.kalaok.util.JsonLocalCache.getInstance().removeData("1001");
		savedTake();
		ListView menu = Sing.list(room.getWindow().getDecorView(), MenuListViewAdapter.class);
		// The menu row is found by its icon, not its position. Each child's ViewHolder tag is
		// matched on iconID, and the matching row is clicked with its own view and index.
		for (int i = 0; i < menu.getChildCount(); i++) {
			Object row = menu.getChildAt(i).getTag();
			if (row instanceof MenuListViewAdapter.ViewHolder && ((MenuListViewAdapter.ViewHolder) row).iconID == R.drawable.ack_n_menu_7) {
				menu.performItemClick(menu.getChildAt(i), i, i);
			}
		}
		// The tone list fills later, so both the list and the bound-phone lookup are awaited
		// before the take is looked for in it.
		assertTrue(AppRun.until(() -> Sing.list(room.getWindow().getDecorView(), CrbtDiyAdapter.class) != null
				&& Sing.list(room.getWindow().getDecorView(), CrbtDiyAdapter.class).getChildCount() > 0, 10000));
		assertTrue(AppRun.until(() -> server.last("user/query_bound_list") != null, 10000));
		ListView clips = Sing.list(room.getWindow().getDecorView(), CrbtDiyAdapter.class);
		assertTrue(AppRun.texts(clips), AppRun.texts(clips).contains("Moon River"));
		clips.getChildAt(0).findViewById(R.id.iv_right_1).performClick();
		Activity cut = Sing.next(room, 3000);
		assertEquals(CrbtCutActivity.class, cut.getClass());

		// Requests are forgotten just before saving, so the checks below see only what the save
		// caused.
		server.forget();
		cut.findViewById(R.id.iv_save).performClick();
		AppRun.startServices();
		assertTrue(AppRun.until(() -> ShadowDialog.getLatestDialog() != null && AppRun.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("开通彩铃业务"), 15000));
		// The cut clip is the first entry in CrbtListStorage, and its file must hold more than 44
		// bytes.
		CrbtListStorageUnit clip = new CrbtListStorage().getCrbtData().get(0);
		assertTrue(new File(clip.m_filename).length() > 44);
		assertTrue(server.last("diy/is_crbt_user") != null && server.last("diy/query_diy_business") != null);
		android.app.Dialog ask = ShadowDialog.getLatestDialog();
		ask.findViewById(R.id.tv_get_verify).performClick();
		// the stand-in keeps the request before it answers: wait for the code it sent, not just the request
		assertTrue(AppRun.until(() -> server.last("diy/send_subscribe_sms") != null && !Karaoke.crbtCodes.isEmpty(), 5000));

		// the operator charges this phone (the test's own call); the code from the SMS opens the service, DIY, and uploads the clip
		String phone = Karaoke.crbtCodes.keySet().iterator().next();
		// The first key of crbtCodes is the phone the code was sent to, and that code is typed
		// into the dialog.
		Karaoke.crbtPhones.add(phone);
		((android.widget.EditText) ask.findViewById(R.id.edt_verify)).setText(Karaoke.crbtCodes.get(phone));
		ask.findViewById(R.id.tv_sure).performClick();
		assertTrue(AppRun.until(() -> server.last("diy/diy_upload") != null, 10000));
		// The subscribe and DIY-open requests must both name that phone, and the upload must carry
		// exactly one file.
		assertTrue(server.last("diy/subscribe").body.contains(phone) && server.last("diy/diy_open").body.contains(phone));
		assertTrue(server.last("diy/diy_upload").files.size() == 1);
		assertTrue(AppRun.until(() -> AppRun.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("彩铃提交成功"), 5000));

		// 设为铃声: the clip becomes the phone's ringtone
		org.robolectric.Robolectric.setupContentProvider(Media.class, "media");
		// With Media registered, the ring button's insert goes into Media.rows. The ringtone URI's
		// id then leads back to a row whose DATA is the clip's path.
		cut.findViewById(R.id.iv_ring).performClick();
		assertEquals("设置振铃成功", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		android.net.Uri ring = android.media.RingtoneManager.getActualDefaultRingtoneUri(cut, android.media.RingtoneManager.TYPE_RINGTONE);
		assertEquals(new File(clip.m_filename).getAbsolutePath(), Media.rows.get(android.content.ContentUris.parseId(ring)).getAsString(android.provider.MediaStore.MediaColumns.DATA));
	}

	/** The host's media store as the app's Android version keeps it: a row per file path (deleting absent rows removes none), a row's type its MIME type. */
	public static class Media extends android.content.ContentProvider {
		/**
		 * Kept static so the test can read rows directly, keyed by the id that insert hands out.
		 */
		static final java.util.Map<Long, android.content.ContentValues> rows = new java.util.HashMap<Long, android.content.ContentValues>();

		@Override
		public boolean onCreate() {
			// Registering the provider calls onCreate, so each setup starts with no rows.
			rows.clear();
			return true;
		}

		@Override
		public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues v) {
			// The key is the count plus one, and the returned URI carries the count after the put,
			// which is the same number. So the first insert stores key 1 and returns uri/1.
			rows.put(rows.size() + 1L, v);
			return android.content.ContentUris.withAppendedId(uri, rows.size());
		}

		@Override
		public int delete(android.net.Uri uri, String where, String[] args) {
			// Removes every row whose DATA equals args[0], ignoring the where clause. Returns 1 if
			// any row was removed, else 0.
			return rows.values().removeIf(v -> args[0].equals(v.getAsString(android.provider.MediaStore.MediaColumns.DATA))) ? 1 : 0;
		}

		@Override
		public String getType(android.net.Uri uri) {
			android.content.ContentValues v = rows.get(android.content.ContentUris.parseId(uri));
			// Looks up the row named by the URI's id and gives its MIME type, or null for an
			// unknown id.
			return v == null ? null : v.getAsString(android.provider.MediaStore.MediaColumns.MIME_TYPE);
		}

		@Override
		public android.database.Cursor query(android.net.Uri uri, String[] cols, String where, String[] args, String order) {
			return null;
		}

		@Override
		public int update(android.net.Uri uri, android.content.ContentValues v, String where, String[] args) {
			return 0;
		}
	}
}
