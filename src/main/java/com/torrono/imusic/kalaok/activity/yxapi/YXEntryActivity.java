/*
 * Receives Yixin SDK callbacks and reports the outcome of a share as a toast. onReq and onResp
 * both call showUI, handle only type 1 (a send-message request or response), and then finish, so
 * the activity never stays on screen. getIYXAPI supplies the API object the base class works with.
 */
package com.torrono.imusic.kalaok.activity.yxapi;

import android.widget.TextView;
import android.widget.Toast;

import im.yixin.sdk.api.BaseReq;
import im.yixin.sdk.api.BaseResp;
import im.yixin.sdk.api.BaseYXEntryActivity;
import im.yixin.sdk.api.IYXAPI;
import im.yixin.sdk.api.SendMessageToYX;
import im.yixin.sdk.api.YXAPIFactory;

public class YXEntryActivity extends BaseYXEntryActivity
{
	
	@Override
	public void onReq( BaseReq req )
	{
		showUI();
		
		switch( req.getType() )
		{
			case 1:
			{
				SendMessageToYX.Req r = (SendMessageToYX.Req) req;
				Toast.makeText( this, r.message.title, Toast.LENGTH_LONG ).show();
			}
				break;
		}
		
		finish();
	}
	
	@Override
	public void onResp( BaseResp resp )
	{
		showUI();
		
		switch( resp.getType() )
		{
			case 1:
			{
				SendMessageToYX.Resp r = (SendMessageToYX.Resp) resp;
				// The error code picks the toast: 0 success, -2 user cancelled, -1 share failed,
				// -3 send failed. Any other code shows nothing.
				switch( r.errCode )
				{
					case 0:
						Toast.makeText( this, "耶! 易信分享成功", Toast.LENGTH_LONG ).show();
						break;
					case -2:
						Toast.makeText( this, "用户取消", Toast.LENGTH_LONG ).show();
						break;
					case -1:
						Toast.makeText( this, "分享失败", Toast.LENGTH_LONG ).show();
						break;
					case -3:
						Toast.makeText( this, "发送失败", Toast.LENGTH_LONG ).show();
						break;
				}
			}
				break;
		}
		
		finish();
	}
	
	@Override
	protected IYXAPI getIYXAPI()
	{
		return YXAPIFactory.createYXAPI( this, "YOUR_YIXIN_APP_ID" );
	}
	
	private void showUI()
	{
		finish();
		TextView tv = new TextView( this );
		tv.setText( "测试" );
		setContentView( tv );
	}
}
