/*
 * Decides whether the launcher shows an animated clock icon and pushes that decision to it. Two
 * flags in a private preferences file (launcher support and theme support) plus the user's
 * settings switch feed handleAnimIcon. It either schedules a minute alarm and sends icon URIs, or
 * cancels the alarm and sends a disable update. Icons are drawn by AnimationIconView, written as
 * PNGs under the files directory, shared through a FileProvider and granted to the launcher
 * packages. checkAnimIconSupported refreshes the shared launcherPackage field, so it must run
 * before sendShortcutUpdate or buildIconUri read it, as handleAnimIcon ensures.
 */
package com.teltario.deskclock.animation_icon;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;

import androidx.core.content.FileProvider;

import app.alarm.util.DeviceUtil;
import app.theme.ThemeUtils;
import app.util.BuiltInThemeManager;
import ipc.themeservice.BuiltInThemeService;

import com.teltario.deskclock.PrefsUtil;
import com.teltario.deskclock.DeskClock;
import com.teltario.deskclock.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DateFormat;
import java.util.Date;

public abstract class AnimationIconUtil {
    /**
     * These keys hold the launcher's support flag and the theme's support flag; hasLocalStatus
     * needs both present to skip detection.
     */
    private static final String KEY_ANIM_ICON_STATUS = "anim_icon_status",
            KEY_ANIM_ICON_STATUS_THEME = "anim_icon_status_theme";

    private static final String logTag = DeviceUtil.logPrefix + "AnimationIconUtil";

    private static final Uri.Builder authorityBuilder = new Uri.Builder().
            scheme(ContentResolver.SCHEME_CONTENT).authority("com.android.launcher2.asus.settings");
    private static final Uri themedIconsUri = authorityBuilder.path("is_themed_icons").build();

    /**
     * The index order is the one AnimationIconView.loadBitmapsFromFiles relies on: background,
     * full background, hour hand, minute hand.
     */
    public static final String normalIconFiles[] = new String[] {
            "asus_clock_icon_background",
            "asus_clock_icon_full_background",
            "asus_clock_icon_indicator_hour",
            "asus_clock_icon_indicator_minute"
    };

    /**
     * Uses the same four-slot order as normalIconFiles, for the xmode styles.
     */
    public static final String xmodeIconFiles[] = new String[] {
            "asus_clock_icon_background_x",
            "asus_clock_icon_full_background_x",
            "asus_clock_icon_indicator_hour_x",
            "asus_clock_icon_indicator_minute_x"
    };

    /**
     * Resource IDs are in the order loadBitmapsFromResources expects: background, hour hand,
     * minute hand.
     */
    static final int[] adaptiveFgIcons = {
            R.mipmap.asus_app_ic_background_clock,
            R.drawable.anim_icon_fg_hour,
            R.drawable.anim_icon_fg_minute};

    static final int[] monoIcons = {
            R.mipmap.asus_app_ic_background_clock,
            R.drawable.anim_icon_mono_hour,
            R.drawable.anim_icon_mono_minute};

    /**
     * Each style maps to its own output file in buildIconUri; ADAPTIVE_BG is loaded straight from
     * a resource, and the others are drawn by AnimationIconView.
     */
    public enum IconStyle {
        NORMAL,
        NORMAL_ANIM,
        XMODE,
        XMODE_ANIM,
        ADAPTIVE_FG,
        ADAPTIVE_BG,
        MONO};

    /**
     * Set by the latest checkAnimIconSupported call and null until it runs; it is read when
     * broadcasting and when granting URI read access.
     */
    private static String launcherPackage;

    // Switch launcher status in local sharedpref file
    static void setLauncherAnimStatus(final Context context, boolean enable) {
        SharedPreferences prefs = PrefsUtil.getSharedPreferences(context, "com.teltario.deskclock_theme", Context.MODE_PRIVATE);
        prefs.edit().putBoolean(KEY_ANIM_ICON_STATUS, enable).apply();
        Log.i(logTag, "save local animated icon status(launcher): " + enable);
    }

