/*
 * Hosts the clock app's settings screen: the activity builds a collapsing-toolbar frame and places
 * one tagged SettingsFragment in it, then forwards activity and permission results to that
 * fragment. The fragment loads the preference XML, hides preferences the device cannot use, and on
 * every resume rebinds itself as change listener, refreshes summaries from permissions and stored
 * values, and registers observers that it removes again on pause. Preference changes flow through
 * onPreferenceChange, which may reject a change, write the alarm volume, play a preview ringtone
 * or send refresh broadcasts, and then logs an analytics event. Stored-value changes reach
 * onSharedPreferenceChanged, and a Settings.Global observer feeds FragmentHandler.
 */
package com.teltario.deskclock;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceDialogFragmentCompat;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceScreen;
import androidx.preference.SeekBarPreference;
import androidx.preference.SwitchPreference;
import androidx.recyclerview.widget.RecyclerView;

import app.alarm.util.ClockObserver;
import app.alarm.util.DeviceUtil;
import app.alarm.util.NotificationPermissionHelper;
import app.alarm.util.PermissionCheckHelper;
import app.alarm.util.RingtoneUtils;
import app.resources.ThemeHelper;

import com.teltario.commonresx.widget.AsusResxAppBarLayout;
import com.teltario.deskclock.animation_icon.AnimationIconUtil;
import com.teltario.deskclock.more.AboutActivity;
import com.teltario.deskclock.more.DeskClockApplication;
import com.teltario.deskclock.weather.WeatherCache;
import com.teltario.deskclock.widget.preference.SnoozeLengthDialogFragment;
import com.teltario.deskclock.widget.preference.SnoozeLengthPreference;
import com.teltario.deskclock.widget.preference.SnoozeTimeDialogFragment;
import com.teltario.deskclock.widget.preference.SnoozeTimePreference;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import base.BaseActivity;
import analytics.Analytics;
import poweroff.PowerOffAlarmHelper;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;

public class SettingsActivity extends BaseActivity {
    /** Logs */
    private static final String TAG = DeviceUtil.logPrefix + "SettingsActivity";

    /**
     * Default auto-silence entry value as a string, matching the string entry values of the
     * auto_silence ListPreference; it is "3" when DeviceUtil.isNotRestrictedModel() holds,
     * otherwise "10".
     */
    public static final String DEFAULT_AUTO_SILENCE = DeviceUtil.isNotRestrictedModel() ? "3" : "10";
    /**
     * Selects which preference XML onCreatePreferences loads, settings_auto_silence_3 or settings;
     * it uses the same DeviceUtil test as DEFAULT_AUTO_SILENCE, so the two agree.
     */
    private static final boolean AUTO_SILENCE_3_ENABLED = DeviceUtil.isNotRestrictedModel();

