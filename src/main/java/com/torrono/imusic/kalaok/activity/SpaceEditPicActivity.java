/*
 * Shows one user's pictures in a full-width swipeable pager and, when the viewer owns them, lets
 * them set the shown picture as their head image or space background, or delete it. The first
 * onResume after onCreate reads the intent extras, binds the click handlers, sets up the views and
 * asks the server for the "head" picture list. The reply reaches onHttpRespondContent, which
 * dispatches on the request code to refreshPictureList or to the delete, head and background
 * handlers. mPics maps pager positions to pictures and is shared by the page-change, click and
 * reply code. mPicInfo remembers the picture behind the last request, so the reply handler can
 * update the cached user model.
 */
package com.torrono.imusic.kalaok.activity;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrono.imusic.kalaok.application.MyReSources;
import com.torrono.imusic.kalaok.comm.GeneralResponse;
import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.comm.ModifyUserRequestPackage;
import com.torrono.imusic.kalaok.comm.OnHttpResponseListener;
import com.torrono.imusic.kalaok.comm.QueryPictureListResponsePackage;
import com.torrono.imusic.kalaok.controller.AppTools;
import com.torrono.imusic.kalaok.model.PictureInfo;
import com.torrono.imusic.kalaok.model.UserInfo;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.util.Home;
import com.torrono.imusic.kalaok.view.AutoScrollView;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;

public class SpaceEditPicActivity extends BaseActivity implements OnHttpResponseListener, AutoScrollView.ASVPageChangeListener
{
	/** 用户个人信息中头像URL */
	public final static String USER_IMAGE_TYPE_HEAD = "head";
	/** 用户个人信息中背景图片URL */
	public final static String USER_IMAGE_TYPE_BACKGROUND = "background";
	/**
	 * Set by onCreate and cleared by the first onResume, so setup and the list query run once per
	 * creation rather than on every resume.
	 */
	boolean mIsCreated = false;
	
	private int mScreenWidth;
	private String mUserID;
	private PictureInfo mClickedPic;
	private AutoScrollView mIVP;
	
	/**
	 * Last page reported by the pager; the delete reply uses it to re-key mPics.
	 */
	private int mCurrentPosition;
	/**
	 * Picture targeted by the last delete, head or background request; the head and background
	 * replies copy its URL into the cached UserInfo.
	 */
	private PictureInfo mPicInfo;
	/**
	 * Pager position to picture, filled by refreshPictureList, with keys matching the order of
	 * URLs given to the pager.
	 */
	private HashMap<Integer, PictureInfo> mPics;
	private TextView mTotalPic, mCurPic;
	private RelativeLayout mBottomLayout;
	private ImageView mDeleteImage;
	/**
	 * True while the shown picture is the user's current head or background image; it blocks the
	 * delete click.
	 */
	boolean mIsHeadImage = false;
	private boolean isMyPhotos;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(MyReSources.getIdByName(getApplicationContext(), "layout", "ack_activity_space_home_edit_pic"));
		// 每次创建时候都初始化
		mIsCreated = true;
		
