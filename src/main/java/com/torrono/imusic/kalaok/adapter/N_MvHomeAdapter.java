/*
 * Lays out a list of SongMediaInfo three to a row. getCount returns the number of rows, and each
 * row view holds three cells whose songs sit at flat indexes row*3, row*3+1 and row*3+2. initItem
 * sizes the cells once for each newly inflated view from the screen width. fillData fills in text
 * and thumbnails, tags each cell with its flat index and attaches the shared click listener, and
 * fillImageData only reloads the thumbnails of a row. Thumbnails come from the fragment's
 * mLoadImg; a bitmap it returns at once is shown with rounded corners, while later results go
 * through mCallBack.
 */
package com.torrono.imusic.kalaok.adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.torrono.imusic.kalaok.activity.FragmentMvHome;
import com.torrono.imusic.kalaok.activity.R;
import com.torrono.imusic.kalaok.application.MyReSources;
import com.torrono.imusic.kalaok.controller.AppTools;
import com.torrono.imusic.kalaok.model.SongMediaInfo;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;
import com.torrono.imusic.kalaok.util.CommonTools;
import com.torrono.imusic.kalaok.util.CommonUI;

import java.util.ArrayList;

public class N_MvHomeAdapter extends BaseAdapter{

    int mScreenWidth;//屏幕宽度
	ArrayList<SongMediaInfo> mSongList;
	
	LayoutInflater mInflater;
	FragmentMvHome mContext;
	AsyncLoadImage.CallBack mCallBack;//图片异步加载回调监听
	View.OnClickListener mListener;
	
	BitmapDrawable mNullDrawable;//加载前显示的默认图
	boolean m_isLoadImage = true;
	
	public N_MvHomeAdapter(FragmentMvHome context, ArrayList<SongMediaInfo> songList, 
			AsyncLoadImage load, View.OnClickListener listener, AsyncLoadImage.CallBack callback) {
		mContext = context;
		
		mCallBack = callback;
		
		mListener = listener;
		
		mInflater = LayoutInflater.from(context.mAct);
		
		// An empty placeholder put into each image view before its thumbnail is requested, so a
		// recycled cell does not keep the previous song's picture.
		mNullDrawable = new BitmapDrawable();
		
		initData(songList);
		
		initSap();
	}
	
    
	private void initData(ArrayList<SongMediaInfo> songList){
		if (songList == null)
			mSongList = new ArrayList<SongMediaInfo>();
		else
			mSongList = songList;
	}
	
	/**
	 * Reads the screen width in pixels from the fragment's activity; this runs in the constructor,
	 * before any view is inflated, because initItem depends on mScreenWidth.
	 */
	private void initSap(){
		DisplayMetrics dpm = new DisplayMetrics();
		mContext.mAct.getWindowManager().getDefaultDisplay().getMetrics(dpm);
		mScreenWidth = dpm.widthPixels;
	}
	
	/*****************************************
	 * 	外部数据调用
	 *****************************************/
	// 数据操作
	public void setData(ArrayList<SongMediaInfo> songList) {
		// A null list becomes an empty one; a non-null list is held by reference, so addData later
		// appends into the caller's own list.
		if(songList == null)
			mSongList = new ArrayList<SongMediaInfo>();
		else
			mSongList = songList; 
		
		notifyDataSetChanged();
	}
	
	public void addData(ArrayList<SongMediaInfo> songList) {
		if(songList != null) {
			mSongList.addAll(songList);
			notifyDataSetChanged();
		}
	}
	
	public ArrayList<SongMediaInfo> getAllData(){
		return mSongList;
	}
	
	/**
	 * Takes a flat song index, not a row position; an index out of range makes ArrayList.remove
	 * throw.
	 */
	public void removeOneData(int position){
		mSongList.remove(position);
		notifyDataSetChanged();
	}
	
	public void clearData() {
		mSongList = new ArrayList<SongMediaInfo>();
		notifyDataSetChanged();
	}
	
	/**
	 * Any later notifyDataSetChanged turns loading back on, so a false set here lasts only until
	 * the next data change.
	 */
	public void setLoadImage(boolean isLoadImage){
		m_isLoadImage = isLoadImage;
	}
	
