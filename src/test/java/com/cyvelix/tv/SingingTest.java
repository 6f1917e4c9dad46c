package com.cyvelix.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.widget.ListView;

import com.torrono.imusic.kalaok.activity.N_LocalMp3Act;
import com.torrono.imusic.kalaok.activity.N_Mp3ListAct;
import com.torrono.imusic.kalaok.activity.N_Mp3SingerAct;
import com.torrono.imusic.kalaok.activity.N_OhterSingAct;
import com.torrono.imusic.kalaok.activity.N_RecordCompleteAct;
import com.torrono.imusic.kalaok.activity.N_SingClassifyAc;
import com.torrono.imusic.kalaok.activity.N_WorksRecordAct;
import com.torrono.imusic.kalaok.activity.WorksUploadActivity;
import com.torrono.imusic.kalaok.adapter.N_SongRecommondAdapter;
import com.torrono.imusic.kalaok.model.RecordListStorage;
import com.torrono.imusic.kalaok.model.RecordListStorageUnit;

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

/** From Iktv's 我要唱 into the recording room, picking a song, singing and recording it, and the review. */
@RunWith(RobolectricTestRunner.class)
public class SingingTest {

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
	}

	private static String shown(Activity a) {
		return AppRun.texts(a.getWindow().getDecorView());
	}

	/** Recommended songs, singer and genre charts down to a song list, others' versions of a song, local accompaniments, and the five-minute a-cappella tile. */
	@Test
	public void recordingRoomFindsSongs() throws Exception {
		Activity room = Sing.room();
		assertTrue(shown(room), shown(room).contains("Moon River"));
		assertNotNull(server.last("home/query_recommends_by_type"));

		room.findViewById(R.id.iv_room_singer).performClick();
		Activity charts = Sing.next(room, 3000);
		assertEquals(N_SingClassifyAc.class, charts.getClass());
		((ListView) charts.findViewById(R.id.lv_song)).performItemClick(null, 0, 0);
		Activity singers = Sing.next(charts, 3000);
		assertEquals(N_Mp3SingerAct.class, singers.getClass());
		assertTrue(shown(singers), shown(singers).contains("Lin Yu"));
		((ListView) singers.findViewById(R.id.lv_list)).getChildAt(0).performClick();
		Activity songs = Sing.next(singers, 3000);
		assertEquals(N_Mp3ListAct.class, songs.getClass());
		assertTrue(shown(songs), shown(songs).contains("Blue Sky"));
		assertNotNull(server.last("music/get_song_from_singer"));

		room.findViewById(R.id.iv_room_classify).performClick();
		Activity genres = Sing.next(room, 3000);
		assertTrue(AppRun.until(() -> shown(genres).contains("Hot songs"), 5000));
		((ListView) genres.findViewById(R.id.lv_song)).performItemClick(null, 0, 0);
		Activity hot = Sing.next(genres, 3000);
		assertTrue(shown(hot), shown(hot).contains("Moon River"));

		ListView recommended = Sing.list(room.getWindow().getDecorView(), N_SongRecommondAdapter.class);
		((android.widget.HeaderViewListAdapter) recommended.getAdapter()).getWrappedAdapter().getView(0, null, recommended).performClick();
		Activity others = Sing.next(room, 3000);
		assertEquals(N_OhterSingAct.class, others.getClass());
		assertTrue(AppRun.until(() -> shown(others).contains("共有2位用户演唱过该歌曲"), 5000));
		assertNotNull(server.last("works/query_user_work_by_song_code"));
		assertNotNull(server.last("works/query_works_by_song_code"));

		// 点过的歌 → 本地伴奏: the card's imusic folder, sung from its file
		java.io.File imusic = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "imusic");
		imusic.mkdirs();
		java.nio.file.Files.copy(new java.io.File(StubServer.DATA, "files/song.mp3").toPath(), new java.io.File(imusic, "Evening.mp3").toPath());
		room.findViewById(R.id.tv_options_middle).performClick();
		AppRun.run(300);
		ListView sung = Sing.list(room.getWindow().getDecorView(), com.torrono.imusic.kalaok.adapter.N_RoomDownLoadAdapter.class);
		sung.getAdapter().getView(0, null, sung).findViewById(R.id.tv_item_btn).performClick();
		Activity local = Sing.next(room, 3000);
		assertEquals(N_LocalMp3Act.class, local.getClass());
		ListView mp3s = local.findViewById(R.id.lv_file_list);
		assertTrue(AppRun.texts(mp3s), AppRun.texts(mp3s).contains("Evening.mp3"));
		mp3s.getChildAt(0).findViewById(R.id.iv_file_kk).performClick();
		assertTrue(Sing.next(local, 3000).getIntent().getStringExtra("single_filename").endsWith("imusic/Evening.mp3"));

		room.findViewById(R.id.iv_room_five).performClick();
		Activity five = Sing.next(room, 3000);
		assertEquals(N_WorksRecordAct.class, five.getClass());
		assertEquals("000100000001", five.getIntent().getStringExtra("media_code"));
	}

	/** Singing downloads the accompaniment and lyrics, plays them with the clock running, records, and 完成 opens the review with the take; 重录 there starts again, and as an MV the lyrics can be reported. */
	@Test
	public void singingRecordsAndOpensReview() throws Exception {
		Activity review = Sing.record(Sing.room());
		assertEquals(N_RecordCompleteAct.class, review.getClass());
		assertNotNull(server.last("music/query_list_from_id"));
		assertNotNull(server.last("files/song.ksc"));
		assertTrue(review.getIntent().getIntExtra("key_works_duration", 0) >= 60000);
		assertEquals("m001", review.getIntent().getStringExtra("media_code"));
		assertTrue(shown(review), shown(review).contains("《Moon River》"));
		// the take is 16-bit mono: its WAV header gives 2 bytes a frame
		assertEquals(2, java.nio.file.Files.readAllBytes(new java.io.File(com.torrono.imusic.kalaok.util.HomeConstant.getRecordTmpfilename()).toPath())[32]);

		// 重录 leaves the review for the recording screen, which starts the song again
		review.findViewById(R.id.iv_rerecord).performClick();
		assertTrue(review.isFinishing());
		Activity sing = Sing.back(review);
		assertTrue(shown(sing), AppRun.until(() -> shown(sing).matches(".*00:0[1-9]/01:30.*"), 10000));
		// as an MV: the switch, its count-down starts the recording, and the lyrics are reported (203)
		sing.findViewById(R.id.iv_record_type).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
		AppRun.run(1500);
		assertTrue(shown(sing), shown(sing).contains("开始录制"));
		sing.findViewById(R.id.iv_mv_control).performClick();
		assertTrue(shown(sing), AppRun.until(() -> shown(sing).matches(".*00:0[1-9]/01:30.*"), 10000));
		sing.findViewById(R.id.iv_mv_more).performClick();
		org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.error_report_report).performClick();
		assertTrue(AppRun.until(() -> "哇塞，很在行咯，多谢反馈~~".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertTrue(server.last("tip/song_error_tip").body.contains("m001"));
		// leaving the screen mid-song ends its score and time refresh
		long refreshing = refreshThreads();
		new android.app.Instrumentation().callActivityOnPause(sing);
		assertTrue(AppRun.until(() -> refreshThreads() < refreshing, 3000));
		// a count-down cut short by leaving the screen starts nothing
		new android.app.Instrumentation().callActivityOnResume(sing);
		AppRun.run(1500);
		sing.findViewById(R.id.iv_mv_control).performClick();
		assertEquals("5", ((android.widget.TextView) sing.findViewById(R.id.tv_mv_control)).getText().toString());
		new android.app.Instrumentation().callActivityOnPause(sing);
		AppRun.run(6000);
		assertNull(org.robolectric.util.ReflectionHelpers.getField(sing, "mRunnable"));
	}

	/** The threads that refresh a recording screen's score and time. */
	private static long refreshThreads() {
		return Thread.getAllStackTraces().values().stream().filter(stack -> java.util.Arrays.stream(stack).anyMatch(f -> f.getClassName().endsWith("N_WorksRecordAct$TimerRunnable"))).count();
	}

	/** With a headset in, the review mixes the take with the accompaniment into an MP3, plays and pauses it, saves it to my works, and goes on to the upload page. */
	@Test
	public void reviewSavesMp3AndGoesToUpload() throws Exception {
		// a headset is in, as the phone reports it
		((android.media.AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(true);
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new android.content.Intent("android.intent.action.HEADSET_PLUG").putExtra("state", 1));
		// the headset's standing state starts no song before the guide is passed
		Activity sing = Sing.guide(Sing.room());
		assertNull(org.robolectric.util.ReflectionHelpers.getField(sing, "mRunnable"));
		Activity review = Sing.singPastGuide(sing);
		assertTrue(review.getIntent().getBooleanExtra("works_is_wired_headseton", false));
		AppRun.startServices();
		// ▶ plays the take (mixed to MP3) with its clock running; tapped again, it pauses
		review.findViewById(R.id.iv_control).performClick();
		android.widget.TextView clock = review.findViewById(R.id.tv_timer);
		assertTrue(clock.getText().toString(), AppRun.until(() -> clock.getText().toString().matches("00:0[1-9]/01:0\\d"), 20000));
		review.findViewById(R.id.iv_control).performClick();
		String paused = clock.getText().toString();
		AppRun.run(1500);
		assertEquals(paused, clock.getText().toString());
		review.findViewById(R.id.iv_save).performClick();
		assertTrue(AppRun.until(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()), 20000));
		RecordListStorageUnit work = new RecordListStorage().getData().get(0);
		assertEquals("m001", work.m_media_code);
		byte[] mp3 = java.nio.file.Files.readAllBytes(new java.io.File(work.m_file_name).toPath());
		assertTrue(mp3.length > 1000 && (mp3[0] & 0xFF) == 0xFF && (mp3[1] & 0xE0) == 0xE0);
		// the take holds the voice (the microphone's 440 Hz) mixed with the accompaniment (the song's 330 Hz)
		assertTrue(tone(mp3, 440) > 1000 && tone(mp3, 330) > 1000 && tone(mp3, 600) < 100);

		review.findViewById(R.id.iv_upload).performClick();
		Activity upload = Sing.next(review, 5000);
		assertEquals(WorksUploadActivity.class, upload.getClass());
		assertTrue(shown(upload), shown(upload).contains("上传作品"));
	}

	/** A take saved before it was ever played plays on the first tap of ▶. */
	@Test
	public void reviewSavedFirstThenPlays() throws Exception {
		Activity review = Sing.record(Sing.room());
		AppRun.startServices();
		review.findViewById(R.id.iv_save).performClick();
		assertTrue(AppRun.until(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()), 20000));
		review.findViewById(R.id.iv_control).performClick();
		android.widget.TextView clock = review.findViewById(R.id.tv_timer);
		assertTrue(clock.getText().toString(), AppRun.until(() -> clock.getText().toString().matches("00:0[1-9]/.*"), 20000));
	}

	/** The mean strength of a frequency in an MP3 (Goertzel over its decoded samples). */
	private static double tone(byte[] mp3, double hz) throws Exception {
		javazoom.jl.decoder.Bitstream bits = new javazoom.jl.decoder.Bitstream(new java.io.ByteArrayInputStream(mp3));
		javazoom.jl.decoder.Decoder decoder = new javazoom.jl.decoder.Decoder();
		double s1 = 0, s2 = 0, k = 0;
		long n = 0;
		for (javazoom.jl.decoder.Header h; (h = bits.readFrame()) != null; bits.closeFrame()) {
			javazoom.jl.decoder.SampleBuffer out = (javazoom.jl.decoder.SampleBuffer) decoder.decodeFrame(h, bits);
			k = 2 * Math.cos(2 * Math.PI * hz / out.getSampleFrequency());
			for (int i = 0; i < out.getBufferLength(); i += out.getChannelCount(), n++) {
				double s0 = out.getBuffer()[i] + k * s1 - s2;
				s2 = s1;
				s1 = s0;
			}
		}
		return Math.sqrt(s1 * s1 + s2 * s2 - k * s1 * s2) / n;
	}
}
