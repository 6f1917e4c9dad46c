/*
 * Shows a horizontally paging image banner: a placeholder background image, a ViewPager of one
 * image page per URL, and a row of CheckBox dots that marks the current page. setSourceData builds
 * the pages, installs the adapter and, when auto scroll is on, starts a background thread that
 * every mAutoScrollTimer seconds posts a message whose handler advances the page. Bitmaps are
 * fetched for the selected page and its two neighbours, either from the AppTools cache or through
 * AsyncLoadImage, whose onLoaded callback then shows the bitmap or recycles it. In repeat mode the
 * adapter reports Integer.MAX_VALUE pages, and every pager position maps to a real page by taking
 * it modulo mDataSize. The size setters and setIsRepeat must be called before setSourceData,
 * because pages, dots and the start position read those values when they are created.
 */
package com.torrono.imusic.kalaok.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torrono.imusic.kalaok.activity.R;
import com.torrono.imusic.kalaok.controller.AppTools;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;

import java.util.ArrayList;
import java.util.HashMap;

public class AutoScrollView extends FrameLayout implements AsyncLoadImage.CallBack {

	/**
	 * Interval choices for setAutoScrollTimer, in seconds, because the thread multiplies the timer
	 * by 1000 before sleeping.
	 */
	public static final int VALUE_TIMER_LONG = 10;
	public static final int VALUE_TIMER_MIDDLE = 5;
	public static final int VALUT_TIMER_SHORT = 3;

	/**
	 * View id given to every page layout, so a shared click listener can recognise a page click
	 * and read the page index from the view's tag.
	 */
	public static final int ITEM_CLICK_ID = 0x2014;

	/**
	 * Multiplier that puts the repeat-mode start position far from zero: with 3 URLs the pager
	 * starts at 30000, which is 0 modulo 3.
	 */
	public static final int VALUE_FLIPPER_DIS = 10000;

	/**
	 * Background timer that only sleeps and posts; the page change itself runs in mShowHandler on
	 * the thread that created the view.
	 */
	protected class AutoScrollThread extends Thread {

		private boolean mIsRunning = true;

		public void cancel() {
			// Only clears the flag, so the loop ends after its current sleep has finished rather
			// than at once.
			mIsRunning = false;
		}

