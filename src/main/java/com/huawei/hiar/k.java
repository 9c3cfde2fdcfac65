/*
 * Second step of the check. The constructor builds and opens the config server request, b() posts
 * it to the handler thread, and a(String) turns the reply into an ARAvailability for the callback.
 * If the URL cannot be built, the connection stays null and b() reports UNKNOWN_ERROR on the
 * calling thread instead of posting.
 */
package com.huawei.hiar;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the config server whether this device model is supported: a GET of hostName + PATH with
 * the model query parameter. The reply is {"isSuccess": "1", "supported": "1" or "0"}.
 */
class k extends b {
    static final String TAG = "k";
    static final String PATH = "/config/device";

    k(Context appContext, HuaweiArApkBase.ICheckAvailabilityCallback callback, Handler handler,
            String hostName) {
        super(appContext, callback, handler);
        try {
            String configServerUrl = hostName + PATH + "?model="
                    + URLEncoder.encode(Build.MODEL, "UTF-8");
            // Only the first half of the URL reaches the log, through the masking helper.
            Log.d(TAG, "configServer:" + com.huawei.a.a_2.a(configServerUrl));
            a(new URL(configServerUrl), "GET");
        } catch (MalformedURLException | UnsupportedEncodingException e) {
            Log.e(TAG, "Malformed URL");
            // Leaves the connection null so that b() takes its error branch.
            a = null;
        }
    }

    /**
     * Wraps the request in a GrsConnection and posts it with what = m.ACCESS_SERVER.d. With no
     * request it reports UNKNOWN_ERROR at once.
     */
    public void b() {
        if (a != null) {
            GrsConnection task = new GrsConnection(a, this);
            Message msg = new Message();
            msg.obj = task;
            msg.what = m.ACCESS_SERVER.d;
            Log.d(TAG, "accessConfigServer: send message");
            // The request runs later on the handler's thread, so b() returns before any callback
            // fires.
            c_3.sendMessage(msg);
        } else {
            Log.e(TAG, "accessConfigServer: HttpURLConnection is null");
            a(HuaweiArApkBase.ARAvailability.UNKNOWN_ERROR);
        }
    }

    @Override
    void a(String result) {
        try {
            JSONObject resultJson = new JSONObject(result);
            // getString throws when a key is missing, and the catch turns that into UNKNOWN_ERROR.
            // Only the exact string "1" counts as success.
            if (resultJson.getString("isSuccess").equals("1")) {
                // Any "supported" value other than "1", such as "0" or "yes", gives UNSUPPORTED.
                a(resultJson.getString("supported").equals("1")
                        ? HuaweiArApkBase.ARAvailability.SUPPORTED
                        : HuaweiArApkBase.ARAvailability.UNSUPPORTED);
            } else {
                Log.e(TAG, "config server return not success!");
                a(HuaweiArApkBase.ARAvailability.UNKNOWN_ERROR);
            }
        } catch (JSONException e) {
            Log.e(TAG, "Json error", e);
            a(HuaweiArApkBase.ARAvailability.UNKNOWN_ERROR);
        }
    }
}
