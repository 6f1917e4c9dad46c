// Stand-in for the Yixin SDK's YXAPIFactory: every request sent is kept in sent, where tests read it.
package im.yixin.sdk.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class YXAPIFactory {

	public static final List<BaseReq> sent = Collections.synchronizedList(new ArrayList<BaseReq>());

	public static IYXAPI createYXAPI(Context context, String appId) {
		return new IYXAPI() {
			public boolean registerApp() {
				return true;
			}

			public boolean sendRequest(BaseReq req) {
				sent.add(req);
				return true;
			}
		};
	}
}