		public void run() {
			while (mIsRunning) {
				try {
					// Reads the timer on every pass, so setAutoScrollTimer takes effect at the
					// next sleep; the default of 5 gives 5000 ms.
					Thread.sleep(mAutoScrollTimer * 1000);
					// A paused view keeps its thread sleeping but posts nothing, so scrolling
					// resumes without starting a new thread.
					if (mIsPause == false) {
						Message msg = Message.obtain();
						// A what value of 0 makes the handler call showNext.
						msg.what = 0;
						mShowHandler.sendMessage(msg);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

	}

	protected class IVPAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// Repeat mode needs more than one item; with a single URL the pager holds exactly one
			// page and cannot loop.
			if (mIsRepeat && mDataSize > 1) {
				return mUrls != null ? Integer.MAX_VALUE : 0;
			} else {
				return mUrls != null ? mDataSize : 0;
			}
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Positions 0 and 1 are left attached and their bitmaps are not recycled.
			if (object == null || position == 0 || position == 1) {
				return;
			}
			container.removeView((LinearLayout) object);
			LinearLayout view = (LinearLayout) object;
			if (view != null) {
				((ImageView) view.getChildAt(0)).setImageBitmap(null);
				releaseBitmap(position);
			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			LinearLayout view = null;
			if (mUrls == null || mDataSize == 0) {
				return view;
			}
			// Maps the pager position to a prebuilt layout: with 3 URLs, position 30001 gives
			// layout 1.
			int p = position % mDataSize;
			if (mViews != null) {
				view = mViews.get(p);
			}
			// The same layout serves many pager positions and a View can have only one parent, so
			// it is detached before being added again.
			if (view != null) {
				container.removeView(view);
				container.addView(view);
			}
			return view;
		}

	}

	public class OnImageChangeListener implements ViewPager.OnPageChangeListener {
		public OnImageChangeListener() {
		}

		@Override
		public void onPageScrollStateChanged(int position) {
			if (mListener != null) {
				mListener.ASVPageScrollStateChanged(position);
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Also stores the position as mCurrentPosition, so auto scroll continues from a page
			// the user swiped to.
			setImageBitmapFromPosition(position);
			showPointer(position);
			if (mListener != null) {
				mListener.ASVPageSelected(position);
			}
		}
	}

	private class IVP extends ViewPager {

		public IVP(Context context) {
			super(context);
		}

		public IVP(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		/**
		 * When touch is disabled both handlers return false, so swipes are ignored while showNext
		 * and showPre still move the pager.
		 */
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			return mIsAbleTouch ? super.onTouchEvent(event) : false;
		}

		@Override
		public boolean onInterceptTouchEvent(MotionEvent event) {
			return mIsAbleTouch ? super.onInterceptTouchEvent(event) : false;
		}

	}

	public static interface ASVPageChangeListener {
		public void ASVPageSelected(final int position);

		public void ASVPageScrollStateChanged(final int state);
	}

	private ASVPageChangeListener mListener;

	/**
	 * Bitmaps keyed by real page index (0 to mDataSize - 1), not by pager position.
	 */
	private HashMap<Integer, Bitmap> mBitmaps;
	private AsyncLoadImage mLoad;
	private ArrayList<String> mUrls;
	/**
	 * One layout per URL, at the same index as its URL; setImageBitmapFromPosition and onLoaded
	 * reach the ImageView through this index.
	 */
	private ArrayList<LinearLayout> mViews;

	/**
	 * Pager position, which in repeat mode is the large virtual position rather than the URL
	 * index.
	 */
	private int mCurrentPosition;
	private int mDataSize;

	private int mAutoScrollTimer = VALUE_TIMER_MIDDLE;
	private IVP mIVP;
	private ImageView mBgImage;
	private IVPAdapter mPagerAdapter;
	private AutoScrollThread mAutoScrollThread;

	private boolean mIsAutoScroll = false;
	private boolean mIsAbleTouch = true;
	private boolean mIsRepeat = false;
	private boolean mIsPause = false;

	private OnClickListener mClickListener;

	private Context mContext;
	private int mPagerWidth;
	private int mPagerHeight;
	private int mImageHeight;
	private int mImageWidth;
	private LinearLayout mPointerList;

	/**
	 * Every constructor funnels into initContext, which builds the three child views.
	 */
	public AutoScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initContext(context);
	}

	public AutoScrollView(Context context) {
		super(context);
		initContext(context);
	}

	public AutoScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initContext(context);
	}

	private void initContext(Context context) {
		mContext = context;
		// Children are added as background, pager, then dots; FrameLayout draws later children on
		// top, so the dots overlay the images and the images cover the placeholder.
		setBackgroundColor(context.getResources().getColor(R.color.ack_tanslate));
		mLoad = new AsyncLoadImage(mContext);
		initBgImage();
		initIVP();
		initPointerList();
	}

	private void initBgImage() {
		mBgImage = new ImageView(mContext);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mBgImage.setLayoutParams(lp);
		mBgImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		mBgImage.setImageResource(R.drawable.ack_n_bg);
		mBgImage.setBackgroundColor(mContext.getResources().getColor(R.color.ack_n_bg));
		addView(mBgImage);
	}

	private void initIVP() {
		mIVP = new IVP(mContext);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mIVP.setLayoutParams(lp);
		mIVP.setBackgroundColor(mContext.getResources().getColor(R.color.ack_tanslate));
		addView(mIVP);
	}

	private void initPointerList() {
		mPointerList = new LinearLayout(mContext);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mPointerList.setLayoutParams(lp);
		mPointerList.setOrientation(LinearLayout.HORIZONTAL);
		// The list fills the whole frame while its gravity packs the dots at the bottom centre,
		// over the images.
		mPointerList.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		mPointerList.setFocusable(false);
		mPointerList.setFocusableInTouchMode(false);
		addView(mPointerList);
	}

	public void setWholeWidth(int pagerWidth) {
		// Both setters write both dimensions from the stored fields, so the dimension not yet set
		// stays 0.
		mPagerWidth = pagerWidth;
		ViewGroup.LayoutParams lp = this.getLayoutParams();
		if (lp == null) {
			lp = new ViewGroup.LayoutParams(mPagerWidth, mPagerHeight);
		} else {
			lp.width = mPagerWidth;
			lp.height = mPagerHeight;
		}
		this.setLayoutParams(lp);
	}

	public void setWholeHeight(int pagerHeight) {
		mPagerHeight = pagerHeight;
		ViewGroup.LayoutParams lp = this.getLayoutParams();
		if (lp == null) {
			lp = new ViewGroup.LayoutParams(mPagerWidth, mPagerHeight);
		} else {
			lp.width = mPagerWidth;
			lp.height = mPagerHeight;
		}
		this.setLayoutParams(lp);
	}

	/**
	 * Applies the stored image size; setImageWidth and setImageHeight call it after updating
	 * mImageWidth or mImageHeight.
	 */
	public void setBgImageWidth() {
		if (mBgImage == null) {
			return;
		}
		ViewGroup.LayoutParams lp = mBgImage.getLayoutParams();
		if (lp == null) {
			lp = new ViewGroup.LayoutParams(mImageWidth, mImageHeight);
		} else {
			lp.width = mImageWidth;
			lp.height = mImageHeight;
		}
		mBgImage.setLayoutParams(lp);
	}

	public void setBgImageHeight() {
		if (mBgImage == null) {
			return;
		}
		ViewGroup.LayoutParams lp = mBgImage.getLayoutParams();
		if (lp == null) {
			lp = new ViewGroup.LayoutParams(mImageWidth, mImageHeight);
		} else {
			lp.width = mImageWidth;
			lp.height = mImageHeight;
		}
		mBgImage.setLayoutParams(lp);
	}

	public void setIVPWidth(int pagerWidth) {
		if (mIVP == null) {
			return;
		}
		ViewGroup.LayoutParams lp = mIVP.getLayoutParams();
		if (lp == null) {
			lp = new ViewGroup.LayoutParams(mImageWidth, mImageHeight);
		} else {
			lp.width = mImageWidth;
			lp.height = mImageHeight;
		}
		mIVP.setLayoutParams(lp);
	}

	public void setPointerWidth(int pointerWidth) {
		if (mPointerList == null) {
			return;
		}
		ViewGroup.LayoutParams lp = mPointerList.getLayoutParams();
		if (lp == null) {
			lp = new ViewGroup.LayoutParams(mImageWidth, mImageHeight);
		} else {
			lp.width = mImageWidth;
			lp.height = mImageHeight;
		}
		mPointerList.setLayoutParams(lp);
	}

	public void setPointerHeight(int pointerHeight) {
		if (mPointerList == null) {
			return;
		}
		ViewGroup.LayoutParams lp = mPointerList.getLayoutParams();
		if (lp == null) {
			lp = new ViewGroup.LayoutParams(mImageWidth, mImageHeight);
		} else {
			lp.width = mImageWidth;
			lp.height = mImageHeight;
		}
		mPointerList.setLayoutParams(lp);
	}

	public void setIVPHeight(int pagerHeight) {
		if (mIVP == null) {
			return;
		}
		ViewGroup.LayoutParams lp = mIVP.getLayoutParams();
		if (lp == null) {
			lp = new ViewGroup.LayoutParams(mImageWidth, mImageHeight);
		} else {
			lp.width = mImageWidth;
			lp.height = mImageHeight;
		}
		mIVP.setLayoutParams(lp);
	}

	public void setImageWidth(final int pagerImageWidth) {
		mImageWidth = pagerImageWidth;
		// Centres the image horizontally: pager 720 and image 600 add 60 px of padding per side.
		// The padding is added to the current value, so repeated calls add up.
		final int d = (mPagerWidth - mImageWidth) / 2;
		setPadding(getPaddingLeft() + d, getPaddingTop(), getPaddingRight() + d, getPaddingBottom());
		setIVPWidth(mImageWidth);
		setPointerWidth(mImageWidth);
		setBgImageWidth();
	}

	public void setImageHeight(final int pagerImageHeight) {
		mImageHeight = pagerImageHeight;
		setIVPHeight(mImageHeight);
		setPointerHeight(mImageHeight);
		setBgImageHeight();
	}

	public void setAutoScroll(final boolean pagerAutoScroll) {
		// The thread starts here only when data is already present; otherwise doOnPrepared starts
		// it once setSourceData has run.
		mIsAutoScroll = pagerAutoScroll;
		if (mUrls != null && mIsAutoScroll) {
			startAutoScroll();
		}
	}

	public void setAbleTouch(final boolean pagerAbleTouch) {
		mIsAbleTouch = pagerAbleTouch;
		if (mIVP != null) {
			// Focus follows the touch flag so a disabled pager also takes no focus.
			mIVP.setFocusable(mIsAbleTouch);
			mIVP.setFocusableInTouchMode(mIsAbleTouch);
		}
	}

	public void setIsPause(final boolean pagerIsPause) {
		mIsPause = pagerIsPause;
	}

	public void setIsRepeat(final boolean pagerIsRepeat) {
		// Read by getCount and doOnPrepared, so changing it after setSourceData leaves the start
		// position as it was.
		mIsRepeat = pagerIsRepeat;
	}

	public void setAutoScrollTimer(final int pagerAutoScrollTimer) {
		mAutoScrollTimer = pagerAutoScrollTimer;
	}

	public int getDataSize() {
		return mDataSize;
	}

	/**
	 * Attached to each page in createRelativeLayout, so it must be set before setSourceData to
	 * reach the pages.
	 */
	public void setPageClickListener(OnClickListener listener) {
		mClickListener = listener;
	}

	public void setSourceData(final ArrayList<String> urls) {
		// A null or empty list is ignored and the current pages stay as they are.
		if (urls != null && urls.size() > 0) {
			// release() nulls the loader and the adapter, which is why the loader is recreated
			// here and why doOnPrepared then rebuilds the adapter.
			release();
			if (mLoad == null) {
				mLoad = new AsyncLoadImage(mContext);
			}
			// Keeps the caller's list itself, so later removals and release() act on that list.
			mUrls = urls;
			mDataSize = mUrls.size();
			mCurrentPosition = 0;
			initImageLayouts();
			doOnPrepared();
		}
	}

	private void doOnPrepared() {
		if (mPagerAdapter == null) {
			int slected = 0;
			if (mIsRepeat) {
				// start in the middle of the virtual range so the user can scroll both ways
				mCurrentPosition = mDataSize * VALUE_FLIPPER_DIS + slected;
			} else {
				mCurrentPosition = 0;
			}
			// The adapter is set before setCurrentItem so the pager has pages to move to.
			if (mPagerAdapter == null) {
				mPagerAdapter = new IVPAdapter();
			}
			if (mIVP != null) {
				mIVP.setAdapter(mPagerAdapter);
				mIVP.setOnPageChangeListener(new OnImageChangeListener());
				if (mIsAutoScroll) {
					startAutoScroll();
				}
				mIVP.setCurrentItem(mCurrentPosition);
				// Loads the first bitmaps directly, since setCurrentItem to the start position
				// need not raise onPageSelected.
				setImageBitmapFromPosition(mCurrentPosition);
			}
			fillPointerList(slected);
		}
	}

	/**
	 * Adds one dot per URL and checks only the one at slected.
	 */
	private void fillPointerList(final int slected) {
		if (mDataSize > 0 && mPointerList != null) {
			CheckBox cb;
			for (int i = 0; i < mDataSize; i++) {
				cb = createOneCB();
				if (i == slected) {
					cb.setChecked(true);
				}
				mPointerList.addView(cb);
			}
		}
	}

	private void showPointer(final int position) {
		if (mUrls == null || mPointerList == null || mDataSize <= 0) {
			return;
		}
		// Maps the pager position to a dot, clears every dot, then checks that one; with 3 URLs,
		// position 30002 checks dot 2.
		int p = position % mDataSize;
		for (int i = 0; i < mDataSize; i++) {
			View view = mPointerList.getChildAt(i);
			if (view != null) {
				CheckBox cb = (CheckBox) view;
				cb.setChecked(false);
			}
		}
		View view = mPointerList.getChildAt(p);
		if (view != null) {
			CheckBox cb = (CheckBox) view;
			cb.setChecked(true);
		}
	}

	private CheckBox createOneCB() {
		CheckBox cb = new CheckBox(mContext);
		// Dot size scales with the pager width: 720 px gives 720 * 25 / 480 = 37 px.
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(mPagerWidth * 25 / 480, mPagerWidth * 25 / 480);
		cb.setLayoutParams(lp);
		cb.setButtonDrawable(R.drawable.ack_pointer_selector);
		cb.setFocusable(false);
		cb.setClickable(false);
		cb.setFocusableInTouchMode(false);
		return cb;
	}

	public void setIvpPageChangeListener(ASVPageChangeListener listener) {
		this.mListener = listener;
	}

	public int getCurrentPosition() {
		return mCurrentPosition;
	}

	public int getTotalCount() {
		// In repeat mode with more than one item this is Integer.MAX_VALUE, not the number of
		// images.
		return mPagerAdapter != null ? mPagerAdapter.getCount() : 0;
	}

	/**
	 * position is used directly as a list index, so it must be below the current list size for the
	 * removals to succeed.
	 */
	public void deleteOnePic(final int position) {

		if (position < 0 || mBitmaps == null || mPagerAdapter == null || mUrls == null
				|| mViews == null) {
			return;
		}
		mBitmaps.remove(position);
		mUrls.remove(position);
		mViews.remove(position);
		mDataSize = mUrls.size();
		if (mIVP != null) {
			// The page count changes, so the old adapter is detached and a new one installed
			// instead of being reused.
			mIVP.setAdapter(null);
			mPagerAdapter = null;
			mPagerAdapter = new IVPAdapter();
			mIVP.setAdapter(mPagerAdapter);
			// Steps back one page, or wraps to the last page when at 0: with 4 URLs left and
			// position 0, the pager goes to 3.
			if (mCurrentPosition <= 0) {
				mCurrentPosition = mDataSize - 1;
			} else {
				mCurrentPosition--;
			}
			mIVP.setCurrentItem(mCurrentPosition, true);
		}
	}

	public void deleteCurrentPic() {
		deleteOnePic(mCurrentPosition);
	}

	public void release() {
		if (mAutoScrollThread != null) {
			// Cancelling stops further posts once the thread's current sleep ends.
			mAutoScrollThread.cancel();
			mAutoScrollThread = null;
		}
		if (mLoad != null) {
			mLoad.release();
			mLoad = null;
		}
		if (mIVP != null) {
			mIVP.setAdapter(null);
		}
		if (mPagerAdapter != null) {
			mPagerAdapter = null;
		}
		if (mUrls != null) {
			// mUrls is the list passed to setSourceData, so this also empties the caller's list.
			mUrls.clear();
			mUrls = null;
		}
		if (mViews != null) {
			mViews.clear();
			mViews = null;
		}
		if (mPointerList != null) {
			// Dots are rebuilt by fillPointerList on the next setSourceData.
			mPointerList.removeAllViews();
		}
		releaseBitmap();
	}

	private void startAutoScroll() {
		// Cancels any earlier thread so repeated calls do not leave several timers advancing the
		// pager.
		if (mAutoScrollThread != null) {
			mAutoScrollThread.cancel();
		}
		mAutoScrollThread = new AutoScrollThread();
		mAutoScrollThread.start();
	}

	/**
	 * Created without a Looper argument, so it is bound to the thread that built the view, and
	 * showNext and showPre run there.
	 */
	private Handler mShowHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// A what value of 1 goes back one page; any other value, including the thread's 0,
			// goes forward.
			if (msg != null && msg.what == 1) {
				showPre();
			} else {
				showNext();
			}
		}

	};

