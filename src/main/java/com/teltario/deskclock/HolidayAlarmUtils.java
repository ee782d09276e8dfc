/*
 * Keeps a per-date holiday table in a dedicated SharedPreferences store and turns alarm times into
 * display text. checkHolidayData decides whether to refresh. queryHolidayData then asks
 * HolidayUtils for a holiday map, and saveHolidayData replaces the whole store and reschedules the
 * next alert. isHolidayDate reads that store and falls back to Saturday or Sunday for dates it
 * lacks. The network callback lets a deferred check run once a network appears, and unregisters
 * itself afterwards. The remaining methods format dates, remaining time and the next alarm for
 * labels and toasts.
 */
package com.teltario.deskclock;

import android.app.AlarmManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.Uri;
import android.os.BaseBundle;
import android.text.SpannableStringBuilder;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.Log;
import android.widget.Toast;

import app.alarm.util.DeviceUtil;
import app.theme.TintManager;

import com.teltario.smartcalendar.HolidayUtils;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public abstract class HolidayAlarmUtils {
    private static final String TAG = DeviceUtil.logPrefix + "AlarmUtils";
    /**
     * Runs only when holidays are supported on this device and isCtaAgreed is true. The store's
     * updated_time is written only by saveHolidayData, so a query that returns no update does not
     * stop later checks on the same day. When the current year is missing from the store, no local
     * version is passed, so the query is not tied to stale data.
     */
    static void checkHolidayData(final Context context) {
        if (isHolidaySupported() && AlarmSetActivity.isCtaAgreed(context)) {
            Log.i(TAG, "checkHolidayData start");
            // On first run updated_time defaults to 0, which is not today, so a query is made.
            if (!DateUtils.isToday(getHolidayUpdatedTime(context))) {
                queryHolidayData(context, isHolidayDataOutdated(context) ? null : getHolidayVersion(context));
            } else {
                Log.i(TAG, "checkHolidayData, the update has been completed today");
            }
        }
    }

    /**
     * Uses a 24-hour or 12-hour pattern from the system setting; a null calendar yields an empty
     * string rather than throwing.
     */
    private static String formatAlarmTime(Context context, Calendar calendar) {
        String pattern;
        if (DateFormat.is24HourFormat(context)) {
            pattern = "kk:mm";
        } else {
            pattern = "h:mm aa";
        }
        return calendar == null ? "" : (String)DateFormat.format(pattern, calendar);
    }

    /**
     * SIMPLE always uses the month-day pattern. For a date outside the current year, LONG adds
     * weekday and year and SHORT adds only the year; within the current year LONG adds the
     * weekday. LONG prefixes "Today-" or "Tomorrow-", while SHORT replaces the date with that
     * word.
     */
    public static String formatRelativeDate(Resources resources, long timestamp, Alarm.DayNameStyle style) {
        int patternRes = R.string.best_pattern_abbrev_month_day;
        StringBuilder sb = new StringBuilder();
        Locale locale = Locale.getDefault();
        Date now = new Date();
        Date date = new Date(timestamp);
        boolean isLongStyle = style == Alarm.DayNameStyle.LONG;
        boolean isSimpleStyle = style == Alarm.DayNameStyle.SIMPLE;
        String rawToday = resources.getString(R.string.asus_alarm_today);
        // Capitalizes only the first character of the localized word; an empty resource string
        // would make charAt throw.
        String strToday = Character.toUpperCase(rawToday.charAt(0)) + rawToday.substring(1);
        String rawTomorrow = resources.getString(R.string.asus_alarm_tomorrow);
        String strTomorrow = Character.toUpperCase(rawTomorrow.charAt(0)) + rawTomorrow.substring(1);
        String formatPattern;
        if (!isSimpleStyle) {
            if (date.getYear() != now.getYear()) {
                patternRes = isLongStyle ? R.string.best_pattern_abbrev_wday_month_day_year : R.string.best_pattern_abbrev_month_day_year;
            } else if (isLongStyle) {
                patternRes = R.string.best_pattern_abbrev_wday_month_day_no_year;
            }
        }
        formatPattern = DateFormat.getBestDateTimePattern(locale, resources.getString(patternRes));
        switch (style) {
            case SIMPLE:
                sb.append(new SimpleDateFormat(formatPattern, locale).format(date));
                break;
            case LONG:
                if (DateUtils.isToday(timestamp)) {
                    sb.append(strToday).append("-");
                } else if (DateUtils.isToday(timestamp - DateUtils.DAY_IN_MILLIS)) {
                    sb.append(strTomorrow).append("-");
                }
                sb.append(new SimpleDateFormat(formatPattern, locale).format(date));
                break;
            case SHORT:
                if (DateUtils.isToday(timestamp)) {
                    sb.append(strToday);
                } else if (DateUtils.isToday(timestamp - DateUtils.DAY_IN_MILLIS)) {
                    sb.append(strTomorrow);
                } else {
                    sb.append(new SimpleDateFormat(formatPattern, locale).format(date));
                }
        }
        return String.valueOf(sb);
    }

    /**
     * Splits the time left into whole days, hours and minutes, truncating toward zero. For
     * example, 90,061,000 ms gives totalHours 25, so days 1, hours 1 and mins 1, and setId 7.
     * Under one minute all three parts are zero, so entry 0 of alarm_set is used. A count of
     * exactly 1 uses the singular resource without a number.
     */
    private static String formatRemainingTime(Context context, long timeInMillis) {
        String formattedDays;
        String formattedHours;
        String formattedMinutes;
        int setId;
        long diff = timeInMillis - System.currentTimeMillis();
        long totalHours = diff / 3600000L;
        long mins = (diff / 60000L) % 60L;
        long days = totalHours / 24L;
        long hours = totalHours % 24L;
        if (days == 0L) {
            formattedDays = "";
        } else if (days == 1L) {
            formattedDays = context.getString(R.string.day);
        } else {
            formattedDays = context.getString(R.string.days, NumberFormat.getNumberInstance(Locale.getDefault()).format(days));
        }
        if (mins == 0L) {
            formattedMinutes = "";
        } else if (mins == 1L) {
            formattedMinutes = context.getString(R.string.minute);
        } else {
            formattedMinutes = context.getString(R.string.minutes, NumberFormat.getNumberInstance(Locale.getDefault()).format(mins));
        }
        if (hours == 0L) {
            formattedHours = "";
        } else if (hours == 1L) {
            formattedHours = context.getString(R.string.hour);
        } else {
            formattedHours = context.getString(R.string.hours, NumberFormat.getNumberInstance(Locale.getDefault()).format(hours));
        }
        // Index into alarm_set: bit 0 = days, bit 1 = hours, bit 2 = minutes
        setId = (hours > 0L ? 2 : 0) | (days > 0L ? 1 : 0) | (mins > 0L ? 4 : 0);
        String format = context.getResources().getStringArray(R.array.alarm_set)[setId];
        // Each alarm_set entry decides which of the three formatted parts appear in the sentence.
        return String.format(format, new Object[]{formattedDays, formattedHours, formattedMinutes});
    }

    /**
     * The skeleton asks for weekday, hour and minute, and the best pattern orders them for the
     * default locale.
     */
    public static String formatWeekdayTime(Context context, long timeInMillis){
        String skeleton = DateFormat.is24HourFormat(context) ? "EHm" : "Ehma";
        String pattern = DateFormat.getBestDateTimePattern(Locale.getDefault(), skeleton);
        return (String)DateFormat.format(pattern, timeInMillis);
    }

    /**
     * Optionally wraps the localized "outdated" label in parentheses before tinting it red.
     */
    public static SpannableStringBuilder getOutdatedText(Context context, boolean isBracketNeeded) {
        String outdatedText = isBracketNeeded ? "(" + context.getResources().getString(R.string.holiday_data_outdated) + ")" : context.getResources().getString(R.string.holiday_data_outdated);
        return TintManager.createColoredText(outdatedText, Color.RED);
    }

    private static Long getHolidayUpdatedTime(Context context) {
        // The store keys are updated_time, version, years, and one boolean per date keyed as
        // yyyyMMdd.
        return PrefsUtil.getSharedPreferences(context, "com.teltario.deskclock_holiday", 0).getLong("updated_time", 0);
    }

    private static String getHolidayVersion(Context context) {
        return PrefsUtil.getSharedPreferences(context, "com.teltario.deskclock_holiday", 0).getString("version", null);
    }

    private static Set getHolidayYears(Context context) {
        // Copies the set because the instance returned by SharedPreferences must not be modified
        // by callers.
        return new HashSet(PrefsUtil.getSharedPreferences(context, "com.teltario.deskclock_holiday", 0).getStringSet("years", Collections.emptySet()));
    }

    /**
     * One-shot: on the first available network it runs the holiday check and then unregisters
     * itself. It is meant to be passed to registerNetworkCallback.
     */
    static ConnectivityManager.NetworkCallback createNetworkCallback(final Context context){
        return new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                super.onAvailable(network);
                Log.i(TAG, "NetworkCallback, onAvailable");
                checkHolidayData(context);
                unregisterNetworkCallback(context, this);
            }

            @Override
            public void onLost(Network network) {
                super.onLost(network);
                Log.i(TAG, "NetworkCallback, onLost");
            }
        };
    }

    /**
     * On new devices the next alarm comes from this app's content provider through call().
     * Otherwise it is taken from the system AlarmManager's next alarm clock. Returns null when
     * there is no alarm; a missing or 0 next_alarm counts as none.
     */
    public static String getNextAlarmText(final Context context) {
        Uri mUri = Uri.parse("content://com.teltario.deskclock");
        String alarmTime = null;
        if (DeviceUtil.isNewDevice()) {
            BaseBundle bundle = context.getContentResolver().call(mUri, "com.teltario.deskclock.get_next_alarm", null, null);
            if (bundle != null) {
                long nextAlarm = bundle.getLong("next_alarm");
                if (nextAlarm != 0) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(nextAlarm);
                    alarmTime = formatAlarmTime(context, calendar);
                }
            }
        } else {
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            AlarmManager.AlarmClockInfo icInfo = am.getNextAlarmClock();
            if (icInfo != null) {
                long nextAlarm = icInfo.getTriggerTime();
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(nextAlarm);
                alarmTime = formatAlarmTime(context, calendar);
            }
        }
        return alarmTime;
    }

    /**
     * Lists the seven Calendar day constants starting at the locale's first day, wrapping past
     * SATURDAY (7). For example, a first day of MONDAY (2) gives [2,3,4,5,6,7,1].
     */
    public static int[] getFirstDayOfWeekArray() {
        int[] days = new int[7];
        int firstDayOfWeek = Calendar.getInstance().getFirstDayOfWeek();
        for (int i = 0; i < 7; i++) {
            int day = firstDayOfWeek + i;
            if (day > Calendar.SATURDAY) {
                day -= Calendar.SATURDAY;
            }
            days[i] = day;
        }
        return days;
    }

    /**
     * A stored date entry overrides the weekend default. A stored false marks a weekend working
     * day, and a stored true marks a weekday holiday. The key uses Locale.US so its digits match
     * the stored keys.
     */
    static boolean isHolidayDate(Context context, Calendar calendar) {
        boolean isWeekend = (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) || (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY);
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        String date = format.format(calendar.getTimeInMillis());
        return PrefsUtil.getSharedPreferences(context, "com.teltario.deskclock_holiday", 0).getBoolean(date, isWeekend);
    }

    static boolean isHolidaySupported() {
        return DeviceUtil.isCnSku();
    }

    public static boolean isHolidayDataOutdated(Context context) {
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        return isYearOutdated(context, currentYear);
    }

    /**
     * A year counts as outdated when it is absent from the saved years set, including when nothing
     * has been saved yet.
     */
    static boolean isYearOutdated(Context context, int year) {
        Set<String> years = getHolidayYears(context);
        boolean isOutdated = !years.contains(String.valueOf(year));
        Log.i(TAG, "holiday data is outdated: " + isOutdated + ", current year: " + year + ", local year: " + years.toString());
        return isOutdated;
    }

    /**
     * Uses the application context so the toast does not depend on the caller's lifetime.
     */
    public static void showRemainingToast(Context context, long triggerTime) {
        String text = formatRemainingTime(context, triggerTime);
        Toast toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_LONG);
        ToastHelper.setCurrentToast(toast);
        toast.show();
    }

    /**
     * Converts the alarm into its next trigger time and shows the remaining-time toast for it.
     */
    public static void showAlarmToast(Context context, Alarm alarm) {
        showRemainingToast(context, AlarmUtils.getAlarmTime(context, alarm));
    }

    /**
     * Requests data from the current year onward, passing the local version so HolidayUtils can
     * report no update.
     */
    private static void queryHolidayData(final Context context, final String localVersion) {
        int startYear = Calendar.getInstance().get(Calendar.YEAR);
        Log.i(TAG, "query holiday data, local version: " + localVersion + ", start year: " + startYear);
        HolidayUtils.getHolidayMap(context, localVersion, startYear, new HolidayUtils.HolidayMapListener() {
            private static void updateNextAlert(Context context) {
                AlarmUtils.setNextAlert(context);
            }

            @Override
            public void onSuccess(final Map holidayMap, final String version) {
                // A null map or version means there is nothing new, and the stored table is left
                // as it is.
                if(holidayMap == null || version == null) {
                    Log.i(TAG, "holiday data has no update");
                } else {
                    saveHolidayData(context, holidayMap, version);
                    // Saves first so the rescheduled alert, set on a separate thread, reads the
                    // new table.
                    new Thread(() -> updateNextAlert(context)).start();
                }
            }

            @Override
            public void onFail() {
                // Only logging differs, so a failure with or without a network leaves the store
                // untouched.
                if(!DeviceUtil.isNetworkConnected(context)){
                    Log.i(TAG, "query holiday fail due to no network available");
                }else{
                    Log.i(TAG, "query holiday fail");
                }
            }
        });
    }

    /**
     * Listens to the system default network. Null manager or callback is silently ignored.
     */
    static void registerNetworkCallback(Context context, ConnectivityManager.NetworkCallback callback){
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null && callback != null) {
            Log.i(TAG, "register NetworkCallback");
            connectivityManager.registerDefaultNetworkCallback(callback);
        }
    }

    /**
     * Clears the entire store first, so dates, years, version and updated_time from earlier data
     * never mix with the new set. Each map key must start with a four-digit year; for example,
     * "20250101" adds "2025" to years. Each value must be a Boolean. apply() writes
     * asynchronously.
     */
    private static void saveHolidayData(Context context, Map holidayMap, String version) {
        SharedPreferences.Editor editor = PrefsUtil.getSharedPreferences(context, "com.teltario.deskclock_holiday", 0).edit();
        editor.clear();
        List<String> years = new ArrayList<>();
        Iterator keys = holidayMap.keySet().iterator();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            editor.putBoolean(key, (Boolean) holidayMap.get(key));
            String year = key.substring(0, 4);
            if (!years.contains(year)) {
                years.add(year);
            }
        }
        editor.putString("version", version);
        Set<String> localYears = new HashSet<>(years);
        editor.putStringSet("years", localYears);
        long now = System.currentTimeMillis();
        editor.putLong("updated_time", now);
        editor.apply();
        Log.i(TAG, "save holiday data, version: " + version + ", years: " + localYears.toString() + ", updated_time: " + now);
    }

    /**
     * Mirrors registerNetworkCallback and is called by the callback itself after its single check.
     */
    static void unregisterNetworkCallback(Context context, ConnectivityManager.NetworkCallback callback){
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null && callback != null) {
            Log.i(TAG, "unregister NetworkCallback");
            connectivityManager.unregisterNetworkCallback(callback);
        }
    }
}
