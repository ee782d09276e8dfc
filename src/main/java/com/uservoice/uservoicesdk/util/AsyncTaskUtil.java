package com.uservoice.uservoicesdk.util;

import android.os.AsyncTask;
import android.os.Bundle;

import com.uservoice.uservoicesdk.ekm.EKMApiCallback;

public class AsyncTaskUtil {

    /** Runs the task on the shared thread pool, or after the tasks before it when parallel is false. */
    public static void executeInParallel(AsyncTask<Void, ?, ?> task, boolean parallel) {
        task.executeOnExecutor(parallel ? AsyncTask.THREAD_POOL_EXECUTOR : AsyncTask.SERIAL_EXECUTOR);
    }

    /** Reports a failed request, described by the task's result data, to the callback. */
    public static <T> void asyncCallbackFailure(EKMApiCallback<T> callback, Bundle data) {
        callback.onFail(callback.new Response(data));
    }
}
