/*
 * Hands the intent that started this activity to the WeChat SDK, which calls back into onReq or
 * onResp. A response's error code becomes a long toast, and each step, along with whether the
 * client is installed and supports the API, is appended with a timestamp to a text file by save.
 * onCreate closes the activity as soon as the intent is handled.
 */
package com.cyvelix.tv.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.cyvelix.tv.R;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{
	IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);

		boolean isInstalledWeather = api.isWXAppInstalled();
		boolean isSupport = api.isWXAppSupportAPI();
		// Passes the launching intent to the SDK with this activity as the handler, so the SDK
		// routes it to onReq or onResp below.
		api.handleIntent(getIntent(), this);
	    
		save("第十二步  是否安装客户端 "+isInstalledWeather);
		save("第十三步   是否支持"+isSupport);
		// The activity closes right after handling, so it never stays on screen.
		finish();
	}

	@Override
	protected void onNewIntent(Intent intent){
		super.onNewIntent(intent);
		// setIntent comes first so that getIntent returns the new intent; without it the old
		// intent would be handled again.
		setIntent(intent);
		api.handleIntent(getIntent(), this);

	}

	@Override
	public void onReq(BaseReq req){
		save("第十一步   "+req.getType());
	}

	@Override
	public void onResp(BaseResp resp){
		save("第十步   "+resp.errStr);
		int result = 0;

		// Picks a string resource for the result; any code other than the three listed shows the
		// unknown-error text.
		switch (resp.errCode)
		{
		case BaseResp.ErrCode.ERR_OK:
			result = R.string.errcode_success;
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = R.string.errcode_cancel;
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = R.string.errcode_deny;
			break;
		default:
			result = R.string.errcode_unknown;
			break;
		}

		Toast.makeText(this, result, Toast.LENGTH_LONG).show();
	}

	
	
	/**
	 * Appends a timestamped entry to north.txt at the root of external storage, creating the file
	 * if needed. When storage is not mounted it writes nothing, and any exception is printed and
	 * logged rather than thrown.
	 */
	public static void save(String result) {
		try {
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				File myCaptureFile = new File(Environment
						.getExternalStorageDirectory() + "/north.txt");
				if (!myCaptureFile.exists()) {

					myCaptureFile.createNewFile();
				}
				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss > ");

				java.util.Date curDate = new Date(System.currentTimeMillis());

				// The leading newline puts each entry on its own line, with the time and the " > "
				// separator before the message.
				String date = "\n" + formatter.format(curDate);
				// The true argument opens the file in append mode, so earlier entries are kept.
				FileOutputStream fos = new FileOutputStream(myCaptureFile, true);
				fos.write(date.getBytes());
				fos.write(result.getBytes());
				fos.flush();
				fos.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("UI", "-----写入日志异常------");
		}
	}
	
	
}
