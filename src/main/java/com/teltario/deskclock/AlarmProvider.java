/*
 * Serves one SQLite table through the content provider calls. Query, update and delete all pass
 * their URI through where(), which rejects unknown URIs and narrows an id URI to its row; insert
 * calls it only to check the URI. DatabaseHelper creates and seeds the table when the database
 * file is first made, and that happens lazily on the first read or write. Each write notifies
 * Alarm.Columns.URI, which every query cursor watches, while call answers from shared preferences
 * rather than from the table.
 */
package com.teltario.deskclock;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * The alarm table behind {@link Alarm.Columns#URI}. Rows 1 and 2 are the preset weekday and weekend
 * alarms.
 */
public class AlarmProvider extends ContentProvider {
    private static final String TABLE = "alarms";
    private static final int ALARMS = 1;
    private static final int ALARM_ID = 2;
    /**
     * "alarm" matches the whole table and "alarm/#" one row whose last segment is a number; any
     * other path gives NO_MATCH.
     */
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI("com.teltario.deskclock", "alarm", ALARMS);
        MATCHER.addURI("com.teltario.deskclock", "alarm/#", ALARM_ID);
    }

    private SQLiteOpenHelper helper;

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, "alarms.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Runs only when the database file is first created; inserts may leave out the columns
            // that have a DEFAULT.
            db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY, hour INTEGER, minutes INTEGER,"
                    + " daysofweek INTEGER, alarmtime INTEGER, enabled INTEGER, vibrate INTEGER, message TEXT,"
                    + " alert TEXT, repeaton INTEGER, delete_after_use INTEGER DEFAULT 0, skipnext INTEGER DEFAULT 0,"
                    + " skipnextdayofweek INTEGER DEFAULT 0, skipnexttimestamp INTEGER DEFAULT 0,"
                    + " report INTEGER DEFAULT 0, date TEXT DEFAULT '[]', _group INTEGER DEFAULT 0,"
                    + " holiday INTEGER DEFAULT 0)");
            String insert = "INSERT INTO " + TABLE + " (_id, hour, minutes, daysofweek, alarmtime, enabled,"
                    + " vibrate, message, alert, repeaton) VALUES (?, ?, ?, ?, 0, 0, 1, '', '', 1)";
            // The parameters fill _id, hour, minutes and daysofweek in that order, so row 1 rings
            // at 8:30 and row 2 at 9:00; both start disabled.
            db.execSQL(insert, new Object[]{1, 8, 30, 0x1f});
            db.execSQL(insert, new Object[]{2, 9, 0, 0x60});
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    @Override
    public boolean onCreate() {
        helper = new DatabaseHelper(getContext());
        return true;
    }

    private static String where(Uri uri, String selection) {
        // An id URI ANDs the row id with the caller's selection, e.g. alarm/5 with "enabled=1"
        // gives "_id=5 AND (enabled=1)"; the parentheses keep an OR in the selection from reaching
        // other rows.
        if (MATCHER.match(uri) == ALARM_ID) {
            String byId = "_id=" + ContentUris.parseId(uri);
            return TextUtils.isEmpty(selection) ? byId : byId + " AND (" + selection + ")";
        }
        // The table URI passes the selection through unchanged, so a null selection covers all
        // rows.
        if (MATCHER.match(uri) != ALARMS) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return selection;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = helper.getReadableDatabase().query(TABLE, projection, where(uri, selection),
                selectionArgs, null, null, sortOrder);
        // Watches the URI that the writes notify, whatever URI was queried.
        cursor.setNotificationUri(getContext().getContentResolver(), Alarm.Columns.URI);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // Unknown URIs are not rejected here and get the directory type.
        return MATCHER.match(uri) == ALARM_ID ? "vnd.android.cursor.item/alarms" : "vnd.android.cursor.dir/alarms";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        where(uri, null);
        // The where() call only rejects unknown URIs; the returned URI takes the id the insert
        // produced, not any id in the given URI.
        long rowId = helper.getWritableDatabase().insert(TABLE, null, values);
        // SQLiteDatabase.insert returns -1 on failure, and then nothing is notified.
        if (rowId < 0) {
            return null;
        }
        getContext().getContentResolver().notifyChange(Alarm.Columns.URI, null);
        return ContentUris.withAppendedId(Alarm.Columns.URI, rowId);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().update(TABLE, values, where(uri, selection), selectionArgs);
        // Notifies even when no row matched and count is 0.
        getContext().getContentResolver().notifyChange(Alarm.Columns.URI, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().delete(TABLE, where(uri, selection), selectionArgs);
        getContext().getContentResolver().notifyChange(Alarm.Columns.URI, null);
        return count;
    }

    /** Answers "com.teltario.deskclock.get_next_alarm" with the time last scheduled, 0 for none. */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!"com.teltario.deskclock.get_next_alarm".equals(method)) {
            return null;
        }
        Bundle bundle = new Bundle();
        // Reads the preference, not the table; a key that was never written gives 0.
        bundle.putLong("next_alarm", PrefsUtil.getDefaultSharedPreferences(getContext()).getLong("next_alarm", 0));
        return bundle;
    }

    public void updateAllAlarms(Context context, ContentValues values) {
        // Uses the table URI with no selection, so every row changes and update sends the
        // notification.
        context.getContentResolver().update(Alarm.Columns.URI, values, null, null);
    }
}
