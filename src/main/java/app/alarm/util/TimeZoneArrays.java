/*
 * Loads the time zone label and value arrays from resources; the two arrays are read from separate
 * resource entries.
 */
package app.alarm.util;

import android.content.res.Resources;

import com.teltario.deskclock.R;

public abstract class TimeZoneArrays {
    private static String[] cachedLabels;
    private static String[] cachedValues;

    // Labels are reloaded on every call; only the values are cached.
    public static String[] getTimeZoneLabels(Resources resources) {
        cachedLabels = resources.getStringArray(R.array.timezone_labels);
        return cachedLabels;
    }

    public static String[] getTimeZoneValues(Resources resources) {
        // Filled on the first call and then kept for the life of the process, so later Resources
        // arguments, such as after a configuration change, are ignored.
        if (cachedValues == null) {
            cachedValues = resources.getStringArray(R.array.timezone_values);
        }
        return cachedValues;
    }
}
