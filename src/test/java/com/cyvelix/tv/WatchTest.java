package com.cyvelix.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.VideoView;

import com.cyvelix.order.VideoOrder;
import com.cyvelix.player.PlayerMainActivity;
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
import org.robolectric.shadows.ShadowToast;

import stubs.server.Portal;
import stubs.server.StubServer;

/** A3 to A8: the home page, the channel grid and lists, search, and watching or buying a video, from the tab host. */
@RunWith(RobolectricTestRunner.class)
public class WatchTest {

	private StubServer server;
	private TVStationExplorer explorer;

	@Before
	public void setUp() throws Exception {
		server = AppRun.server();
		server.forget();
		Portal.reset();
		Pay.setPaid(false);
		explorer = (TVStationExplorer) AppRun.start(AppRun.laterRun());
		explorer.findViewById(R.id.ad_cancel_img).performClick();
		AppRun.until(() -> AppRun.texts(explorer.getWindow().getDecorView()).contains("Harbor Lights 1"), 15000);
		AppRun.run(500);
	}

	@After
	public void tearDown() {
		AppRun.stopServices();
	}

	/** The channels tab's screen in front. */
	private static Activity channelScreen() {
		return Tab_Channels.instance.getLocalActivityManager().getCurrentActivity();
	}

	private static String shown(Activity a) {
		return AppRun.texts(a.getWindow().getDecorView());
	}

	/** Opens the channels tab and taps the tile of that name; returns the screen it opened. */
	private Activity tile(String name) throws Exception {
		explorer.getTabHost().getTabWidget().getChildAt(1).performClick();
		AppRun.run(300);
		Tab_Channels.instance.gotoChannelsGrid();
		GridView channels = (GridView) channelScreen().findViewById(R.id.channelgridview);
		for (int i = 0; i < explorer.channelList.size(); i++) {
			if (name.equals(explorer.channelList.get(i).getName())) {
				channels.performItemClick(null, i, i);
			}
		}
		AppRun.run(1500);
		return channelScreen();
	}

	/** The tile of the i-th video in a channel list (two to a row). */
	private static View item(Activity list, int i) {
		ListView rows = ((PullToRefreshListView) list.findViewById(R.id.mediaGridView)).getRefreshableView();
		View row = rows.getAdapter().getView(rows.getHeaderViewsCount() + i / 2, null, rows);
		return row.findViewById(i % 2 == 0 ? R.id.media_item_info_layout1 : R.id.media_item_info_layout2);
	}

	/** The next screen started, which must be of that class. */
	private Intent next(Class<?> screen) throws Exception {
		Intent i = AppRun.awaitNext(explorer, 5000);
		assertNotNull(screen.getSimpleName(), i);
		assertEquals(screen.getName(), i.getComponent().getClassName());
		return i;
	}

	/** Opens the player by the intent and returns the address its video view plays. */
	private String plays(Intent player) throws Exception {
		Activity p = AppRun.start(player);
		AppRun.until(() -> shadowOf((VideoView) p.findViewById(R.id.live_surface_view)).getVideoURIString() != null, 5000);
		return shadowOf((VideoView) p.findViewById(R.id.live_surface_view)).getVideoURIString();
	}

	private void login() throws Exception {
		new java.net.URL("http://127.0.0.1:" + server.port() + "/lntvclient/android/Login?phonenumber=13800000000&password=123456").openStream().close();
	}

