/*
 * Tests of the karaoke menu's QR scanner, reached from Iktv's recording-room button, with decoded
 * results given straight to the fragment's handleDecode rather than read from a camera.
 * openScanner walks the menu to the scanner and signals its camera surface as created; qr produces
 * a real zxing Result for a text; bindCode builds the encrypted payload of a box's bind code; scan
 * decodes, reads and confirms the dialog that follows. The capture field is set by openScanner and
 * paused in tearDown, so every test has to open the scanner before it ends.
 */
package com.cyvelix.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.torrono.imusic.kalaok.activity.FragmentCapture;
import com.torrono.imusic.kalaok.adapter.MenuListViewAdapter;
import com.torrono.imusic.kalaok.util.CommonTools;
import com.torrono.imusic.kalaok.util.DES;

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

/** The karaoke menu's scanner reads a QR code: a TV box's bind code binds it to the user, a link opens in the browser. */
@RunWith(RobolectricTestRunner.class)
public class KaraokeScanTest {

	/**
	 * The stub server, whose recorded requests the bind assertions search by path.
	 */
	private StubServer server;
	private android.app.Application app;

	@Before
	public void setUp() throws Exception {
		server = AppRun.server();
		server.forget();
		Karaoke.reset();
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * Set by openScanner and paused in tearDown; a test that never opens the scanner leaves it
	 * null, and tearDown then throws NullPointerException.
	 */
	private FragmentCapture capture;

	@After
	public void tearDown() {
		// the user leaves the scanner, which stops its decoding and frees the camera
		capture.onPause();
		Sing.done();
	}

	/** From Iktv's recording-room button to the karaoke menu's scanner, its camera surface up; returns the scanner. */
	private FragmentCapture openScanner() throws Exception {
		// The scanner path starts from Iktv's screen with its user signed in.
		Iktv iktv = IktvRun.open();
		iktv.findViewById(R.id.iktv_mv_menu_3).performClick();
		// The button's next intent is started as the karaoke main screen, and 500 ms is allowed
		// for its menu to load.
		Activity main = AppRun.start(AppRun.awaitNext(iktv, 3000));
		AppRun.run(500);
		ListView menu = find(main.getWindow().getDecorView(), ListView.class, MenuListViewAdapter.class);
		// the scan item, under the user header
		menu.performItemClick(menu.getAdapter().getView(9, null, menu), 9, 9);
		AppRun.run(500);
		// The first SurfaceView in the tree is taken as the scanner's camera preview.
		SurfaceView preview = find(main.getWindow().getDecorView(), SurfaceView.class, null);
		// the host's camera surface comes up
		SurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
		// The first callback registered on the fake holder is the fragment itself, cast so the
		// test can call its surface and decode methods.
		capture = (FragmentCapture) shadowOf(preview).getFakeSurfaceHolder().getCallbacks().iterator().next();
		// Signals the surface as created, as a real display would, then lets 300 ms of looper work
		// run.
		capture.surfaceCreated(holder);
		AppRun.run(300);
		return capture;
	}

	@SuppressWarnings("unchecked")
	private static <T extends View> T find(View v, Class<T> type, Class<?> adapter) {
		// With an adapter class given, the view also has to be a ListView whose
		// HeaderViewListAdapter wraps an adapter of that class; the cast to ListView is unchecked,
		// so a non-list type passed together with an adapter class throws ClassCastException.
		if (type.isInstance(v) && (adapter == null || ((ListView) v).getAdapter() instanceof HeaderViewListAdapter
				&& adapter.isInstance(((HeaderViewListAdapter) ((ListView) v).getAdapter()).getWrappedAdapter()))) {
			return (T) v;
		}
		// Searches depth-first, in child order, so the first match found wins; null means no view
		// in the tree matched.
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T found = find(((ViewGroup) v).getChildAt(i), type, adapter);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** A QR image of text, made and read back with zxing core. */
	private static Result qr(String text) throws Exception {
		// Encodes the text into a 240 by 240 matrix of modules.
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
		int[] pixels = new int[240 * 240];
		for (int y = 0; y < 240; y++) {
			for (int x = 0; x < 240; x++) {
				// Fills row-major ARGB pixels: a set module becomes opaque black and a clear one
				// opaque white; for example x=3, y=1 lands at index 243.
				pixels[y * 240 + x] = m.get(x, y) ? 0xff000000 : 0xffffffff;
			}
		}
		// Decoding the image back gives a Result carrying the text and format, the same kind of
		// object a camera decode hands over.
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(240, 240, pixels))));
	}

	/** The scanner decodes the code; the user confirms its dialog; returns the dialog's texts. */
	private static String scan(FragmentCapture capture, String text) throws Exception {
		// The dialog shown after the decode is taken as the one the decode opened; its texts are
		// read before the click so that they are captured before confirming.
		capture.handleDecode(qr(text), null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		String shown = AppRun.texts(dialog.getWindow().getDecorView());
		dialog.findViewById(R.id.tv_sure).performClick();
		AppRun.run(300);
		return shown;
	}

	/** A TV box's bind code, encrypted as the scanner reads it (DES without padding: spaces fill the last block). */
	private static String bindCode(String uuid) {
		DES des = new DES();
		// The key has to match the one the scanner decrypts with, or the scanned text would not
		// read as a bind request.
		des.setKey(CommonTools.shal("0123456789"));
		StringBuilder json = new StringBuilder("{\"forward_type\":\"bind_ack\",\"body\":{\"uu_id\":\"" + uuid + "\",\"account_type\":\"ott_box\"}}");
		// Pads with spaces up to a multiple of 8; for "box-42" the JSON has 78 characters, so two
		// spaces make 80, ten 8-byte blocks.
		while (json.length() % 8 != 0) {
			json.append(' ');
		}
		// The Base64 form of the ciphertext becomes the QR code's text.
		return des.getEncBase64String(json.toString());
	}

	@Test
	public void scanningATvBoxBindsItToTheUser() throws Exception {
		FragmentCapture capture = openScanner();
		assertTrue(scan(capture, bindCode("box-42")).contains("亲，即将绑定卡拉开唱账号喔！"));
		// Polls until a register_weibo request arrives whose body carries the box's uu_id.
		assertTrue(AppRun.until(() -> server.last("user/register_weibo") != null && server.last("user/register_weibo").body.contains("box-42"), 5000));
		// The account_type from the payload reaches the request as "type".
		assertTrue(server.last("user/register_weibo").body.contains("\"type\":\"ott_box\""));
		assertTrue(AppRun.until(() -> "成功!您可以通过手机录制歌曲上传至卡拉开唱展示".equals(ShadowToast.getTextOfLatestToast()), 5000));
	}

	@Test
	public void aBoxBoundBeforeIsRefusedAndALinkOpensTheBrowser() throws Exception {
		FragmentCapture capture = openScanner();
		// Binding the same box twice is what makes the server refuse the second time.
		scan(capture, bindCode("box-7"));
		scan(capture, bindCode("box-7"));
		assertTrue(AppRun.until(() -> "绑定卡拉开唱账号失败，该卡拉开唱账号已绑定".equals(ShadowToast.getTextOfLatestToast()), 5000));

		// The dialog for a link shows the link itself, and confirming it starts a browser view of
		// it.
		assertTrue(scan(capture, "http://karaoke.example/event").contains("http://karaoke.example/event"));
		Intent browser = shadowOf(app).getNextStartedActivity();
		assertNotNull(browser);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://karaoke.example/event", browser.getDataString());
	}
}
