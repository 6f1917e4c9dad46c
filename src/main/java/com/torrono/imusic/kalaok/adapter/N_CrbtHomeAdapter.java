/*
 * Backs a list of locally stored ringtone recordings where each row slides open to reveal upload,
 * set-ringtone, ring-upload and delete actions, and drives the asynchronous chain that uploads a
 * recording as a caller ringback tone. The chain runs through shared fields: uploadRing stores the
 * selected song, then a bound-account query, a phone lookup, subscription checks and an upload
 * each fire a request with this adapter as listener. Every reply lands in onHttpRespondContent,
 * whose branch for the returned request code either shows a dialog or issues the next request.
 * m_phoneNumber, the stored song fields and mIsOpenCrbt carry state between these steps, so later
 * requests depend on earlier ones having run.
 */
package com.torrono.imusic.kalaok.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.torrono.imusic.kalaok.activity.LoginPhoneActivity;
import com.torrono.imusic.kalaok.activity.MainActivity;
import com.torrono.imusic.kalaok.activity.R;
import com.torrono.imusic.kalaok.activity.WorkLocalUploadActivity;
import com.torrono.imusic.kalaok.application.MyReSources;
import com.torrono.imusic.kalaok.comm.FindPhoneFromImsiResponsePackage;
import com.torrono.imusic.kalaok.comm.GeneralResponse;
import com.torrono.imusic.kalaok.comm.HttpComm;
import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.comm.OnHttpPostListener;
import com.torrono.imusic.kalaok.comm.OnHttpResponseListener;
import com.torrono.imusic.kalaok.comm.QueryBoundListResponsePackage;
import com.torrono.imusic.kalaok.comm.QueryUserIsCrbtedResponsePackage;
import com.torrono.imusic.kalaok.comm.RegisteWeiboUserResponsePackage;
import com.torrono.imusic.kalaok.controller.AppTools;
import com.torrono.imusic.kalaok.model.BoundInfo;
import com.torrono.imusic.kalaok.model.CrbtListStorage;
import com.torrono.imusic.kalaok.model.CrbtListStorageUnit;
import com.torrono.imusic.kalaok.model.LoginAccount;
import com.torrono.imusic.kalaok.model.UserInfo;
import com.torrono.imusic.kalaok.util.AppRingManager;
import com.torrono.imusic.kalaok.util.CommonTools;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.util.Home;
import com.torrono.imusic.kalaok.util.MusicPlayer;
import com.torrono.imusic.kalaok.view.N_CustomPopView;
import com.torrono.imusic.kalaok.view.SlideView;

import java.util.ArrayList;

import org.apache.http.Header;

public class N_CrbtHomeAdapter  extends BaseAdapter implements View.OnClickListener,SlideView.OnSlideListener,OnHttpResponseListener,OnHttpPostListener, HttpComm.OnProgressListener{
	private Context m_context;
	private MusicPlayer m_musicPlayer;

    /**
     * Backing rows; may be the very list the caller passed in, so edits here and in the caller's
     * list affect each other until setData or clearData swaps it.
     */
    private ArrayList<CrbtListStorageUnit> m_crbtList;
    private CrbtListStorage m_crbtStorage;
    private AppRingManager m_ringManager;
    private LayoutInflater mInflater;
    private SeletedCallback mSlideCallback;
    private View.OnClickListener mListener;
    /**
     * The one row currently slid open; onSlide shrinks it when another row opens, so at most one
     * row shows its action buttons.
     */
    private SlideView mLastSlideViewWithStatusOn;
    /**
     * m_ringname, m_mediaCode and m_filename are filled by uploadRing and read only when a later
     * reply triggers uploadUserCrbt, so they must be set before the query chain starts.
     */
    private String m_ringname=null;
    private String m_mediaCode=null;
    /**
     * Phone number used by every subscription and upload request; set from the bound list, the
     * IMSI lookup reply or activityQueryIsCrbtUser.
     */
    private String m_phoneNumber;
    private String m_filename;
    /**
     * Set by the reply for request code 134; when the code-79 branch reports result 1, true shows
     * the DIY dialog and false opens the service directly.
     */
    private boolean mIsOpenCrbt = false;
    /**
     * Play/pause button of the row now playing, or null when nothing plays; clickControl compares
     * its tag with the clicked button's tag to decide between stop and switch.
     */
    private View mClickView;
    /**
     * Full-screen upload progress overlay, built lazily by initPopupWindow the first time an
     * upload is about to start.
     */
    private PopupWindow m_popSpecalWindow;
    private N_CustomPopView mCrbtUploadDialog;
    private N_CustomPopView mCrbtBindingDialog;
    private N_CustomPopView mOpenCrbtDialog;
    private N_CustomPopView mOpenDIYDialog;
    private N_CustomPopView mPhoneDialog;
    public N_CrbtHomeAdapter(Context context, ArrayList<CrbtListStorageUnit> lst,
    		MusicPlayer musicPlayer,CrbtListStorage crbtStorage,
    		SeletedCallback slideCallback, View.OnClickListener listener) {
    	m_context = context;
        m_musicPlayer=musicPlayer;
        m_crbtStorage=crbtStorage;
        m_ringManager = new AppRingManager();
        mInflater = LayoutInflater.from(context);
        mSlideCallback = slideCallback;
    	mListener=listener;
    	// A null list becomes an empty one so getCount and getItem never see null.
    	initData(lst);
    }

