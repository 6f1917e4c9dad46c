package com.cyvelix.tv;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.AdapterView;
import android.widget.GridView;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The karaoke singing jobs' host, as a phone with a card: storage mounted, the MediaPlayer knowing the stand-in's media; and the way into the recording room. */
final class Sing {

	/** Mounts external storage, and lets the MediaPlayer prepare each file it is given with the length a phone reads from it (a stand-in URL reads the served file). */
	static void phone() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> new ShadowMediaPlayer.MediaInfo(length(ds), 0));
	}

	private static final int[] KBPS_V1 = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320}, KBPS_V2 = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};

	/** The file's length in ms: an MP3's from its first frame's bit rate, an MP4's from its movie header; 0 when unreadable. */
	static int length(DataSource ds) {
		try {
			java.lang.reflect.Field f = DataSource.class.getDeclaredField("dataSource");
			f.setAccessible(true);
			String src = (String) f.get(ds);
			java.io.File file = src.startsWith("http") ? new java.io.File(stubs.server.StubServer.DATA, "files/" + src.substring(src.lastIndexOf('/') + 1)) : new java.io.File(src);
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
		TVStationExplorer explorer = (TVStationExplorer) AppRun.start(AppRun.laterRun());
		explorer.findViewById(R.id.ad_cancel_img).performClick();
		AppRun.run(1500);
		explorer.getTabHost().getTabWidget().getChildAt(1).performClick();
		AppRun.run(300);
		GridView channels = (GridView) Tab_Channels.instance.getLocalActivityManager().getCurrentActivity().findViewById(R.id.channelgridview);
		for (int i = 0; i < explorer.channelList.size(); i++) {
			if ("唱K".equals(explorer.channelList.get(i).getName())) {
				channels.performItemClick(null, i, i);
			}
		}
		AppRun.startServices();
		final Iktv iktv = (Iktv) Tab_Channels.instance.getLocalActivityManager().getCurrentActivity();
		AppRun.until(() -> ((AdapterView<?>) iktv.findViewById(R.id.iktv_today_gridview)).getAdapter() != null, 15000);
		iktv.findViewById(R.id.iktv_mv_menu_3).performClick();
		Intent record = AppRun.awaitNext(iktv, 3000);
		Activity main = AppRun.start(record);
		AppRun.startServices();
		AppRun.run(1500);
		return main;
	}

	/** Starts the screen that the activity opens next (within ms), with its services. */
	static Activity next(Activity from, long ms) throws Exception {
		Intent i = AppRun.awaitNext(from, ms);
		if (i == null) {
			throw new AssertionError("nothing opened from " + from.getClass().getSimpleName());
		}
		Activity a = AppRun.start(i);
		AppRun.startServices();
		AppRun.run(1000);
		return a;
	}
}
