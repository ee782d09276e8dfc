/*
 * Registers SettingsProvider under its authority, stores alarm_notification_type as 1 in default
 * shared preferences and queries through the ContentResolver. Without READ_SETTINGS the query has
 * to throw SecurityException; once the permission is granted, the cursor has a column named after
 * the key holding the stored int, and an unknown key path returns a null cursor.
 */
package com.teltario.deskclock.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.teltario.deskclock.PrefsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsProviderTest {

    /**
     * The path segment is the preference key; the cursor column below uses the same name.
     */
    private static final Uri ALARM_TYPE = Uri.parse("content://com.teltario.deskclock.settings/alarm_notification_type");

    @Test
    public void answersTheStoredSettingToAPermittedCallerOnly() {
        Application app = RuntimeEnvironment.getApplication();
        // the value the notification type screen stores
        PrefsUtil.getDefaultSharedPreferences(app).edit().putInt("alarm_notification_type", 1).commit();
        Robolectric.setupContentProvider(SettingsProvider.class, "com.teltario.deskclock.settings");
        ContentResolver resolver = app.getContentResolver();
        try {
            resolver.query(ALARM_TYPE, null, null, null, null);
            // fail throws an AssertionError, which the catch below does not take, so a query that
            // succeeds fails the test.
            fail("read without the permission");
        } catch (SecurityException expected) {
        }

        shadowOf(app).grantPermissions("com.teltario.deskclock.permission.READ_SETTINGS");
        // try-with-resources closes the cursor; a null cursor here would end the test with a
        // NullPointerException.
        try (Cursor cursor = resolver.query(ALARM_TYPE, null, null, null, null)) {
            cursor.moveToFirst();
            assertEquals(1, cursor.getInt(cursor.getColumnIndex("alarm_notification_type")));
        }
        assertNull(resolver.query(Uri.parse("content://com.teltario.deskclock.settings/no_such_key"), null, null, null, null));
    }
}
