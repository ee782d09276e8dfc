/*
 * Receives alarm, snooze, skip, upcoming-notification and clock-change broadcasts. onReceive takes
 * a wake lock, keeps the broadcast alive with goAsync, and runs handleIntent on a background
 * runner, where the action string picks the work. Most actions update stored alarms or
 * notifications through AlarmUtils and AlarmNotifier, reschedule, and return. The alert action
 * rebuilds the alarm from raw parcel bytes and decides whether it fired on time, which is within
 * 30 minutes of its scheduled time. It then disables, trims or reschedules the alarm, and for
 * on-time or missed alarms starts the AlarmKlaxon foreground service. When the klaxon is started,
 * the shared CPU lock taken for the alert is left held; the alert's other exits release it.
 */
package com.teltario.deskclock;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.PowerManager;
import android.text.format.DateUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;

import analytics.Analytics;
import app.alarm.util.DeviceUtil;

/**
 * Handles alarm, snooze and upcoming-alarm broadcasts and starts the
 * AlarmKlaxon service when an alarm goes off.
 */
public class AlarmReceiver extends BroadcastReceiver {

    private static final String TAG = DeviceUtil.logPrefix + "AlarmReceiver";

    /**
     * Window after the scheduled time in which an alert still counts as on time: 30 minutes, or
     * 1,800,000 ms.
     */
    private static final long MAX_UPCOMING_TIME = 30 * DateUtils.MINUTE_IN_MILLIS;

