/*
 * Runs an HTTP GET on a shared cached thread pool and posts the outcome to the main thread through
 * a Handler. A 200 answer delivers the body as UTF-8 text to onSuccess. Any other status goes to
 * onFailure as its number, and an exception goes as "-1". cancel only sets a flag checked on the
 * main thread just before delivery, so the request itself still runs to its end. The flag is never
 * reset, so one cancel silences every request this task has made or will make.
 */
package http;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One HTTP GET per request(), run off the main thread; the result goes to the callback on the
 * main thread unless the task was cancelled first.
 */
public class HttpTask {
    /**
     * Shared by all tasks; threads are created as needed and reused when idle.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    /**
     * Applies separately to connecting and to each read, so a slow answer can take longer than 15
     * s in total.
     */
    private static final int TIMEOUT_MS = 15000;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean cancelled;

    public void request(final HttpCallback callback, final String url) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                String body = null;
                // Stays "-1" unless a status other than 200 arrives.
                String error = "-1";
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(TIMEOUT_MS);
                    connection.setReadTimeout(TIMEOUT_MS);
                    int code = connection.getResponseCode();
                    // Only exactly 200 counts as success; 201 or 204 go to onFailure with their
                    // code.
                    if (code == HttpURLConnection.HTTP_OK) {
                        body = read(connection.getInputStream());
                    } else {
                        error = String.valueOf(code);
                    }
                } catch (Exception e) {
                    // Bad URLs, timeouts and I/O errors all report "-1".
                    error = "-1";
                } finally {
                    if (connection != null) {
                        // Runs on every path, including after an exception.
                        connection.disconnect();
                    }
                }
                final String result = body;
                final String errorCode = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked on the main thread at delivery time, so a cancel made after the
                        // network work finished still stops the callback.
                        if (cancelled || callback == null) {
                            return;
                        }
                        // An empty 200 body arrives as "" and still counts as success.
                        if (result != null) {
                            callback.onSuccess(result);
                        } else {
                            callback.onFailure(errorCode);
                        }
                    }
                });
            }
        });
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    private static String read(InputStream in) throws java.io.IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }
}
