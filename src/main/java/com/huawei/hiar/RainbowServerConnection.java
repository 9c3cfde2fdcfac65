/*
 * Hands an HttpURLConnection and a b listener to a_2; GrsServerChecker.b() posts one of these to
 * its handler.
 */
package com.huawei.hiar;

import android.support.annotation.NonNull;

import java.net.HttpURLConnection;

class RainbowServerConnection extends a_2 {

    RainbowServerConnection(@NonNull HttpURLConnection connection, b listener) {
        super(connection, listener);
    }
}