	public void showNext() {
		if (mIsRepeat) {
			if (mDataSize > 1) {
				// Wraps within the upper half of the virtual range: with 3 URLs, count is 60000
				// and position 59999 jumps back to 30000, which is still 0 modulo 3.
				int count = mDataSize * VALUE_FLIPPER_DIS * 2;
				if (mCurrentPosition >= count - 1) {
					mCurrentPosition = mDataSize * VALUE_FLIPPER_DIS;
				} else {
					mCurrentPosition++;
				}
				if (mIVP != null) {
					mIVP.setCurrentItem(mCurrentPosition, true);
					showPointer(mCurrentPosition);
				}
			}
		} else {
			// Without repeat the pager stops at the last page instead of wrapping.
			if (mCurrentPosition < mDataSize - 1) {
				mCurrentPosition++;
				if (mIVP != null) {
					mIVP.setCurrentItem(mCurrentPosition, true);
					showPointer(mCurrentPosition);
				}
			}
		}
	}

	public void showPre() {
		if (mIsRepeat) {
			if (mDataSize > 1) {
				// At position 0 the pager jumps to mDataSize * 10000 - 1: with 3 URLs that is
				// 29999, which is 2 modulo 3, the last image.
				if (mCurrentPosition <= 0) {
					mCurrentPosition = mDataSize * VALUE_FLIPPER_DIS - 1;
				} else {
					mCurrentPosition--;
				}
				if (mIVP != null) {
					mIVP.setCurrentItem(mCurrentPosition, true);
					showPointer(mCurrentPosition);
				}
			}
		} else {
			if (mCurrentPosition > 0) {
				mCurrentPosition--;
				if (mIVP != null) {
					mIVP.setCurrentItem(mCurrentPosition, true);
					showPointer(mCurrentPosition);
				}
			}
		}
	}

