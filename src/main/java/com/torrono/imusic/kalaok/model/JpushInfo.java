/*
 * Reads push_type, push_title and push_content from a JSON string into three public fields; the
 * no-argument constructor leaves them null.
 */
package com.torrono.imusic.kalaok.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class JpushInfo implements Serializable
{
	private static final long serialVersionUID = 1L;

	//透传类型
	public String push_type;
	//推送通知栏标题
	public String push_title;
	//推送通知栏内容
	public String push_content;
	
	public JpushInfo()
	{
		
	}
	
	/**
	 * Invalid JSON leaves all three fields null, while a missing key gives an empty string.
	 */
	public JpushInfo(String transmitContent)
	{
		try
		{
			JSONObject json = new JSONObject(transmitContent);
			push_type = json.optString("push_type");
			push_title = json.optString("push_title");
			push_content = json.optString("push_content");
		} 
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
}
