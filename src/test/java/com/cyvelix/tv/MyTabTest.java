/*
 * Exercises the My tab of the TV station app under Robolectric against StubServer. setUp starts
 * TVStationExplorer logged out and closes its ad, and each test reaches a My-tab screen by
 * clicking through the tab host. Login goes through a popup, and its answer is read from the
 * latest alert dialog. Orders, favourites, watch history and downloads are checked on screen and
 * through the parameters the server recorded. tearDown resets static state in TVStationExplorer,
 * Constant and LoginModel so that no test starts logged in; the static helpers also serve other
 * tests, as KaraokeZoneTest uses alert().
 */
package com.cyvelix.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.cyvelix.util.LoginModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.Portal;
import stubs.server.StubServer;

/** The My tab's screens, from the tab host as a user opens them. */
@RunWith(RobolectricTestRunner.class)
public class MyTabTest {

	private StubServer server;
	private TVStationExplorer explorer;

	@Before
	public void setUp() throws Exception {
		server = AppRun.server();
		server.forget();
		Portal.reset();
		// The explorer's login flag is static and survives between tests; it must start false,
		// because the favourites test expects the login popup.
		TVStationExplorer.login = false;
		explorer = (TVStationExplorer) AppRun.start(AppRun.laterRun());
		// Closes the opening ad, then lets 1500 ms of the app's scheduled work run before any tab
		// is clicked.
		explorer.findViewById(R.id.ad_cancel_img).performClick();
		AppRun.run(1500);
	}

	@After
	public void tearDown() {
		// Closes any login popup left open and restores the static phone number, login flag and
		// isBackTwo that a login or a test may have changed.
		LoginModel.closeWindow();
		TVStationExplorer.login = false;
		Constant.PHONE_NUM = "0";
		TVStationExplorer.isBackTwo = true;
		AppRun.stopServices();
	}

	/** Opens the My tab and taps one of its entries; returns the screen it shows. */
	static Activity myTabEntry(TVStationExplorer explorer, int entry) throws Exception {
		// Selecting tab 0 first makes the click on tab 2, the My tab, a real tab change even when
		// the My tab was already showing.
		explorer.getTabHost().getTabWidget().getChildAt(0).performClick();
		explorer.getTabHost().getTabWidget().getChildAt(2).performClick();
		AppRun.run(300);
		// Tab_My's local activity manager holds the screens inside the tab, so its current
		// activity is the entry's page, and after the click it is the screen that entry opened.
		Tab_My.instance.getLocalActivityManager().getCurrentActivity().findViewById(entry).performClick();
		AppRun.run(300);
		return Tab_My.instance.getLocalActivityManager().getCurrentActivity();
	}

