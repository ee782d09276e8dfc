/*
 * Runs the time's-up side of a timer. schedule sets an exact wakeup alarm for a running timer, and
 * cancel withdraws that alarm, the notification and, if that timer is the one sounding, its sound
 * and vibration. When the alarm arrives, onReceive marks the timer as timed out, stores it and
 * calls showTimesUp, which posts the notification and starts the looping ringtone and optional
 * vibration. The static ringtone, ringingTimerId and appContext are shared by every receiver
 * instance, so one ringtone is held at a time and onRingtoneChanged can restart it without a
 * Context.
 */
package com.teltario.deskclock.timer;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextUtils;

import com.teltario.deskclock.DeskClock;
import com.teltario.deskclock.PrefsUtil;
import com.teltario.deskclock.R;

import app.alarm.util.RingtoneUtils;

/**
 * The timer's countdown behind TimerObj.sendAction: an exact AlarmManager alarm at each running
 * timer's end brings "times_up" here, which posts the time's-up notification on the timer channels
 * (heads-up or full screen as "timer_notification_type" says), sounds the timer's ringtone and
 * vibrates as "timerVibrate_checkbox" says. Its stop action ("timer_stop") silences it and resets
 * the timer.
 */
public class TimerReceiver extends BroadcastReceiver {
    public static final String ACTION_TIMES_UP = "times_up";
    public static final String ACTION_STOP = "timer_stop";
    public static final String EXTRA_TIMER_ID = "timer.intent.extra";
    /** Tag of the time's-up notification; its id is the timer's id. */
    private static final String TAG = "timer_times_up";

