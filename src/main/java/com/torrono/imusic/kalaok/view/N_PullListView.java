/*
 * Turns a supplied header into a pull-to-stretch header. setHeaderView hides the top mHideHeight
 * pixels with negative top padding and records the header's measured height. While a finger drags
 * downward, onTouchEvent reduces that hiding and grows the header's height by a third of the drag
 * distance, and ACTION_UP restores both through resetHeaderView. Every touch is still passed on to
 * ListView, so normal scrolling keeps working.
 */
package com.torrono.imusic.kalaok.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

public class N_PullListView extends ListView implements AbsListView.OnScrollListener {
    public static final int RATIO = 3; // 实际的padding的距离与界面上偏移距离的比例
    private int mStartY;
    /**
     * True once the starting y of the current gesture has been recorded; cleared on ACTION_UP.
     */
    private boolean mRepeat = false;
    private int mHideHeight; // 头部隐藏的距离
    private int mHeaderHeight; // 实际头部的高度(用于缩放的高度)

    private View mChangeLayout;
    private LayoutInflater mInflater;
    private Context mContext;

    public N_PullListView(Context context) {
        super(context);
        init(context);
    }

    public N_PullListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public N_PullListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    protected void init(Context context) {
        setFadingEdgeLength(0);
        mInflater = LayoutInflater.from(context);
        // The context must be an Activity; the cast throws for any other Context.
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        setVerticalScrollBarEnabled(false);// 去除滚动条
        // On a 720 px wide screen the header starts with 216 px hidden.
        mHideHeight = dm.widthPixels * 3 / 10;// 根据屏幕算出
    }

    public void setHeaderView(View view) {
        if (view != null) {
            mChangeLayout = view;
            mChangeLayout.setPadding(0, mHideHeight * -1, 0, 0);
            // Measured before being added, so mHeaderHeight is known before the list lays the
            // header out.
            measureView(mChangeLayout);
            mHeaderHeight = mChangeLayout.getMeasuredHeight();
            mChangeLayout.invalidate();
            addHeaderView(mChangeLayout, null, false);
        }
    }

    public void deleteHeaderView(View view) {
        if (view != null) {
            removeHeaderView(view);
            requestLayout();
        }
    }

    /**
     * Only stores the value; the header's padding changes on the next drag or resetHeaderView.
     */
    public void setHideHeight(int hideHeight) {
        mHideHeight = hideHeight;
    }

    public void freshView() {
        if (mChangeLayout != null) {
            mChangeLayout.invalidate();
        }
        requestLayout();
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        int tempY;
        switch (e.getAction()) {
        case MotionEvent.ACTION_DOWN:
            if (!mRepeat) {
                mRepeat = true;
                mStartY = (int) e.getY();
            }
            break;
        case MotionEvent.ACTION_MOVE:
            tempY = (int) e.getY();
            // MOVE also records the start, covering gestures whose DOWN was not seen here.
            if (!mRepeat) {
                mRepeat = true;
                mStartY = tempY;
            }
            int distance = tempY - mStartY;
            // A downward drag stretches the header wherever the list is scrolled, while upward
            // drags change nothing. A 90 px drag with 216 px hidden gives top padding -186 and
            // adds 30 px to the height.
            if (distance >= 0) {
                if (mChangeLayout != null) {
                    mChangeLayout.setPadding(0, mHideHeight * -1 + (tempY - mStartY) / RATIO, 0, 0);
                    ViewGroup.LayoutParams lp = mChangeLayout.getLayoutParams();
                    // With no layout params yet, only the padding changes.
                    if (lp != null) {
                        lp.height = mHeaderHeight + (tempY - mStartY) / RATIO;
                        mChangeLayout.setLayoutParams(lp);
                    }
                    requestLayout();
                }
            }
            break;
        case MotionEvent.ACTION_UP:
            resetHeaderView();
            mRepeat = false;
            mStartY = 0;
            break;
        default:
            break;
        }
        // Returning the superclass result lets ListView scroll alongside the stretch.
        return super.onTouchEvent(e);
    }

    public void resetHeaderView() {
        if (mChangeLayout != null) {
            // padding复位
            mChangeLayout.setPadding(0, mHideHeight * -1, 0, 0);
            // 头部减小
            ViewGroup.LayoutParams lp = mChangeLayout.getLayoutParams();
            if (lp != null) {
                lp.height = mHeaderHeight;
                mChangeLayout.setLayoutParams(lp);
            }
            // 刷新
            mChangeLayout.invalidate();
        }
    }

    /**
     * Measures a detached view: its width comes from its own layout width with no parent size. Its
     * height is exact when a positive height is set and unbounded otherwise, and missing params
     * default to match-parent width and wrap-content height.
     */
    private void measureView(View child) {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }
}
