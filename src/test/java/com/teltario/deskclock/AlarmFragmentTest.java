/*
 * Robolectric tests of the alarm list tab in DeskClock, each built the same way: reset, store
 * alarms with insert, open the tab, then wait for the row to act on. The third argument of insert
 * is the group id, 0 for none, as the groups below show. Actions go through the real views:
 * switches, dialog items, and expand and swipe icons. Each outcome is read back from the stored
 * alarms with stored or from the list with row, through await, since saves and reloads land after
 * the tap.
 */
package com.teltario.deskclock;

import static com.teltario.deskclock.AlarmScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AlarmScreens.PHONE)
public class AlarmFragmentTest {
    /**
     * Set by open, so a test must call open before it uses this field or list.
     */
    private DeskClock deskClock;
    private ListView list;

    @Before
    public void setUp() {
        reset();
    }

    private void open() {
        deskClock = openAlarmTab();
        list = deskClock.findViewById(R.id.alarms_list);
    }

    /**
     * Waits until the list holds a row whose view of this id shows this text, then returns that
     * row.
     */
    private View waitRow(int id, String text) {
        await(() -> row(list, id, text) != null);
        return row(list, id, text);
    }

    @Test
    public void tabListsAlarmsByGroup() {
        AlarmGroupStore.addGroup(context(), new AlarmGroup(1, "Morning"));
        insert(7, 0, 1, "Gym", Calendar.MONDAY);
        insert(7, 30, 1, "Run", Calendar.TUESDAY);
        insert(21, 0, 0, "Sleep");
        open();

        View group = waitRow(R.id.group_label, "Morning");
        // Group 1 holds two alarms, so the open-summary string is formatted with 2 and 2 here.
        assertEquals(context().getString(R.string.alarm_group_summary_open, 2, 2),
                ((TextView) group.findViewById(R.id.group_summary)).getText().toString());
        // ungrouped alarms show below; grouped ones only once their group is expanded
        assertNotNull(waitRow(R.id.alarm_clock_tag, "Sleep"));
        // Checked at once, with no wait, because a collapsed group's alarms should not be in the
        // list at all.
        assertNull(row(list, R.id.alarm_clock_tag, "Gym"));

        group.findViewById(R.id.expand_icon).performClick();
        assertNotNull(waitRow(R.id.alarm_clock_tag, "Gym"));
        assertNotNull(row(list, R.id.alarm_clock_tag, "Run"));
    }

    /**
     * Clicks the switch with its pressed state set, as under a finger, then clears that state so
     * the row is left as a user would leave it.
     */
    private void press(View row, int switchId) {
        Switch onOff = row.findViewById(switchId);
        onOff.setPressed(true);
        onOff.performClick();
        onOff.setPressed(false);
    }

    @Test
    public void alarmSwitchSavesAndOffersSkipNextForARepeatingAlarm() {
        Alarm nap = insert(13, 0, 0, "Nap");
        Alarm gym = insert(7, 0, 0, "Gym", Calendar.MONDAY);
        Alarm yoga = insert(8, 0, 0, "Yoga", Calendar.FRIDAY);
        open();

        press(waitRow(R.id.alarm_clock_tag, "Nap"), R.id.on_off);
        await(() -> !stored(nap.id).enabled);

        View gymRow = waitRow(R.id.alarm_clock_tag, "Gym");
        press(gymRow, R.id.on_off);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // A repeating alarm's switch is still on at this point, and the choice is left to the
        // dialog.
        assertTrue(((Switch) gymRow.findViewById(R.id.on_off)).isChecked());
        android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        // Item 0 skips only the next ring, so the alarm stays enabled and its skip timestamp lands
        // on its next Monday at 7.
        shadowOf(dialog).clickOnItem(0);
        await(() -> stored(gym.id).skipNext);
        Alarm skipped = stored(gym.id);
        assertTrue(skipped.enabled);
        Calendar when = Calendar.getInstance();
        when.setTimeInMillis(skipped.skipNextTimestamp);
        assertEquals(Calendar.MONDAY, when.get(Calendar.DAY_OF_WEEK));
        assertEquals(7, when.get(Calendar.HOUR_OF_DAY));

        // the dialog's other choice turns the alarm off
        press(waitRow(R.id.alarm_clock_tag, "Yoga"), R.id.on_off);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        await(() -> !stored(yoga.id).enabled);
        assertFalse(stored(yoga.id).skipNext);
    }

