// Stand-in for the Yixin SDK's BaseYXEntryActivity: the activity Yixin answers through; no Yixin app calls it here.
package im.yixin.sdk.api;

import android.app.Activity;

public abstract class BaseYXEntryActivity extends Activity {

	public abstract void onReq(BaseReq req);

	public abstract void onResp(BaseResp resp);

	protected abstract IYXAPI getIYXAPI();
}
