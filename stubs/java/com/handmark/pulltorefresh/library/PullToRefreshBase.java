// Stand-in for Android-PullToRefresh's PullToRefreshBase: a scrolling view that, dragged on past its end or start, asks for a refresh.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * A drag that starts with the view at its end (or start) and goes on in that direction calls the
 * listener once; no further refresh starts until onRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		PULL_FROM_START, PULL_FROM_END, BOTH
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T mRefreshableView;
	private Mode mMode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> mListener;
	private boolean mRefreshing;
	private boolean mHeaderShown;
	private boolean mDownAtStart;
	private boolean mDownAtEnd;
	private float mDownY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setMode(Mode mode) {
		mMode = mode;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		mListener = listener;
	}

	/** Whether the running refresh came from a pull at the start. */
	public final boolean isHeaderShown() {
		return mHeaderShown;
	}

	public final void onRefreshComplete() {
		mRefreshing = false;
		mHeaderShown = false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getY();
			mDownAtStart = !mRefreshableView.canScrollVertically(-1);
			mDownAtEnd = !mRefreshableView.canScrollVertically(1);
		} else if (ev.getActionMasked() == MotionEvent.ACTION_UP && !mRefreshing && mListener != null) {
			float dy = ev.getY() - mDownY;
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			if (dy < -slop && mDownAtEnd && mMode != Mode.PULL_FROM_START) {
				refresh(false);
			} else if (dy > slop && mDownAtStart && mMode != Mode.PULL_FROM_END) {
				refresh(true);
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	private void refresh(boolean header) {
		mRefreshing = true;
		mHeaderShown = header;
		mListener.onRefresh(this);
	}
}
