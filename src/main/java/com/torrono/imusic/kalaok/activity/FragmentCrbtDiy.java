/*
 * Lists recordings that can be trimmed into ringtones, and sets a chosen one as the phone ringtone
 * or uploads it as a caller ringback tone. The left tab merges locally stored recordings with the
 * logged-in user's uploaded works, and the right tab shows recommended songs, first from a local
 * JSON cache and then from the server. Every network answer returns through onFHttpRespondContent,
 * which branches on the request code and drives a chain: bound-phone lookup, two service-status
 * queries, optional subscription dialogs, and finally an upload whose progress feeds a dialog. One
 * MusicPlayer plays one item at a time, and the URL kept in mPlayItemTag ties the player to the
 * row's icon and the adapter highlight.
 */
package com.torrono.imusic.kalaok.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrono.imusic.kalaok.adapter.CrbtDiyAdapter;
import com.torrono.imusic.kalaok.application.MyReSources;
import com.torrono.imusic.kalaok.comm.GeneralResponse;
import com.torrono.imusic.kalaok.comm.HttpComm;
import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.comm.OnHttpPostListener;
import com.torrono.imusic.kalaok.comm.QueryBoundListResponsePackage;
import com.torrono.imusic.kalaok.comm.QuerySongListRequestPackage;
import com.torrono.imusic.kalaok.comm.QuerySongListResponsePackage;
import com.torrono.imusic.kalaok.comm.QueryUserIsCrbtedResponsePackage;
import com.torrono.imusic.kalaok.comm.QueryWorksDetailListResponsePackage;
import com.torrono.imusic.kalaok.controller.AppTools;
import com.torrono.imusic.kalaok.model.BoundInfo;
import com.torrono.imusic.kalaok.model.CrbtDiayUnit;
import com.torrono.imusic.kalaok.model.CrbtListStorage;
import com.torrono.imusic.kalaok.model.CrbtListStorageUnit;
import com.torrono.imusic.kalaok.model.MediaFormat;
import com.torrono.imusic.kalaok.model.PageRequest;
import com.torrono.imusic.kalaok.model.RecordListStorage;
import com.torrono.imusic.kalaok.model.RecordListStorageUnit;
import com.torrono.imusic.kalaok.model.SongMediaInfo;
import com.torrono.imusic.kalaok.model.UserInfo;
import com.torrono.imusic.kalaok.model.WorksDetail;
import com.torrono.imusic.kalaok.model.WorksInfo;
import com.torrono.imusic.kalaok.util.AppRingManager;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.util.Home;
import com.torrono.imusic.kalaok.util.JsonLocalCache;
import com.torrono.imusic.kalaok.util.MusicPlayer;
import com.torrono.imusic.kalaok.view.ListViewViewPager;
import com.torrono.imusic.kalaok.view.N_CustomPopView;
import com.torrono.imusic.kalaok.view.ProgressDialog;
import com.torrono.imusic.kalaok.view.SlideView_02;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * Serves as the click listener for both the main layout and the list rows (the adapter is built
 * with this fragment), and as the HTTP callback for every request it sends, so onClick and the
 * response methods dispatch on view ids and request codes.
 */
public class FragmentCrbtDiy extends MainFragment implements OnHttpPostListener,HttpComm.OnProgressListener{
    
    /**
     * Bundle key read from mHoldeBundle in initData and passed on to the cut screen in gotoCutAct;
     * whether it holds a value decides which tab opens first.
     */
    public static final String KEY_USE_PHONE = "user_phone";
    
    private RelativeLayout mMainLayout;
    /**
     * Set in onCreateView and cleared the first time onActivityCreated runs, so the full setup
     * happens only once for each new view.
     */
    private boolean mIsCreate;
    private OnePhoneStateListener mPhoneListener;
    /**
     * Starts at 0, so the first changeType call always differs from it and loads data; it also
     * picks the adapter type, the hint text and which row actions are honoured.
     */
    private int mPageType; //XXX 1.mine 2.recommend 3.crbtMine
    private ListViewViewPager mListView;
    private CrbtDiyAdapter mCrbtAdapter;
	private RelativeLayout mHintLayout;
	private TextView mTvHint;
	private TextView mTvHintGo;
	private ProgressDialog mProgressDialog;
    private N_CustomPopView mHelpPop;
    /**
     * Collects every page of the user's uploaded works; null means not fetched yet, so coming back
     * to tab 1 reuses the list instead of querying again.
     */
    private ArrayList<WorksInfo> mRemoteWorks;
    private MusicPlayer mPlayer;
    /**
     * URL of the item loaded in the player, also used as the view tag that finds its play/pause
     * icon; null when no row is marked as playing.
     */
    private Object mPlayItemTag;
    /**
     * Only ever set to true, in progressWorksData when the merged list is non-empty; setHintText
     * reads it for tab 3.
     */
    private boolean mHasRecord; //XXX 是否录制过音,主要用于展示nodata用

    /**
     * Created lazily in loadAllRecordList.
     */
    private RecordListStorage m_record_storage;
    
    private String mUsePhone;
    /**
     * Phone number found in the bound-account list; every later service query, subscription call
     * and the upload use it.
     */
    private String mBindPhone;
    /**
     * mIsCrbtUser and mIsCrbtDIY hold the two service statuses, while the two ...Back flags record
     * whether each answer has arrived, so whichever answer arrives second makes the decision.
     */
    private boolean mIsCrbtUser;
    private boolean mIsCrbtDIY;
    private boolean mIsCrbtUserBack;
    private boolean mIsCrbtDIYBack;
    private N_CustomPopView mCrbtDialog;
    private N_CustomPopView mCrbtUploadDialog;
    /**
     * Created lazily in loadMyCrbtList; onDeleteClick deletes through it.
     */
    private CrbtListStorage m_crbtStorage;
    
    /**
     * Set by setCrbtRing before the bound query starts and read when an upload is finally sent.
     */
    private CrbtDiayUnit mCurUnit;//需要跟号码绑定的时候临时保存的对象
    
    /**
     * Tells a dismissal done by hideProgressDialog apart from one done by the user; only the
     * latter stops the open connections.
     */
    private boolean mIsHideDialog = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pauses music from the app's service so it does not play over the previews played here.
        AppTools.pauseServiceMusic();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout is looked up by name through MyReSources; the -1, -1 params are MATCH_PARENT
        // for width and height.
        this.mMainLayout = ((RelativeLayout)LayoutInflater.from(this.mAct).inflate(MyReSources.getIdByName(mAct.getApplicationContext(), "layout", "ack_crbt_diy_main"), null));
        RelativeLayout.LayoutParams localLayoutParams = new RelativeLayout.LayoutParams(-1, -1);
        this.mMainLayout.setLayoutParams(localLayoutParams);
        mIsCreate = true;
        return this.mMainLayout;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The order matters: initData must read the phone before changeType chooses the tab, and
        // initView must find mListView before initListener attaches the scroll listener. The
        // player is created last, so the stop() inside the first changeType does nothing because
        // mPlayer is still null.
        if (mIsCreate) {
            mIsCreate = false;
            initData();
            initView();
            initListener();
            createPhoneListener();
            hideProgress();
            // With no phone in the bundle the recordings tab opens; with one the recommended tab
            // opens.
            if (AppTools.isNull(mUsePhone)) {
                changeType(1);
            }else {
                changeType(2);
            }
            initPlayer();
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Each return to the fragment shows the global control unlocked and pauses service music
        // again.
        AppTools.showGlobalControl();
        AppTools.setGlobalViewIsLock(false);
        AppTools.pauseServiceMusic();
    }
  
