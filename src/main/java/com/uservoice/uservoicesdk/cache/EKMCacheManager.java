/*
 * Persistent string cache backed by one DiskLruCache, opened lazily in an "articles" folder that
 * prefers the external cache dir and falls back to internal storage. Keys are MD5-hashed into
 * names that are safe on disk. Writes run with Java serialization on a ten-thread pool, while
 * reads run on the caller's thread, so a get right after saveCache may miss the value. The cache
 * is opened with the app version code, and DiskLruCache discards entries stored under a different
 * version.
 */
package com.uservoice.uservoicesdk.cache;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.jakewharton.disklrucache.DiskLruCache;
import com.uservoice.uservoicesdk.util.LogUtils;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 
 * use LRU disk cache algorithms to limit the cache size
 * 
 */
public class EKMCacheManager {
	static final String TAG = EKMCacheManager.class.getSimpleName();

	// max cache size is 10M
	private static final int CACHE_SIZE_LIMIT = 10 * 1024 * 1024;
	private static final String CACHE_DIR_NAME = "articles";
	/**
	 * One value per entry, so index 0 is the only slot.
	 */
	private static final int VALUES_PER_KEY = 1;

	/**
	 * Shared instance set by getAvailableDiskLruCache; it stays null after a failed open, so the
	 * next call tries again.
	 */
	private static DiskLruCache sDiskLruCache;

	private static ExecutorService mFixedThreadPool = Executors.newFixedThreadPool(10); // 大小为10的线程池

