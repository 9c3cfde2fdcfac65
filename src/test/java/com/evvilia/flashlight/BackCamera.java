/*
 * Helper for the camera2 path in tests. add registers camera "0" with the shadow CameraManager,
 * facing back, with a flash or without one. Any test that opens a capture session on that camera
 * must list ShadowCameraDevice in its @Config shadows. Callers call add before building
 * LightManager, and grant or deny CAMERA themselves.
 */
package com.evvilia.flashlight;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraDeviceImpl;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Device stand-in for the tests and the example: a back camera, with or without a flash.
 */
public class BackCamera {

    /**
     * Takes camera2's null handler as the current thread's looper, as Android does; Robolectric's
     * own shadow posts to it without a check.
     */
    @Implements(className = "android.hardware.camera2.impl.CameraDeviceImpl", isInAndroidSdk = false)
    public static class ShadowCameraDevice extends ShadowCameraDeviceImpl {
        @Implementation
        @Override
        protected void createCaptureSession(List<Surface> outputs,
                CameraCaptureSession.StateCallback callback, Handler handler)
                throws CameraAccessException {
            // With a null handler the session callbacks go to the calling thread's looper. In a
            // test they therefore run only when that looper is idled, for example with
            // ShadowLooper.idleMainLooper.
            super.createCaptureSession(outputs, callback,
                    handler != null ? handler : new Handler(Looper.myLooper()));
        }
    }

    public static void add(Context context, boolean flash) throws Exception {
        // The new characteristics start empty, and each set fills one key that the shadow manager
        // returns for this camera.
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = Shadow.extract(characteristics);
        shadow.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        // Passing false here leads to the no-flash toast that LightManagerTest asserts.
        shadow.set(CameraCharacteristics.FLASH_INFO_AVAILABLE, flash);
        Field unsafe = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
        unsafe.setAccessible(true);
        // allocateInstance creates a StreamConfigurationMap without running any constructor, so
        // all its fields keep default values.
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, (StreamConfigurationMap)
                ((sun.misc.Unsafe) unsafe.get(null)).allocateInstance(StreamConfigurationMap.class));
        // Registered under the fixed id "0".
        shadowOf((CameraManager) context.getSystemService(Context.CAMERA_SERVICE))
                .addCamera("0", characteristics);
    }
}
