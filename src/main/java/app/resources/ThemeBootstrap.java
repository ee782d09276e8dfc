/*
 * Exposes theme initialization by delegating to ThemeInitializer with the given context.
 */
package app.resources;

import android.content.Context;

import app.asus.util.ThemeInitializer;

public abstract class ThemeBootstrap {
    public static void initTheme(Context context) {
        ThemeInitializer.initialize(context);
    }
}
