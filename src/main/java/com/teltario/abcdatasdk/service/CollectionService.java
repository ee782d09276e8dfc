/*
 * Wraps a CollectionHelper in a JobIntentService. The static factories build the intents,
 * enqueueCollection queues them, and each queued intent is passed to the helper on the service's
 * worker thread. The helper is created for each service instance and also reports the elapsed time
 * that is logged on destroy.
 */
package com.teltario.abcdatasdk.service;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.JobIntentService;

import com.teltario.abcdatasdk.util.AbcLog;

public class CollectionService extends JobIntentService {
    private CollectionHelper helper = new CollectionHelper(this);
    private static final String TAG = "CollectionService";

    public CollectionService() {
        super();
        AbcLog.info(TAG, "Service Start");
    }

    public static void enqueueCollection(Context context, Intent intent) {
        // JobIntentService needs one fixed job id per service class, so every enqueue reuses 9372.
        enqueueWork(context, CollectionService.class, 9372, intent);
    }

    public static Intent createExternalIntent(Context context) {
        AbcLog.debug(TAG, "Create a serviceIntent from external");
        return CollectionHelper.createIntent(context, false);
    }

    public static Intent createInternalIntent(Context context, String asusGettHost) {
        AbcLog.debug(TAG, "Create a serviceIntent from internal");
        return CollectionHelper.createIntent(context, asusGettHost, false);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AbcLog.progress(TAG, "[DSABC] 1.Create");
    }

    @Override
    protected void onHandleWork(Intent intent) {
        AbcLog.debug(TAG, "[DSABC] onHandleWork");
        // onHandleWork runs on a background thread and handles one intent at a time, so the helper
        // may block here.
        helper.handleWork(intent);
    }

    @Override
    public void onDestroy() {
        AbcLog.debug(TAG, "timeSpent: " + helper.getTimeSpent() + " ms");
        AbcLog.debug(TAG, "onDestroy");
        AbcLog.progress(TAG, "[DSABC] 5.Done");
        super.onDestroy();
    }

    public void attach(Context context){
        helper.attach(context);
    }
}
