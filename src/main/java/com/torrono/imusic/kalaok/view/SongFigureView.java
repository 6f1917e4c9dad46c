/*
 * Paints a waveform of random line heights across the screen width, darkens the area outside a
 * selected range, and marks a play position with a 1 px line. The view is sized to the screen
 * width and 0.6 of it in height. onDraw calls drawFigure, drawMasking and drawPlaying in that
 * order, so the masks and the play line lie over the waveform. Callers move the range with
 * changMasking and the play line with changePlaying, which can convert a time in milliseconds to
 * x.
 */
package com.torrono.imusic.kalaok.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torrono.imusic.kalaok.activity.R;

import java.util.ArrayList;
import java.util.Random;

public class SongFigureView extends ImageView {
	private Paint mFigurePaint;// 声道
	private Paint mMaskingPaint;// 伴唱和原唱的矩遮盖
	private Paint mPlayingPaint;// 播放进度轴
	private ArrayList<Integer> mLineHeights;// 画声道的每线随机高度
	private int mPlayingPos;// 播放进度轴x坐标
	private int mMaskingStart;// 伴唱和原唱的最大最小x坐标，目前逻辑一致
	private int mMaskingEnd;
	private RectF mMaskingStartRF;// 伴唱和原唱的矩
	private RectF mMaskingEndRF;
	private RectF mPlayingRF;// 播放进度轴
	private int mDuration;
	private int mStartPoint;// 声道起始点x坐标
	private int mEndPoint;// 声道结束点x坐标
	private int mMargin;
	private int mScreenWidth;
	private int mScreenHeight;

	public SongFigureView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initContext(context);
	}

	public SongFigureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initContext(context);
	}

	public SongFigureView(Context context) {
		super(context);
		initContext(context);
	}

	private void initContext(Context context) {
		DisplayMetrics dpm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(dpm);
		mScreenWidth = dpm.widthPixels;
		mScreenHeight = (int) (mScreenWidth * 0.6);

		ViewGroup.LayoutParams lp = this.getLayoutParams();
		if (lp == null) {
			lp = new ViewGroup.LayoutParams(mScreenWidth,
					(int) (mScreenWidth * 0.6));
		} else {
			lp.width = mScreenWidth;
			lp.height = mScreenHeight;
		}
		this.setLayoutParams(lp);

		Bitmap mTag = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.ack_song_cut_tag);
		int margin;
		if (mTag != null) {
			int tagWidth = mTag.getWidth();
			margin = mScreenWidth / 20;
			// The margin is the smaller of a twentieth of the screen width and half the tag width:
			// a 1080 px screen and a 40 px tag give min(54, 20) = 20.
			if (margin >= tagWidth / 2) {
				mMargin = tagWidth / 2;
			} else {
				mMargin = margin;
			}
		} else {
			mMargin = mScreenWidth / 20;
		}

		mStartPoint = mMargin;
		mEndPoint = mScreenWidth - mMargin;
		mMaskingStart = mStartPoint;
		// The range end sits 48 px right of the waveform start until changMasking sets it.
		mMaskingEnd = mStartPoint + 48;// 默认值
		mPlayingPos = mStartPoint;

		this.setBackgroundColor(Color.argb(255, 48, 48, 48));
		initPaint();
	}

	private void initPaint() {
		mFigurePaint = new Paint();
		mFigurePaint.setARGB(0xff, 0xdf, 0x82, 0x89);

		mMaskingPaint = new Paint();
		mMaskingPaint.setARGB(0x7b, 0, 0, 0);

		mPlayingPaint = new Paint();
		mPlayingPaint.setARGB(0x7b, 0xff, 0xff, 0xff);

		// These rectangles are created once here and reset in each draw call.
		mMaskingStartRF = new RectF(0, 0, mMaskingStart, mScreenHeight);
		mMaskingEndRF = new RectF(mMaskingEnd, 0, mScreenWidth, mScreenHeight);
		mPlayingRF = new RectF(mPlayingPos, 0, mPlayingPos + 1, mScreenHeight);
	}

	public void setDuration(int duration) {
		mDuration = duration;
	}

	public void changMasking() {
		invalidate();
	}

	public void changMasking(int maskingStart, int maskingEnd) {
		mMaskingStart = maskingStart;
		mMaskingEnd = maskingEnd;
		// Setting a new range also moves the play line to its start.
		mPlayingPos = mMaskingStart;
		invalidate();
	}

	public void changePlaying() {
		invalidate();
	}

	public void changePlaying(int pos, boolean isTimePos) {
		if (isTimePos) {
			if (mDuration != 0 && pos < mDuration) {
				// Maps a time onto the waveform's width: 1080 px with margin 20 and a 240000 ms
				// song put 60000 ms at 1040 * 60000 / 240000 + 20 = 280. A time at or past the
				// duration, or a zero duration, leaves the line where it is.
				mPlayingPos = (mScreenWidth - 2 * mMargin) * pos / mDuration
						+ mMargin;
				invalidate();
			}
		} else {
			mPlayingPos = pos;
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawFigure(canvas);
		drawMasking(canvas);
		drawPlaying(canvas);
	}

	private void drawFigure(Canvas canvas) {
		if (canvas == null) {
			return;
		}
		Random ran = new Random();
		int fromX, fromY;
		int randomSum;
		int randomW = 1;// 线宽

		fromX = mStartPoint;
		fromY = mScreenHeight / 2;
		// Half the height less 20 px keeps each line, drawn this far above and below the centre,
		// at least 20 px from the top and bottom edges.
		int maxLieDu = mScreenHeight / 2 - 20;

		if (mLineHeights == null) {
			mLineHeights = new ArrayList<Integer>();
		}
		// 已生成的高度按顺序从起始点开始重画
		if (mLineHeights.size() > 0) {
			int temp;
			int size = mLineHeights.size();
			for (int i = 0; i < size; i++) {
				temp = mLineHeights.get(i);
				canvas.drawLine(fromX + i, fromY - temp, fromX + i + randomW, fromY + temp,
						mFigurePaint);
			}
			return;
		}
		// Heights are generated only on the first pass, one per pixel column, and stored so later
		// redraws repeat the same shape.
		for (int i = fromX; i < mEndPoint; i++) {

			// Three nested draws skew heights toward small values. The innermost bound lies in 2
			// to maxLieDu + 1, so every result lies in 0 to maxLieDu.
			randomSum = ran.nextInt(ran.nextInt(ran.nextInt(maxLieDu) + 1 + 1) + 1);
			mLineHeights.add(randomSum);
			canvas.drawLine(i, fromY - randomSum, i + randomW, fromY
					+ randomSum, mFigurePaint);
		}

	}

	private void drawMasking(Canvas canvas) {
		if (canvas == null) {
			return;
		}
		mMaskingStartRF.set(0, 0, mMaskingStart, mScreenHeight);
		mMaskingEndRF.set(mMaskingEnd, 0, mScreenWidth, mScreenHeight);
		canvas.drawRect(mMaskingStartRF, mMaskingPaint);
		canvas.drawRect(mMaskingEndRF, mMaskingPaint);
	}

	private void drawPlaying(Canvas canvas) {
		if (canvas == null) {
			return;
		}
		mPlayingRF.set(mPlayingPos, 0, mPlayingPos + 1, mScreenHeight);
		canvas.drawRect(mPlayingRF, mPlayingPaint);
	}
}
