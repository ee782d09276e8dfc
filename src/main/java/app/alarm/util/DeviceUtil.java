/*
 * Static helpers that answer device questions from system properties, the package manager, system
 * services, /proc/meminfo and display metrics, plus a few view tweaks. Model checks compare
 * ro.build.product, and sometimes the vendor sku property, against literal product strings. They
 * are combined into public predicates such as isNewDevice and isNotExcludedDevice. Launcher lookup
 * first resolves the default home activity and then falls back to probing installed packages. Some
 * helpers log only when debug is set, which is true on userdebug builds.
 */
package app.alarm.util;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.teltario.deskclock.R;
import com.teltario.deskclock.SystemPropertyReader;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.Reader;
import java.util.TimeZone;

public abstract class DeviceUtil {
    /**
     * Passed to setMarqueeRepeatLimit whenever setEllipsizeForItems turns on marquee.
     */
    public static int marqueeRepeatLimit = 1;
    public static boolean debug = Build.TYPE.equals("userdebug");
    public static String logPrefix = "Clock: ";
    private static final String tag = logPrefix + "AsusUtil";
    public static int state = 0;

    private static boolean isZs672ksOrLahaina() {
        return TextUtils.equals("ZS672KS", SystemPropertyReader.getSystemProperty("ro.build.product")) || TextUtils.equals("lahaina", SystemPropertyReader.getSystemProperty("ro.build.product"));
    }

    /**
     * Changes only the list's currently attached child rows, so rows created later by scrolling
     * keep their adapter's setting. Each child must be a ViewGroup or the cast throws, and rows
     * without the given view id are skipped.
     */
    public static void setEllipsizeForItems(boolean marquee, ListView listView, int textViewId) {
        if (listView == null) {
            return;
        }
        for (int i = 0; i < listView.getChildCount(); i++) {
            TextView textView = (TextView) ((ViewGroup) listView.getChildAt(i)).findViewById(textViewId);
            if (textView != null) {
                if (marquee) {
                    textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                    textView.setMarqueeRepeatLimit(marqueeRepeatLimit);
                } else {
                    textView.setEllipsize(TextUtils.TruncateAt.END);
                }
            }
        }
    }

    /**
     * Resolves the activity for the home intent with default-only matching. When nothing resolves,
     * resolveActivity returns null and the caught NullPointerException leaves the empty string.
     */
    private static String getDefaultLauncher(Context context) {
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.HOME");
        intent.addCategory("android.intent.category.LAUNCHER_APP");
        ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        String packageName = "";
        try {
            packageName = resolveInfo.activityInfo.packageName;
        } catch (NullPointerException unused) {
            Log.e(tag, "getDefaultLauncher NullPointerException");
        }
        if (debug) {
            Log.i(tag, "get default launcher: " + packageName);
        }
        return packageName;
    }

    public static String getTimeZoneId() {
        String timeZone = TimeZone.getDefault().getID();
        // GMT is reported as Asia/Taipei and Asia/Chongqing as Asia/Shanghai; every other id
        // passes through unchanged.
        return timeZone.equals("GMT") ? "Asia/Taipei" : timeZone.equals("Asia/Chongqing") ? "Asia/Shanghai" : timeZone;
    }

    /**
     * Prefers com.teltario.launcher, then com.teltario.launcher3, else empty string.
     */
    private static String getLauncherPackage(Context context) {
        String launcher = "com.teltario.launcher";
        if (!isPackageInstalled(context, "com.teltario.launcher")) {
            launcher = "com.teltario.launcher3";
            if (!isPackageInstalled(context, "com.teltario.launcher3")) {
                return "";
            }
        }
        return launcher;
    }

    /**
     * Returns the default launcher when it is one of the two known packages. When resolution lands
     * on the framework package android, as happens when the chooser answers, it falls back to
     * whichever known launcher is installed. Any other launcher gives an empty string.
     */
    public static String resolveLauncher(Context context) {
        String defaultLauncher = getDefaultLauncher(context);
        return ("com.teltario.launcher".equals(defaultLauncher) || "com.teltario.launcher3".equals(defaultLauncher)) ? defaultLauncher : "android".equals(defaultLauncher) ? getLauncherPackage(context) : "";
    }

