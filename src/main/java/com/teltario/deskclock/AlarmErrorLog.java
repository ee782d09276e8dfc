/*
 * Writes an error message to the Android error log under one fixed tag.
 */
package com.teltario.deskclock;

import android.util.Log;

public abstract class AlarmErrorLog {
    public static void logError(String errorMessage) {
        Log.e("AlarmClock", errorMessage);
    }

}
