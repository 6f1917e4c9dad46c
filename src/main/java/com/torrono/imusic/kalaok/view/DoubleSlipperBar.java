/*
 * Custom ImageView that draws a gray bar and, over it, a blue segment between a start and an end x
 * coordinate. initData sizes the bar from the screen width, tiles the body bitmaps to that width
 * with fillHaz and joins head, body and tail into one background with drawSourceBg. onDraw then
 * paints that background and a crop of the blue tile. Each composed bitmap is null when its
 * sources are null, and onDraw draws nothing unless both exist.
 */
package com.torrono.imusic.kalaok.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.torrono.imusic.kalaok.util.CommonTools;

/**
 * 首页的进度自定义视图
 */
public class DoubleSlipperBar extends ImageView {
	Bitmap m_body;	/** 灰色分段图 */
	Bitmap m_head;	/** 灰色头图 */
	Bitmap m_tail;	/** 灰色尾图 */
	int m_displayWidth;	/** 显示宽度 */
	Paint m_paint;	/** 画笔 */
	Bitmap m_blueBody;	/** 蓝色分段图 */
	Bitmap m_srouceBg;	/** 形成的灰色图 */
	int m_width;	/** 宽度 */
	int m_height;	/** 高度 */
	int m_buleEnd;	/** 蓝色结束点 */
	int m_buleStart;/** 蓝色开始点 */


	public DoubleSlipperBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setFocusable(true);
		setFocusableInTouchMode(true);
		initData(context);
	}

	public DoubleSlipperBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFocusable(true);
		setFocusableInTouchMode(true);
		initData(context);
	}

	public DoubleSlipperBar(Context context) {
		super(context);
		setFocusable(true);
		setFocusableInTouchMode(true);
		initData(context);
	}

	// 初始化数据
	public void initData(Context context) {
		// Bar width is the screen width less 96 pixels, so a 720-pixel screen gives 624; the blue
		// range then starts at 5 and setBlueEnd stores 624 - 5 + 10 = 629.
		m_displayWidth = CommonTools.getScreenDisplay(context)[0] - 96;
		setBlueStart(5);
		setBlueEnd(m_displayWidth - 5);
		m_paint = new Paint();
		m_body = fillHaz(m_body, m_displayWidth);
		m_width = m_displayWidth;
		m_height = m_body != null ? m_body.getHeight() : 0;
		m_blueBody = fillHaz(m_blueBody, m_displayWidth - 10);
		m_srouceBg = drawSourceBg();

	}

	// 填充分段图
	protected Bitmap fillHaz(Bitmap temp, int width) {
		Bitmap result = null;
		if (temp == null) {
			return null;
		}
		int total = 0;
		result = Bitmap.createBitmap(width, temp.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas cvs = new Canvas(result);
		// Tiles left to right, one tile width per step, until the width is covered; with width 100
		// and a 30-pixel tile, copies land at 0, 30, 60 and 90, and the edge of the bitmap clips
		// the last one.
		while (total < width) {
			cvs.drawBitmap(temp, total, 0, null);
			total += temp.getWidth();
		}
		return result;
	}

	// 创建灰色背景图
	protected Bitmap drawSourceBg() {
		Bitmap result = null;
		if (m_head == null || m_body == null || m_tail == null) {
			return null;
		}
		int height=m_body.getHeight();
		result = Bitmap.createBitmap(m_displayWidth,height, Bitmap.Config.ARGB_8888);
		Canvas nvs = new Canvas(result);
		// 头部
		nvs.drawBitmap(m_head, 0, 0, null);

		int headwidth=m_head.getWidth();
		// 中部
		int bodyWidth = m_displayWidth - headwidth- m_tail.getWidth();
		// The middle is what is left after the fixed-width head and tail; for width 624 with
		// 20-pixel ends it spans x 20 to 604, and the tail starts at 604.
		Rect srcRect=new Rect(0,0,bodyWidth,height);
		Rect dstRect=new Rect(headwidth,0,headwidth+bodyWidth,height);
		nvs.drawBitmap(m_body, srcRect, dstRect, m_paint);

		// 尾部
		nvs.drawBitmap(m_tail, headwidth + bodyWidth, 0, m_paint);
		return result;
	}

	/**
	 * 设置蓝色开始点
	 * 
	 * @param blueStart
	 */
	public void setBlueStart(int blueStart) {
		// Negative values are ignored and the previous start is kept.
		if (blueStart >= 0) {
			m_buleStart = blueStart;
		}
	}

	/**
	 * 设置蓝色结束点
	 * 
	 * @param blueEnd
	 */
	public void setBlueEnd(int blueEnd) {
		if (blueEnd >= 0) {
			// The stored end is 10 pixels past the value passed; negative values are ignored.
			m_buleEnd = blueEnd + 10;
		}
	}

	@Override
	protected Parcelable onSaveInstanceState() {

		return super.onSaveInstanceState();
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {

		super.onRestoreInstanceState(state);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Preferred size is the composed bar size, adjusted by resolveSize to the parent's
		// constraints, and it replaces whatever super.onMeasure set.
		int width = resolveSize(m_width, widthMeasureSpec);
		int height = resolveSize(m_height, heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {

		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		if (m_srouceBg != null && m_blueBody != null) {
			int height=m_body.getHeight();
			// The source rectangle is as wide as the destination, so the blue tile is copied
			// unscaled from its left edge into the start-to-end range.
			int sw=m_buleEnd -m_buleStart;
			Rect srcRect=new Rect(0,0,sw,height);
			Rect dstRect=new Rect(m_buleStart,0,m_buleEnd,height);

			// 画灰色背景图
			canvas.drawBitmap(m_srouceBg, 0, 0, m_paint);
			// 画蓝色
			canvas.drawBitmap(m_blueBody, srcRect, dstRect, m_paint);
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

}
