/*
 * Lays out a home feed of MainBoardInfo works as rows of a PinnedHeaderListView, two works per row
 * in the first two rows and three per row after that, and loads each author image lazily. getView
 * reuses a HomeListViewItemNew and fills its slots through getHomeItems, tagging each slot's frame
 * with its MainBoardInfo. That tag serves two paths: the shared click listener, which opens the
 * work and reports the tap, and onScrollStateChanged, which finds the frames by tag once scrolling
 * stops. The loadImage flag links them: any scroll-state change turns it off so rows bound
 * mid-scroll skip image loading, and notifyDataSetChanged, setAdapter and onSizeChanged turn it
 * back on.
 */
package com.torrono.imusic.kalaok.adapter;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torrono.imusic.kalaok.activity.FragmentHome;
import com.torrono.imusic.kalaok.activity.R;
import com.torrono.imusic.kalaok.controller.AppTools;
import com.torrono.imusic.kalaok.model.MainBoardInfo;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;
import com.torrono.imusic.kalaok.util.Home;
import com.torrono.imusic.kalaok.view.HeadView;
import com.torrono.imusic.kalaok.view.HomeListViewItemNew;
import com.torrono.imusic.kalaok.view.PinnedHeaderListView;

import java.util.ArrayList;

public class PinnedHeaderNewAdapter extends BaseAdapter implements PinnedHeaderListView.PinnedHeaderHelper, AbsListView.OnScrollListener {

	private FragmentHome mCon;
	ArrayList<MainBoardInfo> m_boardList;
	AsyncLoadImage.CallBack m_callback;
	LayoutInflater m_inflater;
	/**
	 * Extra top padding added to the first row, set through setHeadHeight.
	 */
	private int height;
	/**
	 * Visible range recorded by onScroll and read when scrolling goes idle to pick the rows whose
	 * images to fill.
	 */
	private int firstVisibleItem;
	private int visibleItemCount;
	private Animation mAnimationIn;
	
	
	 /**
	  * Reads the MainBoardInfo tag set by getHomeItems; cleared slots carry a null tag and are
	  * ignored. The play screen opens first and the tap is reported afterwards with a 1-based
	  * position. A work no longer in m_boardList gives indexOf -1 and position 0, so it still
	  * opens but is not reported.
	  */
	 private View.OnClickListener imgClickListener =new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(v.getTag()==null)return;
				MainBoardInfo mInfo=(MainBoardInfo) v.getTag();
				Bundle bundle =new Bundle();
				bundle.putString("key_works_id", mInfo.m_workId);
				
