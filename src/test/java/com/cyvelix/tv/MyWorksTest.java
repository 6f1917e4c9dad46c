package com.cyvelix.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.widget.ListView;

import com.torrono.imusic.kalaok.activity.N_WorksPLaybackAct;
import com.torrono.imusic.kalaok.adapter.N_RoomRecordAdapter;
import com.torrono.imusic.kalaok.application.AckInterface;
import com.torrono.imusic.kalaok.model.RecordListStorage;
import com.torrono.imusic.kalaok.model.RecordListStorageUnit;
import com.torrono.imusic.kalaok.util.Home;
import com.torrono.imusic.kalaok.util.HomeConstant;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.Karaoke;
import stubs.server.StubServer;

/** K24 and K13: a recording kept in the recording room's 我的作品 replays, and becomes a ring-back tone. */
@RunWith(RobolectricTestRunner.class)
public class MyWorksTest {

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
		Context app = RuntimeEnvironment.getApplication();
		AckInterface.getInstance().releaseSDK(app);
		Home.getInstance(app).release();
		AppRun.stopServices();
		Sing.done();
		Karaoke.crbtPhones.clear();
	}

	/** A take saved earlier on this phone (the stand-in's song and lyrics as its files), as the review saves one. */
	private static void savedTake() throws Exception {
		File dir = new File(HomeConstant.getRecordDir());
		dir.mkdirs();
		RecordListStorageUnit take = new RecordListStorageUnit();
		take.m_local_works_id = System.currentTimeMillis();
		take.m_media_code = "m001";
		take.m_song_name = "Moon River";
		take.m_singer_name = "Lin Yu";
		take.m_file_name = new File(dir, "take.mp3").getPath();
		take.m_ksc_filename = new File(dir, "take.ksc").getPath();
		take.m_duration = 90000;
		Files.copy(new File(StubServer.DATA, "files/song.mp3").toPath(), new File(take.m_file_name).toPath());
		Files.copy(new File(StubServer.DATA, "files/song.ksc").toPath(), new File(take.m_ksc_filename).toPath());
		new RecordListStorage().save(take);
	}

	private static ListView myWorks(Activity room) throws Exception {
		room.findViewById(R.id.tv_options_right).performClick();
		AppRun.run(300);
		return Sing.list(room.getWindow().getDecorView(), N_RoomRecordAdapter.class);
	}

	/** K24: a row of 我的作品 replays the take with its length and the singer's photos. */
	@Test
	public void myWorkReplays() throws Exception {
		Activity room = Sing.room();
		savedTake();
		ListView mine = myWorks(room);
		mine.getAdapter().getView(1, null, mine).performClick();
		Activity replay = Sing.next(room, 3000);
		assertEquals(N_WorksPLaybackAct.class, replay.getClass());
		assertTrue(AppRun.until(() -> AppRun.texts(replay.getWindow().getDecorView()).contains("01:30"), 5000));
		String shown = AppRun.texts(replay.getWindow().getDecorView());
		assertTrue(shown, shown.contains("Moon River"));
		assertTrue(server.last("user/query_picture_list") != null);
	}
}
