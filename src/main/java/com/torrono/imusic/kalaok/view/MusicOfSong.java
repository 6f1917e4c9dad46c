/*
 * Draws a scrolling karaoke pitch bar: each word timing from a KSC text becomes a short horizontal
 * bar at a random height, and a second bar below it shows the voice score for each word already
 * passed. setLrcLocalUrl loads and parses the text, either directly or on a background thread for
 * http, and marks the view prepared. start() launches a polling thread that every 50 ms reads the
 * current time from the time listener and posts an invalidate to the handler. onDraw keeps
 * mCurWordsInfo as a sliding list of the words inside a time window around mCurTime, and
 * accumulates per-line scores that getScore reports.
 */
package com.torrono.imusic.kalaok.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torrono.imusic.kalaok.controller.AppTools;
import com.torrono.imusic.kalaok.model.KscWordInfo;
import com.torrono.imusic.kalaok.util.CommonTools;
import com.torrono.imusic.kalaok.util.KSCParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

public class MusicOfSong extends ImageView {
	private static final int UPDATE_INTERVAL = 50; 
	private int mWidth;
	private int mHeight;
	/**
	 * Milliseconds of song that span the full view width; mPxOfOneMs is derived from it and
	 * mWidth.
	 */
	private int mLineTime = 3000;
	/**
	 * Tenths of the window placed before the current time, e.g. 4 with 3000 ms shows cur-1200 to
	 * cur+1800.
	 */
	private int mDivider = 4; // 1 - 9

	private int mStampSize;
	/**
	 * Each entry packs a word's start ms in the high 32 bits and its end ms in the low 32 bits.
	 */
	private long[] mTimeStamp;
	private int mKscIndexEndTime;
	private int mKscIndexStartTime;

	private int mCurTime;
	
	/**
	 * mCurIndex is the last word index scored, so each word is counted once; mCurLine is the last
	 * lyric line closed into the totals.
	 */
	private int mCurIndex = -1;
	private int mCurLine = -1;

	private String mKscUrl;
	private String mLrcContent;

	private KSCParser mKscParser;

	private Paint mSongPaint;
	private Paint mSingerPaint;

	private RectF mRectf;
	private float mPxOfOneMs;
	private Random mRandom;
	private ArrayList<KscWordInfo> mCurWordsInfo;

	private int mTotalScore;
	private int mAverScore;
	private int mLineScore;
	/**
	 * Line already handed out by getScore; -1 forces the first report after a reset.
	 */
	private int mGetLine = -1;

	/**
	 * Per-line accumulators of raw voice scores, cleared each time a line is closed.
	 */
	private int mLineTotal;
	private int mLineAver;
	private int mLineCount;
	private int mScoredLines;
	
	private boolean mPrepare = false;
	private Handler mPostHandler;
	/**
	 * Runs on the handler's thread and only invalidates once parsing has succeeded.
	 */
	Runnable mUpdateRunnable = new Runnable() {
		public void run() {
			if (mPrepare) {
				invalidate();
			}
		}
	};

