package app.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.text.TextUtils;

/**
 * The built-in theme that the theme app reports: the installed theme package's APK and the
 * resources loaded from it, from which the animated icon takes its pictures.
 */
public class BuiltInThemeManager {
    private static BuiltInThemeManager instance;
    private final Context context;
    private Resources resources;

    private BuiltInThemeManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized BuiltInThemeManager getInstance(Context context) {
        if (instance == null) {
            instance = new BuiltInThemeManager(context);
        }
        return instance;
    }

    /**
     * The APK path of theme {@code themeName} in package {@code packageName}, whose resources
     * getResources then returns; null when no such theme is installed.
     */
    public String getThemePath(String packageName, String themeName) {
        resources = null;
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(themeName)) {
            return null;
        }
        PackageManager pm = context.getPackageManager();
        try {
            String path = pm.getApplicationInfo(packageName, 0).sourceDir;
            resources = ZipResources.loadApkResources(pm, path);
            return path;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public Resources getResources() {
        return resources;
    }
}
