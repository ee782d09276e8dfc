package com.teltario.deskclock.timer;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.teltario.deskclock.R;

/**
 * One row of the timer tab: the timer's label and its remaining time in the row's
 * CountingTimerView (timer_time_text), which counts down while the timer runs.
 */
public class TimerListItem extends TimerDisplayView {
    private TimerObj timer;

    public TimerListItem(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.timer_list_item, this);
        bindViews(this);
    }

    public void setTimer(TimerObj timer) {
        this.timer = timer;
        TextView label = (TextView) findViewById(R.id.timer_label);
        label.setText(TextUtils.isEmpty(timer.label)
                ? getContext().getString(R.string.timer_label_unlabeled) : timer.label);
        setLength(timer.setupLength);
        setCounting(timer.state == TimerObj.STATE_RUNNING);
        setTime(timer.getRemaining(), false);
    }

    public TimerObj getTimer() {
        return timer;
    }

    public void setTime(long time, boolean animate) {
        setDisplayedTime(time, animate);
    }
}