    // Reads the MemTotal line (in kB) from /proc/meminfo and returns it in bytes, or 0 on failure.
    public static long getTotalMemory() {
        Reader fileReader = null;
        BufferedReader reader = null;
        try {
            fileReader = new FileReader("/proc/meminfo");
            reader = new BufferedReader(fileReader, 2048);
            String line = reader.readLine();
            // Only the first line is read, and only its digits are kept: "MemTotal: 3809524 kB"
            // gives 3809524, and multiplying by 1024L gives 3900952576 bytes as a long. A first
            // line without MemTotal makes substring throw, and the catch turns that into 0.
            return Integer.parseInt(line.substring(line.indexOf("MemTotal:")).replaceAll("\\D+", "")) * 1024L;
        } catch (Exception e) {
            e.printStackTrace();
            return 0L;
        } finally {
            try {
                reader.close();
                fileReader.close();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Returns the screen y minus the window y: with screen y 300 and window y 220 the result is
     * 80. A null view gives 0.
     */
    public static int getViewYOffset(View view) {
        int offset;
        if (view != null) {
            int[] iArr2 = new int[2];
            view.getLocationInWindow(iArr2);
            int[] iArr = new int[2];
            view.getLocationOnScreen(iArr);
            offset = iArr[1] - iArr2[1];
        } else {
            offset = 0;
        }
        return offset;
    }

    public static int getListPreferredItemPaddingEnd(Context context) {
        TypedValue typedValue = new TypedValue();
        // A new TypedValue's data is 0, so 0 is the style id passed and the attribute comes from
        // the theme. The result is -1 when the attribute does not resolve to a dimension.
        TypedArray typedArray = context.obtainStyledAttributes(typedValue.data, new int[]{android.R.attr.listPreferredItemPaddingEnd});
        int dimensionPixelSize = typedArray.getDimensionPixelSize(0, -1);
        typedArray.recycle();
        return dimensionPixelSize;
    }

    /**
     * Returns the feature check as the string "true" or "false" rather than a boolean.
     */
    public static String hasSystemFeature2(Context context, String feature) {
        return String.valueOf(context.getPackageManager().hasSystemFeature(feature));
    }

    public static boolean isNotCn() {
        return !isCnSku();
    }

    private static boolean isZs673ks() {
        return TextUtils.equals("ZS673KS", SystemPropertyReader.getSystemProperty("ro.build.product"));
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException unused) {
            return false;
        }
    }

    public static boolean isCnSku() {
        return "CN".equalsIgnoreCase(SystemPropertyReader.getSystemPropertyOrDefault("ro.vendor.build.asus.sku", "ro.build.asus.sku"));
    }

    public static boolean isNotRestrictedModel() {
        boolean isAi2302 = TextUtils.equals("AI2302", SystemPropertyReader.getSystemProperty("ro.build.product"));
        boolean isAi2205 = TextUtils.equals("AI2205", SystemPropertyReader.getSystemProperty("ro.build.product"));
        boolean isAi2401 = TextUtils.equals("AI2401", SystemPropertyReader.getSystemProperty("ro.build.product"));
        boolean isNotNww = !TextUtils.equals("NWW", SystemPropertyReader.getSystemProperty("ro.vendor.build.asus.sku"));
        // Returns false for AI2302, for AI2205, and for AI2401 unless its sku is NWW; otherwise
        // true. Trace for AI2401 with NWW: isNotNww is false, so the last clause holds and the
        // method returns true.
        if (!isAi2302 && !isAi2205 && (!isAi2401 || !isNotNww)) {
            return true;
        }
        return false;
    }

    private static boolean isAi2501() {
        return TextUtils.equals("AI2501", SystemPropertyReader.getSystemProperty("ro.build.product"));
    }

    public static boolean isNewDevice() {
        // True for AI2501, for AI2401 with sku NWW, or on any API level above 35 whatever the
        // model.
        return isAi2501() || isAi2401Nww() || Build.VERSION.SDK_INT > 35;
    }

    public static boolean isNotExcludedDevice() {
        // False when the product is ZS590KS, ZS672KS, lahaina or ZS673KS; true for every other
        // product.
        return (isZs590ks() || isZs672ksOrLahaina() || isZs673ks()) ? false : true;
    }

    public static boolean alwaysTrue() {
        return true;
    }

    private static boolean isAi2401Nww() {
        return TextUtils.equals("AI2401", SystemPropertyReader.getSystemProperty("ro.build.product")) && TextUtils.equals("NWW", SystemPropertyReader.getSystemProperty("ro.vendor.build.asus.sku"));
    }

    public static boolean isCn() {
        return isCnSku();
    }

    public static boolean isNetworkConnected(Context context) {
        // No active network gives false; a network that exists but is not connected also gives
        // false.
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService("connectivity")).getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Matches on notification id only and ignores tags; returns true at the first match and false
     * when the service is unavailable.
     */
    public static boolean hasActiveNotification(Context context, int notificationId) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService("notification");
        if (notificationManager == null) {
            return false;
        }
        for (StatusBarNotification statusBarNotification : notificationManager.getActiveNotifications()) {
            if (statusBarNotification.getId() == notificationId) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasZenUi(Context context) {
        return context.getPackageManager().hasSystemFeature("asus.software.zenui.rog");
    }

    private static boolean isZs590ks() {
        return TextUtils.equals("ZS590KS", SystemPropertyReader.getSystemProperty("ro.build.product"));
    }

    /**
     * The threshold of 1073741824 bytes is 1 GiB and is inclusive. Because getTotalMemory returns
     * 0 on failure, an unreadable meminfo also counts as small.
     */
    public static boolean isSmallRam() {
        long totalMemory = getTotalMemory();
        if (debug) {
            Log.i(tag, "isSmallRam: " + (totalMemory <= 1073741824));
        }
        return totalMemory <= 1073741824;
    }

    public static boolean isNearSquareScreen(Activity activity) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Height over width, with both bounds exclusive: 1080x1200 gives 1.11 and is near square;
        // 1080x2400 gives 2.22 and is not.
        double ratio = (double) displayMetrics.heightPixels / displayMetrics.widthPixels;
        return ratio > 0.82d && ratio < 1.21d;
    }

    public static boolean isPadfoneN7(Resources resources) {
        boolean isTablet = "tablet".equals(SystemPropertyReader.getSystemProperty("ro.build.characteristics"));
        // A tablet characteristic returns true at once. Otherwise the product name must contain
        // padfone and the isN7 resource flag must be true; with null resources a non-tablet gives
        // false.
        if (!isTablet && resources != null) {
            return SystemPropertyReader.getSystemProperty("ro.product.name").toLowerCase().contains("padfone") && resources.getBoolean(R.bool.isN7);
        }
        return isTablet;
    }
}
