/*
 * Checks that the notification channels exist before any activity is built, and that the tab extra
 * selects both the tab view and the visible fragment, first at launch and then through
 * onNewIntent.
 */
package com.teltario.deskclock;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeskClockStartTest {

    @Test
    public void startCreatesChannelsAndShowsTheTabs() {
        // No activity has been built yet, so these channels must be created when the application
        // starts.
        NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        assertNotNull(nm.getNotificationChannel("channel_alarm_alert"));
        assertNotNull(nm.getNotificationChannel("channel_timer_times_up"));
        assertNotNull(nm.getNotificationChannel("channel_timer_times_up_fullscreen"));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeskClock.class)
                .putExtra("deskclock.select.widget.tab", 1);
        // setup runs the activity through create, start and resume with the extra asking for tab
        // 1, the world clock.
        DeskClock deskClock = Robolectric.buildActivity(DeskClock.class, intent).setup().get();
        assertTrue(deskClock.findViewById(R.id.tab_world_clock).isSelected());
        // Tab fragments are tagged "tab" plus their index, so tab 1 is "tab1".
        assertTrue(deskClock.getFragmentManager().findFragmentByTag("tab1").isVisible());

        // onNewIntent is called directly on the running activity, which switches it to tab 0
        // without a new instance; on that tab the floating action button is shown.
        deskClock.onNewIntent(new Intent().putExtra("deskclock.select.widget.tab", 0));
        assertTrue(deskClock.findViewById(R.id.tab_alarm).isSelected());
        assertTrue(deskClock.getFragmentManager().findFragmentByTag("tab0").isVisible());
        assertTrue(deskClock.findViewById(R.id.fab).getVisibility() == View.VISIBLE);
    }
}
