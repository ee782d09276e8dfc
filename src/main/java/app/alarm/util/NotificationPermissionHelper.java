/*
 * Checks whether alarm, timer and upcoming-alarm notifications can reach the user, and drives the
 * runtime POST_NOTIFICATIONS prompt. The instance checks AND three layers with short-circuiting:
 * the app-wide notification switch, the channel group's blocked state, then the importance of
 * specific channels. Static helpers keep two default-preference flags, the last seen grant state
 * and whether the first prompt was shown. needsPermissionPrompt combines these with the current
 * grant, while showPermissionDialog shows the nested dialog fragment and clears the first-prompt
 * flag. lightUpScreenIfNeeded starts a transparent activity when full-screen intents are not
 * allowed and the screen is off.
 */
package app.alarm.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import notification.SystemNotificationManager;

import com.teltario.deskclock.R;
import com.teltario.deskclock.TransparentActivity;
import com.teltario.deskclock.PrefsUtil;

public class NotificationPermissionHelper {

    private static final String logTag = DeviceUtil.logPrefix + "NotificationPermissionHelper";

    private final Context context;
    /**
     * Fetched once in the constructor and used by every group and channel check;
     * isFullScreenIntentAllowed fetches its own instance instead.
     */
    private final NotificationManager notificationManager; 