				Home.getInstance(mCon.mAct).startWorksPlayActivity(mCon.mAct, bundle);
				int position = m_boardList.indexOf(mInfo)+1;
				if(position==0){
					return;
				}
				String moduleCode;
				// The module code follows the fragment's current flag: "hot" reports as
				// home_recommend, anything else as home_new.
				if(mCon.m_currentFlag.equals("hot")){
					moduleCode = "home_recommend";
				}else{
					moduleCode = "home_new";
				}
				Home.getInstance(mCon.getActivity()).startAction(moduleCode, position, mInfo.m_workId, mInfo.m_songname +"<>"+ mInfo.m_authorNickname);
			}
	    };

	    
	public PinnedHeaderNewAdapter(FragmentHome ctx,
			ArrayList<MainBoardInfo> boardList, AsyncLoadImage.CallBack cb) {
		mCon = ctx;
		m_callback = cb;
		// The list is kept by reference, so addBoardList appends into the caller's own list.
		changeBoardList(boardList);
	}
	

	public void setHeadHeight(int height) {
		this.height = height;
		notifyDataSetChanged();
	}
	
	/**
	 * Swaps in a new list without calling notifyDataSetChanged, so callers must redraw themselves.
	 * A null list becomes empty and getCount then returns 0.
	 */
	public void changeBoardList(ArrayList<MainBoardInfo> boardList) {
		if (boardList == null) {
			m_boardList = new ArrayList<MainBoardInfo>();
		} else {
			m_boardList = boardList;
		}
	}

	public void addBoardList(ArrayList<MainBoardInfo> boardList) {
		if (boardList != null) {
			m_boardList.addAll(boardList);
			notifyDataSetChanged();
		}
	}
	@Override
	public int getCount() {
		// The first rows hold two items each (up to four items), later rows hold three
		int size = m_boardList.size();
		// For example 3 works give 2 rows. 9 works give 2 rows for the first four works, and the 5
		// left over give 5/3+3-2 = 2 more rows, 4 in all.
		if (size <= 4) {
			return  size%2 == 0 ? size/2 : size/2 + 1;
		} else {
			return  (size - 4)%3 == 0 ? (size - 4)/3 +2 : (size - 4)/3 + 3 ;
		}
	}
	@Override
	public Object getItem(int position) {
		if (position < m_boardList.size())
			return m_boardList.get(position);
		return null;
	}
	@Override
	public long getItemId(int position) {
		return 0;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HomeListViewItemNew hListView;
		// A new HomeListViewItemNew is built for a fresh row; on reuse the holder is read back
		// from the recycled view's tag.
		if (convertView == null) {
			hListView = new HomeListViewItemNew(mCon.mAct);
		} else {
			hListView = (HomeListViewItemNew) convertView.getTag();
		}
		convertView = getHomeItems(position,hListView,parent);
		// Row 0 gets twice the bottom padding plus the header height on top, so it starts below
		// the pinned header. Other rows reset their top padding to match the bottom, undoing that
		// offset when a recycled first row is reused.
		if (position == 0) {
			convertView.setPadding(convertView.getPaddingLeft(), convertView.getPaddingBottom()*2+height, convertView.getPaddingRight(), convertView.getPaddingBottom());
		} else {
			convertView.setPadding(convertView.getPaddingLeft(), convertView.getPaddingBottom(), convertView.getPaddingRight(), convertView.getPaddingBottom());
		}
		return convertView;
	}
	
	private View getHomeItems(int position ,HomeListViewItemNew hListView,ViewGroup parent) {
		// getMainView gets true for rows 0 and 1, which take two slots, and false for the
		// three-slot rows after them.
		View convertView =hListView.getMainView(position < 2);
		MainBoardInfo mInfo;
		LinearLayout layout= null;
		FrameLayout mImgBoard=null;
		// Rows 0 and 1 hold works 0 to 3 at index position*2+i.
		if (position < 2) {
			for (int i = 0; i < 2; i++) {
				if (position * 2 + i < m_boardList.size()) {
					mInfo = m_boardList.get(position * 2 + i);
				} else
					mInfo = null;
				mImgBoard = hListView.getFrameLayout(i);
				// An empty slot is blanked and its tag and listener are cleared, so taps and tag
				// lookups skip it. In these two-slot rows the loop then stops.
				if (mInfo == null && mImgBoard != null) {
					ImageView imageview = (ImageView) mImgBoard.getChildAt(1);
					imageview.setBackgroundColor(0);
					imageview.setTag(null);
					imageview.setImageDrawable(new ColorDrawable(0));
					mImgBoard.setTag(null);
					mImgBoard.setOnClickListener(null);
					layout = (LinearLayout) mImgBoard.getChildAt(3);
					if (layout!= null )layout.setVisibility(View.GONE);
					hListView.setText(i, "", "", "c");
					break;
				}
				if (mImgBoard == null)continue;
				ImageView imageview = (ImageView) mImgBoard.getChildAt(1);
				ImageView tagImg = (ImageView) mImgBoard.getChildAt(2);

				// Reset first so a recycled frame never shows the previous work's image; the image
				// reappears only once a bitmap is at hand.
				if (imageview!= null) {
					imageview.setImageDrawable(new ColorDrawable(0));
					imageview.setVisibility(View.GONE);
					tagImg.setVisibility(View.GONE);
				}
				
				layout = (LinearLayout) mImgBoard.getChildAt(3);
				// The click listener and the findViewWithTag lookups in onScrollStateChanged both
				// depend on this tag.
				mImgBoard.setTag(mInfo);
				mImgBoard.setOnClickListener(imgClickListener);

				
				// Skipped while loadImage is off during scrolling; onScrollStateChanged fills
				// these images when scrolling goes idle.
				if (this.loadImage) {
					Bitmap bitmap = mCon.mLoadImg
							.load(AppTools.getTagImageUrl(mInfo.m_authorLogo,
									1), mInfo, 0, 0,
									m_callback);
					// When load returns null the image stays hidden here.
					if (bitmap != null) {
						imageview.setImageBitmap(bitmap);
						setVisible(imageview, View.VISIBLE);
						setVisible(tagImg, View.VISIBLE);
					}
				}
				ImageView mMVT = (ImageView) mImgBoard.getChildAt(4);
				 if (mInfo.m_isVideo == 1) {
		              mMVT.setVisibility(View.VISIBLE);
		        } else {
		              mMVT.setVisibility(View.GONE);
		        }
				 hListView.setText(i, mInfo.m_authorNickname,
						mInfo.m_songname, mInfo.m_authorSex);
				 if (layout != null)layout.setVisibility(View.VISIBLE);
				 
			}
			return convertView;
		}else {
			// Later rows hold three works each at (position-2)*3+4+i; for example row 3, slot 1
			// reads index 8.
			for (int i = 0; i < 3; i++) {
				if (( position -2) * 3 +4 + i < m_boardList.size()) {
					mInfo = m_boardList.get(( position -2) * 3 +4 + i);
				} else
					mInfo = null;
				mImgBoard = hListView.getFrameLayout(i);
				// Unlike the two-slot rows, an empty slot here does not end the loop, so every
				// remaining slot is blanked as well.
				if (mInfo == null && mImgBoard != null) {
					ImageView imageview = (ImageView) mImgBoard.getChildAt(1);
					imageview.setBackgroundColor(0);
					imageview.setTag(null);
					imageview.setImageDrawable(new ColorDrawable(0));
					mImgBoard.setTag(null);
					mImgBoard.setOnClickListener(null);
					layout = (LinearLayout) mImgBoard.getChildAt(3);
					if (layout!= null )layout.setVisibility(View.GONE);
					hListView.setText(i, "", "", "c");
					continue;
				}
				if (mImgBoard == null)continue;
				ImageView imageview =(ImageView) mImgBoard.getChildAt(1);
				ImageView tagImg = (ImageView) mImgBoard.getChildAt(2);

				if (imageview!= null ) {
					imageview.setImageDrawable(new ColorDrawable(0));
					imageview.setVisibility(View.GONE);
					tagImg.setVisibility(View.GONE);
				}
				
				layout = (LinearLayout) mImgBoard.getChildAt(3);
				mImgBoard.setTag(mInfo);
				mImgBoard.setOnClickListener(imgClickListener);

				
				if (this.loadImage) {
					Bitmap bitmap = mCon.mLoadImg
							.load(AppTools.getTagImageUrl(mInfo.m_authorLogo,
									1), mInfo, 0, 0,
									m_callback);
					if (bitmap != null) {
						imageview.setImageBitmap(bitmap);
						setVisible(imageview, View.VISIBLE);
						setVisible(tagImg, View.VISIBLE);
					}
				}
				 ImageView mMVT = (ImageView) mImgBoard.getChildAt(4);
				 if (mInfo.m_isVideo == 1) {
		              mMVT.setVisibility(View.VISIBLE);
		          } else {
		              mMVT.setVisibility(View.GONE);
		          }
				 hListView.setText(i, mInfo.m_authorNickname,
						mInfo.m_songname, mInfo.m_authorSex);
				 if (layout != null)layout.setVisibility(View.VISIBLE);
				 
			}

		}


		return convertView;
	}

	@Override
	public int getPinnedHeaderState(int position) {
		// Returns 2 for the first row and 0 for every other row.
		if (position == 0) {
			return 2;
		} else {
			return 0;
		}
	}
	@Override
	public void configurePinnedHeader(HeadView header, int position) {

	}

	/**
	 * Only ever makes a view visible; a request for any other state changes nothing.
	 */
	private void setVisible(View v, int visible) {
		if (v == null)
			return;
		if (v.getVisibility() != visible) {
			if (mAnimationIn == null) {
				mAnimationIn = (Animation) AnimationUtils.loadAnimation(mCon.mAct,
						R.anim.ack_alpha_in_home);
			}
			if (visible == View.VISIBLE) {
				v.setVisibility(View.VISIBLE);
			}
		}
	}


	private boolean loadImage = true;
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Cleared on every scroll-state change, idle included. getView then loads no images until
		// notifyDataSetChanged, setAdapter or onSizeChanged sets the flag again.
		loadImage = false;
		if (scrollState == SCROLL_STATE_IDLE) {
			// Walks the rows last reported by onScroll, using the same index mapping as
			// getHomeItems.
			for (int i = firstVisibleItem; i < visibleItemCount
					+ firstVisibleItem; i++) {
				MainBoardInfo mInfo;
				
				ImageView imageview; ImageView tagImg1;
				Bitmap bitmap;
				FrameLayout mImgBoard; 
				
				if (i < 2) {
					for (int j = 0; j < 2; j++) {
						if (i * 2 + j < m_boardList.size()) {
							mInfo = m_boardList.get(i * 2 + j);
						} else
							mInfo = null;
						if (mInfo == null) {
							break;
						}
						// Frames are found by their MainBoardInfo tag. A frame that is not found,
						// or whose image is already visible, ends the scan of that row.
						mImgBoard = (FrameLayout) mCon.getListView().findViewWithTag(mInfo);
						imageview = null;
						tagImg1 = null;
						if (mImgBoard != null) {
		         		 	imageview = (ImageView) mImgBoard.getChildAt(1);
		        			tagImg1 = (ImageView) mImgBoard.getChildAt(2);
						}
						if (imageview == null || tagImg1 == null)
							break;
						if(imageview.getVisibility() == View.VISIBLE )break;
					
						bitmap = mCon.mLoadImg.load(
								AppTools.getTagImageUrl(mInfo.m_authorLogo,
										1), mInfo, 0, 0,
								m_callback);
						
		                // The background turns gray whether or not the bitmap is already
		                // available.
		                imageview.setBackgroundColor(Color.GRAY);
						if (bitmap != null) {
							imageview.setImageBitmap(bitmap);
							setVisible(imageview, View.VISIBLE);
							setVisible(tagImg1, View.VISIBLE);
						}
					}
				} else {
					for (int j = 0; j < 3; j++) {
						if (( i -2) * 3 +4 + j < m_boardList.size()) {
							mInfo = m_boardList.get(( i -2) * 3 +4 + j);
						} else
							mInfo = null;
						if (mInfo == null) {
							break;
						}
						mImgBoard = (FrameLayout) mCon.getListView().findViewWithTag(mInfo);
						imageview = null;
						 tagImg1 = null;
						if (mImgBoard != null) {
		         		 	imageview = (ImageView) mImgBoard.getChildAt(1);
		        			tagImg1 = (ImageView) mImgBoard.getChildAt(2);
						}
						// Only the main image is checked here, while the two-slot rows also
						// require the tag image.
						if (imageview == null )
							break;
						if(imageview.getVisibility() == View.VISIBLE )break;
					
						bitmap = mCon.mLoadImg.load(
								AppTools.getTagImageUrl(mInfo.m_authorLogo,
										1), mInfo, 0, 0,
								m_callback);
						
		                imageview.setBackgroundColor(Color.GRAY);
						if (bitmap != null) {
							imageview.setImageBitmap(bitmap);
							setVisible(imageview, View.VISIBLE);
							setVisible(tagImg1, View.VISIBLE);
						}
					}
				}
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Stored for onScrollStateChanged; the pinned header is repositioned on every scroll
		// callback.
		this.firstVisibleItem = firstVisibleItem;
		this.visibleItemCount = visibleItemCount;
		if (view instanceof PinnedHeaderListView) {
			((PinnedHeaderListView) view)
					.configureHeaderView(firstVisibleItem);
		}
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		// Any data change re-enables image loading in getView.
		loadImage = true;
	}
	
	public void setAdapter() {
		loadImage = true;
	}
	
	@Override
	public void onSizeChanged() {
		loadImage = true;
	}
}
