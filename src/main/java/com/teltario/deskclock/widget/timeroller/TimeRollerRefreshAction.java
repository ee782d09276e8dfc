/*
 * Renders an analog widget whose hour, minute and alarm marks are bitmaps rotated in software and
 * pushed into RemoteViews. rotateHour picks one of twelve hour images by hour mod 12 and turns it
 * by an angle from MyWidgetManager. rotateMinute turns a single minute image by 6 degrees per
 * minute. bgBehavior writes an AM or PM label for the given time zone. alarmBehavior shows a
 * rotated mark for the next alarm when MyWidgetManager allows it, and timeBehavior is empty. One
 * shared instance is reached through getInstance.
 */
package com.teltario.deskclock.widget.timeroller;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.View;
import android.widget.RemoteViews;

import com.teltario.deskclock.DeskClock;
import com.teltario.deskclock.util.MyWidgetManager;
import com.teltario.deskclock.widget.RotateImageView;
import com.teltario.deskclock.widget.WidgetActionAbs;
import com.teltario.updatesdk.R;

import java.util.Calendar;
import java.util.TimeZone;

public class TimeRollerRefreshAction extends WidgetActionAbs {
    /**
     * Indexed by hour % 12, so slot 0 holds the 12 image: hours 0 and 12 both pick hour12, and 13
     * picks hour1.
     */
    private int[] hourResources = {
            R.drawable.asus_time_roller_hour12,
            R.drawable.asus_time_roller_hour1,
            R.drawable.asus_time_roller_hour2,
            R.drawable.asus_time_roller_hour3,
            R.drawable.asus_time_roller_hour4,
            R.drawable.asus_time_roller_hour5,
            R.drawable.asus_time_roller_hour6,
            R.drawable.asus_time_roller_hour7,
            R.drawable.asus_time_roller_hour8,
            R.drawable.asus_time_roller_hour9,
            R.drawable.asus_time_roller_hour10,
            R.drawable.asus_time_roller_hour11
    };

    /**
     * Lazily created shared instance handed out by getInstance.
     */
    private static TimeRollerRefreshAction timeRoller;

    private TimeRollerRefreshAction() {
    }

    /**
     * Double-checked creation: the second check inside the lock keeps two racing threads from each
     * building an instance.
     */
    public static TimeRollerRefreshAction getInstance() {
        if (timeRoller == null) {
            synchronized (TimeRollerRefreshAction.class) {
                if (timeRoller == null) {
                    timeRoller = new TimeRollerRefreshAction();
                }
            }
        }

        return timeRoller;
    }

    @Override
    protected void bgBehavior(Context context, RemoteViews views, int hour, String timezone) {
        // The hour argument is not used. The label is read from the current instant, taken in the
        // given zone.
        TimeZone mTimeZone;
        Calendar mCalendar = Calendar.getInstance();
        boolean morning;

        mTimeZone = TimeZone.getTimeZone(timezone);
        // The zone must be set before reading AM_PM, because the same instant can be AM in one
        // zone and PM in another. TimeZone.getTimeZone falls back to GMT for an unknown id.
        mCalendar.setTimeZone(mTimeZone);
        morning = mCalendar.get(Calendar.AM_PM) == Calendar.AM;

        if (morning) {
            views.setTextViewText(R.id.time_roller_ampm, "AM");
        } else {
            views.setTextViewText(R.id.time_roller_ampm, "PM");
        }
    }

    @Override
    protected void rotateHour(Context context, RemoteViews views, Time time) {
        // Decodes the hour image and draws it rotated in an off-screen view. Measure and layout
        // come before getDrawingCache so that the view has a size to capture.
        RotateImageView myview = new RotateImageView(context);
        Bitmap src_img = BitmapFactory.decodeResource(context.getResources(),
                hourResources[time.hour % 12]);
        myview.setRotateImage(src_img, MyWidgetManager.countHourDegreeOfTimePer10Minutes(time));
        myview.measure(src_img.getWidth(), src_img.getHeight());
        myview.layout(0, 0, src_img.getWidth(), src_img.getHeight());
        myview.setDrawingCacheEnabled(true);
        Bitmap new_img = myview.getDrawingCache();
        views.setImageViewBitmap(R.id.time_roller_hour, new_img);
    }

    @Override
    protected void rotateMinute(Context context, RemoteViews views, int time) {
        RotateImageView myview = new RotateImageView(context);
        Bitmap src_img = BitmapFactory.decodeResource(context.getResources(), R.drawable.asus_time_roller_minute);
        // Six degrees per minute, e.g. minute 45 gives 270 degrees.
        myview.setRotateImage(src_img, time * 6);
        myview.measure(src_img.getWidth(), src_img.getHeight());
        myview.layout(0, 0, src_img.getWidth(), src_img.getHeight());
        myview.setDrawingCacheEnabled(true);
        Bitmap new_img = myview.getDrawingCache();
        views.setImageViewBitmap(R.id.time_roller_minute, new_img);
    }

    @Override
    protected void alarmBehavior(Context context, RemoteViews views, String timezone) {
        if (MyWidgetManager.isShowAlarm(timezone)) {
            // Made visible first and hidden again below if no alarm text is found.
            views.setViewVisibility(R.id.alarm_text, View.VISIBLE);
            // The next alarm is read as text; an empty or missing value hides the
            // mark.
            String timeString = MyWidgetManager.getNextAlarm(context);

            if (TextUtils.isEmpty(timeString)) {
                views.setViewVisibility(R.id.alarm_text, View.INVISIBLE);
            } else {
                // The formatted alarm string is turned into a 24-hour Time before its angle is
                // computed.
                Time t = MyWidgetManager.get24TimeFromNextAlarmFormatted(timeString);
                RotateImageView myview = new RotateImageView(context);
                Bitmap src_img = BitmapFactory.decodeResource(context.getResources(), R.drawable.asus_time_roller_alarm_mark);
                // The angle is the alarm time's hour angle turned half a circle, and it is not
                // reduced modulo 360.
                myview.setRotateImage (src_img, MyWidgetManager.countHourDegreeOfTime(t) + 180);
                myview.measure(src_img.getWidth(), src_img.getHeight());
                myview.layout(0, 0, src_img.getWidth(), src_img.getHeight());
                myview.setDrawingCacheEnabled(true);
                Bitmap new_img = myview.getDrawingCache();
                views.setImageViewBitmap(R.id.alarm_text, new_img);
            }
        } else {
            views.setViewVisibility(R.id.alarm_text, View.INVISIBLE);
        }
    }

    /**
     * Left empty: this widget shows no digits.
     */
    @Override
    protected void timeBehavior(Context context, RemoteViews views, Time t) {
    }

    @Override
    protected RemoteViews getRemoteViews(Context context) {
        // Inflates the layout and makes a tap on the dial open DeskClock through an immutable
        // PendingIntent.
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.time_roller_widget);
        views.setOnClickPendingIntent(R.id.widget_clock_dial,
                PendingIntent.getActivity(context, 0, new Intent(context, DeskClock.class), PendingIntent.FLAG_IMMUTABLE));
        return views;
    }


}
