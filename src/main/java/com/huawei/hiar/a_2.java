/*
 * Runs on the handler thread. It reads the status, copies the whole body into memory in 1024-byte
 * chunks, decodes it as UTF-8 and passes it to the listener's string method. Each path calls the
 * listener exactly once, either with that body or with UNKNOWN_ERROR.
 */
package com.huawei.hiar;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * The task a checker posts to its handler: sends the request and gives the reply body to the
 * checker. A failed request or a status other than 200 ends in UNKNOWN_ERROR.
 */
class a_2 implements Runnable {
    private final HttpURLConnection connection;
    private final b listener;

    a_2(HttpURLConnection connection, b listener) {
        this.connection = connection;
        this.listener = listener;
    }

    @Override
    public void run() {
        String result;
        try {
            // getResponseCode sends the request, because b.a only opened the connection.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.e("a_2", "response code " + connection.getResponseCode());
                listener.a(HuaweiArApkBase.ARAvailability.UNKNOWN_ERROR);
                return;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[1024];
                // read returns -1 at the end of the stream, and n can be less than the buffer
                // size, so only n bytes are written each time.
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            }
            result = out.toString("UTF-8");
        } catch (IOException e) {
            Log.e("a_2", "request error", e);
            listener.a(HuaweiArApkBase.ARAvailability.UNKNOWN_ERROR);
            return;
        } finally {
            // Runs on every path, including the early returns, so the connection is closed
            // whatever the outcome.
            connection.disconnect();
        }
        // Reached only after the whole body was read and the connection closed.
        listener.a(result);
    }
}
