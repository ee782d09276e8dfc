/*
 * Runs as a scheduled JobService that hands the real work to a collection service. Each start
 * picks an intent argument from the job's extras, then either enqueues the intent to
 * CollectionService or starts LegacyCollectionService directly. The job keeps no work running, so
 * it finishes at once and never asks to be rescheduled.
 */
package com.teltario.abcdatasdk.service;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Build;

import com.teltario.abcdatasdk.util.AbcLog;
import com.teltario.abcdatasdk.util.DeviceUtils;

@TargetApi(21)
public class AlarmJobService extends JobService {
    private static final String TAG = "AlarmJobService";

    private static final String ASUS_GETHOST = "com.teltario.abcdatasdk.gethost";

    /**
     * Compared against the job extra stored under "SSJSN". Only an exact match selects this value;
     * null parameters, missing extras or any other string fall back to ASUS_GETHOST.
     */
    private static final String ASUS_GTHOST = "SSJSNE";

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        AbcLog.debug(TAG, "onStartJob");

        try {
            Intent alarmIntent;

            // Android O restricts startService calls from the background. From O on, and whenever
            // DeviceUtils.shouldEnqueueWork says so, the work goes through CollectionService's
            // JobIntentService queue; older devices start LegacyCollectionService directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O  || DeviceUtils.shouldEnqueueWork(getApplicationContext())) {

                if (jobParameters != null &&
                        jobParameters.getExtras() != null &&
                        ASUS_GTHOST.equals(jobParameters.getExtras().getString("SSJSN"))) {
                    alarmIntent = CollectionService.createInternalIntent(getApplicationContext(), ASUS_GTHOST);
                } else {
                    alarmIntent = CollectionService.createInternalIntent(getApplicationContext(), ASUS_GETHOST);
                }

                CollectionService.enqueueCollection(getApplicationContext(), alarmIntent);

            } else {

                if (jobParameters != null &&
                        jobParameters.getExtras() != null &&
                        ASUS_GTHOST.equals(jobParameters.getExtras().getString("SSJSN"))) {
                    alarmIntent = LegacyCollectionService.createIntent(getApplicationContext(), ASUS_GTHOST);
                } else {
                    alarmIntent = LegacyCollectionService.createIntent(getApplicationContext(), ASUS_GETHOST);
                }

                startService(alarmIntent);
            }
            if (jobParameters != null) {
                jobFinished(jobParameters, false);
            }
        } catch (Exception e) {
            AbcLog.logException(e);
        }
        // Returning false tells the system that no work is still running for this job. Any
        // exception above is only logged, so a failed hand-off is not retried.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        AbcLog.debug(TAG, "onStopJob");
        // Returning false means a stopped job is not rescheduled.
        return false;
    }
}
