/*
 * Backup helper that, during a restore, kills any running process of this app named with the ":ui"
 * suffix before each file is written. Once the restore finishes, it sends a broadcast limited to
 * this app's own package.
 */
package com.teltario.deskclock;

import android.app.ActivityManager;
import android.app.backup.BackupAgentHelper;
import android.content.Intent;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class ClockBackupAgent extends BackupAgentHelper {

    /**
     * Matches processes by exact name. killProcess only affects processes the caller is allowed to
     * kill, such as ones with the same uid.
     */
    private void killUiProcesses() {
        final ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningProcInfo = am.getRunningAppProcesses();
        if (runningProcInfo != null) {
            for (ActivityManager.RunningAppProcessInfo procInfo : runningProcInfo) {
                if (TextUtils.equals(procInfo.processName, "com.teltario.deskclock:ui")) {
                    android.os.Process.killProcess(procInfo.pid);
                }
            }
        }
    }

    @Override
    public void onRestoreFile(ParcelFileDescriptor data, long size, File destination, int type,
            long mode, long mtime) throws IOException {
        // Kill the running UI process.
        killUiProcesses();
        super.onRestoreFile(data, size, destination, type, mode, mtime);
    }

    @Override
    public void onRestoreFinished() {
        super.onRestoreFinished();
        // Notify the app that the restore has finished
        final Intent intent = new Intent("com.teltario.deskclock.GOOGLE_RESTORE_FINISHED");
        // setPackage limits delivery to receivers inside this package.
        intent.setPackage("com.teltario.deskclock");
        sendBroadcast(intent);
    }
}
