/*
 * Listens for a settings broadcast and, when its system_color extra is 2 and theming is not
 * disabled, passes the broadcast's four color extras and light flag to ThemeUtil.applyTheme. Every
 * received action is logged when debug logging is on.
 */
package com.teltario.deskclock.theme;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.alarm.util.DeviceUtil;

/**
 * Receives the system color change broadcast and applies the theme colors it
 * carries when the system color mode is 2.
 */
public class SystemColorChangeReceiver extends BroadcastReceiver {
    private static final String TAG = DeviceUtil.logPrefix + SystemColorChangeReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (DeviceUtil.debug) {
                Log.d(TAG, "[Theme] onReceive " + action);
            }
            if ("com.teltario.settings.SYSTEM_COLOR_CHANGE".equals(action)) {
                // A missing system_color extra reads as 0, so such a broadcast never applies a
                // theme. Missing colors are passed as 0, and a missing theme_light is passed as
                // true.
                if (2 == intent.getIntExtra("system_color", 0) && !ThemeUtil.isDisabled(context)) {
                    ThemeUtil.applyTheme(context,
                            intent.getIntExtra("theme_color", 0),
                            intent.getIntExtra("theme_highlight_color", 0),
                            intent.getIntExtra("theme_text_color", 0),
                            intent.getIntExtra("theme_background_color", 0),
                            intent.getBooleanExtra("theme_light", true));
                }
            }
        }
    }
}
