package library;

import android.content.Context;

import app.resources.ThemeBootstrap;

/**
 * Sets up the UI resource library before any screen opens.
 */
public abstract class LibraryInitializer {
    public static void init(Context context) {
        ThemeBootstrap.initTheme(context);
    }
}
