package com.teltario.abcdatasdk.record;

/** How inserted records are to be uploaded; the upload itself is the collection engine's. */
public class UploadConfig {
    public static final UploadConfig DEFAULT = new UploadConfig();

    private UploadConfig() {
    }
}
