/*
 * Builds a press-and-hold voice recording overlay: a square panel, half the screen's shorter side,
 * that shows a loading spinner until isPrepared(true) swaps in a trashcan, an animated mic and a
 * prompt line. As the finger moves, onTouchEvent compares its raw Y with the panel top that
 * onMeasure stores, and switches between the mic and an open or closed trashcan with the matching
 * prompt. Releasing inside the panel reports a cancel through OnTouchViewListener, and releasing
 * anywhere else reports a send. The context must be an Activity, and dimiss() puts the panel back
 * to the spinner state for the next use.
 */
package com.torrono.imusic.kalaok.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torrono.imusic.kalaok.activity.R;
import com.torrono.imusic.kalaok.controller.AppTools;

/**
 * 语音聊天提示
 */
public class VoicePromptView extends LinearLayout {
	private Context ctx;
	private String mSlidUpPrompt = "手指上滑取消发送";
	private String mMoveHerePrompt = "移动至此取消发送";
	private String mFingerLoosenPrompt = "松开手指取消发送";
	
	private int mLastY;
	private int	mScreenW;
	private int	mScreenH;
	/**
	 * Location of mCenterLayout, refreshed on every measure; index 1 is compared with raw screen Y
	 * as the panel's top edge. It is null until the first measure pass.
	 */
	private int[] mCenterLoc;
	
	private LinearLayout mCenterLayout;
	private MicView mMicView;
	private ProgressBar mLoadingPb;
	private TextView mPromptTv;
	private ImageView mTrashcanIv;
	private boolean isOpen = false;
	/**
	 * Side length in pixels of the square center panel, and also the height of the
	 * release-to-cancel zone.
	 */
	private int		mCenterSize;
	
	private OnTouchViewListener mOnTouchViewListener;
	private OnPreparedListener mOnPreparedListener;

	
	public VoicePromptView(Context context) {
		super(context);
		this.ctx = context;
		initView();
	}

