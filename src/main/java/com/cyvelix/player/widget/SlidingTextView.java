/*
 * A TextView that scrolls a line of text leftward at a fixed pixel rate when the text is wider
 * than the content area, and otherwise draws it normally. setSlidingText stores the text and
 * clears mHasHandlerTextChange. The next onDraw then measures the text, resets the offset and
 * start time, and decides whether scrolling is needed. While scrolling, onDraw computes the offset
 * from elapsed time, draws the text itself, and posts a message that invalidates the view 5 ms
 * later, which keeps the animation going until the text has left the view. onVisibilityChanged
 * restarts the clock from the current offset, so time spent hidden does not advance the scroll.
 */
package com.cyvelix.player.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.cyvelix.tv.R;

public class SlidingTextView extends TextView {

    /**
     * Created once, on the first draw, from the TextView's text size and default colour; later
     * changes to those do not reach this paint.
     */
    private Paint mTextPaint;

    private String mText;

    // 文本包围大小
    private final Rect mTextBounds = new Rect();

    // 滚动速度 像素/s
    private int mSlideSpeed;

    // 是否滚动完毕
    private boolean mSlideOver;

    // 滚动时间
    private long mSlideStartTime;

    /**
     * Number of pixels the text has moved left from its start position.
     */
    private int mTranslationX;
    /**
     * Offset reached before the latest restart of the clock; it is added to the time-based
     * distance.
     */
    private int mInitTranslationX;

    // 一半文本高度
    private int mHalfTextHeight;
    private int mHalfTextDescent;

    /**
     * setSlidingText sets this to false, which tells onDraw to remeasure and reset the scroll
     * once.
     */
    private boolean mHasHandlerTextChange;

    private final int MSG_INVALIDE = 0;
    /**
     * The no-argument Handler binds to the looper of the thread constructing the view, so
     * invalidate in handleMessage runs on that thread.
     */
    private final Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_INVALIDE:
                    invalidate();
                    break;

                default:
                    super.handleMessage(msg);
            }
        }
    };

    public SlidingTextView(Context context) {
        super(context);
        init(context);
    }

    public SlidingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SlidingTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // Speed in pixels per second, read from a dimension resource as a pixel size.
        mSlideSpeed = context.getResources().getDimensionPixelSize(R.dimen.north_dimens_67);
    }

    public void setSlidingText(String mText) {
        mHasHandlerTextChange = false;
        this.mText = mText;
        // super.setText keeps the TextView's own text equal to mText, which is what super.onDraw
        // shows once scrolling ends.
        super.setText(mText);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mTextPaint == null) {
            initPaint();
        }

        // When mText is null or empty, nothing is drawn at all, neither the scrolled text nor the
        // TextView's own drawing.
        if (!TextUtils.isEmpty(mText)) {
            long curTime = SystemClock.elapsedRealtime();

            if (!mHasHandlerTextChange) {
                mHasHandlerTextChange = true;
                mTextPaint.getTextBounds(mText, 0, mText.length(),
                        mTextBounds);
                mHalfTextHeight = mTextBounds.height() / 2;
                mTranslationX = 0;
                mInitTranslationX = 0;
                mSlideStartTime = curTime;

                // Text narrower than the width minus both paddings needs no scrolling, and
                // TextView draws it.
                mSlideOver = mTextBounds.width() < canvas.getWidth() - getPaddingLeft()
                        - getPaddingRight();
            }

            if (!mSlideOver) {
                long timeDiff = curTime - mSlideStartTime;

                // Example: with mSlideSpeed 100 and mInitTranslationX 0, 1500 ms after the start
                // gives 1.5 × 100 = 150, so the text starts 150 px left of the left padding.
                mTranslationX = (int) (timeDiff / 1000f * mSlideSpeed)
                        + mInitTranslationX;
                int x = getPaddingLeft() - mTranslationX;
                // The baseline centres the text's measured bounds vertically, then shifts them up
                // by half the font descent.
                int y = canvas.getHeight() / 2 + mHalfTextHeight - mHalfTextDescent;

                canvas.drawText(mText, x, y, mTextPaint);

                // Scrolling stops once the offset exceeds the text width plus the left padding,
                // meaning the text has fully passed the left edge; the next draw then uses
                // super.onDraw.
                mSlideOver = mTextBounds.width() < canvas.getWidth() - getPaddingLeft()
                        - getPaddingRight()
                        || mTranslationX > mTextBounds.width() + getPaddingLeft();

                // Each scrolling draw posts another invalidate 5 ms ahead, until mSlideOver
                // becomes true.
                mHandler.sendEmptyMessageDelayed(MSG_INVALIDE, 5);
            } else {
                super.onDraw(canvas);
            }
        }
    }

    private void initPaint() {
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setFilterBitmap(true);

        mTextPaint.setTextSize(getTextSize());
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        mTextPaint.setColor(getTextColors().getDefaultColor());
        mHalfTextDescent = (int) (mTextPaint.getFontMetrics().descent / 2);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        boolean visible = visibility == View.VISIBLE;
        if (visible) {
            // Restarting the clock and saving the current offset as the base continues the scroll
            // from where it stopped, instead of jumping ahead by the time spent hidden.
            mSlideStartTime = SystemClock.elapsedRealtime();
            mInitTranslationX = mTranslationX;
            postInvalidate();
        }
    }
}