	private void releaseBitmap() {
		if (mBitmaps == null) {
			return;
		}
		Bitmap bitmap;
		// Walks the integer keys downward from size - 1 and stops before key 0.
		for (int i = mBitmaps.size() - 1; i > 0; i--) {
			bitmap = mBitmaps.remove(i);
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
	}

	private void releaseBitmap(final int pos) {
		if (mBitmaps == null || mUrls == null || mDataSize <= 0) {
			return;
		}
		// Removes the bitmap by key, recycles it, and has the loader drop its copy for the
		// matching URL.
		Bitmap bitmap = mBitmaps.remove(pos);
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			if (mLoad != null) {
				// The position is taken modulo mDataSize before indexing mUrls.
				String url = mUrls.get(pos % mDataSize);
				mLoad.recycleBitmap(url);
			}
		}
	}

	private void initImageLayouts() {
		// Reuses the lists if they exist, recycling old bitmaps, then builds one layout per URL.
		if (mViews == null) {
			mViews = new ArrayList<LinearLayout>();
		} else {
			mViews.clear();
		}
		if (mBitmaps == null) {
			mBitmaps = new HashMap<Integer, Bitmap>();
		} else {
			releaseBitmap();
		}
		if (mUrls != null) {
			LinearLayout preparedLayout;
			int size = mDataSize;
			for (int i = 0; i < size; i++) {
				// Index i becomes the layout's position tag, keeping mViews aligned with mUrls.
				preparedLayout = createRelativeLayout(i);
				if (preparedLayout != null) {
					mViews.add(preparedLayout);
				}
			}
		}
	}