	@Override
	public void notifyDataSetChanged() {
		// Reset before each refresh so rebuilt rows request their thumbnails.
		m_isLoadImage = true;
		super.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// For example, 7 songs give 7/3 + 1 = 3 rows, and 6 songs give exactly 2.
		int size = mSongList.size();
		if(size <= 0)
			return 0;
		else
			return size%3 == 0 ? size/3 : size/3+1;
	}

	@Override
	public SongMediaInfo getItem(int position) {
		// Takes a flat song index, unlike getView's row position; callers pass position*3 plus 0,
		// 1 or 2.
		if (position >= mSongList.size())
			return null;
		return mSongList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// initItem runs only on inflation, because the margins and sizes it sets stay on a
		// recycled view.
		if(convertView == null) {
			convertView = mInflater.inflate(MyReSources.getIdByName(mContext.getActivity().getApplicationContext(), 
					"layout", "ack_n_mv_home_item"), null);
			
			initItem(convertView);
		}
		
		fillData(convertView, position);
		
		return convertView;
	}
	
	
	/**
	 * Unlike fillImageView, this neither resets the placeholder nor checks m_isLoadImage; a view
	 * changes only if the loader returns a bitmap.
	 */
	public void fillImageData(View convertView, int position){
		ImageView iv_one = (ImageView)convertView.findViewById(R.id.iv_one_logo);
		ImageView iv_two = (ImageView)convertView.findViewById(R.id.iv_two_logo);
		ImageView iv_three = (ImageView)convertView.findViewById(R.id.iv_three_logo);
		
		int size = mSongList.size();
		
		SongMediaInfo info;
		if(position*3 < size){
			info = getItem(position*3);
			if(info != null)
				loadImageView(iv_one, info);
		}
		
		if(position*3+1 < size){
			info = getItem(position*3+1);
			if(info != null)
				loadImageView(iv_two, info);
		}
		
		if(position*3+2 < size){
			info = getItem(position*3+2);
			if(info != null)
				loadImageView(iv_three, info);
		}
	}
	
	public void fillData(View convertView, int position) {
		RelativeLayout layout_item_one = (RelativeLayout)convertView.findViewById(R.id.layout_item_one);
		RelativeLayout layout_item_two = (RelativeLayout)convertView.findViewById(R.id.layout_item_two);
		RelativeLayout layout_item_three = (RelativeLayout)convertView.findViewById(R.id.layout_item_three);
		
		// All three cells are hidden first, so a recycled row reused for the last, partial row
		// shows only the cells that have songs; INVISIBLE still keeps the space, so the cells stay
		// aligned.
		layout_item_one.setVisibility(View.INVISIBLE);
		layout_item_two.setVisibility(View.INVISIBLE);
		layout_item_three.setVisibility(View.INVISIBLE);
		
		
		ImageView iv_one = (ImageView)layout_item_one.findViewById(R.id.iv_one_logo);
		ImageView iv_two = (ImageView)layout_item_two.findViewById(R.id.iv_two_logo);
		ImageView iv_three = (ImageView)layout_item_three.findViewById(R.id.iv_three_logo);
		
		int size = mSongList.size();
		SongMediaInfo info;
		// With 7 songs, row 2 covers indexes 6, 7 and 8, and only 6 < 7, so only the first cell is
		// shown.
		if(position*3 < size){
			info = getItem(position*3);
			if(info != null){
				fillImageView(iv_one, info);
				
				CommonUI.setTextViewString(convertView, R.id.tv_one_songname, info.m_media_name);
				CommonUI.setTextViewString(convertView, R.id.tv_one_singername, info.m_singer_name);
				
				layout_item_one.setVisibility(View.VISIBLE);
				
				// The cell's tag is its flat song index, so mListener can call getItem on it to
				// find the song.
				layout_item_one.setTag(position*3);
				layout_item_one.setOnClickListener(mListener);
			}

		}
		
		if(position*3+1 < size){
			info = getItem(position*3+1);
			if(info != null){
				fillImageView(iv_two, info);
				
				CommonUI.setTextViewString(convertView, R.id.tv_two_songname, info.m_media_name);
				CommonUI.setTextViewString(convertView, R.id.tv_two_singername, info.m_singer_name);
				
				layout_item_two.setVisibility(View.VISIBLE);
				
				layout_item_two.setTag(position*3+1);
				layout_item_two.setOnClickListener(mListener);
			}

		}
		
		if(position*3+2 < size){
			info = getItem(position*3+2);
			if(info != null){
				fillImageView(iv_three,info);
				
				CommonUI.setTextViewString(convertView, R.id.tv_three_songname, info.m_media_name);
				CommonUI.setTextViewString(convertView, R.id.tv_three_singername, info.m_singer_name);
				
				layout_item_three.setVisibility(View.VISIBLE);
				
				layout_item_three.setTag(position*3+2);
				layout_item_three.setOnClickListener(mListener);
			}

		}
		
		// The row view is tagged with its negated row position as an Integer, which is 0 for row
		// 0.
		convertView.setTag(-position);
	}
	
