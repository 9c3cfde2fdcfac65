/*
 * Starts the availability check. checkAvailability starts a new handler thread and builds a
 * handler on its looper that runs the Runnable of each ACCESS_SERVER message. It then hands that
 * handler, the application context and the locale's country to GrsServerChecker and calls its b().
 */
package com.huawei.hiar;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.util.Locale;

public class HuaweiArApkBase {

    public enum ARAvailability {
        UNKNOWN_ERROR,
        SUPPORTED,
        UNSUPPORTED
    }

    public interface ICheckAvailabilityCallback {
        void onResult(ARAvailability availability);
    }

    /**
     * Asks the route server for the country's config server, then that server whether this
     * device is supported. The requests run on a background thread, which also calls back.
     */
    public static void checkAvailability(Context context, ICheckAvailabilityCallback callback) {
        HandlerThread thread = new HandlerThread("HuaweiArApkBase");
        thread.start();
        Handler handler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Messages with any other what are ignored, and msg.obj must be a Runnable, such
                // as the GrsConnection that k posts.
                if (msg.what == m.ACCESS_SERVER.d) {
                    ((Runnable) msg.obj).run();
                }
            }
        };
        // The country is read when this is called, so for example Locale.CHINA gives "CN".
        new GrsServerChecker(context.getApplicationContext(), callback, handler,
                Locale.getDefault().getCountry()).b();
    }
}
