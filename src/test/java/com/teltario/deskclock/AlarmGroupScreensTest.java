/*
 * Robolectric tests of the screens reached from the alarm list's menu and rows: the multi-delete
 * screen, the group editor in its create, rename and remove uses, and the group chooser opened
 * from an alarm's set screen. Each test stores alarms, then starts a screen with start from the
 * intent that the previous screen launched. It taps rows by label with tapRows and confirms with
 * done. It then waits on the stored alarms or groups, and reads any returned group id with
 * groupIdOfResult.
 */
package com.teltario.deskclock;

import static com.teltario.deskclock.AlarmScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.Calendar;

/** The screens that delete several alarms, make and change groups, and choose an alarm's group. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AlarmScreens.PHONE)
public class AlarmGroupScreensTest {

    @Before
    public void setUp() {
        reset();
    }

    /**
     * Builds and sets up the activity; setClass writes the class into the intent passed in, so a
     * caller that reuses an intent hands in a copy.
     */
    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent.setClass(context(), type)).setup().get();
    }

    /** Taps the rows with these labels in the screen's list, once each is shown. */
    private static void tapRows(Activity activity, int listId, String... labels) {
        ListView list = activity.findViewById(listId);
        for (String label : labels) {
            await(() -> row(list, R.id.alarm_label, label) != null);
            row(list, R.id.alarm_label, label).performClick();
        }
    }

    private static void done(Activity activity) {
        activity.findViewById(R.id.bottom_button_bar).findViewById(R.id.menu_item_done).performClick();
    }

    /**
     * Requires RESULT_OK and returns the group_id extra; the default of -2 keeps a missing extra
     * apart from the -1 that the editor returns when it made no group.
     */
    private static int groupIdOfResult(Activity activity) {
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        return shadow.getResultIntent().getIntExtra("group_id", -2);
    }

    @Test
    public void multiDeleteScreenDeletesTheChosenAlarms() {
        AlarmGroupStore.addGroup(context(), new AlarmGroup(1, "Morning"));
        Alarm gym = insert(7, 0, 1, "Gym", Calendar.MONDAY);
        Alarm run = insert(7, 30, 1, "Run");
        Alarm sleep = insert(21, 0, 0, "Sleep");
        DeskClock deskClock = openAlarmTab();
        // The menu is invoked only after the fragment reports alarms, so the action works on a
        // loaded list.
        await(() -> alarmFragment(deskClock).hasAlarms());
        android.widget.Toolbar toolbar = deskClock.findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.menu_item_delete, 0));
        Intent intent = shadowOf(deskClock).getNextStartedActivity();

        // The launched intent is started by hand, since Robolectric records the launch without
        // creating the screen.
        AsusAlarmEditActivity activity = start(AsusAlarmEditActivity.class, intent);
        // a change while the screen is open reloads the list, each alarm still shown once
        insert(13, 0, 0, "Nap");
        ListView list = activity.findViewById(R.id.alarm_edit);
        await(() -> row(list, R.id.alarm_label, "Nap") != null);
        // Six entries are counted around the four stored alarms, written 1 + 4 + 1; a row shown
        // twice after the reload would raise the count.
        assertEquals(1 + 4 + 1, list.getCount());
        tapRows(activity, R.id.alarm_edit, "Gym", "Sleep");
        done(activity);
        // the screen closes once the delete task is over
        await(activity::isFinishing);
        assertNull(stored(gym.id));
        assertNull(stored(sleep.id));
        assertNotNull(stored(run.id));
    }

    @Test
    public void groupIsCreatedRenamedAndRemoved() {
        Alarm gym = insert(7, 0, 0, "Gym", Calendar.MONDAY);
        Alarm run = insert(7, 30, 0, "Run");
        Alarm sleep = insert(21, 0, 0, "Sleep");
        DeskClock deskClock = openAlarmTab();
        await(() -> alarmFragment(deskClock).hasAlarms());
        android.widget.Toolbar toolbar = deskClock.findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.menu_item_group, 0));
        // The group editor is started for a result, so its launch is read from the for-result
        // record.
        Intent intent = shadowOf(deskClock).getNextStartedActivityForResult().intent;

        // nothing chosen: no group is made
        AlarmGroupSetActivity empty = start(AlarmGroupSetActivity.class, new Intent(intent));
        done(empty);
        // Done with no alarm ticked returns -1 and stores no group at all, so getGroups gives null
        // rather than an empty list.
        assertEquals(-1, groupIdOfResult(empty));
        assertNull(AlarmGroupStore.getGroups(context()));

        AlarmGroupSetActivity create = start(AlarmGroupSetActivity.class, new Intent(intent));
        ((EditText) create.findViewById(R.id.ev_group_label)).setText("Morning");
        tapRows(create, R.id.item_list, "Gym", "Run");
        done(create);
        int groupId = groupIdOfResult(create);
        // Both chosen alarms now carry the returned id, and the label typed above is stored under
        // that id.
        await(() -> stored(gym.id).groupId == groupId && stored(run.id).groupId == groupId);
        assertEquals("Morning", AlarmGroupStore.getGroup(context(), groupId).getLabel());
        assertEquals(0, stored(sleep.id).groupId);

        // the expanded group's name opens its editor
        ListView list = deskClock.findViewById(R.id.alarms_list);
        await(() -> row(list, R.id.group_label, "Morning") != null);
        row(list, R.id.group_label, "Morning").findViewById(R.id.expand_icon).performClick();
        await(() -> row(list, R.id.alarm_clock_tag, "Gym") != null);
        row(list, R.id.group_label, "Morning").findViewById(R.id.group_label).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(deskClock).getNextStartedActivityForResult();
        // Request code 3 comes with the launch from an expanded group's name.
        assertEquals(3, edit.requestCode);
        AlarmGroupSetActivity rename = start(AlarmGroupSetActivity.class, edit.intent);
        EditText label = rename.findViewById(R.id.ev_group_label);
        assertEquals("Morning", label.getText().toString());
        label.setText("Early");
        // Run is already in the group, so tapping it unticks it, and saving moves it back to group
        // 0.
        tapRows(rename, R.id.item_list, "Run");
        done(rename);
        await(() -> stored(run.id).groupId == 0);
        assertEquals("Early", AlarmGroupStore.getGroup(context(), groupId).getLabel());
        assertEquals(groupId, stored(gym.id).groupId);

        // The editor also opens from the group extra alone; unticking its last alarm and saving
        // deletes the group itself.
        AlarmGroupSetActivity remove = start(AlarmGroupSetActivity.class, new Intent().putExtra("group", groupId));
        tapRows(remove, R.id.item_list, "Gym");
        done(remove);
        await(() -> stored(gym.id).groupId == 0);
        assertNull(AlarmGroupStore.getGroup(context(), groupId));
    }

    @Test
    public void alarmUntickedAfterTheEditorIsRecreatedLeavesTheGroup() {
        AlarmGroupStore.addGroup(context(), new AlarmGroup(1, "Morning"));
        Alarm gym = insert(7, 0, 1, "Gym", Calendar.MONDAY);
        Alarm run = insert(7, 30, 1, "Run");
        AlarmGroupSetActivity edit = Robolectric.buildActivity(AlarmGroupSetActivity.class,
                new Intent(context(), AlarmGroupSetActivity.class).putExtra("group", 1)).setup().recreate().get();
        tapRows(edit, R.id.item_list, "Run");
        done(edit);
        await(() -> stored(run.id).groupId == 0);
        assertEquals(1, stored(gym.id).groupId);
    }

    @Test
    public void groupWithoutAStoredNameOpensUnderItsDefaultName() {
        // Gym is stored in group 3, although no record for group 3 exists.
        Alarm gym = insert(7, 0, 3, "Gym", Calendar.MONDAY);
        AlarmGroupSetActivity edit = start(AlarmGroupSetActivity.class, new Intent().putExtra("group", 3));
        String name = context().getString(R.string.alarm_group_default_label) + " 3";
        assertEquals(name, ((EditText) edit.findViewById(R.id.ev_group_label)).getText().toString());
        // Saving with no changes returns the same id and leaves Gym's group as it was.
        done(edit);
        assertEquals(3, groupIdOfResult(edit));
        assertEquals(3, stored(gym.id).groupId);
    }

    @Test
    public void alarmsGroupIsChosenOnTheSetScreen() {
        AlarmGroupStore.addGroup(context(), new AlarmGroup(1, "Morning"));
        AlarmGroupStore.addGroup(context(), new AlarmGroup(2, "Evening"));
        Alarm sleep = insert(21, 0, 0, "Sleep");
        AlarmSetActivity set = start(AlarmSetActivity.class,
                new Intent().putExtra("ALARM", sleep).putExtra("isAdd", false));
        set.findViewById(R.id.group_layout).performClick();
        ShadowActivity.IntentForResult request = shadowOf(set).getNextStartedActivityForResult();

        AlarmGroupEditActivity choose = start(AlarmGroupEditActivity.class, request.intent);
        ListView list = choose.findViewById(R.id.item_list);
        await(() -> row(list, R.id.label, "Evening") != null);
        // "none" first, then the groups by label
        assertEquals(context().getString(R.string.ring_none),
                ((TextView) list.getChildAt(0).findViewById(R.id.label)).getText().toString());
        // Evening sorts before Morning, so it is the first group after none.
        assertEquals("Evening", ((TextView) list.getChildAt(1).findViewById(R.id.label)).getText().toString());
        row(list, R.id.label, "Evening").performClick();
        // Robolectric does not pass one built activity's result to another, so the chooser is
        // finished and its code and intent are handed to the set screen by hand.
        choose.finish();
        shadowOf(set).receiveResult(request.intent, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
        assertEquals("Evening", ((TextView) set.findViewById(R.id.group_summary)).getText().toString());

        set.findViewById(R.id.bottom_button_bar).findViewById(R.id.menu_item_done).performClick();
        // The chosen group reaches the provider after the set screen's done, and its result
        // carries both ids, the ones AlarmFragmentTest feeds to the list.
        await(() -> stored(sleep.id).groupId == 2);
        assertEquals(2, shadowOf(set).getResultIntent().getIntExtra("group_id", -1));
        assertEquals(sleep.id, shadowOf(set).getResultIntent().getIntExtra("alarm_id", -1));
    }
}
