/*
 * Builds the folded-paper style clock widget as one shared instance of the WidgetActionAbs hooks.
 * The hour angle picks a fixed face image at exact quarter turns, or else a quadrant image rotated
 * in 5-degree steps and rendered to a bitmap through an off-screen RotateImageView. Hours and
 * minutes are composed from ten-entry digit drawable arrays, with dark or light digits, background
 * and alarm text colour chosen by day (hours 6 to 17) or night. Date, weekday, alarm display and a
 * click intent opening DeskClock complete the widget, while the background and minute hooks do
 * nothing.
 */
package com.teltario.deskclock.widget.fenletia;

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

import java.util.Date;

public class FenleTiaRefreshAction extends WidgetActionAbs {

    /**
     * Typed as the base class, so getInstance hands callers a WidgetActionAbs rather than this
     * subclass.
     */
    private static WidgetActionAbs paperFold;
    /**
     * Quadrant images indexed by (angle % 360) / 90, so index 0 covers 0 to 89 degrees and index 3
     * covers 270 to 359.
     */
    private int[] paper_hour = new int[] { R.drawable.asus_clock_7, R.drawable.asus_clock_8, R.drawable.asus_clock_9, R.drawable.asus_clock_6,};
    
    /**
     * Each digit array is indexed directly by a digit value 0 to 9, so it must keep exactly that
     * order.
     */
    private int[] paper_nub_black = new int[] { R.drawable.asus_clock_nub_0_black, R.drawable.asus_clock_nub_1_black, R.drawable.asus_clock_nub_2_black, R.drawable.asus_clock_nub_3_black, R.drawable.asus_clock_nub_4_black,
            R.drawable.asus_clock_nub_5_black, R.drawable.asus_clock_nub_6_black, R.drawable.asus_clock_nub_7_black, R.drawable.asus_clock_nub_8_black, R.drawable.asus_clock_nub_9_black, };
   
    private int[] paper_nub_white = new int[] { R.drawable.asus_clock_nub_0_white, R.drawable.asus_clock_nub_1_white, R.drawable.asus_clock_nub_2_white, R.drawable.asus_clock_nub_3_white, R.drawable.asus_clock_nub_4_white,
            R.drawable.asus_clock_nub_5_white, R.drawable.asus_clock_nub_6_white, R.drawable.asus_clock_nub_7_white, R.drawable.asus_clock_nub_8_white, R.drawable.asus_clock_nub_9_white, };
   
    /**
     * Smaller digit sets used only for the minute positions, dark for day and white for night.
     */
    private int[] paper_nub_min = new int[] { R.drawable.asus_clock_nub_0_black_min, R.drawable.asus_clock_nub_1_black_min, R.drawable.asus_clock_nub_2_black_min, R.drawable.asus_clock_nub_3_black_min, R.drawable.asus_clock_nub_4_black_min,
            R.drawable.asus_clock_nub_5_black_min, R.drawable.asus_clock_nub_6_black_min, R.drawable.asus_clock_nub_7_black_min, R.drawable.asus_clock_nub_8_black_min, R.drawable.asus_clock_nub_9_black_min, };
   
    private int[] paper_nub_min_white = new int[] { R.drawable.asus_clock_nub_0_white_min, R.drawable.asus_clock_nub_1_white_min, R.drawable.asus_clock_nub_2_white_min, R.drawable.asus_clock_nub_3_white_min, R.drawable.asus_clock_nub_4_white_min,
            R.drawable.asus_clock_nub_5_white_min, R.drawable.asus_clock_nub_6_white_min, R.drawable.asus_clock_nub_7_white_min, R.drawable.asus_clock_nub_8_white_min, R.drawable.asus_clock_nub_9_white_min, };
   
    
    private FenleTiaRefreshAction(){
    }
        
