/*
 * Passes an HttpURLConnection and a b listener straight to the a_2 constructor and adds nothing
 * else.
 */
package com.huawei.hiar;

import android.support.annotation.NonNull;

import java.net.HttpURLConnection;

class GrsConnection extends a_2 {

    GrsConnection(@NonNull HttpURLConnection connection, b listener) {
        super(connection, listener);
    }
}