	private LinearLayout createRelativeLayout(final int position) {
		LinearLayout rLayout = null;
		if (mUrls != null && mDataSize > position) {
			rLayout = new LinearLayout(mContext);
			// Pages take the image size current at this moment, so later size calls do not resize
			// existing pages.
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(mImageWidth, mImageHeight);
			rLayout.setGravity(Gravity.CENTER);
			rLayout.setLayoutParams(lp);
			ImageView image = createImageView(position);
			rLayout.addView(image);
			rLayout.setId(ITEM_CLICK_ID);
			// The tag is the URL index, which a click listener can read back.
			rLayout.setTag(position);
			if (mClickListener != null) {
				rLayout.setOnClickListener(mClickListener);
			}

		}
		return rLayout;
	}

	private ImageView createImageView(final int position) {
		ImageView imageView = null;
		if (mUrls != null && mDataSize > position) {
			imageView = new ImageView(mContext);
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(mImageWidth, mImageHeight);
			imageView.setLayoutParams(lp);
			// FIT_XY stretches each bitmap to exactly mImageWidth by mImageHeight.
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setTag(position);
		}
		return imageView;
	}

	// loads the bitmaps for the given page and its two neighbours
	private void setImageBitmapFromPosition(final int position) {
		// Nothing is loaded before the loader exists and there is at least one URL.
		if (mLoad == null || mDataSize < 1) {
			return;
		}
		Bitmap bmp = null;
		LinearLayout layout;
		ImageView image;
		// Keeps mCurrentPosition in step with the page the pager reports.
		mCurrentPosition = position;
		String source = null;
		int pst = 0;
		if (mUrls != null && position >= 0) {
			pst = position % mDataSize;
			source = mUrls.get(pst);
		}
		// Empty strings and the literal text "null" are skipped and the page keeps its current
		// image.
		if (source != null && !"".equals(source) && !"null".equalsIgnoreCase(source)) {
			// Sources containing this marker come from the AppTools cache; others go to
			// AsyncLoadImage with the real index as tag, which either returns a bitmap now or
			// returns null and later calls onLoaded with that tag.
			if (source.contains(".mobile_kala_ok")) {
				bmp = AppTools.getDayStartBitmapFromCache(source);
			} else {
				bmp = mLoad.load(source, pst, 0, 0, this);
			}
			if (bmp != null && !bmp.isRecycled()) {
				mBitmaps.put(pst, bmp);
				layout = mViews.get(pst);
				image = (ImageView) layout.getChildAt(0);
				image.setImageBitmap(bmp);
			}
		}
		source = null;
		// The previous neighbour is skipped when position is 0, since -1 has no page.
		if (mUrls != null && position - 1 >= 0) {
			pst = (position - 1) % mDataSize;
			source = mUrls.get(pst);
		}
		if (source != null && !"".equals(source) && !"null".equalsIgnoreCase(source)) {
			if (source.contains(".mobile_kala_ok")) {
				bmp = AppTools.getDayStartBitmapFromCache(source);
			} else {
				bmp = mLoad.load(source, pst, 0, 0, this);
			}
			if (bmp != null && !bmp.isRecycled()) {
				mBitmaps.put(pst, bmp);
				layout = mViews.get(pst);
				image = (ImageView) layout.getChildAt(0);
				image.setImageBitmap(bmp);
			}
		}
		source = null;
		if (mUrls != null && position + 1 >= 0) {
			// The next neighbour wraps by modulo: with 3 URLs and position 2, page 0 is loaded.
			pst = (position + 1) % mDataSize;
			source = mUrls.get(pst);
		}
		if (source != null && !"".equals(source) && !"null".equalsIgnoreCase(source)) {
			if (source.contains(".mobile_kala_ok")) {
				bmp = AppTools.getDayStartBitmapFromCache(source);
			} else {
				bmp = mLoad.load(source, pst, 0, 0, this);
			}
			if (bmp != null && !bmp.isRecycled()) {
				mBitmaps.put(pst, bmp);
				layout = mViews.get(pst);
				image = (ImageView) layout.getChildAt(0);
				image.setImageBitmap(bmp);
			}
		}
	}

	@Override
	public void onLoaded(Bitmap bitmap, Object tag) {
		// Only Integer tags are used, matching the index passed to mLoad.load.
		if (bitmap != null && tag != null && mUrls != null && !bitmap.isRecycled() &&
				tag instanceof Integer) {
			int position = (Integer) tag;
			if (mDataSize > 0) {
				int cur = mCurrentPosition % mDataSize;
				int pos = position % mDataSize;
				// Keeps bitmaps within one real index of the current page and releases the rest;
				// with 5 URLs and cur 2, pages 1 to 3 are shown and page 4 is released, and with
				// cur 0 only pages 0 and 1 pass.
				if (pos < 0 || pos < cur - 1 || pos > cur + 1) {
					releaseBitmap(pos);
				} else {
					mBitmaps.put(pos, bitmap);
					// mViews is indexed by real page index, so pos picks the page that requested
					// this bitmap.
					ImageView image = (ImageView) mViews.get(pos).getChildAt(0);
					image.setImageBitmap(bitmap);
				}
			}
		}
	}

}
