package com.teltario.abcdatasdk.provider;

import android.net.Uri;

import java.io.File;

/** Maps a content URI of the provider to a file. */
interface PathStrategy {
    File getFileForUri(Uri uri);
}