    @Override
    public void onPause() {
        // Stops playback and resets the playing icon and adapter highlight, so no row still shows
        // a pause icon when the fragment comes back.
        stop();
        refreshCompelteMusicView();
        super.onPause();
    }
    
    @Override
    public void onDestroy() {
        // Listening with LISTEN_NONE unregisters the call listener so it does not keep calling
        // into a destroyed fragment.
        if (mPhoneListener != null) {
            ((TelephonyManager)mAct.getSystemService(Context.TELEPHONY_SERVICE)).listen(mPhoneListener, PhoneStateListener.LISTEN_NONE);
        }
        super.onDestroy();
    }
    
    private void initData() {
        // With no holder bundle mUsePhone stays null, which leads to tab 1.
        if (null != mHoldeBundle){
            mUsePhone = mHoldeBundle.getString(KEY_USE_PHONE);
        }
    }
    
    private void initView() {
        this.mListView = ((ListViewViewPager)this.mMainLayout.findViewById(R.id.lv_list));
		this.mHintLayout = (RelativeLayout)this.mMainLayout.findViewById(R.id.layout_hint);
		
		this.mTvHintGo = ((TextView)this.mHintLayout.findViewById(R.id.tv_hint_go));
		this.mTvHint = ((TextView)this.mHintLayout.findViewById(R.id.tv_hint));
        
        // Sets the two tab labels, "my recordings" on the left and "recommended songs" on the
        // right.
        CommonUI.setTextViewString(this.mMainLayout, R.id.tv_options_left, "我的录音");
		CommonUI.setTextViewString(this.mMainLayout, R.id.tv_options_right, "推荐歌曲");
        
    }
    
    /**
     * Builds the help popup once and reuses it; show() runs only when it is not already visible,
     * so repeated taps do not stack dialogs.
     */
    private void initHelpPopWindow(){
    	if (this.mHelpPop == null) {
			this.mHelpPop = new N_CustomPopView(this.mAct, R.style.ack_noTitleDialog);
			this.mHelpPop.setPopType(0);
			this.mHelpPop.setClickListener(mHelpClickListener);
			this.mHelpPop.setTitleString("彩铃帮助");
			this.mHelpPop.setIsShowControl(false);
			ArrayList<String> localArrayList = new ArrayList<String>();
			localArrayList.add("1.选择要编辑的录音，点击【裁剪】");
			localArrayList.add("2.调节音轨上节点，确定裁剪区域（48S）");
			localArrayList.add("3.点击【播放】，试听确认无误后，点击【保存】或点击【彩铃】设置");
			localArrayList.add("注：彩铃业务仅限中国电信用户使用，产生的所有费用均由电信代收，具体资费标准见电信计费短信或拨打客服热线：10000");
			this.mHelpPop.setHintString(localArrayList, -1);
		}
		if (!this.mHelpPop.isShowing()) {
			this.mHelpPop.show();
		}
    }
    
    private void initListener() {
        // The menu icon goes to the activity's listener; all the other ids are handled by this
        // fragment's onClick.
        CommonUI.setViewOnClick(this.mMainLayout, R.id.iv_menu, this.mAct.menuClickListener);
        CommonUI.setViewOnClick(this.mMainLayout, R.id.iv_help, this);
        CommonUI.setViewOnClick(this.mMainLayout, R.id.tv_options_left, this);
		CommonUI.setViewOnClick(this.mMainLayout, R.id.tv_options_right, this);
        CommonUI.setViewOnClick(this.mMainLayout, R.id.tv_hint_go, this);
        mListView.setOnScrollListener(mScrollListener);
    }
    
