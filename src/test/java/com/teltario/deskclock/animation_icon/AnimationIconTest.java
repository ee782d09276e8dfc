/*
 * Checks that the animated clock icon reaches the launcher package only when a home activity from
 * that package resolves. standInLauncher registers that package for the home intent, and recording
 * is the context handed to AnimationIconUtil: it copies each broadcast addressed to that package
 * into toLauncher and still forwards it, so the shadow application's broadcast list, which
 * iconUpdatesSent counts, sees it as well. The main test follows one cycle: first frame broadcast
 * and its content URI, minute-aligned alarm, a resend when the alarm fires, and then the
 * switch-off broadcast with the alarm cancelled.
 */
package com.teltario.deskclock.animation_icon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.teltario.deskclock.PrefsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AnimationIconTest {
    /** The phone maker's launcher is a host; only its package name stands in for it here. */
    private static final String LAUNCHER = "com.teltario.launcher";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Reads the alarms the app schedules through the system AlarmManager.
     */
    private final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));

    @Test
    public void withoutTheMakersLauncherNothingIsSentOrScheduled() {
        // No home activity is registered here, so support is reported false and no broadcast or
        // alarm appears.
        AnimationIconUtil.resetAnimIcon(recording);
        assertFalse(AnimationIconUtil.isAnimIconSupported(app));
        assertTrue(toLauncher.isEmpty());
        assertNull(alarms.peekNextScheduledAlarm());
    }

    private void standInLauncher() {
        ActivityInfo home = new ActivityInfo();
        home.packageName = LAUNCHER;
        home.name = LAUNCHER + ".Home";
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = home;
        // The resolve info is added for MAIN with both the HOME and LAUNCHER_APP categories.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                .addCategory("android.intent.category.LAUNCHER_APP");
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    /** Broadcasts as they leave the app (the app reuses one Intent for its two launchers). */
    private final List<Intent> toLauncher = new ArrayList<>();
    private final ContextWrapper recording = new ContextWrapper(app) {
        @Override
        public void sendBroadcast(Intent intent) {
            // Only broadcasts with an explicit component in the launcher package are recorded.
            if (LAUNCHER.equals(intent.getComponent().getPackageName())) {
                toLauncher.add(new Intent(intent));
            }
            super.sendBroadcast(intent);
        }
    };

    private int iconUpdatesSent() {
        int count = 0;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            // Counts every broadcast the shadow recorded with the icon-update action, whatever its
            // target.
            count += "com.teltario.intent.action.UPDATE_APPLICATION_ICON".equals(intent.getAction()) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void sendsFramesToLauncherEachMinuteAndStopsWhenSwitchedOff() throws Exception {
        standInLauncher();
        AnimationIconUtil.resetAnimIcon(recording);

        // The first recorded broadcast is the one that turns the icon on.
        Intent update = toLauncher.get(0);
        assertTrue(update.getBooleanExtra("enable_asus_animation_icon", false));
        // The frame is passed as a content URI string; opening it through the content resolver and
        // decoding a non-null bitmap shows the provider serves a real image.
        Uri frame = Uri.parse(update.getStringExtra("extra_mono_icon_uri"));
        assertEquals("com.teltario.deskclock.animatedicon", frame.getAuthority());
        try (InputStream in = app.getContentResolver().openInputStream(frame)) {
            assertNotNull(BitmapFactory.decodeStream(in));
        }
        ShadowAlarmManager.ScheduledAlarm tick = alarms.peekNextScheduledAlarm();
        // A trigger time divisible by 60000 ms falls on a whole minute of epoch time.
        assertEquals(0, tick.triggerAtTime % 60000);

        // the minute tick reaches the icon's receiver, which renders and sends again off the main thread
        int sent = iconUpdatesSent();
        // Fires the alarm's PendingIntent; then up to 200 rounds of looper idling and 50 ms sleeps
        // (about 10 seconds) wait for the count to grow.
        tick.operation.send();
        for (int i = 0; i < 200 && iconUpdatesSent() == sent; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue(iconUpdatesSent() > sent);

        PrefsUtil.getDefaultSharedPreferences(app).edit().putBoolean("animation_icon", false).commit();
        AnimationIconUtil.handleAnimIcon(recording);
        // The default of true in getBooleanExtra means a missing extra would fail this check as
        // well as a true one.
        assertFalse(toLauncher.get(toLauncher.size() - 1).getBooleanExtra("enable_asus_animation_icon", true));
        assertNull(alarms.peekNextScheduledAlarm());
    }
}
