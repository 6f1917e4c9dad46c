/*
 * Plain ScrollView with both the code and the XML constructors; TryRefreshableView reads its
 * getScrollY through the sv field and lets a pull begin only at 0.
 */
package com.cyvelix.home;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The scroll view inside TryRefreshableView; a pull starts only while it is scrolled to the top.
 */
public class TryPullToRefreshScrollView extends ScrollView {

	public TryPullToRefreshScrollView(Context context) {
		super(context);
	}

	public TryPullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
