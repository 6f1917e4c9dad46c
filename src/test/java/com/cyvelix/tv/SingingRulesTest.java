package com.cyvelix.tv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.torrono.imusic.kalaok.activity.CrbtCutActivity;
import com.torrono.imusic.kalaok.comm.HttpComm;
import com.torrono.imusic.kalaok.comm.OnHttpPostListener;
import com.torrono.imusic.kalaok.downloadsong.DownLoadThread;
import com.torrono.imusic.kalaok.util.KSCParser;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.Karaoke;
import stubs.server.StubServer;

/** The rules the singing jobs rest on: resumed downloads, block uploads, KSC lyrics, and the ring-back subscription. */
@RunWith(RobolectricTestRunner.class)
public class SingingRulesTest {

	private StubServer server;
	private Context app;

	@Before
	public void setUp() throws Exception {
		server = AppRun.server();
		server.forget();
		Karaoke.reset();
		Sing.phone();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		Sing.done();
		Karaoke.crbtPhones.clear();
	}

	/** A partly downloaded song asks only for the rest (Range) and ends equal to the served file; an offset past the file's end fails. */
	@Test
	public void downloadResumesFromPartialFile() throws Exception {
		byte[] song = Files.readAllBytes(new File(StubServer.DATA, "files/song.mp3").toPath());
		File part = new File(app.getCacheDir(), "song.part");
		Files.write(part.toPath(), Arrays.copyOf(song, 1000));
		DownLoadThread resume = new DownLoadThread("m001", "http://music.example/mobile-kalaok-imusic/files/song.mp3", part.getPath(), 1000, DownLoadThread.TYPE_MP3);
		resume.run();
		assertEquals(DownLoadThread.STATUS_DONE, resume.getThreadState());
		assertEquals("bytes=1000-", server.last("files/song.mp3").headers.get("Range"));
		assertArrayEquals(song, Files.readAllBytes(part.toPath()));

		DownLoadThread past = new DownLoadThread("m001", "http://music.example/mobile-kalaok-imusic/files/song.mp3", part.getPath(), song.length + 1, DownLoadThread.TYPE_MP3);
		past.run();
		assertEquals(DownLoadThread.STATUS_EXCEPTION, past.getThreadState());
	}

	/** Uploads the file as a resumable work and returns the blocks the server got: their sizes, the last marked if_finish. */
	private List<Integer> blocks(int size) throws Exception {
		File f = new File(app.getCacheDir(), size + ".mp3");
		Files.write(f.toPath(), new byte[size]);
		server.forget();
		Map<String, String> params = new HashMap<String, String>();
		params.put("data", "{\"user_id\":\"1001\",\"if_point\":1,\"works_path\":\"2026-01-01/1001/" + size + ".mp3\"}");
		Map<String, File> files = new HashMap<String, File>();
		files.put(f.getName(), f);
		final String[] reply = new String[1];
		new HttpComm(app).postHttp(app, 21, com.torrono.imusic.kalaok.comm.KalaOKProtocol.getCommandURL(21), null, params, files, true, null, new OnHttpPostListener() {
			public void onException(int command, Exception e) {
				reply[0] = "exception";
			}

			public void onHttpRespondContent(int command, int code, String content) {
				reply[0] = content;
			}
		});
		assertTrue(AppRun.until(() -> reply[0] != null, 15000));
		assertTrue(reply[0], reply[0].contains("m_works_id"));
		assertTrue(server.last("works/query_file_length") != null);
		List<Integer> sizes = new ArrayList<Integer>();
		int finished = 0;
		for (StubServer.Request r : server.received()) {
			if (r.path.endsWith("works/upload")) {
				sizes.add(r.files.values().iterator().next().length);
				finished += r.fields.get("data").contains("if_finish") ? 1 : 0;
			}
		}
		assertEquals(1, finished);
		assertTrue(server.last("works/upload").fields.get("data").contains("\"if_finish\":1"));
		return sizes;
	}

	/** Blocks are 200 KiB; a file of an exact multiple of that ends with an empty block that carries if_finish. */
	@Test
	public void resumableUploadSendsBlocksOf200KiB() throws Exception {
		assertEquals(Arrays.asList(204800, 45200), blocks(250000));
		assertEquals(Arrays.asList(204800, 204800, 0), blocks(409600));
	}

