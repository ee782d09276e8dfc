// Stand-in for androidx.appcompat's AppCompatDelegate: records the app-wide night mode that the app's theme
// helper chose; the helper itself sets each activity's light or dark theme.
package androidx.appcompat.app;

public class AppCompatDelegate {
    public static final int MODE_NIGHT_NO = 1;
    public static final int MODE_NIGHT_YES = 2;
    private static int defaultNightMode = -1;

    public static void setDefaultNightMode(int mode) {
        defaultNightMode = mode;
    }
}
