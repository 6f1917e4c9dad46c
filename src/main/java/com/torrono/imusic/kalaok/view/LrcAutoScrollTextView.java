/*
 * Draws karaoke lyrics parsed by KSCParser onto a TextView in one of three layouts: five stacked
 * lines, one centred line, or two lines alternating left and right. Lyrics come from a local file
 * or an http download, and initLrc builds the parser and the first window of lines. Once start()
 * runs, a background AutoUpdateRunnable polls OnTimeChangerListener every 100 ms and posts
 * mUpdateRunnable to the view's Handler. That runnable picks the current line for the playback
 * time and advances the pink gradient that marks sung words, then invalidates. onDraw then paints
 * the lines from the shared fields mMiddleItem, the neighbour items, mGradientStart/End and the
 * scroll excursion.
 */
package com.torrono.imusic.kalaok.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.TextView;

import com.torrono.imusic.kalaok.activity.R;
import com.torrono.imusic.kalaok.controller.AppTools;
import com.torrono.imusic.kalaok.util.CommonTools;
import com.torrono.imusic.kalaok.util.KSCParser;
import com.torrono.imusic.kalaok.util.KSCParserItem;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class LrcAutoScrollTextView extends TextView {
	private static final int UPDATE_INTERVAL = 100;

	private String mLrcUrl;
	private String mLrcContent;
	private int mScreenWidth;
	private int mScreenHeight;
	/**
	 * Vertical distance in pixels between neighbouring lyric lines; init recomputes it from the
	 * text size.
	 */
	private int ITEM_INTERVAL = 60;
	private KSCParser mKscParser;

	public final static int VALUE_TYPE_FIVE_LINE = 0;
	public final static int VALUE_TYPE_ONE_LINE = 1;
	public final static int VALUE_TYPE_TWO_LINE = 2;

	private int mType = VALUE_TYPE_FIVE_LINE;

	private Paint mPaint, mPathPaint;
	private Paint mDimPaint;

	private int mMiddleX, mMiddleY;
	/**
	 * Current line and up to two lines before and after it; a neighbour is null when its index
	 * falls outside the parsed list.
	 */
	private KSCParserItem mMiddleItem, mUpItemOne, mUpItemTwo, mDownItemOne, mDownItemTwo;
	private int mCurrentItem, mCurrentSize;
	/**
	 * Set by filleCurrentShowItem when the current line moves and cleared by the first draw that
	 * sees it, which restarts the highlight and scroll state.
	 */
	private boolean mIsItemChange = false;

	private float mPadding = 0.0F;

	/**
	 * True only after initLrc finds at least one line; onDraw and mUpdateRunnable do nothing until
	 * then.
	 */
	private boolean mPrepare = false;

	private AutoUpdateRunnable mAutoUpdateRunnable;
	/**
	 * Playback time in milliseconds, written on the AutoUpdateRunnable thread and read by the
	 * update runnable and the draw methods on the Handler's thread.
	 */
	private long mCurrentPosition;
	private Handler mPostHandler;

	private boolean mIsDrawWords = false;

	private OnTimeChangerListener mTimeListener;

	private int mPaintSize = 30;

	/**
	 * One-shot request consumed by the one-line and five-line drawers, which paint blank strings
	 * for that frame instead of lyrics.
	 */
	private boolean mIsClear = false;

	public LrcAutoScrollTextView(Context context) {
		super(context);
		init(context);
	}

	public LrcAutoScrollTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public LrcAutoScrollTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * The context must be an Activity, because screen metrics are read through its window manager.
	 */
	private void init(Context context) {
		setBackgroundColor(context.getResources().getColor(R.color.ack_tanslate));
		DisplayMetrics dm = new DisplayMetrics();

		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		// 屏幕宽度（像素）
		mScreenWidth = dm.widthPixels;
		// Everything is sized from screen width: at 1080 px wide the text size is 54,
		// ITEM_INTERVAL is 79 and mMiddleY is 540.
		mPaintSize = mScreenWidth / 20;
		ITEM_INTERVAL = mPaintSize + 25;
		this.setTextSize(mPaintSize);
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setColor(Color.argb(245, 255, 255, 255));

		mPathPaint = new Paint();
		mPathPaint.setAntiAlias(true);
		mPathPaint.setColor(getResources().getColor(R.color.ack_n_pink));

		mDimPaint = new Paint();
		mDimPaint.setAntiAlias(true);
		mDimPaint.setColor(Color.argb(235, 255, 255, 255));

		mPostHandler = new Handler();
		// Queues one run of mUpdateRunnable; it returns at once until lyrics are prepared.
		mPostHandler.post(mUpdateRunnable);
		mMiddleX = 0;
		mScreenHeight = mScreenWidth;
		mMiddleY = mScreenWidth / 2;
	}

	/**
	 * 加载歌词
	 * 歌词可以是http和sdcard上的
	 * 
	 * @param filename
	 *            歌词地址
	 * */
	public boolean setLrcLocalUrl(String filename) {
		// Returns false without reloading when AppTools.isNull reports the name or it matches the
		// lyrics already loaded, so repeated calls with one source are cheap.
		if (AppTools.isNull(filename) || filename.equals(mLrcUrl))
			return false;
		mLrcUrl = filename;

		if (filename.startsWith("http")) {
			// An http source is downloaded on a worker thread, so the lyrics appear later; the
			// method still returns true right away.
			threadLoadLrcText(filename);
		} else {
			mLrcContent = loadTextfile(filename);
			if (mLrcContent != null)
				initLrc();
		}

		// Returns true even when a local file could not be read, because in that case initLrc is
		// simply skipped.
		return true;
	}

	private long mFirstItemFrom;

	private void initLrc() {

		mKscParser = new KSCParser(mLrcContent);
		mCurrentItem = 0;
		mCurrentSize = mKscParser.getCount();
		mMiddleItem = mKscParser.getObject(mCurrentItem);
		if (mCurrentSize != 0 && mMiddleItem != null) {
			if (mCurrentItem + 1 < mCurrentSize)
				mDownItemOne = mKscParser.getObject(mCurrentItem + 1);
			if (mCurrentItem + 2 < mCurrentSize)
				mDownItemTwo = mKscParser.getObject(mCurrentItem + 2);
			mCurrentItemFrom = mMiddleItem.getFrom();
			// Kept as the start of the first line, which drives the dot countdown shown before
			// singing begins.
			mFirstItemFrom = mCurrentItemFrom;
			mCurrentItemDuration = mMiddleItem.getTo() - mCurrentItemFrom;
			mTotalExcursion = (int) (mCurrentItemDuration / 200F);
			if (mTotalExcursion > 5)
				mTotalExcursion = 5;
			mPrepare = true;
		}
	}

	/**
	 * Only sets a flag and invalidates; the lyric data stays, so the next normal frame draws it
	 * again.
	 */
	public void clear() {
		mIsClear = true;
		invalidate();
	}
	
	public void clearLrc(){
		// With mPrepare false, onDraw and mUpdateRunnable skip all drawing until new lyrics are
		// loaded; the null mLrcUrl lets the same source be loaded again.
		mPrepare = false;
		mLrcUrl = null;
		mMiddleItem = null;
		mUpItemOne = null;
		mUpItemTwo = null;
		mDownItemOne = null;
		mDownItemTwo = null;
		clear();
	}

	/**
	 * Downloads on a new thread and applies the text on the Handler's thread. The filename check
	 * drops a download whose source was replaced by a later setLrcLocalUrl call.
	 */
	private void threadLoadLrcText(final String filename) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				final String text = CommonTools.httpGetText(filename);
				mPostHandler.post(new Runnable() {

					@Override
					public void run() {
						if (text != null && filename.equals(mLrcUrl)) {
							mLrcContent = text;
							initLrc();
						}
					}

				});
			}

		}).start();
	}

	public void setOnTimeChangleListener(OnTimeChangerListener l) {
		mTimeListener = l;
	}

	/**
	 * Height used for the one-line and two-line baselines; the five-line drawers overwrite
	 * mMiddleY from the screen width on every frame.
	 */
	public void setScreenHeight(int height) {
		mScreenHeight = height;
		mMiddleY = mScreenHeight / 2;
	}

	public void setType(int type) {
		mType = type;
	}

	public void setIsDrawWords(boolean isDraw) {
		mIsDrawWords = isDraw;
	}

	/**
	 * 开始滚动
	 */
	public void start() {
		// A previous updater is stopped first, so only one polling thread feeds mCurrentPosition.
		if (mAutoUpdateRunnable != null) {
			mPostHandler.removeCallbacks(mUpdateRunnable);
			mAutoUpdateRunnable.release();
			mAutoUpdateRunnable = null;
		}
		mAutoUpdateRunnable = new AutoUpdateRunnable();
		// setOnTimeChangleListener must be called before this, because the new thread reads
		// mTimeListener on each tick.
		new Thread(mAutoUpdateRunnable).start();
	}

	/**
	 * The polling thread keeps looping but stops reading time and posting updates; pending posted
	 * updates are removed.
	 */
	public void pause() {
		if (mAutoUpdateRunnable != null) {
			mPostHandler.removeCallbacks(mUpdateRunnable);
			mAutoUpdateRunnable.setRunnable(false);
		}
	}

	public void continueI() {
		if (mAutoUpdateRunnable != null)
			mAutoUpdateRunnable.setRunnable(true);
	}

	/**
	 * Unlike stop, this also invalidates so the view redraws at time zero.
	 */
	public void reset() {
		mCurrentPosition = 0L;
		invalidate();
	}

	public void stop() {
		mCurrentPosition = 0L;
	}

	/**
	 * Ends the polling loop after its current sleep; filleCurrentShowItem also calls this once
	 * playback passes the last lyric time.
	 */
	public void release() {
		if (mAutoUpdateRunnable != null) {
			mAutoUpdateRunnable.setRunnable(false);
			mAutoUpdateRunnable.release();
		}
	}

	/**
	 * Returns null for a null name or on a read error. readLine strips line terminators, so the
	 * lines are joined with no separator in between.
	 */
	private String loadTextfile(String filename) {
		String str = null;
		if (filename == null)
			return null;

		StringBuffer sb = null;
		File lrcFile = new File(filename);
		try {
			BufferedReader br = new BufferedReader(new FileReader(lrcFile));
			sb = new StringBuffer();
			String temp = "";
			while ((temp = br.readLine()) != null) {
				sb.append(temp);
			}
			br.close();
			str = sb.toString();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return str;
	}

	/**
	 * Polling loop run on its own thread. Every 100 ms, while runnable, it copies the listener's
	 * time into mCurrentPosition and posts mUpdateRunnable with a further 100 ms delay. The two
	 * flags are plain fields set from other threads.
	 */
	protected class AutoUpdateRunnable implements Runnable {

		private boolean mIsRunnable = true;
		private boolean mIsRelease = false;

		public void setRunnable(boolean isRunnable) {
			mIsRunnable = isRunnable;
		}

		public void release() {
			mIsRelease = true;
		}

		@Override
		public void run() {
			while (!mIsRelease) {
				try {
					Thread.sleep(UPDATE_INTERVAL);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (mIsRunnable) {
					mCurrentPosition = mTimeListener.getCurrentTime();
					mPostHandler.postDelayed(mUpdateRunnable, UPDATE_INTERVAL);
				}
			}
		}
	};

	/**
	 * Runs on the Handler's thread for each poll tick. It moves the line window to
	 * mCurrentPosition, then updates the highlight. Within 100 ms of the line's start, the
	 * highlight is computed from the time fragments. Before that, and only when a previous line
	 * exists, the gradient just creeps forward by a small step. Every path invalidates.
	 */
	Runnable mUpdateRunnable = new Runnable() {

		@Override
		public void run() {
			if (!mPrepare)
				return;

			filleCurrentShowItem(mCurrentPosition);

			if (mCurrentPosition + UPDATE_INTERVAL >= mCurrentItemFrom) {
				setPercentFromTime();
			} else if (mUpItemOne != null) {
				addLightOneTeap();
			}
			invalidate();
		}

	};

	private int mCurrentItemFrom = 0;
	private float mCurrentItemDuration;

	/**
	 * Looks up a new line only when the time leaves the middle line's [from, to] range. Reaching
	 * getMaxMesc stops polling. A -1 position, or the same index, leaves everything unchanged. On
	 * a change, it refills all four neighbours, nulling any whose index is out of range, and
	 * resets the gradient.
	 */
	private void filleCurrentShowItem(long timeFrom) {

		if (mMiddleItem != null && (timeFrom < mMiddleItem.getFrom() || timeFrom > mMiddleItem.getTo())) {
			if (timeFrom >= mKscParser.getMaxMesc()) {
				release();
				return;
			}
			int poi = mKscParser.getPosition((int) timeFrom);
			if (poi != -1 && mCurrentItem != poi) {
				mCurrentItem = poi;
				mIsItemChange = true;
				mMiddleItem = mKscParser.getObject(mCurrentItem);
				mCurrentItemFrom = mMiddleItem.getFrom();
				resetFloat();
				if (mCurrentItem + 1 < mCurrentSize)
					mDownItemOne = mKscParser.getObject(mCurrentItem + 1);
				else
					mDownItemOne = null;
				if (mCurrentItem + 2 < mCurrentSize)
					mDownItemTwo = mKscParser.getObject(mCurrentItem + 2);
				else
					mDownItemTwo = null;

				if (mCurrentItem - 1 >= 0)
					mUpItemOne = mKscParser.getObject(mCurrentItem - 1);
				else
					mUpItemOne = null;
				if (mCurrentItem - 2 >= 0)
					mUpItemTwo = mKscParser.getObject(mCurrentItem - 2);
				else
					mUpItemTwo = null;
			}
		}

	}

	private float mGradientStart, mGradientEnd;

	/**
	 * Each fragment packs its start time in the high 32 bits and its end time in the low 32 bits.
	 * The fragment containing the time gives step and the fraction per. The gradient edge is (step
	 * + per) / count of the line width. For example, 3 fragments with the time halfway through the
	 * second give (1 + 0.5) / 3 = 0.5. A time outside every fragment leaves step and per at 0, so
	 * the edge is 0.
	 */
	private void setPercentFromTime() {
		if (mMiddleItem == null)
			return;
		int count = mMiddleItem.getTimeFragment().length;// 分段的数量
		int step = 0; // 当前时间在第几段
		float per = 0.0F;
		for (int i = 0; i < count; i++) {
			long timeFragment = mMiddleItem.getTimeFragment()[i];
			int last = (int) (timeFragment >> 32);// 获取分段的开始时间
			int end = (int) (timeFragment & 0xFFFFFFFFL);// 分段的结束时间

			if (mCurrentPosition > last && mCurrentPosition <= end) {
				step = i;
				per = (float) ((mCurrentPosition - last) * 1.0 / (end - last));
			}
		}

		mGradientEnd = (float) (1.0 / count * step + 1.0 / count * per);
		if (step == 0)
			mGradientEnd += mPadding;
		else if (step == count)
			mGradientEnd -= mPadding;

		// Start equals end, so the colour switches sharply at one point instead of fading; the
		// value is clamped at 1 when the line is fully sung.
		mGradientStart = mGradientEnd;
		if (mGradientStart >= 1.0F) {
			mGradientStart = 1.0F;
			mGradientEnd = 1.0F;
		}
	}

	/**
	 * Nudges the highlight by a thousandth of the line width per tick while waiting for the
	 * current line to start.
	 */
	private void addLightOneTeap() {
		mGradientStart += 0.001F;
		mGradientEnd += 0.001F;
	}

	/**
	 * The two stops are kept 0.001 apart, so LinearGradient gets increasing positions and nothing
	 * is highlighted.
	 */
	private void resetFloat() {
		mGradientStart = 0.0F;
		mGradientEnd = 0.001F;
	}

	/**
	 * Centres the text horizontally and returns its width. A line at least as wide as the screen
	 * is shrunk from the paint's current size by (screen / width − 0.1): 1200 px on a 1080 screen
	 * scales by 0.8, so 54 becomes 43. A shorter line gets the default size back.
	 */
	private float initMiddleX(Paint paint, String words) {
		float width = paint.measureText(words);

		if (width >= mScreenWidth) {
			double scale = mScreenWidth / width - 0.1;
			paint.setTextSize((int) (paint.getTextSize() * scale));
		} else
			paint.setTextSize(mPaintSize);

		width = paint.measureText(words);
		mMiddleX = (int) ((mScreenWidth - width) / 2F);
		return width;
	}

	/**
	 * Places the left line of the two-line layout one ITEM_INTERVAL (minus 5 px) above the bottom,
	 * with a 1/40 screen-width margin. At height 200 and interval 79, the baseline is 126.
	 */
	private float initTwoLineLeftXY(Paint paint, String words) {
		mMiddleY = mScreenHeight + 5 - ITEM_INTERVAL;
		float width = paint.measureText(words);
		if (width >= mScreenWidth) {
			double scale = mScreenWidth / width - 0.1;
			paint.setTextSize((int) (paint.getTextSize() * scale));
		} else
			paint.setTextSize(mPaintSize);

		width = paint.measureText(words);
		mMiddleX = mScreenWidth / 40;
		return width;
	}

	/**
	 * Right-aligns the second line at 39/40 of the screen width, with its baseline 10 px above the
	 * bottom, so it sits below and right of the left line.
	 */
	private float initTwoLineRightXY(Paint paint, String words) {
		mMiddleY = mScreenHeight - 10;
		float width = paint.measureText(words);
		if (width >= mScreenWidth) {
			double scale = mScreenWidth / width - 0.1;
			paint.setTextSize((int) (paint.getTextSize() * scale));
		} else
			paint.setTextSize(mPaintSize);

		width = paint.measureText(words);
		mMiddleX = (int) (mScreenWidth * 39 / 40 - width);
		return width;
	}

	/**
	 * Unlike the other layouts, an overlong line is scaled to exactly 80% of the screen width
	 * before it is centred.
	 */
	private float initOneLineMiddleXY(Paint paint, String words) {
		mMiddleY = mScreenHeight - 10;
		float width = paint.measureText(words);
		if (width >= mScreenWidth) {
			double scale = mScreenWidth * 0.8 / width;
			paint.setTextSize((int) (paint.getTextSize() * scale));
		} else
			paint.setTextSize(mPaintSize);

		width = paint.measureText(words);
		mMiddleX = (int) ((mScreenWidth - width) / 2F);
		return width;
	}

	private float mExcursion = 0.0F;
	private int mExcursionCount = 0;
	private int mTotalExcursion = 5;

	/**
	 * Gives the downward offset for scroll frame count: ITEM_INTERVAL × (1 − count /
	 * mTotalExcursion). With interval 79 and 5 frames, frame 1 gives 63.2 and frame 5 gives 0.
	 * Once count passes the total, the scroll is marked finished, and drawers then use unshifted
	 * positions.
	 */
	private void setMiddleYExcursion(int count) {

		if (count > mTotalExcursion) {
			count = 0;
			mIsScrollFinish = true;
		}
		mExcursion = (float) (ITEM_INTERVAL * (1 - count * 1.0 / mTotalExcursion));
	}

	private void resetExcursionCount() {
		mExcursionCount = 0;
	}

	private boolean mIsScrollFinish = true;

	private void setScrollFinish(boolean scf) {
		mIsScrollFinish = scf;
	}

	/**
	 * The init*XY helpers resize paints for long lines, so sizes are restored before each frame.
	 */
	private void resetPaintTextSize() {
		mPaint.setTextSize(mPaintSize);
		mPathPaint.setTextSize(mPaintSize);
		mDimPaint.setTextSize(mPaintSize);
	}

	/**
	 * Chooses a layout from mType; the five-line layout has a word-by-word highlight variant when
	 * mIsDrawWords is set.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mPrepare && mMiddleItem != null) {
			resetPaintTextSize();

			if (mType == VALUE_TYPE_FIVE_LINE) {
				if (mIsDrawWords) {
					drawFiveLineOnWords(canvas);
				} else
					drawFiveLine(canvas);
			} else if (mType == VALUE_TYPE_ONE_LINE) {
				drawOneLine(canvas);
			} else if (mType == VALUE_TYPE_TWO_LINE) {
				drawLRTwoLine(canvas);
			}
		}
	}

	private void drawOneLine(Canvas canvas) {
		if (mIsClear) {
			mIsClear = false;
			canvas.drawText("  ", mMiddleX, mMiddleY, mPaint);
		} else if (mMiddleItem != null) {
			initOneLineMiddleXY(mPaint, mMiddleItem.getWords());
			canvas.drawText(mMiddleItem.getWords(), mMiddleX, mMiddleY, mPaint);
		}
	}

	/**
	 * The current line and the next one share the view. Even indices go on the left and odd ones
	 * on the right, so each line keeps its side as the song advances. On the frame that follows a
	 * line change, neither line is highlighted and the gradient restarts; after that, only the
	 * current line's side is highlighted.
	 */
	private void drawLRTwoLine(Canvas canvas) {
		KSCParserItem leftItem, rightItem;

		// 偶数行显示在左边，奇数行显示在右边
		if (mCurrentItem % 2 == 0) {
			leftItem = mMiddleItem;
			rightItem = mDownItemOne;
		} else {
			leftItem = mDownItemOne;
			rightItem = mMiddleItem;
		}
		if (mIsItemChange) {
			mIsItemChange = false;
			resetFloat();
			setScrollFinish(false);
			if (leftItem != null)
				drawLRTwoLineLeft(canvas, leftItem, false);
			if (rightItem != null)
				drawLRTwoLineRight(canvas, rightItem, false);
		} else if (mCurrentItem % 2 == 0) {
			if (leftItem != null)
				drawLRTwoLineLeft(canvas, leftItem, true);
			if (rightItem != null)
				drawLRTwoLineRight(canvas, rightItem, false);
		} else {
			if (leftItem != null)
				drawLRTwoLineLeft(canvas, leftItem, false);
			if (rightItem != null)
				drawLRTwoLineRight(canvas, rightItem, true);
		}

	}

	/**
	 * Draws the plain text, then overlays a pink-to-transparent gradient clipped at the sung
	 * fraction. Before the first line starts, it draws countdown dots instead.
	 */
	private void drawLRTwoLineLeft(Canvas canvas, KSCParserItem item, boolean isLight) {
		initTwoLineLeftXY(mPaint, item.getWords());
		canvas.drawText(item.getWords(), mMiddleX, mMiddleY, mPaint);
		if (isLight && mIsDrawWords) {
			float width = initTwoLineLeftXY(mPathPaint, item.getWords());

			if (mCurrentPosition + UPDATE_INTERVAL >= mCurrentItemFrom) {
				Shader about = new LinearGradient(mMiddleX, 0, mMiddleX + width, 0, new int[] { getResources().getColor(R.color.ack_n_pink), 0 }, new float[] { mGradientStart, mGradientEnd }, Shader.TileMode.CLAMP);

				mPathPaint.setShader(about);
				canvas.drawText(item.getWords(), mMiddleX, mMiddleY, mPathPaint);
			} else if (mFirstItemFrom > mCurrentPosition) {
				// One dot per whole second left before the first line, with at most 4: 2500 ms
				// left gives 2 dots, and under 1000 ms gives none. Dots have radius 6, are spaced
				// 18 px apart, and sit above the text.
				int diamondCount = 0;
				long diff = mFirstItemFrom - mCurrentPosition;
				if (diff >= 4000L) {
					diamondCount = 4;
				} else if (diff >= 3000L) {
					diamondCount = 3;
				} else if (diff >= 2000L) {
					diamondCount = 2;
				} else if (diff >= 1000L) {
					diamondCount = 1;
				}
				if (diamondCount > 0) {
					float top = mMiddleY - mPaintSize - 6;
					for (int i = 0; i < diamondCount; i++) {
						canvas.drawCircle(mMiddleX + i * 18 + 6, top, 6, mPathPaint);
					}
				}
			}
		}
	}

	/**
	 * Same as the left variant but right-aligned, and with no countdown dots, since the first line
	 * is always on the left.
	 */
	private void drawLRTwoLineRight(Canvas canvas, KSCParserItem item, boolean isLight) {
		initTwoLineRightXY(mPaint, item.getWords());
		canvas.drawText(item.getWords(), mMiddleX, mMiddleY, mPaint);
		if (isLight && mIsDrawWords) {
			float width = initTwoLineRightXY(mPathPaint, item.getWords());

			if (mCurrentPosition + UPDATE_INTERVAL >= mCurrentItemFrom) {
				Shader about = new LinearGradient(mMiddleX, 0, mMiddleX + width, 0, new int[] { getResources().getColor(R.color.ack_n_pink), 0 }, new float[] { mGradientStart, mGradientEnd }, Shader.TileMode.CLAMP);

				mPathPaint.setShader(about);
				canvas.drawText(item.getWords(), mMiddleX, mMiddleY, mPathPaint);
			}
		}
	}

	/**
	 * Five-line layout with a word-level highlight. The middle line is drawn plain and overlaid
	 * with the pink gradient, and neighbours are drawn in white. While the scroll is running, the
	 * middle line and the lines next to it are shifted down by mExcursion, and the outer pair is
	 * hidden until the scroll finishes.
	 */
	private void drawFiveLineOnWords(Canvas canvas) {
		if (mIsClear) {
			mIsClear = false;
			canvas.drawText("  ", mMiddleX, mIsScrollFinish ? mMiddleY : mMiddleY + mExcursion, mPaint);
			// 下面的项
			float top = mMiddleY;

			top += ITEM_INTERVAL;
			canvas.drawText("  ", mMiddleX, mIsScrollFinish ? top : top + mExcursion, mPaint);
			top += ITEM_INTERVAL;
			canvas.drawText("  ", mMiddleX, top, mDimPaint);
			// 上面的项
			top = mMiddleY;
			top -= ITEM_INTERVAL;
			canvas.drawText("  ", mMiddleX, mIsScrollFinish ? top : top + mExcursion, mPaint);
			top -= ITEM_INTERVAL;
			canvas.drawText("  ", mMiddleX, top, mDimPaint);
		} else if (mMiddleItem != null) {
			// 调整坐标 | 计算
			mMiddleY = mScreenWidth / 2;
			// The frame counter advances on every draw, so the scroll moves one step per frame,
			// not per unit of time.
			mExcursionCount++;
			setMiddleYExcursion(mExcursionCount);
			// The first frame after a line change recomputes timing and scroll length and restarts
			// the scroll. It draws only three lines, with no highlight, so the new middle line
			// starts unlit.
			if (mIsItemChange) {
				mIsItemChange = false;
				mCurrentItemFrom = mMiddleItem.getFrom();
				mCurrentItemDuration = mMiddleItem.getTo() - mCurrentItemFrom;
				mTotalExcursion = (int) (mCurrentItemDuration / 200F);
				if (mTotalExcursion > 5)
					mTotalExcursion = 5;
				resetFloat();
				resetExcursionCount();
				setScrollFinish(false);

				// 中间的项
				initMiddleX(mPaint, mMiddleItem.getWords());
				canvas.drawText(mMiddleItem.getWords(), mMiddleX, mIsScrollFinish ? mMiddleY : mMiddleY + mExcursion, mPaint);
				// 下面的项
				float top = mMiddleY;
				if (mDownItemOne != null) {
					top += ITEM_INTERVAL;
					initMiddleX(mPaint, mDownItemOne.getWords());
					canvas.drawText(mDownItemOne.getWords(), mMiddleX, mIsScrollFinish ? top : top + mExcursion, mPaint);
				}

				top = mMiddleY;
				// 上面的项
				if (mUpItemOne != null) {
					top -= ITEM_INTERVAL;
					initMiddleX(mPaint, mUpItemOne.getWords());
					canvas.drawText(mUpItemOne.getWords(), mMiddleX, mIsScrollFinish ? top : top + mExcursion, mPaint);
				}

			} else {
				// 中间的项
				initMiddleX(mPaint, mMiddleItem.getWords());
				float width = initMiddleX(mPathPaint, mMiddleItem.getWords());

				canvas.drawText(mMiddleItem.getWords(), mMiddleX, mIsScrollFinish ? mMiddleY : mMiddleY + mExcursion, mPaint);

				// The gradient appears only once the line is within one update interval of its
				// start, matching the moment mUpdateRunnable begins computing it.
				if (mCurrentPosition + UPDATE_INTERVAL >= mCurrentItemFrom) {

					Shader about = new LinearGradient(mMiddleX, 0, mMiddleX + width, 0, new int[] { getResources().getColor(R.color.ack_n_pink), 0 }, new float[] { mGradientStart, mGradientEnd }, Shader.TileMode.CLAMP);

					mPathPaint.setShader(about);
					canvas.drawText(mMiddleItem.getWords(), mMiddleX, mIsScrollFinish ? mMiddleY : mMiddleY + mExcursion, mPathPaint);
				} else if (mFirstItemFrom > mCurrentPosition) {
					// The countdown dots follow the scroll offset so they stay above the middle
					// line while it moves.
					int diamondCount = 0;
					long diff = mFirstItemFrom - mCurrentPosition;
					if (diff >= 4000L) {
						diamondCount = 4;
					} else if (diff >= 3000L) {
						diamondCount = 3;
					} else if (diff >= 2000L) {
						diamondCount = 2;
					} else if (diff >= 1000L) {
						diamondCount = 1;
					}
					if (diamondCount > 0) {
						float top = mMiddleY - mPaintSize - 6;
						if (!mIsScrollFinish)
							top = mMiddleY - mPaintSize - 6 + mExcursion;
						for (int i = 0; i < diamondCount; i++) {
							canvas.drawCircle(mMiddleX + i * 18 + 6, top, 6, mPathPaint);
						}
					}
				}

				// 下面的项
				float top = mMiddleY;
				if (mDownItemOne != null) {
					top += ITEM_INTERVAL;
					initMiddleX(mPaint, mDownItemOne.getWords());
					canvas.drawText(mDownItemOne.getWords(), mMiddleX, mIsScrollFinish ? top : top + mExcursion, mPaint);
				}

				// The dim outer lines appear only after the scroll settles, because they have no
				// shifted position.
				if (mDownItemTwo != null && mIsScrollFinish) {
					top += ITEM_INTERVAL;
					initMiddleX(mDimPaint, mDownItemTwo.getWords());
					canvas.drawText(mDownItemTwo.getWords(), mMiddleX, top, mDimPaint);
				}

				top = mMiddleY;
				// 上面的项
				if (mUpItemOne != null) {
					top -= ITEM_INTERVAL;
					initMiddleX(mPaint, mUpItemOne.getWords());
					canvas.drawText(mUpItemOne.getWords(), mMiddleX, mIsScrollFinish ? top : top + mExcursion, mPaint);
				}

				if (mUpItemTwo != null && mIsScrollFinish) {
					top -= ITEM_INTERVAL;
					initMiddleX(mDimPaint, mUpItemTwo.getWords());
					canvas.drawText(mUpItemTwo.getWords(), mMiddleX, top, mDimPaint);
				}
			}
		}
	}

	/**
	 * Five-line layout without word progress: the whole middle line is drawn in the pink paint,
	 * and neighbours are drawn as in the word variant. The middle baseline is raised by half of
	 * ITEM_INTERVAL + 10; at width 1080 and interval 79, it is 495.
	 */
	private void drawFiveLine(Canvas canvas) {
		if (mIsClear) {
			mIsClear = false;
			canvas.drawText("  ", mMiddleX, mIsScrollFinish ? mMiddleY : mMiddleY + mExcursion, mPaint);
			// 下面的项
			float top = mMiddleY;

			top += ITEM_INTERVAL;
			canvas.drawText("  ", mMiddleX, mIsScrollFinish ? top : top + mExcursion, mPaint);
			top += ITEM_INTERVAL;
			canvas.drawText("  ", mMiddleX, top, mDimPaint);
			// 上面的项
			top = mMiddleY;
			top -= ITEM_INTERVAL;
			canvas.drawText("  ", mMiddleX, mIsScrollFinish ? top : top + mExcursion, mPaint);
			top -= ITEM_INTERVAL;
			canvas.drawText("  ", mMiddleX, top, mDimPaint);
		} else if (mMiddleItem != null) {
			// 调整坐标 | 计算
			mMiddleY = (mScreenWidth - ITEM_INTERVAL - 10) / 2;

			// Same frame-count scroll as the word variant; the line-change frame also restarts the
			// scroll and skips the outer pair.
			mExcursionCount++;
			setMiddleYExcursion(mExcursionCount);
			if (mIsItemChange) {
				mIsItemChange = false;
				mCurrentItemFrom = mMiddleItem.getFrom();
				mCurrentItemDuration = mMiddleItem.getTo() - mCurrentItemFrom;
				mTotalExcursion = (int) (mCurrentItemDuration / 200F);
				if (mTotalExcursion > 5)
					mTotalExcursion = 5;
				resetFloat();
				resetExcursionCount();
				setScrollFinish(false);

				// 中间的项
				initMiddleX(mPathPaint, mMiddleItem.getWords());
				canvas.drawText(mMiddleItem.getWords(), mMiddleX, mIsScrollFinish ? mMiddleY : mMiddleY + mExcursion, mPaint);
				// 下面的项
				float top = mMiddleY;
				if (mDownItemOne != null) {
					top += ITEM_INTERVAL;
					initMiddleX(mPaint, mDownItemOne.getWords());
					canvas.drawText(mDownItemOne.getWords(), mMiddleX, mIsScrollFinish ? top : top + mExcursion, mPaint);
				}

				top = mMiddleY;
				// 上面的项
				if (mUpItemOne != null) {
					top -= ITEM_INTERVAL;
					initMiddleX(mPaint, mUpItemOne.getWords());
					canvas.drawText(mUpItemOne.getWords(), mMiddleX, mIsScrollFinish ? top : top + mExcursion, mPaint);
				}

			} else {
				// 中间的项
				initMiddleX(mPathPaint, mMiddleItem.getWords());
				// Pink middle line, drawn with no gradient positions applied in this layout.
				canvas.drawText(mMiddleItem.getWords(), mMiddleX, mIsScrollFinish ? mMiddleY : mMiddleY + mExcursion, mPathPaint);
				// 下面的项
				float top = mMiddleY;
				if (mDownItemOne != null) {
					top += ITEM_INTERVAL;
					initMiddleX(mPaint, mDownItemOne.getWords());
					canvas.drawText(mDownItemOne.getWords(), mMiddleX, mIsScrollFinish ? top : top + mExcursion, mPaint);
				}

				if (mDownItemTwo != null && mIsScrollFinish) {
					top += ITEM_INTERVAL;
					initMiddleX(mDimPaint, mDownItemTwo.getWords());
					canvas.drawText(mDownItemTwo.getWords(), mMiddleX, top, mDimPaint);
				}

				top = mMiddleY;
				// 上面的项
				if (mUpItemOne != null) {
					top -= ITEM_INTERVAL;
					initMiddleX(mPaint, mUpItemOne.getWords());
					canvas.drawText(mUpItemOne.getWords(), mMiddleX, mIsScrollFinish ? top : top + mExcursion, mPaint);
				}

				if (mUpItemTwo != null && mIsScrollFinish) {
					top -= ITEM_INTERVAL;
					initMiddleX(mDimPaint, mUpItemTwo.getWords());
					canvas.drawText(mUpItemTwo.getWords(), mMiddleX, top, mDimPaint);
				}
			}
		}
	}

	/**
	 * Source of playback time in milliseconds, polled from the AutoUpdateRunnable thread, not the
	 * UI thread.
	 */
	public interface OnTimeChangerListener {
		/**
		 * 获取当前时间
		 * 
		 * @return long
		 * */
		public long getCurrentTime();
	}
}