    /**
     * Lazily creates the one shared instance; the inner null check stops two racing threads from
     * each creating one.
     */
    public static WidgetActionAbs getInstance(){
        if(paperFold ==null){
            synchronized (FenleTiaRefreshAction.class) {
                if(paperFold ==null)
                    paperFold = new FenleTiaRefreshAction();
                
            }
        }
        return paperFold;
    }

    /**
     * No separate dial background here; the day/night background is switched in timeBehavior
     * instead.
     */
    @Override
    protected void bgBehavior(Context context, RemoteViews remoteViews,int hour, String timezone) {}

    @Override
    protected void rotateHour(Context context, RemoteViews remoteViews, Time time) {
        // fixed images at 0/90/180/270 degrees, rotated quarter images otherwise
        float rotateDegree = MyWidgetManager.countHourDegreeOfTimePer10Minutes(time);
        int d;
        RotateImageView myview = new RotateImageView(context);
        Bitmap new_img;
        // Exact quarter turns use ready-made images and skip the rotation step; an angle of 450
        // also matches here because of the % 360.
        if(rotateDegree%360 == 0){
            // 0
            new_img =BitmapFactory.decodeResource(context.getResources(), R.drawable.asus_clock_1);
        }else if(rotateDegree%360 == 90){
            // 90
            new_img =BitmapFactory.decodeResource(context.getResources(), R.drawable.asus_clock_2);
        }else if(rotateDegree%360 == 180){
            // 180
            new_img =BitmapFactory.decodeResource(context.getResources(), R.drawable.asus_clock_3);
        }else if(rotateDegree%360 == 270){
            // 270
            new_img =BitmapFactory.decodeResource(context.getResources(), R.drawable.asus_clock_4);
        }else{
            // The int cast applies before the division, so 127.4 degrees gives 127 / 90 = 1 and
            // paper_hour[1]. The step angle is then (int)(127.4 / 5) * 5 = 125, so the face moves
            // only in whole 5-degree steps.
            int tmp = (int)(rotateDegree%360)/90;
            Bitmap src_img =BitmapFactory.decodeResource(context.getResources(), paper_hour[tmp]);   
            // per 5 degree one step
            d= (int) ( rotateDegree/5) * 5;  
            myview.setRotateImage(src_img,d); 
            // Measure and layout give the off-screen view the bitmap's size, needed before its
            // drawing cache can hold the rotated image.
            myview.measure(src_img.getWidth(), src_img.getHeight());
            myview.layout(0, 0, src_img.getWidth(), src_img.getHeight());  
            myview.setDrawingCacheEnabled(true);
            new_img=myview.getDrawingCache();
        }
        // Every branch assigns new_img, so the time view always gets a bitmap.
        remoteViews.setImageViewBitmap(R.id.time, new_img);
        
    }

    /**
     * Minutes appear only as digit images set in timeBehavior, so nothing rotates here.
     */
    @Override
    protected void rotateMinute(Context context, RemoteViews remoteViews,int minute) {}

    @Override
    protected void alarmBehavior(Context context, RemoteViews remoteViews,String timezone) {
        // Alarm handling is left wholly to the shared helper rather than written out as in other
        // widgets.
        MyWidgetManager.setAlarmBehavior(context, remoteViews, timezone);
    }

