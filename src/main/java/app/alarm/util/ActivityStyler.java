/*
 * Applies per-activity window styling through one entry point, applyActivityStyle, choosing
 * treatments by comparing the activity's simple class name with fixed name lists. Theme overlays
 * go on first, then the decor background, then the bar appearance through ThemeHelper, then a
 * landscape fullscreen and immersive toggle. The toggle runs once right away and once more after
 * the next layout pass. Only the alarm and timer alert screens skip the background color and get
 * non-light bars. The search-view names only add an action bar size overlay, and the weather
 * browser gets an edge-to-edge opt-out overlay.
 */
package app.alarm.util;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.View;
import android.view.WindowManager;

import com.teltario.deskclock.R;
import com.teltario.deskclock.weather.WeatherBrowerActivity;

import java.util.Arrays;

import app.resources.ThemeHelper;

public abstract class ActivityStyler {

    /**
     * Matched against getSimpleName(), so only a class whose simple name is exactly one of these
     * strings matches; a subclass with another simple name does not.
     */
    private static final String[] alarmTimerFullScreenNames = {
        "AlarmAlertFullScreen",
        "TimerAlertFullScreen",
    };

    public static final String[] fullScreenAndMainActivityNames = {
        "AlarmAlertFullScreen",
        "TimerAlertFullScreen",
        "DeskClock",
        "CitiesActivity",
    };

    private static final String[] searchViewActivityNames = {
        "CitiesActivity",
        "ClockRingtonePicker",
    };

    private static boolean isSearchViewActivity(Activity activity) {
        return Arrays.asList(searchViewActivityNames).contains(activity.getClass().getSimpleName());
    }

    private static boolean isFullScreenActivity(Activity activity) {
        return Arrays.asList(alarmTimerFullScreenNames).contains(activity.getClass().getSimpleName());
    }

    private static void applyThemeStyles(Activity activity) {
        // applyStyle with force true overwrites attributes already in the theme, so for any
        // attribute both styles set, the search-view overlay applied next wins.
        activity.getTheme().applyStyle(R.style.DeskClockActionBarStyle, true);
        if (isSearchViewActivity(activity)) {
            activity.getTheme().applyStyle(R.style.ActionBarSizeWithSearchViewStyle, true);
        }
    }

    public static void applyActivityStyle(Activity activity) {
        // The opt-out overlay is applied before the action bar overlays, so those two can still
        // override attributes it sets.
        applyOptOutStyle(activity);
        applyThemeStyles(activity);
        applyBackgroundColor(activity);
        applyNavBarStyle(activity);
        applyStatusBarStyle(activity);
        updateLandscapeImmersive(activity);
        // re-apply the landscape immersive mode once after the next layout
        if (activity.getWindow() == null ||  activity.getWindow().getDecorView() == null) {
            return;
        }
        activity.getWindow().getDecorView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                    int oldLeft, int oldTop, int oldRight, int oldBottom) {
                updateLandscapeImmersive(activity);
                // Removing the listener after its first callback makes this one-shot; without it
                // every later layout would re-run the immersive update.
                activity.getWindow().getDecorView().removeOnLayoutChangeListener(this);
            }
        });
    }

    public static void updateLandscapeImmersive(Activity activity) {
        boolean isActivityLandScape = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // Fullscreen applies only in landscape outside multi-window mode. Every other case clears
        // both the window flag and the two system UI bits, so calling this again after a rotation
        // or after leaving multi-window reverts the state.
        if (isActivityLandScape && !activity.isInMultiWindowMode()) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            View v = activity.getWindow().getDecorView();
            // The bits are OR-ed into, or masked out of, the current visibility, so other flags
            // already set on the decor view are kept.
            v.setSystemUiVisibility(v.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            View v = activity.getWindow().getDecorView();
            v.setSystemUiVisibility(v.getSystemUiVisibility() & ~(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE));
        }
    }

    private static void applyStatusBarStyle(Activity activity) {
        // Works on the navigation bar: alert screens get a non-light navigation bar, and all
        // others get ThemeHelper's standard navigation bar setup.
        if (isFullScreenActivity(activity)) {
            ThemeHelper.setNavigationBarLight(activity, false);
        } else {
            ThemeHelper.setupNavigationBar(activity);
        }
    }

    /**
     * Opts the weather browser activity out of the edge-to-edge display.
     */
    private static void applyOptOutStyle(Activity activity) {
        if (activity instanceof WeatherBrowerActivity) {
            (activity).getTheme().applyStyle(R.style.OptOutEdgeToEdgeStyle, true);
        }
    }

    private static void applyNavBarStyle(Activity activity) {
        // Works on the status bar: alert screens get a non-light status bar, and all others get
        // the default status bar.
        if (isFullScreenActivity(activity)) {
            ThemeHelper.setLightStatusBar(activity, false);
        } else {
            ThemeHelper.setStatusBarDefault(activity);
        }
    }

    private static void applyBackgroundColor(Activity activity) {
        // Alert screens keep the background from their theme; every other activity gets the shared
        // background color on its decor view.
        if (!isFullScreenActivity(activity)) {
            activity.getWindow().getDecorView().setBackgroundColor(app.theme.ThemeHelper.getBackgroundColor());
        }
    }

}
