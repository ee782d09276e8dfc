/*
 * Robolectric tests of an alarm's life from AlarmManager to dismissal. An alarm is saved a few
 * minutes ahead. deliver then takes the alert that AlarmManager holds, rewrites the alarm inside
 * it to look due now, and broadcasts it. fire then starts the AlarmKlaxon service that the
 * receiver asked for and waits until it rings. Buttons, keys, notification intents and timers are
 * played through answer, received and the main looper; each test then checks notifications by id,
 * stored alarms, started or stopped components, and what AlarmManager has scheduled next.
 */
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
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.Ringtone;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.PowerManager;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AlarmRingTest {
    private Application context;
    private NotificationManager nm;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // All alarms, the presets too, are removed so the alert peeked at in deliver is the test's
        // own.
        context.getContentResolver().delete(Alarm.Columns.URI, null, null);
        nm = context.getSystemService(NotificationManager.class);
        // a device always has a do-not-disturb policy; here it lets alarms through
        shadowOf(nm).setNotificationPolicyAccessGranted(true);
        nm.setNotificationPolicy(new NotificationManager.Policy(NotificationManager.Policy.PRIORITY_CATEGORY_ALARMS, 0, 0));
    }

    /** Runs the main looper until the work that the receivers and the service hand to other threads shows. */
    static void until(BooleanSupplier done) {
        // At most 2000 rounds of a main-looper idle and a 10 ms sleep, about 20 seconds, run
        // before the assert fails the test.
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        assertTrue(done.getAsBoolean());
        // A final idle runs what the finished work posted back to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Saves the alarm at the minute the given number of minutes from now, which is put in at. */
    private Alarm saveAt(Alarm alarm, Calendar at, int minutes) {
        // For example, at 10:58:30 with minutes 2, at becomes 11:00:00.000 and the alarm is saved
        // for 11:00; near midnight the hour wraps to 0.
        minutesFromNow(at, minutes);
        alarm.hour = at.get(Calendar.HOUR_OF_DAY);
        alarm.minutes = at.get(Calendar.MINUTE);
        return saveAt(alarm);
    }

    private Alarm saveAt(Alarm alarm) {
        // The alarm is enabled and gets a fresh id before insertAlarm, after which the tests find
        // its alert scheduled with AlarmManager.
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
        // One second late, well inside the half hour after which another test shows the alert is
        // refused.
        deliver(expectedAt, 1000);
        Intent started = shadowOf(context).getNextStartedService();
        // The receiver answers the alert by starting AlarmKlaxon, which is checked before the
        // service is built.
        assertEquals(AlarmKlaxon.class.getName(), started.getComponent().getClassName());
        ServiceController<AlarmKlaxon> klaxon = Robolectric.buildService(AlarmKlaxon.class, started);
        klaxon.create().startCommand(0, 1);
        // posted, and played on its own thread up to setting the auto-silence
        until(() -> shadowOf(klaxon.get()).getLastForegroundNotification() != null
                && ((Handler) ReflectionHelpers.getField(klaxon.get(), "killerHandler")).hasMessages(1000));
        // Each call takes one recorded stop off the list; draining it means later
        // getNextStoppedService checks see only the stops made after this ring.
        while (shadowOf(context).getNextStoppedService() != null) {
            // the start stops a spoken report still running
        }
        return klaxon;
    }

    private void deliver(long expectedAt, long late) {
        ShadowAlarmManager.ScheduledAlarm next =
                shadowOf(context.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
        // Up to 2000 ms apart is allowed, since expected times come from the test's own clock
        // reads.
        assertEquals(expectedAt, next.triggerAtTime, 2000);
        Intent alert = shadowOf(next.operation).getSavedIntent();
        // The alarm travels as a marshalled Parcel in the alarm_raw extra, so it is unmarshalled
        // and rewound to position 0 before CREATOR can read it.
        Parcel in = Parcel.obtain();
        byte[] raw = alert.getByteArrayExtra("intent.extra.alarm_raw");
        in.unmarshall(raw, 0, raw.length);
        in.setDataPosition(0);
        Alarm due = Alarm.CREATOR.createFromParcel(in);
        // late is how long ago the alarm claims to be due: 1000 ms still rings, while 31 minutes,
        // in another test, is refused.
        due.time = System.currentTimeMillis() - late;
        Parcel out = Parcel.obtain();
        due.writeToParcel(out, 0);
        // A copy of the saved intent carries the rewritten bytes, which leaves the PendingIntent's
        // own intent unchanged.
        received(() -> context.sendBroadcast(new Intent(alert).putExtra("intent.extra.alarm_raw", out.marshall())));
    }

    /** Sends what the action sends and waits until AlarmReceiver has finished with it on its background thread. */
    private void received(Runnable send) {
        // The first receiver registered for ALARM_ALERT; through received, it also takes the
        // snooze and notification broadcasts sent here.
        BroadcastReceiver receiver =
                shadowOf(context).getReceiversForIntent(new Intent("com.teltario.deskclock.ALARM_ALERT")).get(0);
        BroadcastReceiver.PendingResult before = shadowOf(receiver).getOriginalPendingResult();
        send.run();
        until(() -> {
            BroadcastReceiver.PendingResult now = shadowOf(receiver).getOriginalPendingResult();
            // A PendingResult other than the earlier one marks a new delivery, and its future is
            // done once that delivery has finished.
            return now != before && shadowOf(now).getFuture().isDone();
        });
    }

    private static long minutesFromNow(Calendar at, int minutes) {
        at.setTimeInMillis(System.currentTimeMillis());
        // Seconds and milliseconds are cleared so the time falls on an alarm's whole minute; the
        // result is also left in at.
        at.add(Calendar.MINUTE, minutes);
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        return at.getTimeInMillis();
    }

    /** A button of the alert (screen or notification) as the ringing service hears it. */
    private void answer(ServiceController<AlarmKlaxon> klaxon, String action) {
        Intent button = new Intent(action).putExtra("method", "test");
        // Snooze is waited for through the receiver's background work; other actions are handled
        // once the main looper idles.
        if (action.endsWith("SNOOZE")) {
            received(() -> context.sendBroadcast(button));
        } else {
            context.sendBroadcast(button);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Either way the ringing service is stopped; destroy then ends its controller so the next
        // fire builds a new one.
        assertEquals(AlarmKlaxon.class.getName(), shadowOf(context).getNextStoppedService().getComponent().getClassName());
        klaxon.destroy();
    }

    @Test
    public void savedAlarmRingsSnoozesRingsAgainAndIsDismissed() {
        // The system's default alarm sound points at a media entry, and every source reports 5000
        // ms so the player can start.
        Settings.System.putString(context.getContentResolver(), Settings.System.ALARM_ALERT,
                "content://media/internal/audio/media/1");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        context.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_ALARM, 5, 0);
        Calendar at = Calendar.getInstance();
        Alarm alarm = saveAt(new Alarm(0, 0), at, 2);

        ServiceController<AlarmKlaxon> klaxon = fire(at.getTimeInMillis());
        // The foreground notification and the alert notification share the alarm's id.
        assertEquals(alarm.id, shadowOf(klaxon.get()).getLastForegroundNotificationId());
        assertNotNull("alert notification", shadowOf(nm).getNotification(alarm.id));
        AlarmKlaxon service = klaxon.get();
        until(() -> ReflectionHelpers.getField(service, "ringtone") != null
                && ((Ringtone) ReflectionHelpers.getField(service, "ringtone")).isPlaying());
        Ringtone ringtone = ReflectionHelpers.getField(service, "ringtone");
        assertEquals(AudioAttributes.USAGE_ALARM, ringtone.getAudioAttributes().getUsage());

        long snoozedAt = System.currentTimeMillis();
        answer(klaxon, "com.teltario.deskclock.ALARM_SNOOZE");
        assertNull(shadowOf(nm).getNotification(alarm.id));
        // Notification ids are offset from the alarm id: +10000 for the snooze notice, +20000 for
        // the silenced notice and +30000 for the upcoming notice, as the other tests read them.
        assertNotNull("snooze notice", shadowOf(nm).getNotification(alarm.id + 10000));

        // The snooze is due 10 minutes after the snooze tap, within deliver's 2000 ms tolerance.
        klaxon = fire(snoozedAt + 10 * 60 * 1000);
        assertNotNull("rings again", shadowOf(nm).getNotification(alarm.id));
        assertNull(shadowOf(nm).getNotification(alarm.id + 10000));

        answer(klaxon, "com.teltario.deskclock.ALARM_DISMISS");
        assertNull(shadowOf(nm).getNotification(alarm.id));
        assertFalse("a one-time alarm is off", AlarmUtils.getAlarm(context.getContentResolver(), alarm.id).enabled);
        assertNull(shadowOf(context.getSystemService(AlarmManager.class)).peekNextScheduledAlarm());
    }

    @Test
    public void dismissDeletesAnAlarmForOneUseAndSpeaksTheReport() {
        Calendar at = Calendar.getInstance();
        Alarm alarm = new Alarm(0, 0);
        alarm.deleteAfterUse = true;
        alarm.report = true;
        alarm.label = "Gym";
        // deleteAfterUse and report make dismissal delete the alarm and start the spoken report.
        saveAt(alarm, at, 2);
        ServiceController<AlarmKlaxon> klaxon = fire(at.getTimeInMillis());
        answer(klaxon, "com.teltario.deskclock.ALARM_DISMISS");
        assertNull(AlarmUtils.getAlarm(context.getContentResolver(), alarm.id));

        Intent report = shadowOf(context).getNextStartedService();
        assertEquals(AlarmReportService.class.getName(), report.getComponent().getClassName());
        AlarmReportService reporter =
                Robolectric.buildService(AlarmReportService.class, report).create().startCommand(0, 1).get();
        shadowOf(Looper.getMainLooper()).idle();
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The engine's start is reported by hand, as no real speech engine runs here.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        UtteranceProgressListener speech = shadowOf(tts).getUtteranceProgressListener();
        // Utterance ids drive the report: the end of prepare speaks the first text from the
        // intent, the start of report1 posts the report notification, the end of report1 speaks
        // the label, and the end of report2 stops the service.
        speech.onDone("prepare");
        List<String> texts = report.getStringArrayListExtra("extra_report_speaking_text");
        assertEquals(texts.get(0), shadowOf(tts).getLastSpokenText());
        speech.onStart("report1");
        assertNotNull("report notification", shadowOf(nm).getNotification(1073741823));
        speech.onDone("report1");
        assertEquals("Gym", shadowOf(tts).getLastSpokenText());
        speech.onDone("report2");
        assertTrue("done once all is said", shadowOf(reporter).isStoppedBySelf());
    }

    @Test
    public void unansweredAlarmIsSilencedAndAutoSnoozedUpToTheLimit() {
        // Both settings are stored as strings; with these values the alarm rings 3 minutes before
        // silencing, and the test shows one auto-snooze followed by dismissal.
        PrefsUtil.getDefaultSharedPreferences(context).edit()
                .putString("auto_silence", "3").putString("automatic_snooze_time", "1").commit();
        Calendar at = Calendar.getInstance();
        Alarm alarm = saveAt(new Alarm(0, 0), at, 2);
        ServiceController<AlarmKlaxon> klaxon = fire(at.getTimeInMillis());

        long silencedAt = System.currentTimeMillis();
        // Three minutes of main-looper time fire the auto-silence message, and the receiver's work
        // that follows is waited for.
        received(() -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3)));
        until(() -> shadowOf(context.getSystemService(AlarmManager.class)).peekNextScheduledAlarm() != null);
        assertNotNull("silenced notice", shadowOf(nm).getNotification(alarm.id + 20000));
        assertNotNull("auto-snoozed", shadowOf(nm).getNotification(alarm.id + 10000));
        assertEquals(AlarmKlaxon.class.getName(), shadowOf(context).getNextStoppedService().getComponent().getClassName());
        klaxon.destroy();

        // The auto-snooze rings 10 minutes after the silence.
        klaxon = fire(silencedAt + 10 * 60 * 1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        assertEquals(AlarmKlaxon.class.getName(), shadowOf(context).getNextStoppedService().getComponent().getClassName());
        // The second silence finds the limit reached, so no new snooze notice is posted and
        // nothing is scheduled.
        assertNull("the limit reached, it is dismissed", shadowOf(nm).getNotification(alarm.id + 10000));
        assertNull(shadowOf(context.getSystemService(AlarmManager.class)).peekNextScheduledAlarm());
    }

    @Test
    public void cancellingTheSnoozeTurnsTheOneTimeAlarmOff() {
        Calendar at = Calendar.getInstance();
        Alarm alarm = saveAt(new Alarm(0, 0), at, 2);
        ServiceController<AlarmKlaxon> klaxon = fire(at.getTimeInMillis());
        answer(klaxon, "com.teltario.deskclock.ALARM_SNOOZE");

        // Swiping the snooze notice away sends its delete intent.
        received(() -> send(shadowOf(nm).getNotification(alarm.id + 10000).deleteIntent));
        assertNull(shadowOf(context.getSystemService(AlarmManager.class)).peekNextScheduledAlarm());
        assertFalse(AlarmUtils.getAlarm(context.getContentResolver(), alarm.id).enabled);
    }

    @Test
    public void anAlertMoreThanHalfAnHourLateIsNotRung() {
        Calendar at = Calendar.getInstance();
        Alarm alarm = new Alarm(0, 0);
        alarm.repeating = true;
        alarm.daysOfWeek = new Alarm.DateFormatStyle(0x7f);
        saveAt(alarm, at, 2);
        // 31 minutes late is more than half an hour, so the receiver starts no ringing service.
        deliver(at.getTimeInMillis(), 31 * 60 * 1000);
        assertNull(shadowOf(context).getNextStartedService());
        // a repeating alarm stays scheduled for its next day
        assertNotNull(shadowOf(context.getSystemService(AlarmManager.class)).peekNextScheduledAlarm());
        assertTrue(AlarmUtils.getAlarm(context.getContentResolver(), alarm.id).enabled);
    }

    @Test
    public void upcomingNoticeShowsTwoHoursAheadAndItsDismissSkipsTheNextRing() {
        PrefsUtil.getDefaultSharedPreferences(context).edit().putBoolean("upcoming_alarm", true).commit();
        Calendar at = Calendar.getInstance();
        Alarm alarm = new Alarm(0, 0);
        alarm.repeating = true;
        alarm.daysOfWeek = new Alarm.DateFormatStyle(0x7f);
        alarm.label = "Train";
        // 180 minutes ahead puts the upcoming notice, two hours earlier, at 60 minutes from now;
        // for an alarm at 13:00, the notice is set for 11:00.
        saveAt(alarm, at, 180);
        ShadowAlarmManager.ScheduledAlarm show = scheduled("com.teltario.deskclock.upcoming_show");
        assertEquals(at.getTimeInMillis() - 2 * 60 * 60 * 1000, show.triggerAtTime);
        PendingIntent showIntent = show.operation;
        received(() -> send(showIntent));
        Notification upcoming = shadowOf(nm).getNotification(alarm.id + 30000);
        assertTrue(upcoming.extras.getString(Notification.EXTRA_TEXT).endsWith(" - Train"));

        // The notice's first action removes it and skips the next ring, so the alert moves to the
        // same time the next day: 13:00 today becomes 13:00 tomorrow.
        received(() -> send(upcoming.actions[0].actionIntent));
        assertNull(shadowOf(nm).getNotification(alarm.id + 30000));
        assertTrue(AlarmUtils.getAlarm(context.getContentResolver(), alarm.id).skipNext);
        at.add(Calendar.DAY_OF_YEAR, 1);
        assertEquals(at.getTimeInMillis(), scheduled("com.teltario.deskclock.ALARM_ALERT").triggerAtTime);
    }

    /** Rings a one-time alarm while its notifications are blocked; returns the full-screen alert it starts. */
    private AlarmAlertFullScreen ringOnFullScreen(Alarm alarm) {
        // With notifications blocked, the ring starts the full-screen activity, which the asserts
        // below require.
        shadowOf(nm).setNotificationsEnabled(false);
        Calendar at = Calendar.getInstance();
        saveAt(alarm, at, 2);
        fire(at.getTimeInMillis());
        Intent alert = shadowOf(context).getNextStartedActivity();
        assertEquals(AlarmAlertFullScreen.class.getName(), alert.getComponent().getClassName());
        // visible attaches the window so the screen's views can take keys and touches.
        return Robolectric.buildActivity(AlarmAlertFullScreen.class, alert).setup().visible().get();
    }

    @Test
    public void withNotificationsBlockedTheFullScreenAlertRingsAndItsVolumeKeySnoozes() {
        Alarm alarm = new Alarm(0, 0);
        alarm.label = "Wake up";
        AlarmAlertFullScreen screen = ringOnFullScreen(alarm);
        assertEquals("Wake up", ((TextView) screen.findViewById(R.id.alertTitle)).getText().toString());

        long snoozedAt = System.currentTimeMillis();
        // A volume-down press and release snoozes; the snooze reaches the receiver, so it is
        // waited for.
        received(() -> {
            screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
            screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
        });
        assertTrue(screen.isFinishing());
        // The next alert is 10 minutes after the press, within 2000 ms.
        assertEquals(snoozedAt + 10 * 60 * 1000, scheduled("com.teltario.deskclock.ALARM_ALERT").triggerAtTime, 2000);
    }

    @Test
    public void withDoNotDisturbBlockingAlarmsAndNoKeyguardServiceTheFullScreenAlertStillRings() {
        // A priority filter whose policy lets no category through, alarms included.
        nm.setNotificationPolicy(new NotificationManager.Policy(0, 0, 0));
        nm.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_PRIORITY);
        // The keyguard notifier service cannot be bound; ringOnFullScreen's own asserts are the
        // whole check.
        shadowOf(context).declareComponentUnbindable(new ComponentName("com.android.systemui",
                "com.teltario.keyguard.module.statusnotifier.AsusKeyguardStatusNotifierService"));
        ringOnFullScreen(new Alarm(0, 0));
    }

    @Test
    public void withTheScreenOffAndNoFullScreenRightTheHeadsUpAlertWakesTheScreen() {
        // With the screen off, the alert notification is still posted, and a TransparentActivity
        // is started that finishes at once.
        shadowOf(context.getSystemService(PowerManager.class)).turnScreenOn(false);
        Calendar at = Calendar.getInstance();
        Alarm alarm = saveAt(new Alarm(0, 0), at, 2);
        fire(at.getTimeInMillis());
        assertNotNull(shadowOf(nm).getNotification(alarm.id));
        Intent wake = shadowOf(context).getNextStartedActivity();
        assertEquals(TransparentActivity.class.getName(), wake.getComponent().getClassName());
        TransparentActivity activity = Robolectric.buildActivity(TransparentActivity.class, wake).setup().get();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void draggingTheHandleOntoTheDismissTargetDismisses() {
        AlarmAlertFullScreen screen = ringOnFullScreen(new Alarm(0, 0));
        View bar = screen.findViewById(R.id.answerBar);
        // The handle's home is the middle of the padded area: a width of 1000 with 50 padding on
        // each side gives (1000 - 100) / 2 + 50 = 500.
        float homeX = (bar.getWidth() - bar.getPaddingStart() - bar.getPaddingEnd()) / 2f + bar.getPaddingStart();
        float y = bar.getHeight() - bar.getPaddingBottom();
        // The dismiss target's centre sits half a target in from the right padding: with a 100 px
        // target, 1000 - 50 - 50 = 900.
        float dismissX = bar.getWidth() - bar.getPaddingEnd()
                - screen.getResources().getDimensionPixelSize(R.dimen.asus_answer_drag_bar_target_size) / 2f;
        // Down, move and up come 100 ms apart at the same height, dragging the handle in one
        // straight line.
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, homeX, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, dismissX, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, dismissX, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        // The last broadcast sent is the dismiss.
        Intent answer = shadowOf(context).getBroadcastIntents().get(shadowOf(context).getBroadcastIntents().size() - 1);
        assertEquals("com.teltario.deskclock.ALARM_DISMISS", answer.getAction());
        assertEquals(AlarmKlaxon.class.getName(), shadowOf(context).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void anAlertFetchesTheCalendarsHolidaysWhichHolidayAlarmsFollow() {
        // the platform's clock starts at 1970 under Robolectric; "updated today" is read on it
        ShadowSystemClock.advanceBy(Duration.ofMillis(System.currentTimeMillis()));
        ShadowSystemProperties.override("ro.vendor.build.asus.sku", "CN");
        // Consent is stored as agreed, as the consent dialog's positive button would leave it.
        PrefsUtil.getDefaultSharedPreferences(context).edit().putInt("cta_network_dialog_agree", 1).commit();
        // Next year's October is used, so the offset read before the alert's fetch can be compared
        // with the one after it.
        int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
        Calendar nationalDay = new GregorianCalendar(year, Calendar.OCTOBER, 1, 7, 0);
        Calendar weekAfter = new GregorianCalendar(year, Calendar.OCTOBER, 8, 7, 0);
        Alarm workdays = new Alarm(7, 0);
        workdays.holidayType = 1;
        Alarm holidays = new Alarm(7, 0);
        holidays.holidayType = 2;
        int before = workdays.getHolidayDayOffset(context, nationalDay, workdays, false);

        Calendar at = Calendar.getInstance();
        saveAt(new Alarm(0, 0), at, 2);
        // Here the alert itself does the fetch; no ringing service is run.
        deliver(at.getTimeInMillis(), 1000);
        // the week of October 1 is off; the Saturday after it is worked
        int afterWeek = weekAfter.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY ? 8 : 7;
        assertEquals(afterWeek, workdays.getHolidayDayOffset(context, nationalDay, workdays, false));
        assertTrue(before < afterWeek);
        // Moves forward to the first Saturday on or after October 8.
        while (weekAfter.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY) {
            weekAfter.add(Calendar.DAY_OF_YEAR, 1);
        }
        assertEquals(0, workdays.getHolidayDayOffset(context, weekAfter, workdays, false));
        // On that worked Saturday the offset is 0 for the workday alarm and 1 for the holiday one.
        assertEquals(1, holidays.getHolidayDayOffset(context, weekAfter, holidays, false));
        // a device whose language counts years in another calendar reads the same stored days
        Locale.setDefault(new Locale("th", "TH"));
        assertEquals(0, workdays.getHolidayDayOffset(context, weekAfter, workdays, false));
    }

    @Test
    public void aSoundThatCannotPlayGivesWayToTheBundledRing() {
        // Only the bundled fallback ring has media info, 2000 ms long; the alarm's own sound has
        // none, so it cannot be prepared.
        Uri fallback = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.fallbackring);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, fallback), new ShadowMediaPlayer.MediaInfo(2000, 0));
        context.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_ALARM, 5, 0);
        Calendar at = Calendar.getInstance();
        Alarm alarm = new Alarm(0, 0);
        alarm.alert = Uri.parse("content://media/external/audio/media/999");
        saveAt(alarm, at, 2);
        AlarmKlaxon service = fire(at.getTimeInMillis()).get();
        until(() -> ReflectionHelpers.getField(service, "ringtone") != null
                && ((Ringtone) ReflectionHelpers.getField(service, "ringtone")).isPlaying());
    }

    /**
     * Returns the first scheduled alarm whose saved intent has this action, or null.
     */
    private ShadowAlarmManager.ScheduledAlarm scheduled(String action) {
        for (ShadowAlarmManager.ScheduledAlarm scheduled
                : shadowOf(context.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            if (action.equals(shadowOf(scheduled.operation).getSavedIntent().getAction())) {
                return scheduled;
            }
        }
        return null;
    }

    /**
     * A cancelled PendingIntent fails the test as an AssertionError rather than a checked
     * exception.
     */
    private static void send(PendingIntent pending) {
        try {
            pending.send();
        } catch (PendingIntent.CanceledException e) {
            throw new AssertionError(e);
        }
    }
}
