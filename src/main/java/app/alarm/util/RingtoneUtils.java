/*
 * Static helpers that manage alarm and timer ringtones. Per-type default ringtone URIs live in the
 * default shared preferences. A separate private preferences file holds a JSON list of custom
 * ringtones and maps each cache file name to a title, and ringtone bytes are copied into a
 * ringtone_cache directory in device-protected storage. cacheRingtone copies a chosen ringtone and
 * records its title, which getRingtoneTitle reads before falling back to the content provider or
 * RingtoneManager. deleteUnusedCachedRingtones compares the cache directory with every alarm's
 * alert URI and drops files, and their title entries, that no alarm uses; a cache file and its
 * title entry share one key derived from the URI path.
 */
package app.alarm.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.teltario.deskclock.Alarm;
import com.teltario.deskclock.AlarmUtils;
import com.teltario.deskclock.AlarmSetActivity;
import com.teltario.deskclock.R;
import com.teltario.deskclock.util.ClockRingtonePicker;
import com.teltario.deskclock.PrefsUtil;
import com.google.gson.Gson;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import y0.CustomRingtone;

/**
 * Abstract and made only of static members, so it is used without creating instances.
 */
public abstract class RingtoneUtils {
	private static final String TAG = DeviceUtil.logPrefix + "RingtoneUtils";