    public NotificationPermissionHelper(Context context) {
        this.context = context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * A channel that does not exist is skipped and counts as enabled, so with neither channel
     * created the result is true. Any existing channel at IMPORTANCE_NONE makes it false.
     */
    private boolean areAlarmChannelsEnabled() {
        boolean enabled = true;
        String[] channelIds = {
            "channel_alarm_alert",
            "channel_alarm_alert_fullscreen",
        };
        for (int i = 0; i < channelIds.length; i++) {
            String channelId = channelIds[i];
            NotificationChannel notificationChannel = notificationManager.getNotificationChannel(channelId);
            if (notificationChannel != null) {
                // The log shows the running AND, not this channel's own state: if the first
                // channel is NONE, the second also logs false even when enabled.
                enabled = enabled && (notificationChannel.getImportance() != NotificationManager.IMPORTANCE_NONE);
                Log.i(logTag, "NotificationChannel " + channelId + ": " + enabled);
            }
        }
        return enabled;
    }

    /**
     * Same rules as areAlarmChannelsEnabled, applied to the two timer channels.
     */
    private boolean areTimerChannelsEnabled() {
        boolean enabled = true;
        String[] channelIds = {
                "channel_timer_times_up",
                "channel_timer_times_up_fullscreen",
        };
        for (int i = 0; i < channelIds.length; i++) {
            String channelId = channelIds[i];
            NotificationChannel notificationChannel = notificationManager.getNotificationChannel(channelId);
            if (notificationChannel != null) {
                enabled = enabled && (notificationChannel.getImportance() != NotificationManager.IMPORTANCE_NONE);
                Log.i(logTag, "NotificationChannel " + channelId + ": " + enabled);
            }
        }
        return enabled;
    }

    public static boolean isPostNotificationsGranted(Context context) {
        // Checked by the permission's string name; needsPermissionPrompt compares this live result
        // with the saved one.
        boolean result = (ContextCompat.checkSelfPermission(context, "android.permission.POST_NOTIFICATIONS") == PackageManager.PERMISSION_GRANTED);
        Log.i(logTag, "checkPermissionIsGranted: " + result);
        return result;
    }

    private static boolean readSavedPermissionValue(Context context) {
        SharedPreferences sharedPreferences = PrefsUtil.getDefaultSharedPreferences(context);
        if (sharedPreferences != null) {
            // Defaults to false, so before anything was saved the permission counts as not granted
            // at the last check.
            return sharedPreferences.getBoolean("NOTIF_PERM_VALUE", false);
        }
        return false;
    }

    private boolean isAlarmGroupEnabled() {
        // Returns on the first group with this id. If no such group exists the alarm group counts
        // as disabled, unlike missing channels, which count as enabled.
        for (NotificationChannelGroup group : notificationManager.getNotificationChannelGroups()) {
            if (TextUtils.equals(group.getId(), "channel_group_alarm")) {
                boolean enabled = !group.isBlocked();
                Log.i(logTag, "NotificationChannelGroup channel_group_alarm: " + enabled);
                return enabled;
            }
        }
        return false;
    }

    private boolean areNotificationsEnabled() {
        boolean enabled = NotificationManagerCompat.from(context).areNotificationsEnabled();
        Log.i(logTag, "areNotificationsEnabled: " + enabled);
        return enabled;
    }

    private static boolean isFirstPermissionDialog(Context context) {
        SharedPreferences sharedPreferences = PrefsUtil.getDefaultSharedPreferences(context);
        if (sharedPreferences != null) {
            // Stays true until markFirstDialogShown writes false, so it also reads true when no
            // preferences are available.
            return sharedPreferences.getBoolean("POPUP_FIRST_DLG_POST_NOTIFICATIONS", true);
        }
        return true;
    }

    public static boolean needsPermissionPrompt(Context context) {
        // The previous grant is read before it is overwritten with the current one; swapping these
        // two calls would always compare the value with itself.
        boolean isPermissionGranted = isPostNotificationsGranted(context);
        boolean lastPermissionGranted = readSavedPermissionValue(context);
        savePermissionValue(context, isPermissionGranted);
        // Before the first dialog, this means simply "not granted". Afterwards it is true only
        // when the permission was granted at the last check and is not now. For example, saved
        // true and now denied gives true once; the next call sees saved false and returns false.
        boolean result = isFirstPermissionDialog(context) ?
                !isPermissionGranted :
                !isPermissionGranted && lastPermissionGranted;
        return result;
    }

    private boolean isTimerGroupEnabled() {
        // Same lookup as isAlarmGroupEnabled for the timer group; a missing group gives false.
        boolean enabled = false;
        for (NotificationChannelGroup group : notificationManager.getNotificationChannelGroups()) {
            if (TextUtils.equals(group.getId(), "channel_group_timer")) {
                enabled = !group.isBlocked();
                Log.i(logTag, "NotificationChannelGroup channel_group_timer: " + enabled);
                return !group.isBlocked();
            }
        }
        return enabled;
    }

    private boolean isUpcomingChannelEnabled() {
        // Only one channel is checked, and a missing channel counts as enabled.
        boolean enabled = true;
        String channelId = "channel_alarm_upcoming";
        NotificationChannel notificationChannel = notificationManager.getNotificationChannel(channelId);
        if (notificationChannel != null) {
            enabled = (notificationChannel.getImportance() != NotificationManager.IMPORTANCE_NONE);
            Log.i(logTag, "NotificationChannel " + channelId + ": " + enabled);
        }
        return enabled;
    }

    public static void showPermissionDialog(Activity activity) {
        NotificationPermissionDialog notPermissionDialog = new NotificationPermissionDialog();
        notPermissionDialog.show(activity.getFragmentManager(), "permissiondialog");
        // The first-dialog flag is cleared as soon as the dialog is shown, whatever the user
        // picks. This switches needsPermissionPrompt to its granted-then-revoked rule.
        markFirstDialogShown(activity);
    }

    private static void markFirstDialogShown(Context context) {
        SharedPreferences sharedPreferences = PrefsUtil.getDefaultSharedPreferences(context);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putBoolean("POPUP_FIRST_DLG_POST_NOTIFICATIONS", false);
                // apply() writes to disk in the background but updates the in-memory preferences
                // at once, so a read right after this sees false.
                editor.apply();
            }
        }
    }

    public static void savePermissionValue(Context context, boolean value) {
        SharedPreferences sharedPreferences = PrefsUtil.getDefaultSharedPreferences(context);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putBoolean("NOTIF_PERM_VALUE", value);
                editor.apply();
            }
        }
    }

    public boolean isAlarmNotificationsEnabled() {
        // Short-circuits: if notifications are off app-wide, neither the group nor the channels
        // are queried.
        return areNotificationsEnabled() && isAlarmGroupEnabled() && areAlarmChannelsEnabled();
    }

    /**
     * A null manager counts as allowed, which also makes lightUpScreenIfNeeded return without
     * starting anything.
     */
    public boolean isFullScreenIntentAllowed() {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            return notificationManager.canUseFullScreenIntent();
        } else {
            return true;
        }
    }

    public boolean areTimerNotificationsEnabled() {
        return areNotificationsEnabled() && isTimerGroupEnabled() && areTimerChannelsEnabled();
    }    

    public boolean areUpcomingNotificationsEnabled() {
        // Upcoming-alarm notifications depend on the alarm group, not on a group of their own.
        return areNotificationsEnabled() && isAlarmGroupEnabled() && isUpcomingChannelEnabled();
    }

    public void lightUpScreenIfNeeded() {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (powerManager == null) {
            return;
        }
        // If FSI permission is granted, the screen is already on, or DND keeps the screen off, don't light up the screen
        boolean isFullscreenGranted = isFullScreenIntentAllowed();
        boolean isScreenOff = !powerManager.isInteractive();
        boolean isBlockedByDnd1 = SystemNotificationManager.isBlockedByDnd1(context);
        boolean hasDndSetDoNotTurnOnScreen = SystemNotificationManager.hasDndSetDoNotTurnOnScreen(context);
        Log.i(logTag, "lightUpScreenIfNoFSI, isGranted: " + isFullscreenGranted +
                ", isScreenOff: " + isScreenOff + ", isBlockedByDnd1: " + isBlockedByDnd1 +
                ", hasDndSetDoNotTurnOnScreen: " + hasDndSetDoNotTurnOnScreen);
        // The code goes on only when full-screen intents are not allowed, the device is not
        // interactive, and the two DND checks are not both true. For example, FSI denied, screen
        // off, isBlockedByDnd1 true and hasDndSetDoNotTurnOnScreen false still starts the
        // activity.
        if (isFullscreenGranted ||
                !isScreenOff ||
                (isBlockedByDnd1 && hasDndSetDoNotTurnOnScreen)) {
            Log.i(logTag, "lightUpScreenIfNoFSI off");
            return;
        }

        Log.i(logTag, "lightUpScreenIfNoFSI on");
        Intent intent = new Intent(context, TransparentActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is needed because context need not be an Activity.
        // FLAG_ACTIVITY_NO_USER_ACTION keeps the launch from counting as a user action, so the
        // activity in front gets no onUserLeaveHint.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        context.startActivity(intent);
    }

    public static class NotificationPermissionDialog extends DialogFragment {

        private static void onOkClicked(Activity activity, DialogInterface dialog, int which) {
            Log.i(logTag, "permissionDialog click ok.");
            // Request code 100 goes to the activity's onRequestPermissionsResult, which is
            // separate from code 200, the only one PermissionCheckHelper handles.
            activity.requestPermissions(new String[]{"android.permission.POST_NOTIFICATIONS"}, 100);
        }

        /**
         * Only logs; the button itself closes the dialog.
         */
        private static void onCancelClicked(DialogInterface dialog, int which) {
            Log.i(logTag, "permissionDialog click cancel.");
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Activity activity = getActivity();
            AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> onOkClicked(activity, dialog, which))
                    .setNegativeButton(android.R.string.cancel, (dialog, which) -> onCancelClicked(dialog, which));

            // Inflated with the builder's context so the dialog theme applies. The root is null
            // because setView attaches the content later.
            View content = LayoutInflater.from(builder.getContext()).
                    inflate(R.layout.asusres_permission_request_dialog_layout, null);

            ((ImageView) content.findViewById(R.id.icon)).setImageResource(R.drawable.asusres_ic_notifications_permission_request_dialog);
            ((TextView) content.findViewById(R.id.title)).setText(R.string.insight_permission_request_title);

            TextView textView = (TextView) content.findViewById(R.id.description);
            Resources resources = getResources();
            // wrapInBold adds HTML bold tags, which Html.fromHtml below turns into styled text
            // inside the explanation.
            String appName = PermissionCheckHelper.wrapInBold(resources.getString(R.string.app_label));
            String permissionName = PermissionCheckHelper.wrapInBold(resources.getString(R.string.permission_notification));
            textView.setText(Html.fromHtml(resources.getString(R.string.permission_request_explanation_notification, appName, permissionName)));

            ImageView hintView = new ImageView(getContext());
            hintView.setImageDrawable(resources.getDrawable(R.drawable.ic_notification_perm_dialog_hint));
            // A 16dp bottom padding converted to pixels: density 2.0 gives 32 px, and density 2.75
            // gives 44 px.
            hintView.setPaddingRelative(0, 0, 0, Math.round(16 * resources.getDisplayMetrics().density));

            ViewGroup parent = (ViewGroup) textView.getParent();
            // The hint image becomes the last child of the description's parent rather than part
            // of the description text.
            parent.addView(hintView);

            builder.setView(content);
            // Making the fragment non-cancelable blocks back-press and outside-touch dismissal, so
            // only the two buttons close it.
            setCancelable(false);
            return builder.create();
        }
    }
}
