package com.torrono.imusic.kalaok.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * ListView whose rows or header hold a ViewPager: a drag that goes more sideways than up or down
 * is not taken by the list, so the pager inside gets it.
 */
public class ListViewViewPager extends ListView {

	private float mDownX;
	private float mDownY;

	public ListViewViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ListViewViewPager(Context context) {
		super(context);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mDownY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE
				&& Math.abs(ev.getX() - mDownX) > Math.abs(ev.getY() - mDownY)) {
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}
}
