/*
 * An activity that only forwards onCreate to BaseActivity and is the superclass of
 * PlayerMainActivity.
 */
package com.cyvelix.player;

import android.os.Bundle;

import com.cyvelix.tv.BaseActivity;

public  class PlayerJumpActivity extends BaseActivity{ 
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
