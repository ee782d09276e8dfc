/*
 * Robolectric tests that store enabled alarms through AlarmUtils and check the next alert it
 * computes, the single system alarm it arms, and how boot and time-zone broadcasts re-arm that
 * alarm. Each test starts from an empty alarm table. It saves alarms with save and reads the
 * result back through next or the shadowed AlarmManager. Every expected time is built from the
 * current clock with nextAt, so the checks hold whenever the test runs.
 */
package com.teltario.deskclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPendingIntent;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlarmSchedulingTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // the preset weekday and weekend rows are off; these tests use their own alarms
        context.getContentResolver().delete(Alarm.Columns.URI, null, null);
    }

    /** The next moment the wall clock shows hour:minute, after now. */
    private static Calendar nextAt(int daysAhead, int hour, int minute) {
        // With daysAhead 0 the result can lie earlier today, so callers roll it forward
        // themselves. Seconds and milliseconds are zeroed because alarm times have minute
        // precision.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, daysAhead);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /**
     * Mutates and returns the same object, so callers keep the id that was assigned. A free id is
     * taken before the insert.
     */
    private Alarm save(Alarm alarm) {
        alarm.enabled = true;
        alarm.id = AlarmUtils.findUnusedId(context.getContentResolver());
        AlarmUtils.insertAlarm(context, alarm);
        return alarm;
    }

    private long next() {
        // Only the time of the computed alert is compared, measured from the current wall clock.
        return AlarmUtils.calculateNextAlert(context, false, System.currentTimeMillis()).time;
    }

    @Test
    public void nextAlertFollowsEachKindOfAlarm() {
        Calendar soon = Calendar.getInstance();
        soon.add(Calendar.MINUTE, 90);
        // Dropping the seconds can put this behind now. For example, at 23:10:30 the value soon is
        // 00:40:30, and nextAt(0, 0, 40) gives today's 00:40, which is past, so the next line adds
        // a day.
        Calendar expected = nextAt(0, soon.get(Calendar.HOUR_OF_DAY), soon.get(Calendar.MINUTE));
        if (expected.getTimeInMillis() <= System.currentTimeMillis()) {
            expected.add(Calendar.DAY_OF_YEAR, 1);
        }
        // one-time, later today (or tomorrow when 90 minutes from now is past midnight)
        Alarm once = save(new Alarm(soon.get(Calendar.HOUR_OF_DAY), soon.get(Calendar.MINUTE)));
        assertEquals(expected.getTimeInMillis(), next());

        // one-time at a time already passed today rings tomorrow
        AlarmUtils.deleteAlarms(context, new Integer[]{once.id});
        Calendar earlier = Calendar.getInstance();
        earlier.add(Calendar.MINUTE, -30);
        Alarm passed = save(new Alarm(earlier.get(Calendar.HOUR_OF_DAY), earlier.get(Calendar.MINUTE)));
        Calendar tomorrow = nextAt(1, earlier.get(Calendar.HOUR_OF_DAY), earlier.get(Calendar.MINUTE));
        // Just after midnight, for example at 00:10, earlier is 23:40 of the previous day. The
        // alarm then rings today at 23:40, not tomorrow, so one day is taken back.
        if (earlier.get(Calendar.DAY_OF_YEAR) != Calendar.getInstance().get(Calendar.DAY_OF_YEAR)) {
            tomorrow.add(Calendar.DAY_OF_YEAR, -1);
        }
        assertEquals(tomorrow.getTimeInMillis(), next());
        AlarmUtils.deleteAlarms(context, new Integer[]{passed.id});

        // weekly: only the day three days from now
        Calendar inThree = nextAt(3, 7, 15);
        Alarm weekly = new Alarm(7, 15);
        // setDay takes a Calendar day-of-week number, so the alarm repeats only on the weekday of
        // inThree.
        weekly.daysOfWeek.setDay(inThree.get(Calendar.DAY_OF_WEEK), true);
        weekly.repeating = true;
        save(weekly);
        assertEquals(inThree.getTimeInMillis(), next());

        // a specific date sooner than that wins
        Calendar inTwo = nextAt(2, 6, 0);
        Alarm dated = new Alarm(6, 0);
        // %tF formats the date as year-month-day, for example 2-digit month and day separated by
        // hyphens.
        dated.dates = new String[]{String.format("%tF", inTwo)};
        save(dated);
        assertEquals(inTwo.getTimeInMillis(), next());
        AlarmUtils.deleteAlarms(context, new Integer[]{dated.id});

        // skipping the next weekly occurrence moves it a week on
        weekly = AlarmUtils.getAlarm(context.getContentResolver(), weekly.id);
        weekly.skipNext = true;
        // The timestamp names the occurrence being skipped, which is the one three days ahead, so
        // the expected time moves seven days on.
        weekly.skipNextTimestamp = inThree.getTimeInMillis();
        AlarmUtils.updateSkipNextAlarmToDB(context, weekly);
        inThree.add(Calendar.DAY_OF_YEAR, 7);
        assertEquals(inThree.getTimeInMillis(), next());

        // a snooze overrides the computed time
        long snoozeUntil = System.currentTimeMillis() + 5 * 60 * 1000;
        // Five minutes ahead is sooner than any computed occurrence, and next returns the snooze
        // time exactly.
        AlarmUtils.saveSnoozeAlert(context, weekly.id, snoozeUntil);
        assertEquals(snoozeUntil, next());
    }

    @Test
    public void savingLeavesOneSystemAlarmForTheEarliest() {
        // b, tomorrow at 9:30, is earlier than a, in two days at 10:00. After both saves only one
        // system alarm may remain, and it must be b's.
        Calendar later = nextAt(2, 10, 0);
        Calendar sooner = nextAt(1, 9, 30);
        Alarm a = new Alarm(10, 0);
        a.dates = new String[]{String.format("%tF", later)};
        save(a);
        Alarm b = new Alarm(9, 30);
        b.dates = new String[]{String.format("%tF", sooner)};
        save(b);

        ShadowAlarmManager shadow = Shadows.shadowOf(context.getSystemService(AlarmManager.class));
        List<ShadowAlarmManager.ScheduledAlarm> alarms = shadow.getScheduledAlarms();
        assertEquals(1, alarms.size());
        assertEquals(sooner.getTimeInMillis(), alarms.get(0).getTriggerAtMs());
        ShadowPendingIntent pending = Shadows.shadowOf(alarms.get(0).operation);
        Intent intent = pending.getSavedIntent();
        assertEquals("com.teltario.deskclock.ALARM_ALERT", intent.getAction());
        // The alarm travels as marshalled Parcel bytes. The position is reset to 0 after
        // unmarshall, or createFromParcel would read from the end.
        byte[] raw = intent.getByteArrayExtra("intent.extra.alarm_raw");
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(raw, 0, raw.length);
        parcel.setDataPosition(0);
        assertEquals(b.id, Alarm.CREATOR.createFromParcel(parcel).id);

        // turning both off cancels it
        AlarmUtils.setAlarms(context, new Integer[]{a.id, b.id}, false);
        assertNull(shadow.getNextScheduledAlarm());
    }

    @Test
    public void restartOrClockChangeSchedulesTheNextAlarmAgainWithItsSnoozeNotice() {
        save(new Alarm(6, 45));
        ShadowAlarmManager shadow = Shadows.shadowOf(context.getSystemService(AlarmManager.class));
        // the system forgets its alarms on a restart
        AlarmUtils.cancelNextAlert(context);
        context.sendBroadcast(new Intent("android.intent.action.BOOT_COMPLETED"));
        // The receiver's work is not finished when sendBroadcast returns, so the main looper is
        // run until an alarm appears.
        AlarmScreens.await(() -> shadow.peekNextScheduledAlarm() != null);
        Calendar at = nextAt(0, 6, 45);
        if (at.getTimeInMillis() <= System.currentTimeMillis()) {
            at.add(Calendar.DAY_OF_YEAR, 1);
        }
        assertEquals(at.getTimeInMillis(), shadow.peekNextScheduledAlarm().getTriggerAtMs());

        Alarm nap = save(new Alarm(13, 0));
        long snoozeUntil = System.currentTimeMillis() + 60_000;
        // A one-minute snooze on nap is expected to win over both stored times when the time-zone
        // broadcast re-arms the alarm.
        AlarmUtils.saveSnoozeAlert(context, nap.id, snoozeUntil);
        AlarmUtils.cancelNextAlert(context);
        context.sendBroadcast(new Intent("android.intent.action.TIMEZONE_CHANGED"));
        AlarmScreens.await(() -> shadow.peekNextScheduledAlarm() != null);
        assertEquals(snoozeUntil, shadow.peekNextScheduledAlarm().getTriggerAtMs());
        NotificationManager nm = context.getSystemService(NotificationManager.class);
        // Waits until exactly one notification is posted alongside the re-armed snooze.
        AlarmScreens.await(() -> Shadows.shadowOf(nm).size() == 1);
    }
}