    /**
     * Handles the intent on a background thread.
     *
     * @param context application context
     * @param intent to be handled in background thread
     */
    private void handleIntent(Context context, Intent intent) {
        String action = intent.getAction();

        Log.i(TAG, "*** handle intent: " + action);

        // A missing timeout extra is passed on as -1.
        if ("alarm_killed".equals(action)) {
            // The alarm has been killed, update the notification.
            AlarmNotifier.updateAlarmKilledNotification(context,
                    (Alarm) intent.getParcelableExtra("intent.extra.alarm"),
                    intent.getIntExtra("alarm_killed_timeout", -1));
            return;

        } else if ("com.teltario.deskclock.cancel_snooze".equals(action)) {
            Alarm alarm = null;
            if (intent.hasExtra("intent.extra.alarm"))
                alarm = intent.getParcelableExtra("intent.extra.alarm");
            if (alarm != null) {
                // Both the snooze alert and the saved snooze for this id are cleared. A one-time
                // alarm is then switched off, while a repeating one only reschedules.
                AlarmUtils.disableSnoozeAlert(context, alarm.id);
                PrefsUtil.clearSnooze(context, alarm.id);
                if (alarm.isOneTime()) {
                    AlarmUtils.enableAlarm(context, alarm.id, false);
                } else {
                    AlarmUtils.setNextAlert(context);
                }
                return;
            } else {
                Log.e(TAG, "handleIntent, cancel snooze with null alarm !!!");
                // With no alarm to identify, the saved snooze alert is written with -1 for both
                // arguments before the next alert is rescheduled.
                AlarmUtils.saveSnoozeAlert(context, -1, -1);
                AlarmUtils.setNextAlert(context);
                return;
            }

        } else if ("com.teltario.deskclock.snooze".equals(action)) {
            Alarm alarm = null;
            if (intent.hasExtra("intent.extra.alarm"))
                alarm = intent.getParcelableExtra("intent.extra.alarm");
            if (alarm != null) {
                // Snoozing re-enables the alarm by id so it stays scheduled.
                AlarmUtils.enableAlarm(context, alarm.id, true);
            } else {
                Log.e(TAG, "handleIntent, snooze with null alarm !!!");
            }
            return;

        } else if ("com.teltario.deskclock.skip_alarm".equals(action)) {
            AlarmUtils.setNextAlert(context);
            return;

        } else if ("com.teltario.deskclock.upcoming_show".equals(action)) {
            int alarmId = intent.getIntExtra("alarm_id", -1);
            long alarmTime = intent.getLongExtra("alarm_time", 0);
            String label = intent.getStringExtra("alarm_label");
            // The notification needs both extras. The CPU lock is released either way.
            if (alarmId != -1 && alarmTime != 0) {
                AlarmNotifier.showUpcomingNotification(context, alarmId, alarmTime, label);
            }
            AlarmAlertWakeLock.releaseCpuLock();
            return;

        } else if ("com.teltario.deskclock.upcoming_dismiss".equals(action)) {
            int alarmId = intent.getIntExtra("alarm_id", -1);
            if (alarmId != -1) {
                AlarmNotifier.cancelUpcomingNotification(context, alarmId);
                Alarm alarm = AlarmUtils.getAlarm(context.getContentResolver(), alarmId);
                // A one-time alarm or the last remaining date turns the alarm off entirely; with
                // more dates only the nearest date (index 0) is dropped, and a repeating or
                // holiday alarm skips its next occurrence.
                if (alarm.isOneTime() || (alarm.hasDates() && alarm.isLastDate())) {
                    alarm.dates = new String[0];
                    alarm.enabled = false;
                } else if (alarm.hasDates()) {
                    // Arrays.asList returns a fixed-size view, so it is copied into an ArrayList
                    // before remove(0) can drop the nearest date.
                    ArrayList<String> list = new ArrayList<String>(Arrays.asList(alarm.dates));
                    list.remove(0);
                    alarm.dates = list.toArray(new String[0]);
                } else {
                    alarm.skipNextOccurrence(context);
                }
                // The changed alarm is written back to its row before setNextAlert runs.
                ContentResolver resolver = context.getContentResolver();
                ContentValues values = AlarmUtils.toContentValues(alarm);
                resolver.update(AlarmUtils.getAlarmUri(alarmId), values, null, null);
                AlarmUtils.setNextAlert(context);
            }
            AlarmAlertWakeLock.releaseCpuLock();
            return;

        } else if ("com.teltario.deskclock.upcoming_hide".equals(action)) {
            int alarmId = intent.getIntExtra("alarm_id", -1);
            long alarmTime = intent.getLongExtra("alarm_time", 0);
            // Missing extras are stored as id -1 and time 0.
            AlarmUtils.saveHiddenUpcoming(context, alarmId, alarmTime);
            AlarmAlertWakeLock.releaseCpuLock();
            return;

        } else if ("android.intent.action.BOOT_COMPLETED".equals(action)
                || "android.intent.action.TIME_SET".equals(action)
                || "android.intent.action.TIMEZONE_CHANGED".equals(action)) {
            // The system forgets its alarms on a restart, and a clock change moves them.
            AlarmUtils.disableExpiredAlarms(context);
            // Expired alarms are disabled first, then the next alert is set and snoozes are
            // re-armed for the new clock.
            AlarmUtils.setNextAlertWhenTimeChange(context);
            AlarmUtils.rescheduleSnoozedAlarms(context);
            AlarmAlertWakeLock.releaseCpuLock();
            return;

        } else if (!"com.teltario.deskclock.ALARM_ALERT".equals(action)) {
            // Unknown intent, bail.
            Log.d(TAG, "handleIntent, alarm receiver release wake");
            // Any action other than the alert ends here, releasing the CPU lock.
            AlarmAlertWakeLock.releaseCpuLock();
            return;
        }

        HolidayAlarmUtils.checkHolidayData(context);

        Alarm alarm = null;
        // The alarm arrives as marshalled Parcel bytes, not as a Parcelable extra.
        byte[] alarmRaw = intent.getByteArrayExtra("intent.extra.alarm_raw");
        if (alarmRaw != null) {
            Parcel in = Parcel.obtain();
            in.unmarshall(alarmRaw, 0, alarmRaw.length);
            // After unmarshall the read position sits at the end of the data, so it is rewound to
            // 0 before CREATOR reads the fields.
            in.setDataPosition(0);
            alarm = Alarm.CREATOR.createFromParcel(in);
        }
        Log.i(TAG, "*** alerted alarm: " + alarm);
        // Without a decodable alarm, nothing rings: the next alert is scheduled and the lock
        // released.
        if (alarm == null) {
            AlarmUtils.setNextAlert(context);
            AlarmAlertWakeLock.releaseCpuLock();
            return;
        }

        AlarmUtils.disableSnoozeAlert(context, alarm.id);

        long now = System.currentTimeMillis();
        // The window is inclusive on both ends. With alarm.time at 07:00, now 07:10 gives true,
        // while 06:59 or 07:31 gives false.
        final boolean isAlertTime = isInAcceptedTime(now, alarm.time);

        if (isAlertTime) {
            AlarmUtils.disableUpcoming(context, alarm.id);

            if (!alarm.repeating && !alarm.isHolidayAlarm()) {
                if (alarm.hasDates()) {
                    Log.i(TAG, "handleIntent, in accepted time, date alarm");
                    // A date is consumed only when the fired time equals the first stored date.
                    // Otherwise the alarm is just rescheduled.
                    if (alarm.getSpecificDate(0) == alarm.time) {
                        // With one date left, the list is emptied and saved and the alarm is
                        // disabled. Otherwise only the first date is removed.
                        if (alarm.isLastDate()) {
                            alarm.dates = new String[] {};
                            alarm.saveDates(context);
                            AlarmUtils.enableAlarm(context, alarm.id, false);
                        } else {
                            ArrayList<String> list =
                                    new ArrayList<String>(Arrays.asList(alarm.dates));
                            list.remove(0);
                            alarm.dates = list.toArray(new String[0]);
                            alarm.saveDates(context);
                            AlarmUtils.setNextAlert(context);
                        }
                    } else
                        AlarmUtils.setNextAlert(context);
                } else {
                    Log.i(TAG, "handleIntent, in accepted time, non-repeat alarm");
                    AlarmUtils.enableAlarm(context, alarm.id, false);
                }
            } else {
                Log.i(TAG, "handleIntent, in accepted time, repeat or holiday alarm");
                AlarmUtils.setNextAlert(context);
            }
        } else {
            Log.i(TAG, "handleIntent, not in accepted time");
            // An alert outside the window is treated like a clock change and the alarm is
            // rescheduled instead of consumed.
            AlarmUtils.setNextAlertWhenTimeChange(context);
        }

        // The missed flag defaults to false. A non-missed alert outside the window ends here
        // without ringing, but a missed alarm rings even when outside the window.
        if (!intent.getBooleanExtra("intent.extra.alarm_missed", false)) {
            if (!isAlertTime) {
                Log.i(TAG, "handleIntent, not a missed alarm(poweroff alarm), "
                        +"not in accepted time, releaseCpuLock");
                AlarmAlertWakeLock.releaseCpuLock();
                return;
            } else {
                Log.i(TAG, "handleIntent, not a missed alarm(poweroff alarm), "
                        +"in accepted time");
            }
        } else {
            Log.i(TAG, "handleIntent, missed alarm");
        }

        // Build and start the AlarmKlaxon service
        Log.d(TAG, "handleIntent, start service: AlarmKlaxon");
        // The klaxon gets the decoded alarm as a Parcelable extra and is started as a foreground
        // service.
        Intent playAlarm = new Intent("com.teltario.deskclock.ALARM_ALERT");
        playAlarm.setClass(context, AlarmKlaxon.class);
        playAlarm.putExtra("intent.extra.alarm", alarm);
        ContextCompat.startForegroundService(context, playAlarm);

        // Analytics are sent only for alarms that reached the klaxon start.
        Analytics.sendPendingEvents();
        Analytics.logAlarm(alarm);
    }

