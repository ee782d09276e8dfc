/*
 * Keeps the alarm rows behind Alarm.Columns.URI in step with the system alarm service, with the
 * "AlarmClock" preferences that hold snooze and hidden-upcoming state, and with outside listeners.
 * Edits such as setAlarm, setAlarms, insertAlarm, deleteAlarms and enableAlarm write rows through
 * toContentValues or narrower updates, then call setNextAlert. setNextAlert runs
 * calculateNextAlert over every stored alarm to find the earliest enabled time, and on the way it
 * disables expired one-time alarms, drops past dates, clears stale snoozes and prepares upcoming
 * notifications. The chosen alarm goes to enableAlert, which registers a single ALARM_ALERT
 * broadcast with request code 0; cancelNextAlert removes that same broadcast. Both paths end by
 * storing and broadcasting the next alarm time. Snooze and hidden-upcoming records are each an id
 * string set plus one long per id, and the helpers that write them update both together.
 */
package com.teltario.deskclock;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Parcel;
import android.text.format.DateFormat;
import android.util.Log;

import analytics.Analytics;
import poweroff.PowerOffAlarmHelper;
import app.alarm.util.DeviceUtil;
import app.alarm.util.NotificationPermissionHelper;
import app.alarm.util.RingtoneUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Holds only static members, so its state lives in the content provider, the shared preferences
 * and the alarm service rather than in fields.
 */
public abstract class AlarmUtils {
    private static final String logTag = DeviceUtil.logPrefix + "Alarms";
    /**
     * Each of these packages gets its own copy of the next-alarm broadcast in broadcastNextAlarm,
     * and this app's own package gets one more after them.
     */
    private static final String[] broadcastPackages = new String[]{"com.teltario.weathertime", "com.android.systemui"};

    /**
     * Takes the same scheduling path as scheduleAlert, but the alert intent also carries
     * intent.extra.alarm_missed set to true.
     */
    public static void enableMissedAlert(Context context, Alarm alarm, long time) {
        enableAlert(context, alarm, time, true, true);
    }

    /**
     * The pattern follows the device's 24-hour setting. A null calendar gives an empty string
     * rather than an exception; the pattern is chosen first either way.
     */
    static String formatTime(Context context, Calendar calendar) {
        String format = is24Hour(context) ? "kk:mm" : "h:mm aa";
        return calendar == null ? "" : (String) DateFormat.format(format, calendar);
    }

    public static boolean is24Hour(Context c) {
        return DateFormat.is24HourFormat(c);
    }

    /**
     * Reads the single row at the id-appended URI. Returns null when the provider gives no cursor
     * or the row is absent, and only the first row is read. The cursor is closed before logging.
     */
    public static Alarm getAlarm(ContentResolver contentResolver, int i) {
        Cursor query = contentResolver.query(getAlarmUri(i), Alarm.Columns.PROJECTION, null, null, null);
        Alarm alarm = null;
        if (query != null) {
            if (query.moveToFirst()) {
                alarm = new Alarm(query);
            }
            query.close();
        }
        if (DeviceUtil.debug) {
            StringBuilder sb = new StringBuilder();
            sb.append("getAlarm ");
            sb.append(alarm);
            Log.d(logTag, sb.toString());
        }
        return alarm;
    }

    /**
     * Key of the per-alarm snooze time; for example id 7 gives "snooze_time7".
     */
    private static String snoozeTimeKey(int i) {
        return snoozeTimeKeyOf(Integer.toString(i));
    }

    /**
     * String form lets callers that already hold ids taken from the snooze_ids set build the same
     * key without parsing them.
     */
    private static String snoozeTimeKeyOf(String id) {
        StringBuilder sb = new StringBuilder();
        sb.append("snooze_time");
        sb.append(id);
        return sb.toString();
    }

    /**
     * Row URI for one alarm, used for every per-alarm query, update and delete here and as the
     * data of buildAlarmIntent.
     */
    public static Uri getAlarmUri(long id) {
        return ContentUris.withAppendedId(Alarm.Columns.URI, id);
    }

    /**
     * Returns every matching row, in cursor order, as Alarm objects. When no cursor comes back the
     * result is an empty list rather than null, so callers such as removeUnusedGroups can test
     * size() directly. The cursor is closed in finally even if an Alarm constructor throws.
     */
    public static List getAlarms(ContentResolver contentResolver, String selection, String... selectionArgs) {
        Cursor query = contentResolver.query(Alarm.Columns.URI, Alarm.Columns.PROJECTION, selection, selectionArgs, null);
        List arrayList = new LinkedList();
        if (query == null) {
            if (DeviceUtil.debug) {
                Log.d(logTag, "getAlarms cursor = null");
            }
            return arrayList;
        }
        try {
            if (query.moveToFirst()) {
                do {
                    arrayList.add(new Alarm(query));
                } while (query.moveToNext());
            }
        } finally {
            query.close();
        }
        if (DeviceUtil.debug) {
            StringBuilder sb = new StringBuilder();
            sb.append("getAlarms size = ");
            sb.append(arrayList.size());
            Log.d(logTag, sb.toString());
        }
        return arrayList;
    }

    /**
     * Sorted by hour, then minutes ascending, and for equal times by higher _id first;
     * createAlarmsLoader and createGroupAlarmsLoader use the same order.
     */
    public static Cursor getAlarmsCursor(ContentResolver contentResolver) {
        return contentResolver.query(Alarm.Columns.URI, Alarm.Columns.PROJECTION, null, null, "hour, minutes ASC, _id DESC");
    }

    public static CursorLoader createAlarmsLoader(Context context) {
        return new CursorLoader(context, Alarm.Columns.URI, Alarm.Columns.PROJECTION, null, null, "hour, minutes ASC, _id DESC");
    }

    /**
     * Rows with _group 0 always appear next to the requested group; for example group 3 gives the
     * clause "_group=0 OR (_group=3)". The number is concatenated into the clause rather than
     * passed as an argument.
     */
    public static CursorLoader createGroupAlarmsLoader(Context context, int group) {
        String clause = "_group=0 OR (_group=" + group + ")";
        return new CursorLoader(context, Alarm.Columns.URI, Alarm.Columns.PROJECTION, clause, null, "hour, minutes ASC, _id DESC");
    }

    /**
     * Collects every row id as an Integer, so callers must test contains with an Integer, as
     * findUnusedId and deleteAlarms do. If iteration throws, the cursor is closed, any close
     * failure is attached as suppressed, and the first exception is rethrown; otherwise the cursor
     * is closed after the loop.
     */
    public static Set getAlarmIds(ContentResolver contentResolver) {
        Set hashSet = new HashSet();
        Cursor cursor = contentResolver.query(Alarm.Columns.URI, new String[]{"_id"}, null, null, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    hashSet.add(cursor.getInt(0));
                }
            } catch (Throwable th) {
                try {
                    cursor.close();
                } catch (Throwable th2) {
                    th.addSuppressed(th2);
                }
                throw th;
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return hashSet;
    }

    /**
     * Only rows with enabled=1; disableExpiredAlarms walks these.
     */
    private static Cursor getEnabledAlarmsCursor(ContentResolver contentResolver) {
        return contentResolver.query(Alarm.Columns.URI, Alarm.Columns.PROJECTION, "enabled=1", null, null);
    }

