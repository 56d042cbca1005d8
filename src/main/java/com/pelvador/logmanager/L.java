/*
 * Sends the SDK's log lines to android.util.Log at error or info level.
 */
package com.pelvador.logmanager;

import android.util.Log;

/**
 * The SDK's log helper: every call goes to android.util.Log under the given tag.
 */
public final class L {

    private L() {
    }

    public static void e(String tag, String msg) {
        // String.valueOf turns a null msg into the text "null", so Log always gets a message.
        Log.e(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
