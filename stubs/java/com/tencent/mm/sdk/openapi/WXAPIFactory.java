// Stand-in for the old WeChat SDK's WXAPIFactory: WeChat counts as present only once a test has set an account.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WXAPIFactory {

	/** The signed-in WeChat account; set by tests. While null, every answer is a cancel. */
	public static String account;

	/** Every request the app sent to WeChat, where tests read it. */
	public static final List<BaseReq> sent = Collections.synchronizedList(new ArrayList<BaseReq>());

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			public boolean registerApp(String id) {
				return true;
			}

			public boolean sendReq(BaseReq req) {
				sent.add(req);
				return true;
			}

			public boolean isWXAppInstalled() {
				return account != null;
			}

			public boolean isWXAppSupportAPI() {
				return account != null;
			}

			/** Answers OK when an account is set, otherwise as cancelled by the user. */
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null) {
					return false;
				}
				// The intent is not read: any intent gets a response and never onReq, where the
				// WeChat SDK decodes what the intent carries.
				BaseResp resp = new BaseResp();
				resp.errCode = account != null ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL;
				handler.onResp(resp);
				return true;
			}
		};
	}
}
