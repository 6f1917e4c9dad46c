/*
 * Robolectric tests that drive the TV app from its tab host against a stub HTTP server, then check
 * both what the screens show and which requests reached the server. Before each test, setUp clears
 * the server's record and the Portal and payment state, drops the channel-grid singleton, starts
 * the explorer, closes its ad and waits for the home page to load. Each test navigates through the
 * helpers, then reads `server.last(name).param(...)` to see what was asked. `tile` opens a
 * channel, `item` picks a list entry, `next` waits for the next started screen and checks its
 * class, and `plays` starts a player. Tests that touch the player field must call `plays` first.
 */
package com.cyvelix.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.VideoView;

import com.cyvelix.order.VideoOrder;
import com.cyvelix.player.PlayerMainActivity;
import com.cyvelix.player.controller.LivePlayerController;
import com.cyvelix.service.NorthAudioService;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.unicom.xiaowo.Pay;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import stubs.server.Portal;
import stubs.server.StubServer;

/** The home page, the channel grid and lists, search, and watching or buying a video, from the tab host. */
@RunWith(RobolectricTestRunner.class)
public class WatchTest {

	/**
	 * The shared stub server from AppRun; its record of received requests is what the `last`,
	 * `param` and `received` checks read.
	 */
	private StubServer server;
	/**
	 * The tab host started in setUp; the helpers and tests read its tab widget, its `channelList`
	 * and the `title` it shows.
	 */
	private TVStationExplorer explorer;

	@Before
	public void setUp() throws Exception {
		server = AppRun.server();
		server.forget();
		Portal.reset();
		// Each test starts unpaid; `vacCodeItemPlaysOnlyOncePaid` turns payment on partway
		// through.
		Pay.setPaid(false);
		Media_Channels.instance = null; // a new app process: no channel grid yet
		// `laterRun` supplies the intent that starts the app; the activity it opens is the tab
		// host, hence the cast.
		explorer = (TVStationExplorer) AppRun.start(AppRun.laterRun());
		// The ad overlay is closed first so the later taps and drags reach the home page beneath
		// it.
		explorer.findViewById(R.id.ad_cancel_img).performClick();
		// The wait's result is not asserted, so a slow home load does not fail setUp itself; the
		// extra 500 ms lets queued work settle.
		AppRun.until(() -> AppRun.texts(explorer.getWindow().getDecorView()).contains("Harbor Lights 1"), 15000);
		AppRun.run(500);
	}

	@After
	public void tearDown() {
		// Several tests start the audio service or other services, so they are stopped after every
		// test.
		AppRun.stopServices();
	}

	/** The channels tab's screen in front. */
	private static Activity channelScreen() {
		// The channels tab hosts its screens in a LocalActivityManager, so after `tile`, a list
		// tap or the order button this returns whichever screen the tab switched to last.
		return Tab_Channels.instance.getLocalActivityManager().getCurrentActivity();
	}

	/**
	 * All text in the window, gathered by AppRun; going by the expected strings, the pieces are
	 * joined with " | ".
	 */
	private static String shown(Activity a) {
		return AppRun.texts(a.getWindow().getDecorView());
	}

	/** Opens the channels tab and taps the tile of that name; returns the screen it opened. */
	private Activity tile(String name) throws Exception {
		// Child 1 of the tab widget is the channels tab; `gotoChannelsGrid` then brings the grid
		// back, so repeated calls to `tile` each start from the grid.
		explorer.getTabHost().getTabWidget().getChildAt(1).performClick();
		AppRun.run(300);
		Tab_Channels.instance.gotoChannelsGrid();
		GridView channels = channelScreen().findViewById(R.id.channelgridview);
		// Grid positions are taken to follow the order of `explorer.channelList`. Every entry
		// whose name matches is clicked. If no entry matches, nothing is clicked and the screen
		// already in front is returned.
		for (int i = 0; i < explorer.channelList.size(); i++) {
			if (name.equals(explorer.channelList.get(i).getName())) {
				channels.performItemClick(null, i, i);
			}
		}
		// The click opens the next screen asynchronously, so the helper waits before reading the
		// tab's current screen.
		AppRun.run(1500);
		return channelScreen();
	}

