/*
 * Runs one GET on an AsyncTask worker and reports the outcome on the main thread. The final URL is
 * fixed at construction from the base URL plus its query. doInBackground either returns the parsed
 * object, or stores a message in mData and returns null. onPostExecute passes both to the
 * callback's onResult, where a null result means failure.
 */
package com.uservoice.uservoicesdk.ekm;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.google.gson.Gson;
import com.uservoice.uservoicesdk.util.IOUtils;
import com.uservoice.uservoicesdk.util.LogUtils;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A knowledge-base request: GETs the URL with its query off the main thread, reads the JSON answer as the
 * result type and hands it to the callback on the main thread.
 */
abstract class EKMApiTask<T> extends AsyncTask<Void, Void, T> {
    private static final String TAG = "EKMApiTask";
    private final String mUrl;
    private final Type mType;
    private final EKMApiCallback<T> mCallback;
    private final Bundle mData = new Bundle();

    /**
     * The context is not kept; only the built URL, the callback and the result type are stored.
     */
    EKMApiTask(Context context, String url, EKMQueryParameters queryParameters, EKMApiCallback<T> callback, Type type) {
        mUrl = queryParameters.appendTo(url);
        mCallback = callback;
        mType = type;
    }

    @Override
    protected T doInBackground(Void... params) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(mUrl).openConnection();
            try {
                int code = connection.getResponseCode();
                // Any status outside 200 to 299 is a failure. For example, 404 gives 404/100 = 4,
                // not 2, so the message becomes the code followed by its reason phrase.
                if (code / 100 != 2) {
                    mData.putString(EKMApiCallback.KEY_MESSAGE, code + " " + connection.getResponseMessage());
                    return null;
                }
                // A body that parses to null also returns null, so the callback treats it as a
                // failure with no message.
                return new Gson().fromJson(IOUtils.InputStreamToString(connection.getInputStream()), mType);
            } finally {
                connection.disconnect();
            }
        } catch (IOException | RuntimeException e) {
            // Connection errors and Gson's runtime parse errors both end here and are reported the
            // same way, as the exception's text.
            LogUtils.w(TAG, mUrl, e);
            mData.putString(EKMApiCallback.KEY_MESSAGE, e.toString());
            return null;
        }
    }

    @Override
    protected void onPostExecute(T result) {
        // mData is written only in doInBackground, which completes before this runs on the main
        // thread.
        mCallback.onResult(mData, result);
    }
}
