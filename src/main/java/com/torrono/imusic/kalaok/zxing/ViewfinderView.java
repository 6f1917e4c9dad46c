/*
 * Custom view drawn over the camera preview. Each onDraw takes the framing rectangle from
 * CameraManager, darkens everything outside it and draws corner marks. It also moves a scan-line
 * bitmap down a step and draws a centered hint string below the frame. It then schedules a redraw
 * of just the frame area every 15 ms, so the line animates for as long as no result bitmap is set.
 * Decoder callbacks feed addPossibleResultPoint, and each frame rotates those points into
 * lastPossibleResultPoints.
 */
package com.torrono.imusic.kalaok.zxing;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.zxing.ResultPoint;
import com.torrono.imusic.kalaok.activity.R;

import java.util.Collection;
import java.util.HashSet;

/**
 * This view is overlaid on top of the camera preview. It adds the viewfinder rectangle and partial
 * transparency outside it, as well as the scan line animation.
 * 
 */
public final class ViewfinderView extends View {

	/**
	 * Pixels the scan line moves down on each frame.
	 */
	private static final int ONE_DIS = 5;

	/**
	 * 刷新界面的时间
	 */
	private static final long ANIMATION_DELAY = 15L;

	private static final int OPAQUE = 0xFF;

	/**
	 * 字体距离扫描框下面的距离
	 */
	private static final int TEXT_PADDING_TOP = 30;

	/**
	 * 中间滑动线的最顶端位置
	 */
	private int mSlideTop;
	private int mFrameWidth;
	private int mSlideBottom;
	/**
	 * Hint text size in unscaled units; onDraw may shrink it, and the smaller value is kept for
	 * later frames.
	 */
	private int mTestSize = 14;
	/**
	 * Screen density, used to scale the text size and the gap below the frame.
	 */
	private float density;

	private final int maskColor;
	private final int resultColor;
	private final int frameColor;
	private final int resultPointColor;
	private Collection<ResultPoint> possibleResultPoints;
	private Collection<ResultPoint> lastPossibleResultPoints;

	// This constructor is used when the class is built from an XML resource.
	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Initialize these once for performance rather than calling them every time in onDraw().
		paint = new Paint();
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		density = dm.density;

		Resources resources = getResources();
		maskColor = resources.getColor(R.color.ack_viewfinder_mask);
		resultColor = resources.getColor(R.color.ack_result_view);
		frameColor = resources.getColor(R.color.ack_viewfinder_frame);
		resultPointColor = resources.getColor(R.color.ack_possible_result_points);

