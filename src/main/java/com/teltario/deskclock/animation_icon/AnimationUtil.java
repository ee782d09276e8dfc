/*
 * Drives the clock's animated launcher icon. UpdateClockIcon schedules an alarm at the next whole
 * minute that broadcasts MY_TIME_TICK with the digital or analog choice. It then renders a
 * DigitialIcon or AnaloglIcon view off-screen at the background bitmap's size and broadcasts that
 * bitmap with UPDATE_APPLICATION_ICON. disableUpdate cancels the alarm, and recoverDefaultIcon
 * cancels it and broadcasts the default app icon. The other helpers load drawables at a launcher
 * density, convert drawables to bitmaps and decide whether a home-city clock is needed.
 */
package com.teltario.deskclock.animation_icon;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.teltario.deskclock.DeskClock;
import com.teltario.deskclock.Utils;
import com.teltario.updatesdk.R;

import java.util.TimeZone;

public class AnimationUtil {

    @TargetApi(19)
    public static void UpdateClockIcon(Context context, boolean isDigital, boolean isComeReceiver) {
        String ISDIGITAL = "ISDIGITAL";
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent("com.teltario.deskclock.MY_TIME_TICK");
        i.putExtra(ISDIGITAL, isDigital);

        // Same action and request code 0 as in disableUpdate, and PendingIntent matching ignores
        // extras, so either method's cancel removes the pending tick; FLAG_UPDATE_CURRENT swaps in
        // the latest isDigital extra.
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, i,
                PendingIntent.FLAG_UPDATE_CURRENT);
        am.cancel(sender);

        long now = System.currentTimeMillis();
        // Rounds up to the next whole minute: now = 125,300 ms gives 125,300 + 60,000 − 5,300 =
        // 180,000, i.e. 54.7 s later; exactly on a boundary it waits a full minute.
        long triggerTime = ((now + DateUtils.MINUTE_IN_MILLIS) - (now % DateUtils.MINUTE_IN_MILLIS));

        // From API 19 a plain set may be deferred and batched, so setExact keeps the tick on the
        // minute.
        if (Utils.isKitKatOrLater()) {
            am.setExact(AlarmManager.RTC, triggerTime, sender);
        } else {
            am.set(AlarmManager.RTC, triggerTime, sender);
        }

        Intent shortcutIntent = new Intent(context, DeskClock.class);
        shortcutIntent.setClassName("com.teltario.deskclock", "com.teltario.deskclock.DeskClock");
        shortcutIntent.setAction(Intent.ACTION_MAIN);

        Intent intent = new Intent();

        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        intent.putExtra("enable_asus_animation_icon", true);
        Bitmap bitmap;

        DigitialIcon mDigitialIcon;
        AnaloglIcon mAnaloglIcon;
        Bitmap src_img = getRightBitmap(R.drawable.clock_bg_01, context);