	/** The tile of the i-th video in a channel list (two to a row). */
	private static View item(Activity list, int i) {
		ListView rows = ((PullToRefreshListView) list.findViewById(R.id.mediaGridView)).getRefreshableView();
		// Headers come before the data rows, and each row holds two videos. For example, i = 7
		// gives row headers + 3, and since 7 is odd, the second slot (layout2);
		// `channelListPagesSortsAndOpensItems` reads that slot's title2.
		View row = rows.getAdapter().getView(rows.getHeaderViewsCount() + i / 2, null, rows);
		return row.findViewById(i % 2 == 0 ? R.id.media_item_info_layout1 : R.id.media_item_info_layout2);
	}

	/** Drags the list on up from its end, as a user pulls for more. */
	private static void pullAtEnd(View pull) {
		// A down at y=400 and an up at y=100 100 ms later, with no moves in between, is an upward
		// drag of 300 px; callers first scroll the list to its last row.
		long t = SystemClock.uptimeMillis();
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 100, 0));
	}

	/** The next screen started, which must be of that class. */
	private Intent next(Class<?> screen) throws Exception {
		// `awaitNext` gives null if nothing starts within 5 s; the assert then fails with the
		// expected screen's simple name.
		Intent i = AppRun.awaitNext(explorer, 5000);
		assertNotNull(screen.getSimpleName(), i);
		assertEquals(screen.getName(), i.getComponent().getClassName());
		return i;
	}

	/** The player that plays opened last. */
	private Activity player;

	/** Opens the player by the intent and returns the address its video view plays. */
	private String plays(Intent intent) throws Exception {
		// Polls up to 10 s for the video view to get an address; the wait is not asserted, so the
		// result can still be null if it never does.
		Activity p = player = AppRun.start(intent);
		AppRun.until(() -> shadowOf((VideoView) p.findViewById(R.id.live_surface_view)).getVideoURIString() != null, 10000);
		return shadowOf((VideoView) p.findViewById(R.id.live_surface_view)).getVideoURIString();
	}

	/** The phone number logged in earlier, as the login screen does: the server knows it. */
	private void login() throws Exception {
		// Calls the server's Login endpoint directly with this device's IMEI, so later order and
		// trial requests from the device count as logged in; the response body is not read.
		new java.net.URL("http://127.0.0.1:" + server.port() + "/lntvclient/android/Login?phonenumber=13800000000&password=123456&deviceId=" + Constant.IMEI).openStream().close();
	}

	@Test
	public void homePickAdAndPushOpenTheirScreens() throws Exception {
		// The home tab's activity is looked up by its id in the explorer's LocalActivityManager,
		// so it can be tapped even while another tab is in front.
		Activity home = explorer.getLocalActivityManager().getActivity("Tab_Home");
		home.findViewById(R.id.live1).performClick();
		Intent live = next(PlayerMainActivity.class);
		// Live items are launched with `launch` = 1; the related-channel and radio checks below
		// expect the same.
		assertEquals(1, live.getIntExtra("launch", -1));
		assertEquals("Channel 1 live", ((com.cyvelix.mode.MediaInterface) live.getSerializableExtra("media")).getTitle());
		// no channel grid was made: the live player's play/pause pauses the video
		plays(live);
		player.findViewById(R.id.player_btn_play_pause).performClick();
		assertEquals(org.robolectric.shadows.ShadowVideoView.PAUSE, shadowOf((VideoView) player.findViewById(R.id.live_surface_view)).getCurrentVideoState());
		// back on the home page, a pull from the top reloads the ads and sections
		explorer.getTabHost().setCurrentTab(0);
		AppRun.run(1500);
		server.forget();
		// A drag down from y=100 through 300 to 400 is a pull from the top. The server's record
		// was cleared just before, so both requests checked next must come from this pull and not
		// from start-up.
		View pull = home.findViewById(R.id.trymyRV);
		long t = SystemClock.uptimeMillis();
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 300, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_MOVE, 100, 400, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 400, 0));
		assertTrue(AppRun.until(() -> server.last("IndexAdList") != null && server.last("HomeChannelListAndroid") != null, 5000));
		AppRun.run(1000);
		// a section's first video
		home.findViewById(R.id.main_image1).performClick();
		Intent section = next(PlayerMainActivity.class);
		assertEquals("Harbor Lights 1", ((com.cyvelix.mode.MediaInterface) section.getSerializableExtra("media")).getTitle());

		// the carousel's video ad opens its channel's list
		explorer.getTabHost().setCurrentTab(0);
		AppRun.run(1500);
		// A tap on the carousel acts on its selected ad; first that is the video ad, then
		// `setSelection(1)` moves it to the web ad.
		View gallery = home.findViewById(R.id.gallery);
		t = SystemClock.uptimeMillis();
		gallery.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
		gallery.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 50, 0));
		AppRun.run(1500);
		assertEquals("Sports", explorer.title);
		assertTrue(shown(channelScreen()), shown(channelScreen()).contains("Football highlights"));
		// its web ad opens the page in the browser, for a user not logged in too
		explorer.getTabHost().setCurrentTab(0);
		((android.widget.Gallery) gallery).setSelection(1);
		AppRun.run(300);
		t = SystemClock.uptimeMillis();
		gallery.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
		gallery.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 50, 0));
		Intent web = AppRun.awaitNext(explorer, 3000);
		// No login has happened in this test, so the page's address carries `phonenumber=nologin`.
		assertTrue(String.valueOf(web), web != null && web.getDataString().endsWith("/files/notice.html?phonenumber=nologin"));
		// the home page's channel links open the channels they name
		explorer.getTabHost().setCurrentTab(0);
		AppRun.run(300);
		home.findViewById(R.id.main_ttzx).performClick();
		AppRun.run(1000);
		assertEquals("Sports online", explorer.title);

		// a push for a video offers it, and 查看 opens it in the player
		Intent push = new Intent(Tab_Home.actionJpush).putExtra("message", "New: City Kitchen").putExtra("extra", "{\"type\":\"video\",\"value\":\"105\",\"pmid\":\"1\"}");
		RuntimeEnvironment.getApplication().sendBroadcast(push);
		AppRun.run(300);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("New: City Kitchen", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(plays(next(PlayerMainActivity.class)).endsWith("/files/sample.mp4"));
		assertEquals("105", server.last("productInfo").param("videoid"));
		// once the home page is gone, a push offers nothing
		explorer.getLocalActivityManager().destroyActivity("Tab_Home", true);
		RuntimeEnvironment.getApplication().sendBroadcast(push);
		AppRun.run(300);
		assertEquals(dialog, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void everyChannelTileOpensItsScreen() throws Exception {
		// `tile` returns the screen the tab shows, so `channelScreen()` here is the same live
		// list; the first argument only serves as the failure message.
		assertTrue(shown(tile("直播")), shown(channelScreen()).contains("Channel 1 live"));
		assertTrue(shown(tile("TV series")).contains("Harbor Lights 1"));
		assertTrue(tile("天上掉馅饼") instanceof Womovie_web);
		assertTrue(tile("我的订购") instanceof My_Tab_Order);
		Activity radio = tile("电台");
		assertTrue(shown(radio).contains("Evening radio"));
		// Opening the radio tile sets `dtFlag` on the shared Media_Channels instance.
		assertTrue(Media_Channels.instance.dtFlag);
		Activity school = tile("教育");
		assertNotNull(server.last("seclevelchannellist"));
		assertTrue(shown(school), shown(school).contains("Maths lesson"));
		assertEquals("教育", explorer.title);
		// a category's sub-channels, from seclevelchannellist
		for (View b : school.findViewById(R.id.tablrow_channels).getTouchables()) {
			if ("高中".equals(((android.widget.Button) b).getText().toString())) {
				b.performClick();
			}
		}
		GridView sub = school.findViewById(R.id.media_list_popwindows_gridview);
		assertEquals(2, sub.getAdapter().getCount());
		sub.performItemClick(null, 0, 0);
		// Picking the first sub-channel reloads the list with that sub-channel as `videotype`.
		assertTrue(AppRun.until(() -> "Maths".equals(server.last("NewChannelListAndroid").param("videotype")), 5000));
	}

	@Test
	public void channelListPagesSortsAndOpensItems() throws Exception {
		Activity list = tile("Sports");
		assertEquals("Sports", explorer.title);
		// `startsWith` fixes the order: the sub-channel buttons, then Sort, then the first video.
		assertTrue(shown(list), shown(list).startsWith("Football | Basketball | Athletics | Sort | Football highlights"));
		// the banner's video opens in the player
		android.support.v4.view.ViewPager banner = list.findViewById(R.id.vp);
		assertEquals(View.VISIBLE, banner.getVisibility());
		banner.getChildAt(0).performClick();
		Intent player = next(PlayerMainActivity.class);
		assertEquals("Football highlights", ((com.cyvelix.mode.MediaInterface) player.getSerializableExtra("media")).getTitle());
		for (View b : list.findViewById(R.id.tablrow_channels).getTouchables()) {
			if ("Basketball".equals(((android.widget.Button) b).getText().toString())) {
				b.performClick();
			}
		}
		// The wait is not asserted; the `videotype` check after it is what proves the switch to
		// Basketball.
		AppRun.until(() -> shown(list).contains("CBA round 7"), 5000);
		assertEquals("Basketball", server.last("NewChannelListAndroid").param("videotype"));
		// a pull at the list's end asks for the next page
		View pull = list.findViewById(R.id.mediaGridView);
		ListView rows = ((PullToRefreshListView) pull).getRefreshableView();
		// The list is scrolled to its last row so the upward drag counts as a pull for more.
		rows.setSelection(rows.getCount() - 1);
		AppRun.run(100);
		long t = SystemClock.uptimeMillis();
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 100, 0));
		// These numbers follow from the checks. Asking from `startid` 7 means six videos were
		// shown, and four rows after this page hold up to eight. Item 7 sits in row 3's second
		// slot, and the next pull asks from 9.
		assertTrue(AppRun.until(() -> "7".equals(server.last("NewChannelListAndroid").param("startid")), 5000));
		assertTrue(AppRun.until(() -> rows.getAdapter().getCount() == rows.getHeaderViewsCount() + 4, 5000));
		assertTrue(((android.widget.TextView) item(list, 7).findViewById(R.id.media_item_info_title2)).getText().toString().equals("CBA round 1"));
		// a page that comes back empty ends the pull too, so the next pull asks again
		rows.setSelection(rows.getCount() - 1);
		AppRun.run(100);
		pullAtEnd(pull);
		// The pull past the last page gets nothing back. The loading dialog must still close, and
		// only then is a second pull allowed to send the same `startid` again.
		assertTrue(AppRun.until(() -> "9".equals(server.last("NewChannelListAndroid").param("startid")) && !ShadowDialog.getLatestDialog().isShowing(), 5000));
		pullAtEnd(pull);
		// Counting requests with `startid` 9 across the whole record shows that the second pull
		// really went out.
		assertTrue(AppRun.until(() -> server.received().stream().filter(r -> "9".equals(r.param("startid"))).count() == 2, 5000));
		// sorted by score
		list.findViewById(R.id.media_list_sort).performClick();
		list.findViewById(R.id.sort_most).performClick();
		assertTrue(AppRun.until(() -> "score".equals(server.last("NewChannelListAndroid").param("sorttype")), 5000));
		item(list, 1).performClick();
		assertEquals(PlayerMainActivity.class.getName(), next(PlayerMainActivity.class).getComponent().getClassName());
	}

	@Test
	public void secondSearchShowsOnlyItsOwnResultsAndItsOnlyOnePlays() throws Exception {
		explorer.findViewById(R.id.searchImage).performClick();
		Tab_Search search = (Tab_Search) AppRun.start(next(Tab_Search.class));
		// An empty keyword gives a toast and sends no `SearchList` request.
		search.findViewById(R.id.search_btn).performClick();
		assertEquals("请输入至少一个字！", ShadowToast.getTextOfLatestToast());
		assertNull(server.last("SearchList"));
		((android.widget.EditText) search.findViewById(R.id.search_edit)).setText("open");
		search.findViewById(R.id.search_btn).performClick();
		AppRun.until(() -> shown(search).contains("Open air concert"), 5000);
		assertTrue(shown(search), shown(search).contains("Open lecture"));
		// a second keyword in the same visit: a new list, with its one result
		((android.widget.EditText) search.findViewById(R.id.search_edit)).setText("lecture");
		search.findViewById(R.id.search_btn).performClick();
		GridView results = search.findViewById(R.id.searchListView);
		// The wait is not asserted. The 500 ms after it lets the new adapter fill before its count
		// is read.
		AppRun.until(() -> "lecture".equals(server.last("SearchList").param("keyword")), 5000);
		AppRun.run(500);
		assertEquals(1, results.getAdapter().getCount());
		// The new keyword's first request starts at 1, so paging restarts instead of carrying on
		// from the first search.
		assertEquals("1", server.received().stream().filter(r -> "lecture".equals(r.param("keyword"))).findFirst().get().param("startid"));
		assertTrue(shown(search), shown(search).contains("Open lecture") && !shown(search).contains("Open air concert"));
		results.performItemClick(null, 0, 0);
		// Choosing a result closes the search screen. The player then asks `searchplan` for video
		// 121, and `productInfo` is never asked.
		assertTrue(search.isFinishing());
		String url = plays(next(PlayerMainActivity.class));
		assertTrue(url, url.endsWith("/files/sample.mp4"));
		assertEquals("121", server.last("searchplan").param("videoid"));
		assertNull(server.last("productInfo"));
		// once the video is ready, dragging its seek bar to the middle plays on from there
		VideoView view = player.findViewById(R.id.live_surface_view);
		// The shadow media player learns that this address is 60 s long. A MediaPlayer prepared on
		// it is handed to the view's prepared listener, so the player's seek bar knows the
		// duration.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
		android.media.MediaPlayer ready = new android.media.MediaPlayer();
		ready.setDataSource(url);
		ready.prepare();
		shadowOf(view).getOnPreparedListener().onPrepared(ready);
		View bar = player.findViewById(R.id.play_seekbar_child);
		long t = SystemClock.uptimeMillis();
		// A tap at the bar's middle is about 30000 ms of 60000; the check at 25000 leaves room for
		// padding and rounding.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, bar.getHeight() / 2f, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, bar.getWidth() / 2f, bar.getHeight() / 2f, 0));
		assertTrue(AppRun.until(() -> view.getCurrentPosition() >= 25000, 3000));
	}

	@Test
	public void searchPresetPagesToItsEnd() throws Exception {
		explorer.findViewById(R.id.searchImage).performClick();
		Tab_Search search = (Tab_Search) AppRun.start(next(Tab_Search.class));
		// The preset search button sends the keyword CBA.
		search.findViewById(R.id.searchItem4).performClick();
		AppRun.until(() -> shown(search).contains("共搜索到6条记录。"), 5000);
		assertEquals("CBA", server.last("SearchList").param("keyword"));
		GridView results = search.findViewById(R.id.searchListView);
		// scrolling to the last result asks for the next six, until a page comes back empty
		results.setSelection(5);
		assertTrue(AppRun.until(() -> shown(search).contains("共搜索到7条记录。"), 5000));
		assertEquals("7", server.last("SearchList").param("startid"));
		results.setSelection(6);
		assertTrue(AppRun.until(() -> shown(search).contains("抱歉，没有找到相关视频。"), 5000));
		assertEquals("8", server.last("SearchList").param("startid"));
		assertEquals(7, results.getAdapter().getCount());
		// After an empty page, selecting the last result again leaves the latest request at
		// `startid` 8, so nothing past the end is asked for.
		results.setSelection(6);
		AppRun.run(500);
		assertEquals("8", server.last("SearchList").param("startid"));
	}

	@Test
	public void liveRowOpensDetailThatPlaysAndOpensRelated() throws Exception {
		// AppRun opens the live list and its row by title; the detail shows inside the tab host,
		// whose title becomes 详情.
		Activity detail = AppRun.liveDetail("Channel 1 live");
		assertEquals("详情", explorer.title);
		assertEquals("live", server.last("NewChannelListAndroid").param("channel"));
		assertTrue(detail instanceof MediaInfoSingle);
		AppRun.until(() -> shown(detail).contains("Channel 2 live"), 5000);
		// The detail lists the title, then duration and publish time, before its related channels.
		assertTrue(shown(detail), shown(detail).startsWith("Channel 1 live | 时长：00:01:00 | 发布时间:2024-05-05"));
		assertEquals("201", server.last("VideoInfo").param("videoid"));
		// Play hands the video to an outside viewer as an ACTION_VIEW intent for video/mp4 and
		// adds the item to the watched history.
		detail.findViewById(R.id.media_play).performClick();
		Intent view = AppRun.awaitNext(explorer, 5000);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("video/mp4", view.getType());
		assertTrue(view.getDataString().endsWith("/files/sample.mp4"));
		assertEquals("Channel 1 live", TVStationExplorer.getWatched().get(0).getTitle());
		// a related channel opens in the player
		((GridView) detail.findViewById(R.id.media_related)).performItemClick(null, 0, 0);
		Intent player = next(PlayerMainActivity.class);
		assertEquals(1, player.getIntExtra("launch", -1));
		assertEquals("Channel 2 live", ((com.cyvelix.mode.MediaInterface) player.getSerializableExtra("media")).getTitle());
	}

	@Test
	public void trialShakesToPauseStopsAtItsLimitAndOrders() throws Exception {
		// The trial and order below need the server to know this device as logged in.
		login();
		explorer.getTabHost().getTabWidget().getChildAt(1).performClick();
		AppRun.run(300);
		AppRun.liveDetail("Movie live").findViewById(R.id.media_play).performClick();
		// A paid live item opens the trial screen `Media_play` instead of the player.
		Intent trial = next(Media_play.class);
		// the phone has an accelerometer
		android.hardware.SensorManager sensors = (android.hardware.SensorManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.SENSOR_SERVICE);
		android.hardware.Sensor accelerometer = org.robolectric.shadows.ShadowSensor.newInstance(android.hardware.Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		Activity player = AppRun.start(trial);
		VideoView video = player.findViewById(R.id.vdv);
		assertTrue(shadowOf(video).getVideoURIString().endsWith("/files/sample.mp4"));
		assertEquals(org.robolectric.shadows.ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
		// a shake pauses and asks; 取消 plays on
		shadowOf(sensors).sendSensorEventToListeners(org.robolectric.shadows.SensorEventBuilder.newBuilder(accelerometer, new float[] { 20, 0, 9.8f }).build());
		assertEquals(org.robolectric.shadows.ShadowVideoView.PAUSE, shadowOf(video).getCurrentVideoState());
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("提示:", shadowOf(ask).getTitle().toString());
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The negative button's effect is posted to the main looper, so the looper is run before
		// the state is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(org.robolectric.shadows.ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
		// the trial plays five minutes, then stops and offers the order
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(299));
		assertEquals(View.GONE, player.findViewById(R.id.orderLayout).getVisibility());
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		assertEquals(View.GONE, video.getVisibility());
		// a shake once the trial is over leaves the order offer as it is
		shadowOf(sensors).sendSensorEventToListeners(org.robolectric.shadows.SensorEventBuilder.newBuilder(accelerometer, new float[] { 20, 0, 9.8f }).build());
		// The exact text shows that the second shake neither brought back a dialog nor changed the
		// offer.
		assertEquals("Trial over | Back | 立即订购        8元/月 |", shown(player));
		// Ordering closes the trial, and the channels tab now shows the Order screen; buying there
		// sends `OperaManage` with the pack's code.
		player.findViewById(R.id.btnOrder).performClick();
		assertTrue(player.isFinishing());
		Activity order = channelScreen();
		assertTrue(order instanceof Order);
		assertTrue(shown(order), shown(order).contains("Movie pack"));
		order.findViewById(R.id.orderFirst_btn).performClick();
		assertTrue(AppRun.until(() -> "已经成功订购。".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertEquals("8091000002", server.last("OperaManage").param("pcode"));
	}

	@Test
	public void vacCodeItemPlaysOnlyOncePaid() throws Exception {
		Activity list = tile("Sports");
		for (View b : list.findViewById(R.id.tablrow_channels).getTouchables()) {
			if ("Basketball".equals(((android.widget.Button) b).getText().toString())) {
				b.performClick();
			}
		}
		AppRun.until(() -> shown(list).contains("Basketball final"), 5000);
		// `money` is cleared so the check below proves that this click set it.
		Pay.money = null;
		item(list, 0).performClick();
		AppRun.until(() -> server.last("WoCreateOrder") != null, 5000);
		assertEquals("90012345", server.last("WoCreateOrder").param("vacCode"));
		// While unpaid, the click only creates the order, and no screen starts within 1.5 s.
		assertNull("unpaid: nothing plays", AppRun.awaitNext(explorer, 1500));
		assertEquals("3.00", Pay.money);
		Pay.setPaid(true);
		item(list, 0).performClick();
		Intent player = next(PlayerMainActivity.class);
		assertEquals("Basketball final", ((com.cyvelix.mode.MediaInterface) player.getSerializableExtra("media")).getTitle());
		// the player asks the portal, which offers the order until the billing service tells it of the payment
		Activity unbilled = AppRun.start(player);
		Intent again = AppRun.awaitNext(unbilled, 5000);
		assertEquals(VideoOrder.class.getName(), again.getComponent().getClassName());
		assertTrue(Portal.billed(Pay.orderId));
		assertTrue(plays(player).endsWith("/files/sample.mp4"));
		assertEquals("108", server.last("productInfo").param("videoid"));
	}

	@Test
	public void radioPlaysThroughAudioService() throws Exception {
		Sing.phone();
		Activity radio = tile("电台");
		// the radio's live station opens the live player, which plays it through the audio service
		item(radio, 0).performClick();
		Intent live = next(PlayerMainActivity.class);
		assertEquals("Radio live", ((com.cyvelix.mode.MediaInterface) live.getSerializableExtra("media")).getTitle());
		assertEquals(1, live.getIntExtra("launch", -1));
		Activity player = AppRun.start(live);
		AppRun.run(1500);
		// The live radio is handed to NorthAudioService as `playUrl`, and the video view gets no
		// address.
		Intent audio = shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices().stream().filter(i -> NorthAudioService.class.getName().equals(i.getComponent().getClassName())).findFirst().get();
		assertTrue(audio.getStringExtra("playUrl").endsWith("/files/song.mp3"));
		assertNull(shadowOf((VideoView) player.findViewById(R.id.live_surface_view)).getVideoURIString());
		// play/pause stops the audio service, a second press starts it again, and the back key stops it
		AppRun.startServices();
		assertTrue(LivePlayerController.isWorked(player));
		player.findViewById(R.id.player_btn_play_pause).performClick();
		AppRun.startServices();
		assertFalse(LivePlayerController.isWorked(player));
		player.findViewById(R.id.player_btn_play_pause).performClick();
		AppRun.startServices();
		assertTrue(LivePlayerController.isWorked(player));
		player.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AppRun.startServices();
		assertFalse(LivePlayerController.isWorked(player));
		assertTrue(player.isFinishing());
		// a programme opens in the video player and plays through the audio service, whose play/pause pauses and plays it
		next(TVStationExplorer.class);
		item(tile("电台"), 1).performClick();
		Intent programme = next(PlayerMainActivity.class);
		assertEquals("Evening radio", ((com.cyvelix.mode.MediaInterface) programme.getSerializableExtra("media")).getTitle());
		Activity video = AppRun.start(programme);
		AppRun.startServices();
		com.cyvelix.player.widget.NorthPlayerSeekBar played = video.findViewById(R.id.player_progress_seekbar);
		// A progress reading above 500 shows the audio service is feeding the seek bar; an
		// unchanged reading over the next second shows the pause held.
		assertTrue(AppRun.until(() -> played.getProgress() > 500, 5000));
		video.findViewById(R.id.player_btn_play_pause).performClick();
		AppRun.run(300);
		int paused = played.getProgress();
		AppRun.run(1000);
		assertEquals(paused, played.getProgress());
		video.findViewById(R.id.player_btn_play_pause).performClick();
		// After the second press, progress must move more than 500 past the paused value.
		assertTrue(AppRun.until(() -> played.getProgress() > paused + 500, 5000));
		video.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AppRun.startServices();
		AppRun.run(300); // the service's progress threads see the player end
	}

	@Test
	public void paidItemOffersOrderAndPlaysOnceSubscribed() throws Exception {
		// The order's `OperaManage` request needs the device to be logged in.
		login();
		Activity movies = tile("Movie");
		// Without a subscription, the movie opens the VideoOrder screen instead of the player.
		item(movies, 0).performClick();
		Intent order = next(VideoOrder.class);
		Activity screen = AppRun.start(order);
		String offer = shown(screen);
		assertTrue(offer, offer.contains("Movie pack"));
		screen.findViewById(R.id.orderFirst_btn).performClick();
		// Ordering closes the screen and shows the success toast. The same item then plays
		// directly.
		AppRun.until(() -> screen.isFinishing(), 5000);
		assertEquals("8091000002", server.last("OperaManage").param("pcode"));
		assertEquals("已经成功订购。", ShadowToast.getTextOfLatestToast());
		item(movies, 0).performClick();
		assertTrue(plays(next(PlayerMainActivity.class)).endsWith("/files/sample.mp4"));
		// the player's back button leaves it
		player.findViewById(R.id.player_btn_back).performClick();
		assertTrue(player.isFinishing());
	}
}