    /** Fetch the content fragment that this activity is showing. */
    private SettingsActivity.SettingsFragment getSettingsFragment() {
        // Looks up the fragment by the tag that onCreate commits it under; after recreation this
        // returns the restored instance instead of a second copy.
        SettingsActivity.SettingsFragment fragment =
                (SettingsActivity.SettingsFragment) getSupportFragmentManager().findFragmentByTag("fragment_settings");
        // When no tagged fragment exists yet, a fresh, unattached fragment is returned; onCreate
        // relies on this to create the first one.
        return fragment == null ? new SettingsFragment() : fragment;
    }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
       super.onActivityResult(requestCode, resultCode, data);
       // Only the request code is passed on; the fragment acts on code 200 here, while code 4
       // reaches the fragment's own onActivityResult because the fragment started that request
       // itself.
       getSettingsFragment().handleActivityResult(requestCode);
   }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);

        // The fragment transaction in onCreate puts the fragment's root view into content_frame,
        // so child 0 is taken as that view and handed to the app bar layout.
        FrameLayout contentLayout = (FrameLayout) findViewById(R.id.content_frame);
        View contentView = contentLayout.getChildAt(0);
        AsusResxAppBarLayout appBarLayout = (AsusResxAppBarLayout) findViewById(R.id.app_bar_layout);
        appBarLayout.L(contentView);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (DeviceUtil.debug) {
            Log.d(TAG, "onCreate");
        }

        // The extra style must be applied to the theme before setContentView inflates the layout,
        // or the inflated preference views would not pick it up.
        if (DeviceUtil.isCnSku()) {
            getTheme().applyStyle(R.style.AsusResCnPreferenceStyle, true);
        }

        // The root is inflated without a parent and gets theme padding before becoming the content
        // view, so the padding is in place before the first layout pass.
        View baseView = View.inflate(this, R.layout.big_title_base_layout, null);
        ThemeHelper.applyActivityPadding(baseView);
        setContentView(baseView);

        CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) baseView.findViewById(R.id.collapsing_toolbar);
        // The title is set on both the collapsing layout and the toolbar, since each shows it in a
        // different collapse state.
        collapsingToolbarLayout.setTitle(getResources().getString(R.string.settings));

        Toolbar toolbar = (Toolbar) baseView.findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.settings));

        setSupportActionBar(toolbar);

        SettingsFragment settingFragment = getSettingsFragment();

        // replace() with the tag "fragment_settings" is what lets getSettingsFragment find this
        // same instance for later result forwarding.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, settingFragment, "fragment_settings").commit();
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent matters because onResume and onCreateAdapter read the highlight
        // key from getIntent(); without it a relaunch would keep the old extras.
        setIntent(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The fragment forwards the arrays to its location permission helper and then stores and
        // shows the resulting grant state.
        getSettingsFragment().handleRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Shows the settings belonging to the Clock app itself.
     */
    public static class SettingsFragment extends PreferenceFragmentCompat
            implements Preference.OnPreferenceChangeListener, SharedPreferences.OnSharedPreferenceChangeListener, AudioManager.OnAudioFocusChangeListener {
        /** Logs */
        private static final String TAG = DeviceUtil.logPrefix + "SettingsFragment";

        /**
         * Resolver that settingsObserver is registered with in onCreatePreferences and
         * unregistered from in onDestroy.
         */
        ContentResolver contentResolver;
        /**
         * Observer of Settings.Global, created with handler so its callbacks reach
         * FragmentHandler.
         */
        ClockObserver settingsObserver;
        /**
         * Created at field initialisation, so it is bound to the looper of the thread that
         * constructs the fragment.
         */
        FragmentHandler handler = new FragmentHandler(this);
        /**
         * Application context, set in onCreatePreferences; every method that reads it must run
         * after that.
         */
        private Context context;
        private Activity activity;
        private NotificationPermissionHelper notificationPermissions;
        private PermissionCheckHelper locationPermissions = null;
        private SharedPreferences preferences;
        private AudioManager audioManager;
        private Ringtone ringtone;
        private SwitchPreference locationPreference = null;
        /**
         * Passed to PreferenceAdapter in onCreateAdapter; it keeps its initial false value.
         */
        private boolean highlightPending = false;
        /**
         * Created in onCreateAdapter, which the preference framework runs before onResume, so
         * onResume can use it without a null check.
         */
        private PreferenceAdapter screenAdapter;
        protected AppBarLayout appBarLayout;

        /**
         * Keeps the volume seek bar in step with volume changes made outside this screen, such as
         * hardware keys. It is registered on Settings.System in onResume and removed in onPause,
         * so it only runs while the fragment is resumed.
         */
        private final ContentObserver volumeObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                SeekBarPreference alarmVolumePreference = (SeekBarPreference) findPreference("volume_panel");
                if (alarmVolumePreference != null) {
                    // The current alarm stream level is read back on each change, whatever setting
                    // triggered the notification, so the bar always shows the real volume.
                    alarmVolumePreference.setValue(audioManager.getStreamVolume(AudioManager.STREAM_ALARM));
                }
            }
        };

        // Hide the preferences of features that this device does not support.
        private void disableUnsupportedPreferences() {
            // The field is assigned here as well as in updatePreferenceStates, so it is non-null
            // early for handleActivityResult and handleRequestPermissionsResult.
            locationPreference = (SwitchPreference) findPreference("location_key");
            PreferenceGroup weatherSettings = (PreferenceGroup) findPreference("weather_settings");
            if (!WeatherCache.isWeatherAvailable()) {
                // Hide the weather settings when weather is not supported.
                if (locationPreference != null && weatherSettings != null) {
                    locationPreference.setVisible(false);
                    weatherSettings.setVisible(false);
                }
            }

            Preference alarmNotificationPreference = findPreference("alarm_notification_type");
            if (!DeviceUtil.isNotExcludedDevice() && alarmNotificationPreference != null) {
                alarmNotificationPreference.setVisible(false);
            }

            SwitchPreference poweroffAlarmPreference = (SwitchPreference) findPreference("power_off_alarm");
            if (!PowerOffAlarmHelper.isPowerOffAlarmSupported(context) && poweroffAlarmPreference != null) {
                poweroffAlarmPreference.setVisible(false);
            }

            Preference timerNotificationPreference = findPreference("timer_notification_type");
            if (!DeviceUtil.isNotExcludedDevice() && timerNotificationPreference != null) {
                timerNotificationPreference.setVisible(false);
            }

            Preference animationPreference = findPreference("animation_icon");
            if (!AnimationIconUtil.isAnimIconSupported(context) && animationPreference != null) {
                animationPreference.setVisible(false);
            }

            Preference ttsPreference = findPreference("pref_key_tts_settings");
            if (!DeviceUtil.isNotCn() && ttsPreference != null) {
                ttsPreference.setVisible(false);
            }

            Preference timerSettingPreference = findPreference("timer_setting");
            // The timer setting is hidden only when a Vibrator service exists and reports no
            // vibrator; a null service leaves it visible.
            Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null && !vibrator.hasVibrator() && timerSettingPreference != null) {
                timerSettingPreference.setVisible(false);
            }
        }

        private String getSnoozeDurationText(int resourceId ,int snoozeValue){
            // The value serves both as the plural quantity and as the format argument, so for 5
            // the plural form chosen for 5 is filled with "5".
            return getResources().getQuantityString(resourceId, snoozeValue, snoozeValue);
        }

        private void updateAppBarLayout() {
            // getView() and getListView() need an attached fragment with a created view, so the
            // highlight request is skipped until then.
            if (!isAdded()) {
                return;
            }

            if (screenAdapter != null) {
                screenAdapter.requestHighlight(getView(), getListView(), appBarLayout);
            }
        }

        /** Return true if DeskClock can use AudioManager to play ringtone normally.
         *  Otherwise return false.
         */
        private boolean checkAudioModeAvailable() {
            // The audio mode is read on each call, since a call can start or end while the screen
            // is open.
            int audioMode = ((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).getMode();
            if (DeviceUtil.debug) Log.d(TAG, "audioMode: " + audioMode);
            switch (audioMode) {
                case AudioManager.MODE_IN_CALL:
                case AudioManager.MODE_IN_COMMUNICATION:
                    // The toast is posted to the UI thread so this check can be made from any
                    // thread; the false result is returned at once without waiting for it.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String txt = getResources().getString(R.string.toast_audio_state_unavailable);
                            Toast.makeText(getContext(), txt, Toast.LENGTH_SHORT).show();
                        }
                    });
                    return false;
            }
            return true;
        }

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            // Returning false from this method rejects the new value, so the preference keeps its
            // old state and nothing is persisted; returning true lets the framework store it.
            String prefKey = preference.getKey();
            Log.d(TAG, "onPreferenceChange " + prefKey + ":" + newValue);

            // auto_silence is a ListPreference too, so it must be tested before the general
            // ListPreference branch, which would otherwise take it.
            if ("auto_silence".equals(preference.getKey())) {
                ListPreference listPref = (ListPreference) preference;
                String autoSnooze = (String) newValue;
                updateSnoozeSummary(listPref, autoSnooze);

                Preference snoozeTimePreference = findPreference("automatic_snooze_time");
                // "-1" is the auto-silence value that means never; with it the automatic snooze
                // time has no effect, so that preference is disabled.
                snoozeTimePreference.setEnabled(!"-1".equals(autoSnooze));
            } else if (preference instanceof ListPreference) {
                ListPreference listPref = (ListPreference) preference;
                String strValue = (String) newValue;
                // The summary shows the entry text at the index of the new value, e.g. the second
                // entry when the value matches the second entry value.
                int idx = listPref.findIndexOfValue(strValue);
                listPref.setSummary(listPref.getEntries()[idx]);

                if (prefKey.equals("app_theme")) {
                    // The theme is written here, before the framework persists the value, so
                    // onSharedPreferenceChanged can already notify the application's listeners.
                    preferences.edit().putString("app_theme", strValue).apply();
                }
            } else if ("location_key".equals(preference.getKey())) {
                boolean hasPermission = (Boolean) newValue;
                if (hasPermission) {
                    // The permission request completes later; if no location permission is granted
                    // yet, the switch change is rejected here. handleRequestPermissionsResult or
                    // handleActivityResult with code 200 checks it later once permission is
                    // granted.
                    locationPermissions.requestLocationPermission(null, false);
                    if (!locationPermissions.isAnyLocationGranted()) {
                        return false;
                    }
                }
                // Reached when the switch is turned off, or turned on with permission already
                // granted; world clock views are told to refresh either way.
                notifyHomeTimeZoneChanged();
            } else if ("upcoming_alarm".equals(preference.getKey())) {
                if (!notificationPermissions.areUpcomingNotificationsEnabled()) {
                    Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
                    // Request code 4 brings the user back to onActivityResult, which turns the
                    // switch on if notifications were enabled in the meantime.
                    startActivityForResult(intent, 4);

                    ((SwitchPreference) preference).setChecked(false);
                    return false;
                }
            } else if ("volume_panel".equals(preference.getKey())) {
                // Flag 0 sets the alarm stream volume without showing the system volume panel.
                audioManager.setStreamVolume(AudioManager.STREAM_ALARM, (int) newValue, 0);
                // The running preview is stopped first, then restarted, so the user hears the
                // newly chosen level.
                stopRingtone();
                playDefaultRingtone();
            }

            // Every change that is not rejected above reaches this call, including keys that
            // logPreferenceChange has no category for.
            logPreferenceChange(preference.getKey(), newValue);

            return true;
        }

        // Shows the custom dialogs of the snooze preferences.
        @Override
        public void onDisplayPreferenceDialog(Preference preference) {
            // Only the two snooze preference types get custom dialogs; every other dialog
            // preference falls through to the framework's default.
            PreferenceDialogFragmentCompat dialogFragment = null;
            if (preference instanceof SnoozeLengthPreference) {
                dialogFragment = SnoozeLengthDialogFragment.newInstance(preference.getKey());
            } else if (preference instanceof SnoozeTimePreference) {
                dialogFragment = SnoozeTimeDialogFragment.newInstance(preference.getKey());
            }

            if (dialogFragment != null) {
                // The target fragment lets the dialog reach back to this fragment and the
                // preference it was opened for.
                dialogFragment.setTargetFragment(this, 0);
                dialogFragment.show(getFragmentManager(),
                        "dialogpreference");
            } else {
                super.onDisplayPreferenceDialog(preference);
            }
        }

        private void refreshUpcomingAlarm() {
            // Runs off the main thread, started from onSharedPreferenceChanged.
            AlarmUtils.setNextAlert(context);
        }

        /**
         * Builds readable labels for auto_silence from its entry values. Every value except the
         * last is parsed as an integer and turned into a quantity string; the last is always
         * labelled as never, whatever its value. For values {"5", "10", "-1"} the labels are the
         * plural texts for 5 and 10 followed by the never text.
         */
        private void updateAutoSilenceSummaries() {
            ListPreference autoSilence = (ListPreference) findPreference("auto_silence");
            CharSequence[] entries = autoSilence.getEntryValues();
            CharSequence[] autoSilenceDurations = new CharSequence[entries.length];
            for (int i = 0; i < entries.length; i++) {
                if (i == entries.length - 1) {
                    autoSilenceDurations[i] = getResources().getString(R.string.auto_silence_never);
                } else {
                    autoSilenceDurations[i] = getSnoozeDurationText(R.plurals.snooze_duration, Integer.parseInt(String.valueOf(entries[i])));
                }
            }
            autoSilence.setEntries(autoSilenceDurations);
        }

        /**
         * Notify the WorldClock and WorldClockWidget fragment of home time zone change.
         */
        private void notifyHomeTimeZoneChanged() {
            // Refresh WorldClockFragment.
            Intent worldClockIntent = new Intent("com.teltario.deskclock.worldclock.update");
            worldClockIntent.putExtra("clock_timezone_change", true);
            activity.sendBroadcast(worldClockIntent);

            // Refresh WorldClockWidgetProvider.
            Handler timer = new Handler();
            // The widget broadcast is posted 100 ms after the first one on this thread's looper,
            // and is restricted to the app's own package.
            timer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent("com.teltario.deskclock.widget.city_updated");
                    intent.setPackage(activity.getPackageName());
                    intent.putExtra("clock_timezone_change", true);
                    activity.sendBroadcast(intent);
                }
            }, 100);

            if (DeviceUtil.debug) Log.i(TAG, "notifyHomeTimeZoneChanged");
        }

        /**
         * Plays the default ringtone, falling back to the bundled fallback ringtone if that fails.
         */
        private synchronized void playDefaultRingtone() {
            // During a phone or VoIP call no preview plays; checkAudioModeAvailable shows a toast
            // instead.
            if (!checkAudioModeAvailable()) {
                return;
            }

            // Synchronized with stopRingtone on the fragment, so a preview cannot be started and
            // stopped at the same time from two threads.
            try {
                Log.i(TAG, "play the default ringtone");
                ringtone = RingtoneManager.getRingtone(context, RingtoneUtils.DEFAULT_RINGTONE_URI);
                // Exceptions from loading or playing the default ringtone, including those thrown
                // inside playRingtone, land in the catch below.
                playRingtone();
            } catch (Exception ex) {
                Log.e(TAG, "Play the fallback ringtone. ", ex);

                Uri uri = new Uri.Builder().scheme(ContentResolver.SCHEME_ANDROID_RESOURCE).authority(activity.getPackageName()).path(String.valueOf(R.raw.fallbackring)).build();
                ringtone = RingtoneManager.getRingtone(context, uri);
                try {
                    playRingtone();
                } catch (Exception e) {
                    // A failure of the fallback as well is only logged, so a volume change never
                    // crashes the screen.
                    Log.e(TAG, "Failed to play fallback ringtone", e);
                }
            }
        }

        /**
         * Handle all required changes to a change in preferences.
         */
        private void updatePreferenceStates() {
            // Update the location checkbox according to the latest permission.
            locationPreference = (SwitchPreference) findPreference("location_key");
            if (locationPreference != null) {
                locationPreference.setOnPreferenceChangeListener(this);
                // Permission may have been revoked outside the app, so a checked switch without
                // any location grant is turned off.
                if (!locationPermissions.isAnyLocationGranted()) {
                    locationPreference.setChecked(false);
                }
            }

            final Preference weather = (SwitchPreference) findPreference("show_weather");
            if (weather != null) {
                weather.setOnPreferenceChangeListener(this);
            }

            final ListPreference temperature = (ListPreference) findPreference("weather_temperature_unit");
            if (temperature != null) {
                // A null value means no unit was ever stored; the context's default unit is
                // written first so the summary has an entry to show.
                if (temperature.getValue() == null) {
                    temperature.setValue(WeatherCache.getDefaultTemperatureUnit(context));
                }
                temperature.setSummary(temperature.getEntry());
                temperature.setOnPreferenceChangeListener(this);
            }

            final SeekBarPreference volume = (SeekBarPreference) findPreference("volume_panel");
            if (volume != null) {
                // The seek bar range is taken from the alarm stream's own limits before the value
                // is set, so the value always fits.
                volume.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM));
                volume.setMin(audioManager.getStreamMinVolume(AudioManager.STREAM_ALARM));
                volume.setValue(audioManager.getStreamVolume(AudioManager.STREAM_ALARM));
                volume.setOnPreferenceChangeListener(this);
            }

            final Preference alarmGently = (SwitchPreference) findPreference("alarm_volume_gently");
            if (alarmGently != null) {
                alarmGently.setOnPreferenceChangeListener(this);
            }

            final ListPreference volumeButtonPreference = (ListPreference) findPreference("volume_button_setting");
            if (volumeButtonPreference != null) {
                volumeButtonPreference.setSummary(volumeButtonPreference.getEntry());
                volumeButtonPreference.setOnPreferenceChangeListener(this);
            }

            Preference snoozeLengthPreference = (SnoozeLengthPreference) findPreference("snooze_duration");
            if (snoozeLengthPreference != null) {
                snoozeLengthPreference.setOnPreferenceChangeListener(this);
            }

            Preference autoSnoozePreference = (SnoozeTimePreference) findPreference("automatic_snooze_time");
            if (autoSnoozePreference != null) {
                autoSnoozePreference.setOnPreferenceChangeListener(this);
            }

            ListPreference autoSilencePreference = (ListPreference) findPreference("auto_silence");
            if (autoSilencePreference != null) {
                autoSilencePreference.setSummary(autoSilencePreference.getEntry());
                autoSilencePreference.setOnPreferenceChangeListener(this);

                if (autoSnoozePreference != null){
                    // Applies the same rule as onPreferenceChange: auto-silence "-1" (never)
                    // disables the automatic snooze time.
                    autoSnoozePreference.setEnabled(!"-1".equals(autoSilencePreference.getValue()));
                }
            }

            Preference alarmNotificationPreference = findPreference("alarm_notification_type");
            if (alarmNotificationPreference != null) {
                if (!notificationPermissions.isAlarmNotificationsEnabled()) {
                    alarmNotificationPreference.setSummary(R.string.summary_for_no_notif_pem);
                } else {
                    // Check current notification type.
                    boolean isHeadsUp = preferences.getInt("alarm_notification_type", 0) == 0;
                    alarmNotificationPreference.setSummary(isHeadsUp ? R.string.type_headsup : R.string.type_fullscreen);
                }
            }

            SwitchPreference poweroffAlarmPreference = (SwitchPreference) findPreference("power_off_alarm");
            if (poweroffAlarmPreference != null) {
                // The power-off alarm preference is re-enabled and given its standard summary on
                // every resume.
                poweroffAlarmPreference.setEnabled(true);
                poweroffAlarmPreference.setSummary(R.string.offline_alarm_summary);
                poweroffAlarmPreference.setOnPreferenceChangeListener(this);
            }

            SwitchPreference showUpcomingPreferece = (SwitchPreference) findPreference("upcoming_alarm");
            if (showUpcomingPreferece != null) {
                if (notificationPermissions.areUpcomingNotificationsEnabled()) {
                    showUpcomingPreferece.setSummary(R.string.upcoming_alarm_summary);
                } else {
                    showUpcomingPreferece.setSummary(R.string.summary_for_no_notif_pem);
                    // With upcoming-alarm notifications blocked, the switch is forced off so it
                    // never shows a state the app cannot deliver.
                    showUpcomingPreferece.setChecked(false);
                }
                showUpcomingPreferece.setOnPreferenceChangeListener(this);
            }

            updateTimerVibratePreference();

            Preference timerNotificationPreference = findPreference("timer_notification_type");
            if (timerNotificationPreference != null) {
                if (!notificationPermissions.areTimerNotificationsEnabled()) {
                    timerNotificationPreference.setSummary(getString(R.string.summary_for_no_notif_pem));
                } else {
                    boolean isHeadsUp = preferences.getInt("timer_notification_type", 0) == 0;
                    timerNotificationPreference.setSummary(isHeadsUp ? R.string.type_headsup : R.string.type_fullscreen);
                }
            }

            ListPreference appTheme = (ListPreference) findPreference("app_theme");
            if (appTheme != null) {
                appTheme.setSummary(appTheme.getEntry());
                appTheme.setOnPreferenceChangeListener(SettingsFragment.this);
            }

            Preference animationPreference = findPreference("animation_icon");
            if (animationPreference != null) {
                if (AnimationIconUtil.isAnimIconSupported(context)) {
                    animationPreference.setEnabled(true);
                    animationPreference.setOnPreferenceChangeListener(SettingsFragment.this);
                } else {
                    animationPreference.setEnabled(false);
                }
            }

            // World clock views are told to refresh on every resume as well, not only when the
            // location switch changes.
            notifyHomeTimeZoneChanged();
        }

        /**
         * Called from updatePreferenceStates and from FragmentHandler on message 1000; the isAdded
         * check covers messages that arrive after the fragment is detached.
         */
        private void updateTimerVibratePreference() {
            if (!isAdded()){
                return;
            }
            Preference timerVibratePreference = (SwitchPreference) findPreference("timerVibrate_checkbox");
            if(timerVibratePreference != null) {
                timerVibratePreference.setOnPreferenceChangeListener(SettingsFragment.this);
                // Reads the global "low_power" setting with 0 as default; only the value 1
                // disables timer vibration and shows the power mode tip.
                int low_power_mode = Settings.Global.getInt(activity.getContentResolver(), "low_power", 0);
                if (low_power_mode == 1) {
                    timerVibratePreference.setSummary(getString(R.string.power_mode_tip));
                    timerVibratePreference.setEnabled(false);
                }else {
                    timerVibratePreference.setSummary(getString(R.string.timer_vibrate_tip));
                    timerVibratePreference.setEnabled(true);
                }
            }
        }

        /**
         * The adapter is told about the pause through the list view, and only while the fragment
         * is attached.
         */
        private void notifyAdapterPaused() {
            if (!isAdded()) {
                return;
            }

            if (screenAdapter != null) {
                screenAdapter.onPause(getListView());
            }
        }

        /**
         * Only these five keys produce a click event; for any other key the category stays empty
         * and nothing is logged.
         */
        private void logPreferenceClick(String preferenceKey) {
            String category = "";
            switch (preferenceKey) {
                case "alarm_notification_type":
                    category = "[Settings] Alarm display";
                    break;
                case "timer_notification_type":
                    category = "[Settings] Timer display";
                    break;
                case "pref_key_about":
                    category = "[Settings] About";
                    break;
                case "key_system_setting":
                    category = "[Settings] Date & time";
                    break;
                case "pref_key_tts_settings":
                    category = "[Settings] Text-to-speech setting";
                    break;
            }

            // Log only when category which mapped to the key is not empty.
            if (!TextUtils.isEmpty(category)) {
                Analytics.logEvent("clicked", category);
            }
        }

        /**
         * Unlike click logging, an event is sent for every key; a key not listed here is logged
         * with an empty category.
         */
        private void logPreferenceChange(String preferenceKey, Object newValue) {
            String category = "";
            switch (preferenceKey) {
                case "location_key":
                    category = "[Settings] Get my location";
                    break;
                case "show_weather":
                    category = "[Settings] Show weather";
                    break;
                case "weather_temperature_unit":
                    // The temperature value is parsed as an integer and used as an index into the
                    // unit entries, so value "1" logs the second entry's text.
                    newValue = getResources().getStringArray(R.array.weather_unit_entries)[Integer.parseInt(newValue.toString())];
                    category = "[Settings] Temperature unit";
                    break;
                case "volume_panel":
                    category = "[Settings] Alarm volume";
                    break;
                case "alarm_volume_gently":
                    category = "[Settings] Ring gently";
                    break;
                case "volume_button_setting":
                    // Map entry value to corresponding string value.
                    int pos = Arrays.asList(getResources().getStringArray(R.array.volume_button_setting_values)).indexOf(newValue.toString());
                    final String[] volumeButtonItems = {"Snooze", "Dismiss", "Do nothing"};
                    newValue = volumeButtonItems[pos];
                    category = "[Settings] Volume buttons";
                    break;
                case "power_off_alarm":
                    category = "[Settings] Always-on alarm";
                    break;
                case "snooze_duration":
                    category = "[Settings] Snooze length";
                    break;
                case "automatic_snooze_time":
                    category = "[Settings] Auto snooze";
                    break;
                case "auto_silence":
                    category = "[Settings] Silence after";
                    break;
                case "upcoming_alarm":
                    category = "[Settings] Upcoming alarm";
                    break;
                case "timerVibrate_checkbox":
                    category = "[Settings] Timer vibrate";
                    break;
                case "app_theme":
                    // Map the entry value to color scheme string name.
                    final String[] themeItems = {"Light", "Dark", "As system"};
                    // Same mapping as for volume buttons: the position in app_theme_setting_values
                    // picks a fixed label, e.g. position 2 logs "As system".
                    int index = Arrays.asList(getResources().getStringArray(R.array.app_theme_setting_values)).indexOf(newValue.toString());
                    newValue = themeItems[index];
                    category = "[Settings] Color scheme";
                    break;
                case "animation_icon":
                    category = "[Settings] Animated app icon";
                    break;
            }
            Analytics.logEvent(newValue.toString(), category);
        }

        private void setupAboutPreference() {
            Preference aboutPreference = findPreference("pref_key_about");
            if (aboutPreference != null) {
                aboutPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        Intent intent = new Intent(context, AboutActivity.class);
                        // CLEAR_TOP with SINGLE_TOP reuses an About screen already on top of the
                        // task instead of stacking a second one.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                        startActivity(intent);

                        // Returning false means the click is not consumed, so the framework goes
                        // on to onPreferenceTreeClick, which logs the About click.
                        return false;
                    }
                });
            }
        }

        private void setupTtsPreference() {
            // Register a listener that will start the text-to-speech settings of this device.
            final Intent ttsSetttingsIntent = new Intent("com.android.settings.TTS_SETTINGS");
            ttsSetttingsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // Only activities matching with MATCH_DEFAULT_ONLY are counted, which are the ones
            // startActivity can resolve for this implicit intent.
            final List<ResolveInfo> resolveInfoList = getActivity().getPackageManager().queryIntentActivities(ttsSetttingsIntent, PackageManager.MATCH_DEFAULT_ONLY);
            final Preference ttsPreference = findPreference("pref_key_tts_settings");

            // The click listener is attached only when the preference exists, DeviceUtil.isNotCn()
            // holds and at least one settings activity handles the intent.
            if (ttsPreference != null && DeviceUtil.isNotCn() && resolveInfoList.size() > 0) {
                ttsPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        try {
                            // The catch covers the handler going away between the query above and
                            // the click.
                            startActivity(ttsSetttingsIntent);
                        } catch (ActivityNotFoundException e) {
                            Log.e(TAG, "setTtsSettings ActivityNotFoundException.");
                        }

                        // As with About, false passes the click on to onPreferenceTreeClick for
                        // logging.
                        return false;
                    }
                });
            }
        }

        /**
         * Expects ringtone to be set by the caller; it is called only from playDefaultRingtone,
         * which catches anything thrown here.
         */
        private void playRingtone() {
            final AudioManager audioManager = ((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE));
            // Transient focus asks other audio to pause or duck briefly; losing it again ends the
            // preview through onAudioFocusChange.
            audioManager.requestAudioFocus(this, AudioManager.STREAM_ALARM, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            // Focus is requested even when the alarm stream is muted, but playback starts only at
            // a non-zero alarm volume.
            if (audioManager.getStreamVolume(AudioManager.STREAM_ALARM) != 0) {
                AudioAttributes attrs = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_ALARM)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build();
                ringtone.setAudioAttributes(attrs);
                // Looping is off, so the preview plays once and stops by itself.
                ringtone.setLooping(false);
                ringtone.play();
            }
        }

        /**
         * The value is parsed as minutes; -1 shows the never text, any other number the plural
         * text, e.g. "10" gives the form chosen for 10.
         */
        private void updateSnoozeSummary(ListPreference listPref, String newValue) {
            int snoozeMinutes = Integer.parseInt(newValue);
            if (snoozeMinutes == -1) {
                listPref.setSummary(R.string.auto_silence_never);
            } else {
                listPref.setSummary(getSnoozeDurationText(R.plurals.snooze_duration, snoozeMinutes));
            }
        }

        public void handleActivityResult(int requestCode) {
            if (DeviceUtil.debug) Log.i(TAG, "onActivityResult, requestCode = " + requestCode);
            // Request code 200 is the only one acted on here; other codes reach this method but
            // change nothing.
            if (requestCode == 200) {
                // The switch is only ever turned on here, never off, and only when some location
                // permission is now granted.
                if (locationPermissions.isAnyLocationGranted() && locationPreference != null) {
                    locationPreference.setChecked(true);
                }
            }
        }

        public void handleRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (DeviceUtil.debug) Log.i(TAG, "onRequestPermissionsResult, requestCode = " + requestCode);
            // The helper gets the raw result first, so the grant check that follows reflects this
            // response.
            locationPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults);
            boolean hasLocationPermission = locationPermissions.isAnyLocationGranted();
            // The stored value follows the actual grant state whatever the request code,
            // overwriting a value the switch may have held.
            preferences.edit().putBoolean("location_key", hasLocationPermission).apply();
            if (locationPreference != null) {
                locationPreference.setChecked(hasLocationPermission);
                // The refresh broadcasts are sent only when the switch exists, since without it
                // the screen has no location setting to reflect.
                notifyHomeTimeZoneChanged();
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            Log.i(TAG, "onActivityResult, requestCode = " + requestCode);
            // Matches the request code used for upcoming_alarm in onPreferenceChange; the switch
            // is turned on only if the user enabled notifications meanwhile.
            if (requestCode == 4 && notificationPermissions.areUpcomingNotificationsEnabled()) {
                SwitchPreference showUpcomingPreferece = (SwitchPreference) findPreference("upcoming_alarm");
                showUpcomingPreferece.setChecked(true);
            }
        }

        @Override
        public void onAudioFocusChange(int focusChange) {
            // Only AUDIOFOCUS_GAIN is ignored; any other change, whether a transient, ducking or
            // permanent loss, stops the preview.
            switch (focusChange) {
                // Gaining focus is ignored here. Any loss of focus stops the preview.
                case AudioManager.AUDIOFOCUS_GAIN:
                    return;
            }
            stopRingtone();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = super.onCreateView(inflater, container, savedInstanceState);

            // Theme setup is applied to the root view before it is returned to the framework.
            ThemeHelper.setupPreferenceFragment(this, rootView);

            // The app bar belongs to the activity's layout, not to this fragment's view, so it is
            // looked up through the activity; updateAppBarLayout passes it on for highlighting.
            appBarLayout = (AppBarLayout) getActivity().findViewById(R.id.app_bar_layout);

            return rootView;
        }

        @Override
        public void onDestroy() {
            super.onDestroy();

            if (DeviceUtil.debug) Log.d(TAG, "onDestroy");
            // Pairs with the registration in onCreatePreferences; that observer stays registered
            // across pauses, unlike volumeObserver.
            contentResolver.unregisterContentObserver(settingsObserver);
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            switch (item.getItemId()) {
                // The toolbar's home button closes the whole activity; setHasOptionsMenu(true) in
                // onCreatePreferences is what routes this callback here.
                case android.R.id.home:
                    activity.finish();
                    return true;
                default:
                    return super.onOptionsItemSelected(item);
            }
        }

        @Override
        public void onPause() {
            // Undoes each registration made in onResume and stops any preview, so nothing plays or
            // updates while the screen is in the background.
            super.onPause();

            if (DeviceUtil.debug) Log.d(TAG, "onPause");
            preferences.unregisterOnSharedPreferenceChangeListener(this);
            stopRingtone();
            context.getContentResolver().unregisterContentObserver(volumeObserver);

            notifyAdapterPaused();
        }

        @Override
        public void onResume() {
            super.onResume();

            if (DeviceUtil.debug) Log.d(TAG, "onResume");
            // The listener is registered before updatePreferenceStates so the switch changes that
            // method makes are seen by onSharedPreferenceChanged.
            preferences.registerOnSharedPreferenceChangeListener(this);
            updatePreferenceStates();

            // The TTS and About listeners are attached again on every resume.
            setupTtsPreference();
            setupAboutPreference();

            // Register the volume change observer
            context.getContentResolver().registerContentObserver(
                    Settings.System.CONTENT_URI, true, volumeObserver);

            final Intent intent = requireActivity().getIntent();
            if (intent != null) {
                // The key in ":settings:fragment_args_key" names the preference to highlight; a
                // missing extra passes null.
                screenAdapter.setHighlightKey(
                        intent.getStringExtra(":settings:fragment_args_key"));
                updateAppBarLayout();
                // The extras are cleared after use so later resumes with the same intent do not
                // highlight the preference again.
                intent.replaceExtras(new Bundle());
            }
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
            Log.d(TAG, "onSharedPreferenceChanged " + key);
            if ("power_off_alarm".equals(key)) {
                // Fires for writes from any source, including this screen's own switches and
                // updatePreferenceStates.
                PowerOffAlarmHelper.updateSetting(context);
            } else if ("upcoming_alarm".equals(key)) {
                // Update next alarm
                new Thread(() -> refreshUpcomingAlarm()).start();
            } else if ("app_theme".equals(key)) {
                // Notify the application's listeners of the theme change.
                ((DeskClockApplication) getActivity().getApplication()).notifyListeners();
            }
        }

        @Override
        protected RecyclerView.Adapter onCreateAdapter(PreferenceScreen preferenceScreen) {
            // The highlight key is read once here; onResume sets it again from the current intent.
            final Intent intent = requireActivity().getIntent();
            screenAdapter = new PreferenceAdapter(preferenceScreen,
                    intent == null ? null : intent.getStringExtra(
                            ":settings:fragment_args_key"),
                    highlightPending);
            return screenAdapter;
        }

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            Log.d(TAG, "onCreatePreferences");

            // The preference manager keeps its default storage, the file that PrefsUtil reads.
            getPreferenceManager().setStorageDefault();
            // The XML must be loaded before any findPreference call below, and the choice of file
            // follows AUTO_SILENCE_3_ENABLED.
            addPreferencesFromResource(AUTO_SILENCE_3_ENABLED ? R.xml.settings_auto_silence_3 : R.xml.settings);

            // activity and context are set before the helpers and before
            // disableUnsupportedPreferences, which uses both.
            activity = getActivity();
            context = activity.getApplicationContext();

            // Permission helpers creation
            notificationPermissions = new NotificationPermissionHelper(context);

            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

            locationPermissions = new PermissionCheckHelper(activity);

            // Build the preference.
            preferences = PrefsUtil.getDefaultSharedPreferences(activity);
            setHasOptionsMenu(true);

            contentResolver = activity.getContentResolver();
            settingsObserver = new ClockObserver(handler);
            // Observes Settings.Global with descendants, so changes under it, such as the
            // low_power setting, can reach FragmentHandler.
            contentResolver.registerContentObserver(Settings.Global.CONTENT_URI, true, settingsObserver);

            // Assumes both XML files contain auto_silence; the labels are rebuilt before any
            // summary shows them.
            updateAutoSilenceSummaries();
            disableUnsupportedPreferences();
        }

        /** The handler class to process the messages from the settings observer. */
        static class FragmentHandler extends Handler {
            /**
             * A weak reference, so messages still queued after the fragment is gone do not keep it
             * in memory.
             */
            private final WeakReference fragmentReference;

            FragmentHandler(SettingsFragment fragment) {
                fragmentReference = new WeakReference(fragment);
            }

            @Override
            public void handleMessage(Message msg) {
                // The fragment may already be collected; a null here means the message is dropped.
                final SettingsFragment fragment = (SettingsFragment) fragmentReference.get();
                if (fragment == null) {
                    Log.i(TAG, "fragmentReference.get() return null");
                    return;
                }

                switch (msg.what) {
                    // Message 1000 refreshes the timer vibrate preference; other message codes are
                    // ignored.
                    case 1000:
                        fragment.updateTimerVibratePreference();
                        break;
                }
            }
        }

        /**
         * Safe to call repeatedly: the null check means a second call, or one with no preview
         * playing, does nothing, and audio focus is abandoned only when a ringtone was active.
         */
        public synchronized void stopRingtone() {
            if (ringtone != null) {
                ringtone.stop();
                ringtone = null;

                // Abandon audio focus
                if (activity != null) {
                    ((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(this);
                }
            }
        }

        @Override
        public boolean onPreferenceTreeClick(Preference preference) {
            // Each branch handles one key; every click still reaches logPreferenceClick and the
            // superclass below.
            if ("animation_icon".equals(preference.getKey())) {
                AnimationIconUtil.handleAnimIcon(context);
            } else if ("key_system_setting".equals(preference.getKey())) {
                try {
                    startActivity(new Intent(Settings.ACTION_DATE_SETTINGS));
                } catch (ActivityNotFoundException e) {
                    // When no date settings screen exists, the exception message is shown as a
                    // toast instead of crashing.
                    Toast.makeText(activity, /* message */ e.getMessage(), /* duration */ Toast.LENGTH_SHORT).show();
                }
            } else if ("alarm_notification_type".equals(preference.getKey())) {
                // With alarm notifications allowed, the type picker opens with "from" set to
                // "alarm"; otherwise the system page for the app's notification settings opens so
                // the user can allow them.
                if (notificationPermissions.isAlarmNotificationsEnabled()) {
                    Intent intent = new Intent(context, SettingsNotificationTypeActivity.class);
                    intent.putExtra("from", "alarm");
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                } else {
                    Intent intent= new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
                    startActivity(intent);
                }
            } else if ("timer_notification_type".equals(preference.getKey())) {
                if (notificationPermissions.areTimerNotificationsEnabled()) {
                    // Same pattern as alarm notifications, with "from" set to "timer" so the
                    // picker knows which type it edits.
                    Intent intent = new Intent(context, SettingsNotificationTypeActivity.class);
                    intent.putExtra("from", "timer");
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                } else {
                    Intent intent= new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
                    startActivity(intent);
                }
            }

            logPreferenceClick(preference.getKey());

            // The superclass still handles the click, for example by opening a preference's
            // fragment or intent.
            return super.onPreferenceTreeClick(preference);
        }
    }
}
