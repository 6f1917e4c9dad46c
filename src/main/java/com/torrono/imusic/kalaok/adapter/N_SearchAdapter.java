/*
 * Backs a search result list that shows one of four kinds of rows, chosen by a type code fixed at
 * construction: 0 songs, 1 works, 2 MVs, 3 people. The constructor casts the untyped list into the
 * matching field, and getCount, getItem and getView all switch on that same code, so they read
 * only that list. Callers replace, append or clear rows through the set, add and clear methods,
 * each of which refreshes the view. Row taps come back to onClick through the row's tag, which
 * holds its position. A person's head button instead carries its PersonAllInfo, so onClick
 * branches on the tag's type.
 */
package com.torrono.imusic.kalaok.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrono.imusic.kalaok.activity.N_MvPlayActivity;
import com.torrono.imusic.kalaok.activity.N_SearchAct;
import com.torrono.imusic.kalaok.activity.N_UZoneAct;
import com.torrono.imusic.kalaok.activity.N_WorksRecordAct;
import com.torrono.imusic.kalaok.activity.R;
import com.torrono.imusic.kalaok.application.MyReSources;
import com.torrono.imusic.kalaok.controller.AppTools;
import com.torrono.imusic.kalaok.model.MainBoardInfo;
import com.torrono.imusic.kalaok.model.PersonAllInfo;
import com.torrono.imusic.kalaok.model.SongMediaInfo;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.util.Home;
import com.torrono.imusic.kalaok.view.CircleDrawable;

import java.util.ArrayList;

public class N_SearchAdapter extends BaseAdapter implements View.OnClickListener {
	
	private N_SearchAct mAct;

	/**
	 * The constructor sets only the list that matches mType; the other three stay null.
	 */
	private ArrayList<SongMediaInfo> mMp3lst;
	private ArrayList<MainBoardInfo> mWorkslst;
	private ArrayList<SongMediaInfo> mMvList;
	private ArrayList<PersonAllInfo> mPersonList;

    private LayoutInflater m_inflater;

    /**
     * Row kind: 0 songs, 1 works, 2 MVs, 3 people. Any other value gives an empty list, because
     * every switch falls through to default and getCount returns 0.
     */
    private int mType;

    // 加载图片
    private AsyncLoadImage mLoad;
    private AsyncLoadImage.CallBack mCallback;
    /**
     * When false, person rows skip fetching head images. notifyDataSetChanged sets it back to
     * true, so a caller that pauses loading has to call setLoadImage(false) again after each data
     * change.
     */
    boolean m_isLoadImage = true;
    
    /**
     * The list is cast without a check, so its element class must match type or the cast in the
     * row builder throws ClassCastException. A null list becomes an empty one.
     */
    @SuppressWarnings("unchecked")
	public N_SearchAdapter(N_SearchAct context, Object list, AsyncLoadImage load, AsyncLoadImage.CallBack callback, int type){
    	mAct = context;
	    this.m_inflater = LayoutInflater.from(context);
	    this.mType = type;
	    mLoad = load;
	    mCallback = callback;
	    
		switch(mType) {
			case 0:
				fillMp3Data(list);
				break;
			case 1:
				fillWorksData(list);
				break;
			case 2:
				fillMVData(list);
				break;
			case 3:
				fillPersonData(list);
				break;
			default:
		}
    }
    
	/**
	 * Keeps the caller's list by reference instead of copying it, so later changes made by the
	 * caller show up on the next refresh.
	 */
	private void fillMp3Data(Object lst) {
		if(lst == null){
			mMp3lst = new ArrayList<SongMediaInfo>();
		} else {
			mMp3lst= (ArrayList<SongMediaInfo>) lst;
		}
	}

	private void fillWorksData(Object lst) {
		if(lst == null){
			mWorkslst = new ArrayList<MainBoardInfo>();
		} else {
			mWorkslst = (ArrayList<MainBoardInfo>) lst;
		}
	}
	
