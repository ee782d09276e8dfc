/*
 * Builds, posts and cancels the clock's alarm notifications: the ringing alert, snooze and
 * auto-silence notices, a report notice, and a group of upcoming-alarm reminders that share a
 * summary. Snooze, auto-silence and upcoming notices take their notification ids from the alarm id
 * plus a fixed offset, so cancel and lookup methods can rebuild an id without stored state, and
 * upcoming ids can be mapped back to alarm ids. On current Android a notification posted on a
 * channel that was never created is not shown, so createNotificationChannels must run before the
 * show methods. The upcoming group keeps its summary under one fixed id: showing a child reposts
 * the summary, and cancelling the last child removes it. The alert notification is returned to the
 * caller instead of being posted here.
 */
package com.teltario.deskclock;

import android.app.ActivityOptions;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;


import app.alarm.util.DeviceUtil;
import notification.SystemNotificationManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public abstract class AlarmNotifier {
    /**
     * The fixed pattern with Locale.US gives zero-padded ASCII digits of equal width, so keys
     * built from it compare as strings in the same order as the times they encode.
     */
    private static final DateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
    private static final String logTag = DeviceUtil.logPrefix + "AlarmNotifications";

    /**
     * Does nothing when the notification service is unavailable; cancelling an id that is not
     * showing also has no effect.
     */
    public static void cancelNotification(Context context, int notificationId) {
        NotificationManager notificationManager
                = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancel(notificationId);
        }
    }

    /**
     * Rebuilds the snooze id from the alarm id, e.g. alarm 5 cancels notification 10005, the id
     * showSnoozeNotification posts under.
     */
    public static void cancelSnoozeNotification(Context context, int alarmId) {
        cancelNotification(context, toSnoozeId(alarmId));
    }

    /**
     * Cancels the alarm's upcoming child (alarm 5 gives id 30005) and, when no other child is left
     * in group_alarm_upcoming, the group summary too.
     */
    public static void cancelUpcomingNotification(Context context, int alarmId) {
        cancelNotification(context, toUpcomingId(alarmId));
        NotificationManager nm =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            // The cancel may not have reached the active list yet, so the child just cancelled is
            // skipped explicitly.
            if (hasNoUpcomingNotifications(nm, toUpcomingId(alarmId))) {
                // Same fixed id that updateUpcomingSummary posts the summary under.
                nm.cancel(1073741822);
            }
        }
    }

    /**
     * Creates a {@link Notification.Builder} for the given channel
     * @param context context
     * @param channelId channel id
     * @return notification builder
     */
    private static Notification.Builder createBuilder(Context context, String channelId) {
        return new Notification.Builder(context, channelId);
    }

    /**
     * Registers the alarm channel group and its channels, all with sound turned off: five
     * channels, plus channel_alarm_report only when DeviceUtil.isNotCn() is true. A null context
     * or missing service makes this a no-op. Registering again with the same ids updates the names
     * but keeps settings the user changed, such as importance.
     */
    public static void createNotificationChannels(Context context) {
       if (context != null) {
            NotificationManager nm = (NotificationManager)
                    context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm == null) return;

            // The group is registered first so that the id each channel passes to setGroup already
            // exists.
            nm.createNotificationChannelGroup(
                    new NotificationChannelGroup("channel_group_alarm",
                            context.getString(R.string.channel_group_id_alarm)));

            List<NotificationChannel> channels = new ArrayList<>();

           NotificationChannel channel =
                   new NotificationChannel("channel_alarm_alert",
                           context.getResources().getString(R.string.channel_name_alarm_alert),
                           NotificationManager.IMPORTANCE_HIGH);
           channel.setGroup("channel_group_alarm");
           channel.setSound(null,null);
           channels.add(channel);

           // Uses the same display name as channel_alarm_alert but default instead of high
           // importance, so notifications on it do not peek as heads-up.
           channel = new NotificationChannel("channel_alarm_alert_fullscreen",
                           context.getResources().getString(R.string.channel_name_alarm_alert),
                           NotificationManager.IMPORTANCE_DEFAULT);
           channel.setGroup("channel_group_alarm");
           channel.setSound(null,null);
           channels.add(channel);

           channel =  new NotificationChannel("channel_alarm_snooze",
                   context.getResources().getString(R.string.channel_name_alarm_snooze),
                   NotificationManager.IMPORTANCE_DEFAULT);
           channel.setGroup("channel_group_alarm");
           channel.setSound(null,null);
           channels.add(channel);

           channel =   new NotificationChannel("channel_alarm_killed",
                   context.getResources().getString(R.string.channel_name_alarm_killed),
                   NotificationManager.IMPORTANCE_DEFAULT);
           channel.setGroup("channel_group_alarm");
           channel.setSound(null,null);
           channels.add(channel);

           // channel_alarm_report is created only under this condition; showReportNotification
           // posts on that channel id.
           if (DeviceUtil.isNotCn()) {
               channel = new NotificationChannel("channel_alarm_report",
                       context.getResources().getString(R.string.channel_name_alarm_report),
                       NotificationManager.IMPORTANCE_HIGH);
               channel.setGroup("channel_group_alarm");
               channel.setSound(null, null);
               channels.add(channel);
           }

           channel = new NotificationChannel("channel_alarm_upcoming",
                   context.getResources().getString(R.string.channel_name_alarm_upcoming),
                   NotificationManager.IMPORTANCE_DEFAULT);
           channel.setGroup("channel_group_alarm");
           channel.setSound(null,null);
           channels.add(channel);

            nm.createNotificationChannels(channels);
        }
    }

    /**
     * Sort key for upcoming children, so the shade orders them by alarm time: an earlier alarm's
     * key sorts first even when it was posted later.
     */
    private static String formatSortKey(long ms) {
        return timeFormat.format(ms);
    }

    /**
     * Opens DeskClock with tab extra 0 and a "from" tag; the auto-silence, snooze and upcoming
     * notifications use it as their tap action.
     */
    private static Intent createDeskClockIntent(Context context) {
        Intent intent = new Intent(context, DeskClock.class);
        intent.putExtra("deskclock.select.widget.tab", 0);
        intent.putExtra("from", "notification - alarm");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Index 0 is snooze and index 1 dismiss; this order matches the colors array and the
     * PendingIntent array passed together in buildAlarmAlertNotification.
     */
    private static String[] getAlertActionTexts(Context context) {
        String snoozeText = context.getString(R.string.alarm_alert_snooze_text);
        String dismissText = context.getString(R.string.alarm_alert_dismiss_text);
        return new String[] { snoozeText, dismissText };
    }

    /**
     * Colors line up index for index with getAlertActionTexts.
     */
    private static int[] getAlertActionColors(Context context) {
        int snoozeColor = context.getColor(R.color.snooze);
        int dismissColor = context.getColor(R.color.btn_normal_color);
        return new int[] { snoozeColor, dismissColor };
    }

    /**
     * Returns the first active notification that is a group summary in group_alarm_upcoming, or
     * null when there is none or the service is missing; getActiveNotifications lists only this
     * app's notifications.
     */
    private static Notification findUpcomingNotification(Context context) {
        NotificationManager nm =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            for (StatusBarNotification sbn : nm.getActiveNotifications()) {
                Notification n = sbn.getNotification();
                if (isGroupSummary(n)
                        && "group_alarm_upcoming".equals(n.getGroup())) {
                    return n;
                }
            }
        }
        return null;
    }

    public static Notification buildAlarmAlertNotification(Service context,
            Alarm alarm, boolean enableFullScreen, SystemNotificationManager snm) {
        // Snooze pending intent
        Intent snoozeIntent = new Intent("com.teltario.deskclock.ALARM_SNOOZE");
        snoozeIntent.putExtra("intent.extra.alarm", alarm);
        snoozeIntent.putExtra("method", "notification_snooze");
        // The snooze, dismiss and delete broadcasts all use alarm.id as the request code. They
        // still give distinct PendingIntents because their actions differ.
        PendingIntent pendingSnooze = PendingIntent.getBroadcast(context,
                alarm.id, snoozeIntent, PendingIntent.FLAG_IMMUTABLE);

        // Dismiss pending intent
        Intent dismissIntent = new Intent("com.teltario.deskclock.ALARM_DISMISS");
        dismissIntent.putExtra("intent.extra.alarm", alarm);
        dismissIntent.putExtra("method", "notification_dismiss");
        PendingIntent pendingDismiss = PendingIntent.getBroadcast(context,
                alarm.id, dismissIntent, PendingIntent.FLAG_IMMUTABLE);
        // Delete pending intent
        Intent deleteIntent = new Intent("com.teltario.deskclock.ALARM_NOTIF_DELETE");
        deleteIntent.putExtra("intent.extra.alarm", alarm);
        deleteIntent.putExtra("method", "notification_delete");
        PendingIntent pendingDelete = PendingIntent.getBroadcast(
                context, alarm.id, deleteIntent, PendingIntent.FLAG_IMMUTABLE);
        // Content pending intent, opens the full screen alert
        final Intent fullScreenIntent =
                new Intent(context, AlarmAlertFullScreen.class);
        fullScreenIntent.putExtra("intent.extra.alarm", alarm);
        // The same options bundle goes to both activity PendingIntents below.
        Bundle options = ActivityOptions.makeBasic().toBundle();
        options.putInt("android.activity.splashScreenStyle", 0);
        // Tapping the notification opens AlarmAlertFullScreen; FLAG_UPDATE_CURRENT refreshes the
        // alarm extra on an existing PendingIntent with the same request code and target.
        PendingIntent pendingContent = PendingIntent.getActivity(context,
                alarm.id, fullScreenIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE, options);

        Calendar alarmTime = Calendar.getInstance();
        alarmTime.setTimeInMillis(alarm.time);
        String timeString = AlarmUtils.formatTime(context, alarmTime);

        RemoteViews collapsed =
                new RemoteViews(context.getPackageName(), R.layout.alarm_notif);

        // The collapsed row hides alarm_button and gets no click intents; only the expanded view,
        // which also serves as the heads-up view, wires snooze and dismiss.
        collapsed.setViewVisibility(R.id.alarm_button, View.GONE);
        collapsed.setTextViewText(R.id.alarm_time, timeString);
        setAlarmName(collapsed, alarm.label);

        final RemoteViews expanded =
                new RemoteViews(context.getPackageName(), R.layout.alarm_notif);
        expanded.setTextViewText(R.id.alarm_time, timeString);
        setAlarmName(expanded, alarm.label);

        expanded.setOnClickPendingIntent(R.id.alarm_snooze_button, pendingSnooze);
        expanded.setOnClickPendingIntent(R.id.alarm_dismiss_button, pendingDismiss);

        // When enableFullScreen is true the high-importance channel_alarm_alert is chosen,
        // otherwise channel_alarm_alert_fullscreen. Ongoing with auto-cancel off stops a plain
        // swipe or tap from removing it; if it is cleared anyway, the system sends pendingDelete.
        // setWhen(0) together with setShowWhen(false) keeps any timestamp off the notification.
        Notification.Builder builder = createBuilder(context, enableFullScreen ? "channel_alarm_alert" : "channel_alarm_alert_fullscreen")
                .setSmallIcon(R.drawable.asus_ic_alarm)
                .setCategory(Notification.CATEGORY_ALARM)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setCustomContentView(collapsed)
                .setCustomBigContentView(expanded)
                .setCustomHeadsUpContentView(expanded)
                .setContentIntent(pendingContent)
                .setDeleteIntent(pendingDelete)
                .setOngoing(true)
                .setAutoCancel(false)
                .setDefaults(Notification.DEFAULT_LIGHTS)
                .setGroup("group_alarm_alert")
                .setWhen(0)
                .setShowWhen(false);
        Notification.DecoratedCustomViewStyle ads = new Notification.DecoratedCustomViewStyle();
        builder.setStyle(ads);
        // Asks the system to show the notification at once, skipping the usual delay, when it
        // backs a foreground service.
        builder.setForegroundServiceBehavior((Notification.FOREGROUND_SERVICE_IMMEDIATE));
        // The full-screen intent targets the same activity with NEW_TASK and NO_USER_ACTION flags,
        // reusing alarm.id and the options bundle; passing true marks it high priority.
        if (enableFullScreen) {
            Intent fullScreenIntentLocal =
                    new Intent(context, AlarmAlertFullScreen.class);
            fullScreenIntentLocal.putExtra("intent.extra.alarm", alarm);
            fullScreenIntentLocal.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_NO_USER_ACTION);

            builder.setFullScreenIntent(PendingIntent.getActivity(context,
                            alarm.id, fullScreenIntentLocal,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE,
                            options),
                    true);
        }
        // Hands snm the default label, the snooze and dismiss texts, their two PendingIntents and
        // their colors, all index-aligned; this runs on every build whatever enableFullScreen is.
        snm.sendGameGenieNotification(alarm.id,context.getString(R.string.default_label),
                getAlertActionTexts(context),new Parcelable[]{pendingSnooze, pendingDismiss},getAlertActionColors(context));

        // Logged when the notification is built; posting is left to the caller.
        Log.i(logTag,"showAlarmAlertNotification for alarm id: " + alarm.id);

        return builder.build();
    }

    /**
     * Collects the non-summary children of group_alarm_upcoming and maps each notification id back
     * to its alarm id, e.g. 30007 gives 7. Returns an empty list when none are active.
     */
    public static List listUpcomingAlarmIds(Context context) {
        List<Integer> ids = new ArrayList<>();
        NotificationManager nm =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        for (StatusBarNotification sbn : nm.getActiveNotifications()) {
            Notification n = sbn.getNotification();
            if (!isGroupSummary(n)
                    && "group_alarm_upcoming".equals(n.getGroup())) {
                ids.add(toAlarmId(sbn.getId()));
            }
        }
        return ids;
    }

    /**
     * Snooze id, e.g. alarm 5 gives 10005. The offsets 10000, 20000 and 30000 keep snooze,
     * auto-silence and upcoming ids apart for alarm ids 0 to 9999.
     */
    private static int toSnoozeId(int alarmId) {
        return alarmId + 10000;
    }

    /**
     * Inverse of toUpcomingId, e.g. 30012 gives 12.
     */
    private static int toAlarmId(int notificationId) {
        return notificationId - 30000;
    }

    private static int toUpcomingId(int alarmId) {
        return alarmId + 30000;
    }

    /**
     * True for group summaries, which the upcoming scans keep apart from the children.
     */
    private static boolean isGroupSummary(Notification n) {
        return (n.flags & Notification.FLAG_GROUP_SUMMARY) != 0;
    }

    /**
     * Returns true when group_alarm_upcoming holds no children other than {@code skipId}. That
     * includes the case where no notifications are active at all.
     */
    private static boolean hasNoUpcomingNotifications(NotificationManager nm, int skipId) {
        boolean onlySummary = true;
        for (StatusBarNotification sbn : nm.getActiveNotifications()) {
            Notification n = sbn.getNotification();
            if (sbn.getId() != skipId && !isGroupSummary(n)
                    && "group_alarm_upcoming".equals(n.getGroup())) {
                // One remaining child is enough to keep the summary, so the scan stops at the
                // first match.
                onlySummary = false;
                break;
            }
        }
        return onlySummary;
    }

    /**
     * Colon and name become visible only for a non-empty label; otherwise the views keep the
     * visibility the layout gives them, which is enough because every caller passes a freshly
     * built RemoteViews.
     */
    private static void setAlarmName(RemoteViews row, String name) {
        if (!TextUtils.isEmpty(name)) {
            row.setViewVisibility(R.id.alarm_colon, View.VISIBLE);
            row.setViewVisibility(R.id.alarm_name, View.VISIBLE);
            row.setTextViewText(R.id.alarm_name, name);
        }
    }

    /**
     * Posts a notice that the alarm will be silenced after the given number of minutes, using id
     * alarm.id + 20000.
     */
    public static void updateAlarmKilledNotification(Context context,
            Alarm alarm, int minutesUntilAutoSilence) {
        NotificationManager nm =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) {
            return;
        }
        // A null alarm is logged and skipped; a missing service, checked first, returns without
        // any log.
        if (alarm == null) {
            Log.e(logTag, "updateNotification, null alarm");
            return;
        }
        final Intent viewAlarm = createDeskClockIntent(context);
        final PendingIntent intent = PendingIntent.getActivity(context,
                alarm.id, viewAlarm, PendingIntent.FLAG_IMMUTABLE);

        final RemoteViews updateView =
                new RemoteViews(context.getPackageName(), R.layout.alarm_notif_snooze);
        // The plural form is picked by minutesUntilAutoSilence and the same number is then
        // formatted into it, e.g. 1 selects the "one" quantity and 10 the "other" quantity for
        // English, each receiving its number through String.format.
        String message = context.getResources()
                .getQuantityText(R.plurals.alarm_silenced_after,
                        minutesUntilAutoSilence)
                .toString();
        updateView.setTextViewText(R.id.snooze_time,
                String.format(message, minutesUntilAutoSilence));
        setAlarmName(updateView, alarm.label);

        updateView.setViewVisibility(R.id.alarm_button, View.GONE);

        // Unlike the alert, this notice is not ongoing and cancels itself when tapped, which opens
        // the clock.
        Notification.Builder builder = createBuilder(context, "channel_alarm_killed")
                .setSmallIcon(R.drawable.asus_ic_alarm)
                .setCategory(Notification.CATEGORY_ALARM)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setCustomContentView(updateView)
                .setContentIntent(intent)
                .setAutoCancel(true)
                .setShowWhen(false);

        Notification.DecoratedCustomViewStyle ads = new Notification.DecoratedCustomViewStyle();
        builder.setStyle(ads);
        // Posted as alarm.id + 20000; posting again for the same alarm replaces the earlier notice
        // with the new minute count.
        nm.notify(alarm.id + 20000, builder.build());
        Log.i(logTag, "showAlarmKilledNotification for alarm id: " + alarm.id);
    }

    /**
     * Shows an ongoing snooze notification until alarmTime, using id alarm.id + 10000. Each alarm
     * gets its own group so that snoozes are not bundled together.
     */
    public static void showSnoozeNotification(Context context, Alarm alarm, long alarmTime) {
        NotificationManager nm =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) {
            return;
        }
        // The text shows alarmTime, the time passed in, not alarm.time.
        Calendar snoozeTime = Calendar.getInstance();
        snoozeTime.setTimeInMillis(alarmTime);
        String time = AlarmUtils.formatTime(context, snoozeTime);
        // Explicit broadcast to AlarmReceiver carrying the alarm; it backs both the dismiss button
        // and the delete intent.
        Intent cancelSnooze = new Intent(context, AlarmReceiver.class);
        cancelSnooze.setAction("com.teltario.deskclock.cancel_snooze");
        cancelSnooze.putExtra("intent.extra.alarm", alarm);

        Intent openApp = createDeskClockIntent(context);
        PendingIntent clockIntent = PendingIntent.getActivity(context,
                alarm.id, openApp, PendingIntent.FLAG_IMMUTABLE);

        // Setup up remote views
        RemoteViews updateViews =
                new RemoteViews(context.getPackageName(), R.layout.alarm_notif_snooze);
        updateViews.setTextViewText(R.id.snooze_time, context.getResources().getString(
                R.string.alarm_alert_snooze_until, time));
        setAlarmName(updateViews, alarm.label);
        // Only the collapsed view hides alarm_button.
        updateViews.setViewVisibility(R.id.alarm_button, View.GONE);

        RemoteViews expandedViews =
                new RemoteViews(context.getPackageName(), R.layout.alarm_notif_snooze);
        expandedViews.setTextViewText(R.id.snooze_time, context.getResources().getString(
                R.string.alarm_alert_snooze_until, time));
        setAlarmName(expandedViews, alarm.label);
        // FLAG_ONE_SHOT lets this PendingIntent be sent once, so whichever of the dismiss button
        // or the delete action fires first delivers cancel_snooze and later sends are refused.
        PendingIntent pendingDismiss = PendingIntent.getBroadcast(context,
                alarm.id, cancelSnooze,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        expandedViews.setOnClickPendingIntent(R.id.dismiss_button, pendingDismiss);

        // Setup Notification
        Notification.Builder builder = createBuilder(context, "channel_alarm_snooze")
                .setSmallIcon(R.drawable.asus_ic_alarm)
                .setCategory(Notification.CATEGORY_ALARM)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setCustomContentView(updateViews)
                .setCustomBigContentView(expandedViews)
                .setContentIntent(clockIntent)
                .setDeleteIntent(pendingDismiss)
                .setOngoing(true)
                .setAutoCancel(false)
                .setWhen(0)
                .setGroup("group_alarm_snooze" + alarm.id)
                .setShowWhen(false);

        Notification.DecoratedCustomViewStyle ads = new Notification.DecoratedCustomViewStyle();
        builder.setStyle(ads);

        // Posting again under the same id replaces this alarm's current snooze notification.
        nm.notify(toSnoozeId(alarm.id), builder.build());
        Log.i(logTag, "showAlarmSnoozeNotification for alarm id: " + alarm.id);
    }

    /**
     * Posts an ongoing report notice under fixed id 1073741823, which is also the request code of
     * both PendingIntents. Tapping opens DeskClock with the same extras createDeskClockIntent
     * sets; the stop button and clearing the notice both start AlarmReportService with
     * ALARM_REPORT_STOP.
     */
    public static void showReportNotification(Context context, String message) {
        if (DeviceUtil.debug) Log.i(logTag,"getReportNotification, " + message);
        int alarmId = 1073741823;
        Intent i = new Intent(context, DeskClock.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("deskclock.select.widget.tab", 0);
        i.putExtra("from", "notification - alarm");

        PendingIntent contentIntent = PendingIntent.getActivity(context,
                alarmId, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Intent stopIntent = new Intent(context, AlarmReportService.class);
        stopIntent.setAction("com.teltario.deskclock.ALARM_REPORT_STOP");
        PendingIntent stopIntentGet = PendingIntent.getService(context,
                alarmId, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Setup up remote views
        RemoteViews updateViews =
                new RemoteViews(context.getPackageName(), R.layout.report_notif);
        // updateViews wires the stop button and backs the big and heads-up layouts; expandedViews,
        // with report_button hidden, is the collapsed layout.
        updateViews.setTextViewText(R.id.report_text, message);
        updateViews.setOnClickPendingIntent(R.id.report_stop_button,stopIntentGet);

        RemoteViews expandedViews =
                new RemoteViews(context.getPackageName(), R.layout.report_notif);
        expandedViews.setTextViewText(R.id.report_text, message);
        expandedViews.setViewVisibility(R.id.report_button, View.GONE);

        // Setup Notification
        Notification.Builder builder = createBuilder(context, "channel_alarm_report")
                .setSmallIcon(R.drawable.asus_ic_alarm)
                .setCategory(Notification.CATEGORY_ALARM)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setAutoCancel(false)
                .setOngoing(true)
                .setContentIntent(contentIntent)
                .setDeleteIntent(stopIntentGet)
                .setWhen(0)
                .setShowWhen(false)
                .setCustomBigContentView(updateViews)
                .setCustomContentView(expandedViews)
                .setCustomHeadsUpContentView(updateViews)
                .setGroup("group_alarm_report")
                .setStyle(new Notification.DecoratedCustomViewStyle())
                .setDefaults(Notification.DEFAULT_LIGHTS);

        // Built before the service check, but posted only when the service exists.
        Notification notification = builder.build();
        NotificationManager nm =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.notify(alarmId, notification);
        }
    }

    /**
     * Posts or replaces the upcoming child for alarmId under alarmId + 30000, then reposts the
     * group summary. The Dismiss action and the delete intent are separate AlarmReceiver
     * broadcasts that share request code alarmId but differ in action; only the hide broadcast
     * carries alarm_time.
     */
    public static void showUpcomingNotification(Context context, int alarmId,
            long alarmTime, String alarmName) {
        Log.i(logTag, "Show upcoming notification for id: " + alarmId);
        PendingIntent contentIntent = PendingIntent.getActivity(context,
                alarmId, createDeskClockIntent(context),
                PendingIntent.FLAG_IMMUTABLE);

        Intent dismissIntent = new Intent(context, AlarmReceiver.class);
        dismissIntent.setAction("com.teltario.deskclock.upcoming_dismiss");
        dismissIntent.putExtra("alarm_id", alarmId);
        PendingIntent pendingDismiss = PendingIntent.getBroadcast(context,
                alarmId, dismissIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Intent hideIntent = new Intent(context, AlarmReceiver.class);
        hideIntent.setAction("com.teltario.deskclock.upcoming_hide");
        hideIntent.putExtra("alarm_id", alarmId);
        hideIntent.putExtra("alarm_time", alarmTime);
        PendingIntent pendingDelete = PendingIntent.getBroadcast(context,
                alarmId, hideIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        String title = context.getString(R.string.upcoming_alarm);
        String nameSuffix = HolidayAlarmUtils.formatWeekdayTime(context, alarmTime);
        // Text is the formatted weekday and time, then " - " and the name when the name is
        // non-empty; an empty or null name leaves only the weekday and time.
        String message = nameSuffix +
                (TextUtils.isEmpty(alarmName) ? "" : (" - " + alarmName));
        // setSortKey orders siblings in the group by alarmTime instead of posting order.
        Notification.Builder builder = createBuilder(context, "channel_alarm_upcoming")
                .setSmallIcon(R.drawable.asus_ic_alarm)
                .setCategory(Notification.CATEGORY_REMINDER)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setAutoCancel(false)
                .setContentIntent(contentIntent)
                .setDeleteIntent(pendingDelete)
                .setShowWhen(false)
                .setContentTitle(title)
                .setContentText(message)
                .setGroup("group_alarm_upcoming")
                .setSortKey(formatSortKey(alarmTime))
                .addAction(
                        /* icon */ 0,
                        context.getString(R.string.alarm_alert_dismiss_text),
                        pendingDismiss);
        Notification notification = builder.build();
        NotificationManager nm =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The summary is refreshed only after the child is posted, and only when the service
        // exists.
        if (nm != null) {
            nm.notify(toUpcomingId(alarmId), notification);
            updateUpcomingSummary(context);
        }
    }

    /**
     * Reuses the active summary if one is found, otherwise builds a new one; either way it is
     * posted under 1073741822, so reposting replaces rather than duplicates it.
     * GROUP_ALERT_SUMMARY leaves alerting to the summary, so children posted in the group stay
     * silent.
     */
    private static void updateUpcomingSummary(Context context) {
        NotificationManager nm =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification summary = findUpcomingNotification(context);
        if (summary == null) {
            summary = createBuilder(context, "channel_alarm_upcoming")
                    .setShowWhen(false)
                    .setCategory(Notification.CATEGORY_REMINDER)
                    .setVisibility(Notification.VISIBILITY_PUBLIC)
                    .setGroupAlertBehavior(Notification.GROUP_ALERT_SUMMARY)
                    .setSmallIcon(R.drawable.asus_ic_alarm)
                    .setGroup("group_alarm_upcoming")
                    .setGroupSummary(true)
                    .build();
        }
        if (nm != null) {
            nm.notify(1073741822, summary);
        }
    }
}
