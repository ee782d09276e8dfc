/*
 * Exposes single integer preference values to other apps through a read-only ContentProvider. The
 * one path segment of a query URI names the preference key. After the caller's permission is
 * checked, the value comes back as a one-row cursor whose single column is named after the key.
 * Insert, update and delete are rejected.
 */
package com.teltario.deskclock.settings;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Binder;
import android.text.TextUtils;

import com.teltario.deskclock.PrefsUtil;
import app.alarm.util.DeviceUtil;

/**
 * Provide access to preference values.
 */
public class SettingsProvider extends ContentProvider {

    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    private final String TAG = DeviceUtil.logPrefix + "SettingsProvider";

    static {
        // "*" matches exactly one path segment, so a path such as "/foo" gives code 0 while
        // "/foo/bar" gives NO_MATCH.
        URI_MATCHER.addURI("com.teltario.deskclock.settings", "*", 0);
    }

    private SharedPreferences preferences = null;

    @Override
    public boolean onCreate() {
        preferences = PrefsUtil.getDefaultSharedPreferences(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        // The check runs before URI matching, so a caller without the permission gets a
        // SecurityException even for an unknown URI.
        checkReadPermission("com.teltario.deskclock.permission.READ_SETTINGS");
        Cursor cursor = null;
        switch (URI_MATCHER.match(uri)) {
            case 0:
                String key = uri.getPathSegments().get(0);
                // A missing key, or preferences that were never loaded, yields a null cursor
                // rather than an empty one.
                if (preferences != null && preferences.contains(key)) {
                    MatrixCursor matrixCursor = new MatrixCursor(new String[] { key });
                    // Values are read with getInt, so only int-valued keys can be returned. The 0
                    // default is never used because contains was checked first.
                    matrixCursor.addRow(new Object[] { preferences.getInt(key, 0) });
                    cursor = matrixCursor;
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        switch (URI_MATCHER.match(uri)) {
            case 0:
                return "vnd.android.cursor.item";
            default:
                throw new IllegalArgumentException("Unknown URI");
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String where, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    private void checkReadPermission(String readPermission) {
        String perm = readPermission;
        if (TextUtils.isEmpty(perm)) {
            throw new IllegalArgumentException("permission is null");
        }
        Context context = getContext();
        // Binder reports the process and user id of the caller of the current IPC call, and the
        // permission is checked against that caller rather than this provider.
        int pid = Binder.getCallingPid();
        int uid = Binder.getCallingUid();
        int allow = context.checkPermission(perm, pid, uid);
        if (allow != PackageManager.PERMISSION_GRANTED) {
            throw  new SecurityException("Permission Denial: reading "
                    + getClass().getName() + " from pid=" + pid
                    + ", uid=" + uid + " requires " + perm);
        }
    }
}
