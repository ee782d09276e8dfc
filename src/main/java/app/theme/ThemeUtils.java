/*
 * Copies animated clock icons out of a theme pack's resources into the app's icon files.
 * applyTheme drives the chain: every cached icon file is deleted first, then the pack's boolean
 * flag is read and recorded, and only when it is set is each known icon name looked up as a
 * drawable, converted to a bitmap and saved. Lookups that find nothing fall back to false or null
 * instead of throwing.
 */
package app.theme;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.util.Log;

import com.teltario.deskclock.animation_icon.AnimationIconUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import app.alarm.util.DeviceUtil;

/**
 * Provides theme pack support to change theme icons.
 */
public abstract class ThemeUtils {
    private static final String TAG = DeviceUtil.logPrefix + ThemeUtils.class.getSimpleName();

    /**
     * Apply all theme resources and decorations, such as theme icon, ...
     *
     * @param context         The current context.
     * @param themeResources: Resources of the theme package.
     */
    public static void applyTheme(Context context, Resources themeResources) {
        String pkgName = context.getPackageName();
        if (DeviceUtil.debug) {
            Log.d(TAG, "applyTheme, pkgName: " + pkgName + ", res: " + themeResources);
        }
        // The icon files for the new pack are written before handleAnimIcon is called.
        applyAnimIcons(context, themeResources);
        AnimationIconUtil.handleAnimIcon(context);
    }

    // Support animation icon logic.
    public static void applyAnimIcons(Context context, Resources themeRes) {
        // Deleting first means a pack without animated icons leaves no files from an earlier pack
        // behind.
        deleteCachedIcons(context);

        String currentPackageName = context.getPackageName();
        if (isAnimatedIconEnabled(themeRes, currentPackageName, context)) {
            saveAnimIconsFromThemePack(context, themeRes);
        }
    }

    public static void deleteCachedIcons(Context context) {
        ArrayList<String> combinedList = new ArrayList<>();
        combinedList.addAll(Arrays.asList(AnimationIconUtil.normalIconFiles));
        combinedList.addAll(Arrays.asList(AnimationIconUtil.xmodeIconFiles));

        for (String name : combinedList) {
            File file = AnimationIconUtil.getExistingIconFile(context, name);
            // The boolean result is ignored, so a file that does not exist is simply passed over.
            file.delete();
        }
    }

    private static boolean getThemeBoolean(Resources themeResource, String name, boolean defValue, String packageName) {
        try {
            // Resources are looked up under this app's package name inside the theme pack. A
            // missing name gives id 0, and getBoolean then throws NotFoundException, which turns
            // into defValue.
            final int id = themeResource.getIdentifier(name, "bool", packageName);
            return themeResource.getBoolean(id);
        } catch (Resources.NotFoundException e) {
            return defValue;
        }
    }

    private static Drawable getThemeDrawable(Resources themeResource, String name, String packageName) {
        try {
            // Same lookup as getThemeBoolean; an unknown name ends in null rather than an
            // exception.
            int id = themeResource.getIdentifier(name, "drawable", packageName);
            return themeResource.getDrawable(id);
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    public static String getThemeIconSetting(Context context) {
        ContentResolver cr = context.getContentResolver();
        // Returns null when the global setting has never been written.
        return Settings.Global.getString(cr, "asus_theme_icon");
    }

    private static boolean isAnimatedIconEnabled(Resources res, String currentPackageName, Context context) {
        boolean isAnimEnabled = getThemeBoolean(res, "asus_clock_animated_icon", false, currentPackageName);
        Log.i(TAG, "acme_clock_animated_icon: " + isAnimEnabled);
        // The flag is recorded even when false, so a pack without animated icons turns the status
        // off.
        AnimationIconUtil.setThemeAnimStatus(context, isAnimEnabled);
        return isAnimEnabled;
    }

    private static void saveAnimIconsFromThemePack(Context context, Resources themeRes) {
        Drawable d;
        Bitmap bmp;

        String currentPackageName = context.getPackageName();

        ArrayList<String> combinedList = new ArrayList<>();
        combinedList.addAll(Arrays.asList(AnimationIconUtil.normalIconFiles));
        combinedList.addAll(Arrays.asList(AnimationIconUtil.xmodeIconFiles));
        // Each name is handled on its own; a failed lookup or conversion is logged and the loop
        // goes on, so a pack may supply only some icons.
        for (String n : combinedList) {
            d = getThemeDrawable(themeRes, n, currentPackageName);
            if (d != null) {
                bmp = AnimationIconUtil.drawableToBitmap(d);
                if (bmp != null) {
                    AnimationIconUtil.saveBitmap(bmp, AnimationIconUtil.getIconFile(context, n));
                    Log.i(TAG, "saveAnimIconFromThemePack: " + n);
                } else {
                    Log.e(TAG, "saveAnimIconFromThemePack, convert drawable to bitmap fail: " + n);
                }
            } else {
                Log.e(TAG, "saveAnimIconFromThemePack, get drawable from theme resource fail: " + n);
            }
        }
    }
}
