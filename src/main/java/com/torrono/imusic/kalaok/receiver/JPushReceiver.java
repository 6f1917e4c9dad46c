/*
 * Turns JPush custom messages into a system notification that opens StartActivity. onReceive acts
 * only on ACTION_MESSAGE_RECEIVED and passes the message JSON to createNotification. That method
 * parses the JSON into JpushInfo, then parses its push_content again into JpushContainsInfo. Both
 * objects ride along as extras on the launch intent.
 */
package com.torrono.imusic.kalaok.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.torrono.imusic.kalaok.activity.R;
import com.torrono.imusic.kalaok.activity.StartActivity;
import com.torrono.imusic.kalaok.model.JpushContainsInfo;
import com.torrono.imusic.kalaok.model.JpushInfo;

public class JPushReceiver extends BroadcastReceiver {

	public static boolean RECEIVED = false;

	public JPushReceiver() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction()))
			createNotification(context, intent.getExtras().getString(JPushInterface.EXTRA_MESSAGE));
	}

	private void createNotification(Context con,String json)
	{
		JpushInfo jpushInfo = new JpushInfo(json);
		JpushContainsInfo jpushContainsInfo = new JpushContainsInfo(jpushInfo.push_content);

		NotificationManager m =	(NotificationManager)con.getSystemService(Context.NOTIFICATION_SERVICE);
		// create new notification
		Notification n = new Notification(R.drawable.ack_app,con.getResources().getString(R.string.ack_app_name),System.currentTimeMillis());

		Intent jpushIntent = new Intent(con,StartActivity.class);
		jpushIntent.setAction(Intent.ACTION_MAIN);
		jpushIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		// The launcher action, category and these flags bring an existing app task to the front
		// with StartActivity on top, rather than starting a second stack. NEW_TASK is needed
		// because the start comes from a receiver, not an activity.
		jpushIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		// putExtra only accepts these objects as Serializable or Parcelable, so both model classes
		// must stay one of those.
		jpushIntent.putExtra("JpushInfo", jpushInfo);
		jpushIntent.putExtra("JpushContainsInfo",jpushContainsInfo);
		// Every message uses the same request code and notification ID, and FLAG_UPDATE_CURRENT
		// replaces the extras of the existing PendingIntent. Each new push therefore overwrites
		// the previous notification and its payload instead of stacking.
		PendingIntent contentIntent = PendingIntent.getActivity(con,R.string.ack_app_name, jpushIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		n.defaults |= Notification.DEFAULT_VIBRATE;
		n.flags |= Notification.FLAG_AUTO_CANCEL;
		n.setLatestEventInfo(con,jpushInfo.push_title,jpushContainsInfo.m_pushMeassage,contentIntent);
		// send the notification using the R.string.ack_app_name as the ID
		m.notify(R.string.ack_app_name, n);
	}

}
