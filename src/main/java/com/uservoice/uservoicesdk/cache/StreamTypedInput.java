/*
 * Wraps an already open stream as a Retrofit body, with a length set by the caller and a fixed
 * JSON UTF-8 mime type. in() returns the same stream object on every call, so the body can be read
 * only once.
 */
package com.uservoice.uservoicesdk.cache;

import java.io.IOException;
import java.io.InputStream;

import retrofit.mime.TypedInput;

final class StreamTypedInput implements TypedInput {
	final int contentLength;
	final InputStream inputStream;

	StreamTypedInput(int contentLength, InputStream inputStream) {
		this.contentLength = contentLength;
		this.inputStream = inputStream;
	}

	@Override
	public String mimeType() {

		// Always reports JSON in UTF-8, whatever the stream actually holds.
		return "application/json; charset=utf-8";
	}

	@Override
	public long length() {
		return contentLength;
	}

	@Override
	public InputStream in() throws IOException {
		// The same stream object is returned on every call, so a second read continues wherever
		// the first one stopped.
		return inputStream;
	}
}
