/*
 * Shared state of the server checkers. A subclass constructor opens its request into field a with
 * a(URL, String), then posts it on c_3. The posted task reports back through either the abstract
 * a(String) with a body or a(ARAvailability) with a failure, and the latter forwards to the
 * caller's callback.
 */
package com.huawei.hiar;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Base of the server checkers: holds the request, the context and the handler that runs the
 * request, and hands the result to the caller's callback.
 */
abstract class b {
    /**
     * Stays null when a(URL, String) fails or the URL could not be built; k.b() checks it before
     * posting.
     */
    HttpURLConnection a;
    Context b;
    Handler c_3;
    private final HuaweiArApkBase.ICheckAvailabilityCallback callback;

    b(Context context, HuaweiArApkBase.ICheckAvailabilityCallback callback, Handler handler) {
        this.b = context;
        this.callback = callback;
        this.c_3 = handler;
    }

    /**
     * Opens the request without sending it. An I/O error leaves the field null.
     */
    void a(URL url, String method) {
        try {
            a = (HttpURLConnection) url.openConnection();
            a.setRequestMethod(method);
        } catch (IOException e) {
            Log.e("b", "open connection error", e);
            a = null;
        }
    }

    HuaweiArApkBase.ICheckAvailabilityCallback a() {
        return callback;
    }

    /**
     * Runs on whichever thread calls it. That is the handler thread for replies, or the caller's
     * own thread when k.b() finds no connection.
     */
    void a(HuaweiArApkBase.ARAvailability availability) {
        callback.onResult(availability);
    }

    /**
     * Takes the body of a reply with status 200.
     */
    abstract void a(String result);
}
