package com.teltario.deskclock;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** Shared steps of the alarm screen tests: rows in the provider, waiting for tasks, finding views. */
final class AlarmScreens {
    /** A phone-sized screen, so that lists show all rows of a test. */
    static final String PHONE = "w411dp-h891dp";

    private AlarmScreens() {
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Empties the alarm table and the stored groups, and forgets the list's expanded group. */
    static void reset() {
        context().getContentResolver().delete(Alarm.Columns.URI, null, null);
        context().getSharedPreferences("com.teltario.deskclock_group", Context.MODE_PRIVATE)
                .edit().clear().commit();
        AlarmFragment.expandedGroupId = -1;
        // the first start renames alarms 1 and 2, the presets, which the tests' own alarms take over
        PrefsUtil.getDefaultSharedPreferences(context()).edit()
                .putBoolean("prefs_update_default_alarm_label", false).commit();
    }

    /** Stores an enabled alarm; days are Calendar day numbers it repeats on. */
    static Alarm insert(int hour, int minute, int groupId, String label, int... days) {
        Alarm alarm = new Alarm(hour, minute);
        for (int day : days) {
            alarm.daysOfWeek.setDay(day, true);
        }
        alarm.repeating = days.length > 0;
        alarm.enabled = true;
        alarm.groupId = groupId;
        alarm.label = label;
        alarm.id = AlarmUtils.findUnusedId(context().getContentResolver());
        AlarmUtils.insertAlarm(context(), alarm);
        return alarm;
    }

    static Alarm stored(int id) {
        return AlarmUtils.getAlarm(context().getContentResolver(), id);
    }

    /** Runs the main looper, letting background tasks and loaders end, until the condition holds. */
    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("condition not reached");
    }

    static DeskClock openAlarmTab() {
        Intent intent = new Intent(context(), DeskClock.class).putExtra("deskclock.select.widget.tab", 0);
        return Robolectric.buildActivity(DeskClock.class, intent).setup().get();
    }

    static AlarmFragment alarmFragment(DeskClock deskClock) {
        return (AlarmFragment) deskClock.getFragmentManager().findFragmentByTag("tab0");
    }

    /** The shown row of the list whose view with the given id holds the text. */
    static View row(ViewGroup list, int id, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            View view = row.findViewById(id);
            // the hidden header of the ungrouped alarms may reuse a group's row
            if (row.getVisibility() == View.VISIBLE && view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
                return row;
            }
        }
        return null;
    }

    /** A tap as the finger gives it: down and up at the view's middle. */
    static void tap(View view) {
        tapAt(view, view.getWidth() / 2f, view.getHeight() / 2f);
    }

    /** A drag across the view by dx, in small moves. */
    static void swipe(View view, float dx) {
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10 * i, MotionEvent.ACTION_MOVE, x + dx * i / 10, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 120, MotionEvent.ACTION_UP, x + dx, y, 0));
    }

    static void tapAt(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
