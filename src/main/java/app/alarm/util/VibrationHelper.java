/*
 * Plays short haptic feedback through a lazily created singleton that holds the system Vibrator, a
 * HapticHelper and shared AudioAttributes. Both public methods return at once when the system
 * haptic-feedback setting is off. Otherwise they pick one of three paths: a fixed haptic id when
 * the vibration-library feature or HapticHelper is available, DEFAULT_HAPTIC_ID when the
 * touch-sense feature is present, or a plain one-shot vibration. Feature lookups are cached in
 * static strings after the first query.
 */
package app.alarm.util;

import android.content.Context;
import android.media.AudioAttributes;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import m1.HapticHelper;

public class VibrationHelper {

	private static final String TAG = DeviceUtil.logPrefix
			+ "VibrationHelper";

	/**
	 * Created on the first getInstance call and reused afterwards, so the Context given on that
	 * call is the one the constructor uses.
	 */
	private static VibrationHelper instance = null;

	/**
	 * An empty string means "not yet queried"; the stored result is read with
	 * Boolean.parseBoolean, so anything other than "true" counts as false.
	 */
	private static String hasAsusVibrationLibCache = "";
	private static String supportsTouchSenseCache = "";
	private static int DEFAULT_HAPTIC_ID = 10005;

	private HapticHelper hapticHelper;
	private Vibrator vibrator;
	private AudioAttributes audioAttributes = null;

	private VibrationHelper(Context context) {
		vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
		hapticHelper = new HapticHelper(context);
	}

	public static VibrationHelper getInstance(Context context) {
		if (instance == null) {
			instance = new VibrationHelper(context);
		}
		return instance;
	}

	private static boolean hasAsusVibrationLib(Context context) {
		if (TextUtils.isEmpty(hasAsusVibrationLibCache)) {
			hasAsusVibrationLibCache = DeviceUtil.hasSystemFeature2(context, "asus.vibration.lib");
			if (DeviceUtil.debug)
				Log.d(TAG, "hasAsusVibrationLib: " + hasAsusVibrationLibCache);
		}
		return Boolean.parseBoolean(hasAsusVibrationLibCache);
	}

	private boolean isVibrationSettingEnabled(Context context) {
		boolean isVibrationEnabled = Settings.System.getInt(context.getContentResolver(),
				Settings.System.HAPTIC_FEEDBACK_ENABLED, 0) == 1;
		if (DeviceUtil.debug)
			Log.d(TAG, "isSettingVibrationEnabled: " + isVibrationEnabled);
		return isVibrationEnabled;
	}

	private boolean canVibrate(Context context) {
		// Recreated if null, so the availability check always has a helper.
		if (hapticHelper == null) hapticHelper = new HapticHelper(context);
		return hasAsusVibrationLib(context) || hapticHelper.isAvailable();
	}

	private static boolean isSupportTouchSense(Context context) {
		if (TextUtils.isEmpty(supportsTouchSenseCache)) {
			supportsTouchSenseCache = DeviceUtil.hasSystemFeature2(context, "asus.hardware.touchsense");
			if (DeviceUtil.debug)
				Log.d(TAG, "isSupportTouchSense: " + supportsTouchSenseCache);
		}
		return Boolean.parseBoolean(supportsTouchSenseCache);
	}

	private void performTouchSenseFeedback2(Context context, int durationMs, int hapticId) {
		if (vibrator == null) {
			vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
		}

		try {
			// hapticId is passed as the amplitude argument of createOneShot; failures are logged
			// rather than thrown.
			vibrator.vibrate(VibrationEffect.createOneShot(durationMs, hapticId), audioAttributes);
			Log.d(TAG, "performTouchSenseFeedback(), hapticId = " + hapticId);
		} catch (Exception e) {
			Log.e(TAG, "performTouchSenseFeedback() error due to: " + e.getMessage());
		}
	}

	public void performDefaultFeedback(Context context) {
		boolean isVibrationIntensitySettingEnabled = isVibrationSettingEnabled(context);
		if (!isVibrationIntensitySettingEnabled) return;
		if (canVibrate(context)) {
			// Attributes are built once and reused by later calls; the plain fallback path does
			// not build them, so it passes whatever was set before, possibly null.
			if (audioAttributes == null) {
				audioAttributes = new AudioAttributes.Builder().setUsage(9528).build();
			}
			performTouchSenseFeedback2(context, 0, 90007);
		} else {
			if (isSupportTouchSense(context)) {
				if (audioAttributes == null) {
					audioAttributes = new AudioAttributes.Builder().setUsage(9528).build();
				}
				performTouchSenseFeedback2(context, 0, DEFAULT_HAPTIC_ID);
			} else {
				// 20 ms at amplitude -1, which is VibrationEffect.DEFAULT_AMPLITUDE.
				performTouchSenseFeedback2(context, 20, -1); // Default feedback
			}
		}
	}

	/**
	 * Same as performDefaultFeedback except that the plain fallback uses the caller's duration and
	 * amplitude instead of 20 ms at the default amplitude.
	 */
	public void performFeedback(Context context, int threePressDuration, int threePressAmplitude) {
		boolean isVibrationIntensitySettingEnabled = isVibrationSettingEnabled(context);
		if (!isVibrationIntensitySettingEnabled) return;
		if (canVibrate(context)) {
			if (audioAttributes == null) {
				audioAttributes = new AudioAttributes.Builder().setUsage(9528).build();
			}
			performTouchSenseFeedback2(context, 0, 90007);
		} else {
			if (isSupportTouchSense(context)) {
				if (audioAttributes == null) {
					audioAttributes = new AudioAttributes.Builder().setUsage(9528).build();
				}
				performTouchSenseFeedback2(context, 0, DEFAULT_HAPTIC_ID);
			} else {
				performTouchSenseFeedback2(context, threePressDuration, threePressAmplitude); // Default feedback
			}
		}
	}
}
