/*
 * Animates four thin bars as a recording level meter. init sizes the bars from dimension
 * resources, places them side by side on a shared bottom edge and builds a table of step sizes.
 * startAnimation starts a Handler loop that every 50 ms moves each bar's top edge by a random step
 * and invalidates, and draw paints the four rectangles. stopAnimation ends the loop by removing
 * the pending message.
 */
package com.torrono.imusic.kalaok.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.torrono.imusic.kalaok.activity.R;

import java.util.Random;

public class RecWaveImageView extends ImageView {
    
    private Context mCon;
    private Paint mPaint;
    private float mWidth;
    private float mHeight;
    private float mGap;
    
    private RecWaveInfo mRecInfo_01;
    private RecWaveInfo mRecInfo_02;
    private RecWaveInfo mRecInfo_03;
    private RecWaveInfo mRecInfo_04;
    
    private float [] mCells;
    
    public RecWaveImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        init();
    }

    public RecWaveImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        init();
    }

    public RecWaveImageView(Context context) {
        super(context);
        
        init();
    }
    
    public void startAnimation() {
        
        // Clears any pending tick first, so repeated starts never run two loops at once.
        stopAnimation();
        mAnimController.sendEmptyMessage(0);
    }
    
    public void stopAnimation() {
        mAnimController.removeMessages(0);
    }
    
    /**
     * Created with no Looper argument, so it runs on the looper of the thread that builds the
     * view. Each tick re-posts itself, giving about 20 frames per second until stopAnimation
     * removes the message.
     */
    private Handler mAnimController = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 0) {
                changeRect(mRecInfo_01);
                changeRect(mRecInfo_02);
                changeRect(mRecInfo_03);
                changeRect(mRecInfo_04);
                
                sendEmptyMessageDelayed(0, 50);
                invalidate();
            }
        }
    };
    
    private void init() {
        
        mCon = getContext();
        
        mWidth = (float) mCon.getResources().getDimension(R.dimen.ack_dp1_2);
        mHeight = (float) mCon.getResources().getDimension(R.dimen.ack_dp22);
        mGap = (float) mCon.getResources().getDimension(R.dimen.ack_dp4);
        
        mRecInfo_01 = new RecWaveInfo();
        mRecInfo_02 = new RecWaveInfo();
        mRecInfo_03 = new RecWaveInfo();
        mRecInfo_04 = new RecWaveInfo();
        
        // Bar k spans x from k*(mWidth+mGap) to that plus mWidth, and every bar's bottom sits at
        // mHeight; only top changes later. The starting tops differ (half, fifth, third and ninth
        // of mHeight) so the bars start out of step.
        mRecInfo_01.mRectF = new RectF(0, mHeight/2, mWidth, mHeight);
        mRecInfo_02.mRectF = new RectF(mWidth + mGap, mHeight/5, mWidth * 2 + mGap, mHeight);
        mRecInfo_03.mRectF = new RectF((mWidth + mGap) * 2, mHeight/3, mWidth * 3 + mGap * 2, mHeight);
        mRecInfo_04.mRectF = new RectF((mWidth + mGap) * 3, mHeight/9, mWidth * 4 + mGap * 3, mHeight);
        
        mRecInfo_01.mCell = 0;
        mRecInfo_02.mCell = 0;
        mRecInfo_03.mCell = 0;
        mRecInfo_04.mCell = 0;
        
        mRecInfo_01.isUp = true;
        mRecInfo_02.isUp = true;
        mRecInfo_03.isUp = true;
        mRecInfo_04.isUp = true;
        
        mCells = new float[8];
        // Step i is mHeight/(3i+5). If mHeight were 26, the steps would run from 26/5 = 5.2 for i
        // = 0 down to 26/26 = 1 for i = 7.
        for (int i = 0; i < 8; i++) {
            mCells[i] = mHeight / (i * 3 + 5);
        }
        
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mCon.getResources().getColor(R.color.ack_n_red));
    }
    
    /**
     * Moves one bar's top by a random step, clamped to 0..mHeight; isUp means top decreases, so
     * the bar grows. Reaching exactly 0 through the max clamp flips direction and sets top to the
     * step value, and reaching mHeight flips back and sets top to mHeight minus a step. Example
     * with mHeight 26, going up from top 3 with step 5.2: max(0, -2.2) gives 0, so the next tick
     * turns the bar downward.
     */
    private void changeRect(RecWaveInfo info) {
        float top = info.mRectF.top;
        
        if (info.isUp) {
            if (top == 0) {
                info.isUp = false;
                info.mCell = mCells[new Random().nextInt(mCells.length)];
                info.mRectF.top = info.mCell;
            } else {
                info.mCell = mCells[new Random().nextInt(mCells.length)];
                info.mRectF.top = Math.max(0, top - info.mCell);
            }
            // 向上增加长度
        } else {
            if (top == mHeight) {
                info.isUp = true;
                info.mCell = mCells[new Random().nextInt(mCells.length)];
                info.mRectF.top = mHeight - info.mCell;
            } else {
                info.mCell = mCells[new Random().nextInt(mCells.length)];
                info.mRectF.top = Math.min(mHeight, info.mCell + top);
            }
        }
    }

    /**
     * Does not call super.draw, so only the four bars are painted, not the ImageView's own image.
     */
    @Override
    public void draw(Canvas canvas) {
        
        canvas.drawColor(Color.TRANSPARENT);
        
        canvas.drawRect(mRecInfo_01.mRectF, mPaint);
        canvas.drawRect(mRecInfo_02.mRectF, mPaint);
        canvas.drawRect(mRecInfo_03.mRectF, mPaint);
        canvas.drawRect(mRecInfo_04.mRectF, mPaint);
        
    }
    
    /**
     * Per-bar state: its rectangle, the last step applied and its current direction.
     */
    class RecWaveInfo {
        
        public RectF mRectF;
        public float mCell;
        
        public boolean isUp;     
    }
}
