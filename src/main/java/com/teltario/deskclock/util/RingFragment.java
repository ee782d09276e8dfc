/*
 * Shows a list of ringtones, led by a "silent" entry, and previews the one the user taps. The list
 * gets its rows from a cursor passed to refreshData. The picker activity owns two of these
 * fragments, told apart by tag, and they share the chosen URI through a static field on the
 * picker. Tapping a row stops the current preview, builds a URI for that row and publishes it as
 * the selection. It also clears the other fragment's check and then plays the sound on a
 * background thread. play, stop and that thread all lock on the fragment, so a preview starts only
 * if its URI is still the newest choice.
 */
package com.teltario.deskclock.util;

import android.app.Fragment;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.teltario.deskclock.Utils;
import com.teltario.updatesdk.R;

import java.io.File;
import java.io.IOException;

public class RingFragment extends Fragment implements AudioManager.OnAudioFocusChangeListener, SimpleCursorAdapter.ViewBinder {

    private MediaPlayer mMediaPlayer;
    private boolean mPlaying = false;
    /**
     * Copied row by row from the merged cursor in refreshData, so index i matches list position i,
     * silent row included.
     */
    String[] musicTitle;
    String[] id;
    String[] path;
    private SimpleCursorAdapter mAdapter;
    /**
     * Static, so the last URI built by getUri in either fragment is visible to both, and the
     * playback thread compares against it.
     */
    public static Uri newUri;
    private ListView mListView;
    private boolean mIsExternal = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops and releases any preview, so sound does not continue after the screen leaves the
        // foreground.
        stop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.external_ringtone_page, container, false);
        initLayout(v);
        return v;
    }

    private void initLayout(View v) {
        mListView = (ListView) v.findViewById(R.id.ringtone_list);
        String title = MediaStore.Audio.Media.DISPLAY_NAME;
        // The fragment's tag picks the label column: the vendor list shows TITLE, the other list
        // shows DISPLAY_NAME, which setViewValue shows without its extension.
        if (getTag().equals(ClockRingtonePicker.vendorFragmentTag)) {
            title = MediaStore.Audio.Media.TITLE;
        }
        String[] from = { title };
        int[] to = { R.id.text1 };

        mAdapter = new SimpleCursorAdapter(getActivity(), R.layout.zone_picker_item, null, from, to, 0);
        mListView.setAdapter(mAdapter);
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                stop();
                final Uri playUri = getUri(position);
                RingFragment.this.UpdateState();

                // The silent row has no sound, so only real rows start a thread. The check is
                // still updated for every tap.
                if (!"silent".equals(playUri.toString())) {
                    new Thread() {
                        public void run() {
                            synchronized (RingFragment.this) {
                                // A later tap changes newUri, so a thread that was overtaken exits
                                // without playing, and only the latest selection is heard.
                                if (playUri.equals(newUri)) {
                                    RingFragment.this.stop();
                                    RingFragment.this.play(playUri);
                                }
                            }
                        };
                    }.start();
                }
                mListView.setItemChecked(position, true);
            }
        });
        mAdapter.setViewBinder(this);
        mListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ClockRingtonePicker ringtonePicker = (ClockRingtonePicker) getActivity();
                if (ringtonePicker.searchView != null) {
                    ringtonePicker.searchView.clearFocus();
                }
                // Returning false lets the list still handle the touch after the picker's search
                // field loses focus.
                return false;
            }
        });
    }

    /**
     * mPlaying guards against a second player while one is active. It is set true even when both
     * the chosen source and the fallback fail, so stop still runs its cleanup.
     */
    private synchronized void play(Uri uri) {
        if (!mPlaying) {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // The player is released and dropped on error, which is why stop checks
                    // mMediaPlayer for null.
                    mp.stop();
                    mp.release();
                    mMediaPlayer = null;
                    return true;
                }
            });
            try {
                mMediaPlayer.setDataSource(getActivity(), uri);
                startAlarm(mMediaPlayer);
            } catch (Exception e) {
                try {
                    // reset returns the player to its idle state so the bundled fallbackring
                    // resource can be loaded after the URI failed.
                    mMediaPlayer.reset();
                    setDataSourceFromResource(getResources(), mMediaPlayer, R.raw.fallbackring);
                    startAlarm(mMediaPlayer);
                } catch (Exception ex) {
                }
            }
            // Update the play state instance variable.
            mPlaying = true;
        }

    }

    private void setDataSourceFromResource(Resources resources, MediaPlayer player, int res) throws IOException {
        AssetFileDescriptor afd = resources.openRawResourceFd(res);
        if (afd != null) {
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
        }
    }

    private void startAlarm(MediaPlayer player) throws IOException, IllegalArgumentException, IllegalStateException {
        final AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        // Asks for transient focus on the alarm stream, so other apps pause or duck while the
        // preview plays.
        audioManager.requestAudioFocus(this, AudioManager.STREAM_ALARM, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

        // With the alarm volume at zero the player is never prepared or started, but focus has
        // still been taken, and stop gives it back.
        if (audioManager.getStreamVolume(AudioManager.STREAM_ALARM) != 0) {
            player.setAudioStreamType(AudioManager.STREAM_ALARM);
            player.setLooping(true);
            player.prepare();
            player.start();
        }
    }

    public synchronized void stop() {
        if (mPlaying) {
            mPlaying = false;

            if (mMediaPlayer != null) {
                mMediaPlayer.stop();

                AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
                audioManager.abandonAudioFocus(this);

                mMediaPlayer.release();
                mMediaPlayer = null;
            }
        }
    }

    private Uri getUri(int which) {

        if (id[which].equals("-1")) {
            newUri = Uri.parse("silent");
            return newUri;
        }
        File sdFile = new File(path[which]);

        Uri uri = MediaStore.Audio.Media.getContentUriForPath(sdFile.getAbsolutePath());
        if (mIsExternal)
            uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

        String newUriString = uri.toString() + "/" + id[which];
        newUri = Uri.parse(newUriString);
        return newUri;
    }

    public void refreshData(Cursor data, boolean isExternal) {
        mIsExternal = isExternal;
        mListView.clearChoices();
        // The silent row is placed first, so list position 0 is always "silent" and the data rows
        // move down one place.
        Cursor insertSilentCurosr = insertSilent(data);
        mAdapter.swapCursor(insertSilentCurosr);
        String ringId = getRingId();
        if (insertSilentCurosr != null) {
            path = new String[insertSilentCurosr.getCount()];
            musicTitle = new String[insertSilentCurosr.getCount()];
            id = new String[insertSilentCurosr.getCount()];
            int chooseID = -1;
            insertSilentCurosr.moveToFirst();
            for (int i = 0; i < insertSilentCurosr.getCount(); i++) {
                // Columns are read by index in the order insertSilent declares: 0 title, 3 id, 5
                // data path. The cursor passed in must use the same column order for its rows to
                // line up.
                path[i] = insertSilentCurosr.getString(5).substring(0);
                musicTitle[i] = insertSilentCurosr.getString(0).substring(0);
                id[i] = insertSilentCurosr.getString(3).substring(0);
                if (id[i].equals(ringId))
                    chooseID = i;
                insertSilentCurosr.moveToNext();
            }

            if (chooseID != -1) {
                mListView.setSelection(chooseID);
                mListView.setItemChecked(chooseID, true);
            }

        }
        // newUri is cleared when Utils.getAbsoluteImagePath gives null for it.
        if (Utils.getAbsoluteImagePath(getActivity(), newUri) == null) {
            newUri = null;
        }
        stop();
    }

    /**
     * The silent row uses the localized "none" string for its text columns and "-1" as its id,
     * which getUri and getRingId both treat as silent.
     */
    private Cursor insertSilent(Cursor cursor) {
        MatrixCursor matrixCursor = new MatrixCursor(new String[] { MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.AudioColumns.DURATION, MediaStore.Audio.AudioColumns.ARTIST,
                MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.DATA,
                MediaStore.Audio.AudioColumns.ALBUM_ID });
        String silent = getResources().getString(R.string.ring_none);
        String[] silentArry = new String[] { silent, silent, silent, "-1",
                silent, silent, null };
        matrixCursor.addRow(silentArry);
        Cursor[] lCursors = new Cursor[] { matrixCursor, cursor };
        Cursor lFilteredCursor = new MergeCursor(lCursors);

        return lFilteredCursor;
    }

    private String getRingId() {
        String ret = "";
        // No selection and a "silent" selection both map to the silent row's id "-1".
        String uriString = (ClockRingtonePicker.selectedRingtoneUri == null ? null : ClockRingtonePicker.selectedRingtoneUri.toString());
        if (uriString == null || "silent".equals(uriString)) {
            ret = "-1";
        } else {
            // The system default alarm URI is first replaced by the ringtone it currently points
            // to, from system settings.
            if ("content://settings/system/alarm_alert".equals(uriString)) {
                uriString = Settings.System.getString(getActivity().getContentResolver(), "alarm_alert");
            }
            // An id is taken only when the URI's storage matches this list, external or not, so
            // the same number is not matched in the wrong list. For example,
            // ".../external/audio/media/42" gives "42" on the external list and "" on the other.
            if (uriString != null && ((mIsExternal && uriString.contains("external")) || (!mIsExternal && !uriString.contains("external")))) {
                String[] sp = uriString.split("/");
                ret = sp[sp.length - 1];
            }
        }
        return ret;
    }

    @Override
    public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
        boolean result = false;
        // Only the DISPLAY_NAME column is handled here: "song.mp3" shows as "song". Returning
        // false for other columns, or for names with no dot, lets the adapter bind the raw text
        // itself.
        if (cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME) == columnIndex) {
            TextView tv = (TextView) view;
            String textString = cursor.getString(columnIndex);
            if (textString != null) {
                int end = textString.lastIndexOf(".");
                if (end > -1 && end < textString.length()) {
                    tv.setText(textString.substring(0, end));
                    result = true;
                }
            }
        }
        return result;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Any loss of focus, permanent or transient, stops the preview.
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT
                || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
            stop();
        }
    }

    /**
     * Does nothing before refreshData has filled the id array. Afterwards it rechecks every row
     * whose id equals the current selection.
     */
    public void reset() {
        if (id != null) {
            stop();
            mListView.clearChoices();
            String ringId = getRingId();
            for (int i = 0; i < id.length; i++) {
                if (id[i].equals(ringId)) {
                    mListView.setSelection(i);
                    mListView.setItemChecked(i, true);
                }
            }
        }
    }

    private void UpdateState() {
        RingFragment mFragment1;
        // Finds the sibling list by the other tag and clears its checks, so only one list shows a
        // selection. The sibling must already be added to the fragment manager.
        if (getTag().equals(ClockRingtonePicker.externalFragmentTag))
            mFragment1 = (RingFragment) getFragmentManager().findFragmentByTag(ClockRingtonePicker.vendorFragmentTag);
        else
            mFragment1 = (RingFragment) getFragmentManager().findFragmentByTag(ClockRingtonePicker.externalFragmentTag);

        // The picker's static selection becomes the URI just built by getUri for the tapped row.
        ClockRingtonePicker.selectedRingtoneUri = newUri;
        mFragment1.mListView.clearChoices();
    }
}
