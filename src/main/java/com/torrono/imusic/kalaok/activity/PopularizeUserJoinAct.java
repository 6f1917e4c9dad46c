/*
 * Runs the sign-up form for one promotional event: it collects the user's name, sex, location,
 * phone and avatar and sends them as a join request. initData reads the event fields from the
 * launching intent and starts the province query, and addCentre then builds the form. Every click
 * is routed to onClick. Submitting validates the form through getUserTextInfo and sends a
 * PopularizeUserJoinInfo. Server replies come back through onHttpRespondContent: what 123 carries
 * the join result and what 257 carries the province and city lists, which the address picker needs
 * before it will open.
 */
package com.torrono.imusic.kalaok.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.torrono.imusic.kalaok.application.MyReSources;
import com.torrono.imusic.kalaok.controller.AppTools;
import com.torrono.imusic.kalaok.model.PopularizeUserJoinInfo;
import com.torrono.imusic.kalaok.model.ProvinceUnit;
import com.torrono.imusic.kalaok.model.ProvincesPackage;
import com.torrono.imusic.kalaok.model.ProvincesPackageList;
import com.torrono.imusic.kalaok.model.UserInfo;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.util.Home;
import com.torrono.imusic.kalaok.view.CircleDrawable;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 活动报名
 *
 */
public class PopularizeUserJoinAct extends PopularizeMainAct {
	
	/**
	 * Built on first use in chooseUserIcon and then reused, so the layout is inflated and its
	 * listeners are attached only once.
	 */
	private PopupWindow mPopup;
	/**
	 * Set false when the province query starts and true once it is answered with what 257, whether
	 * by a response or an exception. Tapping the address field does nothing until it is true.
	 */
	private boolean mIsProvincesGeted;
	/**
	 * Null when the user has no logo. loadUserIcon reads it, and getUserTextInfo counts a null
	 * value as a missing avatar.
	 */
	private String iconUrl;
	private String userName;
	/**
	 * Sent to the server as "m" when true and "f" when false.
	 */
	private boolean isBoy;
	/**
	 * Read from the address text view, which onActivityResult fills. It is sent as both
	 * native_place and seat.
	 */
	private String userAddress;
	private String userPhone;
	//活动信息
	private String mActName;
	private String mActCode;
	private String mZoonCode;
	private String mZoonMake;
	private String mDelailsUrl;
	private String mAgreement;
	private CheckBox mCheck;
	/**
	 * Both maps use the same key: the position of a province in the server's array. mProvinces
	 * maps that position to the province name, and mProAndCitys maps it to the city names.
	 */
	private HashMap<Integer, String> mProvinces;
	private HashMap<Integer, String[]> mProAndCitys;
	private TextView mText;
	
	@Override
	protected void initData() {
		super.initData();
		UserInfo user = Home.getInstance(this).getHomeModel().getUserInfo();
		String url = null;
		if(user != null){
			 url = user.m_logo;
		}
		// Keeps iconUrl null rather than empty, so later null checks cover both cases.
		if(AppTools.isNull(url)){
			iconUrl = null;
		}else{
			iconUrl = url;
		}
		Intent intent =  getIntent();
		mActName = intent.getStringExtra("act_name");
		mActCode = intent.getStringExtra("act_code");
		mZoonCode = intent.getStringExtra("zone_code");
		mZoonMake = intent.getStringExtra("zone_make");
		mDelailsUrl = intent.getStringExtra("details_url");
		mAgreement = intent.getStringExtra("act_agreement");
		//query provinces
		queryActivityProvinces();
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppTools.setGlobalControlIsLock(true);
		UserInfo user = Home.getInstance(this).getHomeModel().getUserInfo();
		// Without an uploaded avatar the user cannot sign up, so the screen closes before any form
		// is used.
		if(user == null || user.m_logo == null){
			AppTools.showTost("请先上传头像，然后再来报名哦!");
			finish();
			return;
		}
		
		String url = user.m_logo;
		if(AppTools.isNull(url)){
			iconUrl = null;
		}else{
			iconUrl = url;
			// Reloaded on every resume, so a photo changed in the picker activity shows up when
			// the user returns here.
			loadUserIcon();
		}
	
	}
	@Override
	protected void onPause() {
		super.onPause();
		AppTools.setGlobalViewIsLock(false);
	}
	
	
	@Override
	protected void addTitle() {
		super.addTitle();
		setTitleName(mActName, -1);
		//详情
		setTitleBtnRight(View.VISIBLE, R.string.ack_n_act_details);
	}
	
	@Override
	protected void addTop() {
		//头部图片
		ImageView img = new ImageView(mSelf);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER;//居中
		img.setLayoutParams(lp);
		img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		img.setImageResource(R.drawable.ack_popularize_user_top);
		mTopContainer.addView(img);
		mTopContainer.setPadding(0, 30, 0, 30);
	}
	
