/*
 * Keeps the mime type and length of the wrapped input but serves the body from a byte buffer, so
 * the bytes stay readable after the original stream has been consumed.
 */
package com.uservoice.uservoicesdk.cache;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import retrofit.mime.TypedInput;

final class BackupTypedInput implements TypedInput {
	final TypedInput oldTypedInput;
	final ByteArrayOutputStream backup;

	BackupTypedInput(TypedInput oldTypedInput, ByteArrayOutputStream backup) {
		this.oldTypedInput = oldTypedInput;
		this.backup = backup;
	}

	@Override
	public String mimeType() {

		return oldTypedInput.mimeType();
	}

	@Override
	public long length() {
		return oldTypedInput.length();
	}

	@Override
	public InputStream in() throws IOException {
		// Each call returns a new stream over a copy of the buffer, so the body can be read more
		// than once.
		return new ByteArrayInputStream(backup.toByteArray());
	}
}
