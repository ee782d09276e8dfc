/*
 * Robolectric UI tests of AlarmSetActivity on a phone-sized, 24-hour screen. The activity is
 * reached through the alarm list's add button, a row tap, or an intent carrying the ALARM and
 * isAdd extras. The tests drive the number wheels, day buttons, label dialog, clock picker,
 * ringtone result and date dialog, then press Done. They check the provider rows, the scheduled
 * system alarm, toasts and preferences. Saving finishes after the click returns, so results are
 * read through AlarmScreens.await.
 */
package com.teltario.deskclock;

import static com.teltario.deskclock.AlarmScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.teltario.deskclock.widget.MyNumberPicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AlarmScreens.PHONE)
public class AlarmSetActivityTest {

    @Before
    public void setUp() {
        // reset empties the alarm table, so count starts at 0. The 24-hour format makes a typed 19
        // a valid hour with no AM/PM choice.
        reset();
        ShadowSettings.set24HourTimeFormat(true);
    }

    private static int count() {
        // The cursor is closed by try-with-resources, and the count covers every row in the alarm
        // provider.
        try (Cursor c = context().getContentResolver().query(Alarm.Columns.URI, null, null, null, null)) {
            return c.getCount();
        }
    }

    /** Taps the wheel's middle, where its value is, and types the value into the field that opens. */
    private static void type(AlarmSetActivity activity, int pickerId, int inputId, String value) {
        tap(activity.findViewById(pickerId));
        EditText input = activity.findViewById(inputId);
        // The field must be shown before typing, or setText would go to a hidden view.
        assertEquals(View.VISIBLE, input.getVisibility());
        input.setText(value);
    }

