/*
 * Receives a broadcast and passes its action on to a collection service. Below Android O, unless
 * DeviceUtils.shouldEnqueueWork says otherwise, it starts LegacyCollectionService directly; in
 * every other case it enqueues the work through CollectionService. Errors from either path are
 * logged, not thrown.
 */
package com.teltario.abcdatasdk.hostmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.teltario.abcdatasdk.util.AbcLog;
import com.teltario.abcdatasdk.util.DeviceUtils;
import com.teltario.abcdatasdk.service.CollectionService;
import com.teltario.abcdatasdk.service.LegacyCollectionService;

public class HostManagerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        AbcLog.debug("HostManagerReceiver", "receiver action: " + action);

        try {
            // From Oreo on, background startService calls are restricted, so the direct start is
            // kept to older releases.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O && !DeviceUtils.shouldEnqueueWork(context)) {
                // Below Oreo, unless told otherwise, start the legacy service directly
                Intent collectionIntent = LegacyCollectionService.createIntent(context.getApplicationContext(), action);
                // The intent is built even for a null or empty action, but it is only sent when
                // the action has text.
                if (!TextUtils.isEmpty(action)) {
                    context.startService(collectionIntent);
                }
            } else {
                Intent collectionIntent = CollectionService.createInternalIntent(context.getApplicationContext(), action);
                if (!TextUtils.isEmpty(action)) {
                    CollectionService.enqueueCollection(context, collectionIntent);
                }
            }
        } catch (Exception e) {
            // Catching every Exception keeps a failure from leaving onReceive.
            AbcLog.logException(e);
        }
        AbcLog.debug("HostManagerReceiver", "onReceive end");
    }
}
