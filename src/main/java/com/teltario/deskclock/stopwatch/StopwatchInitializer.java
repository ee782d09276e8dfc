package com.teltario.deskclock.stopwatch;

import android.content.Context;

/**
 * Start-up hook of the stopwatch. This build holds no stopwatch screen, so there is nothing to set
 * up.
 */
public abstract class StopwatchInitializer {
    public static void init(Context context) {
    }
}
