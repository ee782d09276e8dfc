// Stand-in for androidx.core.content.FileProvider (androidx core is not served here): shares the
// files under the app's files/documents folder as content://<authority>/documents/<name>.
package androidx.core.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class FileProvider extends ContentProvider {
    private static final String SHARED_FOLDER = "documents";

    public static Uri getUriForFile(Context context, String authority, File file) {
        File folder = new File(context.getFilesDir(), SHARED_FOLDER);
        try {
            File canonical = file.getCanonicalFile();
            // Only direct children of files/documents pass; the library accepts any file under the
            // roots its paths XML declares.
            if (!folder.getCanonicalFile().equals(canonical.getParentFile())) {
                throw new IllegalArgumentException("Not in files/" + SHARED_FOLDER + ": " + file);
            }
            return new Uri.Builder().scheme("content").authority(authority)
                    .appendPath(SHARED_FOLDER).appendPath(canonical.getName()).build();
        } catch (IOException e) {
            throw new IllegalArgumentException("Cannot resolve " + file, e);
        }
    }

    private File fileFor(Uri uri) throws FileNotFoundException {
        if (uri.getPathSegments().size() != 2 || !SHARED_FOLDER.equals(uri.getPathSegments().get(0))) {
            throw new FileNotFoundException("No shared file for " + uri);
        }
        return new File(new File(getContext().getFilesDir(), SHARED_FOLDER), uri.getLastPathSegment());
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The mode is ignored and files always open read-only; the library honours the requested
        // mode.
        return ParcelFileDescriptor.open(fileFor(uri), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(uri.getLastPathSegment());
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        return type != null ? type : "application/octet-stream";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        File file;
        try {
            file = fileFor(uri);
        } catch (FileNotFoundException e) {
            return null;
        }
        // Ignores the projection, unlike the library.
        MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
        cursor.addRow(new Object[] {file.getName(), file.length()});
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("Read only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Throws, where the library's delete removes the file.
        throw new UnsupportedOperationException("Read only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Read only");
    }
}
