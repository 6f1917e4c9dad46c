/*
 * Side index bar of 27 rows sized from the view's height; a touch's y picks the row, the chosen
 * row is drawn highlighted, and the listener hears each change of row. onTouchEvent updates
 * mChoose and mShowBkg, and onDraw paints from them.
 */
package com.torrono.imusic.kalaok.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Side bar of "#" and A-Z. Touching or dragging over it reports each letter once as the finger
 * reaches it; the bar is shaded while it is touched.
 */
public class LetterListView extends View {

	public interface OnTouchingLetterChangedListener {
		public void onTouchingLetterChanged(String s);
	}

	private static final String[] LETTERS = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
			"O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	private OnTouchingLetterChangedListener mListener;
	private int mChoose = -1;
	private boolean mShowBkg;
	private Paint mPaint = new Paint();

	public LetterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		mListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mShowBkg) {
			canvas.drawColor(Color.parseColor("#40000000"));
		}
		int width = getWidth();
		float single = getHeight() / (float) LETTERS.length;
		mPaint.setAntiAlias(true);
		// Text is 80% of the row height or of the width, whichever is smaller: a 540 px tall, 40
		// px wide bar has 20 px rows and 16 px text.
		mPaint.setTextSize(Math.min(single * 0.8f, width * 0.8f));
		for (int i = 0; i < LETTERS.length; i++) {
			mPaint.setColor(i == mChoose ? Color.parseColor("#3399ff") : Color.GRAY);
			float x = (width - mPaint.measureText(LETTERS[i])) / 2;
			canvas.drawText(LETTERS[i], x, single * (i + 1) - single * 0.2f, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		// y 100 on a 540 px bar gives (int)(100 / 540 * 27) = 5, "E". The cast truncates toward
		// zero, so y -10 still gives 0, "#", while further above or below the bar the index leaves
		// 0..26 and is ignored.
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				mShowBkg = true;
				// fall through: the first touch reports its letter too
			case MotionEvent.ACTION_MOVE:
				if (index != mChoose && index >= 0 && index < LETTERS.length) {
					mChoose = index;
					if (mListener != null) {
						mListener.onTouchingLetterChanged(LETTERS[index]);
					}
				}
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mShowBkg = false;
				// Resetting to -1 lets the next touch report the same letter again.
				mChoose = -1;
				invalidate();
				break;
		}
		// Returning true keeps the MOVE and UP events coming to this view.
		return true;
	}
}
