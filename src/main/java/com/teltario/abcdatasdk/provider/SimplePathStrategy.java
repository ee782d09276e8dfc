package com.teltario.abcdatasdk.provider;

import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

/**
 * Maps content://authority/name/path to path under the root named name, as the roots of the
 * provider's FILE_PROVIDER_PATHS meta-data give them.
 */
class SimplePathStrategy implements PathStrategy {
    private final HashMap<String, File> roots = new HashMap<>();

    /** One strategy serves the one authority that it is made for. */
    SimplePathStrategy(String authority) {
    }

    void addRoot(String name, File root) {
        try {
            roots.put(name, root.getCanonicalFile());
        } catch (IOException e) {
            throw new IllegalArgumentException("Failed to resolve canonical path for " + root, e);
        }
    }

    @Override
    public File getFileForUri(Uri uri) {
        String path = uri.getEncodedPath();
        int splitIndex = path.indexOf('/', 1);
        String name = Uri.decode(path.substring(1, splitIndex));
        File root = roots.get(name);
        if (root == null) {
            throw new IllegalArgumentException("Unable to find configured root for " + uri);
        }
        File file;
        try {
            file = new File(root, Uri.decode(path.substring(splitIndex + 1))).getCanonicalFile();
        } catch (IOException e) {
            throw new IllegalArgumentException("Failed to resolve canonical path for " + uri);
        }
        if (!file.getPath().startsWith(root.getPath() + File.separator)) {
            throw new SecurityException("Resolved path jumped beyond configured root");
        }
        return file;
    }
}
