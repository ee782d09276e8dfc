/*
 * Handles animated clock icon broadcasts off the main thread. goAsync keeps the broadcast alive
 * while BackgroundRunner runs the work, and the pending result is finished after the chosen
 * AnimationIconUtil call returns. A launcher-support broadcast records the launcher's flag and
 * re-evaluates the icon. A restore-finished broadcast wipes cached icons and stored status before
 * rebuilding, and any other action resets the icon.
 */
package com.teltario.deskclock.animation_icon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.alarm.util.DeviceUtil;
import app.theme.ThemeUtils;

import com.teltario.deskclock.BackgroundRunner;

/** Receives broadcasts and handles various events related to animation icon. */
public class AnimationIconReceiver extends BroadcastReceiver {
    private static final String TAG = DeviceUtil.logPrefix + "AnimationIconReceiver";

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (intent != null) {
            final PendingResult pendingResult = goAsync();
            BackgroundRunner.execute(new Runnable() {
                @Override
                public void run() {
                    final String action = intent.getAction();
                    Log.i(TAG, "onReceive action = " + action);
                    if (action != null) {
                        if (action.equals("asus.intent.action_LAUNCHER_SUPPORT_ANIMATED_ICON")){
                            // A missing extra defaults to 1, so the launcher counts as supporting
                            // animated icons unless it sends another value.
                            boolean hasAnimIcon = intent.getIntExtra("extra.key.has_animated_icon", 1) == 1;
                            AnimationIconUtil.setLauncherAnimStatus(context, hasAnimIcon);
                            AnimationIconUtil.handleAnimIcon(context);
                        } else if (action.equals("com.teltario.deskclock.GOOGLE_RESTORE_FINISHED")) {
                            // Clearing the status prefs first makes resetAnimIcon find no local
                            // status, so it redoes full detection instead of just re-applying the
                            // stored decision.
                            ThemeUtils.deleteCachedIcons(context);
                            AnimationIconUtil.clearThemeStatus(context);
                            AnimationIconUtil.resetAnimIcon(context);
                        } else {
                            AnimationIconUtil.resetAnimIcon(context);
                        }
                    }
                    // Finish also runs when the action is null; without it the receiver's async
                    // window would stay open.
                    if (pendingResult != null) {
                        pendingResult.finish();
                    }
                }
            });
        }
    }
}
