/*
 * Navigation helpers that start activities and services through `Intent`s. The `appShowWindow`
 * methods open a screen on top of the caller, while the `showWindow` methods open it and then
 * finish the caller. Both families stop the `HomeInterface` light connection obtained through
 * `Home.getInstance`. The OnLogin variants check `HomeModel.isLogin`; when not logged in, they
 * open `LoginTypeActivity` instead, passing the target class name under "login_class_go". The
 * service helpers wrap start, stop, bind and unbind behind null guards.
 */
package com.torrono.imusic.kalaok.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;

import com.torrono.imusic.kalaok.activity.LoginTypeActivity;
import com.torrono.imusic.kalaok.activity.MainActivity;
import com.torrono.imusic.kalaok.controller.HomeInterface;

public class HomeView {

	public HomeView() {
	}
	
	public void appShowWindow(Activity activity, Class<?> cls)
	{
		appShowWindow(activity, cls, null);
	}
	/**
	 * Does nothing when the caller is already an instance of `cls`, except when `cls` is
	 * `MainActivity`. The light connection is stopped before the new activity starts, and the
	 * caller is not finished.
	 */
	public void appShowWindow(Activity activity, Class<?> cls, Bundle extras)
	{
		if ((activity == null) || (cls == null)) {
			return;
		}
		
		if (!cls.getName().equals(MainActivity.class.getName())
			&& activity.getClass().getName().equals(cls.getName())) {
			return;
		}
		
		Intent intent = new Intent(activity, cls);
		if (extras != null) {
			intent.putExtras(extras);
		}
		
		Home home = Home.getInstance(activity);
		HomeInterface hi = home.getHomeInterface();
		hi.stopLightConect();
		
		activity.startActivity(intent);
	}
	/**
	 * When not logged in, a fresh `Bundle` holding only the target name goes to the login screen.
	 * Both paths use `appShowWindow`, so the caller stays open.
	 */
	public void appShowWindowOnLogin(Activity activity, Class<?> cls)
	{
		if ((activity == null) || (cls == null)) {
			return;
		}
		
		if (!cls.getName().equals(MainActivity.class.getName())
			&& activity.getClass().getName().equals(cls.getName())) {
			return;
		}
		
		Home home = Home.getInstance(activity);
		HomeModel hm = home.getHomeModel();
		if (!hm.isLogin()) {
			Bundle data = new Bundle();
			data.putString("login_class_go", cls.getName());
			appShowWindow(activity, LoginTypeActivity.class, data);
		} else {
			appShowWindow(activity, cls);
		}
	}
	/**
	 * Like the two-argument form, but writes "login_class_go" into the given extras so the target
	 * name travels with the caller's data. `extras` must be non-null on that path.
	 */
	public void appShowWindowOnLogin(Activity activity, Class<?> cls, Bundle extras)
	{
		if ((activity == null) || (cls == null)) {
			return;
		}
		
		if (!cls.getName().equals(MainActivity.class.getName())
			&& activity.getClass().getName().equals(cls.getName())) {
			return;
		}
		
		Home home = Home.getInstance(activity);
		HomeModel hm = home.getHomeModel();
		if (!hm.isLogin()) {
			extras.putString("login_class_go", cls.getName());
			appShowWindow(activity, LoginTypeActivity.class, extras);
		} else {
			appShowWindow(activity, cls, extras);
		}
	}
	
	/**
	 * Replaces the current screen with `MainActivity`, then asks `Home` to start a "jpush" action
	 * with the given arguments.
	 */
	public void showMain(Activity aActivity) {
		showWindow(aActivity, MainActivity.class);
		
        Home home = Home.getInstance(aActivity);
        home.startAction("jpush", 1, "remind", "提示用户");
	}
	
	public void showWindow(Activity aActivity, Class<?> cls) {
		showWindow(aActivity, cls, null);
	}
	
	/**
	 * Unlike `appShowWindow`, the class match here ignores case and has no `MainActivity`
	 * exception. The steps run in this order: start the new activity, stop the light connection,
	 * hide the progress view, finish the caller, then request garbage collection.
	 */
	public void showWindow(Activity aActivity, Class<?> cls, Bundle extras) {
		if ((aActivity == null) || (cls == null)) {
			return;
		}
		
		if (aActivity.getClass().getName().equalsIgnoreCase(cls.getName())) {
			return;
		}
		
		Intent intent = new Intent(aActivity, cls);
		if (extras != null) {
			intent.putExtras(extras);
		}
		aActivity.startActivity(intent);
		
		Home home = Home.getInstance(aActivity);
		HomeInterface iif = home.getHomeInterface();
		iif.stopLightConect();
		
		CommonUI.hideProgressView();
		
		aActivity.finish();
		System.gc();
	}
	
