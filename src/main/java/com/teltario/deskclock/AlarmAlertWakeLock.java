package com.teltario.deskclock;

import android.content.Context;
import android.os.PowerManager;

/**
 * The CPU wake lock that the alarm receiver takes and the ringing service releases, so the device
 * stays awake from the alert broadcast until the alarm sounds.
 */
public abstract class AlarmAlertWakeLock {
    private static PowerManager.WakeLock cpuWakeLock;

    public static PowerManager.WakeLock createWakeLock(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "DeskClock:AlarmAlertWakeLock");
    }

    public static synchronized void acquireCpuWakeLock(Context context) {
        if (cpuWakeLock == null) {
            cpuWakeLock = createWakeLock(context);
            cpuWakeLock.acquire(10 * 60 * 1000L);
        }
    }

    public static synchronized void releaseCpuLock() {
        if (cpuWakeLock != null) {
            if (cpuWakeLock.isHeld()) {
                cpuWakeLock.release();
            }
            cpuWakeLock = null;
        }
    }
}