    /**
     * The looping sound now playing, or null; only one is held, because showTimesUp stops the
     * previous one first.
     */
    private static Ringtone ringtone;
    /**
     * Id of the timer whose time's-up sound was started last, or -1 when none; it is set even when
     * no Ringtone could be made, so stopSound still cancels the vibration.
     */
    private static int ringingTimerId = -1;
    /**
     * Kept from the last playSound so that onRingtoneChanged, which gets no Context, can build the
     * new sound; it is set before ringingTimerId, so it is non-null whenever that id matches.
     */
    private static Context appContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        int id = intent.getIntExtra(EXTRA_TIMER_ID, -1);
        SharedPreferences prefs = PrefsUtil.getDefaultSharedPreferences(context);
        TimerObj timer = TimerObj.getTimerFromSharedPrefs(prefs, id);
        // A times_up alarm acts only on a timer that is still running, so an alarm that fires
        // after the timer was paused or reset changes nothing; the state is stored before the
        // notification, so the timer already reads as timed out when listeners get TIMES_UP.
        if (ACTION_TIMES_UP.equals(intent.getAction()) && timer.state == TimerObj.STATE_RUNNING) {
            timer.state = TimerObj.STATE_TIMESUP;
            timer.timeLeft = 0;
            timer.writeToSharedPref(prefs);
            showTimesUp(context, timer);
            timer.dispatchEvent(TimerObj.Event.TIMES_UP);
        } else if (ACTION_STOP.equals(intent.getAction())) {
            // Reset goes through TimerObj.sendAction like the other timer actions, and listeners
            // get RESET afterwards.
            timer.sendAction(context, "timer_reset");
            timer.dispatchEvent(TimerObj.Event.RESET);
        }
    }

    /**
     * The timer id is both the request code and an extra, so each timer gets its own PendingIntent
     * per action; PendingIntents match on action, component and request code but not on extras,
     * which is how cancel finds the one that schedule set.
     */
    private static PendingIntent intentFor(Context context, String action, int timerId) {
        Intent intent = new Intent(context, TimerReceiver.class);
        intent.setAction(action);
        intent.putExtra(EXTRA_TIMER_ID, timerId);
        return PendingIntent.getBroadcast(context, timerId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    static void schedule(Context context, TimerObj timer) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // ELAPSED_REALTIME_WAKEUP counts from boot, so startTime is on that clock: startTime 10000
        // with timeLeft 60000 fires 70000 ms after boot, waking the device and firing even while
        // it is idle.
        am.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, timer.startTime + timer.timeLeft,
                intentFor(context, ACTION_TIMES_UP, timer.timerId));
    }

    static void cancel(Context context, TimerObj timer) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(intentFor(context, ACTION_TIMES_UP, timer.timerId));
        // The tag plus the timer id name the notification that showTimesUp posted.
        context.getSystemService(NotificationManager.class).cancel(TAG, timer.timerId);
        if (ringingTimerId == timer.timerId) {
            stopSound(context);
        }
    }

    private static void showTimesUp(Context context, TimerObj timer) {
        SharedPreferences prefs = PrefsUtil.getDefaultSharedPreferences(context);
        // Value 0, which is also the default, means heads-up; any other value uses the full-screen
        // channel and the full-screen intent.
        boolean headsUp = prefs.getInt("timer_notification_type", 0) == 0;
        Intent open = new Intent(context, DeskClock.class);
        open.putExtra("deskclock.select.widget.tab", 3);
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The request code is the timer id, so the open intents of different timers don't
        // overwrite each other's extras.
        PendingIntent content = PendingIntent.getActivity(context, timer.timerId, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The notification is ongoing, so it can't be swiped away; its stop action sends
        // ACTION_STOP for this timer back to this receiver.
        Notification.Builder builder = new Notification.Builder(context,
                headsUp ? "channel_timer_times_up" : "channel_timer_times_up_fullscreen")
                .setSmallIcon(R.drawable.ic_timer)
                .setContentTitle(context.getString(R.string.timer_times_up))
                .setContentText(TextUtils.isEmpty(timer.label)
                        ? context.getString(R.string.timer_label_unlabeled) : timer.label)
                .setCategory(Notification.CATEGORY_ALARM)
                .setOngoing(true)
                .setContentIntent(content)
                .addAction(new Notification.Action.Builder(null, context.getString(R.string.timer_stop),
                        intentFor(context, ACTION_STOP, timer.timerId)).build());
        if (!headsUp) {
            builder.setFullScreenIntent(content, true);
        }
        context.getSystemService(NotificationManager.class).notify(TAG, timer.timerId, builder.build());

        // Stops any earlier timer's sound and vibration before this one starts, so a second timer
        // that expires takes over.
        stopSound(context);
        // A null stored ringtone falls back to the default sound for the timer key.
        Uri uri = timer.ringtone == null ? RingtoneUtils.getDefaultRingtoneUri(context, "ringtone_timer")
                : Uri.parse(timer.ringtone);
        playSound(context, timer.timerId, uri);
        if (prefs.getBoolean("timerVibrate_checkbox", false)) {
            Vibrator vibrator = context.getSystemService(Vibrator.class);
            // Waveform timings alternate off and on, starting with off: 500 ms still, then 500 ms
            // buzzing; repeat index 0 loops from the start until stopSound cancels it.
            vibrator.vibrate(VibrationEffect.createWaveform(new long[] {500, 500}, 0),
                    new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ALARM).build());
        }
    }

    private static void playSound(Context context, int timerId, Uri uri) {
        appContext = context.getApplicationContext();
        ringingTimerId = timerId;
        // getRingtone can return null for a URI it cannot play; then nothing sounds, but the timer
        // id stays set.
        ringtone = RingtoneManager.getRingtone(context, uri);
        if (ringtone != null) {
            // Alarm usage plays it on the alarm stream, and it loops until stopSound.
            ringtone.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_ALARM).build());
            ringtone.setLooping(true);
            ringtone.play();
        }
    }

    private static void stopSound(Context context) {
        if (ringtone != null) {
            ringtone.stop();
            ringtone = null;
        }
        // -1 means no time's-up sound was started, so the vibrator is left alone.
        if (ringingTimerId != -1) {
            context.getSystemService(Vibrator.class).cancel();
        }
        ringingTimerId = -1;
    }

    static void onRingtoneChanged(TimerObj timer) {
        // Only the sounding timer's ringtone is swapped; stopping the old one first keeps two
        // looping sounds from playing, and the vibration keeps running.
        if (ringingTimerId == timer.timerId) {
            Context context = appContext;
            if (ringtone != null) {
                ringtone.stop();
            }
            Uri uri = timer.ringtone == null ? RingtoneUtils.getDefaultRingtoneUri(context, "ringtone_timer")
                    : Uri.parse(timer.ringtone);
            playSound(context, timer.timerId, uri);
        }
    }
}
