/*
 * Holds one process-wide set of theme colours and decides between light and dark. The app theme
 * preference is read once per instance (0 light, 1 dark, 2 follow the system); applyNightMode
 * turns it into AppCompat's default night mode, and applyColors resolves accent, text and
 * background colours from the theme resource that getSystemThemeVariant returns. Colours pushed
 * through setColors take precedence over the resolved ones until reset clears them. The static
 * getters read the shared instance, so getInstance must have run first.
 */
package app.theme;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.graphics.ColorUtils;

import com.teltario.deskclock.PrefsUtil;

import java.util.Objects;

import app.resources.ThemeAttributes;
import app.alarm.util.DeviceUtil;

public class ThemeHelper {
    private static final String TAG = DeviceUtil.logPrefix + ThemeHelper.class.getSimpleName();
    private static ThemeHelper instance = null;

    private final int appTheme;

    /**
     * Set by applyColors and setColors; getDividerColor and getSecondaryTextColor use it to pick
     * the theme variant.
     */
    private boolean lightTheme;
    /** True while colours from a theme pack or the system colour broadcast are in force. */
    private boolean themeApplied;
    public int themeColor;
    public int highlightColor;
    public int textColor;
    public int backgroundColor;

    private ThemeHelper(Context context) {
        appTheme = readAppThemeType(context);
    }

    public static void clearInstance() {
        Log.i(TAG, "[Theme] ThemeHelper clearInstance");
        instance = null;
    }

    public static int getTextColor() {
        return instance.textColor;
    }

    private int readAppThemeType(Context context) {
        String DEFAULT_VALUE = "-1";
        String themeStr = PrefsUtil.getDefaultSharedPreferences(context).getString("app_theme", DEFAULT_VALUE);
        Objects.requireNonNull(themeStr);
        // The stored string must be numeric. With nothing stored, the default "-1" parses to -1,
        // fails the check below and becomes 2, so the helper follows the system.
        int theme = Integer.parseInt(themeStr);

        // Map only expected theme values: 0 light, 1 dark, 2 follow system.
        if (theme != 0
                && theme != 1
                && theme != 2) {
            Log.w(TAG, "getAppThemeType, not expected theme: " + theme);
            theme = 2;
        }

        return theme;
    }

    private static int resolveAccentColor(Context context, boolean isLight) {
        return ThemeAttributes.resolveThemeColor(context, resolveThemeResId(context, isLight), android.R.attr.colorAccent);
    }

    private static int resolveThemeResId(Context context, boolean isLight) {
        return app.resources.ThemeHelper.getSystemThemeVariant(context, isLight);
    }

    public static int getDividerColor(Context context) {
        Drawable dividerDrawable = ThemeAttributes.resolveThemeDrawable(
                context,
                resolveThemeResId(context, instance.isLightTheme()),
                android.R.attr.dividerHorizontal);
        if (dividerDrawable instanceof GradientDrawable) {
            ColorStateList colorStateList = ((GradientDrawable) dividerDrawable).getColor();
            if (colorStateList != null) {
                return colorStateList.getDefaultColor();
            }
        }
        // Fallback when the divider is not a coloured GradientDrawable: the text colour at 40%
        // alpha, e.g. opaque black 0xFF000000 becomes 0x66000000 since round(255 × 0.4) = 102.
        return adjustAlpha(instance.textColor, 0.4f);
    }

