/*
 * Draws a bar with a fixed-length selection window that the user drags over a song, and reports
 * the window's start in seconds. initSize takes sizes from the screen width and the tag bitmap.
 * setDuration and setInterval recompute the window width in pixels and move the window back to the
 * start through initCoord, initRect and initSelectedRect. onTouchEvent drags the window, and
 * onDraw paints background, window and two tags. Drag progress is posted to an optional Handler as
 * what 1 on grab, 3 on each move and 2 on release.
 */
package com.torrono.imusic.kalaok.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torrono.imusic.kalaok.activity.R;

public class SongCutBar extends ImageView {
	private Handler mRefreshHandler;

	private int m_endX;
	private int m_endY;

	private int m_endLastX;
	private int m_endInitX;
	private int mInterval = 48000;
	private int mDuration;
	private int m_keyDownX;
	private int m_keyDownY;
	private int m_startX;
	private int m_startY;
	private int m_startLastX;
	private int m_startInitX;
	private int mTagHeight;
	private int mTagWidth;
	private int mBarBgWidth;
	private int mBarBgHeight;
	private int mBlock = 0;
	private int mScreenWidth;
	private int mMarginWidth;
	/**
	 * Window width in pixels; during a drag the end tag is placed this far right of the start tag.
	 */
	private int mIntervalBlock;
	private int mHeight;
	private int mWidth;
	private int mKeyDownFlag;

	private Bitmap mBarTag;
	private Bitmap mSelectedBg;
	private Bitmap mBarBg;
	private Rect mSelectedRect;
	private Rect mRect;
	private boolean mIsTimeChange = false;

