package com.teltario.deskclock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

/**
 * A time shown in three children of its layout: hours (timeDisplayHours), minutes with their
 * colon (timeDisplayMinutes) and the AM/PM mark (am_pm, hidden in 24-hour mode). A live clock
 * follows the current time and ticks each minute; one that is not live shows the time given to
 * setTime.
 */
public class DigitalClock extends LinearLayout {

    private final Calendar calendar = Calendar.getInstance();
    private TextView hoursView;
    private TextView minutesView;
    private TextView amPmView;
    private boolean live = true;
    private boolean receiverRegistered;

    private final BroadcastReceiver timeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (live) {
                calendar.setTimeInMillis(System.currentTimeMillis());
                updateTime();
            }
        }
    };

    public DigitalClock(Context context) {
        super(context);
    }

    public DigitalClock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        hoursView = findViewById(R.id.timeDisplayHours);
        minutesView = findViewById(R.id.timeDisplayMinutes);
        amPmView = findViewById(R.id.am_pm);
        updateTime();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (live) {
            registerTimeReceiver();
            calendar.setTimeInMillis(System.currentTimeMillis());
            updateTime();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisterTimeReceiver();
    }

    /** A live clock follows the current time; otherwise it keeps the time given to setTime. */
    public void setLive(boolean live) {
        this.live = live;
        if (!live) {
            unregisterTimeReceiver();
        } else if (isAttachedToWindow()) {
            registerTimeReceiver();
        }
    }

    public void setTime(int hour, int minutes) {
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minutes);
        updateTime();
    }

    private void updateTime() {
        if (hoursView == null) {
            return;
        }
        boolean is24Hour = AlarmUtils.is24Hour(getContext());
        hoursView.setText(DateFormat.format(is24Hour ? "kk" : "h", calendar));
        minutesView.setText(DateFormat.format(":mm", calendar));
        if (amPmView != null) {
            amPmView.setText(DateFormat.format("a", calendar));
            amPmView.setVisibility(is24Hour ? View.GONE : View.VISIBLE);
        }
    }

    private void registerTimeReceiver() {
        if (!receiverRegistered) {
            IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
            filter.addAction(Intent.ACTION_TIME_CHANGED);
            filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            getContext().registerReceiver(timeReceiver, filter);
            receiverRegistered = true;
        }
    }

    private void unregisterTimeReceiver() {
        if (receiverRegistered) {
            getContext().unregisterReceiver(timeReceiver);
            receiverRegistered = false;
        }
    }

    // ---- World clock map (wc) ----

    /** Shows the current time in the given zone, as the world clock map's circle does. */
    public void setTimeZone(String timeZoneId) {
        calendar.setTimeZone(java.util.TimeZone.getTimeZone(timeZoneId));
        calendar.setTimeInMillis(System.currentTimeMillis());
        updateTime();
    }

    /** Width in pixels of the time text shown (hours, minutes and a visible AM/PM mark). */
    public float getWidthForText() {
        float width = 0;
        for (TextView view : new TextView[] {hoursView, minutesView, amPmView}) {
            if (view != null && view.getVisibility() == View.VISIBLE) {
                width += android.text.Layout.getDesiredWidth(view.getText(), view.getPaint());
            }
        }
        return width;
    }

    /** Height in pixels of the tallest line of the time text. */
    public float getHeightForText() {
        float height = 0;
        for (TextView view : new TextView[] {hoursView, minutesView, amPmView}) {
            if (view != null) {
                android.graphics.Paint.FontMetrics fm = view.getPaint().getFontMetrics();
                height = Math.max(height, fm.bottom - fm.top);
            }
        }
        return height;
    }
}
