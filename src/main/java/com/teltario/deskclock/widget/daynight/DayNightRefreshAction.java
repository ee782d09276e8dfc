/*
 * Builds the day/night clock widget's RemoteViews as one shared instance of the WidgetActionAbs
 * hooks. Hour-dependent art comes from four parallel drawable arrays indexed by hour/6, so each
 * 6-hour block of the day gets its own set. Rotated parts are drawn by laying out an off-screen
 * RotateImageView and copying its drawing cache into the RemoteViews as a bitmap. The hour hand is
 * placed by padding worked out from the same angle, and the hour number, alarm text and a click
 * intent that opens DeskClock complete the widget.
 */
package com.teltario.deskclock.widget.daynight;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.view.View;
import android.widget.RemoteViews;

import com.teltario.deskclock.DeskClock;
import com.teltario.deskclock.util.MyWidgetManager;
import com.teltario.deskclock.widget.RotateImageView;
import com.teltario.deskclock.widget.WidgetActionAbs;
import com.teltario.updatesdk.R;

public class DayNightRefreshAction extends WidgetActionAbs 
{
    /**
     *  day/night widget resources, one per 6-hour block
     */
    private int[] day_dialResources = new int[]{
            R.drawable.asus_clock_widget_day_dial_bg_blue,
            R.drawable.asus_clock_widget_day_dial_bg_green,
            R.drawable.asus_clock_widget_day_dial_bg_orange,
            R.drawable.asus_clock_widget_day_dial_bg_purple,
    };
    
    /**
     * Hour background for the fixed day_night_hour_2 view, indexed by hour/6 like the dial array.
     * Each of these arrays needs an entry for every index hour/6 can take (0 to 3), kept in
     * matching order so one block of hours uses one set.
     */
    private int[] day_hourResources = new int[]{
            R.drawable.asus_clock_widget_day_hour_bg_blue,
            R.drawable.asus_clock_widget_day_hour_bg_green,
            R.drawable.asus_clock_widget_day_hour_bg_orange,
            R.drawable.asus_clock_widget_day_hour_bg_purple,
    };
    
    /**
     * Second hour background, which is not set directly but decoded and rotated to the hour angle
     * in rotateHour.
     */
    private int[] day_hourResources_2 = new int[]{
            R.drawable.asus_clock_widget_day_hour_bg_blue_2,
            R.drawable.asus_clock_widget_day_hour_bg_green_2,
            R.drawable.asus_clock_widget_day_hour_bg_orange_2,
            R.drawable.asus_clock_widget_day_hour_bg_purple_2,
    };
    
    /**
     * Hour hand images; the hand is not rotated but moved by view padding in rotateHour.
     */
    private int[] day_hourHandResources = new int[]{
            R.drawable.asus_clock_widget_day_hour_hand_blue,
            R.drawable.asus_clock_widget_day_hour_hand_green,
            R.drawable.asus_clock_widget_day_hour_hand_orange,
            R.drawable.asus_clock_widget_day_hour_hand_purple,
    };
    
    private static DayNightRefreshAction dayNight;
    
    private DayNightRefreshAction(){
    }
    
    /**
     * Creates the single shared instance lazily on first call, and every caller then gets that
     * same object.
     */
    public static DayNightRefreshAction getInstance(){
        if(dayNight == null ){
            synchronized (DayNightRefreshAction.class) {
                // Checked again inside the lock so two threads that both passed the outer check do
                // not each create an instance.
                if(dayNight == null)
                    dayNight = new DayNightRefreshAction();
                
            }
        }
        return dayNight;
    }
    
    
    /**
     *  refresh background dial
     * @param context
     * @param views
     * @param hour
     * @param timezone
     */
    @Override
    protected void bgBehavior(Context context, RemoteViews views, int hour, String timezone) {
           // hour runs 0 to 23, so hour/6 is 0 to 3; for example 14/6 = 2 picks the third dial. A
           // value outside 0 to 23 would index past the array.
           views.setImageViewResource(R.id.day_night_dial, day_dialResources[hour/6]);
        
        }
    
    /**
     *  set hour hand
     * @param context
     * @param views
     * @param time
     */
    @Override
    protected void rotateHour(Context context, RemoteViews views, Time time) {
        
        // Same hour/6 block as the dial, so the fixed hour background always matches the dial set.
        views.setImageViewResource(R.id.day_night_hour_2, day_hourResources[time.hour/6]);
    
        // show moving hour background
        RotateImageView myview = new RotateImageView(context);
        
        Bitmap src_img=BitmapFactory.decodeResource(context.getResources(), day_hourResources_2[time.hour/6]);
        // This one angle drives both the rotated background below and the hand padding further
        // down.
        float d=  MyWidgetManager.countHourDegreeOfTimePer10Minutes(time);
        
        // move per 10 min
        myview.setRotateImage(src_img,d); 
        // Measure and layout give the off-screen view a size equal to the bitmap; without them it
        // has no area to draw into and the drawing cache holds nothing usable.
        myview.measure(src_img.getWidth(), src_img.getHeight()); 
        myview.layout(0, 0, src_img.getWidth(), src_img.getHeight());  
        myview.setDrawingCacheEnabled(true); 
        // RemoteViews cannot host the custom view itself, so its rendered cache is sent as a plain
        // bitmap.
        Bitmap new_img=myview.getDrawingCache();
        views.setImageViewBitmap(R.id.day_night_hour,new_img);
        
        //  show moving hour hand 
        views.setImageViewResource(R.id.day_night_hour_hand, day_hourHandResources[time.hour/6]);
        // need to calculate padding
        Bitmap src=BitmapFactory.decodeResource(context.getResources(), day_dialResources[time.hour/6]);
        // (0.535*dial) is center to small center
        int r=(int)(src.getWidth()* 0.535);
        
           
        // If d were 30 and the dial 200 px wide, r = 107, x = |107·sin 30°| = 53 and y = |107·cos
        // 30°| = 92. The absolute values drop the sign, so the switch below must pick which sides
        // the offsets apply to.
        int x= (int) Math.abs((r*Math.sin(d/180f*Math.PI)));
        int y= (int) Math.abs((r*Math.cos(d/180f*Math.PI)));            
        
        //  padding side depends on the quarter of the dial the hour falls in
        switch ( (time.hour%12)/3) 
        {
        // (hour % 12) / 3 gives the quarter of the dial; 13:00 gives 1/3 = 0, so afternoon hours
        // reuse the morning quarters.
        case 0  :  
            //  clockwise move
            views.setViewPadding(R.id.day_night_hour_hand, x, 0, 0, y);
            break;
        case 1  :  
            // Hours 3 to 5 (and 15 to 17): padding from left and top.
            views.setViewPadding(R.id.day_night_hour_hand, x, y, 0, 0);
            break;
        case 2 : 
            // Hours 6 to 8 (and 18 to 20): padding from top and right.
            views.setViewPadding(R.id.day_night_hour_hand, 0, y, x, 0);
            break;
        case 3 : 
            // Hours 9 to 11 (and 21 to 23): padding from right and bottom.
            views.setViewPadding(R.id.day_night_hour_hand, 0, 0, x, y);
            break;      
        }

    }
    
