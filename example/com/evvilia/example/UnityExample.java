/*
 * One Robolectric test that plays the host engine's side against every plug-in in turn and prints
 * each result instead of asserting it. Map2D is built first, as in the tests' @Before methods, and
 * then the shadow camera, sensor and Wi-Fi services are given state. Each section after that
 * depends on that state being set before the plug-in's init or getter reads it. The map section
 * drives a second activity from the intent Map2D starts. The AR section needs the local check
 * server started before checkAvailability and stopped in finally.
 */
package com.evvilia.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.amap.api.location.AMapLocation;
import com.evvilia.flashlight.BackCamera;
import com.evvilia.flashlight.LightManager;
import com.evvilia.maputils.Map2D;
import com.evvilia.maputils.MapActivity;
import com.evvilia.maputils.R;
import com.evvilia.sensor.SensorUtils;
import com.evvilia.sinwaveplay.SinWavePlay;
import com.evvilia.stubs.ArCheckServer;
import com.huawei.hiar.HuaweiArApkBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Constructor;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Does Unity's part, and no more: starts Map2D as Unity's activity, gives the device stand-ins
 * some state and calls each plug-in as a Unity script would, printing what it returns.
 * Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BackCamera.ShadowCameraDevice.class)
public class UnityExample {

    @Test
    public void run() throws Exception {
        // setup() runs create, start and resume, so Map2D is the resumed activity before any
        // plug-in object exists.
        Map2D unity = Robolectric.buildActivity(Map2D.class).setup().get();
        Application app = RuntimeEnvironment.getApplication();

        // Device state: a back camera with a flash, two sensors and a Wi-Fi connection.
        BackCamera.add(app, true);
        // LightManagerTest shows that a denied permission ends in a toast and the torch staying
        // off, so the grant must come before lightsOn.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Sensors are added before SensorUtils.init runs; SensorUtilsTest shows that with none
        // added both readings stay 0.
        ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        Sensor temperature = ShadowSensor.newInstance(Sensor.TYPE_AMBIENT_TEMPERATURE);
        Sensor humidity = ShadowSensor.newInstance(Sensor.TYPE_RELATIVE_HUMIDITY);
        sensors.addSensor(temperature);
        sensors.addSensor(humidity);
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        // These two values, -57 and 5180, are what the wifisignal getters print below in dBm and
        // MHz.
        shadowOf(wifi).setRssi(-57);
        shadowOf(wifi).setFrequency(5180);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);

        // Torch: Unity's JNI builds it with the no-argument constructor.
        Constructor<LightManager> constructor = LightManager.class.getDeclaredConstructor();
        // setAccessible lets newInstance call the no-argument constructor even if it is not
        // public.
        constructor.setAccessible(true);
        LightManager light = constructor.newInstance();
        System.out.println("LightManager.init() = " + light.init()
                + ", isSupportFlash() = " + light.isSupportFlash());
        light.lightsOn();
        // ShadowCameraDevice sends session callbacks to the main looper when no handler is given,
        // and they run only when that looper is idled, so this must come before isTurnOnFlash is
        // read.
        ShadowLooper.idleMainLooper();
        System.out.println("lightsOn():  isTurnOnFlash() = " + light.isTurnOnFlash());
        light.lightsOff();
        System.out.println("lightsOff(): isTurnOnFlash() = " + light.isTurnOnFlash());

        SensorUtils sensorUtils = new SensorUtils();
        sensorUtils.init();
        // Each event goes only to that sensor's listeners and carries one value, 23.5 and 41,
        // which the getters below should print.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(temperature, new float[] {23.5f}).build(), temperature);
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(humidity, new float[] {41f}).build(), humidity);
        System.out.println("SensorUtils: getTemperature() = " + sensorUtils.getTemperature()
                + ", getHumidity() = " + sensorUtils.getHumidity());
        // SensorUtilsTest checks that destroy leaves the shadow manager with no listeners.
        sensorUtils.destroy();

        SinWavePlay tone = new SinWavePlay();
        // The listener is added before Play so it sees the bytes written; it prints the length and
        // three samples 25 bytes apart, masked with 0xff so they print as 0 to 255.
        ShadowAudioTrack.addAudioDataListener((track, audio, format) -> System.out.println(
                "SinWavePlay.Play(440): " + audio.length + " bytes written, first samples "
                        + (audio[0] & 0xff) + " " + (audio[25] & 0xff) + " " + (audio[50] & 0xff)));
        tone.Play(440);
        tone.Stop();
        System.out.println("SinWavePlay: GetMinFrequency() = " + tone.GetMinFrequency()
                + ", GetMaxFrequency() = " + tone.GetMaxFrequency());

        // Built with new, not through an activity controller; its getters read the connection info
        // set on the shadow WifiManager above.
        com.evvilia.wifisignal.MainActivity wifiSignal = new com.evvilia.wifisignal.MainActivity();
        System.out.println("wifisignal: GetRssi() = " + wifiSignal.GetRssi()
                + " dBm, GetFrequency() = " + wifiSignal.GetFrequency() + " MHz");

        // Map: open it from Unity, follow three fixes, add a point at each, then OK and Back.
        unity.OpenMapActivity();
        // Robolectric only records the intent that OpenMapActivity starts, so MapActivity is built
        // from getNextStartedActivity here.
        MapActivity map = Robolectric.buildActivity(MapActivity.class,
                shadowOf(unity).getNextStartedActivity()).setup().get();
        // The fixes step 0.001 degrees east and then 0.001 degrees north from 39.9 N 116.4 E,
        // giving three corners of a right triangle.
        double[][] fixes = {{39.9000, 116.4000}, {39.9000, 116.4010}, {39.9010, 116.4010}};
        for (double[] fix : fixes) {
            Location location = new Location("gps");
            location.setLatitude(fix[0]);
            location.setLongitude(fix[1]);
            location.setAccuracy(10);
            // Each fix must arrive before its tap on mLocation, because MapActivityTest shows that
            // a tap without a fix adds no point.
            map.onLocationChanged(new AMapLocation(location));
            map.findViewById(R.id.mLocation).performClick();
            System.out.println("MapActivity: point added at " + fix[0] + ", " + fix[1]);
        }
        // Clearing the log leaves only what the OK tap sends under the UnityPlayer tag.
        ShadowLog.clear();
        map.findViewById(R.id.mOk).performClick();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
            System.out.println("UnitySendMessage " + item.msg);
        }
        map.findViewById(R.id.mBack).performClick();
        // MapActivityTest expects Back to finish the activity, so this prints true.
        System.out.println("Back: MapActivity finishing = " + map.isFinishing());

        // AR availability: the server replacement on 127.0.0.1 answers from these tables.
        Locale.setDefault(Locale.CHINA);
        ArCheckServer server = new ArCheckServer(
                Map.of("CN", "http://127.0.0.1:" + ArCheckServer.PORT), List.of(android.os.Build.MODEL));
        server.start();
        try {
            BlockingQueue<HuaweiArApkBase.ARAvailability> result = new ArrayBlockingQueue<>(1);
            // The callback runs on the checker's background thread, so the one-slot queue hands
            // the value over, and poll waits up to 10 seconds and yields null on timeout.
            HuaweiArApkBase.checkAvailability(unity, result::add);
            System.out.println("HuaweiArApkBase.checkAvailability (country CN, model "
                    + android.os.Build.MODEL + ") = " + result.poll(10, TimeUnit.SECONDS));
        } finally {
            // finally stops the server even when poll is interrupted.
            server.stop();
        }
    }
}
