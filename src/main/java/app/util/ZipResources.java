/*
 * Reads packaged archives in four ways: it opens a zip by path, reads an asset's text from an open
 * zip, scans a zip given as a file descriptor for a matching entry, and builds Resources for an
 * APK file that is not installed. Text is decoded through IoUtils using a charset the caller
 * chooses. Failures surface differently in each method: openZipFile and readAssetText throw,
 * readZipEntry returns an empty string, and loadApkResources returns null.
 */
package app.util;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public abstract class ZipResources {

    /**
     * The caller owns the returned ZipFile and must close it.
     */
    public static ZipFile openZipFile(String path) throws IOException {
        if(TextUtils.isEmpty(path)) throw new IllegalArgumentException("Empty zip file path");
        File file = new File(path);
        if(!file.exists()) throw new FileNotFoundException(path + " is not found");
        return new ZipFile(path);
    }

    public static String readAssetText(ZipFile zipFile, String fileName, String charset) throws IOException {
        InputStream inputStream = null;
        try {
            // APK assets live under the "assets/" folder, so fileName is relative to that folder.
            // Only the entry stream is closed here, and the zip stays open.
            ZipEntry zipEntry = zipFile.getEntry("assets/" + fileName);
            if(zipEntry == null) throw new FileNotFoundException(fileName + "is not found");
            inputStream = zipFile.getInputStream(zipEntry);
            return IoUtils.readText(inputStream, charset);
        } finally {
            IoUtils.closeQuietly(inputStream);
        }
    }

    public static String readZipEntry(ParcelFileDescriptor zipFileDescriptor, String name, String charset) {
        FileDescriptor fileDescriptor = zipFileDescriptor == null ? null : zipFileDescriptor.getFileDescriptor();
        String text = "";

        if (fileDescriptor != null) {
            ZipInputStream inputStream = null;
            FileInputStream fileInputStream = new FileInputStream(fileDescriptor);
            try {
                inputStream = new ZipInputStream(fileInputStream);
                ZipEntry zipEntry = inputStream.getNextEntry();
                while (zipEntry != null) {
                    // Matches by substring rather than exact name, so the first entry in archive
                    // order that contains name wins. For example, "cfg.json" matches
                    // "assets/cfg.json" and also "old/cfg.json.bak". A null name throws
                    // NullPointerException, which is not caught.
                    if(zipEntry.getName().contains(name)) {
                        // If this read fails, text keeps its empty value and that empty value is
                        // returned.
                        text = IoUtils.readText(inputStream, charset);
                        break;
                    }
                    zipEntry = inputStream.getNextEntry();
                }
            } catch(IOException ignore) { }
            finally {
                IoUtils.closeQuietly(fileInputStream);
                IoUtils.closeQuietly(inputStream);
            }
        }

        return text;
    }

    public static Resources loadApkResources(PackageManager packageManager, String apkFilePath) {
        File sourceFile = new File(apkFilePath);
        Resources resources = null;

        if(sourceFile.exists()) {
            String path = sourceFile.getAbsolutePath();
            // A null result means the archive could not be parsed as a package.
            PackageInfo packageInfo = packageManager.getPackageArchiveInfo(path, 0);
            if(packageInfo != null) {
                ApplicationInfo applicationInfo = packageInfo.applicationInfo;
                // getResourcesForApplication loads resources from these paths, so both fields are
                // pointed at the archive itself.
                applicationInfo.sourceDir = path;
                applicationInfo.publicSourceDir = path;
                try {
                    resources = packageManager.getResourcesForApplication(applicationInfo);
                } catch (Exception e) {
                    resources = null;
                }
            }
        }

        return resources;
    }
}
