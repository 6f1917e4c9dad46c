package com.cyvelix.tv;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

public class More_Control extends Activity
{
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.more_control);
		
	}
	
	/**
	 * Back on key release returns to the home tab and is consumed. Other keys get default
	 * handling.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		boolean handled = false;
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
				TVStationExplorer.instance.goBackHome();
				handled = true;
				break;
				
		}
		
		if (!handled)
		{
			handled = super.onKeyUp(keyCode, event);
		}
		
		return handled;
	}
	
}
