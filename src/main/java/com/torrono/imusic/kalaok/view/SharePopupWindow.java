/*
 * Popup window for the share panel that adds swipe paging. A touch interceptor passes every event
 * to a GestureDetector, and on a fling the listener reads the current ViewFlipper page index from
 * that page's tag. It then slides to the neighbouring page with translate animations.
 * setOnclickListener attaches one listener to the four share views.
 */
package com.torrono.imusic.kalaok.view;

import android.graphics.drawable.BitmapDrawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.PopupWindow;
import android.widget.ViewFlipper;

import com.torrono.imusic.kalaok.activity.R;
import com.torrono.imusic.kalaok.util.CommonUI;

public class SharePopupWindow extends PopupWindow {

    private View mContentView;
    private GestureDetector m_GestureDetector;
    private ViewFlipper mViewFlipper;

    public SharePopupWindow(View contentView, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);
        mContentView = contentView;
        setOutsideTouchable(false);
        setAnimationStyle(R.style.ack_work_play_anim_style);
        setBackgroundDrawable(new BitmapDrawable());
        setTouchInterceptor(m_lOnTouchListener);
        // May be null if the layout lacks this id; every later flipper use checks for that.
        mViewFlipper = (ViewFlipper) contentView.findViewById(R.id.layout_share_center);
        m_GestureDetector = new GestureDetector(m_lOnGestureListener);
        if (mViewFlipper != null) {
            mViewFlipper.setLongClickable(true);
        }
    }

    public void setOnclickListener(View.OnClickListener onClickListener) {

        if (mContentView != null) {
            CommonUI.setupViewOnClick(mContentView, R.id.iv_share_pop_sina, onClickListener);
            CommonUI.setupViewOnClick(mContentView, R.id.iv_share_pop_tencent, onClickListener);
            CommonUI.setupViewOnClick(mContentView, R.id.iv_share_pop_message, onClickListener);

            CommonUI.setupViewOnClick(mContentView, R.id.tv_share, onClickListener);
        }

    }

    protected View.OnTouchListener m_lOnTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            System.out.println("onTouch");
            // 交给手势检测处理，但不消费触摸事件
            if (m_GestureDetector != null) {
                m_GestureDetector.onTouchEvent(event);
            }
            // Returning false leaves the event to normal dispatch, so taps on the share buttons
            // still reach their click listeners.
            return false;
        }
    };

    protected GestureDetector.OnGestureListener m_lOnGestureListener = new GestureDetector.OnGestureListener() {
        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        // A fling whose end x is less than its start x counts as leftward, and each page's tag
        // must hold an integer string or parseInt throws. Left flings advance unless the tag is 1,
        // and right flings go back only when the tag is at least 1. With pages tagged 0 and 1, a
        // left fling on page 0 shows page 1, and a right fling on page 1 shows page 0.
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean bLeft = false;
            if (e1.getX() - e2.getX() > 0) {
                bLeft = true;
            }
            if (mViewFlipper != null) {
                View view = mViewFlipper.getCurrentView();
                if (view != null) {
                    int position = Integer.parseInt(view.getTag().toString());
                    if (bLeft) {
                        if (position != 1) {
                            onLeftFlipper(position + 1);
                        }
                    } else {
                        if (position - 1 >= 0) {
                            onRightFlipper(position - 1);
                        }
                    }
                    System.out.println("bLeft = " + bLeft + "position = " + position);
                }

            }

            // Returns false like the other callbacks; the touch interceptor ignores the detector's
            // result anyway.
            return false;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }
    };

    /**
     * The new page enters from one parent width to the right while the current page leaves to the
     * left; onRightFlipper mirrors this.
     */
    protected void onLeftFlipper(int position) {

        if (mViewFlipper != null) {
            Animation inAnim = getAnimation(1, 0);
            mViewFlipper.setInAnimation(inAnim);
            Animation outAnim = getAnimation(0, -1);
            mViewFlipper.setOutAnimation(outAnim);
            mViewFlipper.showNext();
        }
    }

    protected void onRightFlipper(int position) {
        if (mViewFlipper != null) {
            Animation inAnim = getAnimation(-1, 0);
            mViewFlipper.setInAnimation(inAnim);
            Animation outAnim = getAnimation(0, 1);
            mViewFlipper.setOutAnimation(outAnim);
            mViewFlipper.showPrevious();
        }
    }

    public static final int DELAY_DURATION = 300;

    /**
     * Horizontal slide measured in fractions of the parent width, so 1 means one full width to the
     * right and -1 one full width to the left; the vertical offset stays 0. Each slide lasts
     * DELAY_DURATION ms and speeds up as it goes.
     */
    protected Animation getAnimation(float fromXValue, float toXValue) {
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, fromXValue,
                Animation.RELATIVE_TO_PARENT, toXValue, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0);
        animation.setDuration(DELAY_DURATION);
        animation.setInterpolator(new AccelerateInterpolator());
        return animation;
    }

}
