package com.torrono.imusic.kalaok.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Holds a home list (child 0) and the HeadView laid over it (added at index 1). It is a
 * FrameLayout because PinnedHeaderListView moves the HeadView through its FrameLayout top margin.
 */
public class HomeContentLayout extends FrameLayout {

	public HomeContentLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HomeContentLayout(Context context) {
		super(context);
	}
}
