/*
 * Lets the Unity side open the map screen. OpenMapActivity finds Unity's current Activity through
 * UnityPlayer's static currentActivity field, caches it together with its application context, and
 * starts MapActivity from it.
 */
package com.evvilia.maputils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayerActivity;

import java.lang.reflect.Field;

public class Map2D extends UnityPlayerActivity {
    private Context mContext = null;
    private Activity _unityActivity = null;
    private Context _unityContext = null;

    /**
     * Reflection failures are swallowed, so both fields stay null and the lookup runs again on the
     * next call.
     */
    private Activity getActivity() {
        if (_unityActivity == null) {
            try {
                Class<?> unityPlayer = Class.forName("com.unity3d.player.UnityPlayer");
                Field activityField = unityPlayer.getDeclaredField("currentActivity");
                _unityActivity = (Activity) activityField.get(unityPlayer);
                _unityContext = _unityActivity.getApplicationContext();
            } catch (ClassNotFoundException e) {
            } catch (IllegalAccessException e) {
            } catch (NoSuchFieldException e) {
            }
        }
        return _unityActivity;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        mContext = this;
    }

    public void OpenMapActivity() {
        Log.i("Map2D","OpenMapActivity");
        getActivity();
        // The Intent is built with the application context but started from the Activity, so no
        // new-task flag is needed.
        Intent intent = new Intent(_unityContext, MapActivity.class);
        _unityActivity.startActivity(intent);
    }
}