    /**
     * set minute
     * @param context
     * @param views
     * @param minute
     */
    @Override
    protected void rotateMinute(Context context, RemoteViews views, int minute){
  
        // set moving minute background
        RotateImageView myview = new RotateImageView(context);
        
        Bitmap src_img=BitmapFactory.decodeResource(context.getResources(), R.drawable.asus_clock_widget_day_minute_2);
        // For minute 45 the image turns 270 degrees; minute 0 leaves it unturned.
        myview.setRotateImage(src_img,minute*6); // 6 degrees per minute
        myview.measure(src_img.getWidth(), src_img.getHeight());
        myview.layout(0, 0, src_img.getWidth(), src_img.getHeight());  
        myview.setDrawingCacheEnabled(true);
        Bitmap new_img=myview.getDrawingCache();
        views.setImageViewBitmap( R.id.day_night_minute_2 ,new_img);
    
    }

    /**
     *  alarm behavior
     */
    @Override
    protected void alarmBehavior(Context context, RemoteViews views,final String timezone){
        // Whether the alarm shows depends on the timezone, but the alarm text itself comes from
        // getNextAlarm alone.
        if(MyWidgetManager.isShowAlarm(timezone)){
            views.setViewVisibility(R.id.alarm_text, View.VISIBLE);
            // Visibility is set on alarm_text while the text and this size go to alarm_text_p.
            int alarm_size=context.getResources().getInteger(R.integer.widget_alarm_size);
            // need to know whether there is an alarm for setting timezone 
            final String nextAlarm= MyWidgetManager.getNextAlarm(context);
         
            // With no next alarm (null) the "alarm off" text is shown instead.
            if (TextUtils.isEmpty(nextAlarm)) {
                MyWidgetManager.setWhiteColorBlackEdgeText(context, views, context.getResources().getString(R.string.alarm_off), alarm_size, R.id.alarm_text_p, false);
            } else {
                // Only the time part of the formatted alarm string is shown.
                MyWidgetManager.setWhiteColorBlackEdgeText(context, views, MyWidgetManager.getTimeOnlyFromNextAlarmFormatted(nextAlarm), alarm_size, R.id.alarm_text_p , false);
            }
        }else{
            views.setViewVisibility(R.id.alarm_text, View.INVISIBLE);
        }
    }
    
    /**
     *  time Behavior
     * @param context
     * @param views
     * @param time
     */
    @Override
    protected void timeBehavior(Context context, RemoteViews views, Time time){
        // In 12-hour mode hour 0 shows "12", hours 13 to 23 show hour % 12 (15 gives "3") and 1 to
        // 12 are unchanged. In 24-hour mode the hour is shown as is, so both branches produce the
        // same text.
        boolean is24mode = android.text.format.DateFormat.is24HourFormat(context);
                        if(!is24mode){
                            if(time.hour ==0){
                                views.setTextViewText(R.id.day_night_hour_text, "12");
                            }else{
                            views.setTextViewText(R.id.day_night_hour_text, time.hour > 12? (time.hour % 12)+"":time.hour+"");
                            }
                        }else{
                            if(time.hour ==0){
                                views.setTextViewText(R.id.day_night_hour_text, "0");
                            }else{
                                views.setTextViewText(R.id.day_night_hour_text, time.hour+"");
                            }
                            
                        }
    }
    
    
    

    /**
     * for setOnClickPendingIntent
     * @param context
     */
    @Override
    protected RemoteViews getRemoteViews(Context context) {
    	
        // set Click Intent
        Intent i = new Intent(context, DeskClock.class);
        // The click intent is attached to widget_clock_dial, so only taps on the dial open
        // DeskClock.
        RemoteViews rv= new RemoteViews(context.getPackageName(),
                R.layout.day_night_widget);
        // Request code 0 with a plain intent means every widget shares the same PendingIntent.
        rv.setOnClickPendingIntent(R.id.widget_clock_dial,
                PendingIntent.getActivity(context, 0, i,
                        PendingIntent.FLAG_IMMUTABLE));
        return rv;
        
    }

    
}
