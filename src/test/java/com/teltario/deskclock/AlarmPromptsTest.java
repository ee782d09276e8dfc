/*
 * Robolectric tests of the dialogs that the alarm screens raise: the consent dialog ahead of the
 * notification permission prompt on CN builds, the multi-user tip on switching an alarm on, and
 * the skip-next dialog on switching a repeating alarm off. Each test starts the activity and idles
 * the main looper so that posted work and dialogs appear. It then acts through a switch found by
 * find or through a dialog button. Finally it checks fragments by tag, stored prefs, or the alarms
 * that AlarmManager holds.
 */
package com.teltario.deskclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.os.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Calendar;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class AlarmPromptsTest {

    @Test
    public void cnConsentComesFirstThenTheNotificationPrompt() {
        // The SKU system property set to CN is what puts the consent dialog first.
        ShadowSystemProperties.override("ro.vendor.build.asus.sku", "CN");
        // as the alarm list opens it to add an alarm
        Alarm alarm = new Alarm(7, 0);
        alarm.id = -1;
        Intent add = new Intent(RuntimeEnvironment.getApplication(), AlarmSetActivity.class)
                .putExtra("ALARM", alarm).putExtra("isAdd", true);
        AlarmSetActivity activity = Robolectric.buildActivity(AlarmSetActivity.class, add).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog consent = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.cta_title), shadowOf(consent).getTitle().toString());
        assertNull("the notification prompt waits", activity.getFragmentManager().findFragmentByTag("permissiondialog"));

        consent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Agreeing stores 1 under cta_network_dialog_agree, the value that AlarmRingTest also
        // writes before its holiday fetch.
        assertEquals(1, PrefsUtil.getDefaultSharedPreferences(activity).getInt("cta_network_dialog_agree", 0));
        assertNotNull("notifications are blocked, so the prompt shows",
                activity.getFragmentManager().findFragmentByTag("permissiondialog"));
    }

    @Test
    public void switchingAnAlarmOnShowsTheMultiUserTipOnADeviceWithUsers() {
        // Four supported users make the device count as one with users.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(UserManager.class)).setMaxSupportedUsers(4);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), DeskClock.class)
                .putExtra("deskclock.select.widget.tab", 0);
        DeskClock deskClock = Robolectric.buildActivity(DeskClock.class, start).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Finds the first unchecked on_off switch in the window, depth-first.
        CompoundButton on = find(deskClock.getWindow().getDecorView(), false);
        on.setPressed(true); // as under the finger
        on.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(deskClock.getFragmentManager().findFragmentByTag("multiuser_tip"));
    }

    @Test
    public void switchingARepeatingAlarmOffCanSkipJustItsNextRing() {
        Context context = RuntimeEnvironment.getApplication();
        // Every stored alarm, the presets too, is deleted so the daily alarm below is the only one
        // calculateNextAlert can pick.
        context.getContentResolver().delete(Alarm.Columns.URI, null, null);
        Calendar at = Calendar.getInstance();
        // The alarm is set one hour ahead at a whole minute: 14:23:51 now gives 15:23:00, and past
        // midnight the hour wraps to 0.
        at.add(Calendar.HOUR_OF_DAY, 1);
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        Alarm daily = new Alarm(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
        daily.repeating = true;
        // 0x7f sets seven bits, all days, next to the presets' 0x1f for weekdays and 0x60 for the
        // weekend in AlarmProviderTest.
        daily.daysOfWeek = new Alarm.DateFormatStyle(0x7f);
        daily.enabled = true;
        daily.id = AlarmUtils.findUnusedId(context.getContentResolver());
        AlarmUtils.insertAlarm(context, daily);
        // The first ring, about an hour away, is read before the skip so the later checks can
        // compare against it.
        long first = AlarmUtils.calculateNextAlert(context, false, System.currentTimeMillis()).time;

        DeskClock deskClock = Robolectric.buildActivity(DeskClock.class,
                new Intent(context, DeskClock.class).putExtra("deskclock.select.widget.tab", 0)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        CompoundButton on = find(deskClock.getWindow().getDecorView(), true);
        on.setPressed(true);
        on.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(deskClock.getFragmentManager().findFragmentByTag("skipnext"));
        // Item 0 is the skip-next choice; a second of idling lets the save and the rescheduling
        // run.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertTrue(on.isChecked());
        // With the next ring skipped, the next alert comes at the same time a day later: first
        // plus 86,400,000 ms.
        assertEquals(first + 24 * 60 * 60 * 1000L,
                AlarmUtils.calculateNextAlert(context, false, System.currentTimeMillis()).time);
        // The skip_alarm entry, the last one if there are several, must fire at the skipped ring's
        // own time.
        ShadowAlarmManager.ScheduledAlarm skip = null;
        for (ShadowAlarmManager.ScheduledAlarm scheduled
                : shadowOf(context.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            if ("com.teltario.deskclock.skip_alarm".equals(shadowOf(scheduled.operation).getSavedIntent().getAction())) {
                skip = scheduled;
            }
        }
        assertEquals(first, skip.triggerAtTime);
    }

    /**
     * Depth-first search for the first on_off view whose checked state matches; returns null when
     * there is none, and casts any view with that id to CompoundButton.
     */
    private static CompoundButton find(View view, boolean checked) {
        if (view.getId() == R.id.on_off && ((CompoundButton) view).isChecked() == checked) {
            return (CompoundButton) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                CompoundButton found = find(((ViewGroup) view).getChildAt(i), checked);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
