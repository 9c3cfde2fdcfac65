// Stand-in for Unity's player classes: Unity is not here. It holds the activity that Unity
// hands the plug-ins, and logs each message that a plug-in sends to a game object.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        // Only logs here, whereas Unity calls the named method on the named game object with the
        // message.
        Log.i("UnityPlayer", gameObject + "/" + method + ": " + message);
    }
}
