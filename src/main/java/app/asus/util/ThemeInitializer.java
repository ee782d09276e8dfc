package app.asus.util;

import android.content.Context;

import app.theme.ThemeHelper;

/**
 * Loads the stored colour-scheme choice once at start-up, before any screen asks for it.
 */
public abstract class ThemeInitializer {
    public static void initialize(Context context) {
        ThemeHelper.getInstance(context.getApplicationContext());
    }
}
