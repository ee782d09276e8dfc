/*
 * Turns the page-view extras of each incoming intent into one EventRecord and stores it through
 * RecordInserter with UploadConfig.DEFAULT. onHandleIntent copies the extras into fields.
 * buildRecord then adds type 3 and the version name from getAppVersion, and a one-element list is
 * inserted.
 */
package com.teltario.deskclock.datacollection;

import android.app.IntentService;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.teltario.abcdatasdk.record.model.EventRecord;
import com.teltario.abcdatasdk.record.RecordInserter;
import com.teltario.abcdatasdk.record.UploadConfig;

import java.util.ArrayList;
import java.util.Collections;

public class InsertMsg extends IntentService {

    /**
     * These fields live as long as the service instance, so their values carry over between
     * intents handled by it.
     */
    int pageViewId;
    long enterTime;
    long exitTime;
    int serialNumber;

    public InsertMsg() {
        super("InsertMsg");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            // A missing extra falls back to the field's current value. That is the value from an
            // earlier intent, or 0 on the first, so a missing pageViewId after one of 7 yields 7.
            pageViewId = intent.getIntExtra("pageViewId", pageViewId);
            enterTime = intent.getLongExtra("enterTime", enterTime);
            exitTime = intent.getLongExtra("exitTime", exitTime);
            serialNumber = intent.getIntExtra("serialNumber", serialNumber);

            EventRecord eli = buildRecord(serialNumber, pageViewId, enterTime, exitTime);

            ArrayList<EventRecord> list = new ArrayList<>();
            // The list always holds exactly this one record.
            Collections.addAll(list, eli);

            try {
                // Insert failures are printed and swallowed, so the service goes on to its next
                // intent.
                RecordInserter.insert(this, list, UploadConfig.DEFAULT);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private EventRecord buildRecord(int serialNumber, int pageViewId, long enterTime, long exitTime) {
        EventRecord eliItemBase;

        // The int serial number is widened to long for the builder.
        eliItemBase = (EventRecord) EventRecord.newBuilder()
                .setSerialNumber((long) serialNumber) //SERIAL NUMBER
                .setType(3) //TYPE
                .setPageViewId(pageViewId) //PAGE_VIEW_ID
                .setAppVersion(getAppVersion()) //APP VERSION
                .setEnterTime(enterTime) //START TIME
                .setExitTime(exitTime) //END TIME
                .build();
        return eliItemBase;
    }

    public String getAppVersion() {
        PackageManager pm = getPackageManager();
        // Returned unchanged when the package lookup throws NameNotFoundException.
        String versionName = "N/A";
        try {
            versionName = pm.getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // keep "N/A"
        }
        return versionName;
    }
}
