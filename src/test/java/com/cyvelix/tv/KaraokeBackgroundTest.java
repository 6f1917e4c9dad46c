/*
 * Exercises the karaoke part's background work against the stub server: what its start service
 * stores and uploads, the statistics broadcast, the reaction to a lost network, pausing around
 * phone calls, and the audio, cache-sync and download services driven directly. setUp reports
 * external storage as mounted and gives every media source a fixed length, which the playback
 * checks rely on.
 */
package com.cyvelix.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.widget.GridView;

import com.torrono.imusic.kalaok.controller.AppTools;
import com.torrono.imusic.kalaok.downloadsong.DownloadService;
import com.torrono.imusic.kalaok.model.SongMediaInfo;
import com.torrono.imusic.kalaok.model.StatisticsInfo;
import com.torrono.imusic.kalaok.service.AudioPlayerService;
import com.torrono.imusic.kalaok.service.MusicControllerServices;
import com.torrono.imusic.kalaok.service.SyncCacheService;
import com.torrono.imusic.kalaok.util.CommonTools;
import com.torrono.imusic.kalaok.util.Home;

import java.io.File;
import java.io.FileWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import stubs.server.Karaoke;
import stubs.server.StubServer;

/** What the karaoke part does in the background: its start service, statistics, the network watch, a call during a song, and its services. */
@RunWith(RobolectricTestRunner.class)
public class KaraokeBackgroundTest {