    /**
     * Copies the stored set because a set returned by getStringSet must not be changed in place;
     * the copy can be edited and written back.
     */
    private static Set getHiddenUpcomingIds(Context context) {
        return new HashSet(PrefsUtil.getSharedPreferences(context, "AlarmClock", 4).getStringSet("hide_upcoming_ids", Collections.emptySet()));
    }

    /**
     * Orders by _group descending and reads the first row, so the result is the highest group id
     * on any alarm. It returns 0 when the table is empty or no cursor is returned.
     */
    public static int getAlarmGroup(Context context) {
        Cursor cursor = context.getContentResolver().query(Alarm.Columns.URI, Alarm.Columns.PROJECTION, null, null, "_group DESC");
        if (cursor != null) {
            Alarm alarm = null;
            try {
                if (cursor.moveToFirst()) {
                    alarm = new Alarm(cursor);
                }
            } finally {
                cursor.close();
            }
            if (alarm != null) {
                if (DeviceUtil.debug) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("getAlarm ");
                    sb.append(alarm);
                    Log.d(logTag, sb.toString());
                }
                return alarm.groupId;
            }
        }
        return 0;
    }

    /**
     * Returns the smallest id from 1 to 10000 not in the table; for example stored ids {1, 2, 4}
     * give 3. Returns 0 when all 10000 are taken. The lock on Alarm.class covers only this lookup;
     * addAlarm inserts after it returns.
     */
    public static int findUnusedId(ContentResolver contentResolver) {
        synchronized (Alarm.class) {
            Set alarmIds = getAlarmIds(contentResolver);
            for (int i = 1; i <= 10000; i++) {
                if (!alarmIds.contains(i)) {
                    return i;
                }
            }
            return 0;
        }
    }

    /**
     * Copy of the snooze id set, so callers may add or remove entries and write it back.
     */
    private static Set getSnoozedIds(SharedPreferences sharedPreferences) {
        return new HashSet(sharedPreferences.getStringSet("snooze_ids", Collections.emptySet()));
    }

    /**
     * Key of the per-alarm hidden-upcoming time; for example id 7 gives "hide_upcoming_time7".
     */
    private static String hideUpcomingTimeKey(int id) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("hide_upcoming_time");
        stringBuilder.append(id);
        return stringBuilder.toString();
    }

    /**
     * Membership in the snooze_ids set alone decides the result; the stored snooze time is not
     * read here.
     */
    private static boolean isAlarmSnoozed(Context context, int i) {
        SharedPreferences prefs = PrefsUtil.getSharedPreferences(context, "AlarmClock", 4);
        boolean contains = getSnoozedIds(prefs).contains(Integer.toString(i));
        if (DeviceUtil.debug) {
            StringBuilder sb = new StringBuilder();
            sb.append("hasAlarmBeenSnoozed ");
            sb.append(i);
            sb.append(":");
            sb.append(contains);
            Log.i(logTag, sb.toString());
        }
        return contains;
    }

    /**
     * The upcoming_alarm preference defaults to off, and the notification permission helper must
     * allow upcoming notifications as well.
     */
    private static boolean isUpcomingNotificationEnabled(Context context) {
        SharedPreferences prefs = PrefsUtil.getDefaultSharedPreferences(context);
        NotificationPermissionHelper helper = new NotificationPermissionHelper(context);
        boolean upcomingEnabled = prefs.getBoolean("upcoming_alarm", false);
        return upcomingEnabled && helper.areUpcomingNotificationsEnabled();
    }

    /**
     * An id counts as hidden only for the exact time it was hidden for. If the id is in the set
     * but the stored time differs, for example hidden for today's 07:00 and now asked about
     * tomorrow's, the stale record is deleted and false is returned, so the next occurrence shows
     * its notification again. A missing time key reads as -1.
     */
    public static boolean isUpcomingHidden(Context context, int alarmId, long time) {
        if (getHiddenUpcomingIds(context).contains(Integer.toString(alarmId))) {
            if (PrefsUtil.getSharedPreferences(context, "AlarmClock", 4).getLong(hideUpcomingTimeKey(alarmId), -1L) == time) {
                return true;
            }
            StringBuilder sb = new StringBuilder();
            sb.append("The hide upcoming time is changed, delete the old hide upcoming record. id: ");
            sb.append(alarmId);
            Log.i(logTag, sb.toString());
            deleteHiddenUpcoming(context, alarmId);
        }
        return false;
    }

    /**
     * The value is saved before broadcasting so that readers of the preference see the same time.
     * The same intent is sent once to each listed package and to this app's own widgets.
     */
    private static void broadcastNextAlarm(Context context, long time) {
        PrefsUtil.getDefaultSharedPreferences(context).edit().putLong("next_alarm", time).commit();
        // One intent object is reused; setPackage changes the target before each send, and the
        // extra stays the same.
        Intent intent = new Intent("com.teltario.deskclock.NEXT_ALARM_CHANGED");
        intent.putExtra("next_alarm", time);
        for (String setPackage : broadcastPackages) {
            intent.setPackage(setPackage);
            context.sendBroadcast(intent);
        }
        context.sendBroadcast(intent.setPackage(context.getPackageName()));
    }

    /**
     * Checks run in order: with the feature off, all upcoming state for the id is force-cleared; a
     * snoozed alarm is skipped; an occurrence the user hid is skipped. Otherwise the notification
     * is shown at once when within two hours, or any shown one is cancelled and a timer is armed
     * for the show time.
     */
    private static void prepareUpcomingNotification(Context context, Alarm alarm) {
        if (isUpcomingNotificationEnabled(context)) {
            if (!isAlarmSnoozed(context, alarm.id)) {
                if (isUpcomingHidden(context, alarm.id, alarm.time)) {
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("Not prepare upcoming notification for hided, id: ");
                    stringBuilder.append(alarm.id);
                    Log.i(logTag, stringBuilder.toString());
                    return;
                }
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("prepare upcoming notification, id: ");
                stringBuilder.append(alarm.id);
                stringBuilder.append(", time: ");
                stringBuilder.append(HolidayAlarmUtils.formatWeekdayTime(context, alarm.time));
                Log.i(logTag, stringBuilder.toString());
                // The upcoming notification is shown two hours before the alarm time.
                if (alarm.time - 7200000 <= System.currentTimeMillis()) {
                    // For example an alarm at 08:00 checked at 06:30 is already past its 06:00
                    // threshold, so it is shown at once; a past alarm time also falls here.
                    AlarmNotifier.showUpcomingNotification(context, alarm.id, alarm.time, alarm.label);
                } else {
                    // Removes a notification already on screen before arming the timer for the
                    // later show time.
                    AlarmNotifier.cancelUpcomingNotification(context, alarm.id);
                    scheduleUpcomingNotification(context, alarm);
                }
                return;
            }
            StringBuilder stringBuilder2 = new StringBuilder();
            stringBuilder2.append("Not prepare upcoming notification for snoozed, id: ");
            stringBuilder2.append(alarm.id);
            Log.i(logTag, stringBuilder2.toString());
            return;
        }
        StringBuilder stringBuilder3 = new StringBuilder();
        stringBuilder3.append("Not support upcoming notification, disabled for id: ");
        stringBuilder3.append(alarm.id);
        Log.i(logTag, stringBuilder3.toString());
        // isForce is true so cleanup runs even though isUpcomingNotificationEnabled just returned
        // false.
        disableUpcomingNotification(context, alarm.id, true);
    }

    /**
     * Posts the snooze notification again for each id in snooze_ids whose stored time is non-zero.
     * It only shows notifications and registers no alarm-service timer. The key is built inline
     * with the same "snooze_time" prefix that snoozeTimeKeyOf uses.
     */
    public static void rescheduleSnoozedAlarms(Context context) {
        SharedPreferences prefs = PrefsUtil.getSharedPreferences(context, "AlarmClock", 4);
        Iterator it = getSnoozedIds(prefs).iterator();
        while (it.hasNext()) {
            String s = (String) it.next();
            // Entries are decimal ids as written by saveSnoozeAlert; parseInt throws
            // NumberFormatException on anything else.
            int i = Integer.parseInt(s);
            Alarm alarm = getAlarm(context.getContentResolver(), i);
            long snoozeTime = prefs.getLong("snooze_time" + s, 0);
            if (snoozeTime != 0) {
                AlarmNotifier.showSnoozeNotification(context, alarm, snoozeTime);
            }
        }
    }

    /**
     * Overwrites the alert column of every row with the default ringtone URI that RingtoneManager
     * returns for the type passed. The update goes through a new AlarmProvider instance directly,
     * not the content resolver.
     */
    public static void resetAlertsToDefault(Context context) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("alert", String.valueOf(RingtoneManager.getDefaultUri(4)));
        new AlarmProvider().updateAllAlarms(context, contentValues);
        StringBuilder sb = new StringBuilder();
        sb.append("reset all alerts of alarms in db to default after restored by data transfer");
        sb.append("");
        Log.i(logTag, sb.toString());
    }

    /**
     * Records that the upcoming notification for this id stays hidden for exactly this alarm time;
     * isUpcomingHidden compares against it. Saving again for the same id replaces the time.
     */
    public static void saveHiddenUpcoming(Context context, int alarmId, long time) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("save hided upcoming, id: ");
        stringBuilder.append(alarmId);
        stringBuilder.append(", time: ");
        stringBuilder.append(HolidayAlarmUtils.formatWeekdayTime(context, time));
        Log.i(logTag, stringBuilder.toString());
        SharedPreferences.Editor edit = PrefsUtil.getSharedPreferences(context, "AlarmClock", 4).edit();
        Set hiddenUpcomingIds = getHiddenUpcomingIds(context);
        hiddenUpcomingIds.add(Integer.toString(alarmId));
        edit.putStringSet("hide_upcoming_ids", hiddenUpcomingIds);
        edit.putLong(hideUpcomingTimeKey(alarmId), time);
        edit.apply();
    }

    /**
     * An id of -1 means unassigned and is replaced by findUnusedId before the insert, so the
     * returned alarm carries the id used. Unlike insertAlarm, this does not recompute or schedule
     * the next alert.
     */
    public static Alarm addAlarm(ContentResolver contentResolver, Alarm alarm) {
        if (alarm.id == -1) {
            alarm.id = findUnusedId(contentResolver);
        }
        ContentValues toContentValues = toContentValues(alarm);
        contentResolver.insert(Alarm.Columns.URI, toContentValues);
        // Time is reported zero-padded as hours:minutes; for example hour 7 and minutes 5 give
        // "07:05".
        Analytics.logAlarmAdded(alarm.repeating, String.format(Locale.getDefault(), "%02d:%02d", new Object[]{Integer.valueOf(alarm.hour), Integer.valueOf(alarm.minutes)}));
        if (DeviceUtil.debug) {
            StringBuilder sb = new StringBuilder();
            sb.append("addAlarm called by SET_ALARM action, alarm: ");
            sb.append(alarm);
            Log.d(logTag, sb.toString());
        }
        return alarm;
    }

    /**
     * Adds the id to snooze_ids and stores its snooze time in one apply, so both records change
     * together. An alarmId of -1 clears every snooze instead and stores nothing.
     */
    static void saveSnoozeAlert(Context context, int alarmId, long time) {
        if (DeviceUtil.debug) {
            StringBuilder sb = new StringBuilder();
            sb.append("saveSnoozeAlert ");
            sb.append(alarmId);
            sb.append(":");
            sb.append(time);
            Log.i(logTag, sb.toString());
        }
        SharedPreferences prefs = PrefsUtil.getSharedPreferences(context, "AlarmClock", 4);
        if (alarmId == -1) {
            clearAllSnoozes(context, prefs);
            return;
        }
        Set snoozedIds = getSnoozedIds(prefs);
        snoozedIds.add(Integer.toString(alarmId));
        SharedPreferences.Editor edit = prefs.edit();
        edit.putStringSet("snooze_ids", snoozedIds);
        edit.putLong(snoozeTimeKey(alarmId), time);
        edit.apply();
    }

    /**
     * Inserts without assigning an id; toContentValues leaves out _id when it is -1. A null result
     * URI is logged and nothing else happens. On success the next alert is recomputed across all
     * alarms and the ringtone is cached.
     */
    public static void insertAlarm(Context context, Alarm alarm) {
        ContentValues toContentValues = toContentValues(alarm);
        Uri insert = context.getContentResolver().insert(Alarm.Columns.URI, toContentValues);
        if (insert == null) {
            Log.e(logTag, "add alarm uri = null");
            return;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("*** add alarm: ");
        sb.append(alarm);
        sb.append(", calculate time: ");
        sb.append(alarm.time);
        Log.i(logTag, sb.toString());
        setNextAlert(context);
        RingtoneUtils.cacheRingtone(context, alarm.alert);
    }

    /**
     * The request code is the alarm id, so each alarm has its own pending broadcast and a later
     * call for the same id matches the earlier one. Extras do not take part in PendingIntent
     * matching, so cancelUpcomingNotification finds it with action, package and id alone.
     */
    private static void scheduleUpcomingNotification(Context context, Alarm alarm) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService("alarm");
        Intent intent = new Intent("com.teltario.deskclock.upcoming_show");
        intent.putExtra("alarm_id", alarm.id);
        intent.putExtra("alarm_time", alarm.time);
        intent.putExtra("alarm_label", alarm.label);
        intent.setPackage(context.getPackageName());
        PendingIntent broadcast = PendingIntent.getBroadcast(context, alarm.id, intent, 201326592);
        if (alarmManager != null) {
            // Two hours before the alarm; for example alarm.time at 08:00 gives a show time of
            // 06:00.
            long showTime = alarm.time - 7200000;
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("schedule upcoming notification: , id: ");
            stringBuilder.append(alarm.id);
            stringBuilder.append(", showing time: ");
            stringBuilder.append(HolidayAlarmUtils.formatWeekdayTime(context, showTime));
            Log.i(logTag, stringBuilder.toString());
            alarmManager.setExactAndAllowWhileIdle(0, showTime, broadcast);
        }
    }

    /**
     * Next occurrence with isTimeChange false; toContentValues calls this with a null Context.
     */
    public static long getAlarmTime(Context context, Alarm alarm) {
        return calculateAlarmTime(context, alarm, false);
    }

    /**
     * Saves an edited alarm and reschedules. For an enabled dated alarm, past dates are first
     * removed in memory so toContentValues stores only future ones. A coded days value of -1 is
     * logged as an error: snooze and upcoming state are cleared for enabled alarms and the
     * scheduled alert is cancelled with no new one set.
     */
    public static void setAlarm(Context context, Alarm alarm) {
        if (alarm.enabled && alarm.hasDates()) {
            checkExpiredAlarmDates(alarm, true, false, context);
        }
        ContentValues toContentValues = toContentValues(alarm);
        // update returns the number of rows changed; less than 1 means no row has this id.
        long update = (long) context.getContentResolver().update(getAlarmUri(alarm.id), toContentValues, null, null);
        StringBuilder stringBuilder;
        if (update < 1) {
            stringBuilder = new StringBuilder();
            stringBuilder.append("set alarm, update failed!(");
            stringBuilder.append(update);
            stringBuilder.append(") ");
            stringBuilder.append(alarm);
            Log.e(logTag, stringBuilder.toString());
        } else if (alarm.daysOfWeek.getCoded() == -1) {
            if (alarm.enabled) {
                disableSnoozeAlert(context, alarm.id);
                disableUpcoming(context, alarm.id);
            }
            cancelNextAlert(context);
            stringBuilder = new StringBuilder();
            stringBuilder.append("set alarm, error(-1) ");
            stringBuilder.append(alarm);
            Log.e(logTag, stringBuilder.toString());
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append("*** set alarm: ");
            sb.append(alarm);
            Log.i(logTag, sb.toString());
            if (alarm.enabled) {
                RingtoneUtils.cacheRingtone(context, alarm.alert);
                RingtoneUtils.deleteUnusedCachedRingtones(context);
            }
            // Snooze, stored state and upcoming records are cleared before setNextAlert, because
            // calculateNextAlert reads the snooze time through updateAlarmTimeForSnooze and would
            // otherwise reuse an old one.
            disableSnoozeAlert(context, alarm.id);
            PrefsUtil.resetAlarmState(context, alarm.id);
            disableUpcoming(context, alarm.id);
            setNextAlert(context);
        }
    }

    /**
     * Starts from today at the alarm's hour and minute with seconds zeroed, and moves to tomorrow
     * if that is not after now; for example a 07:00 alarm computed at 07:00:30 lands on tomorrow
     * at 07:00. Repeating alarms then add the daysOfWeek offset, holiday alarms add the alarm's
     * holiday offset, and dated alarms jump to the first stored date. Hour and minute are set
     * again before the result is read.
     */
    private static long calculateAlarmTime(Context context, Alarm alarm, boolean isTimeChange) {
        Calendar currentSysTime = Calendar.getInstance();
        currentSysTime.setTimeInMillis(System.currentTimeMillis());
        Calendar calculatedCldr = Calendar.getInstance();
        calculatedCldr.set(Calendar.YEAR, currentSysTime.get(Calendar.YEAR));
        calculatedCldr.set(Calendar.MONTH, currentSysTime.get(Calendar.MONTH));
        calculatedCldr.set(Calendar.DATE, currentSysTime.get(Calendar.DATE));
        calculatedCldr.set(Calendar.HOUR_OF_DAY, alarm.hour);
        calculatedCldr.set(Calendar.MINUTE, alarm.minutes);
        calculatedCldr.set(Calendar.SECOND, 0);
        calculatedCldr.set(Calendar.MILLISECOND, 0);
        if (calculatedCldr.getTimeInMillis() <= currentSysTime.getTimeInMillis()) {
            calculatedCldr.add(Calendar.DAY_OF_YEAR, 1);
        }
        if (alarm.repeating) {
            calculatedCldr.add(Calendar.DAY_OF_YEAR, alarm.daysOfWeek.getDaysToNextAlarm(context, calculatedCldr, alarm, isTimeChange));
        } else if (alarm.isHolidayAlarm()) {
            calculatedCldr.add(Calendar.DAY_OF_YEAR, alarm.getHolidayDayOffset(context, calculatedCldr, alarm, isTimeChange));
        } else if (alarm.hasDates()) {
            // Only dates[0] decides the day. calculateNextAlert drops dates[0] once it expires, so
            // the next entry takes over.
            calculatedCldr.set(alarm.getDateYear(0), alarm.getDateMonth(0), alarm.getDateDay(0));
        }
        calculatedCldr.set(Calendar.HOUR_OF_DAY, alarm.hour);
        calculatedCldr.set(Calendar.MINUTE, alarm.minutes);
        StringBuilder sb = new StringBuilder();
        sb.append("calculate alarm time, alarm: ");
        sb.append(alarm);
        sb.append(", calculated time: ");
        sb.append(calculatedCldr.getTimeInMillis());
        Log.i(logTag, sb.toString());
        return calculatedCldr.getTimeInMillis();
    }

    /**
     * Sets enabled on each id and runs setNextAlert once at the end instead of once per alarm.
     * Unknown ids are logged and skipped.
     */
    public static void setAlarms(Context context, Integer[] ids, boolean enable) {
        if (DeviceUtil.debug) {
            StringBuilder sb = new StringBuilder();
            sb.append("setAlarms ");
            sb.append(enable);
            sb.append(", ");
            sb.append(Arrays.toString(ids));
            Log.i(logTag, sb.toString());
        }
        for (Integer id : ids) {
            int alarmId = id.intValue();
            Alarm alarm = getAlarm(context.getContentResolver(), alarmId);
            if (alarm == null) {
                StringBuilder sb2 = new StringBuilder();
                sb2.append("fail to setAlarms because of invalid id: ");
                sb2.append(alarmId);
                Log.w(logTag, sb2.toString());
            } else {
                alarm.enabled = enable;
                if (enable && alarm.hasDates()) {
                    checkExpiredAlarmDates(alarm, true, false, context);
                }
                // Disabling also clears skip-next, so the row is stored with skip-next off.
                if (!alarm.enabled && alarm.skipNext) {
                    resetSkipNextFields(alarm);
                }
                ContentValues toContentValues = toContentValues(alarm);
                long update = (long) context.getContentResolver().update(getAlarmUri(alarm.id), toContentValues, null, null);
                // A failed update or a -1 days value returns at once, so the remaining ids and the
                // final setNextAlert are not reached.
                if (update < 1) {
                    StringBuilder sb3 = new StringBuilder();
                    sb3.append("set alarm, update failed!(");
                    sb3.append(update);
                    sb3.append(") ");
                    sb3.append(alarm);
                    Log.e(logTag, sb3.toString());
                    return;
                } else if (alarm.daysOfWeek.getCoded() == -1) {
                    if (alarm.enabled) {
                        disableSnoozeAlert(context, alarm.id);
                        disableUpcoming(context, alarm.id);
                    }
                    cancelNextAlert(context);
                    StringBuilder sb4 = new StringBuilder();
                    sb4.append("set alarm, error(-1) ");
                    sb4.append(alarm);
                    Log.e(logTag, sb4.toString());
                    return;
                } else {
                    StringBuilder sb5 = new StringBuilder();
                    sb5.append("*** set alarm: ");
                    sb5.append(alarm);
                    Log.i(logTag, sb5.toString());
                    disableSnoozeAlert(context, alarm.id);
                    PrefsUtil.resetAlarmState(context, alarm.id);
                    disableUpcoming(context, alarm.id);
                }
            }
        }
        setNextAlert(context);
    }

    /**
     * Uses the current clock time as now for calculateNextAlert.
     */
    public static Alarm getNextAlarm(Context context, boolean isTimeChange) {
        return calculateNextAlert(context, isTimeChange, System.currentTimeMillis());
    }

    /**
     * Being static synchronized, it serializes calls to this method. It schedules the earliest
     * enabled alarm, or cancels the single alert broadcast when none is left.
     */
    public static synchronized void setNextAlert(Context context) {
        if (DeviceUtil.debug) {
            Log.d(logTag, "setNextAlert");
        }
        Alarm alarm = getNextAlarm(context, false);
        if (alarm != null) {
            scheduleAlert(context, alarm, alarm.time);
        } else {
            cancelNextAlert(context);
        }
    }

    /**
     * Loads every row and, for each enabled alarm, works out its time, fixes expired ones and
     * keeps the earliest. Side effects include writes to the provider and the preferences:
     * disabling alarms, dropping dates, clearing snoozes, storing recomputed one-time times and
     * preparing upcoming notifications. Returns the chosen Alarm, or null when no enabled alarm
     * qualifies.
     */
    public static Alarm calculateNextAlert(Context context, boolean isTimeChange, long now) {
        StringBuilder logBuilder = new StringBuilder();
        logBuilder.append("calculate next alert, isTimeChange: ");
        logBuilder.append(isTimeChange);
        logBuilder.append(", now: ");
        logBuilder.append(now);
        Log.d(logTag, logBuilder.toString());
        // HashSet iteration order does not follow the cursor's sort, so among equal times the
        // winner is whichever the set yields first.
        Set alarms = new HashSet();
        Cursor cursor = getAlarmsCursor(context.getContentResolver());
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        alarms.add(new Alarm(cursor));
                    } while (cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }
        }
        // Alarms whose id is already in this list are not passed to prepareUpcomingNotification
        // again.
        List upcomingIds = AlarmNotifier.listUpcomingAlarmIds(context);
        long minTime = Long.MAX_VALUE;
        Alarm nextAlarm = null;
        for (Alarm alarm : (Set<Alarm>) alarms) {
            if (DeviceUtil.debug) {
                Log.i(logTag, "calculate time for each alarm: " + alarm);
            }
            if (alarm.enabled) {
                int days = alarm.daysOfWeek.getCoded();
                long calculatedTime = 0L;
                // A coded days value of -1 zeroes the time and keeps the alarm out of the
                // candidates.
                if (days == -1) {
                    alarm.time = 0L;
                } else {
                    // One-time alarms keep the time they were loaded with unless the clock or zone
                    // changed; all others are recomputed each pass.
                    if (!alarm.isOneTime() || isTimeChange) {
                        calculatedTime = calculateAlarmTime(context, alarm, isTimeChange);
                        alarm.time = calculatedTime;
                    }
                    // Runs after the computed time so that a stored snooze time replaces it;
                    // calculatedTime is kept for the fallback below.
                    boolean snoozed = updateAlarmTimeForSnooze(context, alarm);
                    if (alarm.time < now) {
                        Log.i(logTag, "calculateNextAlert: Expired alarm id:" + alarm.id);
                        // An expired one-time alarm is disabled in the provider and leaves the
                        // candidates.
                        if (alarm.isOneTime()) {
                            setAlarmEnabled(context, alarm, false);
                            continue;
                        }
                        // The alarm is not one-time here, so calculatedTime holds the fresh
                        // schedule; a snooze time that has passed is cleared and the alarm falls
                        // back to it.
                        if (snoozed) {
                            Log.d(logTag, "calculateNextAlert - clear repeated and snoozed alarm " + alarm.id + ":"
                                    + alarm.time);
                            disableSnoozeAlert(context, alarm.id);
                            PrefsUtil.resetAlarmState(context, alarm.id);
                            alarm.time = calculatedTime;
                        } else {
                            // Expired repeating and holiday alarms are skipped for this pass.
                            if (alarm.repeating || alarm.isHolidayAlarm()) {
                                continue;
                            }
                            // Date-based alarm: drop the expired date, or disable it when none is left.
                            if (alarm.isLastDate()) {
                                alarm.dates = new String[0];
                                alarm.saveDates(context);
                                setAlarmEnabled(context, alarm, false);
                                continue;
                            }
                            // Drops only the first date per pass, saves the rest and recomputes
                            // from the new dates[0]; for example dates [d1, d2, d3] with d1 past
                            // become [d2, d3].
                            ArrayList remainingDates = new ArrayList(Arrays.asList(alarm.dates));
                            remainingDates.remove(0);
                            alarm.dates = (String[]) remainingDates.toArray(new String[0]);
                            alarm.saveDates(context);
                            alarm.time = calculateAlarmTime(context, alarm, isTimeChange);
                        }
                    }
                    // After a time change, the recomputed one-time time is written back so the
                    // stored alarmtime matches the new clock.
                    if (isTimeChange && alarm.isOneTime()) {
                        ContentResolver contentResolver = context.getContentResolver();
                        ContentValues values = new ContentValues(2);
                        values.put("alarmtime", Long.valueOf(alarm.time));
                        contentResolver.update(getAlarmUri(alarm.id), values, null, null);
                    }
                    if (!upcomingIds.contains(alarm.id)) {
                        prepareUpcomingNotification(context, alarm);
                    }
                    long alarmTime = alarm.time;
                    // Strict less-than keeps the first alarm met when two share a time.
                    if (alarmTime < minTime) {
                        minTime = alarmTime;
                        nextAlarm = alarm;
                    }
                }
            }
        }
        if (DeviceUtil.debug) {
            if (nextAlarm == null) {
                Log.i(logTag, "calculate next alert: null, isTimeChange: " + isTimeChange);
            } else {
                Log.i(logTag, "calculate next alert, id: " + nextAlarm.id + ", time: " + nextAlarm.time + ", isTimeChange: " + isTimeChange);
            }
        }
        return nextAlarm;
    }

    /**
     * Same as setNextAlert with isTimeChange true, so one-time alarms are recomputed and stored;
     * returns the scheduled alarm or null. It is not synchronized.
     */
    public static Alarm setNextAlertWhenTimeChange(Context context) {
        if (DeviceUtil.debug) {
            Log.i(logTag, "setNextAlertWhenTimeChange");
        }
        Alarm alarm = getNextAlarm(context, true);
        if (alarm != null) {
            scheduleAlert(context, alarm, alarm.time);
        } else {
            cancelNextAlert(context);
        }
        return alarm;
    }

    /**
     * Rebuilds an intent with the action, package and request code that
     * scheduleUpcomingNotification used, so the pending broadcast matches and its timer is
     * removed.
     */
    private static void cancelUpcomingNotification(Context context, int id) {
        AlarmManager am = (AlarmManager) context.getSystemService("alarm");
        if (am != null) {
            Intent upcomingIntent = new Intent("com.teltario.deskclock.upcoming_show");
            upcomingIntent.setPackage(context.getPackageName());
            am.cancel(PendingIntent.getBroadcast(context, id, upcomingIntent, 201326592));
        }
    }

    /**
     * System ALARM_CHANGED broadcast, sent with alarmSet true by enableAlert and false by
     * cancelNextAlert. No package is set, so any receiver of the action may get it.
     */
    private static void sendAlarmChangedBroadcast(Context context, boolean scheduled) {
        Intent alarmChanged = new Intent("android.intent.action.ALARM_CHANGED");
        alarmChanged.putExtra("alarmSet", scheduled);
        context.sendBroadcast(alarmChanged);
    }

    /**
     * Splits alarm.dates into dates whose time is after now and dates at or before it, and returns
     * whether any expired. The survivors go back into alarm.dates only when enableLogging is true;
     * they are saved through saveDates only when isTimeChange is also true. Otherwise the caller
     * persists them, as setAlarm and setAlarms do through toContentValues.
     */
    static boolean checkExpiredAlarmDates(Alarm alarm, boolean enableLogging, boolean isTimeChange, Context context) {
        long currentTimeInMillis = System.currentTimeMillis();
        ArrayList dateArray = new ArrayList(Arrays.asList(alarm.dates));
        List filteredArray = new ArrayList();
        boolean needUpdate = false;
        Iterator it = dateArray.iterator();
        while (it.hasNext()) {
            String date = (String) it.next();
            if (alarm.getSpecificDate(dateArray.indexOf(date)) <= currentTimeInMillis) {
                StringBuilder sb = new StringBuilder();
                sb.append("checkExpiredAlarmDate, expired date: ");
                sb.append(date);
                Log.i(logTag, sb.toString());
                needUpdate = true;
            } else {
                filteredArray.add(date);
            }
        }
        if (needUpdate && enableLogging) {
            alarm.dates = (String[]) filteredArray.toArray(new String[0]);
            if (isTimeChange) {
                alarm.saveDates(context);
            }
        }
        return needUpdate;
    }

    /**
     * Removes each stored group that no alarm row references, with one provider query per group;
     * deleteAlarms calls it after deleting rows.
     */
    private static void removeUnusedGroups(Context context) {
        ContentResolver cr = context.getContentResolver();
        ArrayList<AlarmGroup> groups = AlarmGroupStore.getGroups(context);
        if (groups != null) {
            Iterator it = groups.iterator();
            while (it.hasNext()) {
                AlarmGroup group = (AlarmGroup) it.next();
                int groupId = group.getId();
                List alarms = getAlarms(cr, "_group=" + groupId, null);
                if (alarms.size() == 0) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("No alarm in group id:");
                    sb.append(groupId);
                    sb.append(", remove it.");
                    Log.i(logTag, sb.toString());
                    AlarmGroupStore.removeGroups(context, new Integer[]{Integer.valueOf(groupId)});
                }
            }
        }
    }

    /**
     * Cancels the notification and removes the time key for every snoozed id, then removes the id
     * set itself, all in a single apply.
     */
    private static void clearAllSnoozes(Context context, SharedPreferences s) {
        Set<String> snoozedIds = getSnoozedIds(s);
        SharedPreferences.Editor editor = s.edit();
        for (String id : snoozedIds) {
            AlarmNotifier.cancelSnoozeNotification(context, Integer.parseInt(id));
            editor.remove(snoozeTimeKeyOf(id));
        }
        editor.remove("snooze_ids");
        editor.apply();
        if (DeviceUtil.debug) {
            Log.d(logTag, "clearAllSnoozePreferences");
        }
    }

    /**
     * Writes the full row for an existing id without touching snooze, upcoming or scheduling
     * state. Success means exactly one row changed, and it is only logged.
     */
    public static void updateAlarm(ContentResolver cr, Alarm alarm) {
        if (alarm.id == -1) {
            Log.e(logTag, "updateAlarm, invalid id");
            return;
        }
        ContentValues values = toContentValues(alarm);
        boolean success = cr.update(getAlarmUri(alarm.id), values, null, null) == 1;
        if (DeviceUtil.debug) {
            StringBuilder sb = new StringBuilder();
            sb.append("updateAlarm ");
            sb.append(success);
            sb.append(":");
            sb.append(alarm);
            Log.d(logTag, sb.toString());
        }
    }

    /**
     * The notification is cancelled only when the id is in the set, but the set and time key are
     * rewritten either way, so an id that was not snoozed leaves the set as it was.
     */
    private static void clearSnoozePreference(Context context, int alarmId) {
        SharedPreferences prefs = PrefsUtil.getSharedPreferences(context, "AlarmClock", 4);
        String id = Integer.toString(alarmId);
        Set<String> snoozedIds = getSnoozedIds(prefs);
        if (snoozedIds.contains(id)) {
            AlarmNotifier.cancelSnoozeNotification(context, alarmId);
        }
        SharedPreferences.Editor editor = prefs.edit();
        Set set = new HashSet();
        set.addAll(snoozedIds);
        set.remove(id);
        editor.putStringSet("snooze_ids", set);
        editor.remove(snoozeTimeKeyOf(id));
        editor.apply();
        if (DeviceUtil.debug) {
            StringBuilder sb = new StringBuilder();
            sb.append("clearSnoozePreference ");
            sb.append(alarmId);
            Log.d(logTag, sb.toString());
        }
    }

    /**
     * For a snoozed alarm, replaces alarm.time with the stored snooze time and returns true. A
     * missing time key gives -1, which calculateNextAlert then treats as expired because it is
     * below now.
     */
    private static boolean updateAlarmTimeForSnooze(Context context, Alarm alarm) {
        SharedPreferences prefs = PrefsUtil.getSharedPreferences(context, "AlarmClock", 4);
        if (DeviceUtil.debug) {
            StringBuilder sb = new StringBuilder();
            sb.append("updateAlarmTimeForSnooze ");
            sb.append(alarm.id);
            Log.i(logTag, sb.toString());
        }
        if (!isAlarmSnoozed(context, alarm.id)) {
            return false;
        }
        alarm.time = prefs.getLong(snoozeTimeKey(alarm.id), -1);
        if (DeviceUtil.debug) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(alarm.time);
            StringBuilder sb2 = new StringBuilder();
            sb2.append("updateAlarmTimeForSnooze ");
            sb2.append(alarm.id);
            sb2.append(", ");
            sb2.append(DateFormat.format("hh:mm", c));
            Log.i(logTag, sb2.toString());
        }
        return true;
    }

    /**
     * Builds the full row and, as a side effect, resets alarm.time to 0, then for one-time alarms
     * sets it to the next occurrence, so other alarms are stored with alarmtime 0. _id is left out
     * when it is -1 so the provider assigns one.
     */
    public static ContentValues toContentValues(Alarm alarm) {
        ContentValues values = new ContentValues(8);
        alarm.time = 0;
        if (alarm.isOneTime()) {
            alarm.time = getAlarmTime(null, alarm);
        }
        if (alarm.id != -1) {
            values.put("_id", Integer.valueOf(alarm.id));
        }
        values.put("enabled", Integer.valueOf(alarm.enabled ? 1 : 0));
        values.put("hour", Integer.valueOf(alarm.hour));
        values.put("minutes", Integer.valueOf(alarm.minutes));
        values.put("alarmtime", Long.valueOf(alarm.time));
        values.put("daysofweek", Integer.valueOf(alarm.daysOfWeek.getCoded()));
        values.put("vibrate", Boolean.valueOf(alarm.vibrate));
        values.put("message", alarm.label);
        values.put("repeaton", Boolean.valueOf(alarm.repeating));
        Uri alert = alarm.alert;
        // A null alert URI is stored as the text "silent".
        values.put("alert", alert == null ? "silent" : alert.toString());
        values.put("delete_after_use", Integer.valueOf(alarm.deleteAfterUse ? 1 : 0));
        values.put("skipnext", Integer.valueOf(alarm.skipNext ? 1 : 0));
        values.put("skipnextdayofweek", Integer.valueOf(alarm.skipNextDayOfWeek.getCoded()));
        values.put("skipnexttimestamp", Long.valueOf(alarm.skipNextTimestamp));
        values.put("report", Integer.valueOf(alarm.report ? 1 : 0));
        // Dates are stored in Arrays.toString form; for example two entries a and b become "[a,
        // b]".
        values.put("date", Arrays.toString(alarm.dates));
        values.put("_group", Integer.valueOf(alarm.groupId));
        values.put("holiday", Integer.valueOf(alarm.holidayType));
        return values;
    }

    /**
     * Writes only the three skip-next columns. When skipNext is set, an exact broadcast keyed by
     * the alarm id is also registered for skipNextTimestamp.
     */
    public static void updateSkipNextAlarmToDB(Context context, Alarm alarm) {
        if (DeviceUtil.debug) {
            StringBuilder sb = new StringBuilder();
            sb.append("updateSkipNextAlarmToDB ");
            sb.append(alarm.skipNext);
            sb.append(", ");
            sb.append(alarm);
            Log.i(logTag, sb.toString());
        }
        if (alarm != null && context != null) {
            ContentResolver cr = context.getContentResolver();
            ContentValues values = new ContentValues();
            values.put("skipnext", Boolean.valueOf(alarm.skipNext));
            values.put("skipnextdayofweek", Integer.valueOf(alarm.skipNextDayOfWeek.getCoded()));
            values.put("skipnexttimestamp", Long.valueOf(alarm.skipNextTimestamp));
            cr.update(getAlarmUri(alarm.id), values, null, null);
            AlarmManager am = (AlarmManager) context.getSystemService("alarm");
            if (am != null && alarm.skipNext) {
                Intent intent = new Intent("com.teltario.deskclock.skip_alarm");
                intent.setPackage(context.getPackageName());
                PendingIntent sender = PendingIntent.getBroadcast(context, alarm.id, intent, 201326592);
                am.setExactAndAllowWhileIdle(1, alarm.skipNextTimestamp, sender);
            }
        }
    }

    /**
     * Explicit intent to cls with the alarm's row URI as data.
     */
    public static Intent buildAlarmIntent(Context context, Class<?> cls, long alarmId) {
        return new Intent(context, cls).setData(getAlarmUri(alarmId));
    }

    /**
     * Opens DeskClock on tab 0 for this alarm; enableAlert uses it as the show intent of the
     * alarm-clock entry.
     */
    private static Intent buildDeskClockIntent(Context context, Alarm alarm) {
        Intent uiIntent = buildAlarmIntent(context, DeskClock.class, (long) alarm.id);
        uiIntent.putExtra("deskclock.select.widget.tab", 0);
        uiIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return uiIntent;
    }

    /**
     * Ids of -1 or absent from the table are logged and skipped. For each existing id, snooze and
     * upcoming state are cleared before the row is deleted. Groups left empty are then removed,
     * and the next alert is recomputed once at the end.
     */
    public static void deleteAlarms(Context context, Integer[] alarmIds) {
        StringBuilder sb = new StringBuilder();
        sb.append("*** delete alarm id: ");
        sb.append(Arrays.toString(alarmIds));
        Log.i(logTag, sb.toString());
        ContentResolver cr = context.getContentResolver();
        Set existedIds = getAlarmIds(cr);
        for (Integer id : alarmIds) {
            int alarmId = id.intValue();
            if (alarmId == -1 || !existedIds.contains(id)) {
                StringBuilder sb2 = new StringBuilder();
                sb2.append("fail to delete alarm because of invalid id: ");
                sb2.append(alarmId);
                Log.w(logTag, sb2.toString());
            } else {
                disableSnoozeAlert(context, alarmId);
                disableUpcoming(context, alarmId);
                cr.delete(getAlarmUri(alarmId), "", null);
            }
        }
        removeUnusedGroups(context);
        setNextAlert(context);
    }

    /**
     * Logs and does nothing more when the id is not hidden; otherwise removes the id and its time
     * key in one apply.
     */
    public static void deleteHiddenUpcoming(Context context, int alarmId) {
        StringBuilder sb = new StringBuilder();
        sb.append("delete hided upcoming, id: ");
        sb.append(alarmId);
        Log.i(logTag, sb.toString());
        SharedPreferences.Editor editor = PrefsUtil.getSharedPreferences(context, "AlarmClock", 4).edit();
        Set hiddenUpcomingIds = getHiddenUpcomingIds(context);
        if (hiddenUpcomingIds.contains(Integer.toString(alarmId))) {
            hiddenUpcomingIds = new HashSet(hiddenUpcomingIds);
            hiddenUpcomingIds.remove(Integer.toString(alarmId));
            editor.putStringSet("hide_upcoming_ids", hiddenUpcomingIds);
            editor.remove(hideUpcomingTimeKey(alarmId));
            editor.apply();
        }
    }

    /**
     * The ALARM_ALERT action, package and request code 0 match the pending broadcast built in
     * enableAlert, whose extras differ but do not affect matching, so this removes the scheduled
     * alert. Listeners are then told there is no alarm: ALARM_CHANGED with false, and next_alarm
     * 0.
     */
    public static void cancelNextAlert(Context context) {
        PowerOffAlarmHelper.cancelPowerOffAlarm(context);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService("alarm");
        if (alarmManager != null) {
            Intent intent = new Intent("com.teltario.deskclock.ALARM_ALERT");
            intent.setPackage(context.getPackageName());
            PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 201326592);
            alarmManager.cancel(sender);
        }
        sendAlarmChangedBroadcast(context, false);
        broadcastNextAlarm(context, 0);
    }

    /**
     * Sweeps enabled rows with one shared now: saves removal of past dates, disables one-time
     * alarms whose stored time has passed, and clears skip-next flags whose timestamp is at or
     * before now. It does not call setNextAlert.
     */
    public static void disableExpiredAlarms(Context context) {
        StringBuilder sb = new StringBuilder();
        sb.append("disableExpiredAlarms: check is any expired alarms");
        sb.append("");
        Log.d(logTag, sb.toString());
        Cursor cursor = getEnabledAlarmsCursor(context.getContentResolver());
        if (cursor == null) {
            StringBuilder sb2 = new StringBuilder();
            sb2.append("disableExpiredAlarms, cursor = null");
            sb2.append("");
            Log.e(logTag, sb2.toString());
            return;
        }
        long time = System.currentTimeMillis();
        try {
            if (cursor.moveToFirst()) {
                do {
                    Alarm alarm = new Alarm(cursor);
                    // Both flags true, so the surviving dates are assigned to alarm.dates and
                    // saved.
                    checkExpiredAlarmDates(alarm, true, true, context);
                    if (alarm.isOneTime() && alarm.time < time) {
                        StringBuilder sb3 = new StringBuilder();
                        sb3.append("disableExpiredAlarms: Expired alarm id:");
                        sb3.append(alarm.id);
                        Log.i(logTag, sb3.toString());
                        setAlarmEnabled(context, alarm, false);
                    }
                    if (alarm.skipNext && alarm.skipNextTimestamp <= time) {
                        sb = new StringBuilder();
                        sb.append("disableExpiredAlarms: Expired skip next alarm id:");
                        sb.append(alarm.id);
                        Log.i(logTag, sb.toString());
                        clearSkipNext(context, alarm);
                    }
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Changes only the in-memory alarm; clearSkipNext also writes the row.
     */
    public static void resetSkipNextFields(Alarm alarm) {
        alarm.skipNext = false;
        alarm.skipNextDayOfWeek = new Alarm.DateFormatStyle(0);
        alarm.skipNextTimestamp = 0;
    }

    /**
     * Resets the fields and writes the three skip-next columns; with skipNext now false, no skip
     * broadcast is registered.
     */
    public static void clearSkipNext(Context context, Alarm alarm) {
        resetSkipNextFields(alarm);
        updateSkipNextAlarmToDB(context, alarm);
    }

    /**
     * Touches preferences only when the id is in the snooze set.
     */
    static void disableSnoozeAlert(Context context, int alarmId) {
        if (DeviceUtil.debug) {
            StringBuilder sb = new StringBuilder();
            sb.append("disableSnoozeAlert ");
            sb.append(alarmId);
            Log.d(logTag, sb.toString());
        }
        if (isAlarmSnoozed(context, alarmId)) {
            clearSnoozePreference(context, alarmId);
        }
    }

    /**
     * Cleans up only while the upcoming feature is on.
     */
    public static void disableUpcoming(Context context, int alarmId) {
        disableUpcomingNotification(context, alarmId, false);
    }

    /**
     * isForce runs cleanup even with the feature off, as prepareUpcomingNotification does. Cleanup
     * removes the hidden record, the scheduled show timer and any notification already shown.
     */
    public static void disableUpcomingNotification(Context context, int alarmId, boolean isForce) {
        if (isUpcomingNotificationEnabled(context) || isForce) {
            StringBuilder sb = new StringBuilder();
            sb.append("disable upcoming notification, id: ");
            sb.append(alarmId);
            Log.i(logTag, sb.toString());
            deleteHiddenUpcoming(context, alarmId);
            cancelUpcomingNotification(context, alarmId);
            AlarmNotifier.cancelUpcomingNotification(context, alarmId);
        }
    }

    /**
     * A null result from getAlarm is passed on and ignored by setAlarmEnabled; the next alert is
     * recomputed either way.
     */
    public static void enableAlarm(Context context, int id, boolean enabled) {
        if (DeviceUtil.debug) {
            StringBuilder sb = new StringBuilder();
            sb.append("enableAlarm ");
            sb.append(enabled);
            sb.append(", ");
            sb.append(id);
            Log.i(logTag, sb.toString());
        }
        setAlarmEnabled(context, getAlarm(context.getContentResolver(), id), enabled);
        setNextAlert(context);
    }

    /**
     * Updates only enabled and, when enabling, alarmtime: the next occurrence for one-time alarms
     * and 0 for the rest. Disabling clears snooze and upcoming state and leaves alarmtime as it
     * is. It does not reschedule.
     */
    private static void setAlarmEnabled(Context context, Alarm alarm, boolean enabled) {
        StringBuilder sb = new StringBuilder();
        sb.append("*** enable alarm, enabled: ");
        sb.append(enabled);
        sb.append(", alarm: ");
        sb.append(alarm);
        Log.i(logTag, sb.toString());
        if (alarm != null) {
            ContentResolver cr = context.getContentResolver();
            ContentValues values = new ContentValues(2);
            values.put("enabled", Integer.valueOf(enabled ? 1 : 0));
            if (enabled) {
                long time;
                if (alarm.isOneTime()) {
                    time = getAlarmTime(context, alarm);
                } else {
                    time = 0;
                }
                values.put("alarmtime", Long.valueOf(time));
            } else {
                disableSnoozeAlert(context, alarm.id);
                disableUpcoming(context, alarm.id);
            }
            cr.update(getAlarmUri(alarm.id), values, null, null);
        }
    }

    /**
     * Schedules with the power-off check on and the missed flag off.
     */
    public static void scheduleAlert(Context context, Alarm alarm, long time) {
        enableAlert(context, alarm, time, true, false);
    }

    /**
     * Logs, then builds the single alert broadcast with request code 0. A later call therefore
     * matches the same pending broadcast, and setting it again replaces the earlier alarm.
     */
    private static void enableAlert(Context context, Alarm alarm, long atTimeInMillis, boolean needCheckPoweroff, boolean isMissed) {
        if (alarm != null) {
            StringBuilder sb = new StringBuilder();
            sb.append("*** enableAlert, schedule alarm to AM, alarm: ");
            sb.append(alarm);
            sb.append(", time: ");
            sb.append(atTimeInMillis);
            sb.append(", earlyBoot: ");
            sb.append(needCheckPoweroff);
            sb.append(", missed: ");
            sb.append(isMissed);
            Log.i(logTag, sb.toString());
        } else {
            StringBuilder sb2 = new StringBuilder();
            sb2.append("*** enableAlert, schedule alarm to AM, alarm: null, time: ");
            sb2.append(atTimeInMillis);
            sb2.append(", earlyBoot: ");
            sb2.append(needCheckPoweroff);
            sb2.append(", missed: ");
            sb2.append(isMissed);
            Log.i(logTag, sb2.toString());
        }
        AlarmManager am = (AlarmManager) context.getSystemService("alarm");
        Intent intent = new Intent("com.teltario.deskclock.ALARM_ALERT");
        Parcel out = Parcel.obtain();
        alarm.writeToParcel(out, 0);
        out.setDataPosition(0);
        // The alarm travels as raw parcel bytes in the extra, so the receiver can rebuild it
        // without a provider query.
        intent.putExtra("intent.extra.alarm_raw", out.marshall());
        intent.addFlags(Intent.FLAG_RECEIVER_FOREGROUND);
        intent.setPackage(context.getPackageName());
        if (isMissed) {
            intent.putExtra("intent.extra.alarm_missed", true);
        }
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 201326592);
        // When power-off alarms are supported, the time is also handed to the helper, and an extra
        // exact alarm is registered whose type depends on usesRtcWakeup.
        if (PowerOffAlarmHelper.isPowerOffAlarmSupported(context)) {
            boolean usesRtcWakeup = PowerOffAlarmHelper.usesRtcWakeup();
            PowerOffAlarmHelper.setPowerOffAlarm(context, alarm.id, atTimeInMillis, needCheckPoweroff, usesRtcWakeup);
            am.setExactAndAllowWhileIdle(!usesRtcWakeup ? PowerOffAlarmHelper.POWER_OFF_ALARM_TYPE : 0, atTimeInMillis, sender);
        }
        sendAlarmChangedBroadcast(context, true);
        // The alarm-clock entry is registered in every case with the same sender; its show intent
        // uses the alarm id as request code and opens DeskClock for this alarm.
        am.setAlarmClock(new AlarmManager.AlarmClockInfo(atTimeInMillis, PendingIntent.getActivity(context, alarm.id, buildDeskClockIntent(context, alarm), 201326592)), sender);
        broadcastNextAlarm(context, atTimeInMillis);
        // Recycled last, after its bytes were copied into the intent extra.
        out.recycle();
    }
}
