package com.cyvelix.tv;

import android.app.Activity;
import android.os.Bundle;

public class More_About extends Activity
{
	public static final String TAG = "More_About";
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.more_about);
		
	}
	/**
	 * The back button is shown while this screen is resumed. onPause and onStop hide it again, so
	 * it does not linger on other tabs.
	 */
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
	
	
}