	private StubServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		server = AppRun.server();
		server.forget();
		Karaoke.reset();
		app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// MediaInfo(60000, 0) gives every source a 60 s duration and no preparation delay.
		// theSpareServicesRunWhenStarted checks that exact duration.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
	}

	@After
	public void tearDown() {
		Sing.done();
	}

	@Test
	public void startServiceStatisticsAndNetworkWatch() throws Exception {
		// a crash log left from an earlier run
		File log = new File(AppTools.getLogLocalPath());
		// The log is written before IktvRun.open, so it already exists when the start service
		// runs.
		log.getParentFile().mkdirs();
		try (FileWriter w = new FileWriter(log)) {
			w.write("crash");
		}
		IktvRun.open();
		// the start service stores the server's sign-in parameters and uploads the log
		assertTrue(AppRun.until(() -> "http://karaoke.example/sina".equals(CommonTools.readPreference("weibo.sina.redirect_uri", "", app, "config.dat")), 5000));
		assertEquals("http://karaoke.example/qq", CommonTools.readPreference("weibo.qq.redirect_uri", "", app, "config.dat"));
		// The log upload may arrive after the preferences are stored, hence the longer 8 s wait.
		assertTrue(AppRun.until(() -> server.last("works/point_upload_works") != null, 8000));

		// the statistics the karaoke screens gathered go out as the karaoke's exit sends them
		Home home = Home.getInstance(app);
		home.startStatistcsPages("page_second", "playing");
		home.stopStatisticsPages("playing");
		home.startAction("share", 8, "<>1", null);
		// StatisticsInfo receives Home's own lists by reference, not copies, so it carries exactly
		// what the three calls above recorded.
		StatisticsInfo info = new StatisticsInfo();
		info.mStatiActionList = home.mStatiActionList;
		info.mStatiPageList = home.mStatiPageList;
		info.user_id = home.getHomeModel().getUserId();
		info.platform = "Android";
		app.sendBroadcast(new Intent("com.torrono.ack.statistics").putExtra("StatisticsData", info));
		// One broadcast yields two requests, one for page visits and one for clicks. The page
		// request must carry the playing page recorded above.
		assertTrue(AppRun.until(() -> server.last("report/page_access_info") != null && server.last("report/site_click_info") != null, 5000));
		assertTrue(server.last("report/page_access_info").body.contains("playing"));

		// the network goes away
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Wi-Fi and mobile are both marked disconnected, so no live network is left when the
		// receiver checks.
		for (int type : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED));
		}
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		AppRun.run(200);
		// The 200 ms run lets the receiver react. getTextOfLatestToast reads only the last toast.
		assertEquals("卡拉OK网络连接断开,请检查网络", ShadowToast.getTextOfLatestToast());
	}

	/** Plays Iktv's first work of today. */
	private MusicControllerServices playing() throws Exception {
		Iktv iktv = IktvRun.open();
		((GridView) iktv.findViewById(R.id.iktv_today_gridview)).performItemClick(null, 0, 0);
		// The tap on the first work starts its play screen; next starts that screen and lets it
		// load.
		IktvRun.next(iktv);
		MusicControllerServices player = MusicControllerServices.getInstance();
		// Status 1 is what the player reports while a song plays. The song has up to 10 s to
		// start.
		assertTrue(AppRun.until(() -> player.getCurPlayStatus() == 1, 10000));
		return player;
	}

	private void call(int state) throws Exception {
		// The shadow notifies the registered phone-state listeners. The 200 ms run lets the app's
		// response land before the status is read.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state);
		AppRun.run(200);
	}

	@Test
	public void aCallPausesTheSongAndItsEndResumesIt() throws Exception {
		MusicControllerServices player = playing();
		call(TelephonyManager.CALL_STATE_RINGING);
		// Ringing alone pauses the song (status 2). It resumes only once the call returns to idle,
		// after the off-hook step.
		assertEquals(2, player.getCurPlayStatus());
		call(TelephonyManager.CALL_STATE_OFFHOOK);
		call(TelephonyManager.CALL_STATE_IDLE);
		assertEquals(1, player.getCurPlayStatus());
		// a song the user paused stays paused after a call
		player.controlPlayPause();
		call(TelephonyManager.CALL_STATE_RINGING);
		call(TelephonyManager.CALL_STATE_IDLE);
		assertEquals(2, player.getCurPlayStatus());
	}

	@Test
	public void theSpareServicesRunWhenStarted() throws Exception {
		// The service is created and started by hand, not through an intent from the app.
		AudioPlayerService audio = Robolectric.buildService(AudioPlayerService.class).create().startCommand(0, 1).get();
		audio.play("http://127.0.0.1:" + server.port() + "/files/song.mp3");
		// The duration comes from the media info provider in setUp. A position above 0 shows that
		// playback actually moved.
		assertTrue(AppRun.until(() -> audio.getDuration() == 60000 && audio.getPosition() > 0, 5000));

		File cache = new File(app.getCacheDir(), "topics.json");
		Intent sync = new Intent(app, SyncCacheService.class).putExtra(SyncCacheService.KEY_URL, "http://127.0.0.1:" + server.port() + "/files/topics.json.gz")
				.putExtra(SyncCacheService.KEY_FILE_PATH, cache.getPath()).putExtra(SyncCacheService.KEY_UPDATE_INDEX, "topics");
		// The extras give the source URL, the destination file and the update index name.
		Robolectric.buildService(SyncCacheService.class, sync).create().startCommand(0, 1);
		assertTrue(AppRun.until(cache::exists, 5000));
		// The check reads plain text although the source is gzipped, so the cache file must hold
		// readable JSON.
		assertTrue(new String(java.nio.file.Files.readAllBytes(cache.toPath()), "UTF-8").contains("hot_song"));

		DownloadService download = Robolectric.buildService(DownloadService.class).create().get();
		// onBind is called directly, so the returned binder is the service's own object and can be
		// cast.
		DownloadService.ServiceBinder binder = (DownloadService.ServiceBinder) download.onBind(new Intent(app, DownloadService.class));
		SongMediaInfo song = new SongMediaInfo();
		song.m_media_code = "m001";
		song.m_single_media_url = "http://127.0.0.1:" + server.port() + "/files/song.mp3";
		song.m_song_word_url = "http://127.0.0.1:" + server.port() + "/files/song.ksc";
		binder.getService().getManger().insertOneDownloadInfo(song);
		assertTrue(AppRun.until(() -> {
			SongMediaInfo done = binder.getService().getManger().getOneDownloadProgress("m001");
			// Complete means a nonzero total with every byte downloaded. A download that has not
			// reported a size yet, with total 0, never passes.
			return done != null && done.m_mp3TotalSize > 0 && done.m_mp3DownloadSize == done.m_mp3TotalSize;
		}, 5000));
	}
}
