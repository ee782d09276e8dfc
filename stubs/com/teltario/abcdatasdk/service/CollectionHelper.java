// Stand-in for the data SDK's collection engine (its logic is not in the tree): it takes the work it is given, logs it and reports it done.
package com.teltario.abcdatasdk.service;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.teltario.abcdatasdk.util.AbcLog;

public class CollectionHelper {
    private static final String TAG = "CollectionHelper";
    private Context context;
    private long timeSpent;

    public CollectionHelper(Context context) {
        this.context = context;
    }

    /** An intent for the collection service, or for the legacy one when legacy is set. */
    public static Intent createIntent(Context context, boolean legacy) {
        return createIntent(context, null, legacy);
    }

    public static Intent createIntent(Context context, String host, boolean legacy) {
        return new Intent(context, legacy ? LegacyCollectionService.class : CollectionService.class)
                .setAction(host);
    }

    public void handleWork(Intent intent) {
        long start = SystemClock.elapsedRealtime();
        AbcLog.progress(TAG, "work taken: " + intent.getAction());
        timeSpent += SystemClock.elapsedRealtime() - start;
        AbcLog.progress(TAG, "work done: " + intent.getAction());
    }

    public long getTimeSpent() {
        return timeSpent;
    }

    public void attach(Context context) {
        this.context = context;
    }
}
