/*
 * Turns usage events into single text lines and writes them to the Android log at info level,
 * subject to the share_usage_data preference, which counts as on until it is set otherwise. Every
 * public helper builds an event name and parameters and funnels into logEvent. Lines logged before
 * init has stored the application context are queued in order, and sendPendingEvents, called after
 * init, replays them. logEvent and sendPendingEvents share the class lock, so queueing and replay
 * do not interleave.
 */
package analytics;

import android.content.Context;
import android.util.Log;

import com.teltario.deskclock.Alarm;
import com.teltario.deskclock.PrefsUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Usage events. There is no analytics back end: an event is written to the log, and only while the
 * user's "share_usage_data" consent allows it. Events logged before {@link #init} wait until
 * {@link #sendPendingEvents}.
 */
public abstract class Analytics {
    private static final String TAG = "Analytics";
    private static Context appContext;
    /**
     * Lines waiting for a context, oldest first; filled only while appContext is null.
     */
    private static final List<String> pending = new ArrayList<>();

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static void enable(Context context) {
        init(context);
        PrefsUtil.getDefaultSharedPreferences(context).edit().putBoolean("share_usage_data", true).apply();
    }

    private static boolean isAllowed() {
        return PrefsUtil.getDefaultSharedPreferences(appContext).getBoolean("share_usage_data", true);
    }

    public static synchronized void logEvent(String event, String... params) {
        // Parameters follow the event, separated by spaces: logEvent("[Alarm] End", "snooze",
        // "30") gives "[Alarm] End snooze 30".
        String line = params.length == 0 ? event : event + " " + String.join(" ", params);
        if (appContext == null) {
            pending.add(line);
        } else if (isAllowed()) {
            Log.i(TAG, line);
        }
    }

    public static synchronized void sendPendingEvents() {
        if (appContext == null) {
            return;
        }
        // The list is copied and cleared first, so the replayed calls below, which re-enter this
        // lock, never touch the list being iterated.
        List<String> events = new ArrayList<>(pending);
        pending.clear();
        for (String event : events) {
            // Each queued line goes in as a bare event, so consent is checked now, at replay time,
            // not when the line was queued.
            logEvent(event);
        }
    }

    /**
     * The category comes first in the line and the action after it.
     */
    public static void sendEvent(String action, String category) {
        logEvent(category, action);
    }

    public static void logSettingChanged(String value, String category) {
        logEvent(category, value);
    }

    public static void logScreen(String screen) {
        logEvent("[Screen] " + screen);
    }

    public static void logAlarm(Alarm alarm) {
        // Two-digit padding: hour 7 and minutes 5 give "07:05".
        logEvent("[Alarm] Alert", String.format("%02d:%02d", alarm.hour, alarm.minutes), alarm.repeating ? "repeat" : "once");
    }

    public static void logAlarmAdded(boolean repeating, String time) {
        logEvent("[Alarm] Added", time, repeating ? "repeat" : "once");
    }

    public static void logAlarmEnd(String source, long seconds) {
        logEvent("[Alarm] End", source, String.valueOf(seconds));
    }

    public static void logSnooze() {
        logEvent("[Alarm] Snooze");
    }

    public static void logWeatherClick() {
        logEvent("[WorldClock] Weather");
    }

    public static void logGroupChange(int fromGroup, int toGroup) {
        logEvent("[Alarm] Group changed", String.valueOf(fromGroup), String.valueOf(toGroup));
    }

    public static void logNotificationAlarm(boolean blocked, String appName) {
        logEvent("[Alarm] Notification blocked", String.valueOf(blocked), appName);
    }

    public static void logPickerType(String type) {
        logEvent("[AlarmSettings] Picker", type);
    }

    public static void onGroupUpdated() {
        logEvent("[Alarm] Group updated");
    }

    public static void trackAlarmTime(boolean repeating, String time) {
        logEvent("[Alarm] Time", time, repeating ? "repeat" : "once");
    }

    public static void trackMenuClick(String item) {
        logEvent("[Menu] " + item);
    }

    public static void trackAlarmSwitch(int groupId, int alarmId) {
        logEvent("[Alarm] Switch", String.valueOf(groupId), String.valueOf(alarmId));
    }

    public static void trackSwipeAction(String action) {
        logEvent(action);
    }

    public static void trackAddClick(String tab) {
        logEvent("[Add] " + tab);
    }
}
