package com.teltario.deskclock.util;

import android.content.Context;
import android.net.Uri;

import app.alarm.util.RingtoneUtils;

/** Helpers of the ringtone picker. */
public class ClockUtils {

    /** A ringtone that no longer exists on the device starts the picker at the default alarm sound. */
    public static Uri resolveRingtoneUri(Context context, Uri uri) {
        return RingtoneUtils.isRingtoneMissing(context, uri) ? RingtoneUtils.DEFAULT_RINGTONE_URI : uri;
    }

    /** The picker's tabs keep their letter case and mark the selected tab in the theme color. */
    public static boolean useCustomTabStyle() {
        return true;
    }
}
