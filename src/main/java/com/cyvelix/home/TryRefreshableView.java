/*
 * Vertical LinearLayout that puts a zero-height text header above its children and grows it as the
 * user drags down. onInterceptTouchEvent takes the gesture from the children once the finger has
 * moved down past the touch slop with sv at the top. onTouchEvent then sizes the header from the
 * drag and picks the state. On release it either starts a refresh and calls the listener, or
 * collapses the header. The header stays open until the owner calls finishRefresh.
 */
package com.cyvelix.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新容器：sv滚动到顶部时向下拉出头部，松手超过头部高度即开始刷新(mRefreshState = 4)，
 * 刷新完成后调用finishRefresh收起头部。
 */
public class TryRefreshableView extends LinearLayout {

	private static final int NORMAL = 1, PULL_TO_REFRESH = 2, RELEASE_TO_REFRESH = 3,
			REFRESHING = 4;

	public interface RefreshListener {
		public void onRefresh();
	}

	/** The scroll view whose top position allows a pull; set by the owner. */
	public TryPullToRefreshScrollView sv;
	public int mRefreshState = NORMAL;

	private RefreshListener mRefreshListener;
	private TextView mHeader;
	private int mHeaderHeight;
	private int mTouchSlop;
	private float mDownY;

	public TryRefreshableView(Context context) {
		this(context, null);
	}

	public TryRefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// The release threshold is 60 dp in pixels, for example 120 px at density 2.
		mHeaderHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
		mHeader = new TextView(context);
		mHeader.setGravity(Gravity.CENTER);
		// Index 0 puts the header above any child from layout XML, and height 0 keeps it hidden
		// until a pull.
		addView(mHeader, 0, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
	}

	public void setRefreshListener(RefreshListener listener) {
		mRefreshListener = listener;
	}

	public void finishRefresh() {
		setState(NORMAL, 0);
	}

	private void setState(int state, int height) {
		mRefreshState = state;
		mHeader.setText(state == REFRESHING ? "Loading..."
				: state == RELEASE_TO_REFRESH ? "Release to refresh" : "Pull to refresh");
		// A negative height, from dragging back above the start point, is clamped so the header
		// simply closes.
		mHeader.getLayoutParams().height = Math.max(height, 0);
		mHeader.requestLayout();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// The down event goes on to the children, so the start of the pull has to be noted
			// here.
			mDownY = ev.getRawY();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			// Once this returns true, later moves go to onTouchEvent; an upward drag, or any drag
			// while refreshing, stays with the child.
			return mRefreshState != REFRESHING && (sv == null || sv.getScrollY() == 0)
					&& ev.getRawY() - mDownY > mTouchSlop;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getRawY();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mRefreshState != REFRESHING) {
				// The header opens by half the drag distance from the down point, so a 300 px drag
				// gives 150 px, which is past the 120 px threshold at density 2 and so means
				// release-to-refresh.
				int height = (int) ((ev.getRawY() - mDownY) / 2);
				setState(height > mHeaderHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH, height);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A release short of the threshold collapses the header; while refreshing, the header
			// stays open until finishRefresh.
			if (mRefreshState == RELEASE_TO_REFRESH) {
				setState(REFRESHING, mHeaderHeight);
				if (mRefreshListener != null) {
					mRefreshListener.onRefresh();
				}
			} else if (mRefreshState != REFRESHING) {
				finishRefresh();
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
