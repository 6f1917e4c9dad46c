/*
 * A RelativeLayout that wraps a SeekBar inflated from player_progress_seekbar and relays its
 * events. init inflates the layout, takes the child SeekBar, registers this class as its change
 * listener, attaches a touch listener, and adds the inflated layout so it fills this view. Change
 * callbacks from the inner SeekBar reach the listener set through setOnSeekBarChangeListener only
 * while this wrapper itself is enabled. Down, move and up touches go to the
 * OnSeekBarTouchListener. The max, progress and enabled accessors act on the inner SeekBar, so
 * setEnable does not change the isEnabled check used for relaying.
 */
package com.cyvelix.player.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.cyvelix.tv.R;

public class NorthPlayerSeekBar extends RelativeLayout implements
        SeekBar.OnSeekBarChangeListener {


    protected long mEndTime = 0;
    protected Context mContext;
    protected Drawable mThumb;
    protected RelativeLayout mFrameLayout;
    protected SeekBar mSeekBar;

    /**
     * Receives the inner SeekBar's change callbacks relayed by this class; while it is null those
     * callbacks are dropped.
     */
    protected SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener;
    /**
     * 获取seekbar touch事件以及Action
     */
    protected OnSeekBarTouchListener mSeekBarTouchListener;

    public Drawable getThumb() {
        return mThumb;
    }

    public void setOnSeekBarTouchListener(OnSeekBarTouchListener seekBarTouchListener) {
        this.mSeekBarTouchListener = seekBarTouchListener;
    }

    public NorthPlayerSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    public NorthPlayerSeekBar(Context context) {
        // Chains through the two-argument constructor, which passes the platform seekBarStyle
        // attribute as defStyle, so every constructor ends in exactly one init call.
        this(context, null);
    }

    public NorthPlayerSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    protected void init(Context context, AttributeSet attrs, int defStyle) {
        this.mContext = context;
        // Inflating with a null root drops the layout parameters of the XML root, so MATCH_PARENT
        // parameters are set explicitly before the layout is added.
        mFrameLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.player_progress_seekbar,
                null);
        mSeekBar = (SeekBar) mFrameLayout.findViewById(R.id.play_seekbar_child);

        android.widget.RelativeLayout.LayoutParams paramsSeekBar = new LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        mFrameLayout.setLayoutParams(paramsSeekBar);

        mSeekBar.setOnSeekBarChangeListener(this);
        mSeekBar.setThumbOffset(0);
        mSeekBar.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_MOVE:
                        if (mSeekBarTouchListener != null) {
                            mSeekBarTouchListener.onSeekBarTouch(event);
                        }
                        break;
                    default:
                        break;
                }
                // Returning false leaves the event unconsumed, so the SeekBar still handles the
                // drag after the touch listener has been notified.
                return false;
            }
        });


        addView(mFrameLayout);

    }


    public int getMax() {
        return this.mSeekBar.getMax();
    }

    public int getProgress() {
        return this.mSeekBar.getProgress();
    }

    /**
     * Enables only the inner SeekBar; the relaying of change events checks isEnabled of this
     * wrapper instead.
     */
    public void setEnable(boolean bo) {
        this.mSeekBar.setEnabled(bo);
    }

    public void setMax(int max) {
        this.mSeekBar.setMax(max);
    }

    public void setSeekBarVisiAble(int visiAble) {
        this.mSeekBar.setVisibility(visiAble);
    }

    public void setProgress(int progress) {
        this.mSeekBar.setProgress(progress);
    }

    public void setSecondaryProgress(int secondaryProgress) {
        this.mSeekBar.setSecondaryProgress(secondaryProgress);
    }

    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener onSeekBarChangeListener) {
        this.mOnSeekBarChangeListener = onSeekBarChangeListener;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        super.onLayout(changed, left, top, right, bottom);
        // Each layout pass calls refreshViews with the current progress, including passes
        // requested from onStopTrackingTouch.
        refreshViews(this.getProgress());

    }

    protected void refreshViews(int progress) {
        // Nothing is done unless this view is visible and its parent exists and is not GONE.
        if (this.getVisibility() == View.VISIBLE) {
            View parent = (View) this.getParent();
            if (parent != null && parent.getVisibility() != View.GONE) {

            }
        }
    }

    public int getThumbWidth() {
        // Gives the width of the thumb's bounds, or 0 when mThumb holds no drawable.
        return this.mThumb == null ? 0
                : (getThumb().getBounds().right - getThumb().getBounds().left);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
        // Checks the wrapper's enabled state, not the inner SeekBar's, so a SeekBar disabled
        // through setEnable does not by itself stop the relay.
        if (this.isEnabled()) {
            if (this.mOnSeekBarChangeListener != null) {
                this.mOnSeekBarChangeListener.onProgressChanged(seekBar, progress, fromUser);
            }
        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (this.isEnabled()) {
            if (this.mOnSeekBarChangeListener != null) {
                // Passes mSeekBar, the only SeekBar this class registers itself on, so it is the
                // same object as the seekBar argument.
                this.mOnSeekBarChangeListener.onStartTrackingTouch(mSeekBar);
            }
        }

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (this.isEnabled()) {
            if (this.mOnSeekBarChangeListener != null) {
                this.mOnSeekBarChangeListener.onStopTrackingTouch(mSeekBar);

                // Requesting layout after a drag ends makes onLayout run again and call
                // refreshViews with the final progress.
                this.requestLayout();
                this.invalidate();
            }
        }
    }

    public SeekBar getSeekBar() {
        return mSeekBar;
    }

    public interface OnSeekBarTouchListener {
        void onSeekBarTouch(MotionEvent event);
    }
}