    @Override
    protected void timeBehavior(Context context, RemoteViews remoteViews, Time time) {
        // day  6 -- 18 
        int h= time.hour;
        int m= time.minute;
        boolean is24mode = android.text.format.DateFormat.is24HourFormat(context);
                    // Hours 6 to 17 count as day; 18 to 23 and 0 to 5 use the night images.
                    if(time.hour >=6 && time.hour <18){                    
                        if(!is24mode){
                            // In 12-hour mode 15:07 gives h = 3, while 12 stays 12; day hours are
                            // never 0, so no special case is needed.
                            h= time.hour>12? time.hour % 12 : time.hour;
                         }
                        
                        remoteViews.setImageViewResource(R.id.bg_day_or_night, R.drawable.asus_clock_day_bg);
                        remoteViews.setImageViewResource(R.id.alarm_img, R.drawable.asus_clock_day);
                        remoteViews.setTextColor(R.id.alarm_text_p, context.getResources().getColor(R.color.paper_alarm_day));
                        // h_1
                        if(h/10  ==0)
                            remoteViews.setViewVisibility(R.id.time_h_1, View.GONE);
                        else
                            remoteViews.setViewVisibility(R.id.time_h_1, View.VISIBLE);
                        // When h is below 10 the tens digit view is hidden, but it still gets
                        // image 0 so the index stays in range.
                        remoteViews.setImageViewResource(R.id.time_h_1, paper_nub_black[h/10]);
                        
                        //  h_2
                        remoteViews.setImageViewResource(R.id.time_h_2, paper_nub_black[h%10]);
                        
                        // m_1
                        remoteViews.setImageViewResource(R.id.time_m_1, paper_nub_min[m/10]);
                    
                        // m_2
                        remoteViews.setImageViewResource(R.id.time_m_2, paper_nub_min[m%10]);
                    }else{
                        if(!is24mode){
                            // Midnight shows as 12 in 12-hour mode; in 24-hour mode h stays 0,
                            // giving a single 0 digit with the tens hidden.
                            if (h == 0) {
                                h= 12;
                            } else {
                                h= time.hour> 12? time.hour % 12 : time.hour;
                            }
                        }
                        
                        // night                  
                        remoteViews.setImageViewResource(R.id.bg_day_or_night, R.drawable.asus_clock_night_bg);
                        remoteViews.setImageViewResource(R.id.alarm_img, R.drawable.asus_clock_night);
                        remoteViews.setTextColor(R.id.alarm_text_p, context.getResources().getColor(R.color.paper_alarm_night));
                         // h_1
                        if(h/10  ==0)
                            remoteViews.setViewVisibility(R.id.time_h_1, View.GONE);
                        else
                            remoteViews.setViewVisibility(R.id.time_h_1, View.VISIBLE);
                        // Night uses the white digit sets against the night background.
                        remoteViews.setImageViewResource(R.id.time_h_1, paper_nub_white[h/10]);
                        
                        //  h_2
                        remoteViews.setImageViewResource(R.id.time_h_2, paper_nub_white[h%10]);
                            
                        // m_1
                        remoteViews.setImageViewResource(R.id.time_m_1, paper_nub_min_white[m/10]);
                        
                        // m_2
                        remoteViews.setImageViewResource(R.id.time_m_2, paper_nub_min_white[m%10]);
                        
                       
                    }
                    
                    // java.util.Date counts years from 1900 and months from 0; Time.month is also
                    // 0-based, so only the year needs shifting.
                    Date dummyDate = new Date(time.year - 1900, time.month , time.monthDay);
                    remoteViews.setTextViewText(R.id.date, DateFormat.format("MM/dd", dummyDate));
                    String values_week[] = context.getResources().getStringArray(R.array.week_day);
                    // The weekday name is looked up by Time.weekDay, where 0 is Sunday, so the
                    // string array must follow that order.
                    remoteViews.setTextViewText(R.id.week, values_week[time.weekDay].toUpperCase());
    }


    /**
     * for setOnClickPendingIntent
     * @param context
     */
    @Override
    protected RemoteViews getRemoteViews(Context context) {
        // set Click Intent
        Intent i = new Intent(context, DeskClock.class);
        // Uses the paper-folding layout; taps on widget_clock_dial open DeskClock through request
        // code 0.
        RemoteViews rv = new RemoteViews(context.getPackageName(),
                R.layout.paper_folding_widget);
        rv.setOnClickPendingIntent(R.id.widget_clock_dial,
                PendingIntent.getActivity(context, 0, i,
                        PendingIntent.FLAG_IMMUTABLE));
        return rv;
    }
     
}
