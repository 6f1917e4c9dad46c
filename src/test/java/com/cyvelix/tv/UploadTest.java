/*
 * Exercises the Upload tab against the server on a simulated phone. setUp copies a sample clip
 * onto the card and registers a one-row media store provider. It also gives the shadow player and
 * metadata retriever the clip's length, size and one frame, binds NotificationService, and starts
 * the tab host with a fixed device id. The tests list and delete the phone's uploads, and upload
 * from the video library and from camera capture through the preview and form screens. They check
 * that uploads are listed only on the device that made them and inspect the exact multipart
 * request an upload sends. tearDown resets the static state and default time zone the tests
 * change.
 */
package com.cyvelix.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.cyvelix.service.NotificationService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

import stubs.server.Portal;
import stubs.server.StubServer;

/** The Upload tab's list, delete, and uploads from the video library and from capture. */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {

	/** The phone's media store: one video on the card. */
	public static class VideoStore extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		/**
		 * Every query answers with the same single clip row, whatever its uri, projection or
		 * selection, so both the library grid and the lookup of a captured video's uri find the
		 * clip. The duration is given as the text 12000, in milliseconds.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Video.Media.TITLE, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION });
			c.addRow(new Object[] { "clip", clip().getPath(), "12000" });
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return "video/mp4";
		}

		/**
		 * Writes are ignored: insert returns null, and delete and update report zero rows changed.
		 */
		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * Where the clip lives on the simulated card; setUp fills it, and the upload checks compare
	 * the bytes sent or served against this file.
	 */
	static File clip() {
		return new File(Environment.getExternalStorageDirectory(), "DCIM/clip.mp4");
	}

	private StubServer server;
	private TVStationExplorer explorer;
	/**
	 * The JVM default zone, captured when the test object is built and restored in tearDown,
	 * because one test changes it for the whole process.
	 */
	private final java.util.TimeZone zone = java.util.TimeZone.getDefault();

	@Before
	public void setUp() throws Exception {
		server = AppRun.server();
		server.forget();
		Portal.reset();
		android.app.Application app = RuntimeEnvironment.getApplication();
		// the phone: a video on the card that the media store, the player and the thumbnailer know
		clip().getParentFile().mkdirs();
		// REPLACE_EXISTING lets setUp run again before each test without failing on the file the
		// previous test left behind.
		Files.copy(new File(StubServer.DATA, "files/sample.mp4").toPath(), clip().toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		Robolectric.setupContentProvider(VideoStore.class, "media");
		// The shadows look their data up by this data source, so the path must be exactly the one
		// the app opens.
		DataSource source = DataSource.toDataSource(clip().getPath());
		ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(12000, 0));
		ShadowMediaMetadataRetriever.addMetadata(source, android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "8");
		ShadowMediaMetadataRetriever.addMetadata(source, android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "8");
		ShadowMediaMetadataRetriever.addMetadata(source, android.media.MediaMetadataRetriever.METADATA_KEY_DURATION, "12000");
		// The frame sits at 6000000 microseconds, which is 6 s, the middle of the 12 s clip, so a
		// thumbnail request there gets an 8 by 8 bitmap.
		ShadowMediaMetadataRetriever.addFrame(source, 6000000, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		// the system connects a bound service of the app
		Intent bind = new Intent(app, NotificationService.class);
		// Robolectric connects a bindService call only for an intent it has been given. Here it
		// gets the binder of a real, created NotificationService, so the app's binding receives a
		// working service.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, NotificationService.class),
				Robolectric.buildService(NotificationService.class, bind).create().get().onBind(bind));
		// Every test starts as this phone; the second test switches to another id to check that
		// uploads are tied to the device.
		device("860000000000001");
	}

	/** Starts the app on a phone with that device id. */
	private void device(String id) throws Exception {
		// The id is set before the app starts, so the app's list request carries it, as the later
		// devicetoken check shows.
		shadowOf((android.telephony.TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.TELEPHONY_SERVICE)).setDeviceId(id);
		explorer = (TVStationExplorer) AppRun.start(AppRun.laterRun());
		// Closing the ad lets the start-up calls run; 1.5 s gives them time to finish before a
		// test touches the tabs.
		explorer.findViewById(R.id.ad_cancel_img).performClick();
		AppRun.run(1500);
	}

	@After
	public void tearDown() {
		// the app's next run starts afresh
		Uploading_Adapter.files.clear();
		TVStationExplorer.isBackTwo = true;
		java.util.TimeZone.setDefault(zone);
	}

	private Tab_Upload uploadTab() throws Exception {
		// Clicking tab 0 before tab 3 makes the switch to the Upload tab a real change even when
		// that tab was already showing. Tab_Upload.instance is then the screen now in front.
		explorer.getTabHost().getTabWidget().getChildAt(0).performClick();
		explorer.getTabHost().getTabWidget().getChildAt(3).performClick();
		AppRun.run(300);
		return Tab_Upload.instance;
	}

	/** The title bar's button, which reads 上传 on the Upload tab only, pressed. */
	private void pressUpload() {
		// R.id.login is the title bar's shared button, so its visibility and label are checked
		// first; pressing it on the wrong tab then fails here rather than later.
		android.widget.Button button = explorer.findViewById(R.id.login);
		assertEquals(android.view.View.VISIBLE, button.getVisibility());
		assertEquals("上传", button.getText().toString());
		button.performClick();
	}

	/**
	 * Builds each row fresh through the adapter's getView, with no recycled view, and puts one
	 * row's texts per line, so split("\n") yields rows by position.
	 */
	private static String texts(ListView list) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			out.append(AppRun.texts(list.getAdapter().getView(i, null, list))).append('\n');
		}
		return out.toString();
	}

	/** From the preview the screen before started: next, the form's checks, then 确定, until the upload is done. */
	private void upload(Intent previewIntent, String title) throws Exception {
		assertEquals(My_Upload_Preview.class.getName(), previewIntent.getComponent().getClassName());
		Activity preview = AppRun.start(previewIntent);
		preview.findViewById(R.id.upload_preview_next).performClick();
		Activity form = AppRun.start(shadowOf(preview).getNextStartedActivity());
		// The first press has an empty title and the second has the agreement unchecked; each must
		// be refused with its own toast before the real send.
		form.findViewById(R.id.my_upload_sure).performClick();
		assertEquals("标题不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.my_upload_title)).setText(title);
		form.findViewById(R.id.my_upload_sure).performClick();
		assertEquals("请确认已阅读协议", ShadowToast.getTextOfLatestToast());
		((CheckBox) form.findViewById(R.id.upload_deal)).setChecked(true);
		// Forgetting here means the UgcInsert found afterwards belongs to this upload and not to
		// an earlier step.
		server.forget();
		form.findViewById(R.id.my_upload_sure).performClick();
		// Done only when both the toast quoting the title and the video-info request have arrived.
		assertTrue(AppRun.until(() -> ShadowToast.showedToast("\"" + title + "\"上传完毕") && server.last("UgcInsert") != null, 10000));
		assertEquals(title, server.last("UgcInsert").param("videoTitle"));
	}

	@Test
	public void listDeleteAndUploadFromLibraryAndCapture() throws Exception {
		// Before the Upload tab is shown the title bar button has no label; pressUpload later
		// requires it to read 上传.
		assertEquals("", ((android.widget.Button) explorer.findViewById(R.id.login)).getText().toString());
		Tab_Upload tab = uploadTab();
		ListView list = tab.findViewById(R.id.upload_ListView);
		assertTrue(AppRun.until(() -> list.getAdapter().getCount() == 1, 5000));
		assertTrue(texts(list), texts(list).contains("My first clip"));
		// The long press opens the row's context menu; item 1 is the delete, which must send video
		// id 501 and empty the list.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		AppRun.run(100);
		shadowOf(tab).clickMenuItem(1);
		assertTrue(AppRun.until(() -> list.getAdapter().getCount() == 0, 5000));
		assertEquals("501", server.last("UgcDeleteAndroid").param("videoid"));

		// from the library, by the title bar's 上传 button
		pressUpload();
		// Item 1 of the choice dialog opens the library, and item 0, used further down, opens the
		// camera.
		AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(choose).clickOnItem(1);
		Intent library = shadowOf(tab).getNextStartedActivity();
		Activity sd = AppRun.start(library);
		GridView grid = sd.findViewById(R.id.upload_grid);
		// One tile, because VideoStore returns a single row.
		assertEquals(1, grid.getAdapter().getCount());
		grid.performItemClick(null, 0, 0);
		upload(shadowOf(sd).getNextStartedActivity(), "Beach day");
		// its progress went to a notification through the bound service
		assertTrue(shadowOf((android.app.NotificationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.NOTIFICATION_SERVICE)).size() > 0);

		// from capture: the camera hands back the new video's uri
		tab = uploadTab();
		pressUpload();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent capture = shadowOf(tab).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.getAction());
		// The camera's result is handed back directly with a uri under the media authority, which
		// VideoStore answers with the clip; the tab then starts the preview for that file.
		shadowOf(tab).receiveResult(capture, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/video/media/7")));
		upload(shadowOf(tab).getNextStartedActivity(), "Park walk");

		tab = uploadTab();
		ListView mine = tab.findViewById(R.id.upload_ListView);
		// Reopening the tab reloads the list, and both uploads must appear for this device.
		assertTrue(AppRun.until(() -> texts(mine).contains("Beach day") && texts(mine).contains("Park walk"), 5000));
	}

	@Test
	public void uploadIsListedAndPlaysOnItsDeviceOnly() throws Exception {
		// a phone set to a zone five and a half hours ahead shows the clip's 12 seconds as they are
		java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("Asia/Kolkata"));
		Tab_Upload tab = uploadTab();
		pressUpload();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Activity sd = AppRun.start(shadowOf(tab).getNextStartedActivity());
		GridView grid = sd.findViewById(R.id.upload_grid);
		// The tile's 00:12 comes from the store's 12000 ms: 12000 / 1000 = 12 seconds, shown as
		// minutes and seconds.
		assertTrue(AppRun.texts(grid.getAdapter().getView(0, null, grid)).contains("00:12"));
		((GridView) sd.findViewById(R.id.upload_grid)).performItemClick(null, 0, 0);
		upload(shadowOf(sd).getNextStartedActivity(), "Beach day");

		// listed on this phone; its play button opens the uploaded file where the list's PlayUrl names it
		ListView mine = uploadTab().findViewById(R.id.upload_ListView);
		assertTrue(AppRun.until(() -> texts(mine).contains("Beach day"), 5000));
		// The new upload can be in either of the first two rows, so the row is chosen by its text,
		// and the status and 时长 checks read that same line.
		int row = texts(mine).split("\n")[0].contains("Beach day") ? 0 : 1;
		assertTrue(texts(mine), texts(mine).split("\n")[row].contains("已通过"));
		// The same 12 s shown as hours, minutes and seconds.
		assertTrue(texts(mine), texts(mine).split("\n")[row].contains("时长:00:00:12"));
		mine.getAdapter().getView(row, null, mine).findViewById(R.id.upload_item_btn).performClick();
		Intent view = AppRun.awaitNext(explorer, 3000);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The play button opens a numbered .mov file under /files/up/ on the server, and the bytes
		// served there must equal the clip exactly.
		assertTrue(view.getDataString(), view.getDataString().matches("http://127\\.0\\.0\\.1:\\d+/files/up/\\d+\\.mov"));
		try (java.io.InputStream served = new java.net.URL(view.getDataString()).openStream()) {
			assertTrue(java.util.Arrays.equals(Files.readAllBytes(clip().toPath()), served.readAllBytes()));
		}

		// another phone lists none of them
		server.forget();
		device("860000000000002");
		ListView theirs = uploadTab().findViewById(R.id.upload_ListView);
		assertTrue(AppRun.until(() -> server.last("UgcList") != null, 5000));
		// The extra half second lets the list response be applied, so a count of zero means an
		// empty list and not one still loading.
		AppRun.run(500);
		assertEquals("860000000000002", server.last("UgcList").param("devicetoken"));
		assertEquals(0, theirs.getAdapter().getCount());
	}

	@Test
	public void uploadSendsOneChunkedFilePartThenTheVideoInfo() throws Exception {
		// Builds the upload record by hand and calls explorer.upload directly, without the
		// screens, so the raw request can be inspected.
		com.cyvelix.mode.UploadFile video = new com.cyvelix.mode.UploadFile();
		video.setPath(clip().getPath());
		video.setTitle("Beach day");
		video.setTag("原创");
		video.setTime("12");
		video.setSize((int) clip().length());
		uploadTab();
		explorer.upload(video);
		assertTrue(AppRun.until(() -> server.last("UgcInsert") != null, 5000));
		StubServer.Request up = server.last("uploadServlet");
		assertEquals("POST", up.method);
		// The file goes as a chunked POST with a multipart boundary, carrying exactly one part,
		// named file, and no plain form fields.
		assertEquals("chunked", up.headers.get("Transfer-Encoding"));
		assertTrue(up.headers.get("Content-Type").startsWith("multipart/form-data;boundary="));
		assertEquals(java.util.Set.of("file"), up.files.keySet());
		assertTrue(up.fields.isEmpty());
		// Reading the raw body as ISO-8859-1 keeps each byte as one character, so the regex can
		// check the first part's header. The header needs a boundary of hex digits and dashes and
		// a filename of 8 digits, an underscore and 9 digits, then .mov, as in
		// 12345678_123456789.mov.
		assertTrue(new String(up.raw, "ISO-8859-1").matches("(?s)--[-0-9a-f]+\r\nContent-Disposition: form-data; name=\"file\"; filename=\"\\d{8}_\\d{9}\\.mov\"\r\n.*"));
		assertTrue(java.util.Arrays.equals(Files.readAllBytes(clip().toPath()), up.files.get("file")));
		StubServer.Request info = server.last("UgcInsert");
		// remark gives the clip's mp4 type even though the stored name ends in .mov; videoTime and
		// videoType repeat the record's time and tag.
		assertEquals("mp4", info.param("remark"));
		assertEquals("12", info.param("videoTime"));
		assertEquals("原创", info.param("videoType"));
		assertTrue(info.param("img").endsWith(".mov"));
	}
}
