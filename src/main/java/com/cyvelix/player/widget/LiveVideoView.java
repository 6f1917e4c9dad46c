/*
 * VideoView that measures itself to the aspect ratio of the size set on it, shrinking one side so
 * the video fits the space the parent offers.
 */
package com.cyvelix.player.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * 直播视频控件：VideoView that fits the surface to the size given by setmSurfaceWidth and
 * setmSurfaceHeight (the video's natural size), keeping its aspect ratio within the space given.
 */
public class LiveVideoView extends VideoView {

	private int mSurfaceWidth, mSurfaceHeight;

	public LiveVideoView(Context context) {
		super(context);
	}

	public LiveVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setmSurfaceWidth(int width) {
		mSurfaceWidth = width;
		requestLayout();
	}

	public void setmSurfaceHeight(int height) {
		mSurfaceHeight = height;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Until both sizes are set, VideoView's own measuring applies.
		if (mSurfaceWidth <= 0 || mSurfaceHeight <= 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		int width = getDefaultSize(mSurfaceWidth, widthMeasureSpec);
		int height = getDefaultSize(mSurfaceHeight, heightMeasureSpec);
		// Ratios are compared by cross-multiplying, with no division: a 1280x720 video in a
		// 1080x1920 space gives 2457600 > 777600, so the height becomes 1080 * 720 / 1280 = 607.
		if (mSurfaceWidth * height > width * mSurfaceHeight) {
			height = width * mSurfaceHeight / mSurfaceWidth;
		} else {
			width = height * mSurfaceWidth / mSurfaceHeight;
		}
		setMeasuredDimension(width, height);
	}
}
