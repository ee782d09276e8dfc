package com.uservoice.uservoicesdk.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;

public class Utils {

    /** True for colours whose red, green and blue are all near full, on which white text would not read. */
    public static boolean isSimilarToWhite(int color) {
        return Color.red(color) > 0xe0 && Color.green(color) > 0xe0 && Color.blue(color) > 0xe0;
    }

    public static void setupWindowTranslucentStatus(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    public static String getQuantityString(View view, int pluralsId, int count) {
        return view.getResources().getQuantityString(pluralsId, count, count);
    }

    /** Opens the system's settings page of this app, where its permissions are granted. */
    public static void launchPermissionSetting(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    /** The file path behind a file or media content URI, or null. */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        String[] projection = {MediaStore.MediaColumns.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (RuntimeException e) {
            LogUtils.w("Utils", "getPath", uri, e);
        }
        return null;
    }

    /** The language of the device, e.g. "en-US". */
    public static String getCurrentLanguageTag(Context context) {
        return context.getResources().getConfiguration().getLocales().get(0).toLanguageTag();
    }
}
