/*
 * Builds a full-screen overlay on a RelativeLayout, filled with a color resource, holding up to
 * six ImageViews: one tag image and five hint images. Each image view is created on the first call
 * to its setter, then moved, resized and given a new picture on later calls. Each child, and the
 * overlay once a listener is set, shares one click handler. That handler routes each click by view
 * id to the matching method of IMaskingViewOnClickListener. setWidth and setHeight size the
 * overlay itself and share the last width and height they were given.
 */
package com.torrono.imusic.kalaok.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torrono.imusic.kalaok.activity.R;

/**
 * MaskingView 为全屏遮罩，可设置遮罩的宽高、标记图以及五张提示图，均有单独set方法；
 * 点击标记图、提示图或背景时回调 {@link IMaskingViewOnClickListener} 中对应的方法。
 */
public class MaskingView extends RelativeLayout {

	/**
	 * Stays null until either setTageImageView overload runs; after that both overloads reuse this
	 * one view.
	 */
	private ImageView mTageView;
	/**
	 * Each hint view is created by the first call to its pair of setters, so a hint that is never
	 * set is never added and can never be clicked.
	 */
	private ImageView mHintView1;
	private ImageView mHintView2;
	private ImageView mHintView3;
	private ImageView mHintView4;
	private ImageView mHintView5;
	/**
	 * Kept from the constructor and used only to build the child ImageViews.
	 */
	private Context mContext;
	/**
	 * Last width passed to setWidth, starting at 0. setHeight reads it when it has to build fresh
	 * layout params.
	 */
	private int mWidth;
	private int mHeight;

	// 遮罩各控件的id
	private static final int TAGE_VIEW_ID = 1;
	/**
	 * The click switch routes on these ids, so they must stay distinct from each other. Any
	 * clicked view with another id is treated as a background click.
	 */
	private static final int HINT_VIEW_ID_1 = 2;
	private static final int HINT_VIEW_ID_2 = 3;
	private static final int HINT_VIEW_ID_3 = 4;
	private static final int HINT_VIEW_ID_4 = 5;
	private static final int HINT_VIEW_ID_5 = 6;
	
	/**
	 * Null until setMaskingViewListener is called. Every branch checks it, so clicks before then
	 * do nothing.
	 */
	private IMaskingViewOnClickListener mMaskingViewListener;