    @Test
    public void alarmSavedIntoANewGroupIsShownOnceItsGroupLoads() {
        Alarm sleep = insert(21, 0, 0, "Sleep");
        open();
        waitRow(R.id.alarm_clock_tag, "Sleep");
        // the set screen answers before its save has reached the provider
        sleep.groupId = 4;
        // The extras match those that the set screen's result carries in AlarmGroupScreensTest.
        alarmFragment(deskClock).onActivityResult(1, android.app.Activity.RESULT_OK,
                new android.content.Intent().putExtra("group_id", 4).putExtra("alarm_id", sleep.id));
        alarmFragment(deskClock).onResume();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        AlarmUtils.setAlarm(context(), sleep);

        // Group 4 has no stored name, so it is shown as the default label followed by a space and
        // its id.
        String name = context().getString(R.string.alarm_group_default_label) + " 4";
        assertNotNull(waitRow(R.id.group_label, name));
        // The new group is expanded at position 0, which is what lets Sleep's row show under it.
        assertTrue(((android.widget.ExpandableListView) list).isGroupExpanded(0));
        assertNotNull(waitRow(R.id.alarm_clock_tag, "Sleep"));
    }

    @Test
    public void groupSwitchTurnsAllItsAlarms() {
        AlarmGroupStore.addGroup(context(), new AlarmGroup(1, "Morning"));
        Alarm gym = insert(7, 0, 1, "Gym", Calendar.MONDAY);
        Alarm run = insert(7, 30, 1, "Run");
        Alarm sleep = insert(21, 0, 0, "Sleep");
        open();

        press(waitRow(R.id.group_label, "Morning"), R.id.group_on_off);
        // Both alarms of group 1 must go off, while ungrouped Sleep stays on.
        await(() -> !stored(gym.id).enabled && !stored(run.id).enabled);
        assertTrue(stored(sleep.id).enabled);
        // The group row's summary then switches to the closed form, formatted with the group's two
        // alarms.
        await(() -> context().getString(R.string.alarm_group_summary_close, 2).contentEquals(
                ((TextView) row(list, R.id.group_label, "Morning").findViewById(R.id.group_summary)).getText()));
    }

    @Test
    public void swipeDeleteRemovesAnAlarmOrAWholeGroup() {
        AlarmGroupStore.addGroup(context(), new AlarmGroup(1, "Morning"));
        Alarm gym = insert(7, 0, 1, "Gym", Calendar.MONDAY);
        Alarm run = insert(7, 30, 1, "Run");
        Alarm sleep = insert(21, 0, 0, "Sleep");
        Alarm nap = insert(13, 0, 0, "Nap");
        open();

        View sleepRow = waitRow(R.id.alarm_clock_tag, "Sleep");
        // The delete icon is used only after the opener has asserted that the layout is open and
        // the icon is clickable.
        SwipeLayoutOpener.open(sleepRow);
        sleepRow.findViewById(R.id.action_icon_left).performClick();
        await(() -> stored(sleep.id) == null);
        assertNotNull(stored(nap.id));

        View group = waitRow(R.id.group_label, "Morning");
        // Deleting a group row removes the group record and every alarm in it, not just the row.
        SwipeLayoutOpener.open(group);
        group.findViewById(R.id.action_icon_left).performClick();
        await(() -> stored(gym.id) == null && stored(run.id) == null
                && AlarmGroupStore.getGroup(context(), 1) == null);
        assertNotNull(stored(nap.id));
        await(() -> row(list, R.id.group_label, "Morning") == null);
    }

    /** Opens a row's swipe layout the way a finger does, and checks its delete icon is then live. */
    private static final class SwipeLayoutOpener {
        /**
         * Swipes half the layout's width, which the asserts below require to leave it open.
         */
        static void open(View row) {
            com.teltario.deskclock.widget.swipetoaction.SwipeLayout layout = row.findViewById(R.id.swipe_layout);
            swipe(layout, layout.getWidth() / 2f);
            assertTrue(layout.isOpened());
            assertTrue(row.findViewById(R.id.action_icon_left).isClickable());
        }
    }
}
