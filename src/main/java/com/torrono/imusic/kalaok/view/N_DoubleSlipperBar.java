/*
 * Draws a fixed-length time window over a track as a bar with two tags and mm:ss labels, and lets
 * the user drag the whole window sideways. setDuration and setInterval convert milliseconds into a
 * pixel width, mIntervalBlock, and reset the window to the left end through initCoord, initRect
 * and initSelectedRect. Nothing is drawn until one of those calls has created the rectangles.
 * During a drag, touches move m_startLastX and m_endLastX together, and onDraw turns the start
 * position back into seconds for the labels. Drag start and end reach the handler from
 * setRefreshHandler as messages 1 and 2, so that handler must be set before the first touch.
 */
package com.torrono.imusic.kalaok.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torrono.imusic.kalaok.activity.R;

public class N_DoubleSlipperBar extends ImageView {
	private int mScreenWidth;
	private int mMarginWidth;
	private int mBarBgWidth;
	private int mBarBgHeight;
	private int mTagWidth;
	private int mTagHeight;
	private int mTextWidth;
	private int mTextHeight;
	private int mWidth;
	private int mHeight;
	private int m_startX;
	private int m_startY;
	private int m_endX;
	private int m_endY;
	private int m_keyDownX;
	private int m_keyDownY;
	private int m_startInitX;
	private int m_startLastX;
	private int m_endInitX;
	private int m_endLastX;
	private int mBlock;
	private int mIntervalBlock;
	/**
	 * Length of the selectable window in milliseconds; the labels divide it by 1000, so any
	 * sub-second remainder is dropped.
	 */
	private int mInterval = 48000;
	private int mDuration;
	/**
	 * 1 while a drag that began on the window is in progress, 0 otherwise; MOVE events are ignored
	 * unless it is 1.
	 */
	private int mKeyDownFlag;
	private String mInitialTime = "00:00";
	/**
	 * Set true on the first grab of the window and not cleared anywhere in this class.
	 */
	private boolean mIsTimeChange = false;

	private Handler mRefreshHandler;

	private Rect mRect;
	private Rect mSelectedRect;
	private Paint mPaint;
	private Bitmap mBarTag;
	private Bitmap mBarBg;
	private Bitmap mSelectedBg;

	/**
	 * This constructor is used when creating the view programmatically.
	 * 
	 * @param context
	 */

	public N_DoubleSlipperBar(Context context) {
		super(context);
		initContext(context);
	}

	// This constructor is used when view is inflated from an XML layout file.

