/*
 * Drives the settings screen under Robolectric and follows each choice to the part of the app that
 * reads it: the ringing alarm service, the alarm screen, the theme helper, the notification type
 * screen, weather and notifications. Static helpers find the settings fragment by its tag, click a
 * row through the list's adapter, pick minutes in a number-picker dialog and start the ringing
 * service, and the tests combine them. State is shared through the default preferences, the
 * AlarmClock preferences that hold snooze times, and the theme helper's single instance, which
 * setUp clears; settle waits for background work after each test.
 */
package com.teltario.deskclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.view.KeyEvent;
import android.widget.NumberPicker;

import androidx.appcompat.widget.Toolbar;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroupAdapter;
import androidx.preference.SwitchPreference;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.util.DataSource;

import com.google.android.material.appbar.AppBarLayout;

import app.location.LocaleUtils;
import app.theme.ThemeHelper;

import com.teltario.deskclock.more.AboutActivity;
import com.teltario.deskclock.weather.WeatherCache;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * JUnit makes a new test instance for each test, so this is read again each time, but the
     * stored values themselves live in the application's default preferences.
     */
    private final SharedPreferences prefs = PrefsUtil.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() {
        // one per process, as in the app; each test is a fresh start
        ThemeHelper.clearInstance();
    }

    /** Background work a test started (the alarm receivers') ends within that test. */
    @After
    public void settle() throws InterruptedException {
        // The cast relies on AsyncTask's shared executor being a ThreadPoolExecutor, so its active
        // count and queue can be read.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Waits at most 50 rounds of 100 ms, about five seconds, and stops early once no task is
        // active or queued; idling the main looper each round lets results posted back from the
        // pool run too.
        for (int i = 0; i < 50 && (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Returns null if no fragment has been added under the tag fragment_settings.
     */
    static SettingsActivity.SettingsFragment fragment(Activity settings) {
        return (SettingsActivity.SettingsFragment) settings.getFragmentManager().findFragmentByTag("fragment_settings");
    }

    /** Clicks the row of {@code key} as a user does. */
    static void click(SettingsActivity.SettingsFragment fragment, String key) {
        PreferenceGroupAdapter adapter = (PreferenceGroupAdapter) fragment.getListView().getRecyclerAdapter();
        // The adapter maps a preference key to its row position; performItemClick with that
        // position goes through the same click handling as a tap.
        int position = adapter.getPreferenceAdapterPosition(key);
        fragment.getListView().performItemClick(null, position, 0);
        // Idling runs whatever the click posted, such as a dialog or a started activity, before
        // the caller checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void settingsOpenFromTheAlarmTabMenu() {
        DeskClock deskClock = Robolectric.buildActivity(DeskClock.class,
                new Intent().putExtra("deskclock.select.widget.tab", 0)).setup().get();
        // The toolbar of the fragment tagged tab0 carries the settings menu item.
        Toolbar toolbar = deskClock.getFragmentManager().findFragmentByTag("tab0").getView().findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.menu_item_settings, 0));
        // Robolectric records the started intent instead of launching it, so the settings activity
        // is built from that intent by hand.
        Intent started = shadowOf(deskClock).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, started).setup().get();
        // More than ten rows shows the preference list was filled, not only created.
        assertTrue(fragment(settings).getListView().getCount() > 10);
    }

    /** Opens the picker dialog of {@code key}'s row, picks {@code minutes} and presses OK. */
    static void pickMinutes(SettingsActivity settings, String key, int minutes) {
        click(fragment(settings), key);
        // The row's dialog is a DialogFragment tagged dialogpreference; setting the picker and
        // pressing the positive button is what commits the minutes.
        DialogFragment dialog = (DialogFragment) settings.getFragmentManager().findFragmentByTag("dialogpreference");
        ((NumberPicker) dialog.getDialog().findViewById(R.id.minutes_picker)).setValue(minutes);
        ((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The main looper is idled so the work posted by the OK click runs before the helper
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The ringing service, started for an alarm with id {@code id}. */
    static Alarm ring(Activity activity, int id) {
        // a device always has a Do Not Disturb policy; Robolectric's starts with none
        NotificationManager nm = activity.getSystemService(NotificationManager.class);
        // Policy access is granted first, since setting a notification policy without that access
        // fails.
        shadowOf(nm).setNotificationPolicyAccessGranted(true);
        nm.setNotificationPolicy(new NotificationManager.Policy(0, 0, 0));
        // The time is arbitrary; the id is what snoozeTime reads the stored snooze time under.
        Alarm alarm = new Alarm(7, 0);
        alarm.id = id;
        // The alarm travels in the intent.extra.alarm extra; startCommand with flags 0 and start
        // id 1 runs onStartCommand once after create.
        Robolectric.buildService(AlarmKlaxon.class, new Intent().putExtra("intent.extra.alarm", alarm))
                .create().startCommand(0, 1);
        return alarm;
    }

    private long snoozeTime(Activity activity, int id) {
        // Reads "snooze_time" plus the alarm id from the AlarmClock preferences, e.g.
        // snooze_time42; 0 means no snooze time is stored.
        return activity.getSharedPreferences("AlarmClock", 0).getLong("snooze_time" + id, 0);
    }

    @Test
    public void snoozeLengthIsWhatTheRingingAlarmSnoozesFor() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Sets the snooze length row to 7 minutes through its picker dialog.
        pickMinutes(settings, "snooze_duration", 7);

        ring(settings, 42);
        long now = System.currentTimeMillis();
        // The snooze broadcast is limited to this package so only the app's own receivers get it;
        // idling then runs the receiver.
        settings.sendBroadcast(new Intent("com.teltario.deskclock.ALARM_SNOOZE").setPackage(settings.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        // Expected value is now plus 7 × 60,000 ms = 420,000 ms ahead, with 5,000 ms of slack for
        // the time between reading now and handling the broadcast.
        assertEquals(now + 7 * 60_000, snoozeTime(settings, 42), 5_000);
    }

    @Test
    public void autoSnoozeCountIsWhatTheSilencedAlarmFollows() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Sets the automatic snooze row to 0 through its picker dialog.
        pickMinutes(settings, "automatic_snooze_time", 0);

        // silenced without an answer: with no auto-snooze left it is dismissed, not snoozed
        Alarm alarm = ring(settings, 43);
        // The alarm_killed broadcast carries the alarm in the same extra the service was started
        // with.
        settings.sendBroadcast(new Intent("alarm_killed").putExtra("intent.extra.alarm", alarm)
                .setPackage(settings.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        // A snooze time of 0 means nothing was stored for id 43.
        assertEquals(0, snoozeTime(settings, 43));
    }

    @Test
    public void volumeButtonChoiceIsWhatTheAlarmScreenDoes() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ListPreference buttons = fragment(settings).findPreference("volume_button_setting");
        // The fragment's listener is called directly and must accept "2"; setValue then stores the
        // choice as a user's pick would.
        assertTrue(fragment(settings).onPreferenceChange(buttons, "2"));
        buttons.setValue("2");

        Alarm alarm = new Alarm(7, 0);
        // The alarm is inserted under an unused id before the full-screen alarm screen is built
        // for it.
        alarm.id = AlarmUtils.findUnusedId(settings.getContentResolver());
        AlarmUtils.insertAlarm(settings, alarm);
        AlarmAlertFullScreen screen = Robolectric.buildActivity(AlarmAlertFullScreen.class,
                new Intent().putExtra("intent.extra.alarm", alarm)).setup().get();
        // Only the key-up of volume down is sent; with choice "2" the last broadcast the
        // application sent must be the dismiss action.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("com.teltario.deskclock.ALARM_DISMISS", sent.get(sent.size() - 1).getAction());
    }

    @Test
    public void silenceAfterIsWhenTheRingingAlarmGivesUpAndNeverDisablesAutoSnooze() throws InterruptedException {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SettingsActivity.SettingsFragment fragment = fragment(settings);
        ListPreference autoSilence = fragment.findPreference("auto_silence");
        // With value "1", the test expects the alarm to be silenced within the 61 seconds idled
        // below.
        assertTrue(fragment.onPreferenceChange(autoSilence, "1"));
        autoSilence.setValue("1");

        // unanswered for a minute, the alarm is silenced and auto-snoozed
        ring(settings, 44);
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // The silencing task is scheduled from work that is not run by idling, so this waits, up
        // to about five seconds, until a task at least 30 seconds ahead appears on the main
        // looper; otherwise idleFor could run before it exists.
        for (int i = 0; i < 50 && main.getLastScheduledTaskTime().compareTo(Duration.ofSeconds(30)) < 0; i++) {
            Thread.sleep(100);
        }
        // Moving the main looper's clock 61 seconds on runs every task due by then, including the
        // silencing one.
        main.idleFor(Duration.ofSeconds(61));
        // A nonzero snooze time shows the silenced alarm was snoozed rather than dismissed.
        assertTrue(snoozeTime(settings, 44) != 0);

        // "-1" is the never choice: the automatic snooze row is disabled and the summary shows the
        // never string.
        assertTrue(fragment.onPreferenceChange(autoSilence, "-1"));
        autoSilence.setValue("-1");
        assertFalse(((Preference) fragment.findPreference("automatic_snooze_time")).isEnabled());
        assertEquals(settings.getString(R.string.auto_silence_never), autoSilence.getSummary());
    }

    @Test
    public void colourSchemeChoiceRecreatesOpenScreensInTheNewScheme() {
        // Scheme "0" is light, as the first isLightTheme check confirms.
        prefs.edit().putString("app_theme", "0").commit();
        // A second, unrelated activity is opened so the test can check that the change reaches
        // every open screen, not only the settings.
        ActivityController<AboutActivity> other = Robolectric.buildActivity(AboutActivity.class).setup();
        AboutActivity otherBefore = other.get();
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity before = controller.get();
        assertTrue(ThemeHelper.getInstance(before).isLightTheme());

        ListPreference theme = fragment(before).findPreference("app_theme");
        // Only the listener is called here, without setValue, so the later preference check shows
        // the listener itself stores "1".
        assertTrue(fragment(before).onPreferenceChange(theme, "1"));
        // Recreation is posted to the main looper, so it happens only when the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("1", prefs.getString("app_theme", null));
        // After recreation the controllers hold new activity instances, so assertNotSame shows
        // both screens were rebuilt.
        assertNotSame(before, controller.get());
        assertNotSame(otherBefore, other.get());
        // Scheme "1" makes the same helper instance report a dark theme.
        assertFalse(ThemeHelper.getInstance(before).isLightTheme());
    }

    @Test
    @Config(qualifiers = "night")
    public void systemSchemeFollowsTheDeviceAndAFixedOneDoesNot() {
        // Scheme "2" follows the device, and the night qualifier makes the device dark.
        prefs.edit().putString("app_theme", "2").commit();
        Robolectric.buildActivity(SettingsActivity.class).setup();
        assertFalse(ThemeHelper.getInstance(RuntimeEnvironment.getApplication()).isLightTheme());

        // The helper keeps one instance, so it is cleared before the second activity reads scheme
        // "0".
        ThemeHelper.clearInstance();
        // Scheme "0" stays light although the device is in night mode.
        prefs.edit().putString("app_theme", "0").commit();
        Robolectric.buildActivity(SettingsActivity.class).setup();
        assertTrue(ThemeHelper.getInstance(RuntimeEnvironment.getApplication()).isLightTheme());
    }

    @Test
    public void typeScreenStoresFullScreenForTheAlarmAndSettingsSaySo() {
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity settings = controller.get();
        // This row starts a separate screen instead of opening a dialog; the from extra tells that
        // screen it is choosing for the alarm.
        click(fragment(settings), "alarm_notification_type");
        Intent started = shadowOf(settings).getNextStartedActivity();
        assertEquals("alarm", started.getStringExtra("from"));

        // The settings are paused while the type screen is shown, and resumed afterwards so they
        // can show the new summary.
        controller.pause();
        SettingsNotificationTypeActivity type = Robolectric.buildActivity(SettingsNotificationTypeActivity.class, started)
                .setup().get();
        type.findViewById(R.id.notification_type_fullscreen).performClick();
        // the int the ringing code (SystemNotificationManager) reads; the timer's stays
        assertEquals(SettingsNotificationTypeActivity.TYPE_FULL_SCREEN, prefs.getInt("alarm_notification_type", -1));
        // The timer's value is still 0, so only the alarm's key changed.
        assertEquals(0, prefs.getInt("timer_notification_type", 0));

        controller.resume();
        // After resume the alarm row's summary is the full-screen type's string.
        assertEquals(settings.getString(R.string.type_fullscreen),
                ((Preference) fragment(settings).findPreference("alarm_notification_type")).getSummary().toString());
    }

    @Test
    public void locationSwitchWaitsForThePermissionThenTurnsLocationOn() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SwitchPreference location = fragment(settings).findPreference("location_key");
        // Without the fine location permission the click only requests it and leaves the switch
        // off.
        click(fragment(settings), "location_key");
        assertFalse(location.isChecked());
        ShadowActivity.PermissionsRequest request = shadowOf(settings).getLastRequestedPermission();
        // 200 is the request code the settings activity uses for this permission request; the
        // result must be handed back with the same code.
        assertEquals(200, request.requestCode);

        // The grant is also set on the shadow application, so permission checks made afterwards
        // see it, not only the result callback.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        settings.onRequestPermissionsResult(200, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(location.isChecked());
        assertTrue(LocaleUtils.isLocationPermissionGranted(settings));
    }

    @Test
    public void temperatureUnitStartsAtTheLocaleDefaultAndTheChoiceIsWhatWeatherUses() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ListPreference unit = fragment(settings).findPreference("weather_temperature_unit");
        // Before any choice the stored unit is the locale's default from WeatherCache.
        assertEquals(WeatherCache.getDefaultTemperatureUnit(settings), unit.getValue());

        // Picks whichever of "0" and "1" is not current, so the value really changes on any
        // locale.
        String other = "1".equals(unit.getValue()) ? "0" : "1";
        assertTrue(fragment(settings).onPreferenceChange(unit, other));
        unit.setValue(other);
        // The summary is the entry at the chosen index of weather_unit_entries, e.g. index 1 for
        // value "1".
        assertEquals(settings.getResources().getStringArray(R.array.weather_unit_entries)[Integer.parseInt(other)],
                unit.getSummary().toString());
        // WeatherCache reads back the same value the preference stored.
        assertEquals(other, WeatherCache.getTemperatureUnit(settings));
    }

    @Test
    public void upcomingAlarmSwitchShowsTheNextAlarmsNotification() throws InterruptedException {
        Alarm soon = new Alarm(0, 0);
        // Hour and minute come from a calendar moved 60 minutes ahead, so a time past midnight
        // wraps correctly.
        java.util.Calendar inAnHour = java.util.Calendar.getInstance();
        inAnHour.add(java.util.Calendar.MINUTE, 60);
        soon.hour = inAnHour.get(java.util.Calendar.HOUR_OF_DAY);
        soon.minutes = inAnHour.get(java.util.Calendar.MINUTE);
        soon.enabled = true;
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        soon.id = AlarmUtils.findUnusedId(settings.getContentResolver());
        AlarmUtils.insertAlarm(settings, soon);
        // The switch starts off so that the click turns it on.
        prefs.edit().putBoolean("upcoming_alarm", false).commit();
        NotificationManager nm = settings.getSystemService(NotificationManager.class);

        click(fragment(settings), "upcoming_alarm");
        assertTrue(prefs.getBoolean("upcoming_alarm", false));
        boolean shown = false;
        // Polls up to about five seconds, idling the main looper each round, until a posted
        // notification is found in group group_alarm_upcoming.
        for (int i = 0; i < 50 && !shown; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            for (StatusBarNotification posted : nm.getActiveNotifications()) {
                Notification n = posted.getNotification();
                // The flag test leaves out the group's summary notification, so only the alarm's
                // own notification counts.
                shown |= "group_alarm_upcoming".equals(n.getGroup()) && (n.flags & Notification.FLAG_GROUP_SUMMARY) == 0;
            }
        }
        assertTrue(shown);
    }

    @Test
    public void upcomingAlarmSwitchWaitsForNotificationsToBeAllowed() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // With notifications off the click must not turn the switch on; it opens the app's
        // notification settings for a result instead.
        shadowOf(settings.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        click(fragment(settings), "upcoming_alarm");
        assertFalse(prefs.getBoolean("upcoming_alarm", false));
        Intent notificationSettings = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, notificationSettings.getAction());

        // back from the system screen with notifications allowed, the switch turns on
        shadowOf(settings.getSystemService(NotificationManager.class)).setNotificationsEnabled(true);
        // The result code is RESULT_CANCELED, yet the switch turns on, so the activity goes by
        // whether notifications are now enabled, not by the code.
        shadowOf(settings).receiveResult(notificationSettings, Activity.RESULT_CANCELED, null);
        assertTrue(prefs.getBoolean("upcoming_alarm", false));
    }

    @Test
    public void volumeSliderSetsTheAlarmStreamAndOnlyALostFocusStopsThePreview() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SettingsActivity.SettingsFragment fragment = fragment(settings);
        AudioManager audio = settings.getSystemService(AudioManager.class);
        // the device has no default alarm sound here; the app's own fallback sound plays instead
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(settings, Uri.parse(
                "android.resource://" + settings.getPackageName() + "/" + R.raw.fallbackring)),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The slider value 3 is passed as an Integer and ends up as the alarm stream's volume.
        assertTrue(fragment.onPreferenceChange(fragment.findPreference("volume_panel"), 3));
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_ALARM));

        // Gaining focus abandons nothing, so no abandoned listener is recorded.
        fragment.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertNull(shadowOf(audio).getLastAbandonedAudioFocusListener());
        // A transient loss abandons focus with the fragment as the listener, which is the step
        // that stops the preview.
        fragment.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertSame(fragment, shadowOf(audio).getLastAbandonedAudioFocusListener());
    }

    @Test
    public void rowNamedByTheIntentIsHighlightedUntilTheScreenIsLeft() {
        // The :settings:fragment_args_key extra names the row to highlight, here app_theme.
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class,
                new Intent().putExtra(":settings:fragment_args_key", "app_theme")).setup();
        // The list uses the app's own PreferenceAdapter, which tracks a highlight position; -1
        // means no row is highlighted.
        PreferenceAdapter adapter = (PreferenceAdapter) fragment(controller.get()).getListView().getRecyclerAdapter();
        assertEquals(adapter.getPreferenceAdapterPosition("app_theme"), adapter.getHighlightPosition());
        // Pausing the activity clears the highlight.
        controller.pause();
        assertEquals(-1, adapter.getHighlightPosition());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void turningToAShortLandscapeScreenCollapsesTheBigTitle() {
        // The qualifier starts the screen in portrait at 360 × 640 dp, where the big title is
        // expanded.
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        AppBarLayout appBar = controller.get().findViewById(R.id.app_bar_layout);
        assertTrue(appBar.isExpanded());
        // Copies the current configuration and swaps it to landscape at 640 × 360 dp, a short
        // screen.
        Configuration landscape = new Configuration(controller.get().getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        landscape.screenWidthDp = 640;
        landscape.screenHeightDp = 360;
        controller.configurationChange(landscape);
        assertFalse(appBar.isExpanded());
    }
}
