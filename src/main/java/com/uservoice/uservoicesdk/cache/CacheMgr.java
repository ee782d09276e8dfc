/*
 * Stores answer bodies under their request URL and turns them back into Retrofit responses. save
 * and load both go through the SDK's context: save does nothing and load returns null when no
 * context is set. backup copies a live body into memory, hands that copy off to be saved on a
 * background thread, and returns a response whose body can still be read.
 */
package com.uservoice.uservoicesdk.cache;

import android.content.Context;
import android.os.AsyncTask;

import com.uservoice.uservoicesdk.UserVoice;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import retrofit.client.Header;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedInput;

/**
 * Keeps server answers by URL in the SDK's disk cache (EKMCacheManager).
 */
public final class CacheMgr {

    /**
     * Only static methods; no instances.
     */
    private CacheMgr() {
    }

    public static void save(String url, String json) {
        Context context = UserVoice.getContext();
        if (context != null) {
            EKMCacheManager.saveCache(context, url, json);
        }
    }

    /** The kept answer for the URL, or null. */
    public static Response load(String url) {
        Context context = UserVoice.getContext();
        // A missing context is treated the same as a missing entry: both give null.
        String json = context == null ? null : EKMCacheManager.get(context, url);
        if (json == null) {
            return null;
        }
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        // Cached answers always come back as status 200 OK with no headers, whatever the original
        // answer carried.
        return new Response(url, 200, "OK", Collections.<Header>emptyList(),
                new StreamTypedInput(bytes.length, new ByteArrayInputStream(bytes)));
    }

    /** Keeps the answer's body and gives back the answer with a body that can still be read. */
    public static Response backup(Response response) throws IOException {
        TypedInput body = response.getBody();
        if (body == null) {
            return response;
        }
        ByteArrayOutputStream backup = new ByteArrayOutputStream();
        // The whole body is read before returning because a stream can be read only once. The
        // in-memory copy serves both the cache and the returned response.
        try (InputStream in = body.in()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                backup.write(buffer, 0, n);
            }
        }
        // CacheSaveTask gets the copied bytes and the URL on AsyncTask's shared pool, off the
        // calling thread.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(
                new CacheSaveTask(new TypedByteArray(body.mimeType(), backup.toByteArray()), response.getUrl()));
        return new Response(response.getUrl(), response.getStatus(), response.getReason(), response.getHeaders(),
                new BackupTypedInput(body, backup));
    }
}