	/**
	 * save cache to the disk on a background thread
	 * 
	 */
	public static void saveCache(Context context, final String key, final String value) {

		// A null key or value is logged and nothing is stored.
		if (key == null || value == null) {
			LogUtils.v(TAG, "saveCache abort!");
			return;
		}

		// use LRU disk cache
		final DiskLruCache availableDiskLruCache = getAvailableDiskLruCache(context);
		if (availableDiskLruCache == null) {
			LogUtils.w(TAG, "Invalid disk LRU cache instance!");
			return;
		}

		// add the cache to the disk
		try {
			// The key and value are captured and the write runs later on the pool.
			mFixedThreadPool.execute(new Runnable() {
				@Override
				public void run() {
					try {
						// Raw keys such as URLs can contain characters DiskLruCache rejects; the
						// hash always becomes 32 lower-case hex characters.
						String hashKey = hashKeyForDisk(key);
						// edit returns null while another edit of the same entry is open; the
						// write is then skipped and only flush runs.
						DiskLruCache.Editor editor = availableDiskLruCache.edit(hashKey);
						if (editor != null) {
							ObjectOutputStream outputStream = null;
							boolean written = false;
							try {
								outputStream = new ObjectOutputStream(editor.newOutputStream(0));
								outputStream.writeObject(value);
								outputStream.close();
								written = true;
							} finally {
								// When writing threw, the stream is closed quietly and the edit is
								// aborted so no partial entry remains. The exception then reaches
								// the catch below, so commit runs only after a full write.
								if (!written) {
									if (outputStream != null) {
										try {
											outputStream.close();
										} catch (IOException ignored) {
										}
									}
									editor.abort();
								}
							}
							editor.commit();
						}
						// Writes the journal so the change survives a restart.
						availableDiskLruCache.flush();
					} catch (IOException e) {
						LogUtils.w(TAG, "Unable to write data to cache!", e);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}

	/**
	 * Reads synchronously and returns null when the cache cannot be opened, the entry is missing,
	 * or reading fails.
	 */
	public static String get(Context context, String key) {
		// use LRU disk cache
		final DiskLruCache availableDiskLruCache = getAvailableDiskLruCache(context);

		if (availableDiskLruCache == null) {
			LogUtils.w(TAG, "Invalid disk LRU cache instance!");
			return null;
		}
		try {
			String hashKey = hashKeyForDisk(key);
			DiskLruCache.Snapshot snapShot = availableDiskLruCache.get(hashKey);
			if (snapShot != null) {
				try {
					// VALUES_PER_KEY - 1 is 0, the only value slot.
					ObjectInputStream inputStream = new ObjectInputStream(snapShot.getInputStream(VALUES_PER_KEY - 1));
					// saveCache stores a String, so the cast matches what was written.
					return (String) inputStream.readObject();
				} finally {
					// Closed even when deserializing throws, which releases the entry's file
					// handle.
					snapShot.close();
				}
			}
		} catch (IOException e) {
			LogUtils.w(TAG, "Unable to get data from cache!", e);
		} catch (ClassNotFoundException e) {
			LogUtils.w(TAG, "Unable to get data from cache!", e);
		}
		return null;
	}

	/**
	 * Synchronized so that concurrent first calls open only one instance.
	 */
	private static synchronized DiskLruCache getAvailableDiskLruCache(Context context) {
		// One instance serves every call: DiskLruCache allows one per directory.
		if (sDiskLruCache != null) {
			return sDiskLruCache;
		}
		DiskLruCache diskLruCache = null;
		int appVersion = getAppVersion(context);
		try {
			// Check if media is mounted or storage is built-in, if so, try and
			// use external cache dir
			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
				LogUtils.v(TAG, "Open LRU cache from external storage...");
				// getExternalCacheDir can return null; the resulting exception is caught below and
				// the internal directory is tried instead.
				String externalCacheDirPath = context.getExternalCacheDir().getPath();
				File cacheFile = new File(externalCacheDirPath + File.separator + CACHE_DIR_NAME);
				if (!cacheFile.exists()) {
					cacheFile.mkdirs();
				}
				// The arguments are the directory, the app version, one value per entry, and the
				// 10 MB limit.
				diskLruCache = DiskLruCache.open(cacheFile, appVersion, VALUES_PER_KEY, CACHE_SIZE_LIMIT);
			}
		} catch (IOException e) {
			diskLruCache = null;
			LogUtils.w(TAG, "Open disk LRU cache failed!", e);
		} catch (Exception e) {
			diskLruCache = null;
			LogUtils.w(TAG, "Something goes wrong!", e);
		}

		// Reached when external storage was not chosen or opening it failed.
		if (diskLruCache == null) {
			try {
				LogUtils.v(TAG, "Open LRU cache from internal storage...");
				String internalCacheDirPath = context.getCacheDir().getPath();
				File cacheFile = new File(internalCacheDirPath + File.separator + CACHE_DIR_NAME);
				if (!cacheFile.exists()) {
					cacheFile.mkdirs();
				}
				diskLruCache = DiskLruCache.open(cacheFile, appVersion, VALUES_PER_KEY, CACHE_SIZE_LIMIT);
			} catch (IOException e) {
				LogUtils.w(TAG, "Open disk LRU cache failed!", e);
				diskLruCache = null;
			} catch (Exception e) {
				LogUtils.w(TAG, "Something goes wrong!", e);
				diskLruCache = null;
			}
		}

		// The result is stored even when it is null, which leaves the next call free to retry.
		sDiskLruCache = diskLruCache;
		return diskLruCache;
	}

	/**
	 * @return the app version code, or 1 if it cannot be read
	 */
	private static int getAppVersion(Context context) {
		// Try to retrieve the app version code
		int version = 1;
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			// Falls back to 1 when the package lookup fails.
			version = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return version;
	}

	/**
	 * MD5 hex string of the key, or its hash code if MD5 is unavailable
	 */
	static String hashKeyForDisk(String key) {
		String cacheKey;
		try {
			MessageDigest mDigest = MessageDigest.getInstance("MD5");
			// getBytes uses the platform default charset, so the same key must always be hashed
			// with the same charset to find its entry.
			mDigest.update(key.getBytes());
			cacheKey = bytesToHexString(mDigest.digest());
		} catch (NoSuchAlgorithmException e) {
			// The fallback is the decimal String.hashCode, which can carry a leading minus sign
			// and collides more readily than MD5.
			cacheKey = String.valueOf(key.hashCode());
		}
		return cacheKey;
	}

	/**
	 * lower case hex string with two digits per byte
	 */
	private static String bytesToHexString(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bytes.length; i++) {
			// Masking widens a signed byte to 0–255, so byte -1 gives "ff" rather than "ffffffff".
			String hex = Integer.toHexString(0xFF & bytes[i]);
			// Pads single digits, so byte 10 gives "0a"; a 16-byte MD5 digest becomes 32
			// characters.
			if (hex.length() == 1) {
				sb.append('0');
			}
			sb.append(hex);
		}
		return sb.toString();
	}
}
