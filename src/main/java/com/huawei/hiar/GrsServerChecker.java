/*
 * Fetches a host name for a country and hands it on. The constructor builds a URL from the bean
 * that c.a returns and passes it, with GET, to the inherited a(URL, String); field a is set to
 * null on any failure. b() posts a RainbowServerConnection for field a to handler c_3, or reports
 * UNKNOWN_ERROR when a is null. a(String) parses the JSON reply and, on success, passes the host
 * to d and to a new k.
 */
package com.huawei.hiar;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

class GrsServerChecker extends b {
    static final String TAG = "e";
    /**
     * Static, so all instances share it and the most recent constructor's country is the one
     * a(String) passes on.
     */
    static String serCountry;

    GrsServerChecker(Context appContext, HuaweiArApkBase.ICheckAvailabilityCallback callback,
            Handler handler, String country) {
        super(appContext, callback, handler);
        serCountry = country;

        f bean = c.a(appContext);
        if (bean == null || bean.a().size() == 0 || bean.b() == null) {
            Log.e(TAG, "get grsServerBean error!");
            a = null;
        } else {
            // The first entry of bean.a() is followed directly by bean.b() and the ser_country
            // query, with no separator added between them.
            String grsServerUrl = bean.a().get(0) + bean.b() + "?ser_country=" + serCountry;
            try {
                Log.d(TAG, "grsServer:" + com.huawei.a.a_2.a(grsServerUrl));
                a(new URL(grsServerUrl), "GET");
            } catch (MalformedURLException e) {
                Log.e(TAG, "Malformed URL");
                a = null;
            }
        }
    }

    public void b() {
        if (a != null) {
            RainbowServerConnection task = new RainbowServerConnection(a, this);
            Message msg = new Message();
            msg.obj = task;
            msg.what = m.ACCESS_SERVER.d;
            Log.d(TAG, "accessRainbowServer: send message");
            c_3.sendMessage(msg);
        } else {
            Log.e(TAG, "accessRainbowServer: HttpURLConnection is null");
            a(HuaweiArApkBase.ARAvailability.UNKNOWN_ERROR);
        }
    }

    @Override
    void a(String result) {
        // The reply is ignored when field a is null.
        if (a != null) {
            try {
                JSONObject resultJson = new JSONObject(result);
                // The reply counts as a success only when isSuccess equals "1"; a missing key
                // throws JSONException, which also ends as UNKNOWN_ERROR.
                if (resultJson.getString("isSuccess").equals("1")) {
                    JSONObject services = resultJson.getJSONObject("services");
                    JSONObject configServer = services.getJSONObject("com.huawei.configserver");
                    String hostName = configServer.getString("ROOT");
                    Log.d(TAG, "checkAvailability hostName:" + com.huawei.a.a_2.a(hostName));
                    // When c.a(hostName) returns true, the host name counts as missing.
                    if (c.a(hostName)) {
                        Log.e(TAG, "grs server return null hostName!");
                        a(HuaweiArApkBase.ARAvailability.UNKNOWN_ERROR);
                    } else {
                        d.a(b).b(serCountry, hostName);
                        Log.d(TAG, "checkAvailability: start to access config server");
                        new k(b, a(), c_3, hostName).b();
                    }
                } else {
                    Log.e(TAG, "grs server return not success!");
                    a(HuaweiArApkBase.ARAvailability.UNKNOWN_ERROR);
                }
            } catch (JSONException e) {
                Log.e(TAG, "Json error", e);
                a(HuaweiArApkBase.ARAvailability.UNKNOWN_ERROR);
            }
        }
    }
}
