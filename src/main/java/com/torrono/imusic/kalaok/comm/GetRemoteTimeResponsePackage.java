/*
 * Turns a server time reply into a result code and a time string; with no data it falls back to a
 * locally formatted service time and result -1.
 */
package com.torrono.imusic.kalaok.comm;

import com.torrono.imusic.kalaok.controller.AppTools;
import com.torrono.imusic.kalaok.util.CommonTools;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 响应包体
 ****/
public class GetRemoteTimeResponsePackage
{
	/**
	 * Stays -1 when the no-arg constructor is used or the JSON fails to parse, and mCurTime then
	 * stays null.
	 */
	public int result = -1;
	public String mCurTime;
	
	public GetRemoteTimeResponsePackage()
	{
		
	}
	
	public GetRemoteTimeResponsePackage(String data)
	{
		init(data);
	}
	
	private void init(String data)
	{
		if (AppTools.isNull(data))
		{
			result = -1;
			mCurTime = CommonTools.dataFormat(CommonTools.getServiceCurTime());
			return;
		}
		
		try
		{
			JSONObject mJSONObject = new JSONObject(data);
			// Missing keys yield defaults: result 0 and an empty current_time string.
			result = mJSONObject.optInt("result");
			mCurTime = mJSONObject.optString("current_time");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
	
	
}
