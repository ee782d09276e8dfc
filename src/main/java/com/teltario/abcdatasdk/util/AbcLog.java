/*
 * Thin wrappers over android.util.Log that take the caller's tag, plus two switches that both
 * answer false.
 */
package com.teltario.abcdatasdk.util;

import android.util.Log;

/**
 * The SDK's log, on android.util.Log. Provider and SQL errors are logged and never thrown.
 */
public class AbcLog {
    private static final String TAG = "AbcLog";

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    /**
     * Logs at the same level as info; the two differ only in name.
     */
    public static void progress(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    /**
     * Uses the fixed tag, with the exception's text as the message and its stack trace attached.
     */
    public static void logException(Throwable e) {
        Log.e(TAG, String.valueOf(e), e);
    }

    public static boolean throwOnProviderError() {
        return false;
    }

    public static boolean throwOnSqlError() {
        return false;
    }
}
