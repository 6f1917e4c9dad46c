/*
 * Receives two custom broadcasts and forwards them as HTTP requests through Home's interface,
 * passing itself as the response listener. ACTION_STATISTICS carries a StatisticsInfo extra. Its
 * page list and its action list are each sent in a separate request, only when non-empty, with the
 * same user, device, store and platform values. ACTION_FLITER carries a command ID and string
 * content, which go to postLightHttp.
 */
package com.torrono.imusic.kalaok.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torrono.imusic.kalaok.comm.OnHttpResponseListener;
import com.torrono.imusic.kalaok.model.StatisticsInfo;
import com.torrono.imusic.kalaok.util.Home;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广播接收器 <br>
 * 作用：发送统计信息 <br>
 * 功能 <br>
 * 1.接收统计广播，发送统计信息 <br>
 * 2.接收过滤广播，发送对应的请求 <br>
 * 
 */
public class StatisticsReceiver extends BroadcastReceiver implements
		OnHttpResponseListener {
	/**
	 * Senders must use these exact action strings and extra keys, or the branches below will not
	 * match or will find no data.
	 */
	public static final String STATISTICS_DATA = "StatisticsData";
	public static final String ACTION_STATISTICS = "com.torrono.ack.statistics";
	public static final String ACTION_FLITER = "com.torrono.ack.fliter";
	public static final String ACTION_CMD = "action_cmd";
	public static final String ACTION_CONTENT = "action_content";
	/**
	 * 接收广播，发送统计信息
	 * 
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if(action.equals(ACTION_STATISTICS)){
			StatisticsInfo statiInfo = (StatisticsInfo) intent
					.getSerializableExtra(STATISTICS_DATA);
			// Both lists are dereferenced without checks, so a sender must always include the
			// StatisticsData extra with both lists present, empty if unused.
			if (statiInfo.mStatiPageList.size() > 0) {
				Home.getInstance(context)
						.getHomeInterface()
						.statisticsPage(context, statiInfo.mStatiPageList,
								statiInfo.user_id, statiInfo.dev_id,
								statiInfo.store_code, statiInfo.platform, this);
			}
			if (statiInfo.mStatiActionList.size() > 0) {
				Home.getInstance(context)
						.getHomeInterface()
						.statisticsAction(context, statiInfo.mStatiActionList,
								statiInfo.user_id, statiInfo.dev_id,
								statiInfo.store_code, statiInfo.platform, this);
			}
		}else if(action.equals(ACTION_FLITER)){
			// -1 is the default when ACTION_CMD is absent and means no request is sent, so -1 can
			// never serve as a real command ID.
			int cmdActionId = intent.getIntExtra(ACTION_CMD, -1);
			if(cmdActionId != -1){
				String content = intent.getStringExtra(ACTION_CONTENT);
				Home.getInstance(context).getHomeInterface().postLightHttp(cmdActionId, content, null, this);
			}
		}
	}

	@Override
	public void onHttpRespondContent(int cmd, int httpRespondCode,
			String content, Header[] headers, Object object) {
		// result stays -1 if content is not valid JSON, and optInt gives 0 when the key is
		// missing.
		int result = -1;
		try {
			JSONObject jsonObject = new JSONObject(content);
			result = jsonObject.optInt("result");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onException(int cmd, Exception e, Object obj) {

	}
}
