/*
 * Static helpers that check whether vibration-library and touch-sense support are reported, read
 * the system haptic-feedback setting, and send a one-shot vibration carrying a haptic ID. Both
 * support checks read a named property through ThemeRefresher.getProperty and keep the result in a
 * static field that is passed back on the next call.
 */
package app.asus.util;

import android.content.Context;
import android.media.AudioAttributes;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;

public abstract class VibrationHelper {
    private static final String TAG = "i";
    private static String asusVibrationLibValue = "";
    private static String touchSenseValue = "";

    protected static boolean hasAsusVibrationLib(Context context) {
        final String asusVibrationLibName = "asus.vibration.lib";
        // Boolean.parseBoolean is true only for true in any letter case, so an empty or absent
        // value counts as unsupported.
        asusVibrationLibValue = ThemeRefresher.getProperty(context, asusVibrationLibValue, asusVibrationLibName);

        Log.d(TAG, "hasAsusVibrationLib() " + asusVibrationLibValue);
        return Boolean.parseBoolean(asusVibrationLibValue);
    }

    protected static boolean isHapticFeedbackEnabled(Context context) {
        // True only when the setting is exactly 1; an absent setting defaults to 0.
        return Settings.System.getInt(context.getContentResolver(),
                Settings.System.HAPTIC_FEEDBACK_ENABLED, 0) == 1;
    }

    protected static boolean isVibrationLibSupported(Context context) {
        return hasAsusVibrationLib(context);
    }

    protected static boolean isSupportTouchSense(Context context) {
        final String touchSenseName = "asus.hardware.touchsense";
        touchSenseValue = ThemeRefresher.getProperty(context, touchSenseValue, touchSenseName);

        Log.d(TAG, "isSupportTouchSense() " + touchSenseValue);
        return Boolean.parseBoolean(touchSenseValue);
    }

    protected static void performTouchSenseFeedback(int hapticId, Context context) {
        try {
            // Non-standard audio usage value expected by the touch-sense vibrator
            AudioAttributes attributes = new AudioAttributes.Builder()
                .setUsage(9528)
                .build();
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            // hapticId is passed as the amplitude of a zero-length one-shot effect.
            VibrationEffect effect = VibrationEffect.createOneShot(0L, hapticId);

            vibrator.vibrate(effect, attributes);
            Log.d(TAG, "performTouchSenseFeedback(), hapticId = " + hapticId);
        } catch (Exception e) {
            Log.d(TAG, "performTouchSenseFeedback() error due to: " + e.getMessage());
        }
    }
}
