/*
 * Checks the karaoke entry: opening Iktv from the launcher, the SDK login or register requests it
 * makes, and each tile or grid item starting the right screen. Every navigation goes through next,
 * which waits for the intent Iktv starts, and opens, which checks the target class, starts it with
 * its services and requires a non-empty content view. setUp clears the stub server's request log,
 * so the null checks on server.last mean this test made no such request. The second test clears
 * the log again after opening, so only requests caused by registeApp are seen.
 */
package com.cyvelix.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.GridView;

import com.torrono.imusic.kalaok.activity.LoginTypeActivity;
import com.torrono.imusic.kalaok.activity.MainActivity;
import com.torrono.imusic.kalaok.activity.N_MvPatternAct;
import com.torrono.imusic.kalaok.activity.N_MvPlayActivity;
import com.torrono.imusic.kalaok.activity.PopularizeHomeAct;
import com.torrono.imusic.kalaok.activity.SongListActivity;
import com.torrono.imusic.kalaok.activity.WorksPlayActivity;
import com.torrono.imusic.kalaok.application.AckInterface;
import com.torrono.imusic.kalaok.util.Home;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.Karaoke;
import stubs.server.StubServer;

/** The karaoke tile of the channel grid opens Iktv, which logs in through the SDK entry, shows the server's items and opens the karaoke screens. */
@RunWith(RobolectricTestRunner.class)
public class KaraokeEntryTest {

	private StubServer server;
	private Context app;

	@Before
	public void setUp() throws Exception {
		server = AppRun.server();
		server.forget();
		Karaoke.reset();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		Sing.done();
	}

	/** From the launcher to the channel grid's karaoke tile, as a user goes; its MVs shown too. */
	private Iktv openIktv() throws Exception {
		// Waits up to 15 s for the MV grid to get a non-empty adapter before the Iktv screen is
		// handed back.
		Iktv iktv = IktvRun.open();
		AppRun.until(() -> shown(iktv, R.id.iktv_mv_gridview), 15000);
		return iktv;
	}

	private static boolean shown(Activity a, int list) {
		// False both while the adapter is still unset and while it holds no items, so a grid that
		// is set but empty keeps the wait going.
		AdapterView<?> v = (AdapterView<?>) a.findViewById(list);
		return v.getAdapter() != null && v.getAdapter().getCount() > 0;
	}

	private Intent next(Activity from) throws Exception {
		Intent i = AppRun.awaitNext(from, 3000);
		// Failing here names a screen that never started, rather than a NullPointerException
		// further on.
		assertNotNull(i);
		return i;
	}

	/** The screen the intent names opens with its layout; returns it. */
	private Activity opens(Intent intent, Class<?> screen) throws Exception {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		Activity a = AppRun.start(intent);
		// Services the new screen asks to start are run too, and the looper gets 1.5 s so layouts
		// and first requests settle before the content check.
		AppRun.startServices();
		AppRun.run(1500);
		assertTrue(screen.getSimpleName(), ((android.view.ViewGroup) a.findViewById(android.R.id.content)).getChildCount() > 0);
		return a;
	}

	@Test
	public void karaokeTileOpensIktvWithServerItemsAndScreens() throws Exception {
		Iktv iktv = openIktv();
		String shown = AppRun.texts(iktv.getWindow().getDecorView());
		// The screen's texts are the failure message, so a miss shows what Iktv displayed.
		assertTrue(shown, shown.contains("Moon River") && shown.contains("City Lights"));
		// an unknown device fails to log in, so it registers
		assertNotNull(server.last("user/login_on"));
		assertNotNull(server.last("user/register_weibo"));
		// Without a successful login no player info is queried;
		// registeredDeviceLogsInAndQueriesPlayer checks the other side.
		assertNull(server.last("user/query_player_info"));

		((GridView) iktv.findViewById(R.id.iktv_today_gridview)).performItemClick(null, 0, 0);
		Intent works = next(iktv);
		assertNotNull(works.getStringExtra("key_works_id"));
		opens(works, WorksPlayActivity.class);
		assertNotNull(server.last("works/"));

		iktv.findViewById(R.id.iktv_mv_btn).performClick();
		((GridView) iktv.findViewById(R.id.iktv_mv_gridview)).performItemClick(null, 0, 0);
		Intent mv = next(iktv);
		assertNotNull(mv.getStringExtra("mv_url"));
		opens(mv, N_MvPlayActivity.class);

		iktv.findViewById(R.id.iktv_mv_image).performClick();
		opens(next(iktv), N_MvPatternAct.class);

		iktv.findViewById(R.id.iktv_mv_menu_3).performClick();
		Intent record = next(iktv);
		assertEquals(23, record.getIntExtra("MENU_KEY", 0));
		opens(record, MainActivity.class);

		iktv.findViewById(R.id.iktv_mv_menu_4).performClick();
		Intent zone = next(iktv);
		assertEquals(22, zone.getIntExtra("MENU_KEY", 0));
		// Which screen the zone tile opens depends on the stored login state, so the expected
		// class is read from Home at this point rather than fixed.
		opens(zone, Home.getInstance(app).getHomeModel().isLogin() ? MainActivity.class : LoginTypeActivity.class);

		iktv.findViewById(R.id.iktv_mv_menu_2).performClick();
		opens(next(iktv), SongListActivity.class);

		AdapterView<?> gallery = (AdapterView<?>) iktv.findViewById(R.id.iktv_today_gallery);
		assertTrue(gallery.getAdapter().getCount() > 0);
		// The first tap on a gallery item only asks for verification; the screen itself opens on
		// the later tap, after activation.
		gallery.performItemClick(null, 0, 0);
		// a public activity asks the user to verify first
		assertTrue(AppRun.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.edt_key) != null, 10000));
		android.app.Dialog verify = ShadowDialog.getLatestDialog();
		((android.widget.EditText) verify.findViewById(R.id.edt_key)).setText("Ann");
		((android.widget.EditText) verify.findViewById(R.id.edt_value)).setText("13800000009");
		verify.findViewById(R.id.tv_sure).performClick();
		assertTrue(AppRun.until(() -> server.last("activity_module/activate_user") != null, 10000));
		// Gives the activation reply time to be handled before the gallery is tapped again.
		AppRun.run(500);
		gallery.performItemClick(null, 0, 0);
		opens(next(iktv), PopularizeHomeAct.class);
	}

	@Test
	public void registeredDeviceLogsInAndQueriesPlayer() throws Exception {
		openIktv();
		// Clears the log after opening, so the login seen below is the one registeApp causes.
		server.forget();
		AckInterface.getInstance().registeApp("sdfsdkjafhkasjdfhkjashf");
		AppRun.until(() -> server.last("user/query_player_info") != null, 10000);
		assertNotNull(server.last("user/login_on"));
		assertNull(server.last("user/register_weibo"));
		assertNotNull(server.last("user/query_player_info"));
	}
}