	public N_DoubleSlipperBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initContext(context);
	}

	public N_DoubleSlipperBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initContext(context);
	}

	private void initContext(Context context) {
		// The context is cast to Activity, so any other Context type throws ClassCastException
		// here.
		DisplayMetrics dpm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(dpm);
		mScreenWidth = dpm.widthPixels;

		initBitmap(context);
		initSize();
	}

	private void initBitmap(Context context) {
		mBarTag = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.ack_n_crbt_time_tag);
		mBarBg = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.ack_n_crbt_bar_bg);
		mSelectedBg = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.ack_n_crbt_bar_selected);
	}

	private void initSize() {
		// All sizes scale with the screen width: on a 720 px screen the text is 24 px and each
		// side margin is 36 px.
		int textSize = mScreenWidth / 30;
		mPaint = new Paint();
		mPaint.setTextSize(textSize);
		mPaint.setColor(Color.WHITE);
		float textWidth = mPaint.measureText(mInitialTime);
		mTextWidth = (int) (textWidth + 1);
		mTextHeight = textSize;

		mMarginWidth = mScreenWidth / 20;

		mTagWidth = mBarTag.getWidth();
		// The tag bitmap is treated as square, so its width also sets the height of the label row
		// above the bar.
		mTagHeight = mTagWidth;

		// Track width is whatever remains after both margins, a label on each side and half a tag
		// at each end.
		mBarBgWidth = mScreenWidth - mMarginWidth * 2 - mTextWidth * 2
				- mTagWidth;
		// The background bitmap height is scaled by screenWidth / 720.
		mBarBgHeight = mBarBg.getHeight() * mScreenWidth / 720;

		mWidth = mScreenWidth - mMarginWidth * 2;
		mHeight = mBarBgHeight + mTagHeight;

		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(mScreenWidth, mHeight);
		setLayoutParams(lp);
	}

	protected void initCoord() {

		// The window always restarts at the left end of the track, so every call to initCoord
		// discards the current drag position.
		m_startInitX = mMarginWidth + mTextWidth + mTagWidth / 2;
		m_startLastX = m_startInitX;
		m_endInitX = mScreenWidth - mMarginWidth - mTextWidth - mTagWidth / 2;

		// Window width in pixels is interval / duration of the track: a 500 px track, 240000 ms
		// and 48000 ms give 100 px. A track no longer than the interval gets the whole bar, and in
		// that case mIntervalBlock is set by setDuration or setInterval.
		if (mDuration > mInterval) {
			mIntervalBlock = mInterval * mBarBgWidth / mDuration;
			m_endLastX = m_startInitX + mIntervalBlock;
		} else {
			m_endLastX = m_endInitX;
		}

		initRect();
	}

	protected void initRect() {
		mRect = new Rect();
		mRect.left = mMarginWidth + mTextWidth + mTagWidth / 2;
		mRect.top = mTagHeight;
		mRect.right = mScreenWidth - mMarginWidth - mTextWidth - mTagWidth / 2;
		mRect.bottom = mHeight;

		initSelectedRect();
	}

	protected void initSelectedRect() {
		// Reused across calls, because onDraw refreshes it on every frame from the current drag
		// positions.
		if (mSelectedRect == null) {
			mSelectedRect = new Rect();
		}
		mSelectedRect.left = m_startLastX;
		mSelectedRect.top = mTagHeight;
		mSelectedRect.right = m_endLastX;
		mSelectedRect.bottom = mHeight;
	}

	public void setDuration(int duration) {
		if (mDuration != 0 || duration == 0) {
			initCoord();
			invalidate();
			requestLayout();
		}
		mDuration = duration;
		// When duration equals interval both branches give the same result, since the ratio is
		// then exactly the track width.
		if (mDuration >= mInterval) {
			mIntervalBlock = mInterval * mBarBgWidth / mDuration;
		} else {
			mIntervalBlock = mBarBgWidth;
		}

		initCoord();
		invalidate();
	}

	public void setInterval(int interval) {
		if (mDuration != 0) {
			initCoord();
			invalidate();
		}
		mInterval = interval;
		if (mDuration >= mInterval) {
			mIntervalBlock = mInterval * mBarBgWidth / mDuration;
		} else {
			mIntervalBlock = mBarBgWidth;
		}

		initCoord();
	}

	public void setRefreshHandler(Handler handler) {
		this.mRefreshHandler = handler;
	}

	/**
	 * mRefreshHandler is dereferenced without a check, so grabbing the window before
	 * setRefreshHandler throws NullPointerException.
	 */
	protected void sendRefreshHandler(int what) {
		Message msg = Message.obtain();
		msg.what = what;
		mRefreshHandler.sendMessage(msg);
	}

	public boolean getIsTimeChange() {
		return mIsTimeChange;
	}

	/**
	 * Returns the start in whole seconds: the tag's pixel offset times the duration in seconds,
	 * divided by the track width. For example, 250 px on a 500 px track of 240000 ms gives 120.
	 */
	public int getCurrentStartTime() {
		int time;
		if (mDuration == 0) {
			time = 0;
		} else {
			time = (m_startLastX
					- (mMarginWidth + mTextWidth + mTagWidth / 2))
					* (mDuration / 1000) / mBarBgWidth;
			// Clamps the start so that start plus interval does not pass the track end; a 30 s
			// track with a 48 s interval gives max(0, -18) = 0.
			if (mInterval / 1000 + time > mDuration / 1000) {
				time = Math.max(0, mDuration / 1000 - mInterval / 1000);
			}
		}
		return time;
	}

	public int getCurrentInterval() {
		return mInterval;
	}

	protected String getStartTextFromPosition() {
		String startString = mInitialTime;
		if (mDuration == 0) {
			startString = mInitialTime;
		} else {
			int time = getCurrentStartTime();
			startString = String.format("%02d:%02d", time / 60, time % 60);
		}
		return startString;
	}

	protected String getEndTextFromPosition() {
		String endString = mInitialTime;
		if (mDuration == 0) {
			endString = mInitialTime;
		} else {
			int startTime = getCurrentStartTime();
			// The end label is start plus the full interval in seconds, whatever the track length.
			int endTime = startTime + mInterval / 1000;
			endString = String.format("%02d:%02d", endTime / 60, endTime % 60);
		}
		return endString;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Both rectangles exist only after initCoord has run, so before setDuration or setInterval
		// the view draws nothing of its own.
		if (mRect != null && mSelectedRect != null) {

			canvas.drawBitmap(mBarBg, null, mRect, null);

			initSelectedRect();
			canvas.drawBitmap(mSelectedBg, null, mSelectedRect, null);

			String start = getStartTextFromPosition();
			String end = getEndTextFromPosition();

			// Label baselines sit halfway down the tag row; the start label ends left of its tag
			// and the end label begins right of its tag.
			canvas.drawText(start, m_startLastX - mTextWidth - mTagWidth / 2,
					mTagHeight / 2, mPaint);
			canvas.drawBitmap(mBarTag, m_startLastX - mTagWidth / 2, 0, null);

			canvas.drawText(end, m_endLastX + mTagWidth / 2, mTagHeight / 2,
					mPaint);
			canvas.drawBitmap(mBarTag, m_endLastX - mTagWidth / 2, 0, null);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With no duration every touch is still consumed but ignored.
		if (mDuration > 0) {
			int moveX;
			int movey;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				int xy[] = new int[2];
				this.getLocationOnScreen(xy);
				m_startX = xy[0];
				m_startY = xy[1];
				m_endX = m_startX + mWidth;
				m_endY = m_startY + mHeight;
				m_keyDownX = (int) event.getRawX();
				m_keyDownY = (int) event.getRawY();

				// Finger offset from the start tag, kept so the window moves with the finger
				// instead of jumping its tag under it.
				mBlock = m_keyDownX - m_startLastX;

				// Raw screen x is compared with view coordinates; a press counts only between the
				// left edge of the start tag and the right edge of the end tag.
				if (m_keyDownX > m_startLastX - mTagWidth / 2
						&& m_keyDownX < m_endLastX + mTagWidth / 2) {
					mKeyDownFlag = 1;
					mIsTimeChange = true;
					sendRefreshHandler(1);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				moveX = (int) event.getRawX();
				movey = (int) event.getRawY();
				if (mKeyDownFlag == 1) {
					// Shift that restores the original grab offset: start 100, offset 20 and
					// finger at 150 give 30.
					int mcount = moveX - m_startLastX - mBlock;
					int startX = m_startLastX;
					int endX = startX + mIntervalBlock;
					if (mcount > 0) {
						// Both directions clamp to the track ends while keeping the window width
						// mIntervalBlock fixed.
						if (endX + mcount >= m_endInitX) {
							startX = m_endInitX - mIntervalBlock;
							endX = m_endInitX;
						} else {
							startX = startX + mcount;
							endX = endX + mcount;
						}
					} else if (mcount < 0) {
						if (startX + mcount <= m_startInitX) {
							startX = m_startInitX;
							endX = startX + mIntervalBlock;
						} else {
							startX = startX + mcount;
							endX = endX + mcount;
						}
					}
					m_startLastX = startX;
					m_endLastX = endX;
					invalidate();

					// Leaving the view bounds, or coming within 5 px of its top edge, ends the
					// drag as if the finger were lifted.
					if (mKeyDownFlag == 1 && movey >= m_startY + 5
							&& movey <= m_endY && moveX >= m_startX
							&& moveX <= m_endX) {

					} else {
						mKeyDownFlag = 0;
						sendRefreshHandler(2);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				// Message 2 is sent only for an active drag, so a press that missed the window
				// sends no release.
				if (mKeyDownFlag == 1) {
					sendRefreshHandler(2);
				}
				mKeyDownFlag = 0;
				break;
			case MotionEvent.ACTION_CANCEL:
				if (mKeyDownFlag == 1) {
					sendRefreshHandler(2);
				}
				mKeyDownFlag = 0;
				break;
			default:
				break;
			}
		}
		return true;
	}
}
