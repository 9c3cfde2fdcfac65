/*
 * Keeps a map marker pointed along the device heading. The constructor finds the orientation
 * sensor, and register and unregister attach or detach this listener. setCurrentMarker chooses the
 * marker, and every reading after that turns it.
 */
package com.evvilia.maputils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.WindowManager;

import com.amap.api.maps2d.model.Marker;

/**
 * Turns the current location marker to the heading that the orientation sensor reports.
 */
public class SensorEventHelper implements SensorEventListener {
    private SensorManager mSensorManager;
    private Sensor mSensor;
    private Context mContext;
    private Marker mMarker;

    public SensorEventHelper(Context context) {
        mContext = context;
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // getDefaultSensor returns null when the device has no orientation sensor.
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
    }

    /**
     * Does nothing on a device without the orientation sensor.
     */
    public void registerSensorListener() {
        mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void unRegisterSensorListener() {
        mSensorManager.unregisterListener(this, mSensor);
    }

    public void setCurrentMarker(Marker marker) {
        mMarker = marker;
    }

    /**
     * values[0] is the azimuth of the device's top, clockwise from north. The screen's rotation
     * (clockwise, in steps of 90) is added to get the heading of the screen's top. AMap turns a
     * marker counter-clockwise, so the marker gets 360 minus the heading.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        // Readings that arrive before setCurrentMarker are dropped.
        if (mMarker == null) {
            return;
        }
        int rotation = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getRotation();
        // getRotation gives 0 to 3. For values[0] = 90 and rotation 1, the heading is (90 + 90) %
        // 360 = 180 and the marker gets 180. With rotation 0 it gets 270, which
        // headingTurnsThePositionMarker expects. A heading of 0 gives 360, not 0.
        float heading = (event.values[0] + rotation * 90) % 360;
        mMarker.setRotateAngle(360 - heading);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
