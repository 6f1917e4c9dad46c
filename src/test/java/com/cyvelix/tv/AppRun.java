package com.cyvelix.tv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowVideoView;

import stubs.server.StubServer;

/** Runs the program as a user would: the stand-in server up, servers.at pointing at it, and each screen started by the intent the screen before it sends. */
public final class AppRun {

	private static StubServer server;

	/** Starts the stand-in server once per test JVM and points the app at it. */
	public static synchronized StubServer server() throws Exception {
		if (server == null) {
			server = StubServer.start(0);
			System.setProperty("servers.at", "127.0.0.1:" + server.port());
		}
		return server;
	}

	/** Starts the launcher activity, found by the manifest's MAIN/LAUNCHER intent, on a phone whose card is mounted (else the app's files would go to the host's own /data). */
	public static Activity launch() throws Exception {
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
		return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	/** A later run (the first-run guide seen): launches and returns the intent the splash hands over with. */
	public static Intent laterRun() throws Exception {
		org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("first_pref", android.content.Context.MODE_PRIVATE).edit().putBoolean("isFirstIn", false).commit();
		return awaitNext(launch(), 15000);
	}

	/** Runs the main looper and background work for about ms milliseconds, its clock moving as a phone's would. */
	public static void run(long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		do {
			step();
		} while (System.currentTimeMillis() < end);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 20 ms pass: the looper runs what is due by then, and background threads run meanwhile. */
	private static void step() throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
		Thread.sleep(20);
	}

	/** Runs the looper until the condition holds (or ms pass); returns whether it holds. */
	public static boolean until(java.util.function.BooleanSupplier condition, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			run(50);
		}
		return condition.getAsBoolean();
	}

	/** Runs the looper until the activity starts another one, and returns that intent (null after ms). */
	public static Intent awaitNext(Activity from, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			step();
			Intent next = shadowOf(from).getNextStartedActivity();
			if (next != null) {
				return next;
			}
		}
		return null;
	}

	/** Starts, resumes and shows the activity the intent names, as the system would. */
	@SuppressWarnings("unchecked")
	public static Activity start(Intent intent) throws Exception {
		Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(c, intent);
		return controller.setup().visible().get();
	}

	private static final java.util.Map<String, android.app.Service> services = new java.util.HashMap<String, android.app.Service>();

	/** Starts the services the app asked for since the last call, as the system would; a running one gets the new start command. Then those the app asked to stop are destroyed and forgotten, and the receivers they left registered are unregistered. */
	@SuppressWarnings("unchecked")
	public static void startServices() throws Exception {
		Intent i;
		while ((i = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			String name = i.getComponent().getClassName();
			android.app.Service running = services.get(name);
			if (running == null) {
				running = Robolectric.buildService((Class<? extends android.app.Service>) Class.forName(name), i).create().get();
				services.put(name, running);
			}
			running.onStartCommand(i, 0, 1);
		}
		while ((i = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStoppedService()) != null) {
			android.app.Service stopped = services.remove(i.getComponent().getClassName());
			if (stopped != null) {
				stopped.onDestroy();
				for (org.robolectric.shadows.ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
					// the host gives every service the application's context, so a service's receivers are told by their class, declared in the service's
					if (w.broadcastReceiver.getClass().getEnclosingClass() == stopped.getClass()) {
						RuntimeEnvironment.getApplication().unregisterReceiver(w.broadcastReceiver);
					}
				}
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Stops the services started by startServices, as the end of the app would. */
	public static void stopServices() {
		for (android.app.Service s : services.values()) {
			s.onDestroy();
		}
		services.clear();
	}

	/** Starts the live screen by its own intent (no screen of the app starts it) and taps its list row of that title; returns the detail screen the row opens. */
	public static Activity liveDetail(String title) throws Exception {
		Tab_Live_Main live = (Tab_Live_Main) start(new Intent(RuntimeEnvironment.getApplication(), Tab_Live_Main.class));
		ListView rows = ((PullToRefreshListView) live.getLocalActivityManager().getCurrentActivity().findViewById(R.id.mediaGridView)).getRefreshableView();
		until(() -> rows.getAdapter().getCount() > rows.getHeaderViewsCount() + rows.getFooterViewsCount(), 5000);
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			View row = rows.getAdapter().getView(i, null, rows);
			if (texts(row).startsWith(title + " |")) {
				row.findViewById(R.id.media_item_info_layout1).performClick();
			}
		}
		run(300);
		return live.getLocalActivityManager().getCurrentActivity();
	}

	/** The phone's video view plays as time passes: its position is the clock's time since start, pauses left out, from where it was last sought. */
	@Implements(VideoView.class)
	public static class Playing extends ShadowVideoView {
		private long since = -1;
		private int played;

		@Implementation
		protected void start() {
			super.start();
			since = since < 0 ? SystemClock.uptimeMillis() : since;
		}

		@Implementation
		protected void pause() {
			played = getCurrentPosition();
			since = -1;
			super.pause();
		}

		@Implementation
		protected int getCurrentPosition() {
			return since < 0 ? played : played + (int) (SystemClock.uptimeMillis() - since);
		}

		@Implementation
		protected void seekTo(int msec) {
			played = msec;
			since = since < 0 ? -1 : SystemClock.uptimeMillis();
		}
	}

	/** The system's list of running services, as a phone answers it: an ArrayList with one entry for each of the app's services that runs now. */
	@Implements(ActivityManager.class)
	public static class Services extends ShadowActivityManager {
		@Implementation
		protected java.util.List<ActivityManager.RunningServiceInfo> getRunningServices(int maxNum) {
			java.util.List<ActivityManager.RunningServiceInfo> running = new java.util.ArrayList<ActivityManager.RunningServiceInfo>();
			for (android.app.Service s : services.values()) {
				ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
				info.service = new android.content.ComponentName(s, s.getClass());
				running.add(info);
			}
			return running;
		}
	}

	/** The texts of the shown TextViews (buttons included) under a view, in layout order. */
	public static String texts(View v) {
		StringBuilder out = new StringBuilder();
		collect(v, out);
		return out.toString().trim();
	}

	private static void collect(View v, StringBuilder out) {
		if (v == null || v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.toString().trim().length() > 0) {
				out.append(t.toString().trim()).append(" | ");
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}
}
