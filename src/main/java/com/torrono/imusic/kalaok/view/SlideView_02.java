/*
 * A FrameLayout that lets a horizontal drag slide the content of its upper row sideways by up to
 * the width of its lower row, then settles it open or closed. onInterceptTouchEvent watches each
 * gesture from its down event and claims it once the finger passes the touch slop mostly
 * horizontally. onTouchEvent then scrolls the upper row and, on release, picks a target from fling
 * speed or position. openMenu and openMenuNow start a Scroller, and computeScroll applies its
 * offsets to the upper row each frame. mHoldX and mTouchState are shared by both touch handlers,
 * and drawChild fades an optional view as the row slides.
 */
package com.torrono.imusic.kalaok.view;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.torrono.imusic.kalaok.activity.R;

public class SlideView_02 extends FrameLayout {
	private Context mCon;
	
	private static final int TOUCH_STATE_REST = 0;
	private static final int TOUCH_STATE_SCROLLING = 1;

	private int mMinMove = 5;
	/**
	 * Becomes TOUCH_STATE_SCROLLING once onInterceptTouchEvent claims a horizontal drag; either
	 * handler resets it on up or cancel.
	 */
	private int mTouchState = TOUCH_STATE_REST;
    /**
     * Last finger x. It is set on down in onInterceptTouchEvent and advanced on each move in
     * onTouchEvent, so each move scrolls only by the step since the previous event.
     */
    private float mHoldX;
    private int mHoldY;
    private VelocityTracker mVelocityTracker;
    /**
     * Serves as the units for computeCurrentVelocity, giving pixels per second, and as the fling
     * threshold in those units.
     */
    private static final int SNAP_VELOCITY = 1000;
    private Scroller mScroller;
    
    private boolean isSlideView;
    
    private LinearLayout mUpperLayout;
    private LinearLayout mLowerLayout;
    
    public SlideView_02(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}
	
	public SlideView_02(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public SlideView_02(Context context) {
		super(context);
		initView();
	}
	
	private void initView(){
		isSlideView = true;
		mCon = getContext();
		mScroller = new Scroller(mCon);
		mMinMove = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}
	
	@Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mUpperLayout = (LinearLayout)findViewById(R.id.n_sideview_upper);
        mLowerLayout = (LinearLayout)findViewById(R.id.n_sideview_lower);
        mAlphaView = findViewById(R.id.n_sideview_sing);
        ViewGroup.LayoutParams lp = mUpperLayout.getLayoutParams();
        mUpperLayout.setLayoutParams(lp);
    }
	
	public void isSlideView(boolean isSlideView){
		this.isSlideView = isSlideView;
	}
	
	public void addItems(LinearLayout up,LinearLayout down){
		if(up != null){
			removeView(mUpperLayout);
			// The lower row goes in at index 0 so it draws beneath the others. Index 2 for the
			// upper row needs at least two other children at that point.
			addView(up, 2);
			mUpperLayout = up;
		}
		if(down != null){
			removeView(mLowerLayout);
			addView(down, 0);
			mLowerLayout = down;
		}
	}
	
    @Override
	public boolean onTouchEvent(MotionEvent event) {
    	boolean consume = true;
    	if(!isSlideView){
    		consume = super.onTouchEvent(event);
    		return consume;
    	}
		
    	if (mVelocityTracker == null) {
    		mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            /**
             * If being flinged and user touches, stop the fling. isFinished
             * will be false if being flinged.
             */
            if (!mScroller.isFinished()) {
                mScroller.abortAnimation();
            }
            
            // Remember where the motion event started
            mHoldX = x;
            break;
        case MotionEvent.ACTION_MOVE:
        	// Positive when the finger moved left, which opens the row; negative when it moved
        	// right, which closes it.
        	int delatX = (int) (mHoldX - x);
        	mHoldX = x;
        	if(delatX < 0){
        		if (mUpperLayout.getScrollX() > 0) {
                    // Clamped so scrollX stops at 0: with scrollX 30 and a step of -50, max(-30,
                    // -50) scrolls by -30.
                    mUpperLayout.scrollBy(Math.max(-mUpperLayout.getScrollX(),delatX), 0);
                }
        	}else if(delatX > 0){
        		int sideW = mLowerLayout.getWidth();
        		int rightView = sideW - mUpperLayout.getScrollX();
        		if (Math.abs(mUpperLayout.getScrollX()) < mLowerLayout.getWidth()) {
                    // Clamped to the width still left: with a lower row 200 wide, scrollX 180 and
                    // a step of 50, min(50, 20) scrolls by 20 to reach exactly 200.
                    mUpperLayout.scrollBy(Math.min(delatX, rightView), 0);
                }
        	}
        	break;
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            /**
             * Kill the touch
             */
            VelocityTracker velocityTracker = mVelocityTracker;
            velocityTracker.computeCurrentVelocity(SNAP_VELOCITY);
            int velocityX = (int) velocityTracker.getXVelocity();
            // A rightward fling faster than 1000 px/s closes and a leftward one opens. Anything
            // slower settles by position.
            if (velocityX > SNAP_VELOCITY) {
            	openMenu(false);
            } else if (velocityX < -SNAP_VELOCITY) {
            	openMenu(true);
            } else {
            	snapToDestination();
            }
            
            if (mVelocityTracker != null) {
                mVelocityTracker.recycle();
            }
            mVelocityTracker = null;

            mTouchState = TOUCH_STATE_REST;
        }
		return consume;
	}
    
