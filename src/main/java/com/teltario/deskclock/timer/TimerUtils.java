package com.teltario.deskclock.timer;

import android.content.Context;

import com.teltario.deskclock.PrefsUtil;

/** The length of the last started or saved timer, which a new timer opens with. */
public class TimerUtils {
    private static final String KEY_LAST_LENGTH = "timer_last_length";

    public static long getLastLength(Context context) {
        return PrefsUtil.getDefaultSharedPreferences(context).getLong(KEY_LAST_LENGTH, 0);
    }

    public static void saveLastLength(Context context, long length) {
        PrefsUtil.getDefaultSharedPreferences(context).edit().putLong(KEY_LAST_LENGTH, length).apply();
    }
}
