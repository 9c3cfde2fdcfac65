/*
 * Robolectric tests of the torch. Each test sets up Map2D, adds a back camera through
 * BackCamera.add with or without a flash, and sets the CAMERA permission. It then checks
 * isTurnOnFlash after lightsOn, and on failure the toast text. ShadowCameraDevice in @Config lets
 * a session open with a null handler, and idleMainLooper runs the callbacks it posts before the
 * checks.
 */
package com.evvilia.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.evvilia.maputils.Map2D;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BackCamera.ShadowCameraDevice.class)
public class LightManagerTest {
    /**
     * Robolectric gives each test a fresh application, so cameras and permissions set in one test
     * do not carry over.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void unityActivity() {
        // Runs before every test so a resumed activity exists, the same start UnityExample uses.
        Robolectric.buildActivity(Map2D.class).setup();
    }

    /** As Unity's JNI builds it: the no-argument constructor, context from currentActivity. */
    private LightManager unityLightManager() throws Exception {
        Constructor<LightManager> constructor = LightManager.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        LightManager light = constructor.newInstance();
        // init is called here, so tests that use this helper start from an initialised torch.
        light.init();
        return light;
    }

    @Test
    public void torchTurnsOnThenOff() throws Exception {
        BackCamera.add(app, true);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        LightManager light = unityLightManager();
        light.lightsOn();
        // Runs the work posted to the main looper, where ShadowCameraDevice sends session
        // callbacks that come with no handler.
        ShadowLooper.idleMainLooper();
        assertTrue(light.isTurnOnFlash());
        light.lightsOff();
        assertFalse(light.isTurnOnFlash());
    }

    @Test
    public void withoutFlashToastsAndStaysOff() throws Exception {
        BackCamera.add(app, false);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // This test uses the public Context constructor instead of the no-argument path.
        LightManager light = new LightManager(app);
        light.init();
        light.lightsOn();
        ShadowLooper.idleMainLooper();
        // With FLASH_INFO_AVAILABLE false, isSupportFlash reports false after init.
        assertFalse(light.isSupportFlash());
        assertFalse(light.isTurnOnFlash());
        assertEquals("设备不支持闪光灯！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutCameraPermissionToastsAndStaysOff() throws Exception {
        BackCamera.add(app, true);
        // The camera has a flash, so the permission is the only cause for the torch staying off
        // and for the toast expected below.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        LightManager light = unityLightManager();
        light.lightsOn();
        ShadowLooper.idleMainLooper();
        assertFalse(light.isTurnOnFlash());
        assertEquals("应用未开启访问相机权限！", ShadowToast.getTextOfLatestToast());
    }
}
