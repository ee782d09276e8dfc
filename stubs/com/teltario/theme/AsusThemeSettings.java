// Stand-in for the theme app's client library (com.teltario.theme.AsusThemeSettings), a host program that
// is not here: the theme named by a theme-change broadcast is the installed package of that name, whose
// resources the platform PackageManager opens. The public key is not checked.
package com.teltario.theme;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;

public class AsusThemeSettings {
    private final Context context;
    private String themePackage;

    private AsusThemeSettings(Context context) {
        this.context = context.getApplicationContext();
    }

    public static AsusThemeSettings getInstance(Context context) {
        return new AsusThemeSettings(context);
    }

    /** The APK path of the installed theme package, or null when it is not installed. */
    public String getThemeFilePath(String packageName, String publicKey) {
        themePackage = null;
        if (packageName == null) {
            return null;
        }
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
            themePackage = packageName;
            return info.sourceDir;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** The resources of the theme package found by getThemeFilePath, or null. */
    public Resources getThemeResources() {
        if (themePackage == null) {
            return null;
        }
        try {
            return context.getPackageManager().getResourcesForApplication(themePackage);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