		// Starts false and only becomes true once getBundleParams compares the viewed user ID with
		// the logged-in one.
		isMyPhotos = false;
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		AppTools.setGlobalControlIsLock(true);
		if(mIsCreated == true)
		{
			mIsCreated = false;
			mScreenWidth = AppTools.getScreenWidth(SpaceEditPicActivity.this);
			
			// 初始化业务
			getBundleParams();
			// getBundleParams must run before initView, because initView reads isMyPhotos to show
			// or hide the delete button.
			initListener();
			initView();
			
			queryPictureList(USER_IMAGE_TYPE_HEAD, mUserID);
			
		}
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
	}
	
	@Override
	protected void onDestroy()
	{
		AppTools.setGlobalViewIsLock(false);
		super.onDestroy();
	}
	
	// ///////////////////////////////////////////////////////////////
	protected void initView()
	{
		mDeleteImage = (ImageView) findViewById(R.id.iv_space_edit_pic_delete);
		mTotalPic = (TextView) findViewById(R.id.n_pic_edit_title_03);
		mCurPic = (TextView) findViewById(R.id.n_pic_edit_title_01);
		mBottomLayout = (RelativeLayout) findViewById(R.id.layout_space_edit_pic_btn);
		mBottomLayout.setVisibility(View.GONE);
		
		mIVP = (AutoScrollView) findViewById(R.id.ivp_pictures);
		// 初始化IVP
		if(isMyPhotos){
			
			mDeleteImage.setVisibility(View.VISIBLE);
		}
		else{
			
			mDeleteImage.setVisibility(View.GONE);
		}
		initIVP();
	}
	
	private void initIVP()
	{
		// Width, height and image size all use the screen width, so each picture fills a square as
		// wide as the screen.
		mIVP.setWholeWidth(mScreenWidth);
		mIVP.setWholeHeight(mScreenWidth);
		mIVP.setImageWidth(mScreenWidth);
		mIVP.setImageHeight(mScreenWidth);
		mIVP.setIsRepeat(false);
		mIVP.setAutoScroll(false);
		mIVP.setAbleTouch(true);
		
		mIVP.setIvpPageChangeListener(this);
	}
	
	protected void initListener()
	{
		CommonUI.setViewOnClick(SpaceEditPicActivity.this, R.id.iv_space_account_back, m_allViewOnClickListener);
		CommonUI.setViewOnClick(SpaceEditPicActivity.this, R.id.iv_space_edit_pic_modif, m_allViewOnClickListener);
		CommonUI.setViewOnClick(SpaceEditPicActivity.this, R.id.iv_space_edit_pic_modif_bg, m_allViewOnClickListener);
		CommonUI.setViewOnClick(SpaceEditPicActivity.this, R.id.iv_space_edit_pic_delete, m_allViewOnClickListener);
	}
	
	/**
	 * 获取intent参数
	 */
	protected void getBundleParams()
	{
		Bundle params = getIntent().getExtras();
		if(params != null)
		{
			mUserID = params.getString("key_user_id");
			mClickedPic = (PictureInfo) params.getSerializable("PictureInfo");
			String selfId = Home.getInstance(SpaceEditPicActivity.this).getHomeModel().getUserId();
			// Both IDs are trimmed, so surrounding whitespace does not stop the owner from being
			// recognised.
			isMyPhotos = mUserID.trim().equals(selfId.trim());
		}
	}
	
	protected void queryPictureList(String type, String userID)
	{
		// With no user ID, no request is sent and no progress view is shown.
		if(userID != null)
		{
			CommonUI.showProgressView(this);
			String myID = Home.getInstance(this).getHomeModel().getUserId();
			// The logged-in user's ID goes as the requester, and userID names whose pictures are
			// listed.
			Home.getInstance(this).getHomeInterface().queryPictureList(this, myID, type, userID, this);
		}
	}
	
	protected void refreshPictureList(ArrayList<PictureInfo> picInfoList)
	{
		if(picInfoList != null && picInfoList.size() != 0)
		{
			// The counter starts at 1 because the clicked picture is moved to index 0 below and is
			// shown first.
			mCurPic.setText("1");
			mTotalPic.setText(new StringBuilder().append(picInfoList.size()).toString());
			if(mClickedPic != null)
			{
				if(isMyPhotos){
					
					UserInfo userInfo = Home.getInstance(this).getHomeModel().getUserInfo();
					if(userInfo != null && userInfo.m_logo != null)
					{
						String headURL = userInfo.m_logo;
						// When the owner opened a picture that is already the head or background,
						// the delete button shrinks and is disabled before the pager shows it.
						if(headURL.equals(mClickedPic.m_picture_url) || userInfo.space_background.equals(mClickedPic.m_picture_url))
						{
							Animation anim = AnimationUtils.loadAnimation(this, R.anim.ack_big_to_small);
							anim.setFillAfter(true);
							mDeleteImage.startAnimation(anim);
							mDeleteImage.setClickable(false);
							mIsHeadImage = true;
						}
					}
				}
				for(int i = 0; i < picInfoList.size(); i++)
				{
					// Swaps the clicked picture to the front, e.g. clicked at index 3: slot 0 gets
					// a new PictureInfo with item 3's id and URL, and slot 3 gets the old first
					// item.
					if(picInfoList.get(i).m_picture_url.equals(mClickedPic.m_picture_url))
					{
						PictureInfo tempPictureInfo = picInfoList.get(0);
						PictureInfo nowPictureInfo = new PictureInfo();
						nowPictureInfo.m_picture_id = picInfoList.get(i).m_picture_id;
						nowPictureInfo.m_picture_url = picInfoList.get(i).m_picture_url;
						picInfoList.set(0, nowPictureInfo);
						picInfoList.set(i, tempPictureInfo);
						break;
					}
				}
				
			}
			ArrayList<String> tempList = new ArrayList<String>();
			for(int i = 0; i < picInfoList.size(); i++)
			{
				if(mPics == null)
				{
					mPics = new HashMap<Integer, PictureInfo>();
				}
				PictureInfo info = picInfoList.get(i);
				if(info != null)
				{
					tempList.add(info.m_picture_url);
					// Keys are list indexes, so position 0 holds the clicked picture after the
					// swap.
					mPics.put(i, info);
				}
			}
			
			if(mIVP != null)
			{
				mIVP.setSourceData(tempList);
			}
			if(isMyPhotos){
				
				// The buttons for setting the head or background stay hidden for other users'
				// pictures.
				mBottomLayout.setVisibility(View.VISIBLE);
			}
			return;
		}else{
			
			// An empty or null list shows a different message to the owner than to a visitor.
			String toastContent = "";
			if(isMyPhotos){
				
				toastContent = "您还没有图片信息哦,赶快到个人主页里面点击头像上传靓照吧";
			}
			else{
				
				toastContent = "亲，没有用户没有图片信息~~";
			}
		
			CommonUI.showMessage(SpaceEditPicActivity.this, toastContent);
		}
	}
	
	protected void deletePicture(PictureInfo picture)
	{
		if(picture != null)
		{
			mPicInfo = picture;
			CommonUI.showProgressView(this);
			Home.getInstance(SpaceEditPicActivity.this).getHomeInterface().deletePicture(SpaceEditPicActivity.this, Home.getInstance(SpaceEditPicActivity.this).getHomeModel().getUserId(), picture.m_picture_id, this);
		}
	}
	
	protected void modifyUserInfo(PictureInfo picture)
	{
		if(picture != null)
		{
			// Every other profile field is copied from the cached UserInfo, so the request changes
			// only the logo; without cached user info, nothing is sent.
			UserInfo usrInfo = Home.getInstance(this).getHomeModel().getUserInfo();
			if(usrInfo != null)
			{
				ModifyUserRequestPackage req = new ModifyUserRequestPackage();
				req.m_user_id = usrInfo.m_user_id;
				req.m_new_user_name = usrInfo.m_user_name;
				req.m_new_sex = usrInfo.m_sex;
				req.m_new_nick_name = usrInfo.m_nick_name;
				req.m_new_birth_date = usrInfo.m_birth_date;
				req.m_new_local_city = usrInfo.m_local_city;
				req.m_new_logo = picture.m_picture_url;
				req.m_sign_text = usrInfo.m_sign_text;
				req.m_telephone = usrInfo.m_telephone;
				
				CommonUI.showProgressView(this);
				Home.getInstance(SpaceEditPicActivity.this).getHomeInterface().modifyUserInfo(SpaceEditPicActivity.this, req, this);
			}
		}
	}
	
	private void isHeadView()
	{
		if(mIVP != null)
		{
			int index = mIVP.getCurrentPosition();
			// The pager position is zero-based and the counter one-based, so position 2 shows "3".
			mCurPic.setText("" + (index + 1));
			mTotalPic.setText("" + mIVP.getTotalCount());
			PictureInfo info = mPics.get(index);
			if(info != null)
			{
				UserInfo userInfo = Home.getInstance(this).getHomeModel().getUserInfo();
				if(userInfo != null)
				{
					// The animations run only when the clickable state actually changes, so
					// scrolling between two ordinary pictures does not replay the grow animation.
					if(info.m_picture_url.equals(userInfo.m_logo) || info.m_picture_url.equals(userInfo.space_background))
					{
						if(mDeleteImage.isClickable())
						{
							Animation anim = AnimationUtils.loadAnimation(this, R.anim.ack_big_to_small);
							anim.setFillAfter(true);
							mDeleteImage.startAnimation(anim);
							mDeleteImage.setClickable(false);
							mIsHeadImage = true;
						}
					}
					else
					{
						if(!mDeleteImage.isClickable())
						{
							Animation anim = AnimationUtils.loadAnimation(this, R.anim.ack_small_to_big);
							anim.setFillAfter(true);
							mDeleteImage.startAnimation(anim);
							mDeleteImage.setClickable(true);
						}
						mIsHeadImage = false;
					}
				}
			}
		}
	}
	
	// ///////////////////////////////////////////////////////////////
	@Override
	public void onHttpRespondContent(int what, int status, String content, Header[] headers, Object tag)
	{
		// The progress view is hidden before dispatch, so it closes on both success and parse
		// failure.
		CommonUI.hideProgressView();
		// 查询图片列表
		if(12 == what)
		{
			QueryPictureListResponsePackage rsp = new QueryPictureListResponsePackage();
			int ret = JSONParser.parse(content, rsp);
			// Success needs both a clean parse (0) and a server result of 0; anything else shows
			// the generic system error.
			if(ret == 0 && rsp.result == 0)
			{
				refreshPictureList(rsp.m_picture_list);
			}
			else
			{
				AppTools.showTost(R.string.ack_system_error);
			}
		}
		// 删除图片
		else if(11 == what)
		{
			GeneralResponse rsp = new GeneralResponse();
			int ret = JSONParser.parse(content, rsp);
			if(ret == 0 && rsp.result == 0)
			{
				// The key of the current position is removed and later keys shift down by one to
				// match the pager positions.
				if(mPics != null)
				{
					// Re-keying keeps the map aligned with the pager after a removal, e.g. keys
					// 0..3 with position 1 deleted: key 1 goes, 2 becomes 1 and 3 becomes 2.
					mPics.remove(mCurrentPosition);
					HashMap<Integer, PictureInfo> shifted = new HashMap<Integer, PictureInfo>();
					for(Integer key : mPics.keySet())
					{
						shifted.put(key > mCurrentPosition ? key - 1 : key, mPics.get(key));
					}
					mPics = shifted;
				}
				if(mIVP != null)
				{
					// The pager drops its own current page, so mPics and the pager stay the same
					// length.
					mIVP.deleteCurrentPic();
				}
				
				AppTools.showTost("哎,可惜啦~~");
			}
			else
			{
				AppTools.showTost(R.string.ack_system_error);
			}
		}
		// 修改用户信息（头像）
		else if(4 == what)
		{
			GeneralResponse rsp = new GeneralResponse();
			int ret = JSONParser.parse(content, rsp);
			if(ret == 0 && rsp.result == 0)
			{
				AppTools.showTost("设置成功!");
				// The cached profile is updated locally, so other screens see the new head URL
				// without a new query.
				Home.getInstance(SpaceEditPicActivity.this).getHomeModel().getUserInfo().m_logo = mPicInfo.m_picture_url;
				onBackPressed();
			}
			else
			{
				AppTools.showTost(R.string.ack_system_error);
			}
		}else if(235 == what){
			// 设置空间背景
			System.out.println("-------------------------------setZoneBg_Sussessed!");
			GeneralResponse rsp = new GeneralResponse();
			int ret = JSONParser.parse(content, rsp);
			if(ret == 0 && rsp.result == 0)
			{
				AppTools.showTost("设置成功!");
				// Writes the chosen URL into the cached profile's space_background, so isHeadView
				// and refreshPictureList treat it as protected from deletion.
				Home.getInstance(SpaceEditPicActivity.this).getHomeModel().getUserInfo().space_background = mPicInfo.m_picture_url;
				onBackPressed();
			}
			else
			{
				CommonUI.showMessage(SpaceEditPicActivity.this,getResources().getString(
						R.string.ack_system_error));
			}
		}
	}
	
	@Override
	public void onException(int what, Exception error, Object tag)
	{
		CommonUI.hideProgressView();
		// Any network failure, whatever the request code, closes the progress view and shows the
		// network error.
		AppTools.showTost(R.string.ack_net_error);
	}
	
	@Override
	public void ASVPageScrollStateChanged(int position)
	{
	}
	
	@Override
	public void ASVPageSelected(int position)
	{
		// 记录当前位置，并刷新删除按钮状态
		if(position != mCurrentPosition)
		{
			mCurrentPosition = position;
		}
		
		// Runs even when the position is unchanged, so the counter and delete-button state are
		// refreshed on every selection.
		isHeadView();
	}
	
	/**
	 * One listener serves the back, set-head, set-background and delete buttons and tells them
	 * apart by view ID.
	 */
	protected View.OnClickListener m_allViewOnClickListener = new View.OnClickListener()
	{
		
		@Override
		public void onClick(View v)
		{
			int id = v.getId();
			if(id == R.id.iv_space_account_back)
			{
				SpaceEditPicActivity.this.onBackPressed();
			}
			
			else if(id == R.id.iv_space_edit_pic_modif)
			{
				// 设置头像
				if(mIVP != null)
				{
					int position = mIVP.getCurrentPosition();
					// Looked up by the pager's current position; modifyUserInfo sends nothing if
					// no picture maps to it.
					mPicInfo = mPics.get(position);
					modifyUserInfo(mPicInfo);
				}
			}else if(id == R.id.iv_space_edit_pic_modif_bg){
				// 设置空间背景
				if(mIVP != null)
				{
					int position = mIVP.getCurrentPosition();
					mPicInfo = mPics.get(position);
					
					if(mPicInfo != null){
						String background_picture_url = mPicInfo.m_picture_url;
						// An empty background URL sends no request; unlike the other actions, this
						// path shows no progress view.
						if(!AppTools.isNull(background_picture_url)){
							
							UserInfo userInfo = Home.getInstance(SpaceEditPicActivity.this).getHomeModel().getUserInfo();
							Home.getInstance(SpaceEditPicActivity.this).getHomeInterface().queryChangeZoneBg(SpaceEditPicActivity.this, userInfo.m_user_id, background_picture_url, SpaceEditPicActivity.this);
						}
					}
				}
				
			}
			else if(id == R.id.iv_space_edit_pic_delete)
			{
				// 删除图片
				// 删除的时候如果是头像或者是背景图片则不能删除
				if(mIsHeadImage == false && mIVP != null && mPics != null)
				{
					int position = mIVP.getCurrentPosition();
					mPicInfo = mPics.get(position);
					deletePicture(mPicInfo);
				}
			}
		}
	};
}
