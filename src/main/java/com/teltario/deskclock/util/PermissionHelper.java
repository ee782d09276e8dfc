package com.teltario.deskclock.util;

import android.app.Activity;
import android.content.pm.PackageManager;

/** Runtime permission requests of the ringtone picker. */
public class PermissionHelper {

    /** Asks for the permission unless it is held; the answer comes to onRequestPermissionsResult. */
    public static void requestPermission(Activity activity, String permission, int requestCode) {
        if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            activity.requestPermissions(new String[]{permission}, requestCode);
        }
    }
}
