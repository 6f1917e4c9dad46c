/*
 * Whether the main screen exists is judged by TVStationExplorer.instance, and the JPush message
 * and extra text are copied under "message" and "extra" into whichever intent is used.
 */
package com.cyvelix.tv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

/**
 * JPush custom message: a running app gets it as Tab_Home's broadcast, otherwise Loading starts with it.
 */
public class PushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		boolean running = TVStationExplorer.instance != null;
		// NEW_TASK is required because a receiver's Context is not an activity.
		Intent out = running ? new Intent(Tab_Home.actionJpush) : new Intent(context, Loading.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		out.putExtra("message", intent.getStringExtra(JPushInterface.EXTRA_MESSAGE)).putExtra("extra", intent.getStringExtra(JPushInterface.EXTRA_EXTRA));
		if (running) {
			context.sendBroadcast(out);
		} else {
			context.startActivity(out);
		}
	}
}
