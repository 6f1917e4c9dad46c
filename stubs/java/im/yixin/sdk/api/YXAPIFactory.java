// Stand-in for the Yixin SDK's YXAPIFactory: every request sent is kept in sent, where tests read it, and Yixin
// answers it through the app's <package>.yxapi.YXEntryActivity.
package im.yixin.sdk.api;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class YXAPIFactory {

	public static final List<BaseReq> sent = Collections.synchronizedList(new ArrayList<BaseReq>());

	public static IYXAPI createYXAPI(final Context context, String appId) {
		return new IYXAPI() {
			public boolean registerApp() {
				return true;
			}

			public boolean sendRequest(BaseReq req) {
				sent.add(req);
				context.startActivity(new Intent().setClassName(context, context.getPackageName() + ".yxapi.YXEntryActivity")
						.putExtra(BaseYXEntryActivity.EXTRA_RESP_TYPE, req.getType()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				return true;
			}
		};
	}
}
