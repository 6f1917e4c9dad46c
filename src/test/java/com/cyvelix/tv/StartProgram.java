/*
 * Drives the app from its launcher screen the way a user would and reports where it ends up. It
 * follows at most five screen handovers. On the first-run guide it pages to the end and taps the
 * start button. It then lets the front screen settle for three seconds and prints its texts. On
 * the tab host it closes any ad overlay and visits every tab from the last to the first. Finally
 * it draws the front window into a bitmap and writes it as a PNG.
 */
package com.cyvelix.tv;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;


import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start of the program (not a test: surefire's default includes skip it). Run it with
 * mvn -q test -Dtest=StartProgram -Dsurefire.failIfNoSpecifiedTests=false
 * It starts the stand-in server, launches the launcher activity by the manifest's MAIN/LAUNCHER
 * intent, follows the splash to the screen it hands over to, prints that screen's class and texts,
 * and saves target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {

	@Test
	public void start() throws Exception {
		AppRun.server();
		Activity screen = AppRun.launch();
		System.out.println("started: " + screen.getClass().getName());
		// Five hops bound the walk, so a chain of screens that keeps handing over cannot run on
		// forever. A null from awaitNext means the screen started nothing within 15 s, and that
		// ends the walk early.
		for (int step = 0; step < 5; step++) {
			if (screen instanceof GuideActivity) {
				// the user swipes to the guide's last page and taps its button
				android.support.v4.view.ViewPager pager = screen.findViewById(R.id.guide_pager);
				pager.setCurrentItem(pager.getAdapter().getCount() - 1);
				AppRun.run(200);
				screen.findViewById(R.id.guide_start).performClick();
			}
			Intent next = AppRun.awaitNext(screen, 15000);
			if (next == null) {
				break;
			}
			screen = AppRun.start(next);
			System.out.println("then: " + screen.getClass().getName());
		}
		AppRun.run(3000);
		View decor = screen.getWindow().getDecorView();
		System.out.println("screen in front: " + screen.getClass().getName());
		System.out.println("texts: " + AppRun.texts(decor));
		if (screen instanceof TVStationExplorer) {
			TVStationExplorer explorer = (TVStationExplorer) screen;
			View close = explorer.findViewById(R.id.ad_cancel_img);
			if (close.isShown()) {
				// a later run shows the ad overlay first; the user closes it
				close.performClick();
				AppRun.run(1000);
			}
			// Tabs are clicked from index 3 down to 0, so the run ends on the first tab. The same
			// decor view is reread after each click because the tab host swaps its content inside
			// that one window.
			for (int tab = 3; tab >= 0; tab--) {
				explorer.getTabHost().getTabWidget().getChildAt(tab).performClick();
				AppRun.run(1500);
				System.out.println("tab " + tab + " " + explorer.getTabHost().getCurrentTabTag() + ": " + AppRun.texts(decor));
			}
		}
		// The bitmap takes the decor view's laid-out size, which follows the 360 by 640 dp screen
		// set by the @Config qualifier. NATIVE graphics mode lets draw() put real pixels into it.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File png = new File("target/screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + png.getAbsolutePath());
	}
}
