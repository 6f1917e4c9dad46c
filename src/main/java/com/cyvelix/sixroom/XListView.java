/*
 * Tracks the pull state through the header's height. Moves at the top of the list grow or shrink
 * the header, passing mRefreshHeight makes a release start a refresh, and the header stays open
 * until stopRefresh. The footer shows only after setPullLoadEnable(true), and a click calls
 * onLoadMore once, ignoring further clicks until stopLoadMore. setRefreshTime adds a second line
 * to the header text in every state.
 */
package com.cyvelix.sixroom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView with a pull-down refresh header (list position 0) and a load-more footer that loads
 * the next page when clicked.
 */
public class XListView extends ListView {

	private static final int STATE_NORMAL = 0, STATE_READY = 1, STATE_REFRESHING = 2;

	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}

	private IXListViewListener mListener;
	private TextView mHeader, mFooter;
	private int mHeaderState = STATE_NORMAL;
	/** Header height at which a release starts a refresh. */
	private int mRefreshHeight;
	private float mLastY = -1;
	private String mTime = "";
	private boolean mLoading;

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRefreshHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
		mHeader = new TextView(context);
		mHeader.setGravity(Gravity.CENTER);
		mHeader.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, 0));
		// Added first so it sits at position 0, which the pull check relies on through
		// getFirstVisiblePosition.
		addHeaderView(mHeader);
		mFooter = new TextView(context);
		mFooter.setGravity(Gravity.CENTER);
		mFooter.setPadding(0, mRefreshHeight / 4, 0, mRefreshHeight / 4);
		mFooter.setVisibility(View.GONE);
		mFooter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(mFooter);
		setFooterDividersEnabled(false);
		// Gives the footer its idle "More" text from the start.
		stopLoadMore();
	}

	public void setXListViewListener(IXListViewListener l) {
		mListener = l;
	}

	public void setPullLoadEnable(boolean enable) {
		mFooter.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	/** Shows the header in the refreshing state; the caller starts the refresh itself. */
	public void showReresh() {
		setHeader(mRefreshHeight, STATE_REFRESHING);
	}

	public void stopRefresh() {
		setHeader(0, STATE_NORMAL);
	}

	public void stopLoadMore() {
		mLoading = false;
		mFooter.setText("More");
	}

	public void setRefreshTime(String time) {
		mTime = time;
		// Redraws the text at the current height and state, so only the time line changes.
		setHeader(mHeader.getLayoutParams().height, mHeaderState);
	}

	private void startLoadMore() {
		// mLoading blocks repeat clicks until the owner calls stopLoadMore, and without a listener
		// a click does nothing.
		if (!mLoading && mListener != null) {
			mLoading = true;
			mFooter.setText("Loading...");
			mListener.onLoadMore();
		}
	}

	private void setHeader(int height, int state) {
		mHeaderState = state;
		mHeader.getLayoutParams().height = Math.max(height, 0);
		mHeader.setText((state == STATE_REFRESHING ? "Loading..."
				: state == STATE_READY ? "Release to refresh" : "Pull to refresh")
				+ (mTime.length() > 0 ? "\n" + mTime : ""));
		mHeader.requestLayout();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			int height = mHeader.getLayoutParams().height;
			// Pulls happen only while position 0 is visible and no refresh is running. They go
			// only downward unless the header is already open, so an upward move closes an open
			// header before the list scrolls.
			if (mHeaderState != STATE_REFRESHING && getFirstVisiblePosition() == 0
					&& (height > 0 || deltaY > 0)) {
				// Movement is damped: a 90 px move adds 50 px of header, and past mRefreshHeight
				// (120 px at density 2) the state becomes ready.
				height += (int) (deltaY / 1.8f);
				setHeader(height, height > mRefreshHeight ? STATE_READY : STATE_NORMAL);
				// Keeps the list pinned to the top while the header changes height, and returning
				// true stops ListView from scrolling as well.
				setSelection(0);
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A release while refreshing leaves the header alone, and a release short of ready
			// snaps it closed.
			if (mHeaderState == STATE_READY) {
				showReresh();
				if (mListener != null) {
					mListener.onRefresh();
				}
			} else if (mHeaderState == STATE_NORMAL) {
				stopRefresh();
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}
