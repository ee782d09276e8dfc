/*
 * A base class for widget renderers. Subclasses supply the RemoteViews and fill in the background,
 * hands, alarm and time parts. setWidgetBehavior calls them in a fixed order with the current time
 * converted to the widget's zone. cityBehavior draws the location label and makes a tap on it open
 * a given activity with the zone and the widget ID.
 */
package com.teltario.deskclock.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.text.format.Time;
import android.widget.RemoteViews;

import com.teltario.deskclock.util.MyWidgetManager;
import com.teltario.updatesdk.R;

public abstract class WidgetActionAbs {
    protected abstract void alarmBehavior(Context context, RemoteViews views, String timeZone);
    protected abstract void timeBehavior(Context context, RemoteViews views, Time time);
    protected abstract void rotateHour(Context context, RemoteViews views, Time time);
    protected abstract void rotateMinute(Context context, RemoteViews views, int minute);
    protected abstract void bgBehavior(Context context, RemoteViews views, int hour, String time_zone);
    protected abstract RemoteViews getRemoteViews(Context context);
    protected void setWidgetBehavior(Context context, RemoteViews views, String timeZone){
        // The time is taken in the device zone and then converted, so hour and minute are
        // wall-clock values in timeZone. For example, 12:00 UTC switched to "Asia/Tokyo" gives
        // hour 21.
        Time now = new Time();
        now.setToNow();
        now.switchTimezone(timeZone);

        // The background gets the converted hour; the hour hand gets the whole Time, and the
        // minute hand only the minute.
        bgBehavior(context, views, now.hour, timeZone);
        rotateHour(context, views, now);
        rotateMinute(context, views, now.minute);
        alarmBehavior(context, views, timeZone);
        timeBehavior(context, views, now);
    }
    
    protected void cityBehavior(Context context, RemoteViews views, String timeZone, String location, int appWidgetId, Class<?> cls){
        int location_size = context.getResources().getInteger(R.integer.widget_location_size);
        MyWidgetManager.setWhiteColorBlackEdgeText(context, views, location, location_size, R.id.widget_city, false);
        // set location behavior
        Intent intent = new Intent();
        intent.putExtra("timezone", timeZone);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.setClass(context, cls);

        // Using the widget ID as the request code gives each widget its own PendingIntent.
        // FLAG_UPDATE_CURRENT replaces the extras of an existing one, so a tap always carries the
        // latest zone.
        views.setOnClickPendingIntent(R.id.widget_city,
                PendingIntent.getActivity(context, appWidgetId, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
    }
    
}
