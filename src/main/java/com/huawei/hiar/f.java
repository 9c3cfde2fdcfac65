/*
 * An immutable holder read through two getters, which keeps the list as passed in without copying
 * it.
 */
package com.huawei.hiar;

import java.util.List;

/**
 * Route server settings: the base URLs, each ending in "/", and the query path.
 */
class f {
    private final List<String> urls;
    private final String path;

    f(List<String> urls, String path) {
        this.urls = urls;
        this.path = path;
    }

    List<String> a() {
        return urls;
    }

    String b() {
        return path;
    }
}
