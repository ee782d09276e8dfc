package com.teltario.deskclock.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.teltario.deskclock.PrefsUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.theme.ThemeHelper;

@RunWith(RobolectricTestRunner.class)
public class ThemeBroadcastTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        ThemeHelper.clearInstance();
    }

    private void send(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent systemColours() {
        return new Intent("com.teltario.settings.SYSTEM_COLOR_CHANGE").putExtra("system_color", 2)
                .putExtra("theme_color", 0xFF112233).putExtra("theme_highlight_color", 0xFF445566)
                .putExtra("theme_text_color", 0xFF000000).putExtra("theme_background_color", 0xFFFFFFFF);
    }

    @Test
    public void systemColoursApplyAndAThemeChangeResetsThem() {
        ThemeHelper colours = ThemeHelper.getInstance(app);
        send(systemColours());
        assertTrue(colours.isThemeApplied());
        assertEquals(0xFF112233, colours.getThemeColor());

        send(new Intent("asus.intent.action.THEME_CHANGE"));
        assertFalse(colours.isThemeApplied());
        assertTrue(colours.getThemeColor() != 0xFF112233);

        // a theme app change naming no installed theme resets as well
        send(systemColours());
        send(new Intent("com.teltario.themeapp.THEME_CHANGE")
                .putStringArrayListExtra("com.teltario.themeapp.extra.MODULES", new java.util.ArrayList<>())
                .putExtra("com.teltario.themeapp.extra.PACKAGE_NAME", "com.example.nosuchtheme"));
        assertFalse(colours.isThemeApplied());
    }

    @Test
    public void systemColoursAreIgnoredWhileAFixedSchemeIsChosen() {
        PrefsUtil.getDefaultSharedPreferences(app).edit().putString("app_theme", "1").commit();
        send(systemColours());
        assertFalse(ThemeHelper.getInstance(app).isThemeApplied());
    }
}
