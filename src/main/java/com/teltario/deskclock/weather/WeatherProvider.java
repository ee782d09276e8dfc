/*
 * Exposes one SQLite table, WeatherInfo, as a content provider under the
 * com.teltario.deskclock.weather authority, with a single URI pattern matched as code 1. query,
 * insert, update and delete each reject any other URI with IllegalArgumentException. Each
 * successful write notifies the content resolver, so cursors registered through query can reload.
 * The database lives in device-protected storage and is moved there from regular storage when the
 * provider is created, and applyBatch runs a whole list of operations inside one transaction.
 */
package com.teltario.deskclock.weather;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Log;

import app.alarm.util.DeviceUtil;
import weather.WeatherDatabaseHelper;

import java.util.ArrayList;

public class WeatherProvider extends ContentProvider {
    private static final String TAG = DeviceUtil.logPrefix + "WeatherProvider";
    WeatherDatabaseHelper dbHelper;
    private static final UriMatcher uriMatcher;
    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // Only the exact path WeatherInfo matches; a row URI such as WeatherInfo/5 gets NO_MATCH
        // and is rejected.
        uriMatcher.addURI("com.teltario.deskclock.weather", "WeatherInfo", 1);
    }
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) {
        ContentProviderResult[] results = null;
        // super.applyBatch applies each operation through this provider's insert, update and
        // delete, so one transaction makes the batch all or nothing. Any exception leaves the
        // transaction unmarked, endTransaction rolls it back, and null is returned.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            results = super.applyBatch(operations);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return results;
    }
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (uriMatcher.match(uri) == 1) {
            // Observers of the table URI are notified even when no row was deleted.
            int deletedCount = db.delete("WeatherInfo", selection, selectionArgs);
            getContext().getContentResolver().notifyChange(uri, null);
            return deletedCount;
        } else {
            throw new IllegalArgumentException("Unknown URL " + uri);
        }
    }
    @Override
    public String getType(Uri uri) {
        return null;
    }
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (uriMatcher.match(uri) == 1) {
            Uri weatherUri = WeatherInfo.WeatherInfoColumns.CONTENT_URI;
            // "city_id" is the null-column hack: an empty ContentValues still inserts a row, with
            // that column set to NULL.
            long rowId = db.insert("WeatherInfo", "city_id", values);
            // SQLiteDatabase.insert returns -1 on failure, which falls through to the SQLException
            // below.
            if (rowId > 0) {
                // The row URI is built from WeatherInfoColumns.CONTENT_URI rather than the uri
                // passed in, and observers are notified on that row URI.
                Uri insertedUri = ContentUris.withAppendedId(weatherUri, rowId);
                getContext().getContentResolver().notifyChange(insertedUri, null);
                return insertedUri;
            }
        } else {
            throw new IllegalArgumentException("Unknown URL " + uri);
        }
        throw new SQLException("Failed to insert row into " + uri);
    }
    @Override
    public boolean onCreate() {
        Context context = getContext();

        // Device-protected storage is readable before the user first unlocks the device, so the
        // helper is opened there.
        Context deviceContext = context.createDeviceProtectedStorageContext();
        // Moves an existing weather.db out of credential-protected storage; a failure is only
        // logged, and the provider still starts with its database in device-protected storage.
        if (!deviceContext.moveDatabaseFrom(context, "weather.db")) {
            Log.e(TAG, "onCreate, failed to migrate database");
        }

        dbHelper = new WeatherDatabaseHelper(deviceContext);
        return true;
    }
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        Cursor ret = null;
        // An unknown URI throws before any query runs.
        if (uriMatcher.match(uri) != 1) {
            throw new IllegalArgumentException("Unknown URL " + uri);
        } else {
            String table = "WeatherInfo";
            qb.setTables(table);
        }
        ret = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        if (ret != null) {
            // Ties the cursor to the queried URI, so the notifyChange calls that delete and update
            // make on the same URI reach it.
            ret.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return ret;
    }
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (uriMatcher.match(uri) == 1) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            int updateCount = db.update("WeatherInfo", values, selection, selectionArgs);
            // As with delete, observers are notified whatever the count.
            getContext().getContentResolver().notifyChange(uri, null);
            return updateCount;
        } else {
            throw new IllegalArgumentException("Unknown URL " + uri);
        }
    }
}