	/**
	 * Animates the upper row over 300 ms, to the lower row's width when opening or back to 0 when
	 * closing. The listener is notified even when no animation starts, and the invalidate below
	 * makes computeScroll run.
	 */
	public void openMenu(boolean isOPen){
		if (isOPen) {
			if(Math.abs(mUpperLayout.getScrollX()) > mLowerLayout.getWidth()){
			}else{
				int rightView = mLowerLayout.getWidth() - mUpperLayout.getScrollX();
				mScroller.startScroll(mUpperLayout.getScrollX(), 0, rightView, 0, 300);
			}
			if(mListener != null){
				mListener.isOpen(this);
			}
		}else{
			if (mUpperLayout.getScrollX() != 0) {
				mScroller.startScroll(mUpperLayout.getScrollX(), 0, -mUpperLayout.getScrollX(), 0, 300);
			}
			if(mListener != null){
				mListener.isClose(this);
			}
		}
		invalidate();
	}
	
	/**
	 * Same targets as openMenu, but finished within 1 ms and without notifying the listener.
	 */
	public  void openMenuNow(boolean isOPen){
		if (isOPen) {
			if(Math.abs(mUpperLayout.getScrollX()) > mLowerLayout.getWidth()){
			}else{
				int rightView = mLowerLayout.getWidth() - mUpperLayout.getScrollX();
				mScroller.startScroll(mUpperLayout.getScrollX(), 0, rightView, 0, 1);
			}
		}else{
			if (mUpperLayout.getScrollX() != 0) {
				mScroller.startScroll(mUpperLayout.getScrollX(), 0, -mUpperLayout.getScrollX(), 0,1);
			}
		}
		invalidate();
	}
	
	public void snapToDestination() {
		// Opens only past the halfway point: with a lower row 200 wide, scrollX 101 opens and 100
		// closes.
		boolean isOpen = Math.abs(mUpperLayout.getScrollX()) > (mLowerLayout.getWidth() / 2);
		openMenu(isOpen);
    }
	
	@Override
	public void computeScroll() {
		// While the Scroller runs, its current x is applied to the upper row and another frame is
		// requested; after it finishes, nothing happens.
		if (mScroller.computeScrollOffset()) {
			mUpperLayout.scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			invalidate();
		}
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean result = false;
		if(!isSlideView){
			return result;
		}
		final int action = ev.getAction();
		if ((action == MotionEvent.ACTION_MOVE) && (mTouchState != TOUCH_STATE_REST)) {
			return true;
		}

		switch (action) {
		case MotionEvent.ACTION_DOWN: {
			int x = (int) ev.getX();
			int y = (int) ev.getY();
			mHoldX = x;
			mHoldY = y;
			break;
		}

		case MotionEvent.ACTION_MOVE: {
			int x = (int) ev.getX();
			int y = (int) ev.getY();
			int xDiff = (int) Math.abs(mHoldX - x);
			int yDiff = (int) Math.abs(mHoldY - y);
			if ((xDiff < mMinMove) && (yDiff < mMinMove)) {
				break;
			}

			/**
			 * Mostly vertical movement: leave it to the children
			 */
			if (xDiff < yDiff) {
				// Re-anchoring here means later horizontal motion is measured from this point, not
				// from the original down.
				mHoldX = x;
				mHoldY = y;
				break;
			}

			mTouchState = TOUCH_STATE_SCROLLING;
			break;
		}

		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			mTouchState = TOUCH_STATE_REST;
			break;
		}

		result = mTouchState != TOUCH_STATE_REST;

		return result;
	}
	
	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime){
		boolean more = false;
		if(mAlphaView == null){
			more = super.drawChild(canvas, child, drawingTime);
		}else{
			// Opacity falls from 1 when closed to a floor of 0.3 as the row opens. With a lower
			// row 200 wide, scrollX 100 gives 0.5, and scrollX 200 gives 0, raised to 0.3. It is
			// recomputed for every child drawn.
			if (Build.VERSION.SDK_INT > 13) {
				float scrool = mUpperLayout.getScrollX();
				float alph = (1 - scrool / mLowerLayout.getWidth());
				alph = Math.max(alph, 0.3f);
				
				mAlphaView.setAlpha(alph);
			}
			more = super.drawChild(canvas, child, drawingTime);
		}
		return more;
		
	}
	
	public interface SlideListener{
		public void isOpen(Object object);
		public void isClose(Object object);
	}
	
	private SlideListener mListener;
	public void setSlideListener(SlideListener lis){
		this.mListener = lis;
	}
	
	
	private View mAlphaView;
	public void setAlphaView(View sing){
		this.mAlphaView = sing;
	}
}