	private void fillMVData(Object lst) {
		if(lst == null){
			mMvList = new ArrayList<SongMediaInfo>();
		} else {
			mMvList= (ArrayList<SongMediaInfo>) lst;
		}
	}
	
	private void fillPersonData(Object lst) {
		if(lst == null){
			mPersonList = new ArrayList<PersonAllInfo>();
		} else {
			mPersonList = (ArrayList<PersonAllInfo>) lst;
		}
	}
	
	/**
	 * A null argument is ignored and the current rows stay; otherwise the caller's list replaces
	 * the current one by reference.
	 */
	public void setMp3Data(ArrayList<SongMediaInfo> lst) {
		if(lst != null) {
			mMp3lst = lst;
			notifyDataSetChanged();
		}
	}
	
	public void setWorksData(ArrayList<MainBoardInfo> lst) {
		if(lst != null) {
			mWorkslst = lst;
			notifyDataSetChanged();
		}
	}
	
	public void setMVData(ArrayList<SongMediaInfo> lst) {
		if(lst != null) {
			mMvList = lst;
			notifyDataSetChanged();
		}
	}
	
	public void setPersonData(ArrayList<PersonAllInfo> lst) {
		if(lst != null) {
			mPersonList = lst;
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Appends into the list currently held. That may be the caller's own list from the constructor
	 * or a set method, so that list grows too.
	 */
	public void addMp3Data(ArrayList<SongMediaInfo> lst) {
		if(lst != null) {
			mMp3lst.addAll(lst);
			notifyDataSetChanged();
		}
	}

	public void addWorksData(ArrayList<MainBoardInfo> lst) {
		if(lst != null) {
			mWorkslst.addAll(lst);
			notifyDataSetChanged();
		}
	}
	
	public void addMVData(ArrayList<SongMediaInfo> lst) {
		if(lst != null) {
			mMvList.addAll(lst);
			notifyDataSetChanged();
		}
	}
	
	public void addPersonData(ArrayList<PersonAllInfo> lst) {
		if(lst != null) {
			mPersonList.addAll(lst);
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Swaps in a new empty list instead of clearing in place, so a list the caller handed in
	 * earlier keeps its contents.
	 */
	public void clearMp3Data() {
		mMp3lst = new ArrayList<SongMediaInfo>();
		notifyDataSetChanged();
	}
	
	public void clearWorksData() {
		mWorkslst = new ArrayList<MainBoardInfo>();
		notifyDataSetChanged();
	}
	
	public void clearMVData() {
		mMvList = new ArrayList<SongMediaInfo>();
		notifyDataSetChanged();
	}
	
	public void clearPersonData() {
		mPersonList = new ArrayList<PersonAllInfo>();
		notifyDataSetChanged();
	}
	
	public void setLoadImage(boolean loadImage) {
        m_isLoadImage = loadImage;
	}
    
    /**
     * Each data change turns image loading back on before the list redraws, so rows rebuilt by
     * this refresh request their head images.
     */
    @Override
    public void notifyDataSetChanged() {
        m_isLoadImage = true;
        super.notifyDataSetChanged();
    }
    
	@Override
	public int getCount() {
		int size = 0;
		switch(mType) {
			case 0:
				size = mMp3lst.size();
				break;
			case 1:
				size = mWorkslst.size();
				break;
			case 2:
				size = mMvList.size();
				break;
			case 3:
				size = mPersonList.size();
				break;
			default:
		}
		return size;
	}

	@Override
	public Object getItem(int position) {
		Object obj = null;
		switch(mType) {
			case 0:
				// A position past the end gives null instead of throwing; the row builders then
				// return a null view for it.
				if( position < mMp3lst.size()) {
					obj = mMp3lst.get(position);
				}
				break;
			case 1:
				if( position < mWorkslst.size()) {
					obj = mWorkslst.get(position);
				}
				break;
			case 2:
				if( position < mMvList.size()) {
					obj = mMvList.get(position);
				}
				break;
			case 3:
				if( position < mPersonList.size()) {
					obj = mPersonList.get(position);
				}
				break;
			default:
		}
		return obj;
	}

	@Override
	public long getItemId(int position) {
	    
		// Ids are just positions, so they do not stay stable across data changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each builder returns null when getItem has no item for the position; the default case
		// returns convertView unchanged.
		switch(mType) {
			case 0:
				convertView = initMp3ConvertViewItem(convertView, position);			
				break;
			case 1:
				convertView = initWorksConvertViewItem(convertView, position);
				break;
			case 2:
				convertView = initMVConvertViewItem(convertView, position);
				break;
			case 3:
				convertView = initPersonConvertViewItem(convertView, position);
				break;
			default:
		}
		return convertView;
	}

	private View initMp3ConvertViewItem(View convertView, int position){
		View view = null;
	    final Object obj = getItem(position);  
	    if( obj != null) {	 
		    if (convertView == null) {
		    	// The layout id is resolved by name at run time. Song, works and MV rows all
		    	// inflate this same layout.
		    	convertView = m_inflater.inflate(MyReSources.getIdByName(mAct.getApplicationContext(), "layout", "ack_n_search_song_item"), null);
		    }
		    
		    // MV标签消除
		    convertView.findViewById(R.id.tag_mv_07).setVisibility(View.INVISIBLE);
		
			final SongMediaInfo info = (SongMediaInfo)obj;
			
			CommonUI.setTextViewString(convertView, R.id.tv_songname, info.m_media_name);
			CommonUI.setTextViewString(convertView, R.id.tv_singername, info.m_singer_name);
			CommonUI.setViewTag(convertView, R.id.iv_sing, info);
			// The sing button opens the recording screen with the media code, but only when
			// external storage is mounted; otherwise it shows a toast and starts nothing. Tapping
			// the rest of the row goes through onClick instead.
			CommonUI.setupViewOnClick(convertView, R.id.iv_sing, new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
		            Bundle bundle = new Bundle();
				    bundle.putString("media_code", info.m_media_code);
				    Intent intent = new Intent(mAct, N_WorksRecordAct.class);
					intent.putExtras(bundle);
					
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
		            	mAct.startActivity(intent);
		            } else {
		            	AppTools.showTost("SD卡异常,请检查SD卡");
		            }
				}
			});
			
	        // onClick reads this position back to find the item. It is set again on every bind
	        // because a recycled view still holds the previous row's tag.
	        convertView.setTag(position);
	        convertView.setOnClickListener(this);
	        
	        view = convertView;
		}
		return view;
	}
	
	private View initWorksConvertViewItem(View convertView, int position){
		View view = null;
	    final Object obj = getItem(position);     
	    if( obj != null) {	 
		    if (convertView == null) {
		    	// Only freshly inflated views get the more-icon and a zero right margin; recycled
		    	// views keep what was set when they were first inflated.
		    	convertView = m_inflater.inflate(MyReSources.getIdByName(mAct.getApplicationContext(), "layout", "ack_n_search_song_item"), null);
		        ImageView tag = (ImageView) convertView.findViewById(R.id.iv_sing);
		        tag.setBackgroundResource(R.drawable.ack_n_item_more_s);
		        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tag.getLayoutParams();
		        lp.rightMargin = 0;
		    }  
		    
		    MainBoardInfo info = (MainBoardInfo)obj;

		    // m_isVideo equal to 1 shows the MV tag. Any other value hides it, which also clears a
		    // tag left on a recycled view.
		    if(info.m_isVideo == 1) {
		    	convertView.findViewById(R.id.tag_mv_07).setVisibility(View.VISIBLE);
		    } else {
		    	convertView.findViewById(R.id.tag_mv_07).setVisibility(View.INVISIBLE);
		    }
		    
			CommonUI.setTextViewString(convertView, R.id.tv_songname, info.m_songname);
			CommonUI.setTextViewString(convertView, R.id.tv_singername, info.m_authorNickname);
				
	        convertView.setTag(position);
	        convertView.setOnClickListener(this);
	        
	        view = convertView;
		}
		return view;
	}

	private View initMVConvertViewItem(View convertView, int position){
		View view = null;
	    final Object obj = getItem(position);    
	    if( obj != null) {	 
		    if (convertView == null) {
		    	convertView = m_inflater.inflate(MyReSources.getIdByName(mAct.getApplicationContext(), "layout", "ack_n_search_song_item"), null);
		        ImageView tag = (ImageView) convertView.findViewById(R.id.iv_sing);
		        tag.setBackgroundResource(R.drawable.ack_n_item_more_s);
		        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tag.getLayoutParams();
		        lp.rightMargin = 0;
		    }
			convertView.findViewById(R.id.tag_mv_07).setVisibility(View.INVISIBLE);
			
			SongMediaInfo info = (SongMediaInfo)obj;
			
			CommonUI.setTextViewString(convertView, R.id.tv_songname, info.m_media_name);
			CommonUI.setTextViewString(convertView, R.id.tv_singername, info.m_singer_name);
	        convertView.setTag(position);
	        convertView.setOnClickListener(this);
	        
	        view = convertView;
		}
		return view;
	}
	
	private View initPersonConvertViewItem(View convertView, int position){
		View view = null;
	    Object obj = getItem(position);      
	    if( obj != null) {	 
		    if (convertView == null) {
		    	// A newly inflated head button is measured before layout and its width is set to
		    	// its measured height, which makes it square.
		    	convertView = m_inflater.inflate(MyReSources.getIdByName(mAct.getApplicationContext(), "layout", "ack_n_search_person_item"), null);
		    	ImageButton ib = (ImageButton) convertView.findViewById(R.id.ib_head);
		        AppTools.measureView(ib);
		    	int headHeight = ib.getMeasuredHeight();
		    	LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ib.getLayoutParams();
		    	lp.width = headHeight;
		    	lp.height = headHeight;
		    	ib.setLayoutParams(lp);
		    }

			PersonAllInfo info = (PersonAllInfo)obj;

			TextView singerText = (TextView) convertView.findViewById(R.id.tv_singername);
			
			if(info.m_user_info != null) {
				singerText.setText(info.m_user_info.m_nick_name);
				// 性别标签
				String sex = info.m_user_info.m_sex;
				// The sex check ignores case. Anything that does not start with m, including null
				// or an empty string, gets the female icon; for example "Male" becomes "male" and
				// shows the male icon.
				if(sex != null) {
					sex = sex.toLowerCase();
				}
				if(sex != null && sex.startsWith("m")) { // 男
					singerText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ack_new_sex_male, 0);
				} else { // 女
					singerText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ack_new_sex_female, 0);
				}
				
				// headImage
				ImageButton ib = (ImageButton) convertView.findViewById(R.id.ib_head);
				// Clearing the image first stops a recycled row from showing the previous person's
				// head while the new one loads.
				ib.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
				// Tagging the button with the PersonAllInfo rather than a position is what sends
				// its clicks to onClick's person branch.
				ib.setTag(info);
				ib.setOnClickListener(this);
					
		        if (m_isLoadImage) {
		            // A non-null bitmap is drawn at once through CircleDrawable. On null the
		            // button stays transparent here, and mCallback has been handed to load.
		            Bitmap bitmap = mLoad.load(AppTools.getTagImageUrl(info.m_user_info.m_logo, 2),info, 0, 0, mCallback);
		            if (bitmap != null) {
		                ib.setImageDrawable(new CircleDrawable(bitmap, mAct.getResources().getDimension(R.dimen.ack_small)));
		            }
		        }
			}
			
			if(info.m_player_info != null) {
				// 等级
				CommonUI.setTextViewString(convertView, R.id.tv_grade, info.m_player_info.m_grade_name);
			}
			
			convertView.setTag(position);
	        convertView.setOnClickListener(this);
	        
	        view = convertView;
		}

