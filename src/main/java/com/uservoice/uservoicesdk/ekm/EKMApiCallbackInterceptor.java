package com.uservoice.uservoicesdk.ekm;

import android.os.Bundle;

/**
 * Sees a request's result before the wrapped callback, and keeps it from that callback when it deals with the
 * result itself (for example by asking again in another language).
 */
public abstract class EKMApiCallbackInterceptor<T> extends EKMApiCallback<T> {
    private final EKMApiCallback<T> mCallback;

    public EKMApiCallbackInterceptor(EKMApiCallback<T> callback) {
        mCallback = callback;
    }

    public abstract boolean shouldInterceptApiCallback(Bundle data, T result);

    @Override
    void onResult(Bundle data, T result) {
        if (!shouldInterceptApiCallback(data, result)) {
            mCallback.onResult(data, result);
        }
    }

    @Override
    public void onSuccess(T result) {
        mCallback.onSuccess(result);
    }

    @Override
    public void onFail(Response response) {
        mCallback.onFail(response);
    }
}
