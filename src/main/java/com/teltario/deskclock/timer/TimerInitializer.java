/*
 * Registers the timer's notification group and its two alert channels, both high importance and in
 * that group, one for the heads-up form and one for the full-screen form.
 */
package com.teltario.deskclock.timer;

import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.Context;

import com.teltario.deskclock.R;

/**
 * Creates the timer's notification channels: the time's-up alert as a heads-up notification or as
 * a full-screen one.
 */
public abstract class TimerInitializer {
    public static void init(Context context) {
        NotificationManager nm = context.getSystemService(NotificationManager.class);
        nm.createNotificationChannelGroup(new NotificationChannelGroup("channel_group_timer",
                context.getString(R.string.channel_group_timer)));
        NotificationChannel channel = new NotificationChannel("channel_timer_times_up",
                context.getString(R.string.channel_timer_times_up), NotificationManager.IMPORTANCE_HIGH);
        channel.setGroup("channel_group_timer");
        // A null sound leaves the channel silent by itself.
        channel.setSound(null, null);
        nm.createNotificationChannel(channel);
        // Same group, importance and silence as the first channel; only the id and name differ.
        channel = new NotificationChannel("channel_timer_times_up_fullscreen",
                context.getString(R.string.channel_timer_times_up_fullscreen), NotificationManager.IMPORTANCE_HIGH);
        channel.setGroup("channel_group_timer");
        channel.setSound(null, null);
        nm.createNotificationChannel(channel);
    }
}
