package com.teltario.deskclock.util;

import android.database.Cursor;
import android.provider.MediaStore;

/**
 * The picker's tab of audio files on external storage; it builds its own cursor for the search
 * text, which the picker keeps and hands back through {@link #refreshData}.
 */
public class ExternalRingFrg extends RingFragment {

    /**
     * Audio files whose title contains the query; single quotes come doubled, as the picker
     * escapes them. The columns are in the order RingFragment reads them.
     */
    public Cursor queryRingtones(String escapedQuery) {
        String[] projection = new String[]{MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.ALBUM_ID};
        String query = escapedQuery == null ? "" : escapedQuery.replace("''", "'").trim();
        String selection = "_data is not null";
        String[] args = null;
        if (!query.isEmpty()) {
            selection += " AND title LIKE ?";
            args = new String[]{"%" + query + "%"};
        }
        return getActivity().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                projection, selection, args, "title_key");
    }
}