    /**
     * Any change in scroll state closes the row whose slide menu is open, so an open menu never
     * scrolls away while still open.
     */
    private AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            SlideView_02 openView = ((CrbtDiyAdapter)mListView.getAdapter()).getOpenedView();
            if (openView != null) {
                openView.openMenu(false);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            
        }
        
    };
    
    private View.OnClickListener mHelpClickListener = new View.OnClickListener(){
        @Override
    	public void onClick(View paramView) {
			int i = paramView.getId();
			// Only the popup's cancel icon reacts; any other view in the popup is ignored.
			if (i==R.id.iv_cancel&&mHelpPop!=null) {
				mHelpPop.dismiss();
			}
		}
    };
    
    @Override
    public void onClick(View v) {
        // Row actions first close any open slide menu, so at most one row menu is open when the
        // action runs.
        int id = v.getId();
        if (id == R.id.iv_help) {
        	initHelpPopWindow();
        }else if (id == R.id.tv_options_left) {
			changeType(1);
		}else if (id == R.id.tv_options_right) {
			changeType(2);
		}else if (id == R.id.iv_control) {
            closeOpenMenu();
            clickControl(v);
        }else if (id == R.id.layout_center) {
            closeOpenMenu();
            clickCenter(v);
        }else if (id == R.id.n_sideview_ring) {
            closeOpenMenu();
            // Row action views carry their CrbtDiayUnit as the tag; a view with any other tag is
            // ignored.
            if (v != null && v.getTag() != null && v.getTag() instanceof CrbtDiayUnit) {
                CrbtDiayUnit unit = (CrbtDiayUnit)v.getTag();
                if (unit!=null) {
                    setLocalRing(unit);
                }
            }
        }else if (id == R.id.n_sideview_crbt) {
            closeOpenMenu();
            onCrbtClick(v);
        }else if (id == R.id.n_sideview_del) {
            closeOpenMenu();
            onDeleteClick(v);
        }
        else if (id == R.id.iv_right_1) {
            clickRight1(v);
        }else if (id == R.id.tv_hint_go) {
            onClickHintGo();
        }
    }

    private void createPhoneListener() {
        // Registers for call-state changes only; the listener is removed in onDestroy.
        TelephonyManager telephony = (TelephonyManager)mAct.getSystemService(Context.TELEPHONY_SERVICE); //获取系统服务
        mPhoneListener = new OnePhoneStateListener();
        telephony.listen(mPhoneListener, PhoneStateListener.LISTEN_CALL_STATE); //监听来电
    }
    
    private class OnePhoneStateListener extends PhoneStateListener {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) { //state代表的是电话的状态，incomingNumber代表的是电话号码
            // Only ringing is handled. The icon is reset before pausing, which also clears
            // mPlayItemTag, so tapping the same row after the call restarts it through play()
            // rather than resuming.
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING: //电话振铃状态
                    if (mPlayer != null && mPlayer.isPlaying()) {
                        refreshCompelteMusicView();
                        pause();
                    }
                    break;
                default:
                    break;
            }
            super.onCallStateChanged(state, incomingNumber);

        }
    }

    
    /*
     * valid for view_pager
     */
    @Override
    public ArrayList<int[]> getRestrictedSpace() {
        // Only tab 3 reports a band: the vertical span of the row with an open slide menu,
        // measured below mBarHeight, where the pager should not take swipes. Example: row at
        // screen y 300, mBarHeight 50, height 120 gives [250, 370]; a row at y 20 gives max(-30,
        // 0) = 0 to 90; a row wholly above the bar (y -200) fails the check at the next test and
        // null is returned.
        ArrayList<int[]> array = null;
        if (mPageType == 3) {
            array = new ArrayList<int[]>();
            if (mListView != null && mListView.getAdapter() != null) {
                SlideView_02 openView = ((CrbtDiyAdapter)mListView.getAdapter()).getOpenedView();
                if (openView != null) {
                    int[] yy = new int[2];
                    int[] xy = new int[2];
                    openView.getLocationOnScreen(xy);
                    if (xy[1] - mBarHeight + openView.getHeight() >= 0) {
                        yy[0] = Math.max(xy[1] - mBarHeight, 0);
                        yy[1] = xy[1] - mBarHeight + openView.getHeight();
                        array.add(yy);
                    }
                }
            }
            if (array.size() == 0) {
                array = null;
            }
        }
        return array;
    }
    
    /**
     * Asks for one page of 20 works with the user ID as both requester and owner; the 229 branch
     * of onFHttpRespondContent requests the next page itself. Nothing is sent when there is no
     * user ID.
     */
    private void queryRemoteWorksInfo(int page){
    	Home home = Home.getInstance(mAct);
	    String userID = home.getHomeModel().getUserId();
	    if (!AppTools.isNull(userID)) {
			PageRequest pr = new PageRequest();
			pr.m_page_code = page;
			pr.m_page_row = 20;
			home.getHomeInterface().queryChristmasWorks(mAct, userID, userID, "", pr, this);
	    }
    }
    
    private void queryRecommendTopic(int pageCode,String topic){
    	// A cached reply that parses with result 0 is shown at once, and a fresh request is still
    	// sent afterwards; the 15 branch then stores the new body and replaces the rows if tab 2
    	// is still active.
    	String cacheData = JsonLocalCache.getInstance().getData("crtb_rec");
    	if (cacheData!=null) {
			QuerySongListResponsePackage recommendTopicRsp = new QuerySongListResponsePackage();
			int res = JSONParser.parse(cacheData, recommendTopicRsp);
			if (res == 0 && recommendTopicRsp.result == 0) {
				this.hideProgress();
				setRecommData(recommendTopicRsp.m_song_list,true);
			}
    	}
    	
    	QuerySongListRequestPackage request = new QuerySongListRequestPackage();
		request.m_media_format = new MediaFormat();
		request.m_media_format.m_format = "mp3";
		request.m_page_request = new PageRequest();
		request.m_page_request.m_page_code = pageCode;
		request.m_page_request.m_page_row = 20;
		request.m_topic_code = topic;
		request.m_spell_key = "";
		request.m_store_code = AppTools.getConfigCode(this.mAct);
		Home.getInstance(mAct).getHomeInterface().querySongList(request, this);
    }
    
    private void showProgressDialog()
	  {
	    // Reset on each show, so any later dismissal not made through hideProgressDialog, such as
	    // the back key, counts as a user cancel.
	    this.mIsHideDialog = false;
	    if (this.mProgressDialog == null) {
	      this.mProgressDialog = new ProgressDialog(this.mAct, R.style.ack_noTitleDialog);

	      this.mProgressDialog.setIsShowControl(false);
	      this.mProgressDialog.setTitleString("正在为您上传，请稍后");
	      this.mProgressDialog.setProgress(0, 100);

	      this.mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
	      {
	        @Override
	        public void onDismiss(DialogInterface dialog)
	        {
	          // A user cancel stops both the normal and the light connections, which ends the
	          // upload in progress.
	          if (!FragmentCrbtDiy.this.mIsHideDialog)
	          {
	            Home.getInstance(FragmentCrbtDiy.this.mAct).getHomeInterface().stopConnect();
	            Home.getInstance(FragmentCrbtDiy.this.mAct).getHomeInterface().stopLightConect();
	          }
	        }
	      });
	    }
	    if (!this.mProgressDialog.isShowing()) {
	      this.mProgressDialog.show();
	    }
    }
    
    private void hideProgressDialog()
    {
      // The flag is set before dismiss() because the dismiss listener reads it synchronously.
      this.mIsHideDialog = true;
      if (this.mProgressDialog != null) {
        this.mProgressDialog.dismiss();
      }
    }
    
    private void setDialogProgress(int position, int total)
    {
      if (this.mProgressDialog != null) {
        // Ignored until showProgressDialog has created the dialog.
        this.mProgressDialog.setProgress(position, total);
      }
    }
    
	private void changeType(int type){
		// Tapping the active tab does nothing. Otherwise playback, slide menu, rows and hint are
		// cleared and the spinner shown before the new data loads.
		if (this.mPageType!=type) {
			this.mPageType = type;
			stop();
			closeOpenMenu();
			clearAdapterData();
			hideHintText();
			showProgress();
			TextView tvLeft = (TextView)this.mMainLayout.findViewById(R.id.tv_options_left);
			TextView tvRight = (TextView)this.mMainLayout.findViewById(R.id.tv_options_right);
			if (type==1) {
				tvLeft.setBackgroundResource(R.drawable.ack_new_options_left);
				tvLeft.setTextColor(getResources().getColor(R.color.ack_new_text_color));
				tvRight.setBackgroundColor(Color.TRANSPARENT);
				tvRight.setTextColor(getResources().getColor(R.color.ack_n_orange));
				// Logged-out users get the hint at once and no request; showProgress and
				// hideProgress are queued in order, so the spinner ends hidden.
				if (!Home.getInstance(mAct).getHomeModel().isLogin()) {
					setHintText();
					this.hideProgress();
				}else {
					// Only the first visit fetches works; later visits merge the stored remote
					// list with a fresh read of local storage.
					if (mRemoteWorks==null) {
						queryRemoteWorksInfo(1);
					}else {
						progressWorksData();
					}
				}
			}else if (type==2) {
				tvLeft.setBackgroundColor(Color.TRANSPARENT);
				tvLeft.setTextColor(getResources().getColor(R.color.ack_n_orange));
				tvRight.setBackgroundResource(R.drawable.ack_new_options_right);
				tvRight.setTextColor(getResources().getColor(R.color.ack_new_text_color));
				// The recommended tab always queries again, showing cached rows first.
				queryRecommendTopic(1, "recommend_diy");
				
			}
		}
	}
	
	private void progressWorksData(){
		// For each remote work, removes at most one local record whose ID, as a string, equals
		// m_local_works_id, then appends all remote works after the remaining local ones. Example:
		// local IDs 7, 5, 3 and remote works with local IDs "5" and "9" give 7, 3, then the remote
		// 5 and 9. Local ID 0 never matches.
		ArrayList<CrbtDiayUnit> srouceData = loadAllRecordList();
		if (mRemoteWorks != null && mRemoteWorks.size() > 0) {
			if (srouceData != null && srouceData.size() > 0) {
				int kk = mRemoteWorks.size();
				for (int i = 0; i < kk; i++) {
					WorksInfo info = mRemoteWorks.get(i);
					if (info != null) {
						int ks = srouceData.size();
						for (int k = 0; k < ks; k++) {
							CrbtDiayUnit unit = srouceData.get(k);
							if (unit.getmLocalID() != 0) {
								String localID = unit.getmLocalID()+"";
								if (localID.equals(info.m_local_works_id)) {
									// The break leaves the inner loop right after the removal, so
									// the shifted indexes are never read and only the first match
									// is dropped.
									srouceData.remove(k);
									break;
								}
							}
						}
					}
				}
				ArrayList<CrbtDiayUnit> list = packageWorksList(mRemoteWorks);
				if (list != null) {
					srouceData.addAll(list);
				}

			}else {
				// With no local recordings the remote works alone make up the list.
				srouceData = packageWorksList(mRemoteWorks);
			}

		}
		this.hideProgress();
		// srouceData is null when storage had no list and there were no remote works; both null
		// and empty show the hint.
		if (srouceData == null ||srouceData.size() == 0) {
			setHintText();
		}else {
			mHasRecord = true;
			setDataToAdapter(srouceData);
		}
	}
	
	private ArrayList<CrbtDiayUnit> packageWorksList(ArrayList<WorksInfo> remoteWorksInfo){
		// Remote works become rows with a remote URL and no local path; the local ID is set only
		// when m_local_works_id is numeric, otherwise the unit keeps its default. The logo comes
		// from the current user, the same for every row.
		ArrayList<CrbtDiayUnit> result = null;
		if (remoteWorksInfo != null && remoteWorksInfo.size() > 0) {
			result = new ArrayList<CrbtDiayUnit>();
			UserInfo userInfo = Home.getInstance(mAct).getHomeModel().getUserInfo();
			String userLogo = null;
			if (userInfo != null) {
				userLogo = userInfo.m_logo;
			}
			int kk = remoteWorksInfo.size();
			for (int i = 0; i < kk; i++) {
				WorksInfo info = remoteWorksInfo.get(i);
				if (info != null) {
					CrbtDiayUnit unit = new CrbtDiayUnit();
					if (!AppTools.isNull(info.m_local_works_id)&&AppTools.isNumeric(info.m_local_works_id)) {
						unit.setmLocalID(Long.parseLong(info.m_local_works_id));
					}
					unit.setmLocalPath(null);
					unit.setmMediaCode(info.m_media_code);
					unit.setmRemoteUrl(info.m_works_media_url);
					unit.setmSingerLogo(userLogo);
					unit.setmSingername(info.m_user_nick_name);
					unit.setmSongname(info.m_works_name);
					result.add(unit);
				}
			}
		}
		return result;
	}
	
	private void setRecommData(ArrayList<SongMediaInfo> recommendTopicInfo,boolean isLocal){
		// Cache (isLocal) and network replies both replace the rows only when non-empty, so a
		// failed or empty network reply keeps the cached list; only the network path hides the
		// spinner.
		ArrayList<CrbtDiayUnit> srouceData = getRecommCrbtDiy(recommendTopicInfo);
		if (!isLocal) {
			hideProgress();
			if (srouceData != null && srouceData.size() > 0) {
				setDataToAdapter(srouceData);
			}
		}else {
			if (srouceData!=null&&srouceData.size()!=0) {
				setDataToAdapter(srouceData);
			}
		}
	}
	
	private ArrayList<CrbtDiayUnit> getRecommCrbtDiy(ArrayList<SongMediaInfo> recommendTopicInfo){
		// Every recommended row gets the same fixed local ID 100001, the song's m_stero_media_url
		// as its remote URL and the song thumbnail as its logo.
		ArrayList<CrbtDiayUnit> result = null;
		if (recommendTopicInfo != null && recommendTopicInfo.size() > 0) {
			result = new ArrayList<CrbtDiayUnit>();
			int kk = recommendTopicInfo.size();
			for (int i = 0; i < kk; i++) {
				SongMediaInfo info = recommendTopicInfo.get(i);
				if (info != null) {
					CrbtDiayUnit unit = new CrbtDiayUnit();
					unit.setmLocalID(100001L);
					unit.setmMediaCode(info.m_media_code);
					unit.setmRemoteUrl(info.m_stero_media_url);
					unit.setmSingername(info.m_singer_name);
					unit.setmSongname(info.m_media_name);
					unit.setmSingerLogo(info.m_song_thumb_url);
					result.add(unit);
				}
			}
		}
		return result;
	}
	
	private void setHintText(){
		// Tab 1 shows the "no recordings yet" text with the go button, and tab 2 shows "no
		// recommended songs" without it. Tab 3 shows the "no cut ringtones" text when a recording
		// exists; otherwise only the go button is revealed.
		if (this.mHintLayout!=null&&this.mTvHint!=null) {
			this.mHintLayout.setVisibility(View.VISIBLE);
			this.mTvHint.setVisibility(View.VISIBLE);
			if (mPageType == 1) {
				this.mTvHint.setText("您还没有录制歌曲,请先去录制作品");
				this.mTvHintGo.setVisibility(View.VISIBLE);
			}else if (mPageType == 2) {
				this.mTvHint.setText("当前没有推荐歌曲哦");
			}else if (mPageType == 3) {
				if (mHasRecord) {
					this.mTvHint.setText("您还没有剪切好的铃音,请先制作一首铃音");
				}else {
					this.mTvHintGo.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	private void hideHintText(){
		// Called on every tab switch so a hint left from the previous tab does not cover the new
		// rows.
		if (this.mHintLayout!=null&&this.mTvHint!=null) {
            this.mHintLayout.setVisibility(View.GONE);
            this.mTvHint.setVisibility(View.GONE);
            this.mTvHintGo.setVisibility(View.GONE);
        }
	}
	
	private void setDataToAdapter(ArrayList<CrbtDiayUnit> srouceData){
		// The first call creates the adapter with the current tab type; later calls switch its
		// type and replace its rows, and an empty list leaves it cleared. A null list changes
		// nothing.
		if (srouceData != null) {
			if (mCrbtAdapter == null) {
				mCrbtAdapter = new CrbtDiyAdapter(mAct, mPageType, srouceData,this);
				this.mListView.setAdapter(mCrbtAdapter);
			}else {
				mCrbtAdapter.setType(mPageType);
				mCrbtAdapter.clearData();
				if (srouceData.size() > 0) {
					mCrbtAdapter.setData(srouceData);
				}
			}
		}
	}
	
	private void clearAdapterData(){
		if (this.mCrbtAdapter!=null) {
			this.mCrbtAdapter.clearData();
		}
	}
    
    private void closeOpenMenu() {
        // Does nothing before the list has an adapter.
        if (mListView != null && mListView.getAdapter() != null) {
            SlideView_02 openView = ((CrbtDiyAdapter)mListView.getAdapter()).getOpenedView();
            if (openView != null) {
                openView.openMenu(false);
            }
        }
    }
    
    
    //------------------------------data_helper--------------
    private ArrayList<CrbtDiayUnit> loadAllRecordList() {
        // Sorts by m_local_works_id, highest first, by repeatedly taking the largest remaining
        // record and removing it. Example: IDs 3, 9, 5 become 9, 5, 3; on equal IDs the earlier
        // one is taken first because the test is strict. Lists of zero or one entry are used as
        // they are, and null is returned only when storage gave no list.
        ArrayList<RecordListStorageUnit> srotRecordList = new ArrayList<RecordListStorageUnit>();//时间排序
        ArrayList<RecordListStorageUnit> recordList = null;
        if (m_record_storage == null) {
            m_record_storage = new RecordListStorage();
        }
        recordList = partCrbtRecordList(m_record_storage.getData());
        if (recordList != null && recordList.size() > 1) {
            while (recordList.size() > 0) {
                RecordListStorageUnit topRecord = recordList.get(0);
                int k = 0;
                for (int j = 0; j < recordList.size(); j++) {
                    RecordListStorageUnit record = recordList.get(j);
                    if (record != null) {
                        if (topRecord.m_local_works_id < record.m_local_works_id) {
                            topRecord = record;
                            k = j;
                        }
                    }
                }
                recordList.remove(k);
                srotRecordList.add(topRecord);
            }
        } else {
            if (recordList == null) {
                return null;
            }
            srotRecordList = recordList;
        }
        // Every row shows the current user's logo, or null when there is no user info.
        UserInfo userInfo = Home.getInstance(mAct).getHomeModel().getUserInfo();
        String userLogo = null;
        if (userInfo != null) {
            userLogo = userInfo.m_logo;
        }
        ArrayList<CrbtDiayUnit> result = new ArrayList<CrbtDiayUnit>();
        int size = srotRecordList.size();
        for (int i = 0; i< size; i++) {
            RecordListStorageUnit topRecord = srotRecordList.get(i);
            if (topRecord != null) {
                CrbtDiayUnit unit = new CrbtDiayUnit();
                unit.setmLocalID(topRecord.m_local_works_id);
                unit.setmLocalPath(topRecord.m_file_name);
                unit.setmMediaCode(topRecord.m_media_code);
                unit.setmSingerLogo(userLogo);
                unit.setmSingername(topRecord.m_singer_name);
                unit.setmSongname(topRecord.m_song_name);
                result.add(unit);
            }
        }
        return result;
    }
    
    private ArrayList<RecordListStorageUnit> partCrbtRecordList(ArrayList<RecordListStorageUnit> recordList){
        // Keeps only records whose m_duration is above 50 * 1000 = 50000, so exactly 50000 is
        // dropped. A blank or "NULL" (any case) singer becomes the user's nickname when user info
        // exists, and such a song name becomes the default unnamed-song text; the fixes are
        // written into the stored units themselves.
        ArrayList<RecordListStorageUnit>result = null;
        if (recordList != null) {
            result = new ArrayList<RecordListStorageUnit>();
            int size = recordList.size();
            for (int i = 0; i < size; i++) {
                RecordListStorageUnit unit = recordList.get(i);
                if (unit != null) {
                    if (unit.m_duration > 50 * 1000) {
                        String songname = unit.m_song_name;
                        String singername = unit.m_singer_name;
                        UserInfo userInfo = Home.getInstance(this.mAct).getHomeModel().getUserInfo();
                        if (userInfo != null) {
                            if (AppTools.isNull(singername) || "NULL".equalsIgnoreCase(singername)) {
                                singername = userInfo.m_nick_name;
                            }
                        }
                        if (AppTools.isNull(songname) || "NULL".equalsIgnoreCase(songname)) {
                            songname = "未命名歌曲";
                        }
                        unit.m_song_name = songname;
                        unit.m_singer_name = singername;
                        result.add(unit);
                    }
                }
            }
        }
        return result;
    }
    
    private ArrayList<CrbtDiayUnit> loadMyCrbtList(){
        // Uses the same highest-ID-first selection as loadAllRecordList, this time over the stored
        // ringtone list; these rows have no media code.
        ArrayList<CrbtListStorageUnit> srotRecordList = new ArrayList<CrbtListStorageUnit>();//时间排序
        ArrayList<CrbtListStorageUnit> data = null;
        if (m_crbtStorage == null) {
            m_crbtStorage = new CrbtListStorage();
        }
        data = m_crbtStorage.getCrbtData();
        if (data != null && data.size() > 1) {
            while (data.size() > 0) {
                CrbtListStorageUnit topRecord = data.get(0);
                int k = 0;
                for (int j = 0; j < data.size(); j++) {
                    CrbtListStorageUnit record = data.get(j);
                    if (record != null) {
                        if (topRecord.m_local_works_id < record.m_local_works_id) {
                            topRecord = record;
                            k = j;
                        }
                    }
                }
                data.remove(k);
                srotRecordList.add(topRecord);
            }
        } else {
            if (data == null) {
                return null;
            }
            srotRecordList = data;
        }
        UserInfo userInfo = Home.getInstance(mAct).getHomeModel().getUserInfo();
        String userLogo = null;
        if (userInfo != null) {
            userLogo = userInfo.m_logo;
        }
        ArrayList<CrbtDiayUnit> result = new ArrayList<CrbtDiayUnit>();
        int size = srotRecordList.size();
        for (int i = 0; i< size; i++) {
            CrbtListStorageUnit topRecord = srotRecordList.get(i);
            if (topRecord != null) {
                CrbtDiayUnit unit = new CrbtDiayUnit();
                unit.setmLocalID(topRecord.m_local_works_id);
                unit.setmLocalPath(topRecord.m_filename);
                unit.setmSingerLogo(userLogo);
                unit.setmSingername(topRecord.m_singername);
                unit.setmSongname(topRecord.m_songname);
                result.add(unit);
            }
        }
        return result;
    }
    //------------------------------control_org-------------------
    private void clickControl(View v){
    	// The tag is the item's URL. A different URL resets the old icon and plays the new one;
    	// the same URL resumes at status 2, pauses at status 1 and restarts otherwise. Nothing
    	// happens before initPlayer has run.
    	if (v != null && v.getTag() != null) {
    	    String url = (String)v.getTag();
			if (mPlayer != null) {
				if (mPlayItemTag != null) {
					String preUrl = (String)mPlayItemTag;
					if (!preUrl.equals(url)) {
						// The reset runs before play() overwrites mPlayItemTag, so the old row's
						// icon is still found by its old tag.
						refreshCompelteMusicView();
						play(url);
						v.setBackgroundResource(R.drawable.ack_n_crbt_pause_s);
					}else {
						int status = mPlayer.getStatus();
						if (status == 2) { // paused
							continueI();
							v.setBackgroundResource(R.drawable.ack_n_crbt_pause_s);
						}else if (status == 1){ // playing
							pause();
							v.setBackgroundResource(R.drawable.ack_n_crbt_play_s);
						}else {
							if (url != null) {
								play(url);
								v.setBackgroundResource(R.drawable.ack_n_crbt_pause_s);
							}
						}
					}
				}else {
					play(url);
					v.setBackgroundResource(R.drawable.ack_n_crbt_pause_s);
				}
			}
		}
    }
    
    private void clickCenter(View v){
    	
    }
    
    private void clickRight1(View v){
        // On tabs 1 and 2 the button opens the cut screen; on tab 3 it opens the row's slide menu,
        // found through the adapter position that serves as the row's tag.
        if (v != null && v.getTag() != null && v.getTag() instanceof CrbtDiayUnit) {
            CrbtDiayUnit unit = (CrbtDiayUnit)v.getTag();
            if (unit != null) {
                if (mPageType == 1 || mPageType == 2) {
                    closeOpenMenu();
                    gotoCutAct(unit);
                }else if (mPageType == 3) {
                    if (mCrbtAdapter != null) {
                        int position = mCrbtAdapter.findPosition(unit);
                        openSlideView(position);
                    }
                }
            }
        }
    }
    
    private void openSlideView(int position){
        // A negative position, or a row not currently on screen, leaves all menus as they are.
        if (position >= 0) {
            SlideView_02 openView = (SlideView_02)mListView.findViewWithTag(position);
            if (openView != null) {
                openView.openMenu(true);
            }
        }
    }
    
    private void onCrbtClick(View v){
        // Uploading as a ringback tone is offered only on tab 3.
        if (v != null && v.getTag() != null && v.getTag() instanceof CrbtDiayUnit) {
            CrbtDiayUnit unit = (CrbtDiayUnit)v.getTag();
            if (unit != null) {
                if (mPageType == 3) {
                    setCrbtRing(unit);
                }
            }
        }
    }
    
    private void onDeleteClick(View v){
        // Removes the row, stops playback when the deleted file is the one loaded (the playing URL
        // is compared with the local path), deletes it from ringtone storage by local ID, and
        // shows the hint once no rows remain.
        if (v != null && v.getTag() != null && v.getTag() instanceof CrbtDiayUnit) {
            CrbtDiayUnit unit = (CrbtDiayUnit)v.getTag();
            if (unit != null) {
                if (mCrbtAdapter != null) {
                    mCrbtAdapter.removeOneData(unit);
                    if (mPlayItemTag != null) {
                        String preUrl = (String)mPlayItemTag;
                        if (preUrl.equals(unit.getmLocalPath())) {
                            stop();
                            refreshCompelteMusicView();
                        }
                    }
                    m_crbtStorage.deleteCrbt(unit.getmLocalID());
                    int size = mCrbtAdapter.getCount();
                    if (size <= 0) {
                        setHintText();
                    }
                }
            }
        }
    }
    
    private void onClickHintGo() {
        // Opens MainActivity with MENU_KEY 23, also stored as the home menu bundle.
        Bundle bundle = new Bundle();
        bundle.putInt("MENU_KEY", 23);
        Home.getInstance(mAct).setMenuBundle(bundle);
        Home.getInstance(mAct).getHomeView().appShowWindow(mAct, MainActivity.class, bundle);
    }
    
    private void gotoCutAct(CrbtDiayUnit unit){
        // Passes the row's fields to the cut screen. A missing logo is replaced by the user's own
        // only on tabs 1 and 3, since those rows belong to the user; recommended rows keep their
        // own value even if null.
        if (unit != null) {
            Bundle bundle = new Bundle();
            bundle.putString("meida_code", unit.getmMediaCode());
            bundle.putString("remote_url", unit.getmRemoteUrl());
            bundle.putString("singer_name", unit.getmSingername());
            bundle.putString("song_name", unit.getmSongname());
            bundle.putString("local_path", unit.getmLocalPath());
            String userLogo = unit.getmSingerLogo();
            if (AppTools.isNull(userLogo)) {
                if (mPageType == 1 || mPageType ==3) {
                    UserInfo info = Home.getInstance(mAct).getHomeModel().getUserInfo();
                    if (info != null) {
                        userLogo = info.m_logo;
                    }
                }
            }
            bundle.putString("singer_logo", userLogo);
            bundle.putString(KEY_USE_PHONE, mUsePhone);
            Home.getInstance(mAct).getHomeView().appShowWindow(mAct, CrbtCutActivity.class, bundle);

        }
    }
    
    private void setLocalRing(CrbtDiayUnit unit){
    	// Sets the row's local file as the device ringtone; rows built from remote works have a
    	// null local path.
    	AppRingManager ringManager = new AppRingManager();
		if (ringManager != null && unit != null) {
			ringManager.setMyRingtone(mAct, unit.getmLocalPath());
		}
    }
    
    private void setCrbtRing(CrbtDiayUnit unit){
        // Needs a logged-in user; the unit is kept in mCurUnit because the upload happens several
        // server replies later.
        if (unit != null) {
            String userID = Home.getInstance(mAct).getHomeModel().getUserId();
            if (!AppTools.isNull(userID)) {
                mCurUnit = unit;
                queryAccountBound();
            }
        }
    }
    //-------------------彩铃绑定流程-------------------
    private void queryAccountBound() {
        // Starts the ringback chain: the reply is parsed in the 61 branch, which calls
        // refreshBoundList.
        UserInfo info = Home.getInstance(mAct).getHomeModel().getUserInfo();
        if (info != null) {
            String userID = info.m_user_id;
            String loginName = info.m_user_name;
            if (userID != null && userID != null) {
                CommonUI.showProgressView(mAct);
                Home.getInstance(mAct).getHomeInterface().queryBoundList(mAct, userID, loginName, this);
            }
        }
    }
    
    private void refreshBoundList(ArrayList<BoundInfo> boundList) {
        // Looks for a "phone_number" binding, the last one winning for mBindPhone. Without one the
        // user gets an error toast; with one both service queries are sent back to back, and their
        // replies may come in either order.
        boolean isBound = false;
        int size = boundList.size();
        for (int i = 0; i < size; i++) {
            BoundInfo bound = boundList.get(i);
            if (bound != null && ("phone_number").equals(bound.m_partner)) {
                mBindPhone = bound.m_uid;
                isBound = true;
            }
        }
        if (!isBound) {
            AppTools.showTost("设置彩铃出现异常，请稍后再试");
        } else {
            String userID = Home.getInstance(mAct).getHomeModel().getUserId();
            if (!AppTools.isNull(userID) && !AppTools.isNull(mBindPhone)) {
                queryIsCrbtUser(userID, mBindPhone);
                queryIsCrbtDIY(userID, mBindPhone,6);
            }
        }
    }
    
    private void queryIsCrbtUser(String userID, String phone) {
        // Resets this query's flags first so a reply from an earlier attempt is not treated as
        // current.
        if (userID != null && phone != null) {
            mIsCrbtUser = false;
            mIsCrbtUserBack = false;
            CommonUI.showProgressView(mAct);
            Home.getInstance(mAct).getHomeInterface().queryIsCrbtUser(mAct, userID, phone, this);
        }
    }
    
    private void queryIsCrbtDIY(String userID, String phone,int sourceType) {
        // Same reset for the DIY-status query; the 79 branch handles its reply.
        if (userID != null && phone != null) {
            mIsCrbtDIY = false;
            mIsCrbtDIYBack = false;
            CommonUI.showProgressView(mAct);
            Home.getInstance(mAct).getHomeInterface().queryUserIsCrbted(mAct, userID, phone, sourceType, this);
        }
    }
    
    private void sendSubscribeSms(String userID, String phone) {
        // Sends the verification SMS for the subscription dialog; the dialog stays open for the
        // code.
        if (userID != null && phone != null) {
            CommonUI.showProgressView(mAct);
            Home.getInstance(mAct).getHomeInterface().sendSubscribeSms(mAct, userID, phone, this);
        }
    }
    
    private void openCrbtUser(String userID, String phone, String randomKey) {
        // Sends the typed code to subscribe to the basic service; the 136 branch handles the
        // reply.
        if (userID != null && phone != null && randomKey != null) {
            CommonUI.showProgressView(mAct);
            Home.getInstance(mAct).getHomeInterface().ordingSubscribe(mAct, userID, phone, randomKey, this);
        }
    }
    
    private void openCrbtDIY(String userID, String phone,int phoneType, int subscriberType, int userLevel, int sourceType) {
        // The 80 branch handles the reply and uploads once both services are active.
        if (userID != null && phone != null) {
            CommonUI.showProgressView(mAct);
            Home.getInstance(mAct).getHomeInterface().setUserOpenCrbt(mAct, userID, phone, phoneType, subscriberType, userLevel, sourceType, this);
        }

    }
    private void uploadUserCrbt(String userID, int opDeflt, String ringname, String phone, String proviceId, String songCode, String filename) {
        // Shows the upload dialog and passes this fragment as both the result and the progress
        // listener; the result comes back through onHttpRespondContent.
        if (userID != null && phone != null && filename != null) {
            showProgressDialog();
            Home.getInstance(mAct).getHomeInterface().upLoadUserCrbt(mAct, userID, opDeflt, ringname, phone, this, proviceId, songCode, filename, this);
        }
    }
    private void showCrbtDialog(final int type){
        // Type 0 means neither service is active, 1 only the basic service is missing, 2 only DIY
        // is missing. Types 0 and 1 use the verification-code popup, type 2 a plain confirm. One
        // dialog is reused, and its listener and texts are replaced on each call.
        if (mCrbtDialog == null) {
            mCrbtDialog = new N_CustomPopView(mAct, R.style.ack_noTitleDialog);
        }
        if (mCrbtDialog.isShowing()) {
            mCrbtDialog.dismiss();
        }
        if (type == 0 || type == 1) {
            mCrbtDialog.setPopType(4);
        } else if (type == 2) {
            mCrbtDialog.setPopType(2);
        }
        mCrbtDialog.setClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.iv_cancel) {
                    mCrbtDialog.dismiss();
                } else if (id == R.id.tv_sure) {
                    mCrbtDialog.dismiss();
                    if (type == 0 || type == 1) {
                        String subscribe = mCrbtDialog.getVerifyEditText();
                        // The code must be exactly six characters; an empty entry and a wrong
                        // length each give their own toast and send nothing.
                        if (subscribe == null || "".equals(subscribe)) {
                            AppTools.showTost("输入验证码不能为空");
                            return;
                        }
                        if (subscribe.length() != 6) {
                            AppTools.showTost("请输入正确的六位验证码");
                        } else {
                            String userID = Home.getInstance(mAct).getHomeModel().getUserId();
                            openCrbtUser(userID, mBindPhone, subscribe);
                        }
                    } else if (type == 2) {
                        String userID = Home.getInstance(mAct).getHomeModel().getUserId();
                        // Confirming type 2 asks to open DIY straight away; no code is needed.
                        openCrbtDIY(userID,mBindPhone,2,0,0,6);
                    }
                } else if (id == R.id.tv_cancel) {
                    mCrbtDialog.dismiss();
                } else if (id == R.id.tv_get_verify) {
                    String userID = Home.getInstance(mAct).getHomeModel().getUserId();
                    sendSubscribeSms(userID, mBindPhone);
                }

            }
        });

        ArrayList<String> list = new ArrayList<String>();
        if (type == 0 || type == 1) {
            mCrbtDialog.setTitleString("开通彩铃业务");
            if (type == 0) {
                // The subscription texts state the monthly fee for each missing service.
                list.add("您尚未开通彩铃业务和铃音DIY业务，彩铃业务月租费5元/月，铃音DIY业务费5元/月，是否立即开通？");
            } else {
                list.add("您尚未开通彩铃业务，彩铃业务月租费5元/月，是否立即开通？");
            }

        } else if (type == 2) {
            mCrbtDialog.setTitleString("开通铃音DIY业务");
            list.add("您尚未开通铃音DIY业务，铃音DIY业务费5元/月，是否立即开通？");
        }
        mCrbtDialog.setHintString(list, 1);
        mCrbtDialog.setIsShowControl(false);
        mCrbtDialog.show();
    }
    
    private void initCrbtUploadDialog() {
        // Shown after a successful upload to say the result will come by SMS within 24 hours; both
        // buttons only dismiss it.
        if (mCrbtUploadDialog == null) {
            mCrbtUploadDialog = new N_CustomPopView(mAct, R.style.ack_noTitleDialog);
        }
        if (mCrbtUploadDialog.isShowing()) {
            mCrbtUploadDialog.dismiss();
        }
        mCrbtUploadDialog.setPopType(1);
        mCrbtUploadDialog.setClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.iv_cancel) {
                    mCrbtUploadDialog.dismiss();
                } else if (id == R.id.tv_sure) {
                    mCrbtUploadDialog.dismiss();
                }

            }
        });
        mCrbtUploadDialog.setTitleString("彩铃帮助");
        ArrayList<String> list = new ArrayList<String>();
        list.add("彩铃提交成功,审核结果将在24小时内以短信告知。");

        mCrbtUploadDialog.setHintString(list, 1);
        mCrbtUploadDialog.show();
    }
    
    //-----------------------------player_Helper
    
    private Handler mCompletionHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The player posts messages here; what 5 with a non-null obj marks playback as
            // finished, so the icon and highlight reset. Messages with a null obj are ignored.
            if (msg != null && msg.obj != null) {
                switch (msg.what) {
                    case 5://播放完成
                        if (mCrbtAdapter != null) {
                            refreshCompelteMusicView();
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    };
    
    private void initPlayer() {
        // The player gets the completion handler so finished playback resets the row icon.
        mPlayer = new MusicPlayer();
        mPlayer.setHandler(mCompletionHandler);
    }
    
    private void setAdapterCurUrl(String url) {
        if (mCrbtAdapter != null) {
            mCrbtAdapter.setCurUrl(url);
        }
    }
    private void refreshCompelteMusicView() {
        // Finds the playing row's icon by its URL tag, sets it back to play and clears the
        // highlight and tag; does nothing when no item is marked as playing.
        if (mPlayItemTag != null && mCrbtAdapter != null && mListView != null) {
            ImageView view = (ImageView)mListView.findViewWithTag(mPlayItemTag);
            if (view != null) {
                view.setBackgroundResource(R.drawable.ack_n_crbt_play_s);
            }
            setAdapterCurUrl(null);
            mPlayItemTag = null;
        }
    }
    
    private void play(String url) {
        // Stops first so only one item plays, then records the URL as tag and adapter highlight.
        stop();
        if (mPlayer != null) {
            mPlayer.play(url);
            mPlayItemTag = url;
            setAdapterCurUrl(url);
        }
    }

    private void pause() {
        if (mPlayer != null) {
            // The tag stays set so continueI can highlight the same row again.
            mPlayer.pause();
            setAdapterCurUrl(null);
        }
    }
    
    private void continueI() {
        if (mPlayer != null) {
            mPlayer.continuePlay();
            if (mPlayItemTag != null) {
                setAdapterCurUrl((String)mPlayItemTag);
            }
        }
    }
    
    private void stop() {
        if (mPlayer != null) {
            mPlayer.stop();
        }
    }
    
    private Handler mProgressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // What 1 shows and 2 hides the main spinner; because both pass through the queue, they
            // take effect in the order they were posted.
            if (msg != null) {
                ProgressBar localProgressBar = (ProgressBar)FragmentCrbtDiy.this.mMainLayout.findViewById(R.id.pb_main);
                if (localProgressBar != null) {
                    if (msg.what == 1) {
                        localProgressBar.setVisibility(View.VISIBLE);
                    } else if (msg.what == 2) {
                        localProgressBar.setVisibility(View.GONE);
                    }
                }
            }
        }
    };
    
    private void showProgress() {
        if (this.mProgressHandler != null) {
            Message localMessage = Message.obtain();
            if (localMessage != null) {
                localMessage.what = 1;
                this.mProgressHandler.sendMessage(localMessage);
            }
        }
    }
    
    private void hideProgress() {
        if (this.mProgressHandler != null) {
            Message localMessage = Message.obtain();
            if (localMessage != null) {
                localMessage.what = 2;
                this.mProgressHandler.sendMessage(localMessage);
            }
        }
    }