    // Switch theme status in local sharedpref file
    public static void setThemeAnimStatus(final Context context, boolean enable) {
        SharedPreferences prefs = PrefsUtil.getSharedPreferences(context, "com.teltario.deskclock_theme", Context.MODE_PRIVATE);
        prefs.edit().putBoolean(KEY_ANIM_ICON_STATUS_THEME, enable).apply();
        Log.i(logTag, "save local animated icon status(theme): " + enable);
    }

    /**
     * Save <code>bitmap</code> as PNG to <code>toFile</code>.
     */
    public static void saveBitmap(Bitmap bitmap, File toFile) {
        // A null bitmap leaves the file untouched. If compression fails or throws, the file is
        // deleted, so callers can treat its absence as failure; the quality value is ignored for
        // lossless PNG.
        if (bitmap != null) {
            java.io.OutputStream fOut = null;
            boolean saved = false;
            try {
                fOut = new FileOutputStream(toFile);
                saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (fOut != null) {
                        fOut.close();
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!saved) {
                    toFile.delete();
                }
            }
        }
    }

    // set an exact alarm to trigger TIME_TICK at right time
    private static void scheduleAlarmToUpdate(final Context context){
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // This rounds up to the next whole minute: at now = 125,000 ms, adding 60,000 gives
        // 185,000, and subtracting 185,000 % 60,000 = 5,000 yields 180,000.
        final long now = System.currentTimeMillis();
        long nextMinute = now + DateUtils.MINUTE_IN_MILLIS;
        nextMinute -= nextMinute % DateUtils.MINUTE_IN_MILLIS;

        // RTC does not wake the device; at that minute the alarm fires this package's own tick
        // broadcast.
        alarmManager.setExact(AlarmManager.RTC, nextMinute, createAlarmPendingIntent(context));

        if (DeviceUtil.debug) {
            Log.i(logTag, "scheduleAlarmToUpdate, trigger time: " + DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(nextMinute)));
        }
    }

    private static void sendToLauncher(Context context, Intent intent, String launcherPackage){
        // The explicit class name means the broadcast reaches only that receiver component in the
        // given package.
        intent.setClassName(launcherPackage, "com.teltario.launcher.AsusAnimationIconReceiver");
        context.sendBroadcast(intent);
    }

    public static boolean isAnimIconSupported(Context context) {
        return checkAnimIconSupported(context);
    }

    private static void sendShortcutUpdate(final Context context, final boolean enabled) {
        // The clock launch intent tells the launcher which shortcut's icon to update.
        final Intent clockIntent = new Intent(context, DeskClock.class);
        clockIntent.setClassName("com.teltario.deskclock", "com.teltario.deskclock.DeskClock");
        clockIntent.setAction(Intent.ACTION_MAIN);
        final Intent updateIntent = new Intent();
        updateIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, clockIntent);
        updateIntent.putExtra("enable_asus_animation_icon", enabled);
        updateIntent.setAction("com.teltario.intent.action.UPDATE_APPLICATION_ICON");
        // When disabling, no icons are built and success stays true, so the disable update is
        // always sent. When enabling, a failed putIconUris suppresses the broadcast entirely.
        boolean success = true;
        if (enabled) {
            success = putIconUris(context, updateIntent);
        }
        updateIntent.putExtra("duplicate", false);
        // Read permission on the content URIs travels with the intent; buildIconUri also grants it
        // explicitly to both launcher packages.
        updateIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (success) {
            // The same intent goes to the resolved launcher and to a second, fixed launcher
            // package.
            sendToLauncher(context, updateIntent, launcherPackage);
            sendToLauncher(context, updateIntent, "com.teltario.launcher.twinviewmode");
            Log.i(logTag, "Send intent to " + launcherPackage + ", enable_asus_animation_icon: " + enabled);
        }
    }

    private static void cancelAlarm(Context context){
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
                .cancel(createAlarmPendingIntent(context));
    }

    // Clear the local animated icon status
    public static void clearThemeStatus(Context context) {
        SharedPreferences prefs = PrefsUtil.getSharedPreferences(context, "com.teltario.deskclock_theme", Context.MODE_PRIVATE);
        // Clearing removes both status flags, so hasLocalStatus turns false and the next
        // resetAnimIcon redoes detection.
        prefs.edit().clear().apply();
    }

    /**
     * Create the icon file in internal storage if it doesn't exist yet, and return its reference
     */
    public static File getIconFile(Context context, String iconName) {
        // The documents directory and an empty placeholder file are created when missing;
        // getExistingIconFile builds the same path without creating anything.
        File internalDocument = new File(context.getFilesDir(), "documents");
        if (!internalDocument.exists()) {
            internalDocument.mkdir();
        }
        File myBitmap = new File(internalDocument, iconName + ".png");
        if (!myBitmap.exists()) {
            try {
                myBitmap.createNewFile();
            } catch (IOException e) {
                // A creation failure is only logged, so the returned File may not exist.
                Log.e(logTag, "Error get file", e);
            }
        }
        return myBitmap;
    }

    private static void disableAnimIcon(Context context) {
        cancelAlarm(context);
        sendShortcutUpdate(context, false);
    }

    private static Bitmap renderIconBitmap(Context context, IconStyle style) {
        // The adaptive background has no hands, so it is taken directly from the launcher icon
        // resource.
        if (style == IconStyle.ADAPTIVE_BG) {
            return loadBitmap(R.mipmap.asus_app_ic_background_clock, context);
        }
        // The view lays itself out at the background's size in its constructor, so its drawing
        // cache can be captured without attaching it to a window.
        AnimationIconView view = new AnimationIconView(context, style);
        view.setDrawingCacheEnabled(true);
        return view.getDrawingCache();
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        Bitmap bitmap = null;
        // A BitmapDrawable's own bitmap is returned as is; any other drawable is rasterised at its
        // intrinsic size into a new ARGB_8888 bitmap.
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        return bitmap;
    }

    private static void enableAnimIcon(Context context) {
        scheduleAlarmToUpdate(context);

        sendShortcutUpdate(context, true);
    }

    public static File getExistingIconFile(final Context context, final String name) {
        // Only the path is built; callers check exists() or let decoding fail on a missing file.
        File path = new File(context.getFilesDir(), "documents");
        return new File(path, name + ".png");
    }

    private static boolean getLocalAnimStatus (Context context) {
        SharedPreferences prefs = PrefsUtil.getSharedPreferences(context, "com.teltario.deskclock_theme", Context.MODE_PRIVATE);
        // Defaults to false, so a device that never got the launcher broadcast counts as
        // unsupported.
        boolean animStatus = prefs.getBoolean(KEY_ANIM_ICON_STATUS, false);
        Log.i(logTag, "get local animated icon status(launcher): " + animStatus);
        return animStatus;
    }

    public static boolean getThemeAnimStatus (Context context) {
        SharedPreferences prefs = PrefsUtil.getSharedPreferences(context, "com.teltario.deskclock_theme", Context.MODE_PRIVATE);
        boolean animStatus = prefs.getBoolean(KEY_ANIM_ICON_STATUS_THEME, false);
        Log.i(logTag, "get local animated icon status(theme): " + animStatus);
        return animStatus;
    }

    private static Uri buildIconUri(final Context context, final IconStyle style) {
        // MONO keeps this initial name; each style gets its own file, so one style's render never
        // overwrites another's.
        String filename = "clock_app_ic_mono";
        if (style == IconStyle.NORMAL) {
            filename = "clock_app_ic_normal";
        } else if (style == IconStyle.NORMAL_ANIM) {
            filename = "clock_app_ic_normal_anim";
        } else if (style == IconStyle.XMODE) {
            filename = "clock_app_ic_xmode";
        } else if (style == IconStyle.XMODE_ANIM) {
            filename = "clock_app_ic_xmode_anim";
        } else if (style == IconStyle.ADAPTIVE_FG) {
            filename = "clock_app_ic_foreground";
        } else if (style == IconStyle.ADAPTIVE_BG) {
            filename = "clock_app_ic_background";
        }
        final Bitmap bitmap = renderIconBitmap(context, style);
        if (bitmap != null) {
            File iconFile = getIconFile(context, filename);
            AnimationIconUtil.saveBitmap(bitmap, iconFile);
            // getIconFile creates an empty file and saveBitmap deletes it on failure, so exists()
            // here separates a written PNG from a failed save.
            if (!iconFile.exists()) {
                return null;
            }
            // The file is shared as a content URI, and read access is granted to the resolved
            // launcher and the second launcher package.
            Uri contentUri = FileProvider.getUriForFile(context, "com.teltario.deskclock.animatedicon", iconFile);
            context.grantUriPermission(launcherPackage, contentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.grantUriPermission("com.teltario.launcher.twinviewmode",contentUri,Intent.FLAG_GRANT_READ_URI_PERMISSION);
            return contentUri;
        }
        return null;
    } // End of buildIconUri

    private static Intent buildThemeServiceIntent(String targetPackage) {
        // Binds explicitly to the built-in theme service component of the given package.
        return new Intent()
                .setPackage(targetPackage)
                .setComponent(new ComponentName(targetPackage, "com.teltario.themeapp.builtin" + ".BuiltInThemeService"));
    } // End of buildThemeServiceIntent

    private static Drawable loadDrawable(int iconResId, Context context) {
        Drawable drawable = null;
        try {
            // A NotFoundException is swallowed, so an unknown ID yields null, and drawableToBitmap
            // then returns null too.
            drawable = context.getResources().getDrawable(iconResId);
        } catch (Resources.NotFoundException e) {
        }
        return drawable;
    } // End of loadDrawable

    private static int getLauncherSupportState(Context context) {
        // Returns -1 when the global setting is absent, which resetAnimIcon treats as the launcher
        // not being ready; 1 and 0 carry the launcher's answer.
        return Settings.Global.getInt(context.getContentResolver(),
                "is_launcher_support_animated_icon", -1);
    } // End of getLauncherSupportState

    // PendingIntent that broadcasts MY_TIME_TICK to this package
    private static PendingIntent createAlarmPendingIntent(Context context){
        Intent intent = new Intent("com.teltario.deskclock.MY_TIME_TICK");
        intent.setPackage(context.getPackageName());
        // Request code 0 with FLAG_UPDATE_CURRENT makes every call refer to one PendingIntent.
        // Rescheduling therefore replaces the previous alarm, and cancelAlarm finds it.
        return PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    } // End of createAlarmPendingIntent

    static Bitmap loadBitmap(int iconResId, Context context) {
        Drawable dr = loadDrawable(iconResId, context);
        Bitmap bm = drawableToBitmap(dr);
        return bm;
    }

    // Switch animation icon on/off
    public static void handleAnimIcon(Context context) {
        // This is called first because it also refreshes launcherPackage, which both the enable
        // and disable paths read.
        boolean isAnimIconSupported = checkAnimIconSupported(context);
        boolean isSettingsSwitchOn = isSettingsSwitchOn(context);
        Log.i(logTag, "handleAnimIcon, isAnimIconSupported: " + isAnimIconSupported + ", isSettingsSwitchOn: " + isSettingsSwitchOn);
        // Both conditions are required, and the settings switch defaults to on.
        if (isAnimIconSupported && isSettingsSwitchOn) {
            enableAnimIcon(context);
        } else {
            disableAnimIcon(context);
        }
    }

    // Reset animation icon drawables and status
    public static void resetAnimIcon(final Context context) {
        // When both flags are stored, detection is skipped and the stored decision is simply
        // applied.
        if (!hasLocalStatus(context)) {
            Log.i(logTag, "reset anim icon drawables and status");
            int launcherSupportState = getLauncherSupportState(context);
            // Without hasZenUi, both flags are set true and the icon is applied right away.
            if (!DeviceUtil.hasZenUi(context)) {
                Log.i(logTag, "anim icon type: ZF");
                setLauncherAnimStatus(context, true);
                setThemeAnimStatus(context, true);
                handleAnimIcon(context);
            } else if (launcherSupportState != -1) {
                Intent intent = buildThemeServiceIntent("com.teltario.themeapp");
                // The callback unbinds in its finally block, so each binding serves one query.
                context.getApplicationContext().bindService(intent, new ServiceConnection() {
                    @Override
                    public void onServiceConnected(ComponentName className, IBinder binder) {
                        try {
                            BuiltInThemeService service = BuiltInThemeService.BuiltInThemeServiceStub.asInterface(binder);
                            String themePackageName = ThemeUtils.getThemeIconSetting(context);
                            String themeName = service.queryTheme(themePackageName);
                            BuiltInThemeManager builtInThemeManager = BuiltInThemeManager.getInstance(context);
                            String themePath = builtInThemeManager.getThemePath(themePackageName, themeName);
                            Resources res = builtInThemeManager.getResources();
                            // A built-in theme with resolvable resources supplies the animated
                            // icon parts. The launcher flag is then set to whether the state is 1,
                            // and this branch does not set the theme flag itself.
                            if (!TextUtils.isEmpty(themePath) && res != null) {
                                Log.i(logTag, "anim icon type: built-in theme");
                                ThemeUtils.applyAnimIcons(context, res);
                                setLauncherAnimStatus(context, launcherSupportState == 1);
                                handleAnimIcon(context);
                            } else if (launcherSupportState == 0) {
                                Log.i(logTag, "current theme is not built-in theme, not support anim icon");
                                setLauncherAnimStatus(context, false);
                                setThemeAnimStatus(context, false);
                                handleAnimIcon(context);
                            } else {
                                Log.i(logTag, "get icon failed: can't get theme resource");
                            }
                        } catch (RemoteException e) {
                            Log.i(logTag, "get icon failed: Exception", e);
                        } finally {
                            context.getApplicationContext().unbindService(this);
                        }
                    }
                    @Override
                    public void onServiceDisconnected(ComponentName className) {
                        Log.i(logTag, "BuiltInThemeService onServiceDisconnected");
                    }
                }, Context.BIND_AUTO_CREATE);
            } else {
                Log.i(logTag, "launcher is not ready, is_launcher_support_animated_icon is not existed");
            }
        } else {
            Log.i(logTag, "local animated icon status existed, no need to reset anim icon drawables and status");
            handleAnimIcon(context);
        }
    }

    private static boolean hasLocalStatus(Context context) {
        SharedPreferences prefs = PrefsUtil.getSharedPreferences(context, "com.teltario.deskclock_theme", Context.MODE_PRIVATE);
        // Only the keys' presence counts, so two stored false flags still mean that status exists.
        return prefs.contains(KEY_ANIM_ICON_STATUS) && prefs.contains(KEY_ANIM_ICON_STATUS_THEME);
    }

    // Check whether the animated icon can be enabled
    private static boolean checkAnimIconSupported(Context context) {
        // As a side effect, this updates the shared launcherPackage field used by later broadcasts
        // and URI grants.
        launcherPackage = DeviceUtil.resolveLauncher(context);
        // Support needs a resolved launcher, no small-RAM flag and a true launcher flag; the theme
        // flag must also be true, but only when hasZenUi holds.
        boolean supported = !launcherPackage.equals("")
                && !DeviceUtil.isSmallRam()
                && hasLocalAnimStatus(context)
                && (!DeviceUtil.hasZenUi(context) || hasThemeAnimStatus(context));
        Log.i(logTag, "isAnimIconSupported: " + supported);
        return supported;
    }

    private static boolean hasLocalAnimStatus(Context context) {
        return getLocalAnimStatus(context);
    }

    private static boolean isSettingsSwitchOn(Context context) {
        final SharedPreferences prefs = PrefsUtil.getDefaultSharedPreferences(context);
        // Defaults to on when the user never changed the setting.
        return prefs.getBoolean("animation_icon", true);
    }

    private static boolean hasThemeAnimStatus(Context context) {
        return getThemeAnimStatus(context);
    }

    private static boolean hasIndicatorHour(final Context context) {
        // If the stored hour-hand file exists, putIconUris picks the file-based styles over the
        // resource-based adaptive ones.
        return getExistingIconFile(context, "asus_clock_icon_indicator_hour").exists();
    } // End of hasIndicatorHour

    private static boolean putIconUris(final Context context, final Intent intent) {
        boolean result = true;
        if (AnimationIconUtil.hasIndicatorHour(context)) {
            final Uri normalIconUri = AnimationIconUtil.buildIconUri(context, AnimationIconUtil.IconStyle.NORMAL);
            final Uri normalAnimIconUri = AnimationIconUtil.buildIconUri(context, AnimationIconUtil.IconStyle.NORMAL_ANIM);
            final Uri xmodeIconUri = AnimationIconUtil.buildIconUri(context, AnimationIconUtil.IconStyle.XMODE);
            final Uri xmodeAnimIconUri = AnimationIconUtil.buildIconUri(context, AnimationIconUtil.IconStyle.XMODE_ANIM);
            // In the file-based branch only the normal icon is required; the xmode and animated
            // variants are added when available and otherwise left out.
            if (normalIconUri != null) {
                intent.putExtra("extra_icon_uri", normalIconUri.toString());
            } else {
                result = false;
            }
            if (xmodeIconUri != null) {
                intent.putExtra("extra_xmode_icon_uri", xmodeIconUri.toString());
            }
            if (xmodeAnimIconUri != null) {
                intent.putExtra("extra_xmode_animated_icon_uri", xmodeAnimIconUri.toString());
            }
            if (normalAnimIconUri != null) {
                intent.putExtra("extra_normal_animated_icon_uri", normalAnimIconUri.toString());
            }
        } else {
            final Uri foreIconUri = AnimationIconUtil.buildIconUri(context, AnimationIconUtil.IconStyle.ADAPTIVE_FG);
            final Uri backIconUri = AnimationIconUtil.buildIconUri(context, AnimationIconUtil.IconStyle.ADAPTIVE_BG);
            final Uri monoIconUri = AnimationIconUtil.buildIconUri(context, AnimationIconUtil.IconStyle.MONO);
            // The adaptive branch is all or nothing: any missing part fails the whole update.
            if (foreIconUri != null && backIconUri != null && monoIconUri != null) {
                intent.putExtra("extra_foreground_icon_uri", foreIconUri.toString());
                intent.putExtra("extra_background_icon_uri", backIconUri.toString());
                intent.putExtra("extra_mono_icon_uri", monoIconUri.toString());
            } else {
                result = false;
            }
        }
        if (result) {
            // On success the mono icon is rendered again under the same extra key; in the adaptive
            // branch this replaces the value set above with a freshly written file of the same
            // name.
            final Uri monoIconUri = AnimationIconUtil.buildIconUri(context, AnimationIconUtil.IconStyle.MONO);
            if (monoIconUri != null) {
                intent.putExtra("extra_mono_icon_uri", monoIconUri.toString());
            }
        }
        return result;
    } // End of putIconUris
}
