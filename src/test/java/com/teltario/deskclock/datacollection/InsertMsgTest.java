/*
 * Starts the InsertMsg service with one page view's values, runs its queued work with
 * StartedWork.run and reads the app_element table through DatabaseHelper, expecting exactly one
 * row that holds those values, type 3 and the app's version name.
 */
package com.teltario.deskclock.datacollection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.teltario.abcdatasdk.provider.DatabaseHelper;
import com.teltario.abcdatasdk.service.StartedWork;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InsertMsgTest {

    @Test
    public void pageViewIsKeptAsOneRecordWithItsValues() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The page id and serial number go in as ints and the times as longs; the serial is read
        // back with getLong.
        app.startService(new Intent(app, InsertMsg.class)
                .putExtra("pageViewId", 7)
                .putExtra("enterTime", 1000L)
                .putExtra("exitTime", 5000L)
                .putExtra("serialNumber", 42));
        StartedWork.run(InsertMsg.class);

        SQLiteDatabase db = new DatabaseHelper(app, "asus_abc.db").getReadableDatabase();
        try (Cursor c = db.query("app_element", new String[]{"serial_number", "type", "page_view_id",
                "app_version", "enter_time", "exit_time"}, null, null, null, null, null)) {
            assertEquals(1, c.getCount());
            assertTrue(c.moveToFirst());
            assertEquals(42, c.getLong(0));
            // The type is not in the intent, so the service sets it.
            assertEquals(3, c.getInt(1));
            assertEquals(7, c.getInt(2));
            // The version column matches the version name the package manager reports for the app.
            assertEquals(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName,
                    c.getString(3));
            assertEquals(1000, c.getLong(4));
            assertEquals(5000, c.getLong(5));
        }
    }
}
