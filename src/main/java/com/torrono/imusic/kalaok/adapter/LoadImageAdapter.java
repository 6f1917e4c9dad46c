/*
 * Serves as a list adapter base that also listens for scrolling, touches, pinned-header queries
 * and image-load results for a PinnedHeaderListView. As shown, it reports no rows, builds no views
 * and ignores scroll and load events, so any list behaviour comes from what a subclass overrides.
 * Its one piece of logic is the isAllowedLoadImage flag, which is reset to true whenever the data
 * changes, the adapter is set or the list size changes.
 */
package com.torrono.imusic.kalaok.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.torrono.imusic.kalaok.util.AsyncLoadImage;
import com.torrono.imusic.kalaok.view.HeadView;
import com.torrono.imusic.kalaok.view.PinnedHeaderListView;

import java.util.HashMap;

public class LoadImageAdapter extends BaseAdapter implements PinnedHeaderListView.PinnedHeaderHelper,
		AbsListView.OnScrollListener, View.OnTouchListener, AsyncLoadImage.CallBack {

	protected Context mContext;
	/**
	 * Starts true and is set back to true by notifyDataSetChanged, setAdapter and onSizeChanged;
	 * nothing in this class sets it false.
	 */
	protected boolean isAllowedLoadImage = true;
	protected HashMap<Integer, Bitmap> mHoldBitmap = new HashMap<Integer, Bitmap>();
	protected HashMap<Integer, ImageView[]> mHoldView = new HashMap<Integer, ImageView[]>();
	protected int mFirstVisibleItem, mTotalItemCount, mVisibleItemCount;
	
	public LoadImageAdapter(Context context) {
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public int getPinnedHeaderState(int position) {
		return 0;
	}

	@Override
	public void configurePinnedHeader(HeadView header, int position) {
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		this.isAllowedLoadImage = true;
	}
	
	public void setAdapter() {
		this.isAllowedLoadImage = true;
	}

	@Override
	public void onSizeChanged() {
		this.isAllowedLoadImage = true;
	}
	
	protected void tryToLoadImage(ImageView[] imageView, String url){
		
	}

	@Override
	public void onLoaded(Bitmap bitmap, Object tag) {
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_UP:
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		}
		// Returning false leaves every touch unconsumed, so the list still scrolls and handles
		// clicks as usual.
		return false;
	}
}
