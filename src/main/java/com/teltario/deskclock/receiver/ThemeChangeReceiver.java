/*
 * Listens for three theme broadcasts and pushes either a set of theme colors or a reset into
 * ThemeHelper. Only the theme-app change carries data: its extras locate a theme through
 * AsusThemeSettings, and applyTheme reads that theme's resources. Every missing piece along that
 * path ends in resetTheme, whether it is the module list, the file path, the resources or any of
 * five resource ids. The other two actions always reset. The ThemeHelper is fetched lazily and
 * kept in themeColors for later calls on the same receiver instance.
 */
package com.teltario.deskclock.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;

import app.theme.ThemeHelper;
import app.alarm.util.DeviceUtil;
import com.teltario.theme.AsusThemeSettings;

import java.util.List;

public class ThemeChangeReceiver extends BroadcastReceiver {
    private final String TAG = DeviceUtil.logPrefix + "ThemeChangeReceiver";

    private final String ACTION_THEME_CHANGE = "asus.intent.action.THEME_CHANGE";
    private final String ACTION_THEMEAPP_CHANGE = "com.teltario.themeapp.THEME_CHANGE";

    private final String ACTION_THEMEAPP_CHANGE_DIY = "com.teltario.themeapp.THEME_CHANGE_DIY";

    private final String KEY_THEME_COLOR = "asus_clock_theme_color";
    private final String KEY_HIGHLIGHT_COLOR = "asus_clock_highlight_color";
    private final String KEY_TEXT_COLOR = "asus_clock_text_color";
    private final String KEY_BACKGROUND_COLOR = "asus_clock_background_color";
    private final String KEY_LIGHT_STATUS_BAR = "asus_clock_light_status_bar";

    /**
     * Filled on first use by applyTheme or resetTheme, and null until then.
     */
    private ThemeHelper themeColors = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            String action;
            AsusThemeSettings asusThemeSettings;

            asusThemeSettings= AsusThemeSettings.getInstance(context);
            action = intent.getAction();
            if(DeviceUtil.debug) Log.d(TAG, "onReceive " + action);
            // theme change
            if (ACTION_THEME_CHANGE.equals(action)) {
                resetTheme(context);
            }
            // themeApp change
            else if (ACTION_THEMEAPP_CHANGE.equals(action)){

                List<String> moduleList = intent.getStringArrayListExtra(
                        "com.teltario.themeapp.extra.MODULES");
                // Only a null list is treated as an error. Its contents are not inspected, so an
                // empty list still goes on to the theme lookup.
                if (moduleList == null){
                    Log.e(TAG, "onReceive, moduleList is null");
                    resetTheme(context);
                } else {

                    String packageName = intent.getStringExtra(
                            "com.teltario.themeapp.extra.PACKAGE_NAME");
                    // The theme is located from the PACKAGE_NAME and PUBLIC_KEY extras. A null or
                    // empty path makes the receiver restore the defaults instead of reading
                    // resources.
                    String currentFileName = asusThemeSettings.getThemeFilePath(packageName,
                            intent.getStringExtra("com.teltario.themeapp.extra.PUBLIC_KEY"));
                    if (!TextUtils.isEmpty(currentFileName)) {
                        applyResourceTheme(context, asusThemeSettings.getThemeResources());
                    } else {
                        Log.e(TAG, "onReceive, filePath is null or empty");
                        resetTheme(context);
                    }
                }
            }
            // DIY theme change
            else if (ACTION_THEMEAPP_CHANGE_DIY.equals(action)) {
                resetTheme(context);
            }
        }
    }

    private void applyResourceTheme(Context context, Resources themeResources) {
        // Resource names are resolved under this app's own package name inside the theme's
        // Resources.
        applyTheme(context, themeResources, context.getPackageName());
    }

    private void applyTheme(Context context, Resources themeResource, String packageName) {
        if (DeviceUtil.debug) Log.d(TAG, "applyTheme " + packageName + ", " + themeResource);

        if (themeResource == null) {
            resetTheme(context);
        } else {
            // getIdentifier returns 0 for a name the theme does not define. The values below are
            // resource ids, not colors yet.
            final int themeColor = themeResource.getIdentifier(KEY_THEME_COLOR, "color", packageName);
            final int highlightColor = themeResource.getIdentifier(KEY_HIGHLIGHT_COLOR, "color", packageName);
            final int textColor = themeResource.getIdentifier(KEY_TEXT_COLOR, "color", packageName);
            final int backgroundColor = themeResource.getIdentifier(KEY_BACKGROUND_COLOR, "color", packageName);
            final int lightStatusBar = themeResource.getIdentifier(KEY_LIGHT_STATUS_BAR, "bool", packageName);

            if (themeColors == null) {
                themeColors = ThemeHelper.getInstance(context);
            }

            // All five entries are required. For example, a theme that defines the four colors but
            // not the asus_clock_light_status_bar bool gives lightStatusBar == 0, which resets the
            // whole theme rather than applying part of it.
            if (themeColor == 0 || highlightColor == 0 || textColor == 0 || backgroundColor == 0 || lightStatusBar == 0) {
                resetTheme(context);
            } else {
                // Colors are read only after every id is known to be non-zero, so getColor and
                // getBoolean never receive an id of 0 here.
                themeColors.setColors(themeResource.getColor(themeColor),
                        themeResource.getColor(highlightColor),
                        themeResource.getColor(textColor),
                        themeResource.getColor(backgroundColor),
                        themeResource.getBoolean(lightStatusBar));
            }
        }
    }

    private void resetTheme(Context context) {
        if(DeviceUtil.debug) Log.d(TAG, "reset");
        if (themeColors == null) {
            themeColors = ThemeHelper.getInstance(context);
        }
        themeColors.reset(context);
    }
}
