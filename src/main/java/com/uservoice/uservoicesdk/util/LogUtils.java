/*
 * Each level method joins its varargs with single spaces and passes the result to the matching
 * android.util.Log level.
 */
package com.uservoice.uservoicesdk.util;

import android.util.Log;

/**
 * Logs its arguments joined by spaces; a Throwable among them is logged with its stack trace.
 */
public class LogUtils {

    public static void d(String tag, Object... args) {
        Log.d(tag, join(args));
    }

    public static void v(String tag, Object... args) {
        Log.v(tag, join(args));
    }

    public static void w(String tag, Object... args) {
        Log.w(tag, join(args));
    }

    public static void e(String tag, Object... args) {
        Log.e(tag, join(args));
    }

    private static String join(Object... args) {
        StringBuilder sb = new StringBuilder();
        for (Object arg : args) {
            // The separator is chosen by buffer length, so the args ("a", 1) give "a 1" with no
            // leading space.
            sb.append(sb.length() == 0 ? "" : " ");
            // A Throwable becomes its full stack trace text; null becomes "null" through
            // String.valueOf.
            sb.append(arg instanceof Throwable ? Log.getStackTraceString((Throwable) arg) : String.valueOf(arg));
        }
        return sb.toString();
    }
}
