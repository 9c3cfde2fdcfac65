/*
 * Switches a camera's torch on and off through camera2, either with a Context from the caller or
 * with the application context of Unity's current Activity. init picks a camera once. lightsOn
 * opens that camera, onOpened creates a capture session on an off-screen surface, and onConfigured
 * sends a torch request; only this last step marks the light as on. Because these steps are
 * callbacks, lightsOn returns before the torch is lit, and isTurnOnFlash turns true only later.
 * lightsOff closes the camera device to end the torch.
 */
package com.evvilia.flashlight;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.Surface;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class LightManager {
    private static final String TAG = "LightManager";

    private Context context;

    /**
     * True only from a successful torch request in onConfigured until lightsOff clears it.
     */
    private boolean isOpenFlash = false;
    private boolean isInit = false;
    private CameraManager manager = null;
    private CameraDevice cameraDevice;
    private CameraCaptureSession captureSession = null;
    private CaptureRequest request = null;
    private String cameraId = null;
    private Surface surface;
    private SurfaceTexture surfaceTexture;
    /**
     * Stays false until init's camera search finds a candidate camera that reports a flash.
     */
    private boolean isSupportFlashCamera2 = false;

    private LightManager() {
        if (context == null) {
            try {
                Class<?> unityPlayer = Class.forName("com.unity3d.player.UnityPlayer");
                Field activityField = unityPlayer.getDeclaredField("currentActivity");
                context = ((Activity) activityField.get(unityPlayer)).getApplicationContext();
            } catch (ClassNotFoundException e) {
                Log.i(TAG, "getActivity:ClassNotFoundException");
            } catch (IllegalAccessException e) {
                Log.i(TAG, "getActivity:IllegalAccessException");
            } catch (NoSuchFieldException e) {
                Log.i(TAG, "getActivity:NoSuchFieldException");
            }

        }
    }

    public LightManager(Context context) {
        this.context = context;
    }

    /**
     * When no Context was given, this reads Unity's static currentActivity field by reflection and
     * uses that Activity's application context; a failed lookup is only logged. The camera search
     * runs on the first call only. isInit is set even if no camera or flash was found, so every
     * call after the first returns true, and callers learn the search result from isSupportFlash.
     */
    public boolean init() {
        if (context == null) {
            try {
                Class<?> unityPlayer = Class.forName("com.unity3d.player.UnityPlayer");
                Field activityField = unityPlayer.getDeclaredField("currentActivity");
                context = ((Activity) activityField.get(unityPlayer)).getApplicationContext();
            } catch (ClassNotFoundException e) {
                Log.e(TAG, "getActivity:ClassNotFoundException");
            } catch (IllegalAccessException e) {
                Log.e(TAG, "getActivity:IllegalAccessException");
            } catch (NoSuchFieldException e) {
                Log.e(TAG, "getActivity:NoSuchFieldException");
            }

        }
        if (!isInit) {
            Log.e(TAG, "init");
            manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            initCamera2();
            isInit = true;
        }
        return isInit;
    }

    /**
     * Needs init first, because the flash flag is only set there. If the light is already on,
     * nothing happens; otherwise this only starts the asynchronous open chain.
     */
    public void lightsOn() {
        if (!isSupportFlash()) {
            showToast("设备不支持闪光灯！");
            return;
        }
        if (isOpenFlash) {
            return;
        }
        turnLightOnCamera2();
    }

    /**
     * The flag is cleared as soon as close is called, without waiting for a camera callback, so
     * the next lightsOn opens the camera again.
     */
    public void lightsOff() {
        if (!isSupportFlash()) {
            showToast("设备不支持闪光灯！");
            return;
        }
        if (!isOpenFlash) {
            return;
        }

        turnLightOffCamera2();
        isOpenFlash = false;
    }

    private void turnLightOnCamera2() {
        Log.i(TAG, "turnLightOnCamera2");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            /* Android 6.0添加的运行时权限特性 */
            if (context.checkSelfPermission(Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                // Without the permission nothing is opened and isOpenFlash stays false.
                showToast("应用未开启访问相机权限！");
                return;
            }
        }
        /* 打开相机 */
        try {
            // A null Handler makes camera2 deliver these callbacks on the calling thread's Looper.
            // Exceptions thrown at once, such as for a null cameraId, go to the toast below.
            manager.openCamera(cameraId, /* ID */
                    new CameraDevice.StateCallback() {
                        @Override
                        public void onOpened(@NonNull CameraDevice camera) {
                            // Stored so that the session callback and turnLightOffCamera2 can
                            // reach the open device.
                            cameraDevice = camera;
                            /* 获取captureSession、执行capture请求 */
                            createCaptureSession();
                        }

                        @Override
                        public void onDisconnected(@NonNull CameraDevice camera) {
                            // On disconnect or error the device is closed and isOpenFlash is left
                            // false, so the light still counts as off.
                            camera.close();
                        }

                        @Override
                        public void onError(@NonNull CameraDevice camera, int error) {
                            camera.close();
                        }
                    }, /* CameraDevice.StateCallback */
                    null /* Handler */);
        } catch (Exception e) {
            showToast("开启失败：" + e.getMessage());
        }
    }

    private void turnLightOffCamera2() {
        Log.i(TAG, "close");
        // Reached only when isOpenFlash is true, and that is set in onConfigured after
        // cameraDevice was stored, so the field is non-null here.
        cameraDevice.close();
    }

    public boolean isSupportFlash() {
        return isSupportFlashCamera2;
    }

    public boolean isTurnOnFlash() {
        return isOpenFlash;
    }

    private void initCamera2() {
        // An exception anywhere in the search stops it at that point, keeps any cameraId and flag
        // already set, and shows a toast.
        try {
            /* 获取相机列表 */
            String[] cameraIds = manager.getCameraIdList();
            // Every camera that is neither front-facing nor lacking a stream map becomes cameraId,
            // until one of them reports a flash. For example, with rear cameras 0 (no flash) and 2
            // (flash), cameraId ends as 2. If none has a flash, the last candidate is kept and the
            // flag stays false.
            for (String id : cameraIds) {
                Log.e(TAG, "initCamera2: " + id);
                CameraCharacteristics chars = manager.getCameraCharacteristics(id);
                Integer facing = chars.get(CameraCharacteristics.LENS_FACING);
                // A null facing is not treated as front, so such a camera stays a candidate.
                if ((facing != null)
                        && (facing == CameraCharacteristics.LENS_FACING_FRONT)) {
                    continue;
                }
                StreamConfigurationMap map = chars
                        .get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                if (map == null) {
                    continue;
                }
                cameraId = id;

                isSupportFlashCamera2 = chars.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                Log.e(TAG, "initCamera2: " + id + "/" + isSupportFlashCamera2);
                if (isSupportFlashCamera2) {
                    break;
                }
            }
            Log.i(TAG, "initCamera2");
        } catch (Exception e) {
            showToast("初始化失败：" + e.getMessage());
        }
    }

    /**
     * Runs from onOpened once cameraDevice is set. It builds a single output surface and asks for
     * a session; the configured callback then sends one preview-template request with
     * FLASH_MODE_TORCH aimed at that surface.
     */
    private void createCaptureSession() {
        /* Set capture session callback */
        CameraCaptureSession.StateCallback stateCallback =
                new CameraCaptureSession.StateCallback() {
                    @Override
                    public void onConfigured(CameraCaptureSession session) {
                        captureSession = session;
                        try {
                            /* 开始预览，录像、拍照也类似 */
                            CaptureRequest.Builder builder = cameraDevice
                                    .createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                            builder.set(CaptureRequest.FLASH_MODE,
                                    CaptureRequest.FLASH_MODE_TORCH);
                            builder.addTarget(surface);
                            request = builder.build();
                            // The light is marked on only after this call succeeds; an exception
                            // skips the flag and shows a toast.
                            captureSession.capture(request, null, null);
                            isOpenFlash = true;
                        } catch (Exception e) {
                            showToast("开启失败：" + e.getMessage());
                        }
                    }

                    @Override
                    public void onConfigureFailed(CameraCaptureSession session) {
                        // A failed configuration closes the device and leaves isOpenFlash false.
                        cameraDevice.close();
                    }
                };
        // A capture session needs at least one output surface even when only the torch is used.
        // This off-screen texture supplies it at 1280x720; the previous switch-on's is released.
        if (surface != null) {
            surface.release();
            surfaceTexture.release();
        }
        surfaceTexture = new SurfaceTexture(0, false);
        surfaceTexture.setDefaultBufferSize(1280, 720);
        surface = new Surface(surfaceTexture);
        List<Surface> surfaces = new ArrayList<>(1);
        surfaces.add(surface);

        /* 创建会话 */
        Log.i(TAG, "createCaptureSession");
        try {
            cameraDevice.createCaptureSession(surfaces, stateCallback, null);
        } catch (Exception e) {
            showToast("开启失败：" + e.getMessage());
        }
    }

    private void showToast(String info) {
        Toast toast = Toast.makeText(context, info, Toast.LENGTH_LONG);
        toast.show();
    }
}
