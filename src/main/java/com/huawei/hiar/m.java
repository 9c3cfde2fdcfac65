/*
 * One message kind, ACCESS_SERVER with what 1, which the posting checker and the handler's test
 * both read.
 */
package com.huawei.hiar;

/**
 * Message kinds of the handler that runs the requests; d is the Message.what.
 */
enum m {
    ACCESS_SERVER(1);

    final int d;

    m(int what) {
        d = what;
    }
}
