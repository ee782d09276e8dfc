/*
 * Keeps at most one toast alive: registering a new toast cancels the previous one, and
 * cancelCurrentToast cancels and forgets it.
 */
package com.teltario.deskclock;

import android.widget.Toast;

public abstract class ToastHelper {
    private static Toast currentToast;

    public static void cancelCurrentToast() {
        if (currentToast != null) {
            currentToast.cancel();
        }
        currentToast = null;
    }

    public static void setCurrentToast(Toast toast) {
        if (currentToast != null) {
            currentToast.cancel();
        }
        currentToast = toast;
    }

}