        if (isDigital) {
            src_img = getRightBitmap(R.drawable.clock_bg, context);
            mDigitialIcon = new DigitialIcon(context, src_img);
            // The raw sizes act as MeasureSpecs with UNSPECIFIED mode; layout then fixes the
            // bounds to the bitmap size, which onDraw reads through getWidth and getHeight, and
            // getDrawingCache draws the unattached view into a bitmap.
            mDigitialIcon.measure(src_img.getWidth(), src_img.getHeight());
            mDigitialIcon.layout(0, 0, src_img.getWidth(), src_img.getHeight());
            mDigitialIcon.setDrawingCacheEnabled(true);
            bitmap = mDigitialIcon.getDrawingCache();
        } else {
            mAnaloglIcon = new AnaloglIcon(context, src_img);
            mAnaloglIcon.measure(src_img.getWidth(), src_img.getHeight());
            mAnaloglIcon.layout(0, 0, src_img.getWidth(), src_img.getHeight());
            mAnaloglIcon.setDrawingCacheEnabled(true);
            bitmap = mAnaloglIcon.getDrawingCache();
        }

        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, bitmap);

        intent.setAction("com.teltario.intent.action.UPDATE_APPLICATION_ICON");

        intent.putExtra("duplicate", false);
        context.sendBroadcast(intent);
        Log.e("Clock_animationIcon", "isShowDigital:" + isDigital + " &Update next Time after "
                + (triggerTime - now) / 1000 + "s");
    }

    /**
     * Rebuilds a PendingIntent equal to the one UpdateClockIcon schedules; the missing extra does
     * not affect matching, so the cancel clears the tick.
     */
    public static void disableUpdate(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent("com.teltario.deskclock.MY_TIME_TICK");

        PendingIntent sender = PendingIntent.getBroadcast(context, 0, i,
                PendingIntent.FLAG_UPDATE_CURRENT);
        am.cancel(sender);

    }

    public static void recoverDefaultIcon(Context context) {
        disableUpdate(context);

        Intent shortcutIntent = new Intent(context, DeskClock.class);
        shortcutIntent.setClassName("com.teltario.deskclock", "com.teltario.deskclock.DeskClock");
        shortcutIntent.setAction(Intent.ACTION_MAIN);

        Intent intent = new Intent();

        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        intent.putExtra("enable_asus_animation_icon", false);

        int resourceId = R.mipmap.app_icon_release;
        // Loaded at the launcher density; getFullResIcon gives null when the lookup fails, and the
        // broadcast still goes out, only without an icon extra.
        Drawable drawable = getFullResIcon(resourceId, context);
        if (drawable != null) {
            Bitmap bitmap = drawableToBitmap(drawable);
            intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, bitmap);
        }

        intent.setAction("com.teltario.intent.action.UPDATE_APPLICATION_ICON");
        intent.putExtra("duplicate", false);
        context.sendBroadcast(intent);
        Log.e("Clock_animationIcon", "Recovey to default icon");
    }

    /**
     * A BitmapDrawable yields its own bitmap; anything else is rendered into a new ARGB_8888
     * bitmap of its intrinsic size, which must be positive or createBitmap throws.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = null;
        if (drawable instanceof BitmapDrawable) {
            // 如果是BitmapDrawable
            BitmapDrawable bd = (BitmapDrawable) drawable;
            bitmap = bd.getBitmap();
        } else {
            // 这个呢，我们自己来实现，实例化一个宽高跟drawable的高宽相同，ARGB_8888格式的bitmap
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap); // 创建一个同等大小的画布
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight()); // 设置drawable的边界大小
            drawable.draw(canvas); // 把drawable的东西花到canvas上
        }
        return bitmap;
    }

    public static Drawable getFullResIcon(int resources, Context context) {
        int iconDpi = getLauncherLargeIconDensity(context);

        Drawable d = null;
        try {
            d = context.getResources().getDrawableForDensity(resources, iconDpi);
        } catch (Resources.NotFoundException e) {
        }

        return d;
    }

    private static int getLauncherLargeIconDensity(Context context) {
        final Resources resources = context.getResources();
        final int density = resources.getDisplayMetrics().densityDpi;
        final int sw = resources.getConfiguration().smallestScreenWidthDp;

        // Steps one density up: ldpi to mdpi, mdpi to hdpi, tvdpi and hdpi to xhdpi; every other
        // density, xhdpi included, gets 640.
        switch (density) {
        case DisplayMetrics.DENSITY_LOW:
            return DisplayMetrics.DENSITY_MEDIUM;
        case DisplayMetrics.DENSITY_MEDIUM:
            return DisplayMetrics.DENSITY_HIGH;
        case DisplayMetrics.DENSITY_TV:
            return DisplayMetrics.DENSITY_XHIGH;
        case DisplayMetrics.DENSITY_HIGH:
            return DisplayMetrics.DENSITY_XHIGH;
        }

        return 640;
    }

    /**
     * True only when automatic_home_clock is on (default true) and the stored home zone differs
     * from the device zone; GMT and Asia/Chongqing count as Asia/Shanghai on both sides, so a
     * Chongqing device with a Shanghai home gives false.
     */
    public static boolean needHomeCity(Context context) {
        boolean isNeed;
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        String defaultId = TimeZone.getDefault().getID();

        if (sharedPref.getBoolean("automatic_home_clock", true)) {
            String homeTZ = sharedPref.getString("home_time_zone", TimeZone.getDefault().getID());

            if (defaultId.equals("GMT") || defaultId.equals("Asia/Chongqing")) {
                defaultId = "Asia/Shanghai";
            }
            if (homeTZ.equals("GMT") || homeTZ.equals("Asia/Chongqing")) {
                homeTZ = "Asia/Shanghai";
            }

            // getTimeZone maps an unknown id to GMT, whose id then differs from the already
            // normalized defaultId, so an unknown home zone reports true.
            if (TimeZone.getTimeZone(homeTZ).getID().equals(defaultId)) {
                isNeed = false;
            } else {
                isNeed = true;

            }
        } else {
            isNeed = false;

        }

        return isNeed;
    }

    /**
     * The resource must resolve to a BitmapDrawable at the launcher density; the bitmap returned
     * is the drawable's own, not a copy.
     */
    public static Bitmap getRightBitmap(int id, Context context) {
        Bitmap src_img;
        Drawable drawable = getFullResIcon(id, context);
        BitmapDrawable bd = (BitmapDrawable) drawable;
        src_img = bd.getBitmap();

        return src_img;

    }

}
