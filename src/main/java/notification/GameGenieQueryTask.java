/*
 * Runs a background query that reports whether the game-mode provider marks a fixed status package
 * as both a game and auto-starting, and passes that result to a GameGenieListener on the main
 * thread. The structure mirrors FocusAppQueryTask: a weakly held Context, a volatile
 * CancellationSignal that exists only during the query, and cancelQuery, which cancels the task,
 * the query and the listener reference.
 */
package notification;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.CancellationSignal;
import android.util.Log;

import app.alarm.util.DeviceUtil;

import java.lang.ref.WeakReference;

public class GameGenieQueryTask extends AsyncTask<Void, Void, Boolean> {

    private static final String TAG = DeviceUtil.logPrefix + "AsyncQueryGameGenieTask";

    private final WeakReference<Context> contextRef;
    private GameGenieListener listener;
    private static final Uri GAME_GENIE_URI = Uri.parse("content://com.teltario.focusapplistener.game.GameAppProvider/gameAppMap");

    /**
     * Non-null only while queryGameGenieStatus is running; cancelQuery reads it from another
     * thread.
     */
    private volatile CancellationSignal cancellationSignal;

    public interface GameGenieListener {
        void onGameGenieQueryComplete(boolean isOn);
    }

    GameGenieQueryTask(Context context, GameGenieListener listener) {
        contextRef = new WeakReference<>(context);
        this.listener = listener;
    }

    /**
     * Returns true only when the first matching row has "1" in both is_game and auto_start. No
     * row, a missing provider, a null Context or any exception gives false. For example, is_game
     * "1" and auto_start "0" gives false.
     */
    private boolean queryGameGenieStatus() {
        cancellationSignal = new CancellationSignal();
        boolean isGameGenieOn = false;
        String[] projection = new String[] {"is_game", "auto_start"};
        String selection = "packagename = ?";
        // The selection matches a single package row by name; when several rows match, only the
        // first is read.
        String[] selectionArg = new String[] {"com.teltario.gamewidget.status"};
        Cursor cursor = null;
        try {
            ContentResolver cr = contextRef.get().getContentResolver();
            cursor = cr.query(GAME_GENIE_URI, projection, selection, selectionArg, null, cancellationSignal);
            if (cursor != null && cursor.moveToFirst()) {
                // A missing column or a null cell throws inside the try, and the handler below
                // turns that into false.
                boolean isGame = cursor.getString(cursor.getColumnIndex("is_game")).equals("1");
                boolean autoStart = cursor.getString(cursor.getColumnIndex("auto_start")).equals("1");
                isGameGenieOn = isGame && autoStart;
            }
        } catch (Exception e) {
            Log.e(TAG, "Can not get Game Genie status!", e);
        } finally {
            if(cursor != null){
                cursor.close();
            }
        }
        cancellationSignal = null;
        Log.v(TAG, "isGameGenieActive:" + isGameGenieOn);
        return isGameGenieOn;
    }

    @Override
    protected Boolean doInBackground(Void... args) {
        return queryGameGenieStatus();
    }
    
    /**
     * After cancel(true), onPostExecute does not run, and the listener reference is also cleared.
     * The signal is copied locally because the worker thread may set the field to null
     * concurrently.
     */
    public void cancelQuery() {
        cancel(true);
        CancellationSignal signal = cancellationSignal;
        if (signal != null && !signal.isCanceled()) {
            signal.cancel();
        }
        listener = null;
        cancellationSignal = null;
    }

    /**
     * Runs on the main thread once the background query finishes, unless the task was cancelled.
     */
    @Override
    protected void onPostExecute(Boolean isOn) {
        if (listener != null) {
            listener.onGameGenieQueryComplete(isOn);
        }
    }
}
