// Stand-in for JPush's CustomPushNotificationBuilder: a notification style from a layout; nothing shows it here.
package cn.jpush.android.api;

import android.content.Context;

public class CustomPushNotificationBuilder extends BasicPushNotificationBuilder {

	public int layoutIconDrawable;
	public String developerArg0;

	/**
	 * The layout and view ids are dropped here; JPush keeps them to lay out the notification.
	 */
	public CustomPushNotificationBuilder(Context context, int layout, int iconId, int titleId, int textId) {
		super(context);
	}
}
