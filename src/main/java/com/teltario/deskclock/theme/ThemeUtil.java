package com.teltario.deskclock.theme;

import android.content.Context;

import com.teltario.deskclock.PrefsUtil;

import app.theme.ThemeHelper;

/** Applies the colours of the system colour broadcast, when the app follows the system scheme. */
public final class ThemeUtil {

    private ThemeUtil() {
    }

    /** System colours are not taken while the user has chosen a fixed light or dark scheme ("app_theme" 0 or 1). */
    public static boolean isDisabled(Context context) {
        String appTheme = PrefsUtil.getDefaultSharedPreferences(context).getString("app_theme", "2");
        return "0".equals(appTheme) || "1".equals(appTheme);
    }

    public static void applyTheme(Context context, int themeColor, int highlightColor, int textColor,
            int backgroundColor, boolean light) {
        ThemeHelper.getInstance(context).setColors(themeColor, highlightColor, textColor, backgroundColor, light);
    }
}