	/**
	 * Puts the caller's class name under "app_class_back" in the intent. It also stores the same
	 * `Bundle` through `writeGrobalParam`, keyed by the target class name, so the value can be
	 * read from either place. The caller is then finished, as in `showWindow`.
	 */
	public void showNextWindow(Activity aActivity, Class<?> cls) {
		if ((aActivity == null) || (cls == null)) {
			return;
		}
		
		if (aActivity.getClass().getName().equalsIgnoreCase(cls.getName())) {
			return;
		}
		
		Intent intent = new Intent(aActivity, cls);
		Bundle extras = new Bundle();
		extras.putString("app_class_back", aActivity.getClass().getName());
		intent.putExtras(extras);
		
		Home home = Home.getInstance(aActivity);
		HomeModel hm = home.getHomeModel();
		hm.writeGrobalParam(aActivity, cls.getName(), extras);
		
		aActivity.startActivity(intent);
		
		HomeInterface iif = home.getHomeInterface();
		iif.stopLightConect();
		
		CommonUI.hideProgressView();
		
		aActivity.finish();
		System.gc();
	}

	/**
	 * When not logged in, it redirects through `appShowWindow`, which keeps the caller open. When
	 * logged in, `showWindow` replaces the caller.
	 */
	public void showWindowOnLogin(Activity aActivity, Class<?> cls) {
		if ((aActivity == null) || (cls == null)) {
			return;
		}
		
		if (aActivity.getClass().getName().equalsIgnoreCase(cls.getName())) {
			return;
		}
		
		Home home = Home.getInstance(aActivity);
		HomeModel hm = home.getHomeModel();
		if (!hm.isLogin()) {
			Bundle data = new Bundle();
			data.putString("login_class_go", cls.getName());
			appShowWindow(aActivity, LoginTypeActivity.class, data);
		} else {
			showWindow(aActivity, cls);
		}
	}

	/**
	 * `extras` must be non-null when not logged in, since the target name is written into it.
	 */
	public void showWindowOnLogin(Activity aActivity, Class<?> cls, Bundle extras) {
		if ((aActivity == null) || (cls == null)) {
			return;
		}
		
		if (aActivity.getClass().getName().equalsIgnoreCase(cls.getName())) {
			return;
		}
		
		Home home = Home.getInstance(aActivity);
		HomeModel hm = home.getHomeModel();
		if (!hm.isLogin()) {
			extras.putString("login_class_go", cls.getName());
			appShowWindow(aActivity, LoginTypeActivity.class, extras);
		} else {
			showWindow(aActivity, cls, extras);
		}
	}

	/**
	 * Starts the service without extras; null `context` or `cls` is ignored.
	 */
	public void startService(Context context, Class<?> cls) {
		if ((context == null) || (cls == null)) {
			return;
		}
		Intent intent = new Intent(context, cls);
		
		context.startService(intent);
	}
	public void startService(Context context, Class<?> cls, Bundle extras) {
		if ((context == null) || (cls == null)) {
			return;
		}
		
		Intent intent = new Intent(context, cls);
		if (extras != null) {
			intent.putExtras(extras);
		}
		
		context.startService(intent);
	}
	public void stopService(Context context, Class<?> cls) {
		if ((context == null) || (cls == null)) {
			return;
		}
		Intent intent = new Intent(context, cls);
		
		context.stopService(intent);
	}
	
	/**
	 * `BIND_AUTO_CREATE` creates the service if needed for as long as the binding lasts.
	 */
	public void bindService(Context context, Class<?> cls, ServiceConnection conn) {
		if ((context == null) || (cls == null)) {
			return;
		}
		Intent intent = new Intent(context, cls);
		
		context.bindService(intent, conn, Context.BIND_AUTO_CREATE);
	}
	/**
	 * Ignores a null `context` or `conn`; otherwise it unbinds `conn` from the `context`.
	 */
	public void unbindService(Context context, ServiceConnection conn) {
		if ((context == null) || (conn == null)) {
			return;
		}
		
		context.unbindService(conn);
	}
}