    /**
     * @return true if alarm should be in alert time
     */
    private boolean isInAcceptedTime(long now, long alarmTime) {
        Log.i(TAG, "isInAcceptedTime, now: " + now + ", alarm.time: " + alarmTime);

        return now >= alarmTime && now <= alarmTime + MAX_UPCOMING_TIME;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (intent == null) {
            return;
        }
        Log.d(TAG, "onReceive begin " + intent.getAction());
        // goAsync keeps the broadcast pending until result.finish() is called on the background
        // thread.
        final PendingResult result = goAsync();

        final PowerManager.WakeLock wakeLock = AlarmAlertWakeLock.createWakeLock(context);

        // Non-alert actions hold this receiver's own wake lock. The alert uses the shared CPU wake
        // lock, which AlarmAlertWakeLock.releaseCpuLock later frees.
        if (!"com.teltario.deskclock.ALARM_ALERT".equals(intent.getAction()))
            wakeLock.acquire();
        else {
            AlarmAlertWakeLock.acquireCpuWakeLock(context);
            Log.d(TAG, "onReceive, alarm receiver acquire wakelock");
        }

        BackgroundRunner.run(new Runnable() {
            @Override
            public void run() {
                handleIntent(context, intent);
                // The broadcast is finished only after handleIntent returns, so the process is not
                // considered idle mid-work.
                result.finish();
                // The alarm alert's CPU lock is not released here.
                if (!"com.teltario.deskclock.ALARM_ALERT".equals(intent.getAction())) {
                    if (wakeLock != null && wakeLock.isHeld()) {
                        wakeLock.release();
                    }
                }
                Log.i(TAG, "onReceive end");
            }
        });
    }

}
