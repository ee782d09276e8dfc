package com.teltario.abcdatasdk.util;

import android.content.Context;
import android.os.Build;

import java.util.Calendar;

public class DeviceUtils {

    /**
     * Below Android O, an app built for O or later opts in to enqueued work instead of
     * startService.
     */
    public static boolean shouldEnqueueWork(Context context) {
        return context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.O;
    }

    /**
     * The SDK hides its provider paths and one package name behind an encoding; this build
     * decodes none of them (see README), so every encoded value decodes to nothing.
     */
    public static String decodeString(String value) {
        return null;
    }

    /** Today as yyyyMMdd in the device's time zone. */
    public static int getDayStamp() {
        Calendar calendar = Calendar.getInstance();
        return calendar.get(Calendar.YEAR) * 10000 + (calendar.get(Calendar.MONTH) + 1) * 100
                + calendar.get(Calendar.DAY_OF_MONTH);
    }

    /** The index written in value, or -1 when there is none. */
    public static int parseIndex(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
