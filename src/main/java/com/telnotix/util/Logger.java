/*
 * Sends debug and info lines to Android's log. String.valueOf turns a null message into "null",
 * which Log would otherwise reject.
 */
package com.telnotix.util;

import android.util.Log;

/**
 * The app's log helper, under one tag.
 */
public final class Logger {

    private static final String TAG = "shopkeeper";

    private Logger() {
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }
}
