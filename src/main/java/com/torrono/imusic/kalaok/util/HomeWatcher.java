/*
 * Watches for the system closing its dialogs and turns the broadcast's reason into listener calls:
 * "homekey" calls onHomePressed and "recentapps" calls onHomeLongPressed. startWatch and stopWatch
 * register and unregister one receiver on the context given at construction.
 */
package com.torrono.imusic.kalaok.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Tells a listener when the Home key is pressed or long pressed, from the system's
 * ACTION_CLOSE_SYSTEM_DIALOGS broadcast and its "reason" extra.
 */
public class HomeWatcher {

	public interface OnHomePressedListener {
		public void onHomePressed();

		public void onHomeLongPressed();
	}

	private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
	private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
	private static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";

	private Context mContext;
	private OnHomePressedListener mListener;
	private InnerRecevier mRecevier;

	public HomeWatcher(Context context) {
		mContext = context;
	}

	public void setOnHomePressedListener(OnHomePressedListener listener) {
		mListener = listener;
	}

	//开始监听
	public void startWatch() {
		// The null check keeps a second startWatch from registering the receiver twice.
		if (mRecevier == null) {
			mRecevier = new InnerRecevier();
			mContext.registerReceiver(mRecevier, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		}
	}

	//停止监听
	public void stopWatch() {
		if (mRecevier != null) {
			// Clearing the field lets startWatch register again; stopWatch must run before the
			// context is destroyed, since the receiver stays registered until then.
			mContext.unregisterReceiver(mRecevier);
			mRecevier = null;
		}
	}

	private class InnerRecevier extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
			// Broadcasts with no reason or another reason are ignored, as are all broadcasts while
			// no listener is set.
			if (mListener == null || reason == null) {
				return;
			}
			if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason)) {
				mListener.onHomePressed();
			} else if (SYSTEM_DIALOG_REASON_RECENT_APPS.equals(reason)) {
				mListener.onHomeLongPressed();
			}
		}
	}
}