	public VoicePromptView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.ctx = context;
		initView();
	}

	public VoicePromptView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.ctx = context;
		initView();
	}

	private void initView() {
		// The cast requires an Activity context; any other Context throws ClassCastException here.
		Display display = ((Activity)ctx).getWindowManager().getDefaultDisplay();  
		mScreenW = display.getWidth();   
		mScreenH = display.getHeight();
		LinearLayout.LayoutParams lp;
		// Uses the shorter side so the square fits in either orientation, e.g. a 1080x1920 display
		// gives 540.
		if (mScreenH > mScreenW) {
			mCenterSize = mScreenW/2;
		} else {
			mCenterSize = mScreenH/2;
		}
		
		
		setGravity(Gravity.CENTER);
		mCenterLayout = new LinearLayout(ctx);
		lp = new LinearLayout.LayoutParams(mCenterSize, mCenterSize);
		mCenterLayout.setLayoutParams(lp);
		mCenterLayout.setBackgroundResource(R.drawable.ack_voice_bg);
		mCenterLayout.setOrientation(LinearLayout.VERTICAL);
		mCenterLayout.setGravity(Gravity.CENTER);
		addView(mCenterLayout);
		
		// The spinner is the panel's only child at first; the trashcan, mic and prompt are created
		// here but attached only by isPrepared(true).
		mLoadingPb = new ProgressBar(ctx, null, android.R.attr.progressBarStyleLarge);
		lp = new LinearLayout.LayoutParams(mCenterSize/2, mCenterSize/2);
		mLoadingPb.setLayoutParams(lp);
		mCenterLayout.addView(mLoadingPb);
		
		mTrashcanIv = new ImageView(ctx);
		mTrashcanIv.setImageResource(R.drawable.ack_voice_trashcan_close);
		lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// A sixteenth of the panel size, e.g. 540>>4 = 33 px.
		lp.bottomMargin = mCenterSize>>4;
		mTrashcanIv.setLayoutParams(lp);
		mTrashcanIv.setVisibility(View.GONE);
		
		// Must come after mTrashcanIv is built, because setBitmap sizes the mic from the
		// trashcan's drawable.
		mMicView = new MicView(ctx);
		mMicView.setBitmap(R.drawable.ack_voice_mic, mCenterSize/2);
		
		mPromptTv = new TextView(ctx);
		mPromptTv.setTextColor(Color.WHITE);
		mPromptTv.setText(mSlidUpPrompt);	//默认显示
		mPromptTv.setGravity(Gravity.CENTER);
	}
	
	/**
	 * 设置是否准备好发送语音
	 * @param isPrepared
	 */
	public void isPrepared(boolean isPrepared) {
		// Clearing first lets repeated calls swap between the two layouts without adding duplicate
		// children.
		mCenterLayout.removeAllViews();
		if (isPrepared) {
			mCenterLayout.addView(mTrashcanIv);
			mCenterLayout.addView(mMicView);
			mCenterLayout.addView(mPromptTv);
			if (mOnPreparedListener != null) {
				mOnPreparedListener.onPrepared(mCenterLayout);
			}
		} else {
			mCenterLayout.addView(mLoadingPb);
		}
	}
	
	/**
	 * 隐藏语音提示界面
	 */
	public void dimiss() {
		setVisibility(View.GONE);
		// The next showing starts with the spinner until isPrepared(true) is called again.
		isPrepared(false);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Recomputed on every measure so the zones follow the panel if the layout changes.
		mCenterLoc = AppTools.getViewLocation(mCenterLayout);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int y = (int) event.getY();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (mOnTouchViewListener != null) {
					mOnTouchViewListener.onTouchStart();
				}
				break;
				
			case MotionEvent.ACTION_UP:
				mTrashcanIv.setVisibility(View.GONE);
				mMicView.setVisibility(View.VISIBLE);
				setVisibility(View.GONE);
				// Cancel zone is strictly between the panel top and top+mCenterSize in raw Y; with
				// top 690 and size 540, a release at 1000 deletes and one at 1300 sends.
				if (event.getRawY() > mCenterLoc[1] && event.getRawY() < mCenterLoc[1]+mCenterSize) {	//删除
					if (mOnTouchViewListener != null) {
						mOnTouchViewListener.onTouchDelEnd();
					}
				} else {	//发送
					if (mOnTouchViewListener != null) {
						mOnTouchViewListener.onTouchSendEnd();
					}
				}
				
				break;
				
			case MotionEvent.ACTION_MOVE:
				int m = y - mLastY;
				// No feedback, not even onTouchInprogress, is given until the panel location is
				// known.
				if (mCenterLoc != null) {
					// There are four bands by raw Y: above the panel, inside it (open trashcan),
					// from its bottom to halfway toward the screen bottom (closed trashcan), and
					// below that (mic). With top 690, size 540 and height 1920, they split at 690,
					// 1230 and (690+540+1920)/2 = 1575.
					if (event.getRawY() < mCenterLoc[1]) {	//手指在上面
						// Visibility changes only when it differs, and the trashcan and mic are
						// always swapped as a pair.
						if (mTrashcanIv.getVisibility() == View.VISIBLE) {
							mTrashcanIv.setVisibility(View.GONE);
							mMicView.setVisibility(View.VISIBLE);
						}
						mPromptTv.setText(mMoveHerePrompt);
					} else if (event.getRawY() < mCenterLoc[1]+mCenterSize) { //手指在垃圾桶上面
						mTrashcanIv.setImageResource(R.drawable.ack_voice_trashcan_open);
						if (mTrashcanIv.getVisibility() == View.GONE) {
							mTrashcanIv.setVisibility(View.VISIBLE);
							mMicView.setVisibility(View.GONE);
						}
						mPromptTv.setText(mFingerLoosenPrompt);
					} else if (event.getRawY() < (mCenterLoc[1]+mCenterSize+mScreenH)/2) {
						mTrashcanIv.setImageResource(R.drawable.ack_voice_trashcan_close);
						if (mTrashcanIv.getVisibility() == View.GONE) {
							mTrashcanIv.setVisibility(View.VISIBLE);
							mMicView.setVisibility(View.GONE);
						}
						mPromptTv.setText(mMoveHerePrompt);
					} else {
						if (mTrashcanIv.getVisibility() == View.VISIBLE) {
							mTrashcanIv.setVisibility(View.GONE);
							mMicView.setVisibility(View.VISIBLE);
						}
						mPromptTv.setText(mSlidUpPrompt);
					}
					if (mOnTouchViewListener != null) {
						mOnTouchViewListener.onTouchInprogress();
					}
				} 
				break;
				
			default:
				break;
				
		}
		mLastY = y;
		return super.onTouchEvent(event);
	}

	public void setOnPreparedListener(OnPreparedListener onPreparedListener) {
		this.mOnPreparedListener = onPreparedListener;
	}
	
	public void setOnTouchViewListener(OnTouchViewListener onTouchViewListener) {
		this.mOnTouchViewListener = onTouchViewListener;
	}

	/**
	 * Draws the mic image as its own background with 1 to 9 horizontal bars over it. Each draw
	 * schedules a message 500 ms later, which picks a new bar count and invalidates, so drawing
	 * keeps the animation going.
	 */
	class MicView extends View {
		private Context ctx;
		private Paint mPaint;
		private Canvas mCanvas;
		private Bitmap bmp;
		private int animPos;	//最低点
		private int animW;	//宽
		private int animInterval;	//一个动画的高度
		private int count = 1; //位图柱数
		Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				postInvalidate();
				
				// Math.random()*9 truncates to 0..8, so drawLine paints 1 to 9 bars.
				count = (int)(Math.random()*9);
				if (count == 9) {
					count = 1;
				}
				
				super.handleMessage(msg);
			}
		};
		
		public MicView(Context context) {
			super(context);
			this.ctx = context;
			initView();
		}

		public MicView(Context context, AttributeSet attrs) {
			super(context, attrs);
			this.ctx = context;
			initView();
		}

		public MicView(Context context, AttributeSet attrs,
				int defStyle) {
			super(context, attrs, defStyle);
			this.ctx = context;
			initView();
		}

		private void initView() {
			mPaint = new Paint();
			mPaint.setColor(Color.WHITE);
			setGravity(Gravity.CENTER);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
		
		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			// drawLine paints on this stored canvas, so it is only meaningful while onDraw is
			// running.
			mCanvas = canvas;
			drawLine();
		}

		/**
		 * 设置根据图片设置尺寸
		 * @param resId
		 * @param size
		 */
		public void setBitmap(int resId, int size) {
			bmp = BitmapFactory.decodeResource(getResources(), resId);
			// The half-width of a bar is an eighth of the bitmap width, the spacing is a
			// thirty-second of its height, and the baseline is 15 px above its middle; a 128x128
			// bitmap gives 16, 4 and 49.
			animW= bmp.getWidth()>>3;
			animInterval = (bmp.getHeight()>>2)/8;
			animPos = (bmp.getHeight()>>1)-15;
			
			setBackgroundResource(resId);
			// Size comes from the trashcan drawable, not the bitmap, so the mic and the trashcan
			// take the same space when swapped.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mTrashcanIv.getDrawable().getMinimumWidth(), 
				mTrashcanIv.getDrawable().getMinimumHeight());
			lp.gravity = Gravity.CENTER;
			lp.bottomMargin = mCenterSize>>4;
			setLayoutParams(lp);
			invalidate();
		}
		
		public void drawLine(){
			if (bmp == null || mPaint == null) {
				return;
			}
			int centerX = (getWidth()>>1);
			
			// Bars stack upward from animPos, with i running from 0 to count inclusive.
			for (int i=0; i<=count; i++) {
				mCanvas.drawLine(centerX-animW, animPos-animInterval*i, animW+centerX, animPos-animInterval*i, mPaint);
			}
			
			// Scheduling again from every draw makes the Handler and onDraw a repeating loop.
			mHandler.sendEmptyMessageDelayed(0, 500);
		}
		
	}
	
	/**
	 * onTouchStart fires on press and onTouchInprogress on each move once the panel is located; on
	 * release, exactly one of onTouchDelEnd or onTouchSendEnd fires.
	 */
	public interface OnTouchViewListener {
		abstract void onTouchStart();
		abstract void onTouchInprogress();
		abstract void onTouchDelEnd();
		abstract void onTouchSendEnd();
	}
	
	/**
	 * Receives mCenterLayout after the prepared children have been attached.
	 */
	public interface OnPreparedListener {
		abstract void onPrepared(View view);
	}
}
