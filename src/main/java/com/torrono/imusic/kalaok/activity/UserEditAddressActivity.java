/*
 * A two-level region picker: it first lists provinces and, after one is tapped, lists that
 * province's cities in the same ListView and adapter. The mIsProvince flag decides which level the
 * adapter shows and what back does. Province and city maps come from the intent extras, with
 * AddressUtil used when they are missing. A final pick returns the names to the caller with
 * RESULT_OK and closes the screen.
 */
package com.torrono.imusic.kalaok.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.torrono.imusic.kalaok.application.MyReSources;
import com.torrono.imusic.kalaok.controller.AppTools;
import com.torrono.imusic.kalaok.util.AddressUtil;
import com.torrono.imusic.kalaok.util.CommonUI;

import java.util.HashMap;

public class UserEditAddressActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Each key is used twice: on the way in it carries the province or city map, and on the way
	 * out it carries the chosen name as a string.
	 */
	public static final String KEY_ADDRESS_PROVINCE = "key_address_province",
			KEY_ADDRESS_CITY = "key_address_city";
	private LinearLayout mMainLayout;
	/**
	 * true means the list shows provinces; false means it shows mCurCitys, the cities of
	 * mCurProvince.
	 */
	private boolean mIsProvince = true;
	private ListView mAddressList;
	/**省及城市*/
	private HashMap<Integer,String> mProvinces;
	/**
	 * City arrays keyed by the province's list position, the same key space as mProvinces.
	 */
	private HashMap<Integer,String[]> mProAndCitys;
	private AddressUtil mAddressUtil;
	private UserEditAddressAdapter mAdapter;
	private String[] mCurCitys;
	private String mCurProvince;
	private String mCurCity;
	/**
	 * The first visible province row when a province was tapped, so going back can restore the
	 * scroll.
	 */
	private int mFirstPosition;
	/**Is Create this activity?*/
	private boolean mIsCraerte = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMainLayout = (LinearLayout) LayoutInflater.from(this).inflate(MyReSources.getIdByName(getApplicationContext(), "layout", "ack_custom_main"), null);
		setContentView(mMainLayout);
		mIsCraerte = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppTools.hideGlobalControl();
		// The flag is set in onCreate, so setup runs only on the first resume after creation, not
		// on later resumes.
		if(mIsCraerte){
			mIsCraerte = false;
			initData();
			initView();
			initListener();
		}	
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		release();
	}
	
	private void initData(){
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			// These are unchecked casts: the extras must be HashMaps with Integer keys.
			mProvinces = (HashMap<Integer, String>) bundle.get(KEY_ADDRESS_PROVINCE);
			mProAndCitys = (HashMap<Integer, String[]>) bundle.get(KEY_ADDRESS_CITY);
		}
		//如果没有缓存 则重新获取省与城市
		if((mProvinces == null) || (mProvinces.size() == 0)){
			mAddressUtil = AddressUtil.getInstance();
			mProvinces = mAddressUtil.getChinaProvinces();
		}
	}
	
	private void initView(){
		initAddressList();
		if(mMainLayout != null){
			// The list is appended after whatever ack_custom_main already holds, such as its title
			// bar.
			mMainLayout.addView(mAddressList);
		}
		CommonUI.setTextViewString(mMainLayout, R.id.tv_title, "请选择地区");
	}
	
	private void initListener(){
		CommonUI.setViewOnClick(this, R.id.iv_menu, this);
		//initAddressList()已注册
	}
	
	private void release(){
		
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		// In city mode, the menu button does not leave. It goes back to provinces and scrolls so
		// the remembered row is at the top again.
		if (id == R.id.iv_menu) {//退出
			if(mIsProvince){
				onBackPressed();
			}else{
				mIsProvince = true;
				if(mAdapter != null){
					mAdapter.notifyDataSetChanged();
					if(mAddressList != null){
						mAddressList.setSelectionFromTop(mFirstPosition, 0);
					}
				}
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		// Back is always consumed here. Only other keys reach the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(mIsProvince){
				onBackPressed();
			}else{
				mIsProvince = true;
				if(mAdapter != null){
					mAdapter.notifyDataSetChanged();
					if(mAddressList != null){
						mAddressList.setSelectionFromTop(mFirstPosition, 0);
					}
				}
			}
		}else{
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	private void initAddressList() {
		if (mAddressList == null) {
			mAddressList = new ListView(this);
			mAddressList.setCacheColorHint(0);
			mAddressList.setDivider(null);
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.FILL_PARENT,
					AbsListView.LayoutParams.FILL_PARENT);
			mAddressList.setLayoutParams(lp);
			if (mAdapter == null) {
				mAdapter = new UserEditAddressAdapter();
			}
			mAddressList.setAdapter(mAdapter);
			mAddressList.setOnItemClickListener(mAddressItemClickListener);
		}
	}
	
	/**
	 * 地址列表的条目点击事件监听
	 */
	private AdapterView.OnItemClickListener mAddressItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Cities are found by the tapped position, so the province map keys must equal list
			// positions 0 to size-1. For example, tapping row 3 reads the entry keyed 3.
			if (mIsProvince) {
				//选择省 城市
				String[] citys = null;
				if((mProAndCitys != null) && (mProAndCitys.size() > 0)){
					citys = mProAndCitys.get(position);
				}else{
					if(mAddressUtil == null){
						mAddressUtil = AddressUtil.getInstance();
					}
					citys = mAddressUtil.getCitysFromProvince(position);
				}
				if(mAdapter != null){
					mCurProvince = mAdapter.getItem(position);
				}
				// A province with no city list ends the pick at once, returning the province only.
				if (citys == null) {
					finishSelf(mCurProvince, null);
				} else {
					//加载
					if(mAddressList != null){
						// The scroll is saved before the switch, and the city list then opens at
						// its top.
						mFirstPosition = mAddressList.getFirstVisiblePosition();
						mCurCitys = citys;
						if(mAdapter != null){
							mIsProvince = false;
							mAdapter.notifyDataSetChanged();
							mAddressList.setSelectionFromTop(0, 0);
						}
					}
				}
			} else {
				//选择城市 省份
				if(mAdapter != null){
					mCurCity = mAdapter.getItem(position);
				}
				// A city tap returns both names. mCurProvince still holds the province tapped one
				// level up.
				finishSelf(mCurProvince, mCurCity);
			}
		}
	};
	
	/**
	 * 完成并结束自身
	 */
	private void finishSelf(String province, String city) {
		//设置返回数据
		Intent intent = new Intent();
		// Only non-null names are put in the result, so the caller may get the province without a
		// city.
		if (province != null) {
			intent.putExtra(KEY_ADDRESS_PROVINCE, province);
		}
		if(city != null){
			intent.putExtra(KEY_ADDRESS_CITY, city);
		}
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
	
	private class UserEditAddressAdapter extends BaseAdapter{

		public UserEditAddressAdapter() {
			super();
		}

		@Override
		public int getCount() {
			// The count follows the current level: the number of provinces, or the length of the
			// current city array, with 0 when either is null.
			int count = 0;
			if (mIsProvince) {
				if (mProvinces == null) {
					count = 0;
				} else {
					count = mProvinces.size();
				}
			} else {
				if (mCurCitys == null) {
					count = 0;
				} else {
					count = mCurCitys.length;
				}
			}
			return count;
		}

		@Override
		public String getItem(int position) {
			String city = null;
			if (mIsProvince) {
				// The position is used as the map key, and the result is null when the position is
				// out of range.
				if (mProvinces!=null && position < mProvinces.size()) {
					city = mProvinces.get(position);
				}
			} else {
				if (mCurCitys!=null && position < mCurCitys.length) {
					city = mCurCitys[position];
				}
			}
			return city;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view = null;
			String address = getItem(position);
			if(address != null){
				if (null == convertView) {
					convertView = LayoutInflater.from(UserEditAddressActivity.this).inflate(MyReSources.getIdByName(getApplicationContext(), "layout", "ack_user_edit_address_item"), null);
				}
				if (mIsProvince) {
					// The iv_tag marker shows only on province rows, since only provinces open
					// another level.
					CommonUI.setViewVisable(convertView, R.id.iv_tag, true);
				} else {
					CommonUI.setViewVisable(convertView, R.id.iv_tag, false);
				}
				CommonUI.setTextViewString(convertView, R.id.tv_address_name, address);
				view = convertView;
			}
			return view;
		}
		
	}
}