    public static ThemeHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ThemeHelper(context);
        }
        return instance;
    }

    private static boolean isSystemLightMode(Context context) {
        return ThemeAttributes.isDayMode(context);
    }

    private int getSystemThemeType(Context context) {
        // Returns 1 when the system is in dark mode and 0 otherwise, matching the preference
        // codes; here it feeds only the log line.
        return !isSystemLightMode(context.getApplicationContext()) ? 1 : 0;
    }

    private static int resolveTextColor(Context context, boolean isLight) {
        return ThemeAttributes.resolveThemeColor(context, resolveThemeResId(context, isLight), android.R.attr.textColorPrimary);
    }

    public static int getSecondaryTextColor(Context context) {
        return ThemeAttributes.resolveThemeColor(context, resolveThemeResId(context, instance.isLightTheme()), android.R.attr.textColorSecondary);
    }

    private void applyColors(Context context, boolean isLight) {
        // Set first because the lines below read the field rather than the parameter.
        lightTheme = isLight;
        themeColor = resolveAccentColor(context, isLight);
        // Resolves the same accent attribute as themeColor, so both start out equal.
        highlightColor = resolveAccentColor(context, lightTheme);
        textColor = resolveTextColor(context, lightTheme);
        backgroundColor = resolveBackgroundColor(context, lightTheme);
        Log.v(TAG, "[Theme] init: " + String.format(", appTheme: %s, sysTheme: %s, Theme: #%08X, Highlight: #%08X, Text: #%08X, Background: #%08X, Light: %b",
                appTheme, getSystemThemeType(context), themeColor, highlightColor, textColor, backgroundColor, lightTheme));
    }

    public static int getBackgroundColor() {
        return instance.backgroundColor;
    }

    private static int resolveBackgroundColor(Context context, boolean isLight) {
        return ThemeAttributes.resolveThemeColor(context, resolveThemeResId(context, isLight), android.R.attr.windowBackground);
    }

    public static int adjustAlpha(int color, float alphaMultiplier) {
        // The multiplier should keep the result within 0..255; e.g. alpha 255 × 0.4 rounds to 102.
        return ColorUtils.setAlphaComponent(color, Math.round(Color.alpha(color) * alphaMultiplier));
    }

    public void refresh(Context context) {
        // Compares against the preference as it is now; only when it differs is the shared
        // instance replaced by a fresh one, whose colours stay at zero and themeApplied false
        // until reset or applyToActivity runs. Callers still holding this object keep its old
        // values.
        if (appTheme != instance.readAppThemeType(context)) {
            Log.i(TAG, "[Theme] init ThemeHelper for theme changed");
            instance = new ThemeHelper(context);
        }
    }

    public int getThemeColor() {
        return themeColor;
    }

    public boolean isLightTheme() {
        return lightTheme;
    }

    public boolean isThemeApplied() {
        return themeApplied;
    }

    /** Takes the colours of a theme pack or of the system colour broadcast. */
    public void setColors(int theme, int highlight, int text, int background, boolean light) {
        themeColor = theme;
        highlightColor = highlight;
        textColor = text;
        backgroundColor = background;
        lightTheme = light;
        // Makes applyToActivity skip applyColors, so these colours survive later activity starts.
        themeApplied = true;
    }

    /** Drops applied colours: back to the colours of the app's own light or dark scheme. */
    public void reset(Context context) {
        themeApplied = false;
        // Same mapping as applyNightMode: 2 follows the system's day mode, 0 is light and 1 is
        // dark.
        boolean isLightAppMode = (appTheme == 2) ?
                isSystemLightMode(context.getApplicationContext()) : (appTheme == 0);
        applyColors(context, isLightAppMode);
    }

    public void applyToActivity(AppCompatActivity activity) {
        // Must run first: its return value decides which theme variant setTheme receives.
        boolean isLightTheme = applyNightMode(activity);
        activity.setTheme(app.resources.ThemeHelper.getSystemThemeVariant(activity, isLightTheme));
        app.resources.ThemeHelper.applyThemeDecorations(activity);
        // Colours taken from a theme pack or the system colour broadcast stay while applied.
        if (!themeApplied) {
            applyColors(activity, isLightTheme);
        }
    }

    public boolean applyNightMode(AppCompatActivity activity) {
        int appDarkThemeMode = appTheme;
        boolean isLightAppMode = (appDarkThemeMode == 2) ?
                isSystemLightMode(activity.getApplicationContext()) : (appDarkThemeMode == 0);
        int targetMode = isLightAppMode ? AppCompatDelegate.MODE_NIGHT_NO : AppCompatDelegate.MODE_NIGHT_YES;
        // The default night mode applies to every AppCompat activity in the process, not only this
        // one.
        AppCompatDelegate.setDefaultNightMode(targetMode);
        // Always equals isLightAppMode; e.g. appTheme 1 gives MODE_NIGHT_YES and returns false.
        boolean isLightTheme = (targetMode == AppCompatDelegate.MODE_NIGHT_NO);
        return isLightTheme;
    }
}