	/** KSC lyrics: song, singer and colour, and each line's words and times; a line with an empty field is dropped. */
	@Test
	public void kscLyricsParse() throws Exception {
		String ksc = new String(Files.readAllBytes(new File(StubServer.DATA, "files/song.ksc").toPath()), "UTF-8")
				+ "karaoke.add('00:09.000', '00:10.000', '', '');\nb := rgb(300, 128, 0)\n";
		KSCParser p = new KSCParser(ksc);
		assertEquals("Sample song", p.m_song_name);
		assertEquals("Sample singer", p.m_singer);
		assertEquals(0x2C8000, p.m_rgb_color);
		assertEquals(2, p.getCount());
		assertEquals("La la la", p.getObject(0).getWords());
		assertEquals(1000, p.getObject(0).getFrom());
		assertEquals(4000, p.getObject(0).getTo());
		assertEquals("Sing along", p.getObject(1).getWords());
		assertTrue(p.getObject(1).isMyTime(8000) && !p.getObject(1).isMyTime(8001));
	}

	/** The cut screen as 彩铃DIY opens it for a clip, with the phone. */
	private Activity cutScreen(String phone) throws Exception {
		return cutScreen(phone, Integer.MAX_VALUE);
	}

	/** The same for a recording of the song's first bytes. */
	private Activity cutScreen(String phone, int bytes) throws Exception {
		File dir = app.getExternalFilesDir(null);
		File take = new File(dir, "take.mp3");
		byte[] song = Files.readAllBytes(new File(StubServer.DATA, "files/song.mp3").toPath());
		Files.write(take.toPath(), Arrays.copyOf(song, Math.min(bytes, song.length)));
		Intent i = new Intent(app, CrbtCutActivity.class);
		i.putExtra("meida_code", "m001");
		i.putExtra("song_name", "Moon River");
		i.putExtra("singer_name", "Lin Yu");
		i.putExtra("local_path", take.getPath());
		i.putExtra("user_phone", phone);
		Activity cut = AppRun.start(i);
		AppRun.run(500);
		return cut;
	}

	/** A clip whose server sends no length (chunked) is downloaded whole and opened for cutting. */
	@Test
	public void clipWithoutLengthDownloads() throws Exception {
		byte[] song = Files.readAllBytes(new File(StubServer.DATA, "files/song.mp3").toPath());
		com.sun.net.httpserver.HttpServer chunked = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
		chunked.createContext("/", x -> {
			try {
				x.sendResponseHeaders(200, 0);
				x.getResponseBody().write(song);
			} finally {
				x.close();
			}
		});
		chunked.start();
		// this one download goes to that server, not the stand-in
		String at = System.getProperty("servers.at");
		System.clearProperty("servers.at");
		Intent i = new Intent(app, CrbtCutActivity.class);
		i.putExtra("meida_code", "m001");
		i.putExtra("song_name", "Moon River");
		i.putExtra("remote_url", "http://127.0.0.1:" + chunked.getAddress().getPort() + "/clip.mp3");
		i.putExtra("user_phone", "13800000009");
		try {
			android.widget.TextView start = (android.widget.TextView) AppRun.start(i).findViewById(R.id.tv_start);
			assertTrue(AppRun.until(() -> start.getText().length() > 0, 10000));
		} finally {
			System.setProperty("servers.at", at);
			chunked.stop(0);
		}
	}

	/** A recording shorter than the 48-second clip (here 30 seconds) is cut from its start. */
	@Test
	public void shortRecordingIsCutFromItsStart() throws Exception {
		android.widget.TextView start = (android.widget.TextView) cutScreen("13800000009", 30000).findViewById(R.id.tv_start);
		assertTrue(AppRun.until(() -> start.getText().length() > 0, 5000));
		assertEquals("00:00s", start.getText().toString());
	}

	/** Setting a clip as ring-back tone: an unsubscribed phone is asked to subscribe (and nothing is uploaded); a subscribed one uploads the clip. */
	@Test
	public void ringBackToneNeedsSubscription() throws Exception {
		Activity cut = cutScreen("13800000009");
		cut.findViewById(R.id.iv_save).performClick();
		AppRun.startServices();
		assertTrue(AppRun.until(() -> ShadowDialog.getLatestDialog() != null && AppRun.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("开通彩铃业务"), 15000));
		assertEquals(null, server.last("diy/diy_upload"));

		Karaoke.crbtPhones.add("13800000008");
		server.forget();
		Activity paid = cutScreen("13800000008");
		paid.findViewById(R.id.iv_save).performClick();
		AppRun.startServices();
		assertTrue(AppRun.until(() -> server.last("diy/diy_upload") != null, 15000));
		assertTrue(server.last("diy/diy_upload").files.size() == 1);
	}
}
