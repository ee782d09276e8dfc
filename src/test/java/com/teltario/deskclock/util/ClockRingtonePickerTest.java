/*
 * Checks the ringtone picker against a test media provider registered under the "media" authority.
 * The provider answers internal-storage queries with two alarm sounds, and the picker lists them
 * after a "none" entry. Choosing one and then clicking the set menu item returns its content URI
 * in the activity result.
 */
package com.teltario.deskclock.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ListView;

import com.teltario.deskclock.R;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ClockRingtonePickerTest {

    /** The device's media store, holding two alarm sounds. */
    public static class Media extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // MatrixCursor rejects a row whose length differs from its column count, so each row
            // must hold exactly as many values as the projection the picker requests, in that
            // order.
            MatrixCursor c = new MatrixCursor(projection);
            if (uri.toString().contains("internal")) {
                c.addRow(new Object[]{"Bells", 3000, "", 7, "bells.ogg", "/system/media/audio/alarms/bells.ogg", 1});
                c.addRow(new Object[]{"Chimes", 3000, "", 9, "chimes.ogg", "/system/media/audio/alarms/chimes.ogg", 1});
            }
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void pickingADeviceSoundReturnsItsUri() {
        Robolectric.setupContentProvider(Media.class, "media");
        ActivityController<ClockRingtonePicker> controller = Robolectric.buildActivity(ClockRingtonePicker.class,
                new Intent().putExtra("RING", Uri.parse("silent"))).setup();
        ClockRingtonePicker picker = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) picker.getFragmentManager().findFragmentByTag(ClockRingtonePicker.vendorFragmentTag)
                .getView();
        // Position 0 is "none", 1 is Bells and 2 is Chimes, whose id column value of 9 ends the
        // expected URI.
        assertEquals("none and the two sounds", 3, list.getCount());
        list.performItemClick(list.getChildAt(2), 2, 2);
        ShadowActivity shadow = shadowOf(picker);
        // The choice is returned only once the set menu item is clicked.
        shadow.clickMenuItem(R.id.setthering);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(MediaStore.Audio.Media.INTERNAL_CONTENT_URI + "/9", shadow.getResultIntent().getStringExtra("RINGURI"));
    }
}
