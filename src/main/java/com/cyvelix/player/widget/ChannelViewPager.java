/*
 * A ViewPager that can be locked against paging and that reports taps, a horizontal drag direction
 * and move events to optional listeners. onInterceptTouchEvent records the ACTION_DOWN point in
 * downP and later points in curP. onTouchEvent compares the ACTION_UP point with downP to detect a
 * tap, and compares each move with downP to set direction. While isIntercept is true, both touch
 * methods return true without calling the ViewPager code, so events are consumed and no paging
 * happens. direction keeps its last value until clearDirection is called.
 */
package com.cyvelix.player.widget;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ChannelViewPager extends ViewPager {

    // 手指按下的点为(downX, downY)   
    private PointF downP = new PointF();
    // 手指滑动时的点为(curX, curY)   
    private PointF curP = new PointF();
    private PointF moveP;
    private Context mContext;

    /**
     * When true, every touch event is consumed here and never reaches ViewPager's own handling;
     * both setIntercept and setUnScroll set it.
     */
    private boolean isIntercept = false;
    private boolean isFlinging = false;

    OnSingleTouchListener onSingleTouchListener;
    OnFlingTouchListener onFlingTouchListener;

    /**
     * Stays null until a move lands left or right of downP, and only clearDirection resets it to
     * null.
     */
    private Direction direction = null;
    private final String TAG = "MyViewPager";

    public ChannelViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public ChannelViewPager(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent arg0) {
        // 每次进行onTouch事件都记录当前的按下的坐标   
        if (isIntercept) {
            return true;
        } else {
            // downP is written only here, so the tap test in onTouchEvent relies on this method
            // having seen the ACTION_DOWN while not intercepting.
            if (arg0.getAction() == MotionEvent.ACTION_DOWN) {
                // 记录按下时候的坐标   
                downP.x = arg0.getX();
                downP.y = arg0.getY();
            } else if (arg0.getAction() == MotionEvent.ACTION_UP) {
                curP.x = arg0.getX();
                curP.y = arg0.getY();

            } else if (arg0.getAction() == MotionEvent.ACTION_MOVE) {
                curP.x = arg0.getX();
                curP.y = arg0.getY();

                // The down-to-up callback runs for every ACTION_MOVE this method sees; this class
                // never invokes the listener's other two callbacks.
                if (onFlingTouchListener != null) {
                    onFlingTouchListener.onFlingDownToUpTouch();
                }
            }
            return super.onInterceptTouchEvent(arg0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent arg0) {
        // curP is updated before the intercept check, so it holds the latest point even while
        // paging is locked.
        curP.x = arg0.getX();
        curP.y = arg0.getY();
        if (isIntercept) {
            return true;
        } else {
            // 判断点击事件   
            switch (arg0.getAction()) {

                case MotionEvent.ACTION_UP:
                    // 下面的if判断就是判断点击事件 ，点下去和松开的时候都是同一个坐标点

                    if (downP.x == curP.x && downP.y == curP.y) {
                        if (onSingleTouchListener != null) {
                            onSingleTouchListener.onSingleTouch();
                        }
                    }


                    break;

                case MotionEvent.ACTION_MOVE:
                    // 注意使用的坐标应该是移动中的坐标和最初按下时的坐标做比较，而不是ACTION_UP中的坐标   
                    if (downP.x > arg0.getX()) {
                        direction = Direction.LEFT;
                    } else if (downP.x < arg0.getX()) {
                        direction = Direction.RIGHT;
                    }

                    break;

                default:
                    break;

            }
            return super.onTouchEvent(arg0);

        }

    }


    public void setOnSingleTouchListener(OnSingleTouchListener singleTouchListener) {
        this.onSingleTouchListener = singleTouchListener;
    }

    public void setOnFlingTouchListener(OnFlingTouchListener flingTouchListener) {
        this.onFlingTouchListener = flingTouchListener;
    }

    public void setIntercept(boolean isIntercept) {
        this.isIntercept = isIntercept;
    }

    /**
     * Sets the same flag as setIntercept.
     */
    public void setUnScroll(boolean isIntercept) {
        this.isIntercept = isIntercept;
    }

    public Direction getDirection() {
        return direction;
    }

    /**
     * 清楚滑动方向
     */
    public void clearDirection() {
        direction = null;
    }

    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        return super.canScroll(v, checkV, dx, x, y);
    }

    /**
     * 通用点击事件,发生在ACTION_UP中
     */
    public interface OnSingleTouchListener {
        public void onSingleTouch();
    }

    /**
     * 通用滑动事件监听,发生在ACTION_MOVE中
     */
    public interface OnFlingTouchListener {
        public void onFlingLeftToRightTouch();

        public void onFlingRightToLeftTouch();

        public void onFlingDownToUpTouch();
    }

    public enum Direction {
        LEFT, RIGHT
    }

}
