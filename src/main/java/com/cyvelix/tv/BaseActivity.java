package com.cyvelix.tv;

import android.support.v4.app.FragmentActivity;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Base of the portal screens that need fragments or the shared image loader (Loading2, the
 * player, the weibo pages).
 */
public class BaseActivity extends FragmentActivity {
	//图片框架
	protected ImageLoader imageLoader = ImageLoader.getInstance();
}
