package app.asus.util;

import android.content.Context;

import app.resources.ThemeHelper;

/** Device feature lookups with a cache, and the refresh of a screen's cutout style. */
public final class ThemeRefresher {

    private ThemeRefresher() {
    }

    /** Re-applies the display-cutout mode to the screen that the context belongs to. */
    public static void refresh(Context context) {
        ThemeHelper.applyCutoutMode(context);
    }

    /** "true"/"false" for the system feature; a filled cache ("" means not yet asked) is returned as it is. */
    public static String getProperty(Context context, String cached, String feature) {
        if (cached.equals("")) {
            return String.valueOf(context.getPackageManager().hasSystemFeature(feature));
        }
        return cached;
    }
}
