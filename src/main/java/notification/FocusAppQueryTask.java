/*
 * Runs a background check of whether the app reported as in focus is one of a fixed set of map and
 * navigation packages, and hands the answer to a FocusAppListener. doInBackground performs a
 * single ContentResolver query against the focus-app provider URI, reads the package name from the
 * first row, and falls back to inspecting the top task when the package is the browser package.
 * onPostExecute delivers the result on the main thread. cancelQuery may be called from another
 * thread while the query is in flight, so the CancellationSignal lives in a volatile field that
 * the query creates and clears.
 */
package notification;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.CancellationSignal;
import android.util.Log;

import app.alarm.util.DeviceUtil;

import java.lang.ref.WeakReference;
import java.util.Arrays;

public class FocusAppQueryTask extends AsyncTask<Void,Void,Boolean> {

    private static final String TAG = DeviceUtil.logPrefix + "AsusAsyncQueryFocusAppTask";

    /**
     * Held weakly so a pending task does not keep the Context alive; if it has been collected, the
     * get() calls throw, that exception is caught in the query, and the result is false.
     */
    private final WeakReference<Context> contextRef;
    private FocusAppListener listener;
    private static final Uri FOCUS_APP_URI = Uri.parse("content://com.teltario.focusapplistener.InCallFocusAppProvider/InCallFocusApp");
    private static final String PROPERTY_PACKAGE_NAME = "packageName";
    /**
     * Matched by exact string equality against the provider's packageName value; a package outside
     * this list, or a null value, gives false unless the browser fallback applies.
     */
    private static final String[] FOCUS_APP_PACKAGES = new String[]{
            "com.waze",                           // Waze
            "com.google.android.apps.maps",       // Google Map
            "com.baidu.BaiduMap",                 // Baidu Map
            "com.autonavi.minimap",               // Amap
            "com.tencent.map"                     // Tencent Map
    };

    /**
     * Written on the background thread and read by cancelQuery on the caller's thread, hence
     * volatile; it is non-null only while a query is running.
     */
    private volatile CancellationSignal cancellationSignal;

    public interface FocusAppListener {

        void onFocusAppQueryComplete(boolean isFocusOn);
    }

    FocusAppQueryTask(Context context, FocusAppListener listener) {
        contextRef = new WeakReference<>(context);
        this.listener = listener;
    }

    /**
     * Any exception (null Context, provider missing, cancellation) is logged and leaves the result
     * false, so the listener always sees a plain boolean rather than an error.
     */
    private Boolean queryFocusAppInList() {
        cancellationSignal = new CancellationSignal();
        Cursor cursor = null;
        boolean isFocusAppInList = false;
        try {
            ContentResolver cr = contextRef.get().getContentResolver();
            // Null projection, selection and sort, so all columns and rows are returned; only the
            // first row is read.
            cursor = cr.query(FOCUS_APP_URI, null, null, null, null, cancellationSignal);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(PROPERTY_PACKAGE_NAME);
                    // getColumnIndex returns -1 when the provider has no packageName column, in
                    // which case the result stays false.
                    if (columnIndex != -1) {
                        String currentRunningPackage = cursor.getString(columnIndex);
                        isFocusAppInList = Arrays.asList(FOCUS_APP_PACKAGES).contains(currentRunningPackage);
                        // If running Google Map lite, current package is com.android.chrome
                        if (!isFocusAppInList && currentRunningPackage.equals("com.android.chrome")) {
                            // Reached only when the package is not in the list and equals the
                            // browser package; the top task's base activity is then checked for
                            // the lite map class name.
                            final ActivityManager am = (ActivityManager) contextRef.get().getSystemService(Context.ACTIVITY_SERVICE);
                            // Asks for at most one running task and takes index 0, the most
                            // recent; an empty list throws, and that exception is caught below,
                            // giving false.
                            final ComponentName topActivity = am.getRunningTasks(1).get(0).baseActivity;
                            // If running Google Map Lite, baseActivity = com.google.maps.lite
                            if (topActivity != null && topActivity.getClassName().contains("com.google.maps.lite")) {
                                isFocusAppInList = true;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Can not query focus app list!", e);
        } finally {
            if(cursor != null){
                cursor.close();
            }
        }
        // Cleared so a later cancelQuery does not cancel a signal whose query has already
        // finished.
        cancellationSignal = null;
        Log.v(TAG, "isFocusAppInList:" + isFocusAppInList);
        return isFocusAppInList;
    }

    @Override
    protected Boolean doInBackground(Void... args) {
        return queryFocusAppInList();
    }
    
    /**
     * Cancels the AsyncTask so onPostExecute is skipped, cancels the provider query if one is
     * running, and drops the listener. The signal is copied to a local first because the
     * background thread may null the field between the check and the cancel call.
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
     * Runs on the main thread; the null check covers a listener that cancelQuery has dropped.
     */
    @Override
    protected void onPostExecute(Boolean isFocusOn) {
        if (listener != null) {
            listener.onFocusAppQueryComplete(isFocusOn);
        }
    }
}