	static String alert() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Gives an empty string instead of null when no alert has appeared, so callers can test
		// isEmpty or compare with equals.
		return d == null ? "" : String.valueOf(shadowOf(d).getMessage());
	}

	/** Logs in through the popup that showLogin opened. */
	static void login(String phone, String password) throws Exception {
		PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		((EditText) popup.getContentView().findViewById(R.id.login_phone)).setText(phone);
		((EditText) popup.getContentView().findViewById(R.id.login_pass)).setText(password);
		// Earlier alerts are cleared first, so the wait below ends on this attempt's answer and
		// not on a message left from the one before.
		ShadowAlertDialog.reset();
		popup.getContentView().findViewById(R.id.login_btn).performClick();
		// The wait's result is not checked here; callers assert on alert(), and an empty string
		// there means no answer came within 5 s.
		AppRun.until(() -> !alert().isEmpty(), 5000);
	}

	@Test
	public void favouritesAskForLoginThenOpen() throws Exception {
		Activity main = myTabEntry(explorer, R.id.my_shoucang_layout);
		// While logged out, the favourites entry stays on My_Main and shows the login popup
		// instead of opening.
		assertEquals(My_Main.class, main.getClass());
		PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		login("13800000000", "123456");
		assertEquals("登录成功！", alert());
		// PHONE_NUM is set by a later IsLogin check, not by the login reply, so the test waits for
		// both.
		assertTrue(AppRun.until(() -> server.last("IsLogin") != null && "13800000000".equals(Constant.PHONE_NUM), 5000));
		assertTrue(TVStationExplorer.login);
		assertEquals(My_Tab_Favorites.class, myTabEntry(explorer, R.id.my_shoucang_layout).getClass());
	}

	/** Logs in from the tab host's own login popup. */
	void loggedIn() throws Exception {
		explorer.showLogin();
		login("13800000000", "123456");
		AppRun.run(300);
	}

	static android.view.View row(ListView list, int i) {
		// A ListView that is not in a window has no size; measuring and laying it out at 480 by
		// 2000 lets getView build rows whose child views can be used.
		list.measure(0, 0);
		list.layout(0, 0, 480, 2000);
		return list.getAdapter().getView(i, null, list);
	}

	@Test
	public void ordersListUnsubscribeBuyAndTileOpensChannel() throws Exception {
		loggedIn();
		Activity order = myTabEntry(explorer, R.id.my_order_layout);
		assertEquals(My_Tab_Order.class, order.getClass());
		ListView list = order.findViewById(R.id.ordered_ListView);
		assertTrue(AppRun.until(() -> list.getAdapter().getCount() == 1, 5000));
		android.view.View row = row(list, 0);
		assertEquals("Sports pack(5元/月)", ((android.widget.TextView) row.findViewById(R.id.my_order_item_txt)).getText().toString());

		// a package's channel tile opens that channel
		android.widget.GridView tiles = row.findViewById(R.id.my_order_grid_view);
		tiles.getAdapter().getView(0, null, tiles).findViewById(R.id.my_order_gridview_adapter_item_btn).performClick();
		AppRun.run(500);
		// The tile switches the host to the channels tab and shows Media_List there.
		assertEquals("Tab_Channels", explorer.getTabHost().getCurrentTabTag());
		assertEquals(Media_List.class, Tab_Channels.instance.getLocalActivityManager().getCurrentActivity().getClass());

		// the products: buying one opens the Order screen with its plan
		order = myTabEntry(explorer, R.id.my_order_layout);
		((android.widget.LinearLayout) order.findViewById(R.id.order_ll)).getChildAt(1).performClick();
		ListView products = order.findViewById(R.id.ordered_ListView);
		assertTrue(AppRun.until(() -> products.getAdapter().getCount() == 2, 5000));
		row(products, 1).findViewById(R.id.adapterOrderBtn).performClick();
		assertTrue(AppRun.until(() -> Tab_My.instance.getLocalActivityManager().getCurrentActivity() instanceof Order, 5000));
		String plan = AppRun.texts(Tab_My.instance.getLocalActivityManager().getCurrentActivity().getWindow().getDecorView());
		assertTrue(plan, plan.contains("Movie pack") && plan.contains("8元/月"));
		// The Order screen shows the product from row 1, and the order request carries businessId
		// 12 for it.
		assertEquals("12", server.last("OrderProductServlet").param("businessId"));

		// unsubscribe empties the list
		order = myTabEntry(explorer, R.id.my_order_layout);
		ListView again = order.findViewById(R.id.ordered_ListView);
		// The list still holds one subscription, so opening the Order screen did not add one.
		assertTrue(AppRun.until(() -> again.getAdapter().getCount() == 1, 5000));
		row(again, 0).findViewById(R.id.my_order_item_btn).performClick();
		// Confirming sends the unsubscribe; the emptied list then shows the no-orders toast, and
		// showedToast proves the success toast came before it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(AppRun.until(() -> "暂无订购信息!".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertTrue(ShadowToast.showedToast("退订成功!"));
		assertEquals("8091000001", server.last("android/Reg").param("pcode"));
	}

	@Test
	public void packageTilesOpenTheirOwnChannels() throws Exception {
		loggedIn();
		ListView list = (ListView) myTabEntry(explorer, R.id.my_order_layout).findViewById(R.id.ordered_ListView);
		assertTrue(AppRun.until(() -> list.getAdapter().getCount() == 1, 5000));
		android.widget.GridView tiles = (android.widget.GridView) row(list, 0).findViewById(R.id.my_order_grid_view);
		// 直播: the live channel, at the tile's category
		tiles.getAdapter().getView(1, null, tiles).findViewById(R.id.my_order_gridview_adapter_item_btn).performClick();
		Activity live = Tab_Channels.instance.getLocalActivityManager().getCurrentActivity();
		assertTrue(AppRun.until(() -> AppRun.texts(live.getWindow().getDecorView()).contains("Channel 1 live"), 5000));
		assertEquals("直播", explorer.title);
		// The list request sends the tile's category as its channel parameter.
		assertEquals("live", server.last("NewChannelListAndroid").param("channel"));
		// 体育在线: that channel, whose live tiles the server knows and plays
		tiles.getAdapter().getView(2, null, tiles).findViewById(R.id.my_order_gridview_adapter_item_btn).performClick();
		AppRun.run(500);
		assertEquals("Sports online", explorer.title);
		Activity online = Tab_Channels.instance.getLocalActivityManager().getCurrentActivity();
		online.findViewById(R.id.relativelayout_cctv3).performClick();
		// The player is started from the explorer, so the test takes its intent there and starts
		// the activity itself with AppRun.start.
		android.content.Intent player = AppRun.awaitNext(explorer, 5000);
		assertEquals(com.cyvelix.player.PlayerMainActivity.class.getName(), player.getComponent().getClassName());
		// The video id of the tapped tile reaches the server through productInfo.
		assertEquals("222503", server.last("productInfo").param("videoid"));
		Activity playing = AppRun.start(player);
		android.widget.VideoView video = playing.findViewById(R.id.live_surface_view);
		assertTrue(AppRun.until(() -> shadowOf(video).getVideoURIString() != null, 5000));
		// The play URL must end with the server's sample file, so playback uses what the server
		// describes.
		assertTrue(shadowOf(video).getVideoURIString().endsWith("/files/sample.mp4"));
	}

	/** A video as the server describes it (the push route's reply), resolved as the app does. */
	static com.cyvelix.mode.MediaInterface media(StubServer server, String id) throws Exception {
		String reply = new String(new java.net.URL("http://127.0.0.1:" + server.port() + "/iosmsginteface/pushmsg_videoInfo.do?id=" + id).openStream().readAllBytes(), "UTF-8");
		java.util.Map<String, String> map = new com.google.gson.Gson().fromJson(reply, new com.google.gson.reflect.TypeToken<java.util.Map<String, String>>() {}.getType());
		return com.cyvelix.mode.MediaResolver.resolveMedia(map);
	}

	@Test
	public void watchHistoryListsPlaysOpensAndClears() throws Exception {
		// Opening a media starts a video/mp4 player intent and records the media, so the history
		// screen lists it afterwards.
		TVStationExplorer.openMedia(explorer, media(server, "113"));
		assertEquals("video/mp4", shadowOf((Activity) explorer).getNextStartedActivity().getType());
		Activity watched = myTabEntry(explorer, R.id.my_jilu_layout);
		assertEquals(My_Tab_Watched.class, watched.getClass());
		ListView list = watched.findViewById(R.id.MyListView);
		assertTrue(AppRun.until(() -> list.getAdapter().getCount() >= 1, 3000));
		assertTrue(AppRun.texts(list), AppRun.texts(list).contains("Free lesson"));
		list.performItemClick(null, 0, 0);
		AppRun.run(300);
		// A history row sends the user back to the channels tab.
		assertEquals("Tab_Channels", explorer.getTabHost().getCurrentTabTag());

		watched = myTabEntry(explorer, R.id.my_jilu_layout);
		// Menu item 2 clears the history; the list and TVStationExplorer.getWatched() must both
		// end up empty.
		shadowOf(watched).clickMenuItem(2);
		assertEquals(0, ((ListView) watched.findViewById(R.id.MyListView)).getAdapter().getCount());
		assertEquals(0, TVStationExplorer.getWatched().size());
	}

	@Test
	public void favouriteAddedFromVideoScreenListsDeletesAndDeletesAll() throws Exception {
		// While logged out, the first tap only shows the login popup; after loggedIn the same tap
		// adds the favourite.
		Activity video = AppRun.liveDetail("Channel 1 live");
		video.findViewById(R.id.media_store).performClick();
		assertTrue(shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		loggedIn();
		video.findViewById(R.id.media_store).performClick();
		assertTrue(AppRun.until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("该视频已经加到收藏列表"), 5000));
		AppRun.liveDetail("Channel 2 live").findViewById(R.id.media_store).performClick();
		// The second favourite is confirmed by its video id on the server, not by a toast.
		assertTrue(AppRun.until(() -> "202".equals(server.last("VideoFavourites").param("videoid")), 5000));

		Activity favourites = myTabEntry(explorer, R.id.my_shoucang_layout);
		ListView list = favourites.findViewById(R.id.MyListView);
		assertTrue(AppRun.until(() -> favouriteRows(list) == 2, 5000));
		assertTrue(AppRun.texts(row(list, 0)).contains("Channel 1 live") && AppRun.texts(row(list, 1)).contains("Channel 2 live"));
		shadowOf(favourites).clickMenuItem(2);
		// Delete-all sends type deleteall; reopening the tab asks again with listinfo and gets no
		// rows.
		assertEquals("deleteall", server.last("VideoFavourites").param("type"));
		ListView after = (ListView) myTabEntry(explorer, R.id.my_shoucang_layout).findViewById(R.id.MyListView);
		AppRun.run(1000);
		assertEquals("listinfo", server.last("VideoFavourites").param("type"));
		assertEquals(0, favouriteRows(after));
	}

	static int favouriteRows(ListView list) {
		// A ListView with headers or footers wraps its adapter, and getCount includes them: 2
		// favourites with one footer count 3, and 3 - 1 - 0 gives 2.
		return list.getAdapter().getCount() - list.getFooterViewsCount() - list.getHeaderViewsCount();
	}

	@Test
	public void downloadFromVideoScreenShowsProgressPlaysLocalFileAndDeletes() throws Exception {
		loggedIn();
		AppRun.liveDetail("Channel 1 live").findViewById(R.id.media_download).performClick();
		AppRun.run(300);
		// The video screen only queues the download and leaves the My tab's download list on top.
		assertTrue(ShadowToast.showedToast("已经添加到下载列表\n请到我的手机台下载列表单击下载。"));
		Activity downloads = Tab_My.instance.getLocalActivityManager().getCurrentActivity();
		assertEquals(My_Tab_Download.class, downloads.getClass());
		ListView list = downloads.findViewById(R.id.DownListView);
		com.cyvelix.mode.MediaInterface item = explorer.downloadList.get(0);
		// the list's row starts the download at once; the finished file moves to the downloaded page
		assertTrue(AppRun.until(() -> item.getDownloaded() == 4096 && item.getFilesize() == 4096, 10000));
		java.io.File saved = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "_bfvideo/Channel 1 live.mp4");
		// The file is saved under _bfvideo on external storage and named after the media title;
		// its bytes must match the server's sample.
		assertEquals(saved.getPath(), item.getPlayFilePath());
		assertTrue(java.util.Arrays.equals(java.nio.file.Files.readAllBytes(new java.io.File(StubServer.DATA, "files/sample.mp4").toPath()), java.nio.file.Files.readAllBytes(saved.toPath())));

		downloads.findViewById(R.id.downloaded).performClick();
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		android.content.Intent play = shadowOf(downloads).getNextStartedActivity();
		assertEquals("file://" + saved.getPath(), play.getData().toString());
		assertEquals("video/mp4", play.getType());

		// A long press and then context menu item 1 remove the download from the list and from
		// explorer.downloadList.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		shadowOf(downloads).clickMenuItem(1);
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(0, explorer.downloadList.size());
	}

	@Test
	public void loginRightVersusWrong() throws Exception {
		explorer.showLogin();
		// The checks run in order: a bad phone number, then an empty password, then the server's
		// verdict on the password.
		login("", "");
		assertEquals("请输入正确的手机号码！", alert());
		login("13800000000", "");
		assertEquals("请输入密码！", alert());
		login("13800000000", "654321");
		assertEquals("密码错误！", alert());
		// a password with "&" reaches the server whole, so the right one with more after it is wrong
		login("13800000000", "123456&x");
		assertEquals("密码错误！", alert());
		assertTrue(!TVStationExplorer.login);
		login("13800000000", "123456");
		assertEquals("登录成功！", alert());
		// the device's next check, still without a number, learns who logged in on it
		assertTrue(AppRun.until(() -> "13800000000".equals(Constant.PHONE_NUM), 5000));
		// IsLogin was last asked with phonenumber 0, the value tearDown restores, and still set
		// PHONE_NUM to the logged-in number.
		assertEquals("0", server.last("IsLogin").param("phonenumber"));
		assertTrue(TVStationExplorer.login);
		// A successful login closes the popup.
		assertTrue(!shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
	}

	@Test
	public void favouriteAddedTwiceIsKeptOnceAndDeletesAlone() throws Exception {
		loggedIn();
		Activity video = AppRun.liveDetail("Channel 1 live");
		video.findViewById(R.id.media_store).performClick();
		// The wait's result is not asserted; the second tap below must meet an existing favourite
		// either way.
		AppRun.until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("该视频已经加到收藏列表"), 5000);
		video.findViewById(R.id.media_store).performClick();
		assertTrue(AppRun.until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("该视频已经存在于收藏列表"), 5000));
		Activity favourites = myTabEntry(explorer, R.id.my_shoucang_layout);
		ListView list = favourites.findViewById(R.id.MyListView);
		// Two adds leave a single row.
		assertTrue(AppRun.until(() -> favouriteRows(list) == 1, 5000));
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		shadowOf(favourites).clickMenuItem(1);
		assertEquals("删除成功。", ShadowToast.getTextOfLatestToast());
		// Deleting that row sends only its own video id.
		assertEquals("201", server.last("VideoFavourites").param("videoid"));
	}

	@Test
	public void downloadResumesFromItsSavedOffsetByRange() throws Exception {
		// Seeds a partial download: the first 1000 bytes of the sample are on disk, and the item
		// records 1000 downloaded out of the full size.
		byte[] sample = java.nio.file.Files.readAllBytes(new java.io.File(StubServer.DATA, "files/sample.mp4").toPath());
		com.cyvelix.mode.MediaInterface item = media(server, "113");
		java.io.File saved = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "_bfvideo/Free lesson.mp4");
		saved.getParentFile().mkdirs();
		java.nio.file.Files.write(saved.toPath(), java.util.Arrays.copyOf(sample, 1000));
		item.setFilesize(sample.length);
		item.setDownloaded(1000);
		item.setPlayFilePath(saved.getPath());
		// Constructing the downloader is enough to start it, since the test only waits for
		// COMPLETE; the empty callback ignores progress.
		com.cyvelix.download.HttpDownloader d = new com.cyvelix.download.HttpDownloader(explorer, item, (id, progress) -> { });
		assertTrue(AppRun.until(() -> d.getStatus() == com.cyvelix.download.HttpDownloader.COMPLETE, 10000));
		// The resume asks for bytes=1000-, everything from offset 1000 on; the file must then
		// equal the sample, so the tail was appended and the first 1000 bytes were kept.
		assertEquals("bytes=1000-", server.last("sample.mp4").headers.get("Range"));
		assertTrue(java.util.Arrays.equals(sample, java.nio.file.Files.readAllBytes(saved.toPath())));
		assertEquals(sample.length, item.getDownloaded());
	}
}
