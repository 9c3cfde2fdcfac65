/*
 * Static helpers. a(Context) loads the route server settings from an asset into an f, and
 * a(String) tests a string for null or empty.
 */
package com.huawei.hiar;

import android.content.Context;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

class c {
    static final String GRS_CONFIG = "grs_server.json";

    /**
     * Reads the route server settings from the asset GRS_CONFIG: {"urls": [...], "path": "..."}.
     * Returns null when the asset cannot be read.
     */
    static f a(Context context) {
        // try-with-resources closes the asset stream on success and on error alike.
        try (InputStream in = context.getAssets().open(GRS_CONFIG)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            JSONObject json = new JSONObject(out.toString("UTF-8"));
            // getJSONArray throws when "urls" is missing or not an array, and that ends in null
            // just like a failed read.
            JSONArray array = json.getJSONArray("urls");
            List<String> urls = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                urls.add(array.getString(i));
            }
            // The null fallback leaves path null when the key is absent, so f.b() can return null.
            return new f(urls, json.optString("path", null));
        } catch (IOException | JSONException e) {
            Log.e("c", "read " + GRS_CONFIG + " error", e);
            return null;
        }
    }

    /**
     * True for null and for ""; a string of spaces counts as not empty.
     */
    static boolean a(String s) {
        return s == null || s.isEmpty();
    }
}
