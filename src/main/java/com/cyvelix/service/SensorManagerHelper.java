/*
 * Turns accelerometer samples into shake callbacks: the constructor registers this listener at
 * game rate, onSensorChanged drops samples closer than 50 ms apart and measures how fast
 * acceleration changed, and stop() unregisters it.
 */
package com.cyvelix.service;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 摇一摇检测：监听加速度传感器，速度超过阈值时回调onShake。
 * Listening starts in the constructor and ends at stop().
 */
public class SensorManagerHelper implements SensorEventListener {

	/** Speed threshold, in m/s² change per 100 ms. */
	private static final int SPEED_THRESHOLD = 30;
	/** Minimum time between two samples, in ms. */
	private static final int UPDATE_INTERVAL = 50;

	private OnShakeListener onShakeListener;
	private float lastX, lastY, lastZ;
	private long lastUpdateTime;
	private final SensorManager sensorManager;

	public interface OnShakeListener {
		public void onShake();
	}

	public SensorManagerHelper(Context context) {
		sensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);
		// With no sensor service or no accelerometer nothing is registered, so onShake is never
		// called.
		Sensor sensor = sensorManager == null ? null : sensorManager
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (sensor != null) {
			sensorManager.registerListener(this, sensor,
					SensorManager.SENSOR_DELAY_GAME);
		}
	}

	public void stop() {
		if (sensorManager != null) {
			sensorManager.unregisterListener(this);
		}
	}

	public void setOnShakeListener(OnShakeListener listener) {
		onShakeListener = listener;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		long currentUpdateTime = System.currentTimeMillis();
		// lastUpdateTime starts at 0, so the first sample's interval is the whole clock value and
		// its speed is near zero; that sample only seeds lastX/Y/Z.
		long timeInterval = currentUpdateTime - lastUpdateTime;
		if (timeInterval < UPDATE_INTERVAL) {
			return;
		}
		lastUpdateTime = currentUpdateTime;
		float x = event.values[0], y = event.values[1], z = event.values[2];
		float deltaX = x - lastX, deltaY = y - lastY, deltaZ = z - lastZ;
		lastX = x;
		lastY = y;
		lastZ = z;
		// Length of the change vector per elapsed ms, scaled to 100 ms: deltas (12, 9, 0) have
		// length 15, and over 50 ms that is 15 / 50 * 100 = 30, which meets the threshold.
		double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ
				* deltaZ) / timeInterval * 100;
		if (speed >= SPEED_THRESHOLD && onShakeListener != null) {
			onShakeListener.onShake();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
