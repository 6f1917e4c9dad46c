/*
 * Makes a single Baidu location request by network and turns the reported province name into a
 * two-digit code, delivered through CallBack. Construction registers the listener; getProvince
 * sets the options and starts the client. The listener reports once and then stops the client and
 * drops it, so each instance serves one request.
 */
package com.torrono.imusic.kalaok.util;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class ObtainProvince {
	private LocationClient mLocationClient = null;
	private MyLocationListenner listener;
	private CallBack mCallBack;
	private Context mContext;
	
	
	
	/**
	 * Receives either a code such as 05 or the literal string null on failure.
	 */
	public interface CallBack{
		public void callBack(Object...objects);
	}
	
	 /**
	 * Listener for receive location
	 */
	private class MyLocationListenner implements BDLocationListener{

		@Override
		public void onReceiveLocation(BDLocation location) {
			
			if(location == null){
				mCallBack.callBack("null");
			}else{
				String province = location.getProvince();
				if(province == null){
					mCallBack.callBack("null");
				}else{
					// Tries string resources province_00 through province_35 and reports the first
					// whose text occurs within the province name; index 7 becomes 07 and index 12
					// stays 12. Missing resources are skipped, and when none match the callback is
					// not called.
					for (int i = 0; i < 36; i++) {
						String identifier;
						if(i > 9){
							identifier = "province_"+i;
						}else{
							identifier = "province_0"+i;
						}
						int identifierValue = mContext.getResources().getIdentifier(identifier, "string", mContext.getPackageName());
						if(identifierValue != 0){
							String result = mContext.getString(identifierValue);
							if(province.contains(result)){
								String code = i>9?i+"":"0"+i;
								mCallBack.callBack(code);
								break;
							}
						}
					}
				}
			}
			
			// Stopping and clearing the client after one result means getProvince cannot be called
			// again on this instance.
			mLocationClient.stop();
			mLocationClient = null;
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
			mCallBack.callBack("null");
			mLocationClient.stop();
			mLocationClient = null;
		}
	}
	
	
	public ObtainProvince(Context con,CallBack back){
		this.mContext = con;
		this.mCallBack = back;
		
		mLocationClient = new LocationClient( mContext );
		listener = new MyLocationListenner();
		mLocationClient.registerLocationListener( listener );
	}
	
	public void getProvince(){
		 try{
       	 LocationClientOption option = new LocationClientOption();
            option.setOpenGps(false);// 不使用GPS定位
            option.setCoorType("bd09ll");// 设置坐标类型,此处选择不同的坐标类型后返回的定位结果中的x y 差别很大
            // gcj02 国测局加密经纬度坐标
            // bd09ll
            // 百度加密经纬度坐标
            // bd09
            // 百度加密墨卡托坐标
            option.setServiceName("com.baidu.location.service_v2.9");
            //service 设置定位服务的名字
            option.setPoiExtraInfo(true);
            option.setAddrType("all");
            option.setScanSpan(0); // 没有启用
            option.setPriority(LocationClientOption.NetWorkFirst); // 设置网络优先
            option.setPoiNumber(10); // 最多返回POI个数
            option.disableCache(true); // 禁止启用缓存定位
            mLocationClient.setLocOption(option);
           mLocationClient.start();
       }catch(Exception e){
           e.printStackTrace();
       }
	}
}
