/*
 * Forwards timer display commands to a CountingTimerView, turning pause, resume, stop and blink
 * calls into setCounting and showTime flags. The counting view comes from bindViews or
 * setTimerText. setDisplayedTime and getTime also look it up lazily in parentView. All other
 * methods assume it is already set.
 */
package com.teltario.deskclock.timer;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.teltario.deskclock.R;

public class TimerDisplayView extends LinearLayout {
    CountingTimerView countingView;
    long length;
    public ViewGroup parentView;

    public TimerDisplayView(Context context) {
        super(context, null);
    }

	public void stopAnimation() {
        countingView.setCounting(true, false);
    }

    protected void bindViews(ViewGroup parentView) {
        // A null parent returns early and leaves both parentView and countingView unset. Otherwise
        // the time text is found and shown steadily.
        super.onFinishInflate();
        if (parentView == null) {
            return;
        }
        this.parentView = parentView;
        countingView = (CountingTimerView) parentView.findViewById(R.id.timer_time_text);
        setTextBlink(false);
    }

    public void pauseCounting() {
        countingView.setCounting(false, true);
    }

    public void updateTime(long length, long remaining, boolean enableBlink) {
        this.length = length;
        invalidate();
    }

    public void setDisplayedTime(long remaining, boolean animateStrokeTransition) {
        // The lazy lookup needs parentView from an earlier bindViews call.
        if (countingView == null) {
            countingView = (CountingTimerView) parentView.findViewById(R.id.timer_time_text);
        }
        countingView.setTime(
                remaining, false, animateStrokeTransition);
    }

    public void freezeCounting() {
        countingView.setCounting(false, true);
    }

	public long getTime() {
        if (countingView == null) {
            countingView = (CountingTimerView) parentView.findViewById(R.id.timer_time_text);
        }
        return countingView.getTime();
    }

    public void stopAndBlink() {
        // Stopping and pausing both freeze the count and keep the time visible.
        countingView.setCounting(false, true);
        countingView.showTime(true);
    }

    public void pauseAndBlink() {
        countingView.setCounting(false, true);
        countingView.showTime(true);
    }

    public void setCounting(boolean isCounting) {
        countingView.setCounting(isCounting, false);
    }

    public void resumeCounting() {
        countingView.setCounting(true, true);
    }

    public void setCircleBlink(boolean enable) {
    }

    public void setTextBlink(boolean enable) {
        // The flag is inverted, so enabling blink hides the time text and disabling it shows the
        // text.
        countingView.showTime(!enable);
    }

    public void setLength(long length) {
        this.length = length;
    }

    public void setTimerText(CountingTimerView textTimer) {
        this.countingView = textTimer;
    }

}
