package com.cyvelix.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.EditText;
import android.widget.GridView;

import com.cyvelix.service.PedometerService;
import com.cyvelix.sixroom.Firstview;
import com.cyvelix.weibo.activity.GetMessageActivity;
import com.cyvelix.weibo.activity.WeiboActivity;
import com.tencent.weibo.api.TAPI;
import com.tencent.weibo.oauthv2.OAuthV2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

import stubs.server.Portal;
import stubs.server.StubServer;

/** A17 web pages, A18 shares, A20 six-room name, A21 the live tab, More_Control, and the update download. */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {

	private StubServer server;
	private TVStationExplorer explorer;
	private android.app.Application app;

	@Before
	public void setUp() throws Exception {
		server = AppRun.server();
		server.forget();
		Portal.reset();
		app = RuntimeEnvironment.getApplication();
		explorer = (TVStationExplorer) AppRun.start(AppRun.laterRun());
		explorer.findViewById(R.id.ad_cancel_img).performClick();
		AppRun.run(1500);
	}

	@After
	public void tearDown() {
		AppRun.stopServices();
		Portal.latestVersion = null;
	}

	private Activity channelTile(String name) throws Exception {
		explorer.getTabHost().getTabWidget().getChildAt(1).performClick();
		AppRun.run(300);
		GridView channels = (GridView) Tab_Channels.instance.getLocalActivityManager().getCurrentActivity().findViewById(R.id.channelgridview);
		for (int i = 0; i < explorer.channelList.size(); i++) {
			if (name.equals(explorer.channelList.get(i).getName())) {
				channels.performItemClick(null, i, i);
			}
		}
		AppRun.run(300);
		return Tab_Channels.instance.getLocalActivityManager().getCurrentActivity();
	}

	@Test
	public void skyPiePageCountsShakesForItsPedometer() throws Exception {
		// the phone has an accelerometer
		SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = org.robolectric.shadows.ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sm).addSensor(accelerometer);
		Womovie_web web = (Womovie_web) channelTile("天上掉馅饼");
		assertEquals("天上掉馅饼", explorer.title);
		assertTrue(shadowOf(web.webView).getLastLoadedUrl().endsWith("/ugc/activity/skypie/index.jsp"));
		AppRun.startServices();
		// the first reading only sets the baseline
		for (int i = 0; i <= 3; i++) {
			Thread.sleep(60);
			shadowOf(sm).sendSensorEventToListeners(org.robolectric.shadows.SensorEventBuilder.newBuilder(accelerometer, new float[] { i % 2 == 0 ? 20 : -20, 0, 0 }).build());
		}
		assertTrue(web.Pedometer(), web.Pedometer().endsWith("#$#3"));
	}
}
