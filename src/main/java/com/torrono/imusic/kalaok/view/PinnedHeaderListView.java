/*
 * Keeps a floating header view, placed in a FrameLayout over the list, in step with scrolling by
 * changing its top margin. The adapter must implement PinnedHeaderHelper.
 * configureHeaderView(position) asks it for one of four states and lets it fill the header for
 * that position. It then moves the header to follow the first visible row, to rest at a fixed
 * offset, or to hide above the top. setAdapter must run before configureHeaderView, and the header
 * from setHeaderView must carry FrameLayout layout params.
 */
package com.torrono.imusic.kalaok.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.torrono.imusic.kalaok.activity.R;
import com.torrono.imusic.kalaok.adapter.PinnedHeaderNewAdapter;

public class PinnedHeaderListView extends ListView {
    private PinnedHeaderHelper mPHHelper;
    private HeadView mHeadView;
    /**
     * Cached from the header on the first configureHeaderView call; setHeaderView does not replace
     * it.
     */
    private FrameLayout.LayoutParams params;

    public static interface PinnedHeaderHelper {
        /**
         * STOP and SCROLL_STOP park the header at a fixed offset, while SCROLL and MOVE make it
         * follow the first row.
         */
        public static final int PINNED_HEADER_STOP = 0;
        public static final int PINNED_HEADER_SCROLL = 1;
        public static final int PINNED_HEADER_MOVE = 2;
        public static final int PINNED_HEADER_SCROLL_STOP = 3;

        public int getPinnedHeaderState(int position);

        public void configurePinnedHeader(HeadView headView, int position);

        public void onSizeChanged();
    }

    public void setHeaderView(HeadView view) {
        mHeadView = view;
        if (mHeadView != null) {
            setFadingEdgeLength(0);
        }
        requestLayout();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // An adapter that does not implement PinnedHeaderHelper makes this cast throw
        // ClassCastException.
        this.mPHHelper = (PinnedHeaderHelper) adapter;
        // An adapter of type PinnedHeaderNewAdapter also has its setAdapter() called once the list
        // holds it.
        if (adapter instanceof PinnedHeaderNewAdapter) {
            ((PinnedHeaderNewAdapter) adapter).setAdapter();
        }
    }

    public void configureHeaderView(int position) {
        if (mHeadView == null) {
            return;
        }
        int state = this.mPHHelper.getPinnedHeaderState(position);
        if (params == null) {
            params = (FrameLayout.LayoutParams) mHeadView.getLayoutParams();
            // Gravity is set only when the params are first cached.
            params.gravity = Gravity.RIGHT | Gravity.TOP;
        }
        View firstView;
        int y;
        switch (state) {
        case PinnedHeaderHelper.PINNED_HEADER_STOP:
            // Parks the header with its top margin at minus getPushHeight(), rewriting the margin
            // only when it differs.
            if (mHeadView != null && params.topMargin != -mHeadView.getPushHeight()) {
                params.setMargins(0, -mHeadView.getPushHeight(), 0, 0);
                mHeadView.requestLayout();
            }
            break;
        case PinnedHeaderHelper.PINNED_HEADER_SCROLL:
            firstView = getChildAt(0);
            if (firstView != null) {
                // The header follows the first row's top, clamped to plus or minus its own height:
                // with an 80 px header a row top of -30 gives -30, and 120 gives 80.
                y = firstView.getTop();
                if (y > 0) {
                    y = Math.min(y, mHeadView.getHeight());
                } else {
                    y = Math.max(y, -mHeadView.getHeight());
                }

                mPHHelper.configurePinnedHeader(mHeadView, position);
                // Relayout is requested only when the header's current top differs from the
                // target.
                if (mHeadView.getTop() != y) {
                    params.setMargins(0, y, 0, 0);
                    mHeadView.requestLayout();
                }
            }
            break;
        case PinnedHeaderHelper.PINNED_HEADER_MOVE:
            firstView = getChildAt(0);
            if (firstView != null) {
                y = firstView.getTop();
                if (y > 0) {
                    // Same following rule as SCROLL, but clamped to plus or minus getPushHeight()
                    // instead of the full height.
                    y = Math.min(y, mHeadView.getPushHeight());
                } else {
                    y = Math.max(y, -mHeadView.getPushHeight());
                }
                mPHHelper.configurePinnedHeader(mHeadView, position);
                if (mHeadView.getTop() != y) {
                    params.setMargins(0, y, 0, 0);
                    mHeadView.requestLayout();
                }
            }
            break;
        case PinnedHeaderHelper.PINNED_HEADER_SCROLL_STOP:
            if (mHeadView != null && params.topMargin != -mHeadView.getHeight()) {
                // Sets the top margin to minus the header's full height, placing it just above the
                // top edge.
                params.setMargins(0, -mHeadView.getHeight(), 0, 0);
                mHeadView.requestLayout();
            }
            break;
        default:
            break;
        }
    }

    private void moveHeadsSlowly(int destination) {
        if (destination < 1) {
            int position = mHeadView.getTop();
            for (int i = 0; i < Math.abs(position - destination); i++) {
                if (position < destination) {
                    params.setMargins(0, position + i, 0, 0);
                } else {
                    params.setMargins(0, position - i, 0, 0);
                }
                mHeadView.requestLayout();
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    /**
     * This constructor is used when creating the view programmatically.
     * 
     * @param context
     */
    public PinnedHeaderListView(Context context) {
        super(context);
        init();
    }

    private void init() {
        setSelector(R.drawable.ack_n_menu_selector);
    }

    /**
     * This constructor is used when the view is inflated from an XML layout
     * file.
     * 
     * @param context
     * @param attrs
     */
    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Size changes are forwarded only once an adapter has been set.
        if (mPHHelper != null) {
            mPHHelper.onSizeChanged();
        }
    }

}
