package com.teltario.deskclock;

/**
 * Small helpers shared by the app's screens.
 */
public abstract class Utils {

    /** The file path behind a media or file URI, or null when it points at no file. */
    public static String getAbsoluteImagePath(android.content.Context context, android.net.Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        try (android.database.Cursor cursor = context.getContentResolver().query(uri,
                new String[]{android.provider.MediaStore.MediaColumns.DATA}, null, null, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
