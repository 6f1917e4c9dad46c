/*
 * Measures with a huge AT_MOST height so the grid lays out every row and reports its full height,
 * leaving scrolling to its container.
 */
package com.cyvelix.tv;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView that does not scroll: it is as tall as all its rows, so it can sit inside a list row
 * or a scrolling page.
 */
public class IktvGridView extends GridView {

	public IktvGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can hold, because its top two
		// bits carry the mode.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
