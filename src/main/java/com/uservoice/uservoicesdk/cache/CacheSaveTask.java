/*
 * Runnable that decodes a response body to a string and stores it in CacheMgr under its URL. Only
 * TypedByteArray bodies are saved; any other TypedInput is skipped silently.
 */
package com.uservoice.uservoicesdk.cache;

import com.uservoice.uservoicesdk.util.IOUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedInput;

final class CacheSaveTask implements Runnable {
	final TypedInput body;
	final String url;

	CacheSaveTask(TypedInput body, String url) {
		this.body = body;
		this.url = url;
	}

	@Override
	public void run() {

		try {
			String json = null;
			// Only in-memory bodies can be read here without consuming a network stream.
			if (body instanceof TypedByteArray) {
				TypedByteArray typedByteArray = (TypedByteArray) body;				
				ByteArrayInputStream in = new ByteArrayInputStream(typedByteArray.getBytes());
				json = IOUtils.InputStreamToString(in);
				CacheMgr.save(url, json);
			}
		} catch (IOException e) {
			// A failed read is only printed, and the task then ends.
			e.printStackTrace();
		}

	}
}
