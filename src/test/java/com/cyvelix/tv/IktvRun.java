/*
 * Drives the app from its launch screen to the karaoke screen the way a user would, then waits for
 * that screen's data and login before handing it over. open is where every karaoke test begins.
 * next and signInPage each take one more step from an activity that has just started another: they
 * pull the pending intent with AppRun.awaitNext, so the screen under test is never started on its
 * own.
 */
package com.cyvelix.tv;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import com.tencent.weibo.webview.OAuthV2AuthorizeWebView;
import com.torrono.imusic.kalaok.util.Home;

import org.robolectric.RuntimeEnvironment;

/** The karaoke part as a user reaches it: the channel grid's karaoke tile opens Iktv, which logs the device in. */
final class IktvRun {

	/** From a later run's tab host to Iktv, with its works and activities shown and the user logged in. */
	static Iktv open() throws Exception {
		TVStationExplorer explorer = (TVStationExplorer) AppRun.start(AppRun.laterRun());
		// The launch ad is dismissed first. The 1.5 s run lets the tab host settle before the
		// channels tab, at index 1, is tapped.
		explorer.findViewById(R.id.ad_cancel_img).performClick();
		AppRun.run(1500);
		explorer.getTabHost().getTabWidget().getChildAt(1).performClick();
		AppRun.run(300);
		GridView channels = Tab_Channels.instance.getLocalActivityManager().getCurrentActivity().findViewById(R.id.channelgridview);
		// Clicks every tile named 唱K at its grid position. With no such tile nothing is clicked,
		// and the cast to Iktv below fails.
		for (int i = 0; i < explorer.channelList.size(); i++) {
			if ("唱K".equals(explorer.channelList.get(i).getName())) {
				channels.performItemClick(null, i, i);
			}
		}
		AppRun.startServices();
		final Iktv iktv = (Iktv) Tab_Channels.instance.getLocalActivityManager().getCurrentActivity();
		// Waits up to 15 s for both of today's lists to fill and for the Home singleton to report
		// a login.
		AppRun.until(() -> ((GridView) iktv.findViewById(R.id.iktv_today_gridview)).getCount() > 0
				&& ((android.widget.AdapterView<?>) iktv.findViewById(R.id.iktv_today_gallery)).getCount() > 0
				&& Home.getInstance(RuntimeEnvironment.getApplication()).getHomeModel().isLogin(), 15000);
		return iktv;
	}

	/** Runs until the activity starts the next screen, starts it with that intent and lets it load; returns it. */
	static Activity next(Activity from) throws Exception {
		Intent i = AppRun.awaitNext(from, 5000);
		assertNotNull(i);
		Activity a = AppRun.start(i);
		AppRun.startServices();
		AppRun.run(1000);
		return a;
	}

	/** Runs the Tencent weibo sign-in page the activity opened and hands its answer back, as the system would. */
	static void signInPage(Activity from) throws Exception {
		Intent page = AppRun.awaitNext(from, 5000);
		// Only the Tencent authorize page is accepted here; any other target fails the test.
		assertEquals(OAuthV2AuthorizeWebView.class.getName(), page.getComponent().getClassName());
		Activity signIn = AppRun.start(page);
		// Passes the sign-in page's result code and intent to from's result handling, as the
		// system does on finish. The intent must be the one from started for a result.
		shadowOf(from).receiveResult(page, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
	}
}
