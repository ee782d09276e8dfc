/*
 * Lists every stored timer as a TimerListItem row in a plain LinearLayout and keeps the rows
 * current. onResume registers as a TimerObj listener, rebuilds the rows from the default
 * preferences and starts a once-a-second tick; onPause undoes both, so a paused tab neither ticks
 * nor reloads. A timer event rebuilds the whole list, while the tick only redraws each row's
 * remaining time. Opening a timer and adding one both go through openEditor, with -1 for a new
 * timer.
 */
package com.teltario.deskclock.timer;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.teltario.deskclock.BaseFragment;
import com.teltario.deskclock.PrefsUtil;
import com.teltario.deskclock.R;

import app.alarm.util.MultiUserTipHelper;

/**
 * DeskClock's timer tab (tab 3): every stored timer with its label and remaining time, counting
 * down each second while it runs. A tap on a timer opens TimerEditActivity for it, and the add
 * button (refreshView) opens it for a new timer. After a timer is started, the multi-user tip is
 * offered once ("timer_show_multiuser_dialog").
 */
public class TimerFragment extends BaseFragment implements TimerObj.Listener {
    private LinearLayout timerList;
    private View emptyView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Keeps no time of its own: getRemaining works each running timer's value out from the
     * elapsed-realtime clock, so a late tick does not drift. It re-posts itself every 1000 ms
     * until onPause removes it.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            for (int i = 0; i < timerList.getChildCount(); i++) {
                // The cast holds because reloadTimers adds nothing but TimerListItem rows.
                TimerListItem item = (TimerListItem) timerList.getChildAt(i);
                item.setTime(item.getTimer().getRemaining(), false);
            }
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.timer_fragment, container, false);
        timerList = (LinearLayout) root.findViewById(R.id.timer_list);
        emptyView = root.findViewById(R.id.timer_empty);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        TimerObj.addListener(this);
        reloadTimers();
        handler.post(tick);
        SharedPreferences prefs = PrefsUtil.getDefaultSharedPreferences(getActivity());
        if (prefs.getBoolean("timer_show_multiuser_dialog", false)) {
            // The flag is cleared before the tip, so a later resume does not offer it again.
            prefs.edit().putBoolean("timer_show_multiuser_dialog", false).apply();
            MultiUserTipHelper.getInstance(getActivity()).showTipIfNeeded(getActivity());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        TimerObj.removeListener(this);
        // Without this, the self-posting tick would keep running on the main looper after the tab
        // is left.
        handler.removeCallbacks(tick);
    }

    @Override
    public void onTimerEvent(TimerObj timer, TimerObj.Event event) {
        // Skips the reload when onCreateView has not set up the list.
        if (timerList != null) {
            reloadTimers();
        }
    }

    private void reloadTimers() {
        // Rows are thrown away and re-created, each holding a fresh TimerObj read from the
        // preferences.
        timerList.removeAllViews();
        for (final TimerObj timer : TimerObj.getTimersFromSharedPrefs(
                PrefsUtil.getDefaultSharedPreferences(getActivity()))) {
            TimerListItem item = new TimerListItem(getActivity());
            item.setTimer(timer);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openEditor(timer.timerId);
                }
            });
            timerList.addView(item);
        }
        emptyView.setVisibility(timerList.getChildCount() == 0 ? View.VISIBLE : View.GONE);
    }

    private void openEditor(int timerId) {
        Intent intent = new Intent(getActivity(), TimerEditActivity.class);
        intent.putExtra("timerId", timerId);
        intent.putExtra("from_timer_fragment", true);
        startActivity(intent);
    }

    /** The add button: a new timer. */
    @Override
    public void refreshView() {
        openEditor(-1);
    }
}
