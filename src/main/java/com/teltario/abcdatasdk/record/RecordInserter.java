package com.teltario.abcdatasdk.record;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.teltario.abcdatasdk.provider.DatabaseHelper;
import com.teltario.abcdatasdk.record.model.EventRecord;

import java.util.List;

/**
 * Keeps the app's event records in the collection database's app_element table, all or none,
 * and hands them on to the upload side.
 */
public class RecordInserter {
    public static void insert(Context context, List<EventRecord> records, UploadConfig config) {
        SQLiteDatabase db = new DatabaseHelper(context, "asus_abc.db").getWritableDatabase();
        db.beginTransaction();
        try {
            for (EventRecord record : records) {
                db.insertOrThrow("app_element", null, record.toContentValues());
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.close();
        }
        RecordUploader.upload(records.size(), config);
    }
}