    private void initData(ArrayList<CrbtListStorageUnit> lst) {
        if (lst == null) {
        	m_crbtList = new ArrayList<CrbtListStorageUnit>();
        } else {
        	m_crbtList = lst;
        }
    }

    public void setData(ArrayList<CrbtListStorageUnit> lst) {
        // A null argument is ignored and keeps the current rows instead of clearing them.
        if (lst != null) {
        	m_crbtList = lst;
            notifyDataSetChanged();
        }
    }
    public void addData(ArrayList<CrbtListStorageUnit> lst) {
        if (lst != null) {
        	// Appends into whatever list is current, which may be the caller's own list.
        	m_crbtList.addAll(lst);
            notifyDataSetChanged();
        }
    }
    
    public void clearData() {
    	// A fresh list is used, so the caller's list keeps its items.
    	m_crbtList = new ArrayList<CrbtListStorageUnit>();
        notifyDataSetChanged();
    }
    
    public void deleteOndeImte(int index,boolean switchPlay) {
        // The callback hears about the row before it is removed, while the index still refers to
        // it.
        mSlideCallback.onTouchItem(index);
        CrbtListStorageUnit unit = (CrbtListStorageUnit) this.getItem(index);
    	if(unit!=null){
    		// The record is removed from storage by its local works id first, then the same object
    		// is removed from the visible list.
    		m_crbtStorage.deleteCrbt(unit.m_local_works_id);
    		m_crbtList.remove(unit);
    		// Stops playback only when the caller says the deleted row was the one playing.
    		if(switchPlay){
    			m_musicPlayer.stop();
    		}
    		notifyDataSetChanged();
    	}
    }

    protected void removeOneData(int position){
	       m_crbtList.remove(position-1);
	       notifyDataSetChanged();
    	}

    protected void removeOneData(CrbtListStorageUnit cl) {
	  m_crbtList.remove(cl);
        notifyDataSetChanged();
    }
    
