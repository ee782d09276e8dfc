/*
 * Common base for the service classes; it holds the application context and an optional Retrofit
 * ErrorHandler that subclasses read when they build API instances.
 */
package com.uservoice.uservoicesdk.service;

import android.content.Context;

import retrofit.ErrorHandler;

public abstract class BaseService {

    private Context mContext;
    private ErrorHandler mErrorHandler;

    public BaseService(Context context) {
        // Keeps the application context instead of the given one, so a long-lived service does not
        // hold on to an Activity.
        mContext = context.getApplicationContext();
    }

    public void setErrorHandler(ErrorHandler errorHandler) {
        mErrorHandler = errorHandler;
    }

    protected Context getContext() {
        return mContext;
    }

    protected ErrorHandler getErrorHandler() {
        return mErrorHandler;
    }

}
