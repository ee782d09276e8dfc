package com.teltario.deskclock.timer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

import com.teltario.deskclock.PrefsUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * One timer, stored in the default preferences under "timer_<field>_<id>" keys, with the ids in
 * the "timers_list" set. A running timer (state 1) ends at startTime + timeLeft, on the
 * elapsed-realtime clock that its AlarmManager alarm also uses.
 */
public class TimerObj {
    public static final int STATE_RUNNING = 1;
    public static final int STATE_TIMESUP = 3;
    public static final int STATE_RESTART = 5;

    private static final String TIMERS_LIST = "timers_list";

    /** What happened to a timer, for the screens that show it. */
    public enum Event {
        START, RESET, TIMES_UP
    }

    /** A screen that redraws when a timer changes. */
    public interface Listener {
        void onTimerEvent(TimerObj timer, Event event);
    }

    private static final List<Listener> listeners = new ArrayList<Listener>();

    public int timerId;
    public int state = STATE_RESTART;
    public long setupLength;
    public long timeLeft;
    public long startTime;
    public String label = "";
    public String ringtone;

    private TimerObj() {
    }

    /** A new timer of the given length, with the next free id; it is stored once written. */
    public TimerObj(long length, Context context) {
        SharedPreferences prefs = PrefsUtil.getDefaultSharedPreferences(context);
        int maxId = 0;
        for (String id : prefs.getStringSet(TIMERS_LIST, new HashSet<String>())) {
            maxId = Math.max(maxId, Integer.parseInt(id));
        }
        timerId = maxId + 1;
        setLength(length);
    }

    /** The stored timer with this id; fields never written keep their defaults. */
    public static TimerObj getTimerFromSharedPrefs(SharedPreferences prefs, int id) {
        TimerObj timer = new TimerObj();
        timer.timerId = id;
        timer.state = prefs.getInt("timer_state_" + id, STATE_RESTART);
        timer.setupLength = prefs.getLong("timer_setup_length_" + id, 0);
        timer.timeLeft = prefs.getLong("timer_time_left_" + id, timer.setupLength);
        timer.startTime = prefs.getLong("timer_start_time_" + id, 0);
        timer.label = prefs.getString("timer_label_" + id, "");
        timer.ringtone = prefs.getString("timer_ringtone_" + id, null);
        return timer;
    }

    /** Every stored timer, in id order. */
    public static List<TimerObj> getTimersFromSharedPrefs(SharedPreferences prefs) {
        List<Integer> ids = new ArrayList<Integer>();
        for (String id : prefs.getStringSet(TIMERS_LIST, new HashSet<String>())) {
            ids.add(Integer.parseInt(id));
        }
        java.util.Collections.sort(ids);
        List<TimerObj> timers = new ArrayList<TimerObj>();
        for (int id : ids) {
            timers.add(getTimerFromSharedPrefs(prefs, id));
        }
        return timers;
    }

    public void writeToSharedPref(SharedPreferences prefs) {
        Set<String> ids = new HashSet<String>(prefs.getStringSet(TIMERS_LIST, new HashSet<String>()));
        ids.add(String.valueOf(timerId));
        prefs.edit()
                .putStringSet(TIMERS_LIST, ids)
                .putInt("timer_state_" + timerId, state)
                .putLong("timer_setup_length_" + timerId, setupLength)
                .putLong("timer_time_left_" + timerId, timeLeft)
                .putLong("timer_start_time_" + timerId, startTime)
                .putString("timer_label_" + timerId, label)
                .putString("timer_ringtone_" + timerId, ringtone)
                .commit();
    }

    public void setLength(long length) {
        setupLength = length;
        timeLeft = length;
    }

    /** Time left now: counting down while running, 0 once up, the whole length when reset. */
    public long getRemaining() {
        if (state == STATE_RUNNING) {
            return Math.max(0, timeLeft - (SystemClock.elapsedRealtime() - startTime));
        }
        return state == STATE_TIMESUP ? 0 : timeLeft;
    }

    /**
     * "start_timer" starts the countdown now and sets the alarm at its end; "timer_reset" puts the
     * timer back to its full length and cancels its alarm and time's-up alert.
     */
    public void sendAction(Context context, String action) {
        if ("start_timer".equals(action)) {
            state = STATE_RUNNING;
            startTime = SystemClock.elapsedRealtime();
            writeToSharedPref(PrefsUtil.getDefaultSharedPreferences(context));
            TimerReceiver.schedule(context, this);
        } else if ("timer_reset".equals(action)) {
            state = STATE_RESTART;
            timeLeft = setupLength;
            startTime = 0;
            writeToSharedPref(PrefsUtil.getDefaultSharedPreferences(context));
            TimerReceiver.cancel(context, this);
        }
    }

    public void dispatchEvent(Event event) {
        for (Listener listener : new ArrayList<Listener>(listeners)) {
            listener.onTimerEvent(this, event);
        }
    }

    public static void addListener(Listener listener) {
        listeners.add(listener);
    }

    public static void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /** A timer whose time's-up alert is sounding switches to its new ringtone at once. */
    public void onRingtoneChanged() {
        TimerReceiver.onRingtoneChanged(this);
    }
}
