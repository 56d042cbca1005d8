/*
 * Writes SDK reports through L under the tag VHLog, each with the LogInfo fields and an optional
 * extra. An error code set beforehand is attached to the next failed result.
 */
package com.pelvador.logmanager;

/**
 * Writes the SDK's reports through L: the key, the log fields, and for a failure the error code
 * set before it.
 */
public final class LogManager {

    private static final String TAG = "VHLog";
    private static final LogManager INSTANCE = new LogManager();
    private String errorCode = "";

    private LogManager() {
    }

    public static LogManager getInstance() {
        return INSTANCE;
    }

    public synchronized void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public synchronized void report(String key, String extra) {
        // A null extra is left out; otherwise it follows after a space.
        L.i(TAG, "report " + key + " " + LogInfo.getInstance() + (extra == null ? "" : " " + extra));
    }

    /** A failure is written with the error code, which is then cleared. */
    public synchronized void reportResult(String key, boolean success, String extra) {
        if (success) {
            report(key, extra);
        } else {
            L.e(TAG, "report " + key + " failed, code " + errorCode + " " + LogInfo.getInstance() + (extra == null ? "" : " " + extra));
        }
        // The code is cleared after a success too, so a set code applies only to the next
        // reportResult.
        errorCode = "";
    }
}