	private LrcAutoScrollTextView.OnTimeChangerListener mTimeListener;
	private OnVoiceScoreListener mScoreListener;
	private AutoUpdateRunnable mAutoUpdateRunnable;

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
			// setRunnable(false) only skips updates while the loop keeps sleeping; release() ends
			// it after the current sleep.
			while (!mIsRelease) {
				try {
					Thread.sleep(UPDATE_INTERVAL);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (mIsRunnable) {
					// The time listener must be set before start(); mCurTime is written here off
					// the UI thread and read in onDraw.
					mCurTime = (int) mTimeListener.getCurrentTime();
					mPostHandler.post(mUpdateRunnable);
				}
			}
		}
	}

	public MusicOfSong(Context context) {
		super(context);
		initContext(context);
	}

	public MusicOfSong(Context context, AttributeSet attrs) {
		super(context, attrs);
		initContext(context);
	}

	public MusicOfSong(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initContext(context);
	}

	private void initContext(Context context) {
		initScreenWH();
		initPaint();
		// mWidth is still 0 here, so the scale is 0 until setWidth is called.
		initPxOfScrren();
		mRectf = new RectF();
		mRandom = new Random();
		initHandler();
		mAutoUpdateRunnable = new AutoUpdateRunnable();
	}

	private void initPaint() {
		mSongPaint = new Paint();
		mSongPaint.setColor(Color.argb(0XFF, 0XFF, 0XAE, 0X6D));
		mSongPaint.setStyle(Paint.Style.FILL);

		mSingerPaint = new Paint();
		mSingerPaint.setColor(Color.argb(0XFF, 0X49, 0XC3, 0XFF));
		mSingerPaint.setStyle(Paint.Style.FILL);
	}

	private void initScreenWH() {
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 
				ViewGroup.LayoutParams.WRAP_CONTENT);
		setLayoutParams(lp);
	}

	private void initHandler() {
		// The handler binds to the looper of the thread that constructs the view.
		mPostHandler = new Handler();
		mPostHandler.post(mUpdateRunnable);
	}

	private void initPxOfScrren() {
		mPxOfOneMs = (float) (mWidth * 1.00 / mLineTime);
	}

	public void setLrcLocalUrl(String filename) {
		// A name equal to the loaded one is ignored, so the same file cannot be reloaded by
		// passing it again.
		if (AppTools.isNull(filename) || filename.equals(mKscUrl)) {
			return;
		}
		mKscUrl = filename;
		
		// A name starting with "http" is fetched on a new thread, and initLrc then runs on that
		// thread.
		if (filename.startsWith("http")) {
			threadLoadLrcText(filename);
		} else {
			mLrcContent = loadTextfile(filename);
			if (mLrcContent != null) {
				initLrc();
			}			
		}
	}


	private void threadLoadLrcText(final String filename) {
		new Thread(new Runnable() {
			public void run() {
				mLrcContent = CommonTools.httpGetText(filename);
				if (mLrcContent != null) {
					initLrc();
				}
			}
		}).start();
	}

	private void initLrc() {
		mKscParser = new KSCParser(mLrcContent);
		mTimeStamp = mKscParser.getTimeFragment();
		// mPrepare is set only when the parser yields timestamps, so drawing stays off otherwise.
		if (mTimeStamp != null) {
			mStampSize = mTimeStamp.length;
			mKscIndexStartTime = mKscParser.getMinMesc();
			mKscIndexEndTime = mKscParser.getMaxMesc();
			mPrepare = true;
		}
	}

	/**
	 * Lines are joined with no separator; any read error gives null, which skips parsing.
	 */
	private String loadTextfile(String filename) {
		String result = null;
		if (filename != null) {
			File file = new File(filename);
			try {
				BufferedReader br = new BufferedReader(new FileReader(file));
				
				StringBuffer sb = new StringBuffer();
				String temp = null;
				while (true) {
					temp = br.readLine();
					if (temp == null) {
						br.close();
						return sb.toString();
					}
					sb.append(temp);
				} 
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public void setWidth(int width) {
		mWidth = width;
		ViewGroup.LayoutParams lp = getLayoutParams();
		if (lp == null) {
			// With no params yet, the other dimension comes from its current field.
			lp = new ViewGroup.LayoutParams(mWidth, mHeight);
		} else {
			lp.width = mWidth;
		}
		setLayoutParams(lp);
		initPxOfScrren();
	}

	public void setHeight(int height) {
		mHeight = height;
		ViewGroup.LayoutParams lp = getLayoutParams();
		if (lp == null) {
			lp = new ViewGroup.LayoutParams(mWidth, mHeight);
		} else {
			lp.height = mHeight;
		}
		setLayoutParams(lp);
	}

	public void setDivider(int d) {
		// Values outside 1 to 9 are ignored and the previous divider stays.
		if (d > 0 && d < 10) {
			mDivider = d;
		}
	}

	public void setLineTime(int time) {
		mLineTime = time;
		initPxOfScrren();
	}

	public void setTimeListener(LrcAutoScrollTextView.OnTimeChangerListener timeListener) {
		mTimeListener = timeListener;
	}

	public void setScoreListener(OnVoiceScoreListener scoreListener) {
		mScoreListener = scoreListener;
	}

	/**
	 * Stops any previous polling thread before starting a fresh one, so only one thread updates
	 * mCurTime.
	 */
	public void start() {
		resetI();
		resetScore();
		if (mAutoUpdateRunnable != null) {
			mPostHandler.removeCallbacks(mUpdateRunnable);
			mAutoUpdateRunnable.release();
			mAutoUpdateRunnable = null;
		}
		mCurTime = 0;
		mAutoUpdateRunnable = new AutoUpdateRunnable();
		new Thread(mAutoUpdateRunnable).start();
	}

	/**
	 * Posting stops but the polling thread stays alive; continueI resumes updates.
	 */
	public void pause() {
		if (mAutoUpdateRunnable != null) {
			mPostHandler.removeCallbacks(mUpdateRunnable);
			mAutoUpdateRunnable.setRunnable(false);
		}
	}

	public void continueI() {
		if (mAutoUpdateRunnable != null) {
			mAutoUpdateRunnable.setRunnable(true);
		}
	}

	public void resetI() {
		mCurTime = 0;
		resetScore();
		if (mCurWordsInfo != null) {
			mCurWordsInfo.clear();
		}
		invalidate();
	}
	
	/**
	 * Only zeroes the time; a running poll overwrites it with the listener's time on its next
	 * tick.
	 */
	public void stop() {
		mCurTime = 0;
	}

	public void release() {
		if (mAutoUpdateRunnable != null) {
			mAutoUpdateRunnable.setRunnable(false);
			mAutoUpdateRunnable.release();
		}
	}

	/**
	 * Averages raw scores over the words of the current line; when the parser reports a new line
	 * at mCurTime, that average is banded by getPercentScore and added to the total. E.g. line
	 * scores 60 and 75 give total 135 and mAverScore ceil(135/2) = 68.
	 */
	private void countScore(int index, int score) {
		if (index != mCurIndex) {
			mCurIndex = index;
			mLineTotal += score;
			mLineAver = mLineTotal / (++mLineCount);
			
			int line = mKscParser.getPosition(mCurTime);
			if (line != -1 && mCurLine != line) {
				mCurLine = line;
				mLineScore = getPercentScore(mLineAver);
				mTotalScore += mLineScore;
				mAverScore = (int) Math.ceil(mTotalScore * 1.00 / (++mScoredLines)); 
				
				mLineTotal = 0; 
				mLineAver = 0;
				mLineCount = 0;
			}
		}
	}

	/**
	 * Fixed values below 15, random ranges above; e.g. a raw 25 maps to 40 to 69, and 90 or more
	 * maps to 20 to 79.
	 */
	private int getPercentScore(int score) {
		int result = score;
		if (result < 2) {
			result = 1;
		} else if (result < 5) {
			result = 3;
		} else if (result < 8) {
			result = 5;
		} else if (result < 10) {
			result = 8;
		} else if (result < 15) {
			result = 10;
		} else if (result < 20) {
			result = mRandom.nextInt(30) + 20;
		} else if (result < 30) {
			result = mRandom.nextInt(30) + 40;
		} else if (result < 60) {
			result = mRandom.nextInt(30) + 50;
		} else if (result < 70) {
			result = mRandom.nextInt(30) + 60;
		} else if (result < 80) {
			result = mRandom.nextInt(40) + 50;
		} else if (result < 90) {
			result = mRandom.nextInt(58) + 40;
		} else {
			result = mRandom.nextInt(60) + 20;
		}
		return result;
	}

	private int getPercentHeight(int score) {
		int result = getPercentScore(score);
		if (mHeight != 0) {
			// 80 counts as full height: a banded 40 in a 200 px view gives 100 px.
			result = result * mHeight / 80;  
		} else {
			result = 0;
		}
		return result;
	}
	
	private void resetScore() {
		mTotalScore = 0;
		mAverScore = 0;
		mLineScore = 0;
		mCurLine = -1;
		mCurIndex = -1;
		mGetLine = -1;
		
		mLineTotal = 0;
		mLineAver = 0;
		mLineCount = 0; 
		mScoredLines = 0;
	}

	/**
	 * Returns null unless a new line was closed since the last call; an average of 100 or more is
	 * shown as 95.
	 */
	public int[] getScore() {
		int[] result = null;
		if (mGetLine != mCurLine) {
			mGetLine = mCurLine;
			result = new int[3];
			
			result[0] = mLineScore;
			result[1] = mAverScore >= 100 ? 95 : mAverScore;
			result[2] = mTotalScore;
		} 
		return result;
	} 

	public int getLineScore() {
		return mLineScore;
	}

	public int getAverScore() {
		return mAverScore;
	}

	public int getTotalScore() {
		return mTotalScore;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		if (mPrepare) {
			refreshView(canvas);	
		}
	}

	private void refreshView(Canvas canvas) {
		if (mTimeStamp == null || mTimeStamp.length == 0) {
			return;
		}
		// E.g. mCurTime 10000, mLineTime 3000, mDivider 4 gives start 8800 and end 11800.
		int start = mCurTime - mLineTime * mDivider / 10;
		int end = mCurTime + mLineTime * (10 - mDivider) / 10;

		// Nothing is drawn when the window lies wholly outside the song's timings.
		if (start >= mKscIndexEndTime || end <= mKscIndexStartTime) {
			return;
		}
		// Indices are -1 when a time falls outside the timing range; addWordsToList clamps a
		// negative start to 0.
		int screenStart = getIndexFromTimers(start);
		int screenEnd = getIndexFromTimers(end);
		int curIndex = getIndexFromTimers(mCurTime);

		if (canvas != null) {
			drawContent(canvas, screenStart, screenEnd, curIndex, start);
		}
	}

	private void drawContent(Canvas canvas, int screenStart, int screenEnd, 
			int curIndex, int start) {
		fillScreenWordsInfo(screenStart, screenEnd, curIndex);	
		drawScreenWordsInfo(canvas, start);
	}
	
	private void drawScreenWordsInfo(Canvas canvas, int start) {
		KscWordInfo info;
		int size = mCurWordsInfo.size();
		for (int i = 0; i < size; i++) {
			if (mCurWordsInfo != null) {
				info = mCurWordsInfo.get(i);
				if (info == null) {
					continue;
				}
				// x is the word's offset into the window scaled to pixels, inset 5 px, with the
				// width shortened by 5; bars are 5 px tall.
				mRectf.left = (int) ((info.mStartTime - start) * mPxOfOneMs + 5);
				mRectf.top = info.mSongHeight;
				mRectf.right = mRectf.left + (int) (mPxOfOneMs * (info.mEndTime - info.mStartTime) - 5);
				mRectf.bottom = mRectf.top + 5;
				canvas.drawRect(mRectf, mSongPaint);

				// A singer height of 0 means the word has not been scored, so no second bar is
				// drawn.
				if (info.mSingerHeight != 0) {
					mRectf.top = info.mSingerHeight;
					mRectf.bottom = mRectf.top + 5;
					canvas.drawRect(mRectf, mSingerPaint);
				}
			}
		}
	}
	
	/**
	 * endIndex is one past screenEnd, clamped to mStampSize. An empty list is filled from
	 * screenStart; if even the last cached word is before the window, the list is rebuilt;
	 * otherwise leading stale words are dropped, the word just before curIndex is scored once, and
	 * only newer words are appended.
	 */
	private void fillScreenWordsInfo(int screenStart, int screenEnd, int curIndex) {
		int endIndex;
		if (screenEnd + 1 >= mStampSize) {
			endIndex = mStampSize;
		} else {
			endIndex = screenEnd + 1;
		}
		
		int j = 0;
		KscWordInfo info, info2;
		if (mCurWordsInfo == null) {
			mCurWordsInfo = new ArrayList<KscWordInfo>();
		}

		int size = mCurWordsInfo.size();
		if (size > 0) {
			info = mCurWordsInfo.get(size - 1);
			if (info.mKscIndex < screenStart) {
				mCurWordsInfo.clear();
				addWordsToList(screenStart, endIndex);
				return;
			} else {
				for (int i = 0; i < size; i++) {
					// Each remove(0) shifts the list, so i - j still points at the element the
					// loop meant to read.
					info2 = mCurWordsInfo.get(i - j);
					if (info2.mKscIndex < screenStart) {
						j++;
						mCurWordsInfo.remove(0);
					} else if (info2.mKscIndex == (curIndex - 1)) {
						if (info2 != null && info2.mSingerHeight == 0) {
							int singerHeight = 0;
							if (mScoreListener != null) {
								final int score = mScoreListener.getVoiceScore();
								countScore(curIndex - 1, score);
								singerHeight = mHeight - 10 - getPercentHeight(score);
							}
							fillSingerWord(info2, singerHeight);
						}
						break;
					}
				}
			}
			if ((size = mCurWordsInfo.size()) <= 0) {
				addWordsToList(screenStart, endIndex);
				return;
			}
			// Appending after the last cached index keeps existing bars at their random heights.
			info2 = mCurWordsInfo.get(size - 1);
			if (info2 != null) {
				addWordsToList(info2.mKscIndex + 1, endIndex);
			}
		} else {
			addWordsToList(screenStart, endIndex);
		} 
	}

	private void addWordsToList(int start, int end) {
		if (end < 0) {
			return;
		}
		if (start < 0) {
			start = 0;
		}
		long value;
		int s, e;
		KscWordInfo info;
		for (int i = start; i < end; i++) {
			value = mTimeStamp[i];
			s = (int)(value >> 32);
			e = (int)(value & 0xFFFFFFFFL);

			// Heights run from 10 to mHeight/2 + 9; nextInt throws unless mHeight is at least 2.
			info = createWordInfo(s, e, i, mRandom.nextInt(mHeight / 2) + 10);
			mCurWordsInfo.add(info);
		}
	}

	/**
	 * Guesses an index by linear interpolation over the song's time span, then scans. E.g. span 0
	 * to 10000 with 11 stamps puts 5000 at index 5. A position in a gap resolves to the next word
	 * to the right.
	 */
	private int getIndexFromTimers(int position) {
		int result = -1;
		int index;
		// for mTimeStamp, the high 32 bits hold the start time, the low 32 bits the end time
		if (position >= mKscIndexEndTime || position < mKscIndexStartTime) {
			return result;
		}
		index = (position - mKscIndexStartTime) * (mStampSize - 1) / (mKscIndexEndTime - mKscIndexStartTime);
		if (index < 0 || index >= mStampSize) {
			return result;
		}
		long timer = mTimeStamp[index];
		// if position lies within the estimated word's time range, return index
		if (isInBlock(timer, position)) {
			result = index;
		} else if (isGoLeft(timer, position)) {
			// Scans left for the first word whose predecessor ends before position.
			for (int i = index; i > 0; i--) {
				int end = (int)(mTimeStamp[i - 1 > 0 ? i - 1 : 0] & 0xFFFFFFFFL);
				if (position > end) {
					result = i;
					break;
				}
			}
		} else if (isGoRight(timer, position)) {
			for (int i = index; i < mStampSize; i++) {
				int end = (int)(mTimeStamp[i] & 0xFFFFFFFFL);
				if (position <= end) {
					result = i;
					break;
				}
			}
		}
		return result;
	}

	private boolean isInBlock(long value, int position) {
		int start = (int)(value >> 32);
		int end = (int)(value & 0xFFFFFFFFL);
		return position >= start && position <= end;
	}

	/**
	 * True when position is before the word's end, meaning the word sought is at or left of it.
	 */
	private boolean isGoLeft(long value, int position) {
		boolean result = false;
		int end = (int)(value & 0xFFFFFFFFL);
		if (position < end) {
			result = true;
		}
		return result;
	}

	/**
	 * True when position is after the word's start, meaning the word sought is at or right of it.
	 */
	private boolean isGoRight(long value, int position) {
		boolean result = false;
		int start = (int)(value >> 32);
		if (position > start) {
			result = true;
		}
		return result;
	}

	private KscWordInfo createWordInfo(int start, int end, int index, int height) {
		KscWordInfo info = new KscWordInfo();

		info.mStartTime = start;
		info.mEndTime = end;
		info.mKscIndex = index;
		info.mSongHeight = height;
		return info;
	}

	private void fillSingerWord(KscWordInfo info, int singerHeight) {
		if (info != null) {
			info.mSingerHeight = singerHeight;
		}
	}

	/**
	 * Polled once per drawn frame for the word just passed.
	 */
	public interface OnVoiceScoreListener {
		int getVoiceScore();
	}
}