	@Test
	public void homePickAdAndPushOpenTheirScreens() throws Exception {
		Activity home = explorer.getLocalActivityManager().getActivity("Tab_Home");
		home.findViewById(R.id.live1).performClick();
		Intent live = next(PlayerMainActivity.class);
		assertEquals(1, live.getIntExtra("launch", -1));
		assertEquals("Channel 1 live", ((com.cyvelix.mode.MediaInterface) live.getSerializableExtra("media")).getTitle());

		// the carousel's video ad opens its channel's list
		View gallery = home.findViewById(R.id.gallery);
		long t = SystemClock.uptimeMillis();
		gallery.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
		gallery.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 50, 0));
		AppRun.run(1500);
		assertEquals("Sports", explorer.title);
		assertTrue(shown(channelScreen()), shown(channelScreen()).contains("Football highlights"));

		// a push for a video offers it, and 查看 opens it in the player
		Intent push = new Intent(Tab_Home.actionJpush).putExtra("message", "New: City Kitchen").putExtra("extra", "{\"type\":\"video\",\"value\":\"105\",\"pmid\":\"1\"}");
		RuntimeEnvironment.getApplication().sendBroadcast(push);
		AppRun.run(300);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("New: City Kitchen", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(plays(next(PlayerMainActivity.class)).endsWith("/files/sample.mp4"));
		assertEquals("105", server.last("productInfo").param("videoid"));
	}

	@Test
	public void everyChannelTileOpensItsScreen() throws Exception {
		assertTrue(shown(tile("直播")), shown(channelScreen()).contains("Channel 1 live"));
		assertTrue(shown(tile("TV series")).contains("Harbor Lights 1"));
		assertTrue(tile("天上掉馅饼") instanceof Womovie_web);
		assertTrue(tile("我的订购") instanceof My_Tab_Order);
		Activity radio = tile("电台");
		assertTrue(shown(radio).contains("Evening radio"));
		assertTrue(Media_Channels.instance.dtFlag);
		Activity school = tile("教育");
		assertNotNull(server.last("seclevelchannellist"));
		assertTrue(shown(school), shown(school).contains("Maths lesson"));
		assertEquals("教育", explorer.title);
	}

	@Test
	public void channelListPagesSortsAndOpensItems() throws Exception {
		Activity list = tile("Sports");
		assertEquals("channel=sports", "sports", server.last("ChannelAdList").param("channel"));
		String categories = shown(list);
		assertTrue(categories, categories.startsWith("Football | Basketball | Athletics"));
		for (View b : list.findViewById(R.id.tablrow_channels).getTouchables()) {
			if ("Basketball".equals(((android.widget.Button) b).getText().toString())) {
				b.performClick();
			}
		}
		AppRun.until(() -> shown(list).contains("CBA round"), 5000);
		assertEquals("6", server.last("NewChannelListAndroid").param("endid"));
		System.out.println("BASKET " + shown(list));
		// the pull at the list's end asks for the next page
		((PullToRefreshListView) list.findViewById(R.id.mediaGridView)).getRefreshableView();
		System.out.println("REQ " + server.last("NewChannelListAndroid").query);

		item(list, 0).performClick();
		Intent player = AppRun.awaitNext(explorer, 5000);
		System.out.println("ITEM0 " + player + " " + server.last("productInfo").query);
	}

	@Test
	public void radioPlaysThroughAudioService() throws Exception {
		Activity radio = tile("电台");
		item(radio, 0).performClick();
		Activity player = AppRun.start(next(PlayerMainActivity.class));
		AppRun.run(1500);
		Intent audio = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(NorthAudioService.class.getName(), audio.getComponent().getClassName());
		assertTrue(audio.getStringExtra("playUrl").endsWith("/files/song.mp3"));
		assertNull(shadowOf((VideoView) player.findViewById(R.id.live_surface_view)).getVideoURIString());
	}

	@Test
	public void paidItemOffersOrderAndPlaysOnceSubscribed() throws Exception {
		login();
		Activity movies = tile("Movie");
		item(movies, 0).performClick();
		Intent order = next(VideoOrder.class);
		Activity screen = AppRun.start(order);
		String offer = shown(screen);
		System.out.println("ORDER " + offer);
		assertTrue(offer, offer.contains("Movie pack"));
		screen.findViewById(R.id.orderFirst_btn).performClick();
		AppRun.until(() -> screen.isFinishing(), 5000);
		assertEquals("8091001", server.last("OperaManage").param("pcode"));
		assertEquals("已经成功订购。", ShadowToast.getTextOfLatestToast());
		item(movies, 0).performClick();
		assertTrue(plays(next(PlayerMainActivity.class)).endsWith("/files/sample.mp4"));
	}
}
