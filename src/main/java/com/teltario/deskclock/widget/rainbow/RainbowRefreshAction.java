/*
 * Renders a digital clock widget whose digit and hand images take a color chosen by the hour.
 * timeBehavior picks one of eight color names, one per three-hour band. It builds drawable names
 * from that color and each digit, looks them up by name at runtime and sets them into the
 * RemoteViews. roateTimeHand then redraws both hand images rotated. The background, hour and
 * minute hooks inherited from WidgetActionAbs are empty, and the alarm hook is handed to
 * MyWidgetManager. One shared instance is reached through getInstance.
 */
package com.teltario.deskclock.widget.rainbow;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.view.View;
import android.widget.RemoteViews;

import com.teltario.deskclock.DeskClock;
import com.teltario.deskclock.util.MyWidgetManager;
import com.teltario.deskclock.widget.RotateImageView;
import com.teltario.deskclock.widget.WidgetActionAbs;
import com.teltario.updatesdk.R;

public class RainbowRefreshAction extends WidgetActionAbs {
    /**
     * Lazily created shared instance handed out by getInstance.
     */
    private static RainbowRefreshAction rainbow;

    /**
     * Private so that instances come only from getInstance.
     */
    private RainbowRefreshAction() {
    }

    /**
     * The outer check skips the lock once the instance exists. The inner check stops two threads
     * that both passed the outer check from each creating one.
     */
    public static RainbowRefreshAction getInstance() {
        if (rainbow == null) {
            synchronized (RainbowRefreshAction.class) {
                if (rainbow == null) {
                    rainbow = new RainbowRefreshAction();
                }
            }
        }

        return rainbow;
    }

    /**
     * RemoteViews cannot host a custom view, so the rotation is baked into a bitmap. The resource
     * is decoded and drawn turned by degree in an off-screen RotateImageView. The drawing-cache
     * image then replaces the content of viewId.
     */
    public void roateTimeHand(float degree, RemoteViews widgetView,
                              int imgRes, int viewId, Context context) {
        RotateImageView myview = new RotateImageView(context);
        Bitmap src_img = BitmapFactory.decodeResource(context.getResources(), imgRes);
        myview.setRotateImage(src_img, degree);
        // Measure and layout at the bitmap's own size must come before getDrawingCache; otherwise
        // the view has no size to capture.
        myview.measure(src_img.getWidth(), src_img.getHeight());
        myview.layout(0, 0, src_img.getWidth(), src_img.getHeight());
        myview.setDrawingCacheEnabled(true);
        Bitmap new_img = myview.getDrawingCache();
        widgetView.setImageViewBitmap(viewId, new_img);
    }

    /**
     * Left empty because this widget does all its drawing in timeBehavior.
     */
    @Override
    protected void bgBehavior(Context context, RemoteViews views, int hour, String timezone) {

    }

    @Override
    protected void rotateHour(Context context, RemoteViews views, Time time) {

    }

    @Override
    protected void rotateMinute(Context context, RemoteViews views, int time) {

    }

    @Override
    protected void alarmBehavior(Context context, RemoteViews views, String timezone) {
        MyWidgetManager.setAlarmBehavior(context, views, timezone);
    }

