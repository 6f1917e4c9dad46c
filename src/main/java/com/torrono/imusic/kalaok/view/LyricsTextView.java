/*
 * Renders one karaoke lyric line whose sung part is painted in a second colour that grows from the
 * left as playback advances. setLyricsItem posts the first tick to refreshLyricsHandler, and the
 * tick then reschedules itself on a timer chosen by mLyricsStatus. Each live tick runs myRunnable,
 * which reads the played time from LyricsExchange, swaps lines on seeks or line ends, sets a
 * countdown or the progress width, and sends message 0 to redraw. onDraw then paints either a
 * countdown image with the text, or the plain text plus a cropped slice of the cached coloured
 * overlay.
 */
package com.torrono.imusic.kalaok.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.TextView;

import com.torrono.imusic.kalaok.activity.R;
import com.torrono.imusic.kalaok.util.CommonTools;
import com.torrono.imusic.kalaok.util.KSCParserItem;

@SuppressLint("WrongCall")
public class LyricsTextView extends TextView {

	private LyricsExchange mLyricsExchange;
	/**
	 * Overlay as wide as the screen, holding the line rendered in highlight colours; it is rebuilt
	 * only when mWordsChanged is set, and erased or recycled when the line resets or stops.
	 */
	private Bitmap bitmapBlue;
	private Bitmap bitmapPoints;
	private KSCParserItem mLyricsItem;
	/**
	 * Advanced in steps of 2, so this view stays on lines of one parity; the parity is also passed
	 * to getCurLyric.
	 */
	private int mLyricsIndex;
	private Rect mRect;
	private int mScreenWidth = 0;
	private int mBitmapHeight = 0;
	private int mMinRefreshTime = 99;
	private long onDrawTime = 0;
	/**
	 * Countdown step 1 to 4 shown before the line at index 0 starts, or -1 for normal drawing.
	 */
	private int count = -1;
	/**
	 * Width in pixels of the sung part, computed by getWalkedLength; 0 or less means no overlay is
	 * drawn.
	 */
	private int mWalkedLength = 0;
	private boolean mWordsChanged = true;

	public LyricsTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public LyricsTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LyricsTextView(Context context) {
		super(context);
	}

	public void setLyricsItem(KSCParserItem item, int index) {
		mLyricsItem = item;
		mLyricsIndex = index;
		if (mLyricsItem != null) {
			setLyricsText(mLyricsItem.getWords());
		}

		// Starts the tick loop; each message 1 schedules the next one itself.
		refreshLyricsHandler.sendEmptyMessage(1);
	}