	public SongCutBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initContext(context);
	}

	public SongCutBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initContext(context);
	}

	public SongCutBar(Context context) {
		super(context);
		initContext(context);
	}

	private void initContext(Context context) {
		this.setWillNotDraw(false);
		DisplayMetrics dpm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(dpm);
		mScreenWidth = dpm.widthPixels;
		initBitmap(context);
		initSize();
	}

	private void initBitmap(Context context) {
		mBarTag = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.ack_song_cut_tag);
		mBarBg = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.ack_song_cut_bg);
		mSelectedBg = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.ack_song_cut_selected);
	}

	private void initSize() {
		int margin = mScreenWidth / 20;
		if (margin >= mTagWidth / 2) {
			mMarginWidth = 0;
		} else {
			mMarginWidth = mScreenWidth / 20 - mTagWidth / 2;
		}
		mTagWidth = mBarTag.getWidth();
		mTagHeight = mBarTag.getHeight();
		// The background spans between the centres of the two outermost tag positions, so a tag
		// centred on either end stays inside the view.
		mBarBgWidth = mScreenWidth - 2 * mMarginWidth - mTagWidth;
		mBarBgHeight = mBarBg.getHeight();
		mWidth = mScreenWidth - 2 * mMarginWidth;
		mHeight = mTagHeight;
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(mScreenWidth,
				mHeight);
		setLayoutParams(lp);
		setDuration(48000);
	}

	protected void initCoord() {
		m_startInitX = m_startLastX = mMarginWidth + mTagWidth / 2;
		m_endInitX = mScreenWidth - mMarginWidth - mTagWidth / 2;
		if (mDuration > mInterval) {
			// Window width scales with the share of the song it covers: a 48000 ms window over a
			// 240000 ms song on a 1000 px bar is 200 px. A song no longer than the window fills
			// the whole bar.
			mIntervalBlock = mInterval * mBarBgWidth / mDuration;
			m_endLastX = m_startInitX + mIntervalBlock;
		} else {
			m_endLastX = m_endInitX;
		}
		initRect();
	}

	protected void initRect() {
		mRect = new Rect();
		mRect.left = mMarginWidth + mTagWidth / 2;
		// Centres the thinner bar within the tag height: a tag 60 high and a bar 20 high give top
		// 20 and bottom 40.
		mRect.top = (mTagHeight - mBarBgHeight) / 2;
		mRect.right = mScreenWidth - mMarginWidth - mTagWidth / 2;
		mRect.bottom = (mTagHeight + mBarBgHeight) / 2;

		initSelectedRect();
	}

	protected void initSelectedRect() {
		if (mSelectedRect == null) {
			mSelectedRect = new Rect();
		}
		mSelectedRect.left = m_startLastX;
		mSelectedRect.top = (mTagHeight - mBarBgHeight) / 2;
		mSelectedRect.right = m_endLastX;
		mSelectedRect.bottom = (mTagHeight + mBarBgHeight) / 2;
		requestLayout();
		invalidate();
	}

	public void setDuration(int duration) {
		// Each call returns the window to the start of the bar. A duration of 0 takes the else
		// branch below, which skips the division and spans the full bar.
		if (mDuration != 0 || duration == 0) {
			initCoord();
			invalidate();
			requestLayout();
		}
		mDuration = duration;
		if (mDuration >= mInterval) {
			mIntervalBlock = mInterval * mBarBgWidth / mDuration;
		} else {
			mIntervalBlock = mBarBgWidth;
		}
		initCoord();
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
		mRefreshHandler = handler;
	}

	protected void sendRefreshHandler(int what) {
		if (mRefreshHandler != null) {
			Message msg = Message.obtain();
			msg.what = what;
			mRefreshHandler.sendMessage(msg);
		}
	}
	
	public boolean getIsTimeChange(){
		return mIsTimeChange;
	}

	public int getCurrentStartTime() {
		if (mDuration == 0) {
			return 0;
		}
		// Start tag's pixel offset times the duration in whole seconds, over the bar width: offset
		// 500 on a 1000 px bar of a 240 s song gives 120 s.
		int starT = (m_startLastX - (mMarginWidth + mTagWidth / 2))
				* (mDuration / 1000) / mBarBgWidth;
		// Keeps the window inside the song: a 216 s start with a 48 s window ends at 264, past
		// 240, so the start becomes 192.
		if (mInterval / 1000 + starT > mDuration / 1000) {
			starT = Math.max(0, mDuration / 1000 - mInterval / 1000);
		}

		return starT;
	}

	public int getCurrentStartX() {
		return m_startLastX;
	}
	
	public int getCurrentEndX(){
		return m_endLastX;
	}
	
	public int getCurrentInterval(){
		return mInterval;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mRect == null || mSelectedRect == null) {
			return;
		}
		canvas.drawBitmap(mBarBg, null, mRect, null);
		initSelectedRect();
		canvas.drawBitmap(mSelectedBg, null, mSelectedRect, null);
		canvas.drawBitmap(mBarTag, m_startLastX - mTagWidth / 2, 0, null);
		canvas.drawBitmap(mBarTag, m_endLastX - mTagWidth / 2, 0, null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mDuration > 0) {

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:

				// The view's screen bounds are taken on each press so the move handler can end the
				// drag when the finger leaves them.
				int[] xy = new int[2];
				getLocationOnScreen(xy);
				m_startX = xy[0];
				m_startY = xy[1];
				m_endX = m_startX + mWidth;
				m_endY = m_startY + mHeight;

				m_keyDownX = (int) event.getRawX();
				m_keyDownY = (int) event.getRawY();
				// Offset between finger and start tag, kept so the window follows the finger
				// without jumping. Raw screen x is compared with positions in view coordinates,
				// and the two agree when the view's left edge is at screen x 0.
				mBlock = m_keyDownX - m_startLastX;
				// A press counts as a grab anywhere over the window or within half a tag width
				// beyond either end.
				if (m_keyDownX > m_startLastX - mTagWidth / 2
						&& m_keyDownX < m_endLastX + mTagWidth / 2) {
					mKeyDownFlag = 1;
					mIsTimeChange = true;
					sendRefreshHandler(1);
				}
				break;

			case MotionEvent.ACTION_UP:
				if (mKeyDownFlag == 1) {
					sendRefreshHandler(2);
				}
				mKeyDownFlag = 0;
				break;

			case MotionEvent.ACTION_MOVE:

				int moveX = (int) event.getRawX();
				int movey = (int) event.getRawY();

				if (mKeyDownFlag == 1) {
					int deltaX = moveX - m_startLastX - mBlock;
					int lastX = m_startLastX;
					if (deltaX > 0) {
						// Clamped between the first tag position and the last start that still
						// fits the window. With bounds 30 and 1030 and a 200 px window, a move
						// from 800 by 50 stops at 830.
						if (m_startLastX + deltaX >= m_endInitX
								- mIntervalBlock) {
							lastX = m_endInitX - mIntervalBlock;
						} else {
							lastX = m_startLastX + deltaX;
						}
					} else if (deltaX < 0) {
						if (m_startLastX + deltaX <= m_startInitX) {
							lastX = m_startInitX;
						} else {
							lastX = m_startLastX + deltaX;
						}
					}
					m_startLastX = lastX;
					m_endLastX = m_startLastX + mIntervalBlock;
					invalidate();
					if (mKeyDownFlag == 1) {
						// Leaving the bar's screen area, or coming within 5 px of its top, ends
						// the drag as if released.
						if (movey < m_startY + 5 || movey > m_endY || moveX < m_startX
								|| moveX > m_endX) {
							mKeyDownFlag = 0;
							sendRefreshHandler(2);
							break;
						}
						sendRefreshHandler(3);
					}
				}
				break;

			case MotionEvent.ACTION_CANCEL:
				if (mKeyDownFlag == 1) {
					sendRefreshHandler(2);
				}
				break;
			}
		}
		return true;
	}
}
