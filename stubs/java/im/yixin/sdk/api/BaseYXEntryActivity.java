// Stand-in for the Yixin SDK's BaseYXEntryActivity: the activity Yixin answers through. The Yixin stand-in
// (YXAPIFactory) starts it after a share, and it hands the answer (sent, errCode 0) to onResp.
package im.yixin.sdk.api;

import android.app.Activity;
import android.os.Bundle;

public abstract class BaseYXEntryActivity extends Activity {

	/** The type of the request Yixin answers (1: a sent message). */
	static final String EXTRA_RESP_TYPE = "yx_resp_type";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent().getIntExtra(EXTRA_RESP_TYPE, 0) == 1) {
			onResp(new SendMessageToYX.Resp());
		}
	}

	public abstract void onReq(BaseReq req);

	public abstract void onResp(BaseResp resp);

	protected abstract IYXAPI getIYXAPI();
}