	public void setLyricsExchange(LyricsExchange le) {
		mLyricsExchange = le;
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {

		if (mLyricsItem == null || mLyricsExchange == null) {
			return;
		}

		onDrawTime = System.currentTimeMillis();

		// Screen width and view height are read once and kept, so the overlay size stays fixed
		// after the first draw.
		if (mScreenWidth == 0) {
			int[] screenDisplay = CommonTools.getScreenDisplay(getContext());
			mScreenWidth = screenDisplay[0];
		}

		if (mBitmapHeight == 0) {
			mBitmapHeight = getHeight();
		}

		switch (count) {
		case 1:
			drawPoints(canvas, R.drawable.ack_lyrics_wait_01);
			return;
		case 2:
			drawPoints(canvas, R.drawable.ack_lyrics_wait_02);
			return;
		case 3:
			drawPoints(canvas, R.drawable.ack_lyrics_wait_03);
			return;
		case 4:
			drawPoints(canvas, R.drawable.ack_lyrics_wait_04);
			return;
		default:
			// -1 draws no image and only recycles any countdown bitmap still held.
			drawPoints(canvas, -1);
			super.setTextColor(Color.WHITE);
			Paint paintText = getPaint();
			paintText.setAntiAlias(true);
			paintText.setStrokeWidth(0);
			paintText.setStyle(Paint.Style.FILL_AND_STROKE);
			paintText.setFakeBoldText(false);
			paintText.setShadowLayer(0, 0, 0, Color.TRANSPARENT);
			paintText.setColor(Color.WHITE);
			super.onDraw(canvas);

			break;
		}

		if (mWalkedLength <= 0) {
			return;
		}

		Paint paintText = getPaint();
		if (bitmapBlue == null)
			bitmapBlue = Bitmap.createBitmap(mScreenWidth, mBitmapHeight,
					Config.ARGB_8888);
		Canvas canvasSel = new Canvas(bitmapBlue);
		if (mWordsChanged) {
			// Two passes on the same bitmap: a bold white pass first, then a normal-weight pass in
			// the highlight colour on top, so the white shows as an edge around the highlighted
			// glyphs.
			super.setTextColor(Color.WHITE);
			paintText.setStyle(Paint.Style.FILL_AND_STROKE);
			paintText.setFakeBoldText(true);
			super.onDraw(canvasSel);

			super.setTextColor(0xFF274ED6);
			paintText.setStrokeWidth(0);
			paintText.setStyle(Paint.Style.FILL_AND_STROKE);
			paintText.setFakeBoldText(false);
			super.onDraw(canvasSel);
			mWordsChanged = false;
		}

		// Crops the overlay to the sung width, capped at the overlay width; for example, a width
		// of 120 on a 720 px overlay copies a 120 px strip from the left edge.
		Bitmap blue = Bitmap.createBitmap(bitmapBlue, 0, 0,
				mWalkedLength > bitmapBlue.getWidth() ? bitmapBlue.getWidth()
						: mWalkedLength, mBitmapHeight);
		canvas.drawBitmap(blue, 0, 0, null);
		blue.recycle();
	}

	private void setLyricsText(CharSequence text) {
		setText(text);
		// Marks the overlay stale so the next onDraw renders the new words into it.
		mWordsChanged = true;
	}

	private void drawPoints(Canvas canvas, int resID) {

		Bitmap bitmap = null;

		if (resID != -1) {
			bitmap = BitmapFactory.decodeResource(getResources(), resID);
			// The image is decoded again on every draw and kept in bitmapPoints only so the next
			// call can recycle it.
			canvas.drawBitmap(bitmap, 0, 1, null);
			drawDefaultText(canvas);
		}

		if (bitmapPoints != null && !bitmapPoints.isRecycled()) {
			bitmapPoints.recycle();
			bitmapPoints = null;
		}

		bitmapPoints = bitmap;

	}

	private void drawDefaultText(Canvas canvas) {

		Paint paintText = getPaint();
		paintText.setAntiAlias(true);
		super.setTextColor(Color.WHITE);
		paintText.setStrokeWidth(0);
		paintText.setStyle(Paint.Style.FILL_AND_STROKE);
		paintText.setFakeBoldText(false);
		paintText.setShadowLayer(0, 0, 0, Color.TRANSPARENT);
		paintText.setColor(Color.WHITE);

		super.onDraw(canvas);

	}

	@SuppressLint("WrongCall")
	private int getWalkedLength(String words) {

		int walkedLength = 0;

		Paint paintText = getPaint();
		int playedTime = mLyricsExchange.getPlayedTime();
		int widthTotal = (int) paintText.measureText(words);
		int index = mLyricsItem.getIndex(playedTime);

		// An index past the end of the text gives no highlight.
		if (index >= words.length()) {
			walkedLength = 0;
		} else {

			int realIndex = mLyricsItem.getCharIndex(index);
			int nextIndex = mLyricsItem.getCharIndex(index + 1);

			if (nextIndex < realIndex) {
				nextIndex = realIndex;
			}
			// A zero-length or reversed segment counts as fully sung, giving the whole text width.
			if (realIndex == nextIndex) {
				walkedLength = widthTotal;
			} else {

				walkedLength = (int) paintText.measureText(words, 0, realIndex);

				String doingText = words.substring(realIndex, nextIndex);
				int doingWidth = (int) paintText.measureText(doingText);

				// start time packed in the high 32 bits, end time in the low 32 bits
				long doingPrice = mLyricsItem.getDurationByIndex(index);
				int start = (int) (doingPrice >> 32);
				int end = (int) (doingPrice & 0xFFFFFFFF);

				int doingPart = doingWidth;
				// Linear share of the current segment; for example, a width of 40, start 1000, end
				// 1400 and played 1100 give 40*100/400 = 10 px. If end is not after start, the
				// whole segment counts.
				if (end > start) {
					doingPart = (doingWidth * (playedTime - start))
							/ (end - start);
				}
				if (doingPart < 0)
					doingPart = 0;
				walkedLength += doingPart;

			}

		}

		return walkedLength;

	}

	/**
	 * Defaults to START, so the loop started by setLyricsItem runs at once.
	 */
	private int mLyricsStatus = 0;
	private static final int START = 0;
	private static final int STOP = 1;
	private static final int PAUSE = 2;
	private static final int RESUNE = 3;

	private Handler refreshLyricsHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				invalidate();
			} else if (msg.what == 1) {
				switch (mLyricsStatus) {
				// START ticks every 50 ms and RESUNE every 100 ms, both running myRunnable; PAUSE
				// keeps ticking at 100 ms without updating; STOP ends the loop and frees the
				// overlay.
				case START:
					refreshLyricsHandler.sendEmptyMessageDelayed(1, 50);
					refreshLyricsHandler.post(myRunnable);
					break;
				case PAUSE:
					refreshLyricsHandler.sendEmptyMessageDelayed(1, 100);
					break;
				case RESUNE:
					refreshLyricsHandler.sendEmptyMessageDelayed(1, 100);
					refreshLyricsHandler.post(myRunnable);
					break;
				case STOP:
					refreshLyricsHandler.removeMessages(1);
					refreshLyricsHandler.removeCallbacks(myRunnable);
					if (bitmapBlue != null && !bitmapBlue.isRecycled()) {
						bitmapBlue.recycle();
					}
					bitmapBlue = null;
					break;
				default:
					break;
				}

			}
		}
	};
	private int mHoldPlayedTime = -1;
	private Runnable myRunnable = new Runnable() {
		@Override
		public void run() {
			int playedtime = 0;
			if (mLyricsStatus == PAUSE) {
				playedtime = mHoldPlayedTime;
			} else {
				playedtime = mLyricsExchange.getPlayedTime();
			}
			// On the first run the held time takes the current time, so no jump is detected.
			mHoldPlayedTime = mHoldPlayedTime == -1 ? playedtime
					: mHoldPlayedTime;
			// A change of more than 400 ms since the last tick is treated as a seek: the line is
			// fetched afresh and progress is cleared. While paused, playedtime equals the held
			// time, so this branch never fires.
			if (Math.abs(playedtime - mHoldPlayedTime) > 400) {
				mHoldPlayedTime = playedtime;
				Message msg = mLyricsExchange.getCurLyric(mLyricsIndex % 2 == 0);
				if (msg != null) {
					mLyricsItem = (KSCParserItem) msg.obj;
					mLyricsIndex = msg.what;
					if (mLyricsItem != null) {
						setLyricsText(mLyricsItem.getWords());
					} else {
						refreshLyricsHandler.sendEmptyMessage(0);
					}
				} else {
					System.out
							.println("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~msg = null");
				}

				if (bitmapBlue != null) {
					bitmapBlue.eraseColor(Color.TRANSPARENT);
				}
				mWalkedLength = 0;
			} else {
				mHoldPlayedTime = playedtime;
			}

			if (mLyricsItem != null) {

				int subTime = mLyricsItem.getFrom() - playedtime;
				// Only the line at index 0 gets the countdown, stepped per second before its
				// start; for example, 2500 ms to go sets count to 3. Except for step 4, a redraw
				// is sent only when the step changes.
				if (mLyricsIndex == 0) {
					if (subTime > 3000) {
						count = 4;
						refreshLyricsHandler.sendEmptyMessage(0);
						return;
					} else if (subTime > 2000) {
						if (count != 3) {
							count = 3;
							refreshLyricsHandler.sendEmptyMessage(0);
						}
						return;
					} else if (subTime > 1000) {
						if (count != 2) {
							count = 2;
							refreshLyricsHandler.sendEmptyMessage(0);
						}
						return;
					} else if (subTime > 0) {
						if (count != 1) {
							count = 1;
							refreshLyricsHandler.sendEmptyMessage(0);
						}
						return;
					}
				}

				count = -1;

				// Before the line starts, the view steps back two lines only if that line has not
				// yet ended; either way, progress is cleared.
				if (playedtime < mLyricsItem.getFrom()) {

					KSCParserItem item = mLyricsExchange
							.getPreLyric(mLyricsIndex);
					if (item != null && item.getTo() > playedtime) {
						mLyricsItem = item;
						mLyricsIndex -= 2;
						setLyricsText(mLyricsItem.getWords());
					}
					if (bitmapBlue != null) {
						bitmapBlue.eraseColor(Color.TRANSPARENT);
					}
					mWalkedLength = 0;
					refreshLyricsHandler.sendEmptyMessage(0);
				} else if (playedtime > mLyricsItem.getTo()) {
					KSCParserItem item = mLyricsExchange
							.getNextLyric(mLyricsIndex);
					mLyricsItem = item;
					mLyricsIndex += 2;
					if (mLyricsItem != null) {
						setLyricsText(mLyricsItem.getWords());
					}
					if (bitmapBlue != null) {
						bitmapBlue.eraseColor(Color.TRANSPARENT);
					}
					mWalkedLength = 0;
					refreshLyricsHandler.sendEmptyMessage(0);
				} else {
					String words = getText().toString();
					mWalkedLength = getWalkedLength(words);
					refreshLyricsHandler.sendEmptyMessage(0);
				}

			}
		}
	};

	public void onDestroy() {
		// The lifecycle methods only set the status, which takes effect on the next message-1
		// tick.
		mLyricsStatus = STOP;
	};

	public void onPause() {
		mLyricsStatus = PAUSE;
	};

	public void onResume() {
		mLyricsStatus = RESUNE;
	};

	public void onStart() {
		mLyricsStatus = START;
	};

	public interface LyricsExchange {
		/**
		 * The returned Message carries the line item in obj and its index in what.
		 */
		public Message getCurLyric(boolean isEven);

		public KSCParserItem getNextLyric(int index);

		public KSCParserItem getPreLyric(int index);

		public int getPlayedTime();
	}

}
