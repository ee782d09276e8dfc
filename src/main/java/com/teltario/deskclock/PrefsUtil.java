package com.teltario.deskclock;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.format.DateFormat;

import java.util.Calendar;
import java.util.Locale;

/**
 * The app's preferences: the default file, which PreferenceManager uses too, and the named files
 * its callers pass.
 */
public abstract class PrefsUtil {
    /** The locale city names are looked up in; cleared when the system locale changes. */
    public static Locale locale = Locale.getDefault();

    public static SharedPreferences getDefaultSharedPreferences(Context context) {
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public static SharedPreferences getSharedPreferences(Context context, String name, int mode) {
        return context.getSharedPreferences(name, mode);
    }

    private static String snoozeCountKey(int alarmId) {
        return "snooze_count" + alarmId;
    }

    /** How many times the alarm has snoozed itself unanswered in a row. */
    public static int getSnoozeCount(SharedPreferences prefs, int alarmId) {
        return prefs.getInt(snoozeCountKey(alarmId), 0);
    }

    public static void setSnoozeCount(SharedPreferences prefs, int alarmId, int count) {
        prefs.edit().putInt(snoozeCountKey(alarmId), count).apply();
    }

    public static void clearSnooze(Context context, int alarmId) {
        getDefaultSharedPreferences(context).edit().remove(snoozeCountKey(alarmId)).apply();
    }

    /** An edited alarm starts again with no automatic snoozes counted. */
    public static void resetAlarmState(Context context, int alarmId) {
        clearSnooze(context, alarmId);
    }

    public static boolean isShowWhenLockedEnabled() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1;
    }

    public static void clearLocaleCache() {
        locale = Locale.getDefault();
    }

    /** Formats with the given skeleton, or the time of day in the user's 12/24-hour style. */
    public static String formatDateTime(Context context, Calendar calendar, String skeleton) {
        if (skeleton == null) {
            skeleton = DateFormat.is24HourFormat(context) ? "Hm" : "hma";
        }
        return DateFormat.format(DateFormat.getBestDateTimePattern(Locale.getDefault(), skeleton), calendar).toString();
    }

    public static boolean isNight(int hourOfDay) {
        return hourOfDay < 6 || hourOfDay >= 18;
    }

    // ---- World clock cities (wc) ----

    /**
     * The city catalogue from res/raw/cities.xml: item n is city "C<n>", named by its "city"
     * attribute (also its English name) in the zone of its "tz" attribute.
     */
    public static com.teltario.deskclock.worldclock.CityObj[] loadCityList(Context context) {
        java.util.List<com.teltario.deskclock.worldclock.CityObj> list = new java.util.ArrayList<>();
        try (java.io.InputStream in = context.getResources().openRawResource(R.raw.cities)) {
            org.xmlpull.v1.XmlPullParser parser = android.util.Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int event = parser.getEventType(); event != org.xmlpull.v1.XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == org.xmlpull.v1.XmlPullParser.START_TAG && "item".equals(parser.getName())) {
                    String name = parser.getAttributeValue(null, "city");
                    list.add(new com.teltario.deskclock.worldclock.CityObj(name,
                            parser.getAttributeValue(null, "tz"), "C" + (list.size() + 1), name));
                }
            }
        } catch (Exception e) {
            android.util.Log.e("PrefsUtil", "loadCityList: " + e);
        }
        return list.toArray(new com.teltario.deskclock.worldclock.CityObj[0]);
    }

    /** The catalogue entry's name when the city is in the catalogue, otherwise the city's own. */
    public static String getCityName(com.teltario.deskclock.worldclock.CityObj city,
                                     com.teltario.deskclock.worldclock.CityObj catalogEntry) {
        return catalogEntry != null && catalogEntry.cityName != null ? catalogEntry.cityName : city.cityName;
    }

    /** Sends com.teltario.deskclock.ON_QUARTER_HOUR to this app at every quarter hour from now on. */
    public static android.app.PendingIntent setUpdateAlarm(Context context) {
        android.content.Intent intent = new android.content.Intent("com.teltario.deskclock.ON_QUARTER_HOUR")
                .setPackage(context.getPackageName());
        android.app.PendingIntent pendingIntent = android.app.PendingIntent.getBroadcast(context, 0, intent,
                android.app.PendingIntent.FLAG_UPDATE_CURRENT | android.app.PendingIntent.FLAG_IMMUTABLE);
        long quarter = 15 * 60 * 1000L;
        long next = (System.currentTimeMillis() / quarter + 1) * quarter;
        ((android.app.AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
                .setRepeating(android.app.AlarmManager.RTC, next, quarter, pendingIntent);
        return pendingIntent;
    }

    public static void cancelUpdateAlarm(Context context, android.app.PendingIntent pendingIntent) {
        if (pendingIntent != null) {
            ((android.app.AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(pendingIntent);
        }
    }

    /** Re-arms the quarter-hour alarm after a time, zone or locale change. */
    public static android.app.PendingIntent refreshUpdateAlarm(Context context, android.app.PendingIntent pendingIntent) {
        cancelUpdateAlarm(context, pendingIntent);
        return setUpdateAlarm(context);
    }
}
