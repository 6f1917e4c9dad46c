// Stand-in for Android-PullToRefresh's PullToRefreshBase: a scrolling view that, dragged on past its end, asks for a refresh.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * A drag that starts with the view at its end and goes on up calls the listener once; no further
 * refresh starts until onRefreshComplete. Pulling from the end is the one mode callers set.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		PULL_FROM_END
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T mRefreshableView;
	private OnRefreshListener<T> mListener;
	private boolean mRefreshing;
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

	/**
	 * Ignores the mode, as only pulling from the end exists here; the library's setMode chooses
	 * which ends can pull.
	 */
	public final void setMode(Mode mode) {
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		mListener = listener;
	}

	/** Whether the running refresh came from a pull at the start: never, as only the end pulls. */
	public final boolean isHeaderShown() {
		return false;
	}

	public final void onRefreshComplete() {
		mRefreshing = false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getY();
			mDownAtEnd = !mRefreshableView.canScrollVertically(1);
		} else if (ev.getActionMasked() == MotionEvent.ACTION_UP && !mRefreshing && mListener != null && mDownAtEnd
				&& ev.getY() - mDownY < -ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
			// Fires on release after any pull past touch slop, and nothing is drawn; the library
			// shows a loading footer.
			mRefreshing = true;
			mListener.onRefresh(this);
		}
		return super.dispatchTouchEvent(ev);
	}
}