	/**
	 * The symbolic "default alarm" URI rather than a concrete sound; isRingtoneExist resolves it
	 * through getActualDefaultRingtoneUri before querying.
	 */
	public static final Uri DEFAULT_RINGTONE_URI = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);

	public static void saveDefaultRingtone(Context context, String caseTag, String uriString) {
		// A silent choice is never stored as a default, so getDefaultRingtoneUri keeps returning
		// the previous value; tags other than the two handled below are ignored.
		if ("silent".equals(uriString)) return;

		if (DeviceUtil.debug)
			Log.d(TAG, "Save clock default ringtone, type=" + caseTag + ", uri=" + uriString);
		SharedPreferences prefs = PrefsUtil.getDefaultSharedPreferences(context);
		if ("ringtone_alarm".equals(caseTag)) {
			prefs.edit().putString("ringtone_default_alarm", uriString).apply();
		} else if ("ringtone_timer".equals(caseTag)) {
			prefs.edit().putString("ringtone_default_timer", uriString).apply();
		}
	}

	/** Add custom ringtone */
	public static void saveCustomRingtone(Context context, CustomRingtone customRingtone) {
		// The list is read fresh from preferences, and duplicates are skipped by List.contains,
		// which relies on CustomRingtone equality.
		ArrayList<CustomRingtone> list = getCustomRingtones(context);
		if (!list.contains(customRingtone)) {
			list.add(customRingtone);
		}
		SharedPreferences sharedPrefs = PrefsUtil.getSharedPreferences(
					context, "com.teltario.deskclock_ringtone_cache", Context.MODE_PRIVATE);
		// The whole list is rewritten as one JSON array under CUSTOM_RINGTONE, the same key
		// getCustomRingtones parses.
		String jsonList = new Gson().toJson(list);
		sharedPrefs.edit().putString("CUSTOM_RINGTONE", jsonList).apply();
		Log.i(TAG, "save custom ringtone: " + customRingtone.getName());
	}

	private static void saveRingtoneFile(final Context context, final Uri ringtoneUri) {
		File ringtoneFile = getRingtoneCacheFile(context, ringtoneUri);
		// An existing copy is never overwritten, so the first copy made for a given URI path is
		// kept.
		if (!ringtoneFile.exists()) {
			try {
				ContentResolver contentResolver = context.getContentResolver();
				try (InputStream in = contentResolver.openInputStream(ringtoneUri)) {
					// Save a copy to local private dir
					if (in != null) {
						Files.copy(in, ringtoneFile.toPath());
						Log.i(TAG, "save ringtone " + ringtoneUri.getPath() + " to " + ringtoneFile.getPath());
					}
				}
			} catch (Exception e) {
				// A partly written file is removed so a later call retries the copy and
				// isRingtoneCached does not report a broken copy as cached.
				if (ringtoneFile.exists()) {
					ringtoneFile.delete();
				}
				Log.e(TAG, "saveRingtoneFile, fail to copy ringtone to local cache. Exception: " + e.getMessage());
			}
		}
	}

	private static void saveRingtoneTitle(Context context, Uri ringtoneUri) {
		SharedPreferences sharedPrefs = PrefsUtil.getSharedPreferences(
				context, "com.teltario.deskclock_ringtone_cache", Context.MODE_PRIVATE);
		String cacheFileName = getCacheFileName(ringtoneUri);
		// The title is stored once per cache name; non-internal URIs are queried through the
		// provider, internal ones through RingtoneManager, and a null Ringtone stores an empty
		// title.
		if (!sharedPrefs.contains(cacheFileName)) {
			String ringtoneTitle;
			if (!isInternalRingtone(ringtoneUri)) {
				ringtoneTitle = queryRingtoneTitle(context, ringtoneUri);
			} else {
				Ringtone ringtone = RingtoneManager.getRingtone(context, ringtoneUri);
				ringtoneTitle = (ringtone != null) ? ringtone.getTitle(context) : "";
			}
			sharedPrefs.edit().putString(cacheFileName, ringtoneTitle).apply();
			Log.i(TAG, "save ringtone title: " + ringtoneTitle);
		}
	}

	/** Cache ringtone file and title */
	public static void cacheRingtone(Context context, Uri ringtoneUri) {
		// Silent and default URIs are never cached, nor are URIs whose query returns no rows; the
		// file is copied before the title is recorded.
		if (isRingtoneCacheable(ringtoneUri) && isRingtoneExist(context, ringtoneUri)) {
			saveRingtoneFile(context, ringtoneUri);
			saveRingtoneTitle(context, ringtoneUri);
		}
	}

	/** Delete all custom ringtones */
	public static void deleteAllCustomRingtones(Context context) {
		SharedPreferences sharedPrefs = PrefsUtil.getSharedPreferences(
				context, "com.teltario.deskclock_ringtone_cache", Context.MODE_PRIVATE);
		// clear() empties the whole cache preferences file, removing the custom list and every
		// cached title entry, while files in the cache directory stay on disk.
		sharedPrefs.edit().clear().apply();
		Log.i(TAG, "delete all custom ringtone");
	}

	/** Delete custom ringtone */
	public static void deleteCustomRingtone(Context context, CustomRingtone customRingtone) {
		ArrayList<CustomRingtone> list = getCustomRingtones(context);
		// If the ringtone is not in the list, the unchanged list is written back.
		list.remove(customRingtone);
		SharedPreferences sharedPrefs = PrefsUtil.getSharedPreferences(
					context, "com.teltario.deskclock_ringtone_cache", Context.MODE_PRIVATE);
		String jsonList = new Gson().toJson(list);
		sharedPrefs.edit().putString("CUSTOM_RINGTONE", jsonList).apply();
		Log.i(TAG, "delete custom ringtone: " + customRingtone.getName());
	}

	private static void deleteRingtoneTitle(Context context, String fileName) {
		SharedPreferences sharedPrefs = PrefsUtil.getSharedPreferences(
				context, "com.teltario.deskclock_ringtone_cache", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPrefs.edit();
		// The title is read for the log before the entry is removed.
		Log.i(TAG, "delete ringtone title: " + fileName + ", " + sharedPrefs.getString(fileName, ""));
		editor.remove(fileName).apply();
	}

	/** Delete unused cached ringtones */
	public static void deleteUnusedCachedRingtones(Context context) {
		Set<String> alarmRingtones = getInUseRingtoneFileNames(context);
		Set<String> cachedRingtones = getCachedFileNames(context);
		if (cachedRingtones.size() != 0) {
			// Removing the names of in-use files leaves only the cached files no alarm refers to.
			cachedRingtones.removeAll(alarmRingtones);
			for (String fileName: cachedRingtones) {
				File ringtoneFile = new File(getRingtoneCacheDir(context), fileName);
				if (ringtoneFile.exists()) {
					ringtoneFile.delete();
					// The title entry is removed only when its file existed, using the same file
					// name as the preferences key.
					deleteRingtoneTitle(context, ringtoneFile.getName());
					Log.i(TAG, "delete cached ringtone: " + fileName);
				}
			}
		}
	}

	/** Get ringtone cache list */
	private static Set<String> getCachedFileNames(Context context) {
		String ringtoneCacheDir = getRingtoneCacheDir(context);
		return new HashSet<>(Arrays.asList(new File(ringtoneCacheDir).list()));
	}

	/**
	 * Collects the cache file names of the alerts of every alarm row; silent and default alerts
	 * are excluded because they are never cached.
	 */
	private static Set<String> getInUseRingtoneFileNames(Context context) {
		Set<String> ringtoneFileNames = new HashSet<>();
		Cursor cursor = AlarmUtils.getAlarmsCursor(context.getContentResolver());
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					do {
						Alarm alarm = new Alarm(cursor);
						// A null alert counts as silent here, so it is skipped before
						// isDefaultRingtone would call equals on it.
						if (isRingtoneCacheable(alarm.alert)) {
							ringtoneFileNames.add(getCacheFileName(alarm.alert));
						}
					} while (cursor.moveToNext());
				}
			} finally {
				// Closed in finally so the cursor is released even if building an Alarm throws.
				cursor.close();
			}
		}
		return ringtoneFileNames;
	}

	public static File getRingtoneCacheFile(Context context, Uri ringtoneUri) {
		String ringtoneCacheDir = getRingtoneCacheDir(context);
		return new File(ringtoneCacheDir, getCacheFileName(ringtoneUri));
	}

	/**
	 * Flattens the URI path into one file name, e.g. path "/external/audio/media/42" becomes
	 * "_external_audio_media_42"; colons are replaced the same way.
	 */
	private static String getCacheFileName(Uri ringtoneUri) {
		if (ringtoneUri.getPath() == null) return "";
		return ringtoneUri.getPath().replace("/", "_").replace(":", "_");
	}

	private static String getCachedRingtoneTitle(Context context, Uri ringtoneUri) {
		SharedPreferences sharedPrefs = PrefsUtil.getSharedPreferences(
				context, "com.teltario.deskclock_ringtone_cache", Context.MODE_PRIVATE);
		// A missing key yields null, which getRingtoneTitle treats as "not cached"; a stored empty
		// title is returned as is.
		if (sharedPrefs.contains(getCacheFileName(ringtoneUri))) {
			return sharedPrefs.getString(getCacheFileName(ringtoneUri), null);
		}
		return null;
	}

	public static ArrayList<CustomRingtone> getCustomRingtones(Context context) {
		SharedPreferences sharedPrefs = PrefsUtil.getSharedPreferences(
				context, "com.teltario.deskclock_ringtone_cache", Context.MODE_PRIVATE);
		if (sharedPrefs.contains("CUSTOM_RINGTONE")) {
			String jsonList = sharedPrefs.getString("CUSTOM_RINGTONE", null);
			CustomRingtone[] customRingtoneArray = new Gson().fromJson(jsonList, CustomRingtone[].class);
			// Copied into a new ArrayList because Arrays.asList is fixed-size and callers add to
			// and remove from the result.
			return new ArrayList<>(Arrays.asList(customRingtoneArray));
		}
		return new ArrayList<>();
	}

	public static String queryRingtoneTitle(Context context, Uri uri) {
		String title;
		// A null projection returns all columns; try-with-resources closes the cursor on every
		// path.
		try(Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
			if (cursor != null && cursor.moveToFirst()) {
				int idx;
				idx = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.TITLE);
				title = idx != -1 ? cursor.getString(idx) : "";

				// DISPLAY_NAME, when present, overrides TITLE with its extension cut at the last
				// dot: "morning.mp3" becomes "morning", while ".mp3" is kept whole because the dot
				// sits at index 0.
				idx = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DISPLAY_NAME);
				if (idx != -1) {
					title = cursor.getString(idx);
					final int lastDotPos = title.lastIndexOf(".");
					if (lastDotPos > 0) title = title.substring(0, lastDotPos);
				}
			} else {
				// No matching row and any query failure both fall back to the default ringtone
				// title.
				Log.e(TAG, "Query no ringtone with uri: " + uri);
				title = RingtoneUtils.getDefaultRingtoneTitle(context);
			}
		} catch (Exception e) {
			Log.e(TAG, "Unable to locate title for custom ringtone: " + uri, e);
			title = RingtoneUtils.getDefaultRingtoneTitle(context);
		}
		return title;
	}

	public static String getDefaultRingtoneTitle(Context context) {
		String defaultRingtoneTitle = "";

		if (defaultRingtoneTitle.isEmpty()) {
			// In this case the string resource is used without asking RingtoneManager for the
			// default ringtone.
			if (DeviceUtil.isCnSku() && !CtaDialogHelper.isCtaMediaDialogAgreed(context)) {
				defaultRingtoneTitle = context.getResources().getString(R.string.default_alarm_ring);
			} else {
				Uri defaultRingtoneUri = RingtoneUtils.DEFAULT_RINGTONE_URI;
				Ringtone ringtone = RingtoneManager.getRingtone(context, defaultRingtoneUri);
				if (ringtone == null) {
					Log.e(TAG, String.format("Can't get ringtone for uri: %s", defaultRingtoneUri));
					defaultRingtoneTitle = context.getResources().getString(R.string.default_alarm_ring);
				} else {
					defaultRingtoneTitle = ringtone.getTitle(context);
					// A title whose parenthesised part equals the last path segment of the actual
					// default URI is replaced by the string resource.
					if (RingtoneUtils.isTitleOfActualDefault(context, defaultRingtoneTitle)) {
						Log.e(TAG, "Can't get ringtone title for default ringtone");
						defaultRingtoneTitle = context.getResources().getString(R.string.default_alarm_ring);
					}
				}
			}
		}

		Log.i(TAG, "Get default ringtone title: " + defaultRingtoneTitle);
		return defaultRingtoneTitle;
	}

	public static Uri getDefaultRingtoneUri(Context context, String caseTag) {
		SharedPreferences prefs = PrefsUtil.getDefaultSharedPreferences(context);
		Uri uri;
		// Any tag other than ringtone_alarm reads the timer key; a missing key falls back to the
		// string form of DEFAULT_RINGTONE_URI.
		if ("ringtone_alarm".equals(caseTag)) {
			uri = Uri.parse(prefs.getString("ringtone_default_alarm", String.valueOf(DEFAULT_RINGTONE_URI)));
		} else {
			uri = Uri.parse(prefs.getString("ringtone_default_timer", String.valueOf(DEFAULT_RINGTONE_URI)));
		}

		// A stored URI whose provider row is gone is replaced by the system default, and the reset
		// is persisted so later reads skip the query.
		if (isRingtoneMissing(context, uri)) {
			uri = DEFAULT_RINGTONE_URI;
			prefs.edit().putString("ringtone_alarm".equals(caseTag) ? "ringtone_default_alarm" : "ringtone_default_timer",
					String.valueOf(uri)).apply();
			Log.w(TAG, "Get default ringtone, file is not existed in device, reset to system default ringtone. type: " + caseTag);
		}
		if (DeviceUtil.debug)
			Log.d(TAG, "Get default ringtone, type=" + caseTag + ", uri=" + (uri != null ? uri.toString() : null));
		return uri;
	}

	private static String getRingtoneCacheDir(Context context) {
		// Device-protected storage is readable before the user unlocks the device; mkdirs runs on
		// every call so callers can rely on the directory existing.
		String dirPath = context.createDeviceProtectedStorageContext().getFilesDir() + "/ringtone_cache";
		new File(dirPath).mkdirs();
		return dirPath;
	}

	/**
	 * Resolution order: silent summary, default title, cached title, then a live lookup.
	 */
	public static String getRingtoneTitle(Context context, Uri uri) {
		if (isSilentRingtone(uri)) {
			return context.getResources().getString(R.string.silent_alarm_summary);
		}

		if (isDefaultRingtone(uri)) {
			return getDefaultRingtoneTitle(context);
		}

		// The cached title comes first so a ringtone whose source has gone still shows its
		// recorded name.
		String title = getCachedRingtoneTitle(context, uri);		// firstly, get title from cached SharePreference
		Log.i(TAG, "getRingtoneTitle, cache ringtone title: " + title);

		if (title == null) {
			if (!isInternalRingtone(uri)) {
				title = queryRingtoneTitle(context, uri);
			} else {
				Ringtone ringtone = RingtoneManager.getRingtone(context, uri);
				// An internal ringtone whose row no longer exists returns the default title
				// directly.
				if (ringtone != null && isRingtoneExist(context, uri)) {
					title = ringtone.getTitle(context);
				} else {
					Log.e(TAG, String.format("Can't get ringtone for uri: %s", uri));
					return getDefaultRingtoneTitle(context);
				}
			}
			Log.i(TAG, "getRingtoneTitle, real ringtone title: " + title);
		}
		return title;
	}

	private static boolean isRingtoneCacheable(Uri ringtoneUri) {
		return (!isSilentRingtone(ringtoneUri) &&
				!isDefaultRingtone(ringtoneUri));
	}

	/**
	 * Checks only the copied file; whether a title entry exists is not considered.
	 */
	public static boolean isRingtoneCached(Context context, Uri ringtoneUri) {
		return getRingtoneCacheFile(context, ringtoneUri).exists();
	}

	/**
	 * Silent and default URIs never count as missing; any other URI is missing when its query
	 * fails or returns no rows.
	 */
	public static boolean isRingtoneMissing(Context context, Uri ringtoneUri) {
		return !isSilentRingtone(ringtoneUri) && !isDefaultRingtone(ringtoneUri) && !isRingtoneExist(context, ringtoneUri);
	}

	public static boolean isInternalRingtone(Uri ringtoneUri) {
		return ringtoneUri == null || "silent".equals(ringtoneUri.toString()) ||
				RingtoneUtils.DEFAULT_RINGTONE_URI.equals(ringtoneUri) || ringtoneUri.toString().contains("internal");
	}

	public static boolean isRingtoneExist(Context context, Uri uri) {
		if (isDefaultRingtone(uri)) {
			// The symbolic default is resolved to the real sound; when none is set, the ringtone
			// is reported as not existing.
			uri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM);
			if (uri == null) return false;
		}

		Cursor cursor = null;
		String[] projection = { MediaStore.Audio.AudioColumns.DATA,
								MediaStore.Audio.AudioColumns.DISPLAY_NAME,
								MediaStore.Audio.AudioColumns.TITLE };
		try {
			cursor = context.getContentResolver().query(uri, projection, null, null, null);
		} catch (Exception e) {
			Log.e(TAG, "isRingtoneExist, get cursor failed. " + e.getMessage());
			e.printStackTrace();
		}

		if (cursor == null) {
			Log.e(TAG, "isRingtoneExist, cursor is null.");
			return false;
		}

		// The ringtone exists when the query returns at least one row.
		boolean isExist = cursor.getCount() != 0;
		cursor.close();
		return isExist;
	}

	public static boolean isSilentRingtone(Uri uri) {
		// Null, the text "silent" and an empty string all mean silent.
		return uri == null ||
				"silent".equals(uri.toString()) || uri.toString().equals("");
	}

	public static boolean isDefaultRingtone(Uri uri) {
		// Expects a non-null URI; isRingtoneCacheable and isRingtoneMissing check isSilentRingtone
		// first, which catches null.
		return uri.equals(RingtoneUtils.DEFAULT_RINGTONE_URI);
	}

	private static boolean isTitleOfActualDefault(Context context, String title) {
		Uri url = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM);
		if (url == null) {
			return false;
		}

		String urlString = String.valueOf(url.getLastPathSegment());
		// Compares the text inside the first parentheses with the actual default's last path
		// segment: for segment "12", title "Alarm (12)" gives "12" and returns true; full-width
		// parentheses are checked the same way.
		if (title.contains("(") && title.contains(")")) {
			int suffix = title.indexOf("(");
			int end = title.indexOf(")", suffix);
			return end != -1 && urlString.equals(title.substring(suffix + 1, end));
		} else if (title.contains("（") && title.contains("）")) {
			int suffix = title.indexOf("（");
			int end = title.indexOf("）", suffix);
			return end != -1 && urlString.equals(title.substring(suffix + 1, end));
		} else {
			return false;
		}
	}

	public static Intent createRingtonePickerIntent(Activity activity, Uri uri) {
		Intent intent = new Intent(activity, ClockRingtonePicker.class);
		// The picker receives the current URI as RING, and CASE_ALARM is true only when launched
		// from AlarmSetActivity.
		intent.putExtra("RING", uri);
		intent.putExtra("CASE_ALARM", activity instanceof AlarmSetActivity);
		return intent;
	}

	/**
	 * Both defaults go back to the symbolic system alarm URI in two separate edits.
	 */
	public static void resetDefaultRingtones(Context context) {
		SharedPreferences prefs = PrefsUtil.getDefaultSharedPreferences(context);
		prefs.edit().putString("ringtone_default_alarm",
					String.valueOf(RingtoneUtils.DEFAULT_RINGTONE_URI)).apply();
		prefs.edit().putString("ringtone_default_timer",
					String.valueOf(RingtoneUtils.DEFAULT_RINGTONE_URI)).apply();
		Log.i(TAG, "reset local default ringtone of alarm and timer to default after restored by data transfer");
	}
}
