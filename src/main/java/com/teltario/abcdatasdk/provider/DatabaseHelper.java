/*
 * Creates the SDK's SQLite schema of four tables on first open, at schema version 1.
 */
package com.teltario.abcdatasdk.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The collection database: app_element holds the app's event records, info key/value pairs.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * SQLiteOpenHelper stores this in the database file; onCreate runs only when the file has no
     * version yet.
     */
    private static final int VERSION = 1;

    public DatabaseHelper(Context context, String name) {
        super(context, name, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Holds only its autoincrement key.
        db.execSQL("CREATE TABLE base_element (_id INTEGER PRIMARY KEY AUTOINCREMENT)");
        // These column names match the keys that EventRecord.toContentValues writes, which
        // RecordInserter inserts with insertOrThrow.
        db.execSQL("CREATE TABLE app_element (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " serial_number INTEGER, type INTEGER, page_view_id INTEGER, app_version TEXT,"
                + " enter_time INTEGER, exit_time INTEGER)");
        db.execSQL("CREATE TABLE info (_id INTEGER PRIMARY KEY AUTOINCREMENT, key TEXT, value TEXT)");
        db.execSQL("CREATE TABLE acc_element (_id INTEGER PRIMARY KEY AUTOINCREMENT, extra_value TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