	@Override
	protected void addCentre() {
		// Keeps the keyboard closed until the user taps a text field.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		//滚动
		ScrollView scroll = new ScrollView(mSelf);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		scroll.setVerticalScrollBarEnabled(false);
		scroll.setLayoutParams(params);
		//用户信息
		int id = MyReSources.getIdByName(getApplicationContext(), "layout", "ack_layout_popularize_sing_up_for");
		LinearLayout layout = (LinearLayout) LayoutInflater.from(mSelf).inflate(id, null);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		layout.setLayoutParams(lp);
		//click
		layout.findViewById(R.id.popularize_bottom_submit).setOnClickListener(mSelf);
		layout.findViewById(R.id.popularize_bottom_layout_check).setOnClickListener(mSelf);
		//用户选择所在省市
		layout.findViewById(R.id.popularize_user_address).setOnClickListener(mSelf);
		//选中
		mCheck = (CheckBox) layout.findViewById(R.id.popularize_bottom_checkbox);
		// Starts checked; submit refuses to send while it is unchecked.
		mCheck.setChecked(true);
		scroll.addView(layout);
		mCentreContainer.addView(scroll);
		mCentreContainer.setPadding(20, 0, 20, 0);//left, top, right, bottom
		//头像，规约，性别
		ImageView img = (ImageView) layout.findViewById(R.id.popularize_user_icon);
		img.setOnClickListener(mSelf);
		
		//规约
		mText = (TextView) layout.findViewById(R.id.popularize_bottom_details);
		// Each semicolon becomes a line break, so "rule one;rule two" shows on two lines. The
		// act_agreement extra is expected to be present.
		mAgreement = mAgreement.replace(";", "\n");
		mText.setText(mAgreement);
		// Both calls find their views inside mCentreContainer, so they must run after the inflated
		// form has been added to it.
		loadUserIcon();
		initUserSex();
	}
	
	//获取活动的 省份列表
	private void queryActivityProvinces(){
		mIsProvincesGeted = false;
		// The key joins the two codes with a colon, so an act code "A1" and a zone code "Z2" give
		// "A1:Z2". The reply is handled in onHttpRespondContent under what 257.
		Home.getInstance(mSelf).getHomeInterface()
		.querySystemProvince(1,
				mActCode + ":" + mZoonCode, this);
	}
	