	/**
	 * Shared by all six image views and the overlay, so one switch on the clicked view's id
	 * decides which callback fires.
	 */
	private OnClickListener mClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 标记按钮
			case TAGE_VIEW_ID:
				if (mMaskingViewListener != null) {
					mMaskingViewListener.onTageViewOnClick();
				}
				break;
			case HINT_VIEW_ID_1:
				if (mMaskingViewListener != null) {
					mMaskingViewListener.onHintView1OnClick();
				}
				break;
			case HINT_VIEW_ID_2:
				if (mMaskingViewListener != null) {
					mMaskingViewListener.onHintView2OnClick();
				}
				break;
			case HINT_VIEW_ID_3:
				if (mMaskingViewListener != null) {
					mMaskingViewListener.onHintView3OnClick();
				}
				break;
			case HINT_VIEW_ID_4:
				if (mMaskingViewListener != null) {
					mMaskingViewListener.onHintView4OnClick();
				}
				break;
			case HINT_VIEW_ID_5:
				if (mMaskingViewListener != null) {
					mMaskingViewListener.onHintView5OnClick();
				}
				break;
			// Reached by taps on the overlay itself, unless the overlay has been given one of the
			// ids 1 to 6. Taps on an image child are taken by that child and never land here.
			default:
				// 点击界面的其他地方
				if (mMaskingViewListener != null) {
					mMaskingViewListener.onBackgroundViewClick();
				}
				break;
			}

		}
	};

	/**
	 * Has one callback for each image slot and one for the background. Each is called from the
	 * click dispatch above.
	 */
	public interface IMaskingViewOnClickListener {
		void onTageViewOnClick();

		void onHintView1OnClick();

		void onHintView2OnClick();

		void onHintView3OnClick();

		void onHintView4OnClick();

		void onHintView5OnClick();
		void onBackgroundViewClick();
	}

	public MaskingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initContext(context);
	}

	public MaskingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initContext(context);
	}

	public MaskingView(Context context) {
		super(context);
		initContext(context);
	}

	/**
	 * Run by each constructor, so the overlay gets its background color however it is inflated or
	 * created.
	 */
	private void initContext(Context context) {
		mContext = context;
		this.setBackgroundColor(this.getResources().getColor(R.color.ack_n_custom_pop_bg));
	}

	/**
	 * Registering the shared handler on the overlay makes it clickable. It then takes taps that
	 * miss every image instead of letting them fall through, and sends them to
	 * onBackgroundViewClick.
	 */
	public void setMaskingViewListener(IMaskingViewOnClickListener maskingViewListener) {
		this.mMaskingViewListener = maskingViewListener;
		this.setOnClickListener(mClickListener);
	}

	/**
	 * If the overlay has no layout params yet, new ones are built from this width and the stored
	 * height. For example, setWidth(720) before any setHeight gives 720 by 0, and a later
	 * setHeight(1280) fills in the height.
	 */
	public void setWidth(int width) {
		mWidth = width;
		
		ViewGroup.LayoutParams layParams = this.getLayoutParams();
		// Null when the overlay has not been added to a parent and was not given params another
		// way.
		if (layParams == null) {
			layParams = new ViewGroup.LayoutParams(width, mHeight);
		} else {
			layParams.width = width;
		}
		this.setLayoutParams(layParams);
	}

	/**
	 * Mirrors setWidth. When params are missing, it pairs this height with the last stored width,
	 * which is 0 if setWidth was never called.
	 */
	public void setHeight(int height) {
		mHeight = height;
		
		ViewGroup.LayoutParams layParams = this.getLayoutParams();
		if (layParams == null) {
			layParams = new ViewGroup.LayoutParams(mWidth, mHeight);
		} else {
			layParams.height = mHeight;
		}
		this.setLayoutParams(layParams);
	}

	/**
	 * Shows a drawable resource as the tag image. The image is sized to width by height and offset
	 * from the overlay's top-left corner by startX and startY. FIT_XY stretches the picture to
	 * fill exactly that box, even if this distorts it.
	 */
	public void setTageImageView(int resId, int width, int height, int startX, int startY) {
		if (mTageView == null) {
			mTageView = new ImageView(mContext);
			mTageView.setId(TAGE_VIEW_ID);
			ViewGroup.LayoutParams parms = new ViewGroup.LayoutParams(width, height);
			mTageView.setLayoutParams(parms);
			mTageView.setScaleType(ImageView.ScaleType.FIT_XY);
			mTageView.setOnClickListener(mClickListener);
			// RelativeLayout.addView replaces the plain ViewGroup.LayoutParams with
			// RelativeLayout.LayoutParams. That replacement is what makes the cast below valid on
			// the first call and every later one.
			MaskingView.this.addView(mTageView);
		}
		// Works only because the view was added to this layout first. Params not converted by
		// addView would throw a ClassCastException here.
		LayoutParams lp = (LayoutParams) mTageView.getLayoutParams();
		lp.width = width;
		lp.height = height;
		// No alignment rules are set, so the child sits at the parent's top-left corner and these
		// margins move it. For example, startX 100 and startY 200 put its left edge 100 px right
		// and its top edge 200 px down.
		lp.leftMargin = startX;
		lp.topMargin = startY;
		mTageView.setLayoutParams(lp);
		mTageView.setImageResource(resId);
	}
	
	/**
	 * Shares mTageView with the resource overload, so calling either one replaces the picture and
	 * box set by the other.
	 */
	public void setTageImageView(Bitmap bitMap, int width, int height, int startX, int startY) {
		if (mTageView == null) {
			mTageView = new ImageView(mContext);
			mTageView.setId(TAGE_VIEW_ID);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, height);
			mTageView.setLayoutParams(params);
			mTageView.setScaleType(ImageView.ScaleType.FIT_XY);
			mTageView.setOnClickListener(mClickListener);
			MaskingView.this.addView(mTageView);
		}
		LayoutParams lp = (LayoutParams) mTageView.getLayoutParams();
		lp.width = width;
		lp.height = height;
		lp.leftMargin = startX;
		lp.topMargin = startY;
		mTageView.setLayoutParams(lp);
		mTageView.setImageBitmap(bitMap);
	}

	/**
	 * Works like the tag setter, but FIT_CENTER keeps the picture's aspect ratio inside the width
	 * by height box and centers it. This can leave empty bands instead of stretching.
	 */
	public void setHintImageView1(int resId, int width, int height, int startX, int startY) {
		if (mHintView1 == null) {
			mHintView1 = new ImageView(mContext);
			mHintView1.setId(HINT_VIEW_ID_1);
			ViewGroup.LayoutParams parms = new ViewGroup.LayoutParams(width, height);
			mHintView1.setLayoutParams(parms);
			mHintView1.setScaleType(ImageView.ScaleType.FIT_CENTER);
			mHintView1.setOnClickListener(mClickListener);
			MaskingView.this.addView(mHintView1);
		}
		LayoutParams lp = (LayoutParams) mHintView1.getLayoutParams();
		lp.width = width;
		lp.height = height;
		lp.leftMargin = startX;
		lp.topMargin = startY;
		mHintView1.setLayoutParams(lp);
		mHintView1.setImageResource(resId);
	}

	/**
	 * Bitmap form of the first hint. Like the resource form, it reuses the same view once created.
	 */
	public void setHintImageView1(Bitmap bitMap, int width, int height, int startX, int startY) {
		if (mHintView1 == null) {
			mHintView1 = new ImageView(mContext);
			mHintView1.setId(HINT_VIEW_ID_1);
			ViewGroup.LayoutParams parms = new ViewGroup.LayoutParams(width, height);
			mHintView1.setLayoutParams(parms);
			mHintView1.setScaleType(ImageView.ScaleType.FIT_CENTER);
			mHintView1.setOnClickListener(mClickListener);
			MaskingView.this.addView(mHintView1);
		}
		LayoutParams lp = (LayoutParams) mHintView1.getLayoutParams();
		lp.width = width;
		lp.height = height;
		lp.leftMargin = startX;
		lp.topMargin = startY;
		mHintView1.setLayoutParams(lp);
		mHintView1.setImageBitmap(bitMap);
	}

	/**
	 * Same steps for the second hint. Its id routes clicks to onHintView2OnClick.
	 */
	public void setHintImageView2(int resId, int width, int height, int startX, int startY) {
		if (mHintView2 == null) {
			mHintView2 = new ImageView(mContext);
			mHintView2.setId(HINT_VIEW_ID_2);
			ViewGroup.LayoutParams parms = new ViewGroup.LayoutParams(width, height);
			mHintView2.setLayoutParams(parms);
			mHintView2.setScaleType(ImageView.ScaleType.FIT_CENTER);
			mHintView2.setOnClickListener(mClickListener);
			MaskingView.this.addView(mHintView2);
		}
		LayoutParams lp = (LayoutParams) mHintView2.getLayoutParams();
		lp.width = width;
		lp.height = height;
		lp.leftMargin = startX;
		lp.topMargin = startY;
		mHintView2.setLayoutParams(lp);
		mHintView2.setImageResource(resId);
	}

	public void setHintImageView2(Bitmap bitMap, int width, int height, int startX, int startY) {
		if (mHintView2 == null) {
			mHintView2 = new ImageView(mContext);
			mHintView2.setId(HINT_VIEW_ID_2);
			ViewGroup.LayoutParams parms = new ViewGroup.LayoutParams(width, height);
			mHintView2.setLayoutParams(parms);
			mHintView2.setScaleType(ImageView.ScaleType.FIT_CENTER);
			mHintView2.setOnClickListener(mClickListener);
			MaskingView.this.addView(mHintView2);
		}
		LayoutParams lp = (LayoutParams) mHintView2.getLayoutParams();
		lp.width = width;
		lp.height = height;
		lp.leftMargin = startX;
		lp.topMargin = startY;
		mHintView2.setLayoutParams(lp);
		mHintView2.setImageBitmap(bitMap);
	}

	/**
	 * Same steps for the third hint. Its id routes clicks to onHintView3OnClick.
	 */
	public void setHintImageView3(int resId, int width, int height, int startX, int startY) {
		if (mHintView3 == null) {
			mHintView3 = new ImageView(mContext);
			mHintView3.setId(HINT_VIEW_ID_3);
			ViewGroup.LayoutParams parms = new ViewGroup.LayoutParams(width, height);
			mHintView3.setLayoutParams(parms);
			mHintView3.setScaleType(ImageView.ScaleType.FIT_CENTER);
			mHintView3.setOnClickListener(mClickListener);
			MaskingView.this.addView(mHintView3);
		}
		LayoutParams lp = (LayoutParams) mHintView3.getLayoutParams();
		lp.width = width;
		lp.height = height;
		lp.leftMargin = startX;
		lp.topMargin = startY;
		mHintView3.setLayoutParams(lp);
		mHintView3.setImageResource(resId);
	}

	public void setHintImageView3(Bitmap bitMap, int width, int height, int startX, int startY) {
		if (mHintView3 == null) {
			mHintView3 = new ImageView(mContext);
			mHintView3.setId(HINT_VIEW_ID_3);
			ViewGroup.LayoutParams parms = new ViewGroup.LayoutParams(width, height);
			mHintView3.setLayoutParams(parms);
			mHintView3.setScaleType(ImageView.ScaleType.FIT_CENTER);
			mHintView3.setOnClickListener(mClickListener);
			MaskingView.this.addView(mHintView3);
		}
		LayoutParams lp = (LayoutParams) mHintView3.getLayoutParams();
		lp.width = width;
		lp.height = height;
		lp.leftMargin = startX;
		lp.topMargin = startY;
		mHintView3.setLayoutParams(lp);
		mHintView3.setImageBitmap(bitMap);
	}

	/**
	 * Same steps for the fourth hint. Its id routes clicks to onHintView4OnClick.
	 */
	public void setHintImageView4(int resId, int width, int height, int startX, int startY) {
		if (mHintView4 == null) {
			mHintView4 = new ImageView(mContext);
			mHintView4.setId(HINT_VIEW_ID_4);
			ViewGroup.LayoutParams parms = new ViewGroup.LayoutParams(width, height);
			mHintView4.setLayoutParams(parms);
			mHintView4.setScaleType(ImageView.ScaleType.FIT_CENTER);
			mHintView4.setOnClickListener(mClickListener);
			MaskingView.this.addView(mHintView4);
		}
		LayoutParams lp = (LayoutParams) mHintView4.getLayoutParams();
		lp.width = width;
		lp.height = height;
		lp.leftMargin = startX;
		lp.topMargin = startY;
		mHintView4.setLayoutParams(lp);
		mHintView4.setImageResource(resId);
	}

	public void setHintImageView4(Bitmap bitMap, int width, int height, int startX, int startY) {
		if (mHintView4 == null) {
			mHintView4 = new ImageView(mContext);
			mHintView4.setId(HINT_VIEW_ID_4);
			ViewGroup.LayoutParams parms = new ViewGroup.LayoutParams(width, height);
			mHintView4.setLayoutParams(parms);
			mHintView4.setScaleType(ImageView.ScaleType.FIT_CENTER);
			mHintView4.setOnClickListener(mClickListener);
			MaskingView.this.addView(mHintView4);
		}
		LayoutParams lp = (LayoutParams) mHintView4.getLayoutParams();
		lp.width = width;
		lp.height = height;
		lp.leftMargin = startX;
		lp.topMargin = startY;
		mHintView4.setLayoutParams(lp);
		mHintView4.setImageBitmap(bitMap);
	}
	
	/**
	 * Children are drawn in the order they were added. Whichever image setter is called first for
	 * the first time sits underneath any later ones that overlap it.
	 */
	public void setHintImageView5(int resId, int width, int height, int startX, int startY) {
		if (mHintView5 == null) {
			mHintView5 = new ImageView(mContext);
			mHintView5.setId(HINT_VIEW_ID_5);
			ViewGroup.LayoutParams parms = new ViewGroup.LayoutParams(width, height);
			mHintView5.setLayoutParams(parms);
			mHintView5.setScaleType(ImageView.ScaleType.FIT_CENTER);
			mHintView5.setOnClickListener(mClickListener);
			MaskingView.this.addView(mHintView5);
		}
		LayoutParams lp = (LayoutParams) mHintView5.getLayoutParams();
		lp.width = width;
		lp.height = height;
		lp.leftMargin = startX;
		lp.topMargin = startY;
		mHintView5.setLayoutParams(lp);
		mHintView5.setImageResource(resId);
	}
	
	/**
	 * Bitmap form of the fifth hint. Clicks on this view reach onHintView5OnClick.
	 */
	public void setHintImageView5(Bitmap bitMap, int width, int height, int startX, int startY) {
		if (mHintView5 == null) {
			mHintView5 = new ImageView(mContext);
			mHintView5.setId(HINT_VIEW_ID_5);
			ViewGroup.LayoutParams parms = new ViewGroup.LayoutParams(width, height);
			mHintView5.setLayoutParams(parms);
			mHintView5.setScaleType(ImageView.ScaleType.FIT_CENTER);
			mHintView5.setOnClickListener(mClickListener);
			MaskingView.this.addView(mHintView5);
		}
		LayoutParams lp = (LayoutParams) mHintView5.getLayoutParams();
		lp.width = width;
		lp.height = height;
		lp.leftMargin = startX;
		lp.topMargin = startY;
		mHintView5.setLayoutParams(lp);
		mHintView5.setImageBitmap(bitMap);
	}
}
