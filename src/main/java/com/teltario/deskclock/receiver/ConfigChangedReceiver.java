package com.teltario.deskclock.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.teltario.deskclock.PrefsUtil;

/**
 * A configuration change may bring a new system locale: city names are then looked up in it.
 */
public class ConfigChangedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_CONFIGURATION_CHANGED.equals(intent.getAction())) {
            PrefsUtil.clearLocaleCache();
        }
    }
}
