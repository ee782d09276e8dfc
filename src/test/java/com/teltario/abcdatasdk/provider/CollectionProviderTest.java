/*
 * Robolectric tests of CollectionProvider. An app_element_info URI the provider cannot decode gets
 * null from both query and getType, is stored in the info table of asus_abc.db, and is logged.
 * getUriFile maps an abc_files content URI onto a file under the app's files directory.
 */
package com.teltario.abcdatasdk.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CollectionProviderTest {
    private static final String AUTHORITY = "com.teltario.deskclock.abcdatasdk";

    @Test
    public void undecodableUriIsAnsweredAsUnknownAndLogged() {
        // Registers the provider under AUTHORITY, so the resolver routes content URIs with that
        // authority to it.
        Robolectric.setupContentProvider(CollectionProvider.class, AUTHORITY);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // A path with no further segments, which the test expects the provider to treat as
        // undecodable.
        Uri uri = Uri.parse("content://" + AUTHORITY + "/app_element_info");

        assertNull(resolver.query(uri, null, null, null, null));
        assertNull(resolver.getType(uri));

        // The error is expected as exactly one row, whose key starts with "UE_" and whose value is
        // the full URI string.
        try (Cursor c = new DatabaseHelper(RuntimeEnvironment.getApplication(), "asus_abc.db")
                .getReadableDatabase().query("info", new String[]{"key", "value"}, null, null, null, null, null)) {
            assertEquals(1, c.getCount());
            assertTrue(c.moveToFirst());
            assertTrue(c.getString(0).startsWith("UE_"));
            assertEquals(uri.toString(), c.getString(1));
        }
        // The first log entry under the provider's tag must be this exact message.
        assertEquals("Insert Error URI to info_element",
                ShadowLog.getLogsForTag("CollectionProvider").get(0).msg);
    }

    @Test
    public void metaDataPathsMapAFileUriUnderTheFilesRoot() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(CollectionProvider.class, AUTHORITY);

        // The abc_files segment maps to filesDir/abc, so /abc_files/log/note.txt resolves to
        // filesDir/abc/log/note.txt; both sides are compared as canonical files.
        assertEquals(new File(app.getFilesDir(), "abc/log/note.txt").getCanonicalFile(),
                CollectionProvider.getUriFile(app, Uri.parse("content://" + AUTHORITY + "/abc_files/log/note.txt")));
    }
}