	private void initUserSex() {
		RadioGroup group = (RadioGroup) mCentreContainer.findViewById(R.id.popularize_user_sex_group);
		RadioButton btn = (RadioButton) mCentreContainer.findViewById(R.id.popularize_user_sex_boy);
		// Boy is the default, and the listener below keeps isBoy in step with the radio group.
		btn.setChecked(true);
		isBoy = true;
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId == R.id.popularize_user_sex_boy){
					isBoy = true;
				}else if(checkedId == R.id.popularize_user_sex_girl){
					isBoy = false;
				}
			}
		});
	}

	
	private void loadUserIcon(){
		ImageView imgView = (ImageView) mCentreContainer.findViewById(R.id.popularize_user_icon);
		
		if(iconUrl != null){
			AsyncLoadImage loadImage = AsyncLoadImage.getAysncLoadImageInstance(this);
			// This activity is also passed as the load listener. When a bitmap is returned here it
			// is drawn at once; otherwise onLoaded draws it when it arrives.
			Bitmap bitmap = loadImage.load(AppTools.getTagImageUrl(iconUrl,1), iconUrl, 0, 0, this);
			if(bitmap != null) {
				imgView.setImageDrawable(new CircleDrawable(bitmap, getResources().getDimension(R.dimen.ack_big)));
			}
		} 
	}
	
	@Override
	protected void addBottom() {
		super.addBottom();
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// -1 leaves the photo popup alone, 0 shows it and 1 dismisses it. The choice is applied
		// once, after all branches.
		int showPopup = -1;
		int id = v.getId();
		
		if (id == R.id.popularize_user_icon) {
			//设置头像
			showPopup = 0;
		}else if (id == R.id.btnPersonDomainAddPicPhoto) {
			//从相册上传
			if(!Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)){
				AppTools.showTost("您的存储卡目前还没有准备好！");
				return;
			}
			showPopup = 1;
			Bundle bundle = new Bundle();
			bundle.putInt("open_type", 1);
			// Both pick modes pass the same class name and picture type; only open_type differs, 1
			// for the album and 2 for the camera.
			bundle.putString("class_name", N_UZoneAct.class.getName());
			bundle.putInt("pickture_type", 1);
			Home.getInstance(mSelf).getHomeView().appShowWindow(mSelf, SpaceGetPicActivity.class, bundle);
		}  else if (id == R.id.btnPersonDomainAddPicCamera) {
			//从相机上传
			if(!Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)){
				AppTools.showTost("您的存储卡目前还没有准备好！");
				return;
			}
			showPopup = 1;
			Bundle bundle = new Bundle();
			bundle.putInt("open_type", 2);
			bundle.putString("class_name", N_UZoneAct.class.getName());
			bundle.putInt("pickture_type", 1);
			Home.getInstance(mSelf).getHomeView().appShowWindow(mSelf, SpaceGetPicActivity.class, bundle);
		} 
		
		else if (id == R.id.btnPersonDomainAddPicCancel) {
			//取消
			showPopup = 1;
		}else if (id == R.id.popularize_bottom_submit) {
			if(!mCheck.isChecked()) {
				AppTools.showTost("请同意比赛规则");
			}else {
				// Sends nothing when a field is missing; getUserTextInfo has already shown which
				// fields they are.
				if(getUserTextInfo()) {
					CommonUI.showProgressView(mSelf);
					UserInfo userInfo = Home.getInstance(this).getHomeModel().getUserInfo();
					PopularizeUserJoinInfo info = new PopularizeUserJoinInfo();
					info.user_id = userInfo.m_user_id;
					info.name = userName;
					info.sex = isBoy ? "m" : "f";
					info.native_place = userAddress;
					// The one chosen location fills both fields of the request.
					info.seat = userAddress;
					info.phone = userPhone;
					info.activity_code = mActCode;
					info.zone_code = mZoonCode;
					info.activity_make = mZoonMake;
					 
					// The progress view shown above is hidden when the reply arrives under what
					// 123.
					Home.getInstance(this).getHomeInterface().queryUserJoin(mSelf, info, mSelf);
				}
			}
		//详情
		}else if (id == R.id.popularize_title_btn_right) {
			Intent intent = new Intent();
			intent.setClass(mSelf, PopularizeDetailsAct.class);
			intent.putExtra("details_url", mDelailsUrl);
			startActivity(intent);
		}else if (id == R.id.popularize_user_address) {
			//所在地
			if(mIsProvincesGeted){
				Intent intent = new Intent(mSelf, UserEditAddressActivity.class);
				// The lists are attached only when the province query returned any provinces;
				// otherwise the picker opens without them.
				if(mProvinces != null && mProvinces.size() > 0){
					//add data
					Bundle bundle = new Bundle();
					bundle.putSerializable("key_address_province", mProvinces);
					bundle.putSerializable("key_address_city", mProAndCitys);
					intent.putExtras(bundle);
				}
				// Request code 1101 is matched in onActivityResult.
				startActivityForResult(intent, 1101);
			}else{
				AppTools.showTost("正在为您获取报名省市信息，请等待");
			}
		}
		if(showPopup > -1){
			chooseUserIcon(showPopup ==0);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the request code and a non-null result are checked, not resultCode.
		if(requestCode == 1101 && data != null){
			String province = data.getStringExtra("key_address_province");
			String city = data.getStringExtra("key_address_city");
			String address = province;
			if(!AppTools.isNull(city)){
				// Province and city are joined by a space, for example "Hubei" and "Wuhan" give
				// "Hubei Wuhan". A blank city leaves just the province.
				address += (" " + city);
			}
			CommonUI.setTextViewString(this, R.id.popularize_user_address, address);
		}
	}
	
	@Override
	public void onLoaded(Bitmap bitmap, Object tag) {
		if(bitmap != null){
			ImageView imgView = (ImageView) mCentreContainer.findViewById(R.id.popularize_user_icon);
			imgView.setImageDrawable(new CircleDrawable(bitmap, getResources().getDimension(R.dimen.ack_big)));
		}
	}

	@Override
	public void onHttpRespondContent(int what, int redcode, String info,Header[] heards, Object tag) {
		super.onHttpRespondContent(what, redcode, info, heards, tag);
		// Join reply: result 0 returns RESULT_OK to the caller and closes the screen, 1 means the
		// user has already joined, 101 shows an eligibility message and any other value shows a
		// system error. The progress view is hidden before parsing, so it also goes away when the
		// JSON is malformed.
		if(what == 123){
			CommonUI.hideProgressView();
			try {
				JSONObject json = new JSONObject(info);
				int result = json.optInt("result");
				if(result == 0){
					Toast.makeText(mSelf, "亲，报名成功，赶紧去打败您的小伙伴们吧~~", 300).show();
					Intent data = new Intent();
					setResult(Activity.RESULT_OK, data);
					finish();
				}else if(result == 1){
					Toast.makeText(mSelf, "亲，您已经报名该活动~~", 300).show();
				}else if(result == 101){
					Toast.makeText(mSelf, "只有电信用户才能参见此活动！", 300).show();
				}else{
					Toast.makeText(mSelf, R.string.ack_system_error, 300).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else if(what == 257){
			//获取用户所在地
			mIsProvincesGeted = true;
			if(info != null){
				ProvincesPackageList provinces = new ProvincesPackageList(info);
				if(provinces.getmResult() == 0){
					 ProvincesPackage[] pgs = provinces.getmProAndCitys();
					 processProvinces(pgs);
				}
			}
		}
	}
	
	@Override
	public void onException(int what, Exception e, Object tag) {
		super.onException(what, e, tag);
		if(what == 257){
			// A failed province query also opens the address picker, so the form is never stuck
			// waiting.
			mIsProvincesGeted = true;
		}
	}
	
	/**
	 * Fills both maps only when the array is non-empty; otherwise they keep their earlier values.
	 * For three packages where pgs[1] is null, only keys 0 and 2 are added. A null city entry
	 * leaves a null slot in that city array.
	 */
	private void processProvinces(ProvincesPackage[] pgs){
		if(pgs != null && pgs.length > 0){
			mProvinces = new HashMap<Integer, String>();
			mProAndCitys = new HashMap<Integer, String[]>();
			int size = pgs.length;
			for(int i = 0; i < size; i++){
				ProvincesPackage pg = pgs[i];
				if(pg != null){
					if(pg.getmProvinceUnit() != null){
						mProvinces.put(i, pg.getmProvinceUnit().getmName());
					}
					ProvinceUnit[] units = pg.getmCityUnits();
					if(units != null){
						int s = units.length;
						String[] names = new String[s];
						for(int j = 0; j < s; j++){
							ProvinceUnit u = units[j];
							if(u != null){
								names[j] = u.getmName();
							}
						}
						mProAndCitys.put(i, names);
					}
				}
			}
		}
	}
	
	/**
	 * 选择照片
	 * @param show
	 */
	private void chooseUserIcon(boolean show){
		if(mPopup == null){
			int id = MyReSources.getIdByName(getApplicationContext(), "layout", "ack_n_zone_photo_pop");
			LinearLayout layout = (LinearLayout) LayoutInflater.from(mSelf).inflate(id, null);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			layout.setLayoutParams(lp);
			mPopup = new PopupWindow(layout,
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// A background drawable is what lets a focusable PopupWindow close on outside touches
			// and the back key on older Android versions.
			mPopup.setBackgroundDrawable(new BitmapDrawable());
			mPopup.setFocusable(true);
			mPopup.setAnimationStyle(R.style.ack_work_play_anim_style);
			//click
			layout.findViewById(R.id.btnPersonDomainAddPicPhoto).setOnClickListener(mSelf);
			layout.findViewById(R.id.btnPersonDomainAddPicCamera).setOnClickListener(mSelf);
			layout.findViewById(R.id.btnPersonDomainAddPicCancel).setOnClickListener(mSelf);
		}
		
		if(show){
			//显示
			mPopup.showAtLocation(mSelf.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
			// The global control is hidden while the popup is up and shown again when it is
			// dismissed.
			AppTools.hideGlobalControl();
		}else{
			mPopup.dismiss();
			AppTools.showGlobalControl();
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if(mPopup != null && mPopup.isShowing()){
			mPopup.dismiss();
		}
	}
	//获取用户信息
	private boolean getUserTextInfo(){
		boolean result = true;
		String notText = "";
		EditText edit = (EditText) mCentreContainer.findViewById(R.id.popularize_user_name);
		userName = edit.getText().toString().trim();
		if(userName.equals("")){
			notText = "姓名";
		}
		TextView address = (TextView) mCentreContainer.findViewById(R.id.popularize_user_address);
		
		userAddress = address.getText().toString().trim();
		if(userAddress.equals("")){
			notText += ",地址";
		}
		edit = (EditText) mCentreContainer.findViewById(R.id.popularize_user_phone);
		userPhone = edit.getText().toString().trim();
		if(userPhone.equals("")){
			notText += ",电话";
		}
		if(iconUrl == null || iconUrl.equals("")) {
			notText += ",头像";
		}
		if(notText.startsWith(",")) {
			notText = notText.substring(1);
		}
		if(notText != null && !notText.equals("")){
			Toast.makeText(mSelf, "亲," + "你的" + notText + "还没有完善!", 300).show();
		}
		// Returns false when the name, address or phone is blank or iconUrl is null, whatever the
		// toast showed.
		if(userName.equals("") || userAddress.equals("") || userPhone.equals("") || iconUrl == null){
			result = false;
		}
		return result;
	}
	
	@Override
	public void finish() {
		super.finish();
	}
}
