/*
 * Exercises the alarm content provider through a ContentResolver in one test. It checks the two
 * preset rows, then inserts a new alarm with dates and reads it back. It then updates the label by
 * column, deletes the row, and calls the provider's method that hands out the stored next-alarm
 * time.
 */
package com.teltario.deskclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AlarmProviderTest {

    @Test
    public void storesAlarmsAndAnswersTheNextAlarm() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

        // the two preset rows, weekdays and weekend, are there from the start
        Alarm weekday = AlarmUtils.getAlarm(resolver, 1);
        // Day masks: 0x1f sets the five low bits, and 0x60 sets the next two.
        assertEquals(0x1f, weekday.daysOfWeek.getCoded());
        assertEquals(0x60, AlarmUtils.getAlarm(resolver, 2).daysOfWeek.getCoded());

        Alarm alarm = new Alarm(6, 45);
        alarm.id = AlarmUtils.findUnusedId(resolver);
        alarm.label = "Gym";
        alarm.dates = new String[]{"2030-01-02", "2030-01-05"};
        Uri uri = resolver.insert(Alarm.Columns.URI, AlarmUtils.toContentValues(alarm));
        assertNotNull(uri);
        // The presets take ids 1 and 2, so the first unused id is 3.
        assertEquals(3, alarm.id);

        Alarm read = AlarmUtils.getAlarm(resolver, alarm.id);
        assertEquals("Gym", read.label);
        assertEquals(2, read.dates.length);
        // Date index 1 is "2030-01-05", read back as year 2030, month 0 for January, and day 5.
        assertEquals(2030, read.getDateYear(1));
        assertEquals(0, read.getDateMonth(1));
        assertEquals(5, read.getDateDay(1));

        ContentValues values = new ContentValues();
        // The label is written through the message column.
        values.put("message", "Run");
        assertEquals(1, resolver.update(uri, values, null, null));
        assertEquals("Run", AlarmUtils.getAlarm(resolver, alarm.id).label);

        assertEquals(1, resolver.delete(uri, null, null));
        try (Cursor cursor = AlarmUtils.getAlarmsCursor(resolver)) {
            // Only the two presets remain.
            assertEquals(2, cursor.getCount());
        }

        // commit writes synchronously, so the provider call below already sees 1234.
        PrefsUtil.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putLong("next_alarm", 1234L).commit();
        Bundle bundle = resolver.call(Uri.parse("content://com.teltario.deskclock"),
                "com.teltario.deskclock.get_next_alarm", null, null);
        assertEquals(1234L, bundle.getLong("next_alarm"));
        // An unknown method name gives null.
        assertTrue(resolver.call(Uri.parse("content://com.teltario.deskclock"), "other", null, null) == null);
    }
}
