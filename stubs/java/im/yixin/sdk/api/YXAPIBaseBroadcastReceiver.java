// Stand-in for the Yixin SDK's YXAPIBaseBroadcastReceiver: registers the app when Yixin announces its start.
package im.yixin.sdk.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import im.yixin.sdk.channel.YXMessageProtocol;

public abstract class YXAPIBaseBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		YXAPIFactory.createYXAPI(context, getAppId()).registerApp();
		onAfterYixinStart(new YXMessageProtocol());
	}

	protected abstract String getAppId();

	protected void onAfterYixinStart(YXMessageProtocol message) {
	}
}
