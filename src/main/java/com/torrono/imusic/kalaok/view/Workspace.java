package com.torrono.imusic.kalaok.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.torrono.imusic.kalaok.activity.MainActivity;

import java.util.ArrayList;

/**
 * Horizontal pager of the karaoke MainActivity: screen 0 is the side menu, screen 1 the content.
 * Children sit side by side at their own widths, and a screen's scroll position is its child's
 * left edge, so with the menu open the rest of the content still shows beside it. A sideways drag
 * or fling moves between screens, except on the content screen inside the ranges the activity's
 * getRestrictedSpace reports (y from the top of this view), whose views take sideways drags.
 */
public class Workspace extends ViewGroup {

	public static interface WorkSpaceScrollListener {
		public void onScrollToLeft();

		public void onScrollToRight();
	}

	public static interface ISpackChangeListener {
		public void onSpaceChanged(int position);
	}

	private static final int SNAP_VELOCITY = 600;

	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private int mTouchSlop;
	private int mCurScreen;
	private float mDownX;
	private float mDownY;
	private float mLastX;
	private boolean mIsDragging;
	private boolean mIsRestricted;

	private MainActivity mMainActivity;
	private WorkSpaceScrollListener mScrollListener;
	private ISpackChangeListener mSpaceChangeListener;

	public Workspace(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMainActivity(MainActivity activity) {
		mMainActivity = activity;
	}

	public void setWorkSpaceScrollListener(WorkSpaceScrollListener listener) {
		mScrollListener = listener;
	}

	public void setSpaceChangeListener(ISpackChangeListener listener) {
		mSpaceChangeListener = listener;
	}

	public int getCurScreen() {
		return mCurScreen;
	}

	/**
	 * Only records the screen; the caller scrolls, and the next layout puts the screen in place.
	 */
	public void setCurScreen(int screen) {
		mCurScreen = Math.max(0, Math.min(screen, getChildCount() - 1));
	}

	public void snapToScreen(int screen) {
		screen = Math.max(0, Math.min(screen, getChildCount() - 1));
		int old = mCurScreen;
		mCurScreen = screen;
		int delta = getChildAt(screen).getLeft() - getScrollX();
		mScroller.abortAnimation();
		mScroller.startScroll(getScrollX(), 0, delta, 0, Math.min(Math.abs(delta) * 2, 500));
		invalidate();
		if (screen != old) {
			if (mScrollListener != null) {
				if (screen < old) {
					mScrollListener.onScrollToLeft();
				} else {
					mScrollListener.onScrollToRight();
				}
			}
			if (mSpaceChangeListener != null) {
				mSpaceChangeListener.onSpaceChanged(screen);
			}
		}
	}

	/**
	 * Snaps to the screen whose left edge is nearest the current scroll position.
	 */
	private void snapToDestination() {
		int screen = 0;
		for (int i = 1; i < getChildCount(); i++) {
			if (Math.abs(getChildAt(i).getLeft() - getScrollX()) < Math.abs(getChildAt(screen).getLeft() - getScrollX())) {
				screen = i;
			}
		}
		snapToScreen(screen);
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), 0);
			postInvalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		measureChildren(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(left, 0, left + child.getMeasuredWidth(), child.getMeasuredHeight());
			left += child.getMeasuredWidth();
		}
		// Screens set before the first layout, or while children resized, are put in place here.
		if (getChildCount() > 0 && !mIsDragging && mScroller.isFinished()) {
			scrollTo(getChildAt(mCurScreen).getLeft(), 0);
		}
	}

	private boolean isRestricted(float y) {
		if (mCurScreen != 1 || mMainActivity == null) {
			return false;
		}
		ArrayList<int[]> spaces = mMainActivity.getRestrictedSpace();
		if (spaces != null) {
			for (int[] space : spaces) {
				if (y >= space[0] && y <= space[1]) {
					return true;
				}
			}
		}
		return false;
	}

	private boolean startDrag(MotionEvent ev) {
		float dx = Math.abs(ev.getX() - mDownX);
		if (!mIsDragging && !mIsRestricted && dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY)) {
			mIsDragging = true;
			mLastX = ev.getX();
		}
		return mIsDragging;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mLastX = mDownX;
			mIsRestricted = isRestricted(mDownY);
			mIsDragging = !mScroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			startDrag(ev);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsDragging = false;
			break;
		}
		return mIsDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// onInterceptTouchEvent has already recorded this DOWN.
			mScroller.abortAnimation();
			break;
		case MotionEvent.ACTION_MOVE:
			if (startDrag(ev)) {
				int max = getChildCount() > 0 ? getChildAt(getChildCount() - 1).getLeft() : 0;
				int x = getScrollX() + (int) (mLastX - ev.getX());
				scrollTo(Math.max(0, Math.min(max, x)), 0);
				mLastX = ev.getX();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mVelocityTracker.computeCurrentVelocity(1000);
			float velocity = mVelocityTracker.getXVelocity();
			if (velocity > SNAP_VELOCITY && mCurScreen > 0) {
				snapToScreen(mCurScreen - 1);
			} else if (velocity < -SNAP_VELOCITY && mCurScreen < getChildCount() - 1) {
				snapToScreen(mCurScreen + 1);
			} else {
				snapToDestination();
			}
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			mIsDragging = false;
			break;
		}
		return true;
	}
}
