/*
 * Wraps the private SharedPreferences file named PREFERENCES, with one entry per country code;
 * a(Context) makes a new wrapper on every call.
 */
package com.huawei.hiar;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stores the config server host of each country.
 */
class d {
    static final String PREFERENCES = "hiar_config_server";

    private final SharedPreferences preferences;

    private d(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    static d a(Context context) {
        return new d(context);
    }

    void b(String country, String host) {
        // apply writes asynchronously and replaces any host stored earlier for the same country.
        preferences.edit().putString(country, host).apply();
    }
}
