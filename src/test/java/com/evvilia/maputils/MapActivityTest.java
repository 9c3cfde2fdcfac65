/*
 * Robolectric tests of the area tool opened from Map2D. openMap builds MapActivity from the intent
 * Map2D starts and keeps the controller for lifecycle calls. fix feeds one AMapLocation, tapAt
 * adds a point at that fix, and ok taps OK and returns what was logged under the UnityPlayer tag.
 * The cases are the area of a tapped square, taps without a fix, pause and resume, a new shape
 * after OK, and marker rotation from the orientation sensor.
 */
package com.evvilia.maputils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {
    private Map2D unity;
    /**
     * Set by openMap; the pause and resume test drives the lifecycle through it.
     */
    private ActivityController<MapActivity> controller;

    /** Keeps the last angle a marker is turned to, which AMap's Marker does not tell. */
    @Implements(Marker.class)
    public static class ShadowMarker {
        /**
         * Static, so it is shared by every marker; the heading test sets it to NaN first, so a
         * marker that is never turned fails the assertion.
         */
        static float rotateAngle;

        @Implementation
        protected void setRotateAngle(float angle) {
            rotateAngle = angle;
        }
    }

    @Before
    public void unityActivity() {
        unity = Robolectric.buildActivity(Map2D.class).setup().get();
    }

    private MapActivity openMap() {
        unity.OpenMapActivity();
        Intent started = shadowOf(unity).getNextStartedActivity();
        // Checks that OpenMapActivity targets MapActivity, because Robolectric only records the
        // intent and the activity is built by hand next.
        assertEquals(MapActivity.class.getName(), started.getComponent().getClassName());
        controller = Robolectric.buildActivity(MapActivity.class, started).setup();
        return controller.get();
    }

    private static void fix(MapActivity map, double latitude, double longitude) {
        Location location = new Location("gps");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(15);
        map.onLocationChanged(new AMapLocation(location));
    }

    private static void tapAt(MapActivity map, double latitude, double longitude) {
        fix(map, latitude, longitude);
        map.findViewById(R.id.mLocation).performClick();
    }

    /** Taps OK and returns what reached Unity's "Menu Panel" / "ReceiveMessage". */
    private static String ok(MapActivity map) {
        // Clears earlier log lines so exactly one UnityPlayer entry from this tap is expected.
        ShadowLog.clear();
        map.findViewById(R.id.mOk).performClick();
        List<ShadowLog.LogItem> sent = ShadowLog.getLogsForTag("UnityPlayer");
        assertEquals(1, sent.size());
        String prefix = "Menu Panel/ReceiveMessage: ";
        // The sent message is the assertion text, so a failure shows what was sent.
        assertTrue(sent.get(0).msg, sent.get(0).msg.startsWith(prefix));
        return sent.get(0).msg.substring(prefix.length());
    }

    @Test
    public void measuresTheTappedShapeAndSendsItsArea() {
        MapActivity map = openMap();
        // A square 0.002 degrees on a side near 30 N, tapped in order east, then north, then back
        // west.
        double[][] taps = {{30.000, 120.000}, {30.000, 120.002}, {30.002, 120.002}, {30.002, 120.000}};
        for (double[] tap : taps) {
            tapAt(map, tap[0], tap[1]);
        }
        String area = ok(map);
        // A square of this size is expected in m², not km².
        assertTrue(area, area.endsWith("m²") && !area.endsWith("km²"));
        // The area is of the points turned back into WGS-84, laid flat in metres around 30 N.
        double expected = 0;
        // Shoelace sum in degrees, closing back to the first point through (i + 1) % length. The
        // taps run counter-clockwise with longitude as x, so the sum is positive.
        for (int i = 0; i < taps.length; i++) {
            LatLng p = MapUtils.gcj_To_Gps84(taps[i][0], taps[i][1]);
            LatLng q = MapUtils.gcj_To_Gps84(taps[(i + 1) % taps.length][0], taps[(i + 1) % taps.length][1]);
            expected += (p.longitude * q.latitude - q.longitude * p.latitude) / 2;
        }
        // Turns square degrees into square metres at 111319.49 m per degree, with longitude scaled
        // by cos of the middle latitude 30.001. A side is about 0.002 * 111319.49 = 222.6 m north
        // and 222.6 * cos 30° ≈ 192.8 m east, so about 42,900 m².
        expected *= 111319.49 * 111319.49 * Math.cos(Math.toRadians(30.001));
        // The tolerance is 0.05% of the expected area, about 21 m² for 42,900 m².
        assertEquals(expected, Double.parseDouble(area.replace("m²", "")), expected * 0.0005);

        map.findViewById(R.id.mBack).performClick();
        assertTrue(map.isFinishing());
    }

    @Test
    public void tapsWithoutFixAddNothingAndFewerThanThreePointsSendZero() {
        MapActivity map = openMap();
        // A tap before any fix adds no point, so only the next two taps count, and fewer than
        // three points give 0.
        map.findViewById(R.id.mLocation).performClick();
        tapAt(map, 30.000, 120.000);
        tapAt(map, 30.000, 120.002);
        assertEquals(String.format("%.2fm²", 0.0), ok(map));
    }

    @Test
    public void followsTheLocationAgainAfterPauseAndResume() {
        MapActivity map = openMap();
        // Pausing and resuming must not stop the fixes from reaching the map, so the three taps
        // still give a positive area.
        controller.pause().resume();
        tapAt(map, 30.000, 120.000);
        tapAt(map, 30.000, 120.002);
        tapAt(map, 30.002, 120.002);
        String area = ok(map);
        assertTrue(area, Double.parseDouble(area.replace("m²", "")) > 0);
    }

    @Test
    public void tapAfterOkStartsANewShape() {
        MapActivity map = openMap();
        tapAt(map, 30.000, 120.000);
        tapAt(map, 30.000, 120.002);
        tapAt(map, 30.002, 120.002);
        // OK ends the first triangle, and the next two taps start a new shape rather than
        // extending it, so two points give 0.
        ok(map);
        tapAt(map, 31.000, 121.000);
        tapAt(map, 31.000, 121.001);
        assertEquals(String.format("%.2fm²", 0.0), ok(map));
    }

    /**
     * instrumentedPackages lets Robolectric apply ShadowMarker to AMap's Marker class, which lies
     * outside the Android SDK.
     */
    @Test
    @Config(instrumentedPackages = "com.amap.api.maps2d.model.Marker", shadows = ShadowMarker.class)
    public void headingTurnsThePositionMarker() {
        Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        SensorManager sensorManager = (SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE);
        // The sensor is added before openMap, so it is present when the map registers for
        // orientation readings.
        shadowOf(sensorManager).addSensor(orientation);
        ShadowMarker.rotateAngle = Float.NaN;
        MapActivity map = openMap();
        // The fix comes first because SensorEventHelper drops readings until a marker has been
        // set.
        fix(map, 30.000, 120.000);
        shadowOf(sensorManager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(orientation, new float[] {90f, 0f, 0f}).build(),
                orientation);
        // Azimuth 90 with rotation 0 gives heading 90, and the marker angle is 360 - 90 = 270.
        assertEquals(270f, ShadowMarker.rotateAngle, 0.001f);
    }
}
