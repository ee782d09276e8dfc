/*
 * Keeps the animated app icon current as broadcasts arrive. onReceive calls goAsync and hands this
 * receiver, the context, the intent and the pending result to a TimeTickTask on
 * BackgroundExecutor, so the work runs off the main thread. handleIntent holds the per-action
 * rules: when to refresh the icon, with which digital flag, and when to clean up instead.
 */
package com.teltario.deskclock.animation_icon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.Log;

import com.teltario.deskclock.BackgroundExecutor;
import com.teltario.deskclock.util.ClockUtils;

public class TimeTickReceiver extends BroadcastReceiver {

    final String TAG = ClockUtils.TAG_PREFIX + TimeTickReceiver.class.getSimpleName();

    /**
     * Refreshes the animated icon according to the received broadcast.
     */
    @SuppressWarnings("deprecation")
    void handleIntent(Context context, Intent intent) {
        String action = intent.getAction();
        String dataString = intent.getDataString();
        if (ClockUtils.DEBUG) {
            Log.i(TAG, "handleIntent action = " + action);
        }
        Log.e("Clock_animationIcon", intent.getAction());
        // The custom tick redraws only while the screen is on, and takes the digital flag from the
        // "ISDIGITAL" extra, which defaults to false when absent.
        if (intent.getAction().equals("com.teltario.deskclock.MY_TIME_TICK")) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (powerManager.isScreenOn()) {
                AnimationIconUtils.updateIcon(context, intent.getBooleanExtra("ISDIGITAL", false));
            }
        } else if (action.equals(Intent.ACTION_USER_PRESENT)) {
            // On unlock the icon is redrawn only if the "animation_icon" preference is true, and
            // the style then comes from isDigital rather than from the intent.
            if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("animation_icon", false)) {
                AnimationIconUtils.updateIcon(context, AnimationIconUtils.isDigital(context));
            }
        } else {
            // Package broadcasts count only when the data string is exactly "package:" plus this
            // app's package name, so "package:com.other" returns early. A removal cleans up and
            // stops. A replacement, like any other action, falls through to the preference-gated
            // refresh below.
            if (action.equals(Intent.ACTION_PACKAGE_REMOVED)
                    || action.equals(Intent.ACTION_PACKAGE_REPLACED)) {
                // only react to changes of this app's own package
                if (!dataString.equals("package:" + context.getPackageName())) {
                    return;
                }
                if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
                    AnimationIconUtils.cleanUp(context);
                    return;
                }
            }
            if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("animation_icon", false)) {
                AnimationIconUtils.updateIcon(context, AnimationIconUtils.isDigital(context));
            }
        }
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // goAsync keeps the broadcast alive after onReceive returns. The background task owns the
        // PendingResult and must finish it for the broadcast to complete.
        final PendingResult result = goAsync();
        BackgroundExecutor.execute(new TimeTickTask(this, context, intent, result));
    }
}
