/*
 * Static helpers for the player screens: orientation checks and requests, the fullscreen window
 * flag, layout inflation and sizing a view through its layout params. Sizing either fills the
 * parent or takes the screen width and scales the height by a ratio. getScreenHeight reads the
 * application's display metrics, so it needs no context.
 */
package com.cyvelix.player.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.cyvelix.tv.PushApplication;

/**
 * 播放器界面工具：横竖屏、全屏、控件尺寸和布局加载。
 */
public class UIsPlayerLibs {

	public static boolean isLandscape(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	public static View inflate(Context context, int layout, ViewGroup root) {
		return LayoutInflater.from(context).inflate(layout, root);
	}

	public static View inflate(Context context, int layout, ViewGroup root, boolean attachToRoot) {
		return LayoutInflater.from(context).inflate(layout, root, attachToRoot);
	}

	/** Lets the view fill its parent. */
	public static void zoomViewFull(View view) {
		setSize(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	/** Gives the view the screen width and the height that keeps the w:h ratio. */
	public static void zoomView(int w, int h, View view) {
		int width = view.getResources().getDisplayMetrics().widthPixels;
		// Integer math, so 16:9 on a 1080 px wide screen gives 1080 * 9 / 16 = 607 px, rounded
		// down.
		setSize(view, width, width * h / w);
	}

	private static void setSize(View view, int width, int height) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		// A view not yet in a layout has no params, so plain ViewGroup params are created;
		// setLayoutParams then applies the size either way.
		if (lp == null) {
			lp = new ViewGroup.LayoutParams(width, height);
		}
		lp.width = width;
		lp.height = height;
		view.setLayoutParams(lp);
	}

	public static void fullScreen(Activity activity) {
		// Adding FLAG_FULLSCREEN hides the status bar for this window, and notFullScreen clears
		// the same flag.
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	public static void notFullScreen(Activity activity) {
		activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	public static void screenPortrait(Activity activity) {
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	public static void screenLandscape(Activity activity) {
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}

	public static int getScreenHeight() {
		return PushApplication.getApplication().getResources().getDisplayMetrics().heightPixels;
	}
}