//-------------------------http-------------------
    
    @Override
    public void onFLoaded(Bitmap loadedImage, Object tag) {

    }

    @Override
    public void onFHttpRespondContent(int what, int status, String content, Header[] headers, Object tag) {
        // The shared progress view is hidden for every reply before branching on the request code.
        CommonUI.hideProgressView();
        if (61 == what) {
            // Bound-list reply; a parse error or non-zero result ends the chain with an error
            // toast.
            QueryBoundListResponsePackage rsp = new QueryBoundListResponsePackage();
            int result = JSONParser.parse(content, rsp);
            if (result == 0 && rsp.result == 0) {
                refreshBoundList(rsp.m_userBoundList);
            } else {
                AppTools.showTost("设置彩铃出现异常，请稍后再试");
            }
        } else if (134 == what) {
            // Basic-service status: 0 active, 1 not, anything else a toast. The decision waits
            // until the DIY answer is in: both active uploads, only DIY missing shows dialog 2,
            // only basic missing shows dialog 1, neither shows dialog 0.
            mIsCrbtUserBack = true;
            GeneralResponse rsp = new GeneralResponse();
            JSONParser.parse(content, rsp);
            if (rsp.result == 0) {
                mIsCrbtUser = true;
                if (mIsCrbtDIYBack) {
                    if (mIsCrbtDIY) {
                        if (mCurUnit != null) {
                            String userID = Home.getInstance(mAct).getHomeModel().getUserId();
                            uploadUserCrbt(userID, 2, mCurUnit.getmSongname(), mBindPhone, "00", mCurUnit.getmMediaCode(), mCurUnit.getmLocalPath());
                        } else {
                            AppTools.showTost("开通彩铃业务失败,请稍后再试");
                        }
                    } else {
                        showCrbtDialog(2);
                    }
                }
            } else if (rsp.result == 1) {
                mIsCrbtUser = false;
                if (mIsCrbtDIYBack) {
                    if (mIsCrbtDIY) {
                        showCrbtDialog(1);
                    } else {
                        showCrbtDialog(0);
                    }
                }

            } else {
                AppTools.showTost("彩铃业务查询失败,请稍后再试");
            }
        } else if (what == 79) {//查询是否开通铃音DIY
            // DIY status, mirroring the 134 branch with the roles swapped, so the same outcome
            // comes out whichever reply arrives last.
            mIsCrbtDIYBack = true;
            QueryUserIsCrbtedResponsePackage rsp = new QueryUserIsCrbtedResponsePackage();
            JSONParser.parse(content, rsp);
            if (rsp.result == 0) {
                mIsCrbtDIY = true;
                if (mIsCrbtUserBack) {
                    if (mIsCrbtUser) {
                        if (mCurUnit != null) {
                            String userID = Home.getInstance(mAct).getHomeModel().getUserId();
                            uploadUserCrbt(userID, 2, mCurUnit.getmSongname(), mBindPhone, "00", mCurUnit.getmMediaCode(), mCurUnit.getmLocalPath());
                        } else {
                            AppTools.showTost("开通彩铃业务失败,请稍后再试");
                        }
                    } else {
                        showCrbtDialog(1);
                    }
                }
            } else if (rsp.result == 1) {
                mIsCrbtDIY = false;
                if (mIsCrbtUserBack) {
                    if (mIsCrbtUser) {
                        showCrbtDialog(2);
                    } else {
                        showCrbtDialog(0);
                    }
                }
            } else {
                AppTools.showTost("彩铃业务查询失败,请稍后再试");
            }
        } else if (what == 15) {
            // Recommended songs: only a successful body replaces the cache. On tab 2 setRecommData
            // runs even after a failure; it hides the spinner and leaves the cached rows in place.
            QuerySongListResponsePackage recommendTopicRsp = new QuerySongListResponsePackage();
            int res = JSONParser.parse(content, recommendTopicRsp);
            if (res == 0 && recommendTopicRsp.result == 0) {
                JsonLocalCache jCache = JsonLocalCache.getInstance();
                jCache.addData("crtb_rec", content);
            } else {
                AppTools.showTost("更新推荐歌曲失败");
            }
            if (mPageType == 2) {
                setRecommData(recommendTopicRsp.m_song_list,false);
            }
        } else if (what == 80) {
            // Opening DIY counts as done on result 0 or 2; the upload follows only when the basic
            // service is already active.
            GeneralResponse rsp = new GeneralResponse();
            JSONParser.parse(content, rsp);
            if (2 == rsp.result||rsp.result==0) {
                mIsCrbtDIY = true;
                if (mIsCrbtUser) {
                    if (mCurUnit != null) {
                        String userID = Home.getInstance(mAct).getHomeModel().getUserId();
                        uploadUserCrbt(userID, 2, mCurUnit.getmSongname(), mBindPhone, "00", mCurUnit.getmMediaCode(), mCurUnit.getmLocalPath());
                    } else {
                        AppTools.showTost("开通彩铃业务失败,请稍后再试");
                    }
                }
            }else {
                AppTools.showTost("开通彩铃业务失败");
            }
        } else if (136 == what) {//订购相关信息
            // After subscribing, the upload runs if DIY is already active; otherwise DIY is opened
            // next and the 80 branch uploads.
            GeneralResponse rsp = new GeneralResponse();
            int error = JSONParser.parse(content, rsp);
            if (error == 0 && rsp.result == 0) { //订购成功
                mIsCrbtUser = true;
                if (mIsCrbtDIY) {

                    if (mCurUnit != null) {
                        String userID = Home.getInstance(mAct).getHomeModel().getUserId();
                        uploadUserCrbt(userID, 2, mCurUnit.getmSongname(), mBindPhone, "00", mCurUnit.getmMediaCode(), mCurUnit.getmLocalPath());
                    } else {
                        AppTools.showTost("开通彩铃业务失败,请稍后再试");
                    }

                } else {
                    String userID = Home.getInstance(mAct).getHomeModel().getUserId();
                    openCrbtDIY(userID,mBindPhone,2,0,0,6);
                }
            } else {
                AppTools.showTost("开通彩铃业务失败,请稍后再试");
            }
        } else if (what == 229) {
			// Works page: each detail's works info is appended. While the returned page code is
			// below the page count the next page is requested and the method returns, so merging
			// waits for the last page. Example: page 1 of 3 asks for 2, then 3; at 3 the merge
			// runs if tab 1 is active, and a failed page merges what was gathered so far.
			QueryWorksDetailListResponsePackage works = new QueryWorksDetailListResponsePackage();
			int result = JSONParser.parse(content, works, false);
			if (result == 0 && works.result == 0) {
				if (mRemoteWorks == null) {
					mRemoteWorks = new ArrayList<WorksInfo>();
				}
				if (works.m_lst_works_detail!=null) {
				    int size = works.m_lst_works_detail.size();
				    for (int i = 0; i < size; i++) {
				        WorksDetail detail = works.m_lst_works_detail.get(i);
				        if (detail != null && detail.m_works_info != null) {
				            mRemoteWorks.add(detail.m_works_info);
				        }
				    }
				    if (works.m_page_response!=null) {
				    	int pageCode = works.m_page_response.m_page_code;
				    	int pageCount = works.m_page_response.m_page_count;
				    	if (pageCode<pageCount) {
				    		pageCode++;
				    		queryRemoteWorksInfo(pageCode);
				    		return;
				    	}
					}
				}
			}
			if (mPageType == 1) {
				progressWorksData();
			}
		}
    }

    @Override
    public void onFException(int what, Exception e, Object tag) {
        // A failed works query still merges local recordings on tab 1; a failed recommended query
        // stays silent because the cached rows remain; any other failure gets a toast.
        CommonUI.hideProgressView();
        if (what == 229) {
        	if (mPageType == 1) {
        		progressWorksData();
        	}
        }else if (what != 15) {
			AppTools.showTost("设置彩铃通信出现异常,请稍后再试");
		}
    }

    @Override
    public void onProgressChange(int position, int total)
    {
      // Reports with a total of 0 or less are skipped.
      if (total > 0) {
        setDialogProgress(position, total);
      }
    }

    @Override
    public void onHttpRespondContent(int what, int status, String content)
    {
      // Upload result: the dialog is closed through hideProgressDialog so the dismiss listener
      // does not stop connections, and success shows the review notice.
      if (what == 82) {
        hideProgressDialog();

        GeneralResponse rsp = new GeneralResponse();
        int result = JSONParser.parse(content, rsp);
        if (result == 0 && rsp.result == 0) {
          initCrbtUploadDialog();
        } else {
          AppTools.showTost(R.string.ack_system_error);
        }
      }
    }

    @Override
    public void onException(int what, Exception e) {
      // Any failure on this channel closes the upload dialog the same way and tells the user to
      // retry.
      hideProgressDialog();
      AppTools.showTost("操作失败,请稍后再试");
    }

}
