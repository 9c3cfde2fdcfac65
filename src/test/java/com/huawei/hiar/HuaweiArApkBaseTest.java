/*
 * Runs HuaweiArApkBase.checkAvailability against a local ArCheckServer on its fixed port. The
 * server's route table gives a config host for some countries, and its config table lists the
 * supported models. Each check sets the default locale to pick the country and waits up to ten
 * seconds for the callback. After each test the server is stopped and the locale restored; tests
 * replace or drop the server to make the route or config step fail.
 */
package com.huawei.hiar;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.evvilia.stubs.ArCheckServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HuaweiArApkBaseTest {
    /**
     * This is returned as the config host for CN, and it is the same local server, so the model
     * query lands there too.
     */
    private static final String CONFIG_HOST = "http://127.0.0.1:" + ArCheckServer.PORT;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Saved so that stopServer can restore the JVM-wide default locale, which check changes.
     */
    private final Locale locale = Locale.getDefault();
    private ArCheckServer server;

    @Before
    public void startServer() throws Exception {
        // CN maps to the local host and DE to an empty host, and this device's Build.MODEL is
        // listed as supported.
        server = new ArCheckServer(Map.of("CN", CONFIG_HOST, "DE", ""),
                List.of(Build.MODEL, "OTHER-MODEL"));
        server.start();
    }

    @After
    public void stopServer() {
        // The server is null when failuresEndInUnknownError has already stopped it.
        if (server != null) {
            server.stop();
        }
        Locale.setDefault(locale);
    }

    private HuaweiArApkBase.ARAvailability check(Locale country) throws Exception {
        Locale.setDefault(country);
        // Holds the single expected result. If the callback never comes, poll returns null after
        // ten seconds and the assertion fails.
        BlockingQueue<HuaweiArApkBase.ARAvailability> result = new ArrayBlockingQueue<>(1);
        HuaweiArApkBase.checkAvailability(app, result::add);
        return result.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void supportedModelIsSupportedAndTheHostIsStored() throws Exception {
        assertEquals(HuaweiArApkBase.ARAvailability.SUPPORTED, check(Locale.CHINA));
        // The host from the route step is stored under the country code in the preferences file
        // named by d.PREFERENCES.
        assertEquals(CONFIG_HOST, app.getSharedPreferences(d.PREFERENCES, Context.MODE_PRIVATE)
                .getString("CN", null));
    }

    @Test
    public void modelNotListedIsUnsupported() throws Exception {
        server.stop();
        // The tables are fixed at construction, so a new server leaves this device's model out.
        // The old server is stopped first so that the new one can bind the same port.
        server = new ArCheckServer(Map.of("FR", CONFIG_HOST), List.of("OTHER-MODEL"));
        server.start();
        assertEquals(HuaweiArApkBase.ARAvailability.UNSUPPORTED, check(Locale.FRANCE));
    }

    @Test
    public void failuresEndInUnknownError() throws Exception {
        // JAPAN is missing from the route table, so the route answers isSuccess "0"; GERMANY maps
        // to an empty host.
        assertEquals(HuaweiArApkBase.ARAvailability.UNKNOWN_ERROR, check(Locale.JAPAN));
        assertEquals(HuaweiArApkBase.ARAvailability.UNKNOWN_ERROR, check(Locale.GERMANY));
        server.stop();
        server = null;
        // With no server running, the route request itself fails.
        assertEquals(HuaweiArApkBase.ARAvailability.UNKNOWN_ERROR, check(Locale.CHINA));
    }
}