    public void completePlayToRefresh(){
    	if(mClickView!=null){
    		mClickView.setBackgroundResource(R.drawable.ack_n_crbt_play_s);
    		// Replaces the file name tag with 0 so this button no longer matches any file; the
    		// refresh below rebinds the row and getView puts the file name back.
    		mClickView.setTag(0);
    		mClickView=null;
	        notifyDataSetChanged();
    	}
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return m_crbtList.size();
    }
    @Override
    public CrbtListStorageUnit getItem(int position) {
    	// Positions at or past the end yield null instead of an exception; getView and onClick
    	// rely on this.
    	return position >= m_crbtList.size() ? null : m_crbtList.get(position);
    }
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
    	CrbtListStorageUnit info = getItem(position);
        SlideView slideView = null;
        // No row is built for a position without data.
        if(info == null) {
            slideView = null;
        } else {
            // A recycled view is reused only when it carries a tag, which getView sets to the
            // row's unit on every bind, so any view built here is reusable next time.
            if(view != null && view.getTag() != null) {
                slideView = (SlideView) view;
            } else {
                slideView = new SlideView(this.m_context);
                // 配置左侧的view
                View contentView = mInflater.inflate(MyReSources.getIdByName(this.m_context.getApplicationContext(), "layout", "ack_n_crbt_item"), null);
                // 配置右侧删除的view
                View rightView = mInflater.inflate(MyReSources.getIdByName(this.m_context.getApplicationContext(), "layout", "ack_n_room_second_item"), null);
                // The holder view is built from the second-room item layout, so its upload icon is
                // swapped to the ring image for this list.
                CommonUI.setImageViewSource(rightView, R.id.iv_upload, R.drawable.ack_n_crbt_ring_s);

                slideView.setContentView(contentView);
                slideView.setHolderView(rightView);
                
            }
            ImageView mMore = (ImageView) slideView.findViewById(R.id.iv_more);
            // Row buttons carry their position as an Integer tag; onClick uses it to look up the
            // unit, so stale tags after a removal are refreshed by the notify that follows.
            mMore.setTag(position);
            mMore.setOnClickListener(this);

    		CommonUI.setTextViewString(slideView, R.id.tv_songname, info.m_songname);
    		CommonUI.setTextViewString(slideView, R.id.tv_singername, info.m_singername);

        	ImageView mControl = (ImageView) slideView.findViewById(R.id.iv_control);
        	// The play button is tagged with the audio file path, which clickControl passes to the
        	// player and compares to spot a second tap on the same row.
        	mControl.setTag(info.m_filename);
        	// Play and delete clicks go to the listener supplied by the owner, not to this
        	// adapter's onClick.
        	mControl.setOnClickListener(this.mListener);
        	
        	ImageView mUpLoadLocal = (ImageView) slideView.findViewById(R.id.iv_upload);
        	ImageView mUpLoadRing = (ImageView) slideView.findViewById(R.id.iv_ring);
        	ImageView mDelete = (ImageView) slideView.findViewById(R.id.iv_delete);

        	mUpLoadLocal.setTag(position);
        	mUpLoadLocal.setOnClickListener(this);
        	mUpLoadRing.setTag(position);
        	mUpLoadRing.setOnClickListener(this);
        	mDelete.setTag(position);
        	mDelete.setOnClickListener(this.mListener);
            
            // Tagging the row with its unit marks it as reusable for the recycled-view check
            // above.
            slideView.setTag(info);
            slideView.setOnClickListener(this);
        }
        return slideView;
    }

	@Override
	public void onSlide(View view, int status) {
        // Any other row left open is closed first, whatever the new status of this one.
        if (mLastSlideViewWithStatusOn != null && mLastSlideViewWithStatusOn != view) {
            mLastSlideViewWithStatusOn.shrink();
        }

        // 2: slide view is open
        if (status == 2) {
            // Only the open status is remembered; a row that closes keeps its reference until
            // another opens.
            mLastSlideViewWithStatusOn = (SlideView) view;
        }
	}

    @Override
    public void onClick(View v) {
    	Object obj = v.getTag();
    	// Stays -1 when the tag is not an Integer, for example a row tagged with its unit, and
    	// that -1 is what onTouchItem then receives.
    	int position=-1;
    	CrbtListStorageUnit info=null;
    	if(obj!=null&&obj instanceof Integer){
    		position=(Integer) obj;
	        info = this.getItem(position);
    	}
        int id=v.getId();
        // Every click except the more button first reports the touch; the more button asks the
        // callback to slide its row instead.
        if(id!=R.id.iv_more){
	        mSlideCallback.onTouchItem(position);
        }
    	if(id==R.id.iv_more){
	        mSlideCallback.onSlide(position);
    	}
    	else if(id == R.id.tv_item_btn){
    		Home.getInstance(this.m_context).getHomeView().appShowWindow((Activity) this.m_context,WorkLocalUploadActivity.class);
    	}
        else if(id == R.id.iv_upload){
        	// Both ring actions receive the unit looked up from the tag position, so they need a
        	// button tagged with a valid position.
        	setLocalRing(info);
        }
        else if(id == R.id.iv_ring){
        	uploadRing(info);
        }      
        else if(id == R.id.iv_delete){
        	
        }
        else if(id == R.id.iv_control){
        	clickControl(v);
        }
        else if(obj!=null&&obj instanceof CrbtListStorageUnit){
	    	CrbtListStorageUnit unit=(CrbtListStorageUnit)obj;

    	}
    }
    
   
    private void clickControl(View v) {
    	// The tag must be the file path set in getView; buttons without a tag are ignored.
    	if(v instanceof ImageView){
    		Object obj=v.getTag();
    		if(obj!=null){
    	        // Nothing playing: mark this button as paused-able, pause the app's background
    	        // music service and start this file.
    	        if(mClickView==null){
    	        	mClickView=v;
    	        	v.setBackgroundResource(R.drawable.ack_n_crbt_pause_s);
    	        	AppTools.pauseServiceMusic();
    	             m_musicPlayer.play((String) obj);
    	        }
	           else    {
	        	    Object status= mClickView.getTag();
                  		// Something is playing, so it is stopped before either outcome below.
                  		m_musicPlayer.stop();
                	// Same file tapped again: treat it as stop, reset the icon and clear the
                	// playing button. Example: tapping a.mp3 twice stops it; tapping a.mp3 then
                	// b.mp3 resets a.mp3's icon and plays b.mp3.
                	if(obj.equals(status)){
                             v.setBackgroundResource(R.drawable.ack_n_crbt_play_s);
                             mClickView = null;
                             notifyDataSetChanged();
                    	    }
              	    else{    
            	         // Always true here, as mClickView was checked non-null above; the old
            	         // button's icon is reset before the new file starts.
            	         if(mClickView!=null){
                               mClickView.setBackgroundResource(R.drawable.ack_n_crbt_play_s);
                      	    }
                    	AppTools.pauseServiceMusic();
                    	m_musicPlayer.play((String) obj);
               	        v.setBackgroundResource(R.drawable.ack_n_crbt_pause_s);
               	        mClickView=v;
            	        }
               }
	        }
    		
    	}
    
	}

	/**
	 * Created with the default constructor, so messages run on the thread that built the adapter,
	 * which lets toasts be posted from click handlers without touching the UI directly.
	 */
	Handler m_showMessageHandler = new Handler() {
        public void handleMessage(Message msg) {
        	AppTools.showTost(msg.obj.toString());
        }
	};

	private void setLocalRing(CrbtListStorageUnit unit) {
        // Sets the row's file as the device ringtone; the failure toast only covers a missing
        // manager or context, not failures inside setMyRingtone.
        if(m_ringManager!=null&&m_context!=null)
        {
           m_ringManager.setMyRingtone(m_context, unit.m_filename);
        }
        else
        {
        	Message msg=Message.obtain();
    		msg.obj="设置振铃失败";
    		m_showMessageHandler.sendMessage(msg);
        }
	}
	
	private void uploadRing(CrbtListStorageUnit unit) {
		 m_ringname = unit.m_songname;
		 // The works id is turned into a string to serve as the song code in the final upload
		 // request.
		 m_mediaCode = unit.m_local_works_id +"";
		 m_filename = unit.m_filename;
         // Starts the chain: bound list, then phone lookup or subscription checks, and finally the
         // upload.
         queryAccountBound();
	}
	/**
	 * 查询手机帐号绑定
	 */
	protected void queryAccountBound() {
		if (m_context != null) {

			UserInfo userInfo = Home.getInstance(m_context).getHomeModel()
					.getUserInfo();
			if (userInfo != null) {
				String user_id = userInfo.m_user_id;
				String login_name = userInfo.m_user_name;
				// Nothing is sent and no spinner appears unless both the user id and login name
				// are known.
				if (user_id != null && login_name != null) {
					CommonUI.showProgressView((Activity) m_context);
					Home.getInstance(m_context).getHomeInterface()
							.queryBoundList(m_context, user_id, login_name,
									this);
				}
			}

		}
	}
    public void activityQueryIsCrbtUser(String phone) {
		// A null argument keeps the number already stored, so callers can re-run the check with
		// the last known phone.
		if (phone != null)
			m_phoneNumber = phone;
		if (m_context != null && m_phoneNumber != null) {
			UserInfo userInfo = Home.getInstance(m_context).getHomeModel()
					.getUserInfo();
			if (userInfo != null) {
				String userID = userInfo.m_user_id;
				queryIsCrbtUser(userID, m_phoneNumber);
			}

		}
	}
	/**
	 * Needs m_phoneNumber from an earlier step; without it the request is silently skipped.
	 */
	public void activitySendSubscribeSms() {
		if (m_context != null && m_phoneNumber != null) {
			UserInfo userInfo = Home.getInstance(m_context).getHomeModel()
					.getUserInfo();
			if (userInfo != null) {
				String userID = userInfo.m_user_id;
				sendSubscribeSms(userID, m_phoneNumber);
			}

		}
	}
	/**
	 * randomKey is the verification code the user typed; showOpenCrbtDialog only calls this with
	 * exactly six characters.
	 */
	public void activityOrdingSubscribe(String randomKey) {
		if (m_context != null && m_phoneNumber != null) {
			UserInfo userInfo = Home.getInstance(m_context).getHomeModel()
					.getUserInfo();
			if (userInfo != null) {
				String userID = userInfo.m_user_id;
				ordingSubscribe(userID, m_phoneNumber, randomKey);
			}

		}
	}
	public void activityQueryUserIsDIY() {
		if (m_context != null && m_phoneNumber != null) {
			UserInfo userInfo = Home.getInstance(m_context).getHomeModel()
					.getUserInfo();
			if (userInfo != null) {
				String userID = userInfo.m_user_id;
				// The source type 6 matches the one passed to setUserOpenCrbt later in the chain.
				queryUesrIsDIY(userID, m_phoneNumber, 6);
			}
		}
	}
	protected void queryIsCrbtUser(String userID, String phone) {
		if (userID != null && phone != null && m_context != null) {
			// Each request shows the shared progress view; the five-argument reply handler and
			// both exception handlers hide it.
			CommonUI.showProgressView((Activity) m_context);
			Home.getInstance(m_context).getHomeInterface()
					.queryIsCrbtUser(m_context, userID, phone, this);
		}
	}

	protected void sendSubscribeSms(String userID, String phone) {
		if (userID != null && phone != null && m_context != null) {
			CommonUI.showProgressView((Activity) m_context);
			Home.getInstance(m_context).getHomeInterface()
					.sendSubscribeSms(m_context, userID, phone, this);
		}
	}

	private void ordingSubscribe(String userID, String phone, String randomKey) {
		if (userID != null && phone != null && m_context != null) {
			CommonUI.showProgressView((Activity) m_context);
			Home.getInstance(m_context).getHomeInterface()
					.ordingSubscribe(m_context, userID, phone, randomKey, this);
		}
	}

	/**
	 * 查询用户是否开通彩铃DIY业务
	 */
	protected void queryUesrIsDIY(String userID, String phone, int sourceType) {
		if (userID != null && phone != null && m_context != null) {
			CommonUI.showProgressView((Activity) m_context);
			Home.getInstance(m_context).getHomeInterface()
					.queryUserIsCrbted(m_context, userID, phone, sourceType,
							this);
		}
	}

	/**
	 * 开通彩铃DIY业务
	 */
	private void setUserOpenCrbt(String userID, String phone, int phoneType,
			int subscriberType, int userLevel, int sourceType) {
		if (userID != null && phone != null && m_context != null) {
			CommonUI.showProgressView((Activity) m_context);
			Home.getInstance(m_context)
					.getHomeInterface()
					.setUserOpenCrbt(m_context, userID, phone, phoneType,
							subscriberType, userLevel, sourceType, this);
		}
	}

	/**
	 * 上传文件彩铃接口
	 */
	protected void uploadUserCrbt(String userID,int opDeflt,String ringname,
			String phone, String proviceId, String songCode,String filename) {
			if (userID !=null && phone != null&&filename!=null&&m_context != null) {
				// The overlay is shown here instead of the spinner; it only appears if
				// initPopupWindow ran, which the upload branches ensure.
				showPopWindow();
				Home.getInstance(this.m_context)
				.getHomeInterface()
				.upLoadUserCrbt(m_context, userID,opDeflt,ringname,phone,this,proviceId,songCode, filename,this);
			}
	}

	private void refreshBoundList(ArrayList<BoundInfo> boundList) {
		if (m_context != null) {
			boolean isBound = false;
			int size = boundList.size();
			for (int i = 0; i < size; i++) {
				BoundInfo bound = boundList.get(i);
				// Only entries whose partner is phone_number count; if several match, the last
				// one's uid wins. Example: two such entries with uids A then B leave m_phoneNumber
				// as B.
				if (bound != null
						&& "phone_number".equals(bound.m_partner)) {
					m_phoneNumber = bound.m_uid;
					isBound = true;
				}
			}
			// Without a bound phone the device IMSI is tried for a lookup; with no IMSI the user
			// is told to bind a number.
			if (!isBound) {
				String imsi = CommonTools.getImsi(m_context);
				if (!AppTools.isNull(imsi)) {
					findPhoneFromImsi(imsi);
				} else {
					initCrbtBindingDialog();
				}
			} else {
				String userID = Home.getInstance(m_context).getHomeModel()
						.getUserId();
				// A bound phone goes straight to the subscription check, skipping the IMSI lookup
				// and the confirm dialog.
				if (!AppTools.isNull(userID)
						&& !AppTools.isNull(m_phoneNumber)) {
					queryIsCrbtUser(userID, m_phoneNumber);
				}
			}

		}
	}

	// 根据手机imsi号码查询绑定号码
	private void findPhoneFromImsi(String imsi) {
		if (m_context != null) {
			// The reply arrives in the branch for request code 73, which either asks the user to
			// confirm the found number or to bind one.
			Home.getInstance(m_context).getHomeInterface()
					.findPhoneFromImsi(m_context, imsi, this);
		}
	}
    

    private void initPopupWindow() {
        if(m_context!=null)
        {
	        View popView= (View) LayoutInflater.from(m_context).inflate(MyReSources.getIdByName(m_context.getApplicationContext(), "layout", "ack_activity_progress_dialog"), null);
	
	        // A full-screen, non-focusable but touchable window covers the screen during an
	        // upload, so touches land on the overlay rather than the list beneath it.
	        m_popSpecalWindow=new  PopupWindow(popView,ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT,false);
	        m_popSpecalWindow.setFocusable(false);
	        m_popSpecalWindow.setTouchable(true);
	        CommonUI.setViewBackground(m_popSpecalWindow.getContentView(), R.id.tv_progress, R.drawable.ack_activity_progress_dialog_1);
        }
    }

    private void showPopWindow() 
    {
    	if (m_popSpecalWindow != null&&m_context!=null) {
          // The overlay is anchored to the layout_main view of the hosting activity, so the
          // context must be an Activity containing that view.
          RelativeLayout layoutMain=(RelativeLayout) ((Activity)m_context).findViewById(R.id.layout_main);
	      m_popSpecalWindow.showAtLocation(layoutMain,Gravity.CENTER, 0, 0);

        }
    }
    public void hidePopWindow() {
		if (m_context != null&&m_popSpecalWindow!=null) {
			// Dismissing only when showing lets every error and success path call this freely.
			if(m_popSpecalWindow.isShowing()){
				m_popSpecalWindow.dismiss();
			}
   		}
	}
	 private void changePopWindowProgress(int currentPosition, int total) 
	    {
	    	 if(m_context!=null&&m_popSpecalWindow!=null)
	         {
	              if(m_popSpecalWindow.isShowing()) {
	            	  // Integer percentage of bytes sent; for example 512 of 2048 gives
	            	  // 512*100/2048 = 25, shown as "25 %". Callers must pass a positive total,
	            	  // which onProgressChange checks.
	            	  CommonUI.setTextViewString(m_popSpecalWindow.getContentView(),R.id.tv_progress,currentPosition*100/total+" %");
	              }
	         }
	    }
   private void registeWeiboUser(String accountType, String uuID,String userID,String userName) {
  			String configCode = AppTools.getConfigCode(m_context);
  			String verionCode = CommonTools.getVersionName(m_context);
  			// The province comes from saved preferences and falls back to an empty string if none
  			// was stored.
  			String province = CommonTools.readPreference(
  					"user_province", "", m_context,
  					"config.dat");
  			TelephonyManager tm = (TelephonyManager) m_context
  					.getSystemService(Context.TELEPHONY_SERVICE);
  			// Reading the device id through TelephonyManager requires the phone-state permission
  			// on Android.
  			String devID = tm.getDeviceId();
  			Home.getInstance(m_context).getHomeInterface()
  					.registeWeiboUser(m_context, accountType, uuID,userID, userName,
  							"android_mobile", configCode, verionCode,
  							province, devID, this);
  		
  	}
	private void initCrbtUploadDialog(){
		// A new dialog is built only when none is visible, so repeated replies do not stack
		// duplicate popups.
		if (mCrbtUploadDialog == null || !mCrbtUploadDialog.isShowing()) {
			mCrbtUploadDialog = new N_CustomPopView(m_context, R.style.ack_noTitleDialog);
			mCrbtUploadDialog.setPopType(1);
			mCrbtUploadDialog.setClickListener(new View.OnClickListener() {
						
				@Override
				public void onClick(View view) {
					int id = view.getId();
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
			mCrbtUploadDialog.setHintString(list,1);
			mCrbtUploadDialog.show();
		}
			
			
	}
	private void initCrbtBindingDialog(){
		// Same guard as the upload notice: the binding prompt is never shown twice at once.
		if (mCrbtBindingDialog == null || !mCrbtBindingDialog.isShowing()) {
			mCrbtBindingDialog = new N_CustomPopView(m_context, R.style.ack_noTitleDialog);
			mCrbtBindingDialog.setPopType(2);
			mCrbtBindingDialog.setClickListener(new View.OnClickListener() {
						
				@Override
				public void onClick(View view) {
					int id = view.getId();
					if (id == R.id.iv_cancel) {
						mCrbtBindingDialog.dismiss();
					} else if (id == R.id.tv_sure) {
						// Confirming leads to the phone login screen so the user can bind a
						// number.
						mCrbtBindingDialog.dismiss();
						initToLoginPhoneActivity();
					} else if(id == R.id.tv_cancel){
						mCrbtBindingDialog.dismiss();
					}
				}
			});
		
			mCrbtBindingDialog.setTitleString("彩铃帮助");
			ArrayList<String> list = new ArrayList<String>();
			list.add("请先绑定电信号码，才能使用彩铃功能。");
			mCrbtBindingDialog.setHintString(list,1);
			mCrbtBindingDialog.show();
		}
			
			
	}
	protected void showOpenCrbtDialog() {

		// Unlike the two dialogs above, this one is rebuilt on each call without checking whether
		// a previous one is still showing.
		mOpenCrbtDialog = new N_CustomPopView(m_context, R.style.ack_noTitleDialog);
		mOpenCrbtDialog.setPopType(4);
		mOpenCrbtDialog.setClickListener(new View.OnClickListener() {
					
			@Override
			public void onClick(View view) {
				int id = view.getId();
				if (id == R.id.iv_cancel) {
					mOpenCrbtDialog.dismiss();
				} else if (id == R.id.tv_sure) {
					mOpenCrbtDialog.dismiss();
					String subscribe = mOpenCrbtDialog.getVerifyEditText();
					// The typed code must be non-empty and exactly six characters; anything else
					// only posts a toast through the handler and sends nothing.
					if (subscribe != null && !"".equals(subscribe)) {
						if (subscribe.length() != 6) {
							Message msg = Message.obtain();
							msg.obj = "请输入正确的六位验证码";
							m_showMessageHandler.sendMessage(msg);
						} else {
							activityOrdingSubscribe(subscribe);
						}
					} else {
						Message msg = Message.obtain();
						msg.obj = "输入验证码不能为空";
						m_showMessageHandler.sendMessage(msg);
					}
				} else if(id == R.id.tv_cancel){
					mOpenCrbtDialog.dismiss();
				} else if(id == R.id.tv_get_verify){
					activitySendSubscribeSms();
				}
			}
		});
	
		mOpenCrbtDialog.setTitleString("开通彩铃业务");
		ArrayList<String> list = new ArrayList<String>();
		list.add("您尚未开通彩铃业务，彩铃业务月租费5元/月，彩铃DIY业务费5元/月，是否立即开通？");
		mOpenCrbtDialog.setHintString(list,1);
		mOpenCrbtDialog.show();
	}
	protected void showOpenDIYDialog() {

		mOpenDIYDialog = new N_CustomPopView(m_context, R.style.ack_noTitleDialog);
		mOpenDIYDialog.setPopType(2);
		mOpenDIYDialog.setClickListener(new View.OnClickListener() {
					
			@Override
			public void onClick(View view) {
				int id = view.getId();
				if (id == R.id.iv_cancel) {
					mOpenDIYDialog.dismiss();
				} else if (id == R.id.tv_sure) {
					mOpenDIYDialog.dismiss();
					String userID = Home.getInstance(m_context)
							.getHomeModel().getUserId();
					// Opens the DIY service with fixed type values, sending m_phoneNumber from the
					// earlier steps; the reply is handled in the code-80 branch, which continues
					// to the upload.
					setUserOpenCrbt(userID, m_phoneNumber, 2,
							0, 0, 6);
				} else if(id == R.id.tv_cancel){
					mOpenDIYDialog.dismiss();
				}
			}
		});
	
		mOpenDIYDialog.setTitleString("开通彩铃业务");
		ArrayList<String> list = new ArrayList<String>();
		list.add("您尚未开通彩铃DIY业务，彩铃DIY业务费5元/月，是否立即开通？");
		mOpenDIYDialog.setHintString(list,1);
		mOpenDIYDialog.show();
	}
	private void initToLoginPhoneActivity() {
		if (m_context != null) {
			Bundle bundle = new Bundle();
			// The bundle tells the login screen where to return and to run the ringback check
			// afterwards; it is stored in Home and also passed to the new screen.
			bundle.putString("login_class_go", MainActivity.class.getName());
			bundle.putInt("MENU_KEY", R.drawable.ack_n_menu_7);
			bundle.putInt("check_crbt", 1);
			bundle.putInt("login_phone_type", 2);
			Home.getInstance(m_context).setMenuBundle(bundle);
			Home.getInstance(m_context)
					.getHomeView()
					.appShowWindow((Activity) m_context,
							LoginPhoneActivity.class, bundle);
		}
	}
	/**
	 * Confirms the number found from the IMSI; username and userID are captured for the
	 * registration call made when the user agrees.
	 */
	private void initPhoneDialog(final String username, final String userID, final String password,String phone){
		mPhoneDialog = new N_CustomPopView(m_context, R.style.ack_noTitleDialog);
		mPhoneDialog.setPopType(3);
		mPhoneDialog.setClickListener(new View.OnClickListener() {
					
			@Override
			public void onClick(View view) {
				int id = view.getId();
				if (id == R.id.iv_cancel) {
					mPhoneDialog.dismiss();
				} else if (id == R.id.tv_sure) {
					mPhoneDialog.dismiss();
					// Registers the found number as the account's phone binding; the code-213
					// branch handles the reply and resumes the subscription check.
					registeWeiboUser("phone_number",
							m_phoneNumber, userID, username);
					
				} else if(id == R.id.tv_cancel){
					
					mPhoneDialog.dismiss();
				} else if(id == R.id.tv_other_phone){
					// Choosing another phone drops the found number and sends the user to the
					// phone login screen instead.
					mPhoneDialog.dismiss();
					initToLoginPhoneActivity();
				}
			}
		});
	
		mPhoneDialog.setTitleString("绑定提示");
		ArrayList<String> list = new ArrayList<String>();
		list.add("您当前电话号码为");
		mPhoneDialog.setHintString(list,1);
		mPhoneDialog.setPhoneNumber(phone);
		mPhoneDialog.show();
	}
    @Override
    public void onProgressChange(int current, int total) {
    	// A zero or negative total is skipped, which keeps changePopWindowProgress from dividing
    	// by zero.
    	if(total>0){
    		changePopWindowProgress(current, total);
    	}
    }
	@Override
	public void onHttpRespondContent(int what, int code, String content) {
    	// This shorter callback only handles the upload reply; success hides the overlay and shows
    	// the review notice, any failure shows a generic system error.
    	if(what==82){
    		GeneralResponse rsp = new GeneralResponse();
			int error=JSONParser.parse(content , rsp );
			if(error==0&&rsp.result==0)
			{
				hidePopWindow();
				initCrbtUploadDialog();
			}
			else
			{
				AppTools.showTost(R.string.ack_system_error);
				hidePopWindow();
			}
    	}
	}
    @Override
    public void onException(int what, Exception e) {
    	 // The overlay is hidden before the context check, so it closes even when the rest is
    	 // skipped.
    	 hidePopWindow();
    	if (m_context != null) {
            CommonUI.hideProgressView();
    		AppTools.showTost("操作失败,请稍后再试");
    	}
	}
	/**
	 * Owner hooks: onSlide asks for a row to be slid open, onTouchItem reports which row was
	 * touched, and receives -1 for views not tagged with a position.
	 */
	public interface SeletedCallback {
        void onSlide(int position);
        void onTouchItem(int position);
    }
	@Override
	public void onHttpRespondContent(int what, int code, String content,
			Header[] headers, Object extend) {
		// The spinner is hidden for every reply before branching; a branch that starts another
		// request shows it again.
		CommonUI.hideProgressView();
		if(what==73){
			FindPhoneFromImsiResponsePackage rsp = new FindPhoneFromImsiResponsePackage();
			JSONParser.parse(content, rsp);
			// Any failure along this path, whether a bad result, no number or no login account,
			// ends in the bind-your-phone prompt.
			if (rsp.result != 0) {
				initCrbtBindingDialog();
			} else {
				m_phoneNumber = rsp.phoneNumber;
				if (AppTools.isNull(m_phoneNumber)) {
					initCrbtBindingDialog();
				} else {
					LoginAccount loginAccount = Home
							.getInstance(m_context).getHomeModel()
							.getLoginAccount();
					if (loginAccount == null) {
						initCrbtBindingDialog();
					} else {
						initPhoneDialog(loginAccount.m_userName,
								loginAccount.m_userID,
								loginAccount.m_userPassword, m_phoneNumber);
					}

				}
			}
		}
		else if(what==79){
			QueryUserIsCrbtedResponsePackage rsp = new QueryUserIsCrbtedResponsePackage();
			JSONParser.parse(content, rsp);
			// Result 0 means the service is active, so the overlay is prepared and the stored song
			// is uploaded; result 1 means it is not, and mIsOpenCrbt picks between the DIY dialog
			// and opening it directly.
			if (rsp.result == 0) {
				if(m_popSpecalWindow==null){
					initPopupWindow();
				}
				 showPopWindow();
				String userID=Home.getInstance(m_context).getHomeModel()
						.getUserId();
				// The upload uses fixed opDeflt 2 and province "00" with the song fields stored by
				// uploadRing.
				uploadUserCrbt(userID,2,m_ringname,m_phoneNumber,"00",m_mediaCode, m_filename);
			}else if(1 == rsp.result) {
				if(mIsOpenCrbt) {
					showOpenDIYDialog();
				}else{
					String userID=Home.getInstance(m_context).getHomeModel()
							.getUserId();
					setUserOpenCrbt(userID, m_phoneNumber, 2, 0, 0,6);
				}
			}else{
				AppTools.showTost("操作失败,请稍后再试");
			}
		}
		else if(what==80){
			GeneralResponse rsp = new GeneralResponse();
			JSONParser.parse(content, rsp);
			// Results 0 and 2 are both treated as success and lead to the upload; other results
			// only show a toast.
			if (2 == rsp.result||rsp.result == 0) {
				if(m_popSpecalWindow==null){
					initPopupWindow();
				}
				 showPopWindow();
				String userID=Home.getInstance(m_context).getHomeModel()
						.getUserId();
				uploadUserCrbt(userID,2,m_ringname,m_phoneNumber,"00",m_mediaCode, m_filename);
			}else{
				AppTools.showTost("开通彩铃业务失败");
			}
			
		}else if(what==82){
			GeneralResponse rsp = new GeneralResponse();
			int error=JSONParser.parse(content , rsp );
			// Both the parse status and the server result must be zero; either way the overlay is
			// hidden.
			if(error==0&&rsp.result==0)
			{
				hidePopWindow();
				initCrbtUploadDialog();
			}
			else
			{
				AppTools.showTost("上传彩铃业务失败");
				hidePopWindow();
			}
		}else if(what==213){
			RegisteWeiboUserResponsePackage rsp = new RegisteWeiboUserResponsePackage();
			int error = JSONParser.parse(content, rsp);
			// rsp.result is only checked when parsing reported an error, to tell an already-bound
			// number apart from other failures.
			if(error!=0){
				if(rsp.result==1){
					AppTools.showTost("当前号码已经被绑定，请使用其他号码");
				}else{
					AppTools.showTost("绑定号码失败，请稍后再试");}
			}else{
				UserInfo userInfo = Home.getInstance(m_context)
						.getHomeModel().getUserInfo();
				if (userInfo != null) {
					// On success the number is saved to the cached user info and the login account
					// is marked as bound, so later checks see the binding.
					userInfo.m_telephone = m_phoneNumber;
					Home.getInstance(m_context).getHomeModel().m_user_info=userInfo;
				}
				LoginAccount loginAccount = Home.getInstance(m_context)
						.getHomeModel().getLoginAccount();
				if (loginAccount != null) {
					Home.getInstance(m_context).getHomeModel().m_login_account.m_isBinding=true;
				}
				String userID=Home.getInstance(m_context).getHomeModel()
						.getUserId();
				// Registration restarts the subscription check with the newly bound number.
				queryIsCrbtUser(userID, m_phoneNumber);
			}
		}
		  else if (61 == what) {
			QueryBoundListResponsePackage rsp = new QueryBoundListResponsePackage();
			int error = JSONParser.parse(content, rsp);
			// A successful reply marks the account bound only when the list is non-empty; an empty
			// list still goes to refreshBoundList, which falls back to the IMSI lookup.
			if (error == 0 && rsp.result == 0
					&& rsp.m_userBoundList != null) {
				if (rsp.m_userBoundList != null&&rsp.m_userBoundList.size()>0) {
					LoginAccount loginAccount = Home
							.getInstance(m_context).getHomeModel()
							.getLoginAccount();
					if (loginAccount != null) {
						Home.getInstance(m_context).getHomeModel().m_login_account.m_isBinding=true;
					}
				} 
				refreshBoundList(rsp.m_userBoundList);
			} else {
				// A failed bound-list query takes the same IMSI fallback as an account with no
				// bound phone.
				String imsi = CommonTools.getImsi(m_context);
				if (!AppTools.isNull(imsi)) {
					findPhoneFromImsi(imsi);
				} else {
					initCrbtBindingDialog();
				}
			}
		}
		else if(134==what){
			GeneralResponse generalResponse= new GeneralResponse();
			JSONParser.parse(content,generalResponse);
			if(generalResponse.result== 0){
				// Result 0 records that the base service is on and moves to the DIY query; result
				// 1 records that it is off and offers to subscribe with an SMS code.
				mIsOpenCrbt = true;
				activityQueryUserIsDIY();
			}else if(generalResponse.result== 1){
				mIsOpenCrbt = false;
				showOpenCrbtDialog();
			}else{
				AppTools.showTost("查询彩铃信息失败,请稍后再试");
			}
		}
		else if(135==what){
			GeneralResponse generalResponse= new GeneralResponse();
			int error = JSONParser.parse(content, generalResponse);
			// Only reports whether the verification SMS was sent; the user then types the code
			// into the open dialog.
			if(error==0 &&generalResponse.result == 0){
				AppTools.showTost("验证码已经下发,请留意您绑定的电话号码的短信");
			}else {
				AppTools.showTost("获取验证码信息失败,请尝试重新获取");
			}
		}
		else if(136==what){
			GeneralResponse generalResponse= new GeneralResponse();
			int error=JSONParser.parse(content , generalResponse );
			if(error==0&&generalResponse.result==0)
			{
				// After subscribing, the DIY query runs again; mIsOpenCrbt is still false at this
				// point, so a result of 1 from that query opens DIY directly.
				activityQueryUserIsDIY();
			}
			else
			{
				AppTools.showTost("开通彩铃业务失败,请稍后再试");
			}
		}
	}
	@Override
	public void onException(int what, Exception e, Object extend) {
		// Same cleanup as the shorter exception callback: overlay and spinner are hidden and a
		// retry-later toast is shown.
		hidePopWindow();
		if (m_context != null) {
            CommonUI.hideProgressView();
    		AppTools.showTost("操作失败,请稍后再试");
    		
		}
	}
	
}