		// Starts empty; onDraw replaces it with a fresh set whenever it holds points.
		possibleResultPoints = new HashSet<ResultPoint>(5);
		mLineBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ack_qrcode_scan_line);
	}
	private Bitmap mLineBitmap;

	@Override
	public void onDraw(Canvas canvas) {
		// Nothing is drawn until the camera manager can supply a framing rect.
		Rect frame = CameraManager.get().getFramingRect();
		if (frame == null) {
			return;
		}
		int width = canvas.getWidth();
		int height = canvas.getHeight();

		// 图片时刻走在frame中
		if (!mIsFirst) {
			// Slide bounds and frame width are captured on the first drawn frame only; a later
			// change to the framing rect does not move them.
			mIsFirst = true;
			mSlideTop = frame.top;
			mSlideBottom = frame.bottom;
			mFrameWidth = frame.right - frame.left;
			
		}

		// Draw the exterior (i.e. outside the framing rect) darkened
		paint.setColor(resultBitmap != null ? resultColor : maskColor);
		// Four rectangles cover the top band, the left and right strips beside the frame, and the
		// bottom band.
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
		canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
		canvas.drawRect(0, frame.bottom + 1, width, height, paint);
		

		if (resultBitmap != null) {
			// Draw the opaque result bitmap over the scanning rectangle
			paint.setAlpha(OPAQUE);
			canvas.drawBitmap(resultBitmap, frame.left, frame.top, paint);
		} else {

			// Draw the four corner marks of the frame
			
			int linewidht = 5;
			paint.setColor(frameColor);
			// Each corner gets two 5-pixel-thick bars, about 50 pixels long.
			canvas.drawRect(frame.left, frame.top, frame.left + linewidht, frame.top + 50, paint);
			canvas.drawRect(frame.left, frame.top, frame.left + 50, frame.top + linewidht, paint);
			canvas.drawRect(frame.right - 5, frame.top, frame.right + 1, frame.top + 50, paint);
			canvas.drawRect(frame.right - 50, frame.top, frame.right, frame.top + linewidht, paint);
			canvas.drawRect(frame.left, frame.bottom - 49, frame.left + linewidht, frame.bottom + 1, paint);
			canvas.drawRect(frame.left, frame.bottom - 5, frame.left + 50, frame.bottom + 1, paint);
			canvas.drawRect(frame.right - 5, frame.bottom - 49, frame.right + 1, frame.bottom + 1, paint);
			canvas.drawRect(frame.right - 50, frame.bottom - 5, frame.right, frame.bottom + 1, paint);

			// 滑动的扫描线图片
			mSlideTop += ONE_DIS;
			// The line wraps back to the top once it reaches the bottom; for example, with top 100
			// and bottom 400 it is drawn at 105, 110, … and restarts after 60 frames.
			if (mSlideTop >= mSlideBottom) {
				mSlideTop = frame.top;
			}
			Rect lineRect = new Rect();
			lineRect.left = frame.left;
			lineRect.right = frame.right;
			lineRect.top = mSlideTop;
			// The line bitmap is stretched to the frame width and 18 pixels of height.
			lineRect.bottom = mSlideTop + 18;
			canvas.drawBitmap(mLineBitmap, null, lineRect, paint);
			// 画提示文字
			paint.setColor(Color.WHITE);
			paint.setTextSize(mTestSize * density);
			paint.setAlpha(0x80);
			paint.setTypeface(Typeface.create("System", Typeface.BOLD));
			float text_width = paint.measureText(getResources().getString(R.string.ack_capture_tip));
			// 太长了，减小字号
			if (text_width > mFrameWidth) {
				// Scales the size by the ratio of frame width to text width: size 14, width 300
				// and frame 240 give (int)(14 × 0.8) = 11.
				mTestSize = (int) (mTestSize * (mFrameWidth * 1.0 / text_width));
				paint.setTextSize(mTestSize * density);
				text_width = paint.measureText(getResources().getString(R.string.ack_capture_tip));

			}
			
			// Horizontal offset that centers the text inside the frame.
			int dis = (int) ((mFrameWidth - text_width) / 2f);
			canvas.drawText(getResources().getString(R.string.ack_capture_tip), frame.left + dis, frame.bottom + (float) TEXT_PADDING_TOP
					* density, paint);

			Collection<ResultPoint> currentPossible = possibleResultPoints;
			Collection<ResultPoint> currentLast = lastPossibleResultPoints;
			// Points gathered since the last frame become the "last" set and a new empty set takes
			// new points; with none gathered, the last set is cleared.
			if (currentPossible.isEmpty()) {
				lastPossibleResultPoints = null;
			} else {
				possibleResultPoints = new HashSet<ResultPoint>(5);
				lastPossibleResultPoints = currentPossible;
				paint.setAlpha(OPAQUE);
				paint.setColor(resultPointColor);
			}
			if (currentLast != null) {
				paint.setAlpha(OPAQUE / 2);
				paint.setColor(resultPointColor);
			}

			// Request another update at the animation interval, but only repaint the laser line,
			// not the entire viewfinder mask.
			postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
		}
	}

	private boolean mIsFirst;
	private final Paint paint;
	private Bitmap resultBitmap;

	/**
	 * Clears any result bitmap so the next draw shows the live mask and animation again.
	 */
	public void drawViewfinder() {

		resultBitmap = null;
		invalidate();
	}

	public void addPossibleResultPoint(ResultPoint point) {
		possibleResultPoints.add(point);
	}

}
