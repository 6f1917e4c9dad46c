/*
 * Stacks a background image, a partial-width source image and a MusicOfSong drawing view in one
 * FrameLayout, and sizes them together. setWidth and setHeight resize the container and its
 * children. The source image takes mDivider tenths of the width. Playback, timing, score and
 * listener calls are forwarded to the MusicOfSong child.
 */
package com.torrono.imusic.kalaok.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class ContainsOfMOS extends FrameLayout {

	private int mWidth, mHeight;
	/**
	 * In tenths of the width: the default 4 gives a 1080-pixel view a 1080*4/10 = 432-pixel source
	 * image, and integer division drops remainders (1005 gives 402).
	 */
	private int mDivider = 4;
	private ImageView mBG, mSrc;
	
	private MusicOfSong mDraw;
	
	public ContainsOfMOS(Context context) {
		super(context);
		initContext(context);
	}
	
	public ContainsOfMOS(Context context, AttributeSet attrs) {
		super(context, attrs);
		initContext(context);
	}
	
	public ContainsOfMOS(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initContext(context);
	}
	
	/**
	 * Children are added in this order, so the MusicOfSong view draws on top of both images.
	 */
	private void initContext(Context context) {
		initWH();
		initBG(context);
		initSrc(context);
		initDraw(context);
	}
	
	/**
	 * Fills the parent's width and wraps its height until setWidth or setHeight gives explicit
	 * sizes.
	 */
	private void initWH() {
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		setLayoutParams(lp);
	}
	
	private void initBG(Context context) {
		mBG = new ImageView(context);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mBG.setLayoutParams(lp);
		addView(mBG);
	}

	private void initSrc(Context context) {
		mSrc = new ImageView(context);
		// The source image wraps its content width until setWidth or setDivider sets it to the
		// divider share.
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mSrc.setLayoutParams(lp);
		addView(mSrc);
	}
	
	private void initDraw(Context context) {
		mDraw = new MusicOfSong(context);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mDraw.setLayoutParams(lp);
		addView(mDraw);
	}
	
	public void setBG(int res) {
		if (mBG != null) {
			mBG.setBackgroundResource(res);
		}
	}
	
	public void setBG(Drawable drawble) {
		if (mBG != null) {
			mBG.setBackgroundDrawable(drawble);
		}
	}
	
	public void setSrc(int res) {
		if (mSrc != null) {
			mSrc.setBackgroundResource(res);
		}
	}
	

	public void setSrc(Drawable drawble) {
		if (mSrc != null) {
			mSrc.setBackgroundDrawable(drawble);
		}
	}
	
	/**
	 * The casts hold because FrameLayout converts plain ViewGroup.LayoutParams into
	 * FrameLayout.LayoutParams when addView runs. The null branches would use mHeight, which is 0
	 * until setHeight is called.
	 */
	public void setWidth(int width) {
		mWidth = width;
		ViewGroup.LayoutParams lp = getLayoutParams();
		if (lp == null) {
			lp = new ViewGroup.LayoutParams(mWidth, mHeight);
		} else {
			lp.width = mWidth;
		}
		setLayoutParams(lp);
		if (mBG != null) {
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mBG.getLayoutParams();
			if (params == null) {
				lp = new ViewGroup.LayoutParams(mWidth, mHeight);
				mBG.setLayoutParams(lp);
			} else {
				params.width = mWidth;
				mBG.setLayoutParams(params);
			}
		}
		if (mSrc != null) {
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mSrc.getLayoutParams();
			if (params == null) {
				lp = new ViewGroup.LayoutParams(mWidth * mDivider / 10, mHeight);
				mSrc.setLayoutParams(lp);
			} else {
				params.width = mWidth * mDivider / 10;
				mSrc.setLayoutParams(params);
			}
		}
		if (mDraw != null) {
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mDraw.getLayoutParams();
			if (params == null) {
				lp = new ViewGroup.LayoutParams(mWidth, mHeight);
				mDraw.setLayoutParams(lp);
			} else {
				params.width = mWidth;
				mDraw.setLayoutParams(params);
			}
			mDraw.setWidth(mWidth);
		}
	}
	
	/**
	 * Only the background and the MusicOfSong view get the new height; the source image keeps its
	 * MATCH_PARENT height.
	 */
	public void setHeight(int height) {
		mHeight = height;
		ViewGroup.LayoutParams lp = getLayoutParams();
		if (lp == null) {
			lp = new ViewGroup.LayoutParams(mWidth, mHeight);
		} else {
			lp.height = mHeight;
		}
		setLayoutParams(lp);
		if (mBG != null) {
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mBG.getLayoutParams();
			if (params == null) {
				lp = new ViewGroup.LayoutParams(mWidth, mHeight);
				mBG.setLayoutParams(lp);
			} else {
				params.height = mHeight;
				mBG.setLayoutParams(params);
			}
		}
		if (mDraw != null) {
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mDraw.getLayoutParams();
			if (params == null) {
				lp = new ViewGroup.LayoutParams(mWidth, mHeight);
				mDraw.setLayoutParams(lp);
			} else {
				params.height = mHeight;
				mDraw.setLayoutParams(params);
			}
			mDraw.setHeight(mHeight);
		}
	}
	
	public void setKscUrl(String kscUrl) {
		if (mDraw != null) {
			mDraw.setLrcLocalUrl(kscUrl);
		}
	}
	
	/**
	 * Uses the current mWidth, so calling this before setWidth sizes the source image to 0; the
	 * MusicOfSong view is also given the divider.
	 */
	public void setDivider(int divider) {
		mDivider = divider;
		if (mSrc != null) {
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mSrc.getLayoutParams();
			if (params == null) {
				ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(mWidth * mDivider / 10, mHeight);
				mSrc.setLayoutParams(lp);
			} else {
				params.width = mWidth * mDivider / 10;
				mSrc.setLayoutParams(params);
			}
		}
		if (mDraw != null) {
			mDraw.setDivider(divider);
		}
	}
	
	public void setLineTime(int time) {
		if (mDraw != null) {
			mDraw.setLineTime(time);
		}
	}
	
	public void setTimeListener(LrcAutoScrollTextView.OnTimeChangerListener timeListener) {
		if (mDraw != null) {
			mDraw.setTimeListener(timeListener);
		}
	}
	
	public void setScoreListener(MusicOfSong.OnVoiceScoreListener scoreListener) {
		if (mDraw != null) {
			mDraw.setScoreListener(scoreListener);
		}
	}
	
	public void start() {
		if (mDraw != null) {
			mDraw.start();
		}
	}
	
	public void pause() {
		if (mDraw != null) {
			mDraw.pause();
		}
	}
	
	public void continueI() {
		if (mDraw != null) {
			mDraw.continueI();
		}
	}
	
	public void resetI() {
		if (mDraw != null) {
			mDraw.resetI();
		}
	}
	
	public void stop() {
		if (mDraw != null) {
			mDraw.stop();
		}
	}
	
	/**
	 * No null check is needed because every constructor creates mDraw.
	 */
	public int[] getScore() {
		return mDraw.getScore();
	}
	
	public void release() {
		if (mDraw != null) {
			mDraw.release();
		}
	}
	
}
