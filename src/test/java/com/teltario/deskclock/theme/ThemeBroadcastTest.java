/*
 * Sends theme broadcasts to the app and checks the shared ThemeHelper instance. A system-colour
 * broadcast applies its colours unless the app_theme preference fixes a scheme, a theme-change
 * broadcast resets them, and a theme-app change applies an installed package's colours only if all
 * five resource names resolve. send idles the main looper after broadcasting so receivers have run
 * before assertions. installTheme registers a package together with a Resources subclass in
 * ShadowPackageManager.resources, keyed by package name, which the app's theme lookup reads.
 */
package com.teltario.deskclock.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.os.Looper;

import com.teltario.deskclock.PrefsUtil;
import com.teltario.deskclock.more.AboutActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.HashMap;
import java.util.Map;

import app.theme.ThemeHelper;

@RunWith(RobolectricTestRunner.class)
public class ThemeBroadcastTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Clears the instance before each test, so colours applied in one test do not carry into
        // the next.
        ThemeHelper.clearInstance();
    }

    private void send(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent systemColours() {
        // Colours are ARGB ints; the test later expects the theme colour and the text colour back
        // unchanged.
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
        // a screen opened afterwards keeps them
        Robolectric.buildActivity(AboutActivity.class).setup();
        assertTrue(colours.isThemeApplied());
        assertEquals(0xFF112233, colours.getThemeColor());
        assertEquals(0xFF000000, ThemeHelper.getTextColor());

        send(new Intent("asus.intent.action.THEME_CHANGE"));
        assertFalse(colours.isThemeApplied());
        assertTrue(colours.getThemeColor() != 0xFF112233);

        // a theme app change naming no installed theme resets as well
        send(systemColours());
        // The named package is not installed, so the change cannot supply colours and the theme is
        // reset.
        send(new Intent("com.teltario.themeapp.THEME_CHANGE")
                .putStringArrayListExtra("com.teltario.themeapp.extra.MODULES", new java.util.ArrayList<>())
                .putExtra("com.teltario.themeapp.extra.PACKAGE_NAME", "com.example.nosuchtheme"));
        assertFalse(colours.isThemeApplied());
    }

    @Test
    public void systemColoursAreIgnoredWhileAFixedSchemeIsChosen() {
        // The preference is stored as the string "1", and committed so the receiver sees it.
        PrefsUtil.getDefaultSharedPreferences(app).edit().putString("app_theme", "1").commit();
        send(systemColours());
        assertFalse(ThemeHelper.getInstance(app).isThemeApplied());
    }

    /** An installed theme package whose resources hold the clock's colours ({@code complete}) or lack one. */
    private void installTheme(String pkg, boolean complete) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.sourceDir = "/data/app/" + pkg + "/base.apk";
        shadowOf(app.getPackageManager()).installPackage(info);
        Map<String, Integer> ids = new HashMap<>();
        // Identifiers 1 to 4 cover the four colours; 5, the light status bar flag, is added only
        // for a complete theme.
        ids.put("asus_clock_theme_color", 1);
        ids.put("asus_clock_highlight_color", 2);
        ids.put("asus_clock_text_color", 3);
        ids.put("asus_clock_background_color", 4);
        if (complete) {
            ids.put("asus_clock_light_status_bar", 5);
        }
        ShadowPackageManager.resources.put(pkg, new Resources(app.getAssets(),
                app.getResources().getDisplayMetrics(), app.getResources().getConfiguration()) {
            @Override
            public int getIdentifier(String name, String type, String defPackage) {
                // A name resolves only when looked up with the app's own package as defPackage;
                // anything else returns 0, which getIdentifier uses for "not found".
                return app.getPackageName().equals(defPackage) && ids.containsKey(name) ? ids.get(name) : 0;
            }

            @Override
            public int getColor(int id) {
                // Colours are derived from the id with alpha forced to opaque: id 1 gives
                // 0xFF111111, id 2 gives 0xFF222222, up to 0xFF444444 for id 4.
                return 0xFF000000 | id * 0x111111;
            }

            @Override
            public boolean getBoolean(int id) {
                // Every boolean resource reads false, including the light status bar flag.
                return false;
            }
        });
    }

    private static Intent themeApp(String pkg) {
        return new Intent("com.teltario.themeapp.THEME_CHANGE")
                .putStringArrayListExtra("com.teltario.themeapp.extra.MODULES", new java.util.ArrayList<>())
                .putExtra("com.teltario.themeapp.extra.PACKAGE_NAME", pkg);
    }

    @Test
    public void anInstalledThemesColoursApplyOnlyWhenItHasAllOfThem() {
        ThemeHelper colours = ThemeHelper.getInstance(app);
        installTheme("com.example.fulltheme", true);
        send(themeApp("com.example.fulltheme"));
        assertTrue(colours.isThemeApplied());
        // 0xFF111111 comes from identifier 1 through the getColor override.
        assertEquals(0xFF111111, colours.getThemeColor());
        assertFalse(colours.isLightTheme());
        // a reset goes back to the app's own scheme, light here
        send(new Intent("asus.intent.action.THEME_CHANGE"));
        // After the reset the app's own scheme applies again, which is light here.
        assertTrue(colours.isLightTheme());

        installTheme("com.example.parttheme", false);
        send(themeApp("com.example.parttheme"));
        // The partial theme lacks the light status bar name, its lookup returns 0 and nothing is
        // applied.
        assertFalse(colours.isThemeApplied());
    }
}
