package com.uservoice.uservoicesdk.ekm;

import android.os.Bundle;

/**
 * Receives the result of a knowledge-base request on the main thread.
 */
public abstract class EKMApiCallback<T> {
    static final String KEY_MESSAGE = "message";

    public abstract void onSuccess(T result);

    /** A result served from a cache; taken as any other result unless overridden. */
    public void onSuccess(T result, boolean isCache) {
        onSuccess(result);
    }

    public abstract void onFail(Response response);

    /** A finished request: its result, or null with data describing the failure. */
    void onResult(Bundle data, T result) {
        if (result == null) {
            onFail(new Response(data));
        } else {
            onSuccess(result);
        }
    }

    public class Response {
        private final Bundle mData;

        public Response(Bundle data) {
            mData = data;
        }

        public String getResponseMessage() {
            return mData == null ? null : mData.getString(KEY_MESSAGE);
        }
    }
}
