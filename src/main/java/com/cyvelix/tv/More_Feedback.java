package com.cyvelix.tv;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.cyvelix.net.NetworkProber;
import com.cyvelix.util.HttpThread;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class More_Feedback extends Activity
{
	public static final String TAG = "More_Feedback";
	Button submit;
	EditText edt;
	private String feedURL = "http://203.0.113.11/lntvclient/android/MessageFeedBack?code=FEEDBACK_CODE&phonenumber=";
	/**
	 * Index t of cb matches index t of cbid; both hold eight entries.
	 */
	CheckBox cb[] = new CheckBox[8];
	int cbid[] = { R.id.more_cb1, R.id.more_cb2, R.id.more_cb3, R.id.more_cb4, R.id.more_cb5, R.id.more_cb6,
			R.id.more_cb7, R.id.more_cb8 };
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_feedback);
		MyApplication.getInstance().addActivity(this);
		submit = (Button) findViewById(R.id.more_submit);
		edt = (EditText) findViewById(R.id.more_edt);
		for (int t = 0; t < cb.length; t++)
		{
			cb[t] = (CheckBox) findViewById(cbid[t]);
		}
		submit.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// submitMsg reads the text and checkboxes before they are cleared, so this order
				// must stay.
				if (hasMsg())
				{
					submitMsg();
					edt.setText("");
					
					for (int i = 0; i < cb.length; i++)
					{
						cb[i].setChecked(false);
					}
					// Duration 0 is Toast.LENGTH_SHORT.
					showToast("感谢您提交的宝贵意见!", 0);
				} else
				{
					showToast("请提出您的宝贵意见!", 0);
				}
				
			}
		});
	}
	
	private void submitMsg()
	{
		String cbMsg = getCb();
		String url = "";
		try
		{
			
			url = feedURL + Constant.PHONE_NUM + "&messagevalue=" + cbMsg + "&message="
					+ URLEncoder.encode(edt.getText().toString(), "GBK");
	
			// The text is GBK-encoded. If encoding throws, url stays empty. The sent URL also
			// carries device token, version and network type.
			StringBuffer buffer = new StringBuffer(feedURL);
			buffer.append(Constant.PHONE_NUM).append("&messagevalue=").append(cbMsg).append("&message=")
			.append(URLEncoder.encode(edt.getText().toString(), "GBK")).append("&devicetoken=").append(Constant.IMEI).append("&version=").append(Constant.Version).append("&apn=").append(NetworkProber.getNet(TVStationExplorer.instance));
			url = buffer.toString();
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		new HttpThread(this, url, new HttpThread.HttpListener()
		{
			@Override
			public void httpListener(String result)
			{
				
			}
			@Override
			public void httpListener(String result, int tagID)
			{
				
			}
		}).start();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		TVStationExplorer.instance.showBack();
	}

	@Override
	protected void onPause()
	{
		TVStationExplorer.instance.invisibleBack();
		super.onPause();
	}

	@Override
	protected void onStop()
	{
		TVStationExplorer.instance.invisibleBack();
		super.onStop();
	}
	/**
	 * 1-based numbers of the checked boxes, each followed by a comma. Boxes 1 and 3 → "1,3,"; none
	 * → "".
	 */
	private String getCb()
	{
		String num = "";
		for (int i = 0; i < cb.length; i++)
		{
			if (cb[i].isChecked())
			{
				num += (i + 1) + ",";
			}
		}
		logSelection(num);
		return num;
	}
	
	/**
	 * True when the text is non-empty or any box is checked.
	 */
	protected boolean hasMsg()
	{
		boolean selectd = false;
		if (edt.getText().toString() != null && edt.getText().toString().length() > 0
				|| !edt.getText().toString().equals(""))
		{
			selectd = true;
			return selectd;
		}
		for (int i = 0; i < cb.length; i++)
		{
			if (cb[i].isChecked())
			{
				selectd = true;
				return selectd;
			} 
		}
		return selectd;
	}
	
	private void logSelection(String selection)
	{
		Log.i(TAG, selection);
	}
	
	private void showToast(String text, int duration)
	{
		Toast.makeText(this, text, duration).show();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The Menu key is swallowed on this screen.
		if (keyCode == KeyEvent.KEYCODE_MENU)
			return true;
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Every key release is consumed; Back also returns to the main tab.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
				Tab_My.instance.gotoMain();
				break;
				
		}
		
		return true;
	}
	
}
