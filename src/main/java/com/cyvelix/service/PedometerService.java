/*
 * Counts steps per day in a background service: onCreate builds a yyyyMMdd key from the GMT+8
 * clock and loads that day's saved count from the "stepCount" preferences. Each shake callback
 * then increments the count and writes it back.
 */
package com.cyvelix.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.text.format.Time;

public class PedometerService extends Service {

	private String dateCount;
	private int countStep = 0;
	private SensorManagerHelper sensorHelper;
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		Time time = new Time("GMT+8"); 
		time.setToNow();
		int year = time.year;
		int month = time.month+1;
		int day = time.monthDay;
		// Zero-padding keeps month and day at two digits, so month 3, day 5 becomes "0305".
		dateCount = String.valueOf(year)+String.format("%02d", month)+String.format("%02d", day);
		System.out.println("ddd"+dateCount);
		SharedPreferences sharedPreference = getSharedPreferences("stepCount", Context.MODE_PRIVATE);
		// A key that isn't stored yet yields 0, so a new day starts from zero.
		countStep = sharedPreference.getInt(dateCount, 0);
		sensorHelper = new SensorManagerHelper(this);
		sensorHelper.setOnShakeListener(new SensorManagerHelper.OnShakeListener() {
			
			@Override
			public void onShake() {
				countStep ++;
				System.out.println(countStep+"");
				SharedPreferences sharedPreference = getSharedPreferences("stepCount", Context.MODE_PRIVATE);
				SharedPreferences.Editor localEditor = sharedPreference.edit();
				// dateCount is fixed in onCreate, so steps taken after midnight still count toward
				// the start day while the service runs.
				localEditor.putInt(dateCount, countStep);
				localEditor.commit();
			}
		});
	}

	@Override
	public void onDestroy() {
		sensorHelper.stop();
		super.onDestroy();
	}
	

}