	    return view;
	}
	
	@Override
	public void onClick(View v) {
		// Row views carry an Integer position and head buttons carry a PersonAllInfo; any other
		// tag is ignored.
		Object obj = v.getTag();
		if(obj != null) {
			if(obj instanceof Integer) {
			    int position = (Integer)obj;
			    
				switch(mType) {
					case 0:
						obj = getItem(position);  
						if(obj != null) {
							// 点击去演唱
				            SongMediaInfo mp3Info = (SongMediaInfo)obj;
				            // Every row branch first logs a display string to the search activity,
				            // such as singer name, "-", then song name, and then navigates.
				            mAct.insertCurrentLog(mp3Info.m_singer_name + "-" + mp3Info.m_media_name);
				            AppTools.gotoOtherSingAct(mAct, mp3Info.m_media_code);
						}
						break;
					case 1:
						obj = getItem(position);  
						if(obj != null) {
							// 作品点击
				            MainBoardInfo worksInfo = (MainBoardInfo)obj;
				            mAct.insertCurrentLog(worksInfo.m_authorNickname + "-" + worksInfo.m_songname);
				            goToWorksPlay(worksInfo);
						}
						break;
					case 2:
						obj = getItem(position);  
						if(obj != null) {
							// MV Item点击
				            SongMediaInfo mvInfo = (SongMediaInfo)obj;
				            
				            Bundle bundle = new Bundle();
							bundle.putString("mv_name", mvInfo.m_media_name);
							bundle.putString("mv_url", mvInfo.m_stero_media_url);
							mAct.insertCurrentLog(mvInfo.m_singer_name + "-" + mvInfo.m_media_name);
				    		// The MV player opens as an app window through Home, with the name and
				    		// the stereo media URL in the bundle.
				    		Home.getInstance(mAct).getHomeView().appShowWindow(mAct, N_MvPlayActivity.class, bundle);
						}
						break;
					case 3:
						obj = getItem(position);
						if (obj != null) {
							PersonAllInfo personInfo = (PersonAllInfo) obj;
							if (personInfo.m_user_info != null) {
								String myUserID = Home.getInstance(mAct)
										.getHomeModel().getUserId();
								String userID = personInfo.m_user_info.m_user_id;
								// When the person is the signed-in user, the user zone opens with
								// no user id; otherwise the id is passed under key_user_id. A null
								// signed-in id always takes the second path.
								if (myUserID != null && myUserID.equals(userID)) {
									mAct.insertCurrentLog(personInfo.m_user_info.m_nick_name);
									Home.getInstance(mAct).getHomeView()
											.appShowWindow(mAct, N_UZoneAct.class);
								} else {
									Bundle bundle = new Bundle();
									bundle.putString("key_user_id", userID);
									mAct.insertCurrentLog(personInfo.m_user_info.m_nick_name);
									// Player Item点击
						    		Home.getInstance(mAct).getHomeView().appShowWindow(mAct, N_UZoneAct.class, bundle);
								}
							}
						}
						break;
					default:
				}
			} else if (obj instanceof PersonAllInfo) {
				// 人点击
				PersonAllInfo info = (PersonAllInfo) obj;
				// Same routing as a person row tap, but nothing is written to the search log.
				if (info.m_user_info != null) {
					String myUserID = Home.getInstance(mAct).getHomeModel().getUserId();
					String userID = info.m_user_info.m_user_id;
					if (myUserID != null && myUserID.equals(userID)) {
						Home.getInstance(mAct).getHomeView().appShowWindow(
								mAct, N_UZoneAct.class);
					} else {
						Bundle bundle = new Bundle();
						bundle.putString("key_user_id", userID);
			    		Home.getInstance(mAct).getHomeView().appShowWindow(
			    				mAct, N_UZoneAct.class, bundle);
					}
				}
			}
		}
	}
	
    /**
     * 跳转到作品播放页
     */
    private void goToWorksPlay(MainBoardInfo info) {
        // The works player is started through Home with only the work id in the bundle.
        Bundle bundle = new Bundle();
        bundle.putString("key_works_id", info.m_workId);
        Home.getInstance(mAct).startWorksPlayActivity(mAct, bundle);
    }
}
