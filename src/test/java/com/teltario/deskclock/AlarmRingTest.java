package com.teltario.deskclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.provider.Settings;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.Ringtone;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AlarmRingTest {
    private Application context;
    private NotificationManager nm;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        context.getContentResolver().delete(Alarm.Columns.URI, null, null);
        nm = context.getSystemService(NotificationManager.class);
        // a device always has a do-not-disturb policy; here it lets alarms through
        shadowOf(nm).setNotificationPolicyAccessGranted(true);
        nm.setNotificationPolicy(new NotificationManager.Policy(NotificationManager.Policy.PRIORITY_CATEGORY_ALARMS, 0, 0));
    }

    /** Runs the main looper until the work that the receivers and the service hand to other threads shows. */
    static void until(BooleanSupplier done) {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        assertTrue(done.getAsBoolean());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Alarm saveAt(Calendar at) {
        Alarm alarm = new Alarm(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
        alarm.enabled = true;
        alarm.id = AlarmUtils.findUnusedId(context.getContentResolver());
        AlarmUtils.insertAlarm(context, alarm);
        return alarm;
    }

    /**
     * Delivers the alert that AlarmManager holds, as it would at its time. The machine's wall clock can't be
     * moved under Robolectric, so the alarm in the alert has its time set back to now instead; returns the
     * ringing service that the alert starts, created and started.
     */
    private ServiceController<AlarmKlaxon> fire(long expectedAt) {
        ShadowAlarmManager.ScheduledAlarm next =
                shadowOf(context.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
        assertEquals(expectedAt, next.triggerAtTime, 2000);
        Intent alert = shadowOf(next.operation).getSavedIntent();
        Parcel in = Parcel.obtain();
        byte[] raw = alert.getByteArrayExtra("intent.extra.alarm_raw");
        in.unmarshall(raw, 0, raw.length);
        in.setDataPosition(0);
        Alarm due = Alarm.CREATOR.createFromParcel(in);
        due.time = System.currentTimeMillis() - 1000;
        Parcel out = Parcel.obtain();
        due.writeToParcel(out, 0);
        context.sendBroadcast(new Intent(alert).putExtra("intent.extra.alarm_raw", out.marshall()));
        until(() -> shadowOf(context).peekNextStartedService() != null);
        Intent started = shadowOf(context).getNextStartedService();
        assertEquals(AlarmKlaxon.class.getName(), started.getComponent().getClassName());
        ServiceController<AlarmKlaxon> klaxon = Robolectric.buildService(AlarmKlaxon.class, started);
        klaxon.create().startCommand(0, 1);
        until(() -> shadowOf(klaxon.get()).getLastForegroundNotification() != null);
        while (shadowOf(context).getNextStoppedService() != null) {
            // the start stops a spoken report still running
        }
        return klaxon;
    }

    /** A button of the alert (screen or notification) as the ringing service hears it. */
    private void answer(ServiceController<AlarmKlaxon> klaxon, String action, BooleanSupplier done) {
        context.sendBroadcast(new Intent(action).putExtra("method", "test"));
        until(done);
        assertEquals(AlarmKlaxon.class.getName(), shadowOf(context).getNextStoppedService().getComponent().getClassName());
        klaxon.destroy();
    }

    @Test
    public void savedAlarmRingsSnoozesRingsAgainAndIsDismissed() {
        Settings.System.putString(context.getContentResolver(), Settings.System.ALARM_ALERT,
                "content://media/internal/audio/media/1");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        context.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_ALARM, 5, 0);
        Calendar at = Calendar.getInstance();
        at.add(Calendar.MINUTE, 2);
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        Alarm alarm = saveAt(at);

        ServiceController<AlarmKlaxon> klaxon = fire(at.getTimeInMillis());
        assertEquals(alarm.id, shadowOf(klaxon.get()).getLastForegroundNotificationId());
        assertNotNull("alert notification", shadowOf(nm).getNotification(alarm.id));
        AlarmKlaxon service = klaxon.get();
        until(() -> ReflectionHelpers.getField(service, "ringtone") != null
                && ((Ringtone) ReflectionHelpers.getField(service, "ringtone")).isPlaying());
        Ringtone ringtone = ReflectionHelpers.getField(service, "ringtone");
        assertEquals(AudioAttributes.USAGE_ALARM, ringtone.getAudioAttributes().getUsage());

        long snoozedAt = System.currentTimeMillis();
        answer(klaxon, "com.teltario.deskclock.ALARM_SNOOZE",
                () -> shadowOf(context.getSystemService(AlarmManager.class)).peekNextScheduledAlarm() != null);
        assertNull(shadowOf(nm).getNotification(alarm.id));
        assertNotNull("snooze notice", shadowOf(nm).getNotification(alarm.id + 10000));

        klaxon = fire(snoozedAt + 10 * 60 * 1000);
        assertNotNull("rings again", shadowOf(nm).getNotification(alarm.id));
        assertNull(shadowOf(nm).getNotification(alarm.id + 10000));

        answer(klaxon, "com.teltario.deskclock.ALARM_DISMISS", () -> true);
        assertNull(shadowOf(nm).getNotification(alarm.id));
        assertFalse("a one-time alarm is off", AlarmUtils.getAlarm(context.getContentResolver(), alarm.id).enabled);
        assertNull(shadowOf(context.getSystemService(AlarmManager.class)).peekNextScheduledAlarm());
    }
}
