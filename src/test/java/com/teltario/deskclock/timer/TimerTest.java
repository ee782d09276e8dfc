/*
 * Drives the countdown timer end to end under Robolectric. The edit screen creates or changes a
 * stored timer, and the timer's actions schedule an AlarmManager alarm. Firing that alarm posts
 * the time's-up notification and plays or vibrates, and the DeskClock tab lists the stored timers.
 * Timers are seeded straight into the default shared preferences with storedTimer, started through
 * sendAction, and read back from those preferences after each step, so the preferences hold the
 * state every test checks. Time moves only when a test idles the main looper or calls fire, which
 * advances the clock to the alarm's trigger before sending it.
 */
package com.teltario.deskclock.timer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.SystemClock;
import android.os.UserManager;
import android.os.Vibrator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltario.deskclock.DeskClock;
import com.teltario.deskclock.PrefsUtil;
import com.teltario.deskclock.R;
import com.teltario.deskclock.widget.MyNumberPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TimerTest {
    /**
     * These handles come from the Robolectric application, so the tests see the same preferences
     * and shadowed system services that the code under test writes to.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PrefsUtil.getDefaultSharedPreferences(app);
    private final AlarmManager alarms = app.getSystemService(AlarmManager.class);
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);

    /**
     * Launches the edit screen through a full create-start-resume cycle; the tests pass -1 for a
     * new timer and a stored timer's id to edit that timer.
     */
    private TimerEditActivity editor(int timerId) {
        Intent intent = new Intent(app, TimerEditActivity.class).putExtra("timerId", timerId);
        return Robolectric.buildActivity(TimerEditActivity.class, intent).setup().get();
    }

    /**
     * Sets the hour, minute and second wheels directly; the start and done handlers take the
     * length from these values, e.g. 1, 2, 3 gives 3723000 ms.
     */
    private static void setWheels(TimerEditActivity editor, int h, int m, int s) {
        ((MyNumberPicker) editor.findViewById(R.id.number_picker_hr)).setValue(h);
        ((MyNumberPicker) editor.findViewById(R.id.number_picker_min)).setValue(m);
        ((MyNumberPicker) editor.findViewById(R.id.number_picker_sec)).setValue(s);
    }

    /**
     * Creates a timer of the given length in milliseconds and writes it to preferences without
     * starting it; callers start it with sendAction when they need it running.
     */
    private TimerObj storedTimer(long length, String label) {
        TimerObj timer = new TimerObj(length, app);
        timer.label = label;
        timer.writeToSharedPref(prefs);
        return timer;
    }

    /** Fires the timer's alarm at its time, as AlarmManager does. */
    private static void fire(ShadowAlarmManager.ScheduledAlarm alarm) throws Exception {
        // The trigger is measured against elapsedRealtime, so the clock advances by the gap, e.g.
        // 3663000 ms when 60 s of a 3723000 ms timer have passed; the PendingIntent is then sent
        // and the main looper drained so the receiver and everything it posts run.
        ShadowSystemClock.advanceBy(Duration.ofMillis(alarm.triggerAtTime - SystemClock.elapsedRealtime()));
        alarm.operation.send();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void startFromEditScreenCountsDownAndPostsTimesUp() throws Exception {
        // Records every data source the shadow media player is asked about, so the test can check
        // that the timer's ringtone was opened for playback.
        final List<DataSource> played = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo();
        });
        TimerEditActivity editor = editor(-1);
        // 1 h 2 min 3 s is 3600000 + 120000 + 3000 = 3723000 ms, the setup length checked below.
        setWheels(editor, 1, 2, 3);
        editor.onLabelChanged(null, "Tea", null);
        editor.findViewById(R.id.timer_start).performClick();

        List<TimerObj> timers = TimerObj.getTimersFromSharedPrefs(prefs);
        assertEquals(1, timers.size());
        TimerObj timer = timers.get(0);
        assertEquals(TimerObj.STATE_RUNNING, timer.state);
        assertEquals("Tea", timer.label);
        assertEquals(3723000, timer.setupLength);
        assertTrue(editor.isFinishing());
        // Starting from the editor closes it and returns to the main clock screen.
        assertEquals(DeskClock.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // A minute of looper time leaves 3723000 − 60000 = 3663000 ms.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertEquals(3663000, timer.getRemaining());
        ShadowAlarmManager.ScheduledAlarm end = shadowOf(alarms).peekNextScheduledAlarm();
        // The end alarm is set for the start time plus the full length, not the remaining time.
        assertEquals(timer.startTime + 3723000, end.triggerAtTime);

        // Drops the sounds touched before the alarm fires, so only playback started by time's up
        // counts.
        played.clear();
        fire(end);
        Notification n = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("channel_timer_times_up", n.getChannelId());
        assertEquals("Tea", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The stored state is reread because firing updates the preferences, not the test's own
        // TimerObj.
        assertEquals(TimerObj.STATE_TIMESUP, TimerObj.getTimerFromSharedPrefs(prefs, timer.timerId).state);
        assertTrue(played.contains(DataSource.toDataSource(app, Uri.parse(timer.ringtone))));
    }

    @Test
    public void zeroDurationIsRefused() {
        TimerEditActivity editor = editor(-1);
        setWheels(editor, 0, 0, 0);
        editor.findViewById(R.id.timer_start).performClick();

        // A zero length must leave no trace: a toast appears, the editor stays open, nothing is
        // stored and no alarm is set.
        assertEquals(app.getString(R.string.timer_time_cannot_be_zero_msg), ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        assertTrue(TimerObj.getTimersFromSharedPrefs(prefs).isEmpty());
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
    }

    @Test
    public void editingSavedTimersLengthResetsIt() {
        TimerObj timer = storedTimer(60000, "Eggs");
        // The timer is already running when the editor opens, so the test shows that a changed
        // length overrides the running state.
        timer.sendAction(app, "start_timer");
        TimerEditActivity editor = editor(timer.timerId);
        setWheels(editor, 0, 5, 0);
        shadowOf(editor).clickMenuItem(R.id.menu_item_done);

        TimerObj saved = TimerObj.getTimerFromSharedPrefs(prefs, timer.timerId);
        // A new length puts the timer back in its restart state with the full 300000 ms (5 min)
        // left, keeps the label and cancels its alarm.
        assertEquals(TimerObj.STATE_RESTART, saved.state);
        assertEquals(300000, saved.setupLength);
        assertEquals(300000, saved.getRemaining());
        assertEquals("Eggs", saved.label);
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
    }

    @Test
    public void editingOnlyTheLabelKeepsTheTimerRunning() {
        TimerObj timer = storedTimer(60000, "Eggs");
        timer.sendAction(app, "start_timer");
        TimerEditActivity editor = editor(timer.timerId);
        // Only the label changes, so the alarm set when the timer started stays at start plus
        // 60000 ms.
        editor.onLabelChanged(null, "Tea", null);
        shadowOf(editor).clickMenuItem(R.id.menu_item_done);

        TimerObj saved = TimerObj.getTimerFromSharedPrefs(prefs, timer.timerId);
        assertEquals(TimerObj.STATE_RUNNING, saved.state);
        assertEquals("Tea", saved.label);
        assertEquals(timer.startTime + 60000, shadowOf(alarms).peekNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void tabListsTimersWithRemainingTimeAndOpensEditor() {
        // Sets up one running timer and one idle timer with an empty label; the multiuser tip flag
        // and a user count of 4 are set so that DeskClock shows its tip once and clears the flag.
        storedTimer(90000, "Eggs").sendAction(app, "start_timer");
        storedTimer(30000, "");
        prefs.edit().putBoolean("timer_show_multiuser_dialog", true).commit();
        shadowOf(app.getSystemService(UserManager.class)).setMaxSupportedUsers(4);
        // The extra picks the tab opened at launch.
        Intent intent = new Intent(app, DeskClock.class).putExtra("deskclock.select.widget.tab", 3);
        DeskClock deskClock = Robolectric.buildActivity(DeskClock.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(deskClock.getFragmentManager().findFragmentByTag("multiuser_tip").isAdded());
        assertFalse(prefs.getBoolean("timer_show_multiuser_dialog", true));

        LinearLayout list = deskClock.findViewById(R.id.timer_list);
        assertEquals(2, list.getChildCount());
        TextView time = list.getChildAt(0).findViewById(R.id.timer_time_text);
        assertEquals("Eggs", ((TextView) list.getChildAt(0).findViewById(R.id.timer_label)).getText().toString());
        // 90000 ms shows as 01:30; after 5.5 s, 84.5 s remain and the running row reads 01:25, so
        // its text refreshes as time passes.
        assertEquals("01:30", time.getText().toString());
        assertEquals("00:30", ((TextView) list.getChildAt(1).findViewById(R.id.timer_time_text)).getText().toString());
        ShadowLooper.idleMainLooper(5500, TimeUnit.MILLISECONDS);
        assertEquals("01:25", time.getText().toString());

        list.getChildAt(1).performClick();
        Intent edit = shadowOf(deskClock).getNextStartedActivity();
        assertEquals(TimerEditActivity.class.getName(), edit.getComponent().getClassName());
        // The second stored timer is expected to carry id 2, and the floating button opens the
        // editor with -1 for a new timer.
        assertEquals(2, edit.getIntExtra("timerId", 0));
        deskClock.findViewById(R.id.fab).performClick();
        assertEquals(-1, shadowOf(deskClock).getNextStartedActivity().getIntExtra("timerId", 0));
    }

    @Test
    public void fullScreenTypeAndVibrateSettingsApplyAndStopResets() throws Exception {
        // Notification type 1 with vibration on should send time's up to the full-screen channel
        // with a full-screen intent and start the vibrator.
        prefs.edit().putInt("timer_notification_type", 1).putBoolean("timerVibrate_checkbox", true).commit();
        TimerObj timer = storedTimer(10000, "");
        timer.sendAction(app, "start_timer");
        fire(shadowOf(alarms).peekNextScheduledAlarm());

        Notification n = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("channel_timer_times_up_fullscreen", n.getChannelId());
        // An empty label falls back to the unlabeled string in the notification text.
        assertEquals(app.getString(R.string.timer_label_unlabeled), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue(n.fullScreenIntent != null);
        Vibrator vibrator = app.getSystemService(Vibrator.class);
        assertTrue(shadowOf(vibrator).isVibrating());

        // Sending the first notification action should clear the notification, stop the vibration
        // and return the timer to its restart state with the full 10000 ms left.
        n.actions[0].actionIntent.send();
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        assertFalse(shadowOf(vibrator).isVibrating());
        TimerObj reset = TimerObj.getTimerFromSharedPrefs(prefs, timer.timerId);
        assertEquals(TimerObj.STATE_RESTART, reset.state);
        assertEquals(10000, reset.getRemaining());
    }
}
