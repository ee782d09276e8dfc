package com.teltario.deskclock;

import android.os.AsyncTask;

/**
 * Runs short work off the main thread.
 */
public abstract class BackgroundRunner {

    public static void run(Runnable task) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(task);
    }

    public static void execute(Runnable task) {
        run(task);
    }
}
