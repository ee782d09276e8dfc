package com.teltario.deskclock;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.Xml;

import com.teltario.deskclock.worldclock.CityObj;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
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
    public static CityObj[] loadCityList(Context context) {
        List<CityObj> list = new ArrayList<>();
        try (InputStream in = context.getResources().openRawResource(R.raw.cities)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "item".equals(parser.getName())) {
                    String name = parser.getAttributeValue(null, "city");
                    list.add(new CityObj(name,
                            parser.getAttributeValue(null, "tz"), "C" + (list.size() + 1), name));
                }
            }
        } catch (Exception e) {
            Log.e("PrefsUtil", "loadCityList: " + e);
        }
        return list.toArray(new CityObj[0]);
    }

    /** The catalogue entry's name when the city is in the catalogue, otherwise the city's own. */
    public static String getCityName(CityObj city,
                                     CityObj catalogEntry) {
        return catalogEntry != null && catalogEntry.cityName != null ? catalogEntry.cityName : city.cityName;
    }

    /** Sends com.teltario.deskclock.ON_QUARTER_HOUR to this app at every quarter hour from now on. */
    public static PendingIntent setUpdateAlarm(Context context) {
        Intent intent = new Intent("com.teltario.deskclock.ON_QUARTER_HOUR")
                .setPackage(context.getPackageName());
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        long quarter = 15 * 60 * 1000L;
        long next = (System.currentTimeMillis() / quarter + 1) * quarter;
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
                .setRepeating(AlarmManager.RTC, next, quarter, pendingIntent);
        return pendingIntent;
    }

    public static void cancelUpdateAlarm(Context context, PendingIntent pendingIntent) {
        if (pendingIntent != null) {
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(pendingIntent);
        }
    }

    /** Re-arms the quarter-hour alarm after a time, zone or locale change. */
    public static PendingIntent refreshUpdateAlarm(Context context, PendingIntent pendingIntent) {
        cancelUpdateAlarm(context, pendingIntent);
        return setUpdateAlarm(context);
    }
}
