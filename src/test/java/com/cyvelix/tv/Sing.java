package com.cyvelix.tv;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The karaoke singing jobs' host, as a phone with a card: storage mounted, the MediaPlayer knowing the stand-in's media; and the way into the recording room. */
final class Sing {

	/** Mounts external storage, lets the MediaPlayer prepare each file it is given with the length a phone reads from it (a stand-in URL reads the served file, a seed file or an upload), and gives the microphone a voice: a 440 Hz tone, 16-bit mono at 22050 Hz, delivered as time passes. */
	static void phone() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> new ShadowMediaPlayer.MediaInfo(length(ds), 0));
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			private long sample;

			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				for (int i = offset; i + 1 < offset + size; i += 2, sample++) {
					short v = (short) (8000 * Math.sin(2 * Math.PI * 440 * sample / 22050));
					data[i] = (byte) v;
					data[i + 1] = (byte) (v >> 8);
				}
				try {
					Thread.sleep(size / 44);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				return size;
			}
		});
	}

	private static final int[] KBPS_V1 = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320}, KBPS_V2 = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};

	/** The file's length in ms: an MP3's from its first frame's bit rate, an MP4's from its movie header; 0 when unreadable. */
	static int length(DataSource ds) {
		try {
			java.lang.reflect.Field f = DataSource.class.getDeclaredField("dataSource");
			f.setAccessible(true);
			String src = (String) f.get(ds);
			String name = src.substring(src.lastIndexOf('/') + 1);
			java.io.File file = !src.startsWith("http") ? new java.io.File(src) : src.contains("/files/up/") ? new java.io.File(stubs.server.StubServer.UPLOADS, name)
					: new java.io.File(stubs.server.StubServer.DATA, "files/" + name);
			byte[] b = java.nio.file.Files.readAllBytes(file.toPath());
			java.nio.ByteBuffer h = java.nio.ByteBuffer.wrap(b);
			boolean mp4 = b.length > 8 && new String(b, 4, 4, "ISO-8859-1").equals("ftyp");
			for (int i = 0; i + 24 < b.length; i++) {
				if (mp4 && new String(b, i, 4, "ISO-8859-1").equals("mvhd")) {
					return (int) (1000L * h.getInt(i + 20) / h.getInt(i + 16));
				}
				if (!mp4 && b[i] == (byte) 0xFF && (b[i + 1] & 0xE6) == 0xE2 && ((b[i + 2] >> 4) & 0xF) % 15 != 0) {
					int kbps = ((b[i + 1] & 0x18) == 0x18 ? KBPS_V1 : KBPS_V2)[(b[i + 2] >> 4) & 0xF];
					return (int) ((b.length - i) * 8L / kbps);
				}
			}
		} catch (Exception e) {
			// unreadable: no length
		}
		return 0;
	}

	/** From the launcher through the channel grid's karaoke tile to Iktv, then 我要唱 (MENU_KEY 23): the recording room. */
	static Activity room() throws Exception {
		Iktv iktv = IktvRun.open();
		iktv.findViewById(R.id.iktv_mv_menu_3).performClick();
		Activity main = next(iktv, 3000);
		AppRun.run(500);
		return main;
	}

	private static final java.util.Map<Activity, ActivityController<? extends Activity>> shown = new java.util.HashMap<Activity, ActivityController<? extends Activity>>();

	/** Starts the screen that the activity opens next (within ms), with its services; the screen left is paused, as the system does. */
	@SuppressWarnings("unchecked")
	static Activity next(Activity from, long ms) throws Exception {
		Intent i = AppRun.awaitNext(from, ms);
		if (i == null) {
			throw new AssertionError("nothing opened from " + from.getClass().getSimpleName());
		}
		ActivityController<? extends Activity> c = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(i.getComponent().getClassName()), i).setup().visible();
		if (shown.containsKey(from)) {
			shown.get(from).pause().stop();
		}
		shown.put(c.get(), c);
		opener.put(c.get(), from);
		AppRun.startServices();
		AppRun.run(1000);
		return c.get();
	}

	private static final java.util.Map<Activity, Activity> opener = new java.util.HashMap<Activity, Activity>();

	/** After a screen has finished itself, the one it was opened from comes back as the system brings it: restarted and resumed; returns it. */
	static Activity back(Activity finished) throws Exception {
		Activity under = opener.get(finished);
		shown.get(under).restart().start().resume();
		AppRun.run(1000);
		return under;
	}

	/** The list under v whose adapter (wrapped or not) is of the class given; null if none. */
	static android.widget.ListView list(android.view.View v, Class<?> adapter) {
		if (v instanceof android.widget.ListView) {
			android.widget.Adapter a = ((android.widget.ListView) v).getAdapter();
			if (adapter.isInstance(a instanceof android.widget.HeaderViewListAdapter ? ((android.widget.HeaderViewListAdapter) a).getWrappedAdapter() : a)) {
				return (android.widget.ListView) v;
			}
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				android.widget.ListView l = list(((android.view.ViewGroup) v).getChildAt(i), adapter);
				if (l != null) {
					return l;
				}
			}
		}
		return null;
	}

	/** Sings the room's first recommended song for a minute, as a user does: 唱, a tap past the first-time guide, then 完成; returns the review screen. */
	static Activity record(Activity room) throws Exception {
		return singPastGuide(guide(room));
	}

	/** Opens the first recommended song's recording screen and waits for its first-run guide. */
	static Activity guide(Activity room) throws Exception {
		android.widget.ListView songs = list(room.getWindow().getDecorView(), com.torrono.imusic.kalaok.adapter.N_SongRecommondAdapter.class);
		((android.widget.HeaderViewListAdapter) songs.getAdapter()).getWrappedAdapter().getView(0, null, songs).findViewById(R.id.iv_download).performClick();
		Activity sing = next(room, 3000);
		AppRun.until(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing(), 10000);
		return sing;
	}

	/** Passes the guide, sings past the minute and taps 完成; returns the review. */
	static Activity singPastGuide(Activity sing) throws Exception {
		((android.view.ViewGroup) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0).performClick();
		AppRun.until(() -> AppRun.texts(sing.getWindow().getDecorView()).contains("/01:30"), 10000);
		AppRun.run(2000);
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(61));
		AppRun.run(300);
		sing.findViewById(R.id.iv_complete).performClick();
		return next(sing, 5000);
	}

	/** At the end of a test, as the app's end: the karaoke's SDK and model released, its services stopped, the screens shown forgotten. */
	static void done() {
		android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
		com.torrono.imusic.kalaok.application.AckInterface.getInstance().releaseSDK(app);
		com.torrono.imusic.kalaok.util.Home.getInstance(app).release();
		AppRun.stopServices();
		shown.clear();
		opener.clear();
	}
}
