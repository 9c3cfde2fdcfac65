/*
 * Robolectric tests of SensorUtils. Map2D is set up before each test, sensors are added to the
 * shadow SensorManager before init, and readings are pushed in through send.
 */
package com.evvilia.sensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.evvilia.maputils.Map2D;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class SensorUtilsTest {
    private ShadowSensorManager sensors;

    @Before
    public void unityActivity() {
        Robolectric.buildActivity(Map2D.class).setup();
        sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE));
    }

    /**
     * Builds a one-value event and delivers it only to the listeners of that sensor.
     */
    private void send(Sensor sensor, float value) {
        sensors.sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(sensor, new float[] {value}).build(), sensor);
    }

    @Test
    public void readingsFollowEventsAndDestroyUnregisters() {
        Sensor temperature = ShadowSensor.newInstance(Sensor.TYPE_AMBIENT_TEMPERATURE);
        Sensor humidity = ShadowSensor.newInstance(Sensor.TYPE_RELATIVE_HUMIDITY);
        sensors.addSensor(temperature);
        sensors.addSensor(humidity);
        SensorUtils utils = new SensorUtils();
        utils.init();
        send(temperature, 21.5f);
        send(humidity, 48f);
        // A second temperature event replaces the first, so 22 is read, not 21.5.
        send(temperature, 22f);
        assertEquals(22f, utils.getTemperature(), 0f);
        assertEquals(48f, utils.getHumidity(), 0f);

        utils.destroy();
        // The listener list is empty only if destroy unregistered every listener that init added.
        assertTrue(sensors.getListeners().isEmpty());
    }

    @Test
    public void withoutSensorsReadsZero() {
        // No sensors are added, so both getters stay at 0.
        SensorUtils utils = new SensorUtils();
        utils.init();
        assertEquals(0f, utils.getTemperature(), 0f);
        assertEquals(0f, utils.getHumidity(), 0f);
        // destroy is still called when nothing was registered, and the test fails if it throws.
        utils.destroy();
    }
}