    @Override
    protected void timeBehavior(Context context, RemoteViews views, Time t) {
        int hour = t.hour;
        int minute = t.minute;
        String timeColor;

        // The color comes from the 24-hour value before any 12-hour conversion, e.g. hour 13 falls
        // in 12..15 and gives yellow, and hour 23 reaches the last branch and gives purple.
        if (hour >=0 && hour < 3) {
            timeColor = "blue";
        } else if (hour >=3 && hour < 6) {
            timeColor = "cyan";
        } else if (hour >=6 && hour < 9) {
            timeColor = "green";
        } else if (hour >=9 && hour < 12) {
            timeColor = "kelly";
        } else if (hour >=12 && hour < 15) {
            timeColor = "yellow";
        } else if (hour >=15 && hour < 18) {
            timeColor = "orange";
        } else if (hour >=18 && hour < 21) {
            timeColor = "red";
        } else {
            timeColor = "purple";
        }

        // In 12-hour mode, 0 and 12 both become 12 and 15 becomes 3. Every value below uses this
        // converted hour.
        if (!DateFormat.is24HourFormat(context)) {
            if (hour != 0 && hour != 12)
                hour %= 12;
            else
                hour = 12;
        }

        // Splits hour and minute into single digits, e.g. 9:07 gives "0", "9", "0", "7".
        String timeNum0 = String.valueOf(hour / 10);
        String timeNum1 = String.valueOf(hour % 10);
        String timeNum2 = String.valueOf(minute / 10);
        String timeNum3 = String.valueOf(minute % 10);

        String resTimeName0 = "asus_clock_widget_number_" + timeColor + "_" + timeNum0;
        String resTimeName1 = "asus_clock_widget_number_" + timeColor + "_" + timeNum1;
        String resTimeName2 = "asus_clock_widget_number_" + timeColor + "_" + timeNum2;
        String resTimeName3 = "asus_clock_widget_number_" + timeColor + "_" + timeNum3;
        String resHourDotName = "asus_clock_widget_hour_" + timeColor;
        String resMinuteDotName = "asus_clock_widget_minute_" + timeColor;

        // Each name must match a drawable in this package. getIdentifier returns 0 when no
        // resource of that name exists.
        int resTimeID0 = context.getResources().getIdentifier(resTimeName0, "drawable", context.getPackageName());
        int resTimeID1 = context.getResources().getIdentifier(resTimeName1, "drawable", context.getPackageName());
        int resTimeID2 = context.getResources().getIdentifier(resTimeName2, "drawable", context.getPackageName());
        int resTimeID3 = context.getResources().getIdentifier(resTimeName3, "drawable", context.getPackageName());
        int resHourDotID = context.getResources().getIdentifier(resHourDotName, "drawable", context.getPackageName());
        int resMinuteDotID = context.getResources().getIdentifier(resMinuteDotName, "drawable", context.getPackageName());

        views.setImageViewResource(R.id.rainbow_hour_time_o, resTimeID0);
        views.setImageViewResource(R.id.rainbow_hour_time_t, resTimeID1);
        views.setImageViewResource(R.id.rainbow_minute_time_o, resTimeID2);
        views.setImageViewResource(R.id.rainbow_minute_time_t, resTimeID3);

        views.setImageViewResource(R.id.rainbow_hour_hand, resHourDotID);
        views.setImageViewResource(R.id.rainbow_minute_hand, resMinuteDotID);

        // The minute hand turns 6 degrees per minute, e.g. minute 30 gives 180 degrees. The hour
        // angle comes from MyWidgetManager using the possibly converted hour.
        roateTimeHand(minute * 6, views, resMinuteDotID, R.id.rainbow_minute_hand, context);
        roateTimeHand(MyWidgetManager.countHourDegreeOfTimePer10Minutes(hour, minute), views, resHourDotID, R.id.rainbow_hour_hand, context);

        // Hides the leading hour digit when it is zero, so 9:07 shows as 9:07 rather than 09:07.
        if (hour / 10 == 0)
            views.setViewVisibility(R.id.rainbow_hour_time_o, View.GONE);
        else
            views.setViewVisibility(R.id.rainbow_hour_time_o, View.VISIBLE);
    }

    @Override
    protected RemoteViews getRemoteViews(Context context) {
        // Inflates the widget layout and makes a tap on the dial open DeskClock through an
        // immutable PendingIntent.
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.rainbow_widget);
        views.setOnClickPendingIntent(R.id.widget_clock_dial, PendingIntent.getActivity(context, 0, new Intent(context, DeskClock.class), PendingIntent.FLAG_IMMUTABLE));
        return views;
    }
}