    private static AlertDialog latestDialog() {
        // The dialog most recently shown by any code in the test, not only by the activity under
        // test.
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private static void clickButton(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Runs the click's posted work on the main looper before the caller asserts.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static void done(AlarmSetActivity activity) {
        // Done is looked up inside the bottom bar, so a same-id item elsewhere in the layout is
        // not hit.
        activity.findViewById(R.id.bottom_button_bar).findViewById(R.id.menu_item_done).performClick();
    }

    @Test
    public void addButtonOpensTheSetScreenWhoseDoneStoresAndSchedulesTheAlarm() {
        DeskClock deskClock = openAlarmTab();
        deskClock.findViewById(R.id.fab).performClick();
        // Robolectric only records the started intent, so the activity is built from it by hand on
        // the next line.
        Intent intent = shadowOf(deskClock).getNextStartedActivity();
        assertEquals(AlarmSetActivity.class.getName(), intent.getComponent().getClassName());
        AlarmSetActivity activity = Robolectric.buildActivity(AlarmSetActivity.class, intent).setup().get();

        type(activity, R.id.hour_picker, R.id.hour_picker_input, "19");
        type(activity, R.id.minute_picker, R.id.minute_picker_input, "45");

        // a tap on the second day button of the row
        LinearLayout days = activity.findViewById(R.id.repeat_days);
        View second = days.getChildAt(1);
        tapAt(days, second.getLeft() + second.getWidth() / 2f, days.getHeight() / 2f);

        activity.findViewById(R.id.label_layout).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        AlertDialog labelDialog = latestDialog();
        // The spaces are expected to be trimmed, since both the summary and the stored label read
        // "Tea".
        findEditText(labelDialog.getWindow().getDecorView()).setText(" Tea ");
        clickButton(labelDialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Tea", ((TextView) activity.findViewById(R.id.label_summary)).getText().toString());

        done(activity);
        await(() -> count() == 1);
        Alarm alarm;
        // With exactly one row, the first row is the new alarm.
        try (Cursor c = context().getContentResolver().query(Alarm.Columns.URI, null, null, null, null)) {
            c.moveToFirst();
            alarm = new Alarm(c);
        }
        assertEquals(19, alarm.hour);
        assertEquals(45, alarm.minutes);
        assertEquals("Tea", alarm.label);
        assertTrue(alarm.enabled && alarm.repeating);
        assertTrue(alarm.daysOfWeek.getBooleanArray()[1]);
        assertEquals(1, Integer.bitCount(alarm.daysOfWeek.getCoded()));
        assertTrue(activity.isFinishing());
        AlarmManager am = context().getSystemService(AlarmManager.class);
        await(() -> shadowOf(am).peekNextScheduledAlarm() != null);
        // The armed trigger must equal AlarmUtils.getAlarmTime for the stored alarm.
        assertEquals(AlarmUtils.getAlarmTime(context(), alarm), shadowOf(am).peekNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void aOneTimeAlarmSavedWithNoDayToastsItsTimeFromNow() {
        // No days are set, so the alarm is one-time. The toast is expected to begin with "Alarm
        // set for ".
        Intent intent = new Intent(context(), AlarmSetActivity.class)
                .putExtra("ALARM", new Alarm(23, 30)).putExtra("isAdd", true);
        done(Robolectric.buildActivity(AlarmSetActivity.class, intent).setup().get());
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Alarm set for "));
    }

    @Test
    public void tappingARowOpensItForEditingAndDoneSavesTheChange() {
        Alarm sleep = insert(21, 0, 0, "Sleep");
        DeskClock deskClock = openAlarmTab();
        ListView list = deskClock.findViewById(R.id.alarms_list);
        // The list fills after loading, so the test waits for the row whose tag text is Sleep.
        await(() -> row(list, R.id.alarm_clock_tag, "Sleep") != null);
        tap(row(list, R.id.alarm_clock_tag, "Sleep").findViewById(R.id.swipe_layout));
        Intent intent = shadowOf(deskClock).getNextStartedActivity();
        // A row tap opens an edit, so isAdd must be false. The default true would fail the check
        // if the extra were missing.
        assertFalse(intent.getBooleanExtra("isAdd", true));
        AlarmSetActivity activity = Robolectric.buildActivity(AlarmSetActivity.class, intent).setup().get();

        type(activity, R.id.minute_picker, R.id.minute_picker_input, "35");
        // One click on the vibrate row is expected to leave vibration off, as asserted below.
        activity.findViewById(R.id.vibrate_layout).performClick();
        done(activity);
        await(() -> stored(sleep.id).minutes == 35);
        Alarm edited = stored(sleep.id);
        assertEquals(21, edited.hour);
        assertFalse(edited.vibrate);
        assertEquals("Sleep", edited.label);
        // Editing updates the row in place, so the table still holds one alarm.
        assertEquals(1, count());
    }

    @Test
    public void clockPickerAndRingtoneChangeTheAlarmAndTheClockStaysChosen() {
        Alarm sleep = insert(21, 0, 0, "Sleep");
        Intent intent = new Intent(context(), AlarmSetActivity.class).putExtra("ALARM", sleep).putExtra("isAdd", false);
        AlarmSetActivity activity = Robolectric.buildActivity(AlarmSetActivity.class, intent).setup().get();

        activity.findViewById(R.id.picker_switch_to_c).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.circle_picker).getVisibility());
        android.widget.TimePicker clock = activity.findViewById(R.id.timepicker);
        clock.setHour(6);
        clock.setMinute(15);

        activity.findViewById(R.id.ringtone_layout).performClick();
        // The ringtone chooser is started for a result with request code 1. Its reply carries the
        // chosen URI in the RINGURI extra.
        org.robolectric.shadows.ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1, picker.requestCode);
        String tone = "content://media/internal/audio/media/7";
        shadowOf(activity).receiveResult(picker.intent, android.app.Activity.RESULT_OK, new Intent().putExtra("RINGURI", tone));

        done(activity);
        await(() -> stored(sleep.id).hour == 6);
        assertEquals(15, stored(sleep.id).minutes);
        assertEquals(tone, stored(sleep.id).alert.toString());
        // and is the default for the next new alarm
        assertEquals(tone, PrefsUtil.getDefaultSharedPreferences(context()).getString("ringtone_default_alarm", null));

        // A fresh activity from the same intent shows the circle picker again, so the choice of
        // picker persists across screens.
        AlarmSetActivity next = Robolectric.buildActivity(AlarmSetActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, next.findViewById(R.id.circle_picker).getVisibility());
        assertEquals(View.GONE, next.findViewById(R.id.number_picker).getVisibility());
    }

    @Test
    public void aDateAlreadyPastIsRefusedAndNothingIsSaved() {
        Intent intent = new Intent(context(), AlarmSetActivity.class)
                .putExtra("ALARM", new Alarm(8, 0)).putExtra("isAdd", true);
        AlarmSetActivity activity = Robolectric.buildActivity(AlarmSetActivity.class, intent).setup().get();

        activity.findViewById(R.id.datepicker).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        AlertDialog dates = latestDialog();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        DatePicker picker = findView(dates.getWindow().getDecorView(), DatePicker.class);
        picker.updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH),
                yesterday.get(Calendar.DAY_OF_MONTH));
        // The first Button in the dialog's view tree is clicked after the date is set, then the
        // positive button. Together they lead to the invalid-date toast.
        findView(dates.getWindow().getDecorView(), Button.class).performClick();
        clickButton(dates, DialogInterface.BUTTON_POSITIVE);
        assertEquals(context().getString(R.string.date_alarm_invalid_content), ShadowToast.getTextOfLatestToast());

        done(activity);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The refused date keeps the screen open and shows a new dialog instead of the date
        // dialog, and no row is written.
        assertFalse(activity.isFinishing());
        assertNotSame(dates, latestDialog());
        assertTrue(latestDialog().isShowing());
        assertEquals(0, count());
    }

    private static EditText findEditText(View view) {
        return findView(view, EditText.class);
    }

    /**
     * Depth-first pre-order search. It returns the first view of the type, the root included, and
     * null when there is none.
     */
    private static <T extends View> T findView(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = findView(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
