/*
 * Checks that MainActivity reports the RSSI and frequency of the current Wi-Fi connection. The
 * test sets a connection on Robolectric's shadow WifiManager, reads it back, then changes it and
 * reads again through the same instance, which shows that no value is kept between calls.
 */
package com.evvilia.wifisignal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.evvilia.maputils.Map2D;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Replaces the connection info on the application's WifiManager shadow. Rssi is in dBm and
     * frequency in MHz, as WifiInfo defines them.
     */
    private static void connect(int rssi, int frequency) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setRssi(rssi);
        shadowOf(info).setFrequency(frequency);
        shadowOf((WifiManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    @Test
    public void readsRssiAndFrequencyOfTheConnection() {
        // Map2D goes through its full setup lifecycle first, while MainActivity is only made with
        // new and never gets an activity lifecycle.
        Robolectric.buildActivity(Map2D.class).setup();
        connect(-63, 2437);
        MainActivity wifi = new MainActivity();
        assertEquals(-63, wifi.GetRssi());
        assertEquals(2437, wifi.GetFrequency());

        // Each call reads the connection as it is then.
        connect(-71, 5180);
        assertEquals(-71, wifi.GetRssi());
        assertEquals(5180, wifi.GetFrequency());
    }
}
