/*
 * Turns touches on the player into callbacks. Taps, double taps and long presses come from a
 * GestureDetector, two-finger down and up are read from pointer events, and scrolls are split by
 * direction and by which third of the width they start in. The first scroll step of a gesture
 * fixes its direction. Horizontal drags report the running fraction of the width, and lifting the
 * finger reports that fraction once more as the finish. Nothing is handled until a callback is
 * set.
 */
package com.cyvelix.player.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * 播放器手势层：单击、双击、长按、双指，左/中/右三分之一竖向滑动和横向拖动(进度)。
 * Vertical scroll values and horizontal percents are fractions of the view's height and width.
 */
public class NorthPlayGestureLayout extends FrameLayout {

	public interface NorthPlayGestureCallBack {
		void onSingleTapUp();

		void onDown();

		void onDoubleTap();

		void onRightScroll(float value);

		void onLeftScroll(float value);

		void onDoubleFingersDown();

		void onDoubleFingersUp();

		void onMiddleSingleFingerUp();

		void onMiddleSingleFingerDown();

		void onLandscapeScroll(float percent);

		void onLandscapeScrollFinish(float currentProgress);

		void onTouchEventUp();

		void onLongPress();
	}

	private static final int NONE = 0, VERTICAL = 1, HORIZONTAL = 2;

	private NorthPlayGestureCallBack mCallBack;
	private GestureDetector mDetector;
	/** Direction of the current scroll, fixed by its first move. */
	private int mScrollMode = NONE;
	/**
	 * Last horizontal fraction, kept so that onLandscapeScrollFinish can report it.
	 */
	private float mPercent;

	public NorthPlayGestureLayout(Context context) {
		this(context, null);
	}

	public NorthPlayGestureLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Each new gesture starts with no direction.
				mScrollMode = NONE;
				mCallBack.onDown();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				mCallBack.onSingleTapUp();
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				mCallBack.onDoubleTap();
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				mCallBack.onLongPress();
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// dx and dy are totals from the first touch, and dy is positive when the finger
				// has moved up.
				float dx = e2.getX() - e1.getX(), dy = e1.getY() - e2.getY();
				if (mScrollMode == NONE) {
					mScrollMode = Math.abs(dx) > Math.abs(dy) ? HORIZONTAL : VERTICAL;
					// A vertical scroll that starts in the middle third fires
					// onMiddleSingleFingerUp or onMiddleSingleFingerDown once, on its first step
					// only, and gives no further callbacks.
					if (mScrollMode == VERTICAL && isMiddle(e1.getX())) {
						if (dy > 0) {
							mCallBack.onMiddleSingleFingerUp();
						} else {
							mCallBack.onMiddleSingleFingerDown();
						}
					}
				}
				if (mScrollMode == HORIZONTAL) {
					// A 270 px drag to the right on a 1080 px wide layout gives 0.25, and leftward
					// drags give negative values.
					mPercent = dx / getWidth();
					mCallBack.onLandscapeScroll(mPercent);
				} else if (e1.getX() < getWidth() / 3f) {
					// distanceY is the step since the last scroll event, positive upward, so a 20
					// px step on an 800 px tall layout gives 0.025.
					mCallBack.onLeftScroll(distanceY / getHeight());
				} else if (e1.getX() > getWidth() * 2 / 3f) {
					mCallBack.onRightScroll(distanceY / getHeight());
				}
				return true;
			}
		});
	}

	private boolean isMiddle(float x) {
		return x >= getWidth() / 3f && x <= getWidth() * 2 / 3f;
	}

	public void setNorthPlayGestureCallBack(NorthPlayGestureCallBack callBack) {
		mCallBack = callBack;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mCallBack == null) {
			return super.onTouchEvent(event);
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_POINTER_DOWN:
			// The count includes the finger just put down, so 2 means a second finger has arrived.
			if (event.getPointerCount() == 2) {
				mCallBack.onDoubleFingersDown();
			}
			return true;
		case MotionEvent.ACTION_POINTER_UP:
			// The count still includes the lifting finger, so 2 means two fingers became one.
			if (event.getPointerCount() == 2) {
				mCallBack.onDoubleFingersUp();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The detector still sees the up event, so a single tap is reported before the finish
			// callbacks.
			mDetector.onTouchEvent(event);
			if (mScrollMode == HORIZONTAL) {
				mCallBack.onLandscapeScrollFinish(mPercent);
			}
			mScrollMode = NONE;
			mCallBack.onTouchEventUp();
			return true;
		}
		// The detector is fed only when mCallBack is set, which lets its listener call mCallBack
		// without a null check.
		return mDetector.onTouchEvent(event) || super.onTouchEvent(event);
	}
}