	private void fillImageView(ImageView iv, SongMediaInfo info){
		if(info == null || iv == null)
			return;
		
		// The tag is set to the thumbnail URL that this view now expects, before the load is
		// requested.
		iv.setImageDrawable(mNullDrawable);
		iv.setTag(info.m_song_thumb_url);
		
		if (m_isLoadImage){
			// The URL from AppTools.getTagImageUrl with 1 is passed alongside the raw thumbnail
			// URL; a bitmap returned at once is given corners of radius 10 before display.
			Bitmap bmTmp = mContext.mLoadImg.load(AppTools.getTagImageUrl(info.m_song_thumb_url,1),
					info.m_song_thumb_url, 0, 0, mCallBack);
			if(bmTmp != null){
				Bitmap bmShow = CommonTools.toRoundCorner(bmTmp, 10);
				iv.setImageBitmap(bmShow);
			}
		}
	}
	
	private void loadImageView(ImageView iv,SongMediaInfo info){
		if(info == null || iv == null)
			return;
		
		iv.setTag(info.m_song_thumb_url);
		Bitmap bmTmp = mContext.mLoadImg.load(AppTools.getTagImageUrl(info.m_song_thumb_url,1),
				info.m_song_thumb_url, 0, 0, mCallBack);
		if(bmTmp != null){
			Bitmap bmShow = CommonTools.toRoundCorner(bmTmp, 10);
			iv.setImageBitmap(bmShow);
		}
	}
	
	// item布局初始化
	private void initItem(View convertView) {
		// The row's left padding serves as the spacing unit for the whole row.
		int left_margin = convertView.getPaddingLeft();
		
		RelativeLayout layout_item_one = (RelativeLayout)convertView.findViewById(R.id.layout_item_one);
		RelativeLayout layout_item_two = (RelativeLayout)convertView.findViewById(R.id.layout_item_two);
		RelativeLayout layout_item_three = (RelativeLayout)convertView.findViewById(R.id.layout_item_three);
		
		// 设置Item Layout Margin
		LinearLayout.LayoutParams two_params = (LinearLayout.LayoutParams)layout_item_two.getLayoutParams();
		// The middle cell gets twice that padding on each side, which sets it apart from its
		// neighbours.
		two_params.leftMargin = 2* left_margin;
		two_params.rightMargin = 2* left_margin;
		layout_item_two.setLayoutParams(two_params);
		
		// 设置图片 layout_params
		int iv_left_margin = layout_item_one.getPaddingLeft();
		ImageView iv_one = (ImageView)layout_item_one.findViewById(R.id.iv_one_logo);
		ImageView iv_two = (ImageView)layout_item_two.findViewById(R.id.iv_two_logo);
		ImageView iv_three = (ImageView)layout_item_three.findViewById(R.id.iv_three_logo);
		
		// With a screen of 1080, a padding of 10 and a cell padding of 5, this gives (1080 - 60)/3
		// - 10 = 330 pixels, used for both width and height so that each image is square.
		int width = (mScreenWidth - 6*left_margin)/3-(2*iv_left_margin);
		
		RelativeLayout.LayoutParams one_params = (RelativeLayout.LayoutParams)iv_one.getLayoutParams();
		one_params.width = width;
		one_params.height = width;
		iv_one.setLayoutParams(one_params);
		
		RelativeLayout.LayoutParams two_iv_params = (RelativeLayout.LayoutParams)iv_two.getLayoutParams();
		two_iv_params.width = width;
		two_iv_params.height = width;
		iv_two.setLayoutParams(two_iv_params);
		
		RelativeLayout.LayoutParams three_iv_params = (RelativeLayout.LayoutParams)iv_three.getLayoutParams();
		three_iv_params.width = width;
		three_iv_params.height = width;
		iv_three.setLayoutParams(three_iv_params);
	}
	
}
