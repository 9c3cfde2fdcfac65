/*
 * Reads ambient temperature and relative humidity for an Android app hosted by Unity. getActivity
 * pulls the current activity from UnityPlayer by reflection and caches it and its application
 * context. init then registers one listener for each of these sensors the device has, and each
 * listener stores its latest reading in a field that a getter returns. destroy unregisters both
 * listeners.
 */
package com.evvilia.sensor;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import java.lang.reflect.Field;

public class SensorUtils {
	private SensorManager mSensorManager;
	private SensorEventListener mTempListener;
	private SensorEventListener mHumiListener;

	private float mTemperature = 0f;
	private float mHumidity = 0f;
	
	// cache some variables
    private Activity _unityActivity = null;
    private Context _unityContext = null;

    /**
     * currentActivity is read as a static field, so the argument to get is ignored; if any
     * reflection step fails, the exception is swallowed and both cached fields stay null.
     */
    private Activity getActivity() {
        if(_unityActivity == null) {
            try {
                Class<?> upClass = Class.forName("com.unity3d.player.UnityPlayer");
                Field upField = upClass.getDeclaredField("currentActivity");
                _unityActivity = (Activity)upField.get(upClass);
                _unityContext = _unityActivity.getApplicationContext();
            } catch (ClassNotFoundException e) {
            } catch (IllegalAccessException e) {
            } catch (NoSuchFieldException e) {
            }
        }

        return _unityActivity;
    }

	/**
	 * Must run before destroy, which uses mSensorManager; a sensor the device lacks leaves its
	 * listener null and its getter at 0.
	 */
	public void init() {
		getActivity();
		if (mSensorManager == null)
			mSensorManager = (SensorManager) _unityContext
					.getSystemService(Context.SENSOR_SERVICE);
		Sensor tSensor = mSensorManager
				.getDefaultSensor(Sensor.TYPE_AMBIENT_TEMPERATURE);
		if (tSensor != null) {
			mTempListener = new SensorEventListener() {
				public void onSensorChanged(SensorEvent event) {
					float celsius = event.values[0];
					Log.i("SensorUtils", "Temperature: " + celsius);
					mTemperature = celsius;
				}

				public void onAccuracyChanged(Sensor sensor, int accuracy) {
				}
			};
			mSensorManager.registerListener(mTempListener, tSensor, SensorManager.SENSOR_DELAY_NORMAL);
		}

		Sensor hSensor = mSensorManager
				.getDefaultSensor(Sensor.TYPE_RELATIVE_HUMIDITY);
		if (hSensor != null) {
			mHumiListener = new SensorEventListener() {
				public void onSensorChanged(SensorEvent event) {
					float value = event.values[0];
					Log.i("SensorUtils", "Relative Humidity: " + value);
					mHumidity = value;
				}

				public void onAccuracyChanged(Sensor sensor, int accuracy) {
				}
			};
			mSensorManager.registerListener(mHumiListener, hSensor, SensorManager.SENSOR_DELAY_NORMAL);
		}
	};
	
	/**
	 * Returns 0 until the first temperature event arrives, then the most recent reading in degrees
	 * Celsius.
	 */
	public float getTemperature() {
		return mTemperature;
	}
	
	public float getHumidity() {
		return mHumidity;
	}
	
	public void destroy() {
		mSensorManager.unregisterListener(mTempListener);
		mSensorManager.unregisterListener(mHumiListener);
	}
};
