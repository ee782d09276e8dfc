package com.teltario.deskclock.timer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.teltario.deskclock.TimerSetupView;

import java.util.Locale;

/**
 * A timer's time as text, "H:MM:SS" (or "MM:SS" under an hour), rounded up to whole seconds so
 * that it shows 0:00 only at the end. While a field of TimerSetupView has the focus, that field
 * is marked.
 */
public class CountingTimerView extends TextView {
    private long time;
    private boolean counting;
    private boolean focusAnimating;
    private TimerSetupView.FOCUS_TIME focus;

    public CountingTimerView(Context context) {
        this(context, null);
    }

    public CountingTimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTime(long remaining, boolean forceUpdate, boolean animateStroke) {
        time = remaining;
        updateText();
    }

    public long getTime() {
        return time;
    }

    /** Whether the time is counting down; {@code redraw} writes the time out again at once. */
    public void setCounting(boolean counting, boolean redraw) {
        this.counting = counting;
        if (redraw) {
            updateText();
        }
    }

    public boolean isCounting() {
        return counting;
    }

    public void showTime(boolean show) {
        setVisibility(show ? VISIBLE : INVISIBLE);
    }

    public void setFocusAnimating(boolean animating) {
        focusAnimating = animating;
        updateText();
    }

    public void setFocus(TimerSetupView.FOCUS_TIME focus) {
        this.focus = focus;
        updateText();
    }

    private void updateText() {
        long seconds = (time + 999) / 1000;
        long h = seconds / 3600;
        long m = seconds / 60 % 60;
        long s = seconds % 60;
        String hh = String.valueOf(h);
        String mm = String.format(Locale.getDefault(), "%02d", m);
        String ss = String.format(Locale.getDefault(), "%02d", s);
        if (focusAnimating && focus != null) {
            // The focused field of the keypad is bracketed.
            if (focus == TimerSetupView.FOCUS_TIME.HOUR) {
                hh = "[" + hh + "]";
            } else if (focus == TimerSetupView.FOCUS_TIME.MINUTE) {
                mm = "[" + mm + "]";
            } else {
                ss = "[" + ss + "]";
            }
        }
        setText(h > 0 || focus != null ? hh + ":" + mm + ":" + ss : mm + ":" + ss);
    }
}
