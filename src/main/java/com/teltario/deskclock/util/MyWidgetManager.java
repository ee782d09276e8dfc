/*
 * Turns clock times and next-alarm text into the values a home-screen clock widget shows through
 * RemoteViews. Hour-hand angles come from a Time or from hour and minute values. Alarm text read
 * from default preferences is parsed back into a Time, or cut down to its time part, for display.
 * setAlarmBehavior shows the alarm line only when the widget's time zone matches the device's.
 * setWhiteColorBlackEdgeText draws text with a custom view off screen and passes the result to the
 * widget as a bitmap.
 */
package com.teltario.deskclock.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.format.DateFormat;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.View;
import android.widget.RemoteViews;

import com.teltario.deskclock.AlarmUtils;
import com.teltario.deskclock.PrefsUtil;
import com.teltario.deskclock.widget.WhiteColorBlackEdgeView;
import com.teltario.updatesdk.R;

import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MyWidgetManager {

    /**
     * Uses 30 degrees per hour plus 0.5 per minute, so 3:25 gives 102.5. Hours above 11 are not
     * folded, so 15:00 gives 450.
     */
    public static float countHourDegreeOfTime(Time time) {
        int h = time.hour;
        int m = time.minute;
        return (float) (( h * 30 ) + ( (float) m * 0.5 ));
    }

    public static float countHourDegreeOfTimePer10Minutes(Time time) {
        int h = time.hour;
        int m = time.minute;
        return countHourDegreeOfTimePer10Minutes(h, m);
    }

    public static float countHourDegreeOfTimePer10Minutes(int h, int m) {
        // The integer division moves the hand in whole degrees, so the result changes once every
        // 2 minutes. For example 3:25 gives 90 + 125/10 = 102.
        return (float) ( (h * 30) + ( (m * 5) / 10 ) );
    }

    //Get 24 hour format time Time object from NextAlarmFormatted, using for update widget UI
    public static Time get24TimeFromNextAlarmFormatted(String alarmText) {
        // Picks up runs of digits in order: the first is the hour and the second the minute, and
        // any further numbers are ignored. For "Mon 7:05 pm" this gives hour 19 and minute 5. With
        // no digits the result is 0:00.
        Pattern pattern = Pattern.compile("[0-9]+");
        Matcher matcher = pattern.matcher(alarmText);
        int group = 0;
        int hour = 0;
        int min = 0;
        while(matcher.find()) {
            if(group == 0) {
                // With "am" or "pm" the hour 12 counts as 0, and "pm" adds 12, so "12:30 pm"
                // gives 12, and "12 am" gives 0.
                if(alarmText.toLowerCase().endsWith("pm")) {
                    hour = Integer.parseInt(matcher.group()) % 12 + 12;
                } else if(alarmText.toLowerCase().endsWith("am")) {
                    hour = Integer.parseInt(matcher.group()) % 12;
                } else {
                    hour = Integer.parseInt(matcher.group());
                }
            }
            if(group == 1) {
                min = Integer.parseInt(matcher.group());
            }
            group++;
        }
        Time t = new Time();
        // Only the hour and minute carry meaning; the day, month and year fields are filled with
        // zero.
        t.set(0, min, hour, 0, 0, 0);
        return t;
    }

    //Get time format of NextAlarmForamtted
    public static String getTimeOnlyFromNextAlarmFormatted(String FullDate) {
        String timeOnly;
        int offset;
        // Text that starts with a digit is taken as time only. Otherwise everything up to the
        // first space is dropped as the weekday, so "Mon 7:05 pm" becomes "7:05 PM". An empty
        // string throws at charAt(0).
        char ch = FullDate.charAt(0);
        if(ch >= '0' && ch <= '9')
            timeOnly = FullDate;
        else {
            offset = FullDate.indexOf(' ');
            if (offset < 0) {
                timeOnly = FullDate;
            } else {
                timeOnly = FullDate.substring(offset + 1);
                timeOnly = timeOnly.replace("am", "AM");
                timeOnly = timeOnly.replace("pm", "PM");
            }
        }
        return timeOnly;
    }

    public static void setWhiteColorBlackEdgeText(Context context, RemoteViews views, String tmpText, int textSize, int rid, boolean bUseHeue33) {
        Paint paint_bitMap = new Paint();
        paint_bitMap.setTextSize(textSize);

        if(!bUseHeue33){
            paint_bitMap.setTypeface(Typeface.DEFAULT);
        }

        // The bitmap is 10 px wider than the measured text. Its height runs from the ascent to the
        // bottom of the font, so text whose ascent is -30 and bottom is 8 needs 38 px.
        float textWidth_bitMap = (float)paint_bitMap.measureText(tmpText);
        Paint.FontMetrics fontMetrics=paint_bitMap.getFontMetrics();
        int tempWidth = (int)Math.ceil(textWidth_bitMap) + 10;
        int tempHeight = (int)(Math.ceil(fontMetrics.bottom)+Math.ceil(Math.abs(fontMetrics.ascent)));

        WhiteColorBlackEdgeView myView = new WhiteColorBlackEdgeView(context);
        myView.setText(tmpText);
        myView.setTextSize(textSize);
        // Places the baseline at the ceiled ascent, so the tallest glyphs start at the top edge of
        // the bitmap.
        myView.setYIndex((int)Math.ceil(Math.abs(fontMetrics.ascent)));
        myView.setStrokeWidth((int)context.getResources().getDimension(R.dimen.widget_stroke_width_else));
        if(bUseHeue33){
            myView.setUseHeue33(true);
        }else{
            myView.setUseHeue33(false);
        }
        // Fixed alpha for the dark edge drawn around the white text.
        myView.setEdgeAlpha(110);
        // The view is never attached to a window, so it is measured, laid out and drawn into its
        // drawing cache by hand. The cached bitmap is what reaches the widget, because RemoteViews
        // can only carry a limited set of view types.
        myView.measure(tempWidth, tempHeight);
        myView.layout(0, 0, tempWidth, tempHeight);
        myView.setDrawingCacheEnabled(true);
        myView.invalidate();
        Bitmap bitmap = myView.getDrawingCache();
        views.setImageViewBitmap(rid, bitmap);
    }

    public static void setAlarmBehavior(Context context, RemoteViews views, String tz) {
        //For hiding/showing alarm indicator
        if(isShowAlarm(tz)){
            views.setViewVisibility(R.id.alarm_text, View.VISIBLE);
            String nextAlarm = getNextAlarm(context);

            // No stored alarm yields null from getNextAlarm, and that shows the alarm_off string.
            if (TextUtils.isEmpty(nextAlarm)) {
                views.setTextViewText(R.id.alarm_text_p, context.getResources().getString(R.string.alarm_off));
            } else {
                views.setTextViewText(R.id.alarm_text_p, getTimeOnlyFromNextAlarmFormatted(nextAlarm));
            }
        }else{
            // INVISIBLE hides the indicator but keeps its space in the widget layout.
            views.setViewVisibility(R.id.alarm_text, View.INVISIBLE);
        }
    }

    /**
     * The next alarm as the alarm code stores it (default pref "next_alarm", 0 for none), in the
     * "weekday time" text the parsers above read; null when no alarm is set.
     */
    public static String getNextAlarm(Context context) {
        long time = PrefsUtil.getDefaultSharedPreferences(context).getLong("next_alarm", 0);
        if (time <= 0) {
            return null;
        }
        // 24-hour mode gives text such as "Mon 19:05", and 12-hour mode gives "Mon 7:05 pm", which
        // the parsers above then read.
        return (String) DateFormat.format(AlarmUtils.is24Hour(context) ? "EEE kk:mm" : "EEE h:mm aa", time);
    }

    public static boolean isShowAlarm(String tz){
        String timeZone = tz;
        //Distinguish China and others (Compare timezone id for different timezone but same offset.)
        String timeZoneId = TimeZone.getTimeZone(timeZone).getID();
        String timeZoneDef = TimeZone.getDefault().getID();

        //Treat GMT and Asia/Chongqing defaults as Asia/Shanghai
        if (timeZoneDef.equals("GMT") || timeZoneDef.equals("Asia/Chongqing")){
            timeZoneDef = "Asia/Shanghai";
        }
        if (timeZoneId.equals("GMT") || timeZoneId.equals("Asia/Chongqing")){
            timeZoneId = "Asia/Shanghai";
        }

        // Zones are compared by id, not by offset, so two different zones that share an offset
        // still count as different.
        if (timeZoneId.equals(timeZoneDef)) {
            return true;
        } else {
            return false;
        }
    }

}
