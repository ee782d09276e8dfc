/*
 * Implements a content provider that turns encoded URIs into reads and writes on four SQLite
 * tables, into string results from command objects, and into opened files. Each incoming URI loses
 * a configured prefix. The rest is passed through DeviceUtils.decodeString and matched against a
 * static UriMatcher that registerUris fills during onCreate. query, insert, bulkInsert, delete and
 * update map match codes 0, 16, 32/33 and 48 to table names and share one lazily opened database,
 * while getType looks up a command object by match code and returns its string. A URI that matches
 * nothing is stored in the info table, then raises AbcProviderException or yields an empty result,
 * depending on AbcLog.throwOnProviderError.
 */
package com.teltario.abcdatasdk.provider;

import android.annotation.TargetApi;
import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.teltario.abcdatasdk.codec.ByteCodec;
import com.teltario.abcdatasdk.exception.AbcProviderException;
import com.teltario.abcdatasdk.util.AbcLog;
import com.teltario.abcdatasdk.util.DeviceUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CollectionProvider extends ContentProvider {
    private static final String AWARE_LOG_TAG = "CollectionProvider";
    /**
     * Null; getType and decodeValue return it when they have nothing to give back.
     */
    public static final String EMPTY_VALUE = null;
    /**
     * Opened on first use by getDatabase and then reused, so every table method, transaction and
     * batch works on this one handle.
     */
    private SQLiteDatabase database;
    /**
     * Static, so all provider instances in the process share the patterns that registerUris adds.
     */
    private static final UriMatcher uriMatcher;
    /**
     * Maps match codes (autoboxed Integer keys) to command objects; onCreate fills it and only
     * getType reads it.
     */
    private Map handlers;
    /**
     * Caches one PathStrategy per authority string; every access synchronizes on the map itself.
     */
    private static final HashMap strategyCache;
    /**
     * Strategy for this provider's own authority; attachInfo sets it and openFile reads it.
     */
    private PathStrategy pathStrategy;

    static {
        // NO_MATCH makes match return -1 for unregistered paths, which is the value every -1 check
        // below relies on.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        strategyCache = new HashMap();
    }

    /**
     * Maps a file mode string to ParcelFileDescriptor open flags: "r" gets the read-only constant,
     * "w" and "wt" share one value, and "wa", "rw" and "rwt" each get their own. Any other string,
     * null included, falls through to the IllegalArgumentException.
     */
    private static int parseModeFlags(String mode) {
        int flags;
        if ("r".equals(mode)) {
            flags = ParcelFileDescriptor.MODE_READ_ONLY;
        } else if (!"w".equals(mode) && !"wt".equals(mode)) {
            if ("wa".equals(mode)) {
                flags = 704643072;
            } else if ("rw".equals(mode)) {
                flags = 939524096;
            } else {
                if (!"rwt".equals(mode)) {
                    throw new IllegalArgumentException("Invalid mode: " + mode);
                }
                flags = 1006632960;
            }
        } else {
            flags = 738197504;
        }

        return flags;
    }

    /**
     * Resolves a content URI to a File through the cached strategy for the URI's own authority, so
     * each authority's metadata is parsed at most once when parsing succeeds.
     */
    static public File getUriFile(Context context, Uri uri) {
        String authority = uri.getAuthority();
        PathStrategy strategy = getPathStrategy(context, authority);

        File file = strategy.getFileForUri(uri);
        return file;
    }

    private static PathStrategy getPathStrategy(Context context, String authority) {
        // Parsing happens under the cache lock, so two callers asking for the same new authority
        // cannot both parse it.
        synchronized (strategyCache) {
            PathStrategy strategy = (PathStrategy) strategyCache.get(authority);
            if (strategy == null) {
                try {
                    strategy = parsePathStrategy(context, authority);
                    strategyCache.put(authority, strategy);
                } catch (IOException e) {
                    AbcLog.logException(e);
                } catch (XmlPullParserException e) {
                    AbcLog.logException(e);
                }
            }

            return strategy;
        }
    }

    /**
     * Appends each non-null segment as a child path and skips nulls. With base /data/files and
     * segments "a", null, "b" the result is /data/files/a/b; with only a null segment the base
     * itself comes back.
     */
    private static File buildFile(File base, String... segments) {
        int length = segments.length;
        File current = base;

        for (int index = 0; index < length; ++index) {
            String segment = segments[index];
            if (segment != null) {
                current = new File(current, segment);
            }
        }

        return current;
    }

    /**
     * Builds a SimplePathStrategy from the XML metadata named
     * com.teltario.abcdatasdk.FILE_PROVIDER_PATHS on the provider's manifest entry. If that
     * metadata is missing, the strategy has no roots. Each files-path or cache-path start tag adds
     * one root under its name attribute; other tags are read past and ignored.
     */
    private static PathStrategy parsePathStrategy(Context context,
                                                  String authority)
            throws IOException, XmlPullParserException {
        SimplePathStrategy strategy =
                new SimplePathStrategy(authority);
        PackageManager packageManager = context.getPackageManager();
        ProviderInfo info = packageManager.resolveContentProvider(authority, PackageManager.GET_META_DATA);
        XmlResourceParser parser = info.loadXmlMetaData(packageManager, "com.teltario.abcdatasdk.FILE_PROVIDER_PATHS");
        if (parser == null) {
            return strategy;
        } else {
            while (true) {
                int type;
                // Skips parser events until the next START_TAG and returns the strategy built so
                // far once END_DOCUMENT is reached.
                do {
                    if ((type = parser.next()) == XmlPullParser.END_DOCUMENT) {
                        return strategy;
                    }
                } while (type != XmlPullParser.START_TAG);

                String tag = parser.getName();
                String name = parser.getAttributeValue(null, "name");
                String path = parser.getAttributeValue(null, "path");
                File target = null;
                if ("files-path".equals(tag)) {
                    // If the path attribute is absent it is null, so buildFile returns the files
                    // directory itself as the root.
                    target = buildFile(context.getFilesDir(), path);
                } else if ("cache-path".equals(tag)) {
                    target = buildFile(context.getCacheDir(), path);
                }

                if (target != null) {
                    strategy.addRoot(name, target);
                }
            }
        }
    }

    /**
     * Adds every path pattern under the authority from UriConfig. Codes 0 to 48 are table routes
     * for the CRUD methods, and codes 64 and up are command routes looked up in handlers by
     * getType. In patterns, '#' matches one numeric segment and '*' matches any one segment. The
     * method is synchronized on the class, so concurrent calls cannot interleave on the shared
     * matcher.
     */
    private static synchronized void registerUris(Context context) {
        uriMatcher.addURI(UriConfig.getInstance(context).getAuthority(), "device_element_info", 0);
        uriMatcher.addURI(UriConfig.getInstance(context).getAuthority(), "app_element_info", 16);
        uriMatcher.addURI(UriConfig.getInstance(context).getAuthority(), "sdk_element_info", 32);
        uriMatcher.addURI(UriConfig.getInstance(context).getAuthority(), "sdk_element_info_check_condition", 33);
        uriMatcher.addURI(UriConfig.getInstance(context).getAuthority(), "acc_element_info", 48);

        // Each of these codes must have an entry in the handlers map built in onCreate, or getType
        // finds no command; 84 and 85 are listed out of numeric order, so check for clashes before
        // adding a code.
        uriMatcher.addURI(UriConfig.getInstance(context).getAuthority(), "SDK_INFO_1", 64);
        uriMatcher.addURI(UriConfig.getInstance(context).getAuthority(), "SDK_INFO_2", 84);
        uriMatcher.addURI(UriConfig.getInstance(context).getAuthority(), "ASK_INFO_1", 65);
        uriMatcher.addURI(UriConfig.getInstance(context).getAuthority(), "V_CASE_1/#", 66);
        uriMatcher.addURI(UriConfig.getInstance(context).getAuthority(), "BEH_SP_ALA", 67);
        uriMatcher.addURI(UriConfig.getInstance(context).getAuthority(), "AL_1", 68);
        uriMatcher.addURI(UriConfig.getInstance(context).getAuthority(), "LC_I", 69);
        uriMatcher.addURI(UriConfig.getInstance(context).getAuthority(), "SS_2/#/*", 72);
        uriMatcher.addURI(UriConfig.getInstance(context).getAuthority(), "SS_3", 73);
        uriMatcher.addURI(UriConfig.getInstance(context).getAuthority(), "SS_UJ/*", 85);
        uriMatcher.addURI(UriConfig.getInstance(context).getAuthority(), "DEVICE_INFO_1", 70);
        uriMatcher.addURI(UriConfig.getInstance(context).getAuthority(), "DEVICE_INFO_2", 71);
        uriMatcher.addURI(UriConfig.getInstance(context).getAuthority(), "DF/*", 80);
        uriMatcher.addURI(UriConfig.getInstance(context).getAuthority(), "DFS/*", 81);
        uriMatcher.addURI(UriConfig.getInstance(context).getAuthority(), "AV", 82);
        uriMatcher.addURI(UriConfig.getInstance(context).getAuthority(), "SD_G_L/*/#", 83);
        uriMatcher.addURI(UriConfig.getInstance(context).getAuthority(), "SERVICE_RUNNING_CHECK", 86);
    }

    private static int matchUriCode(Context context, Uri uri) {
        int match;
        try {
            String suffix = extractPath(context, uri);
            String[] parts = TextUtils.isEmpty(suffix) ? null : suffix.split("/");
            String packageName;

            try {
                // Some Context implementations throw UnsupportedOperationException here; the
                // package name then comes from an encoded constant.
                packageName = context.getPackageName();
            } catch (UnsupportedOperationException e) {
                packageName = DeviceUtils.decodeString("jgb6UMxXugGPPdWXaH5rv3VdMNgB14rCZaMOgY0gbawn/q0czBqoaDDMQ4Y0fteh");
            }

            // The decoded path must carry the caller's package name before the table segment
            if (parts != null && parts.length >= 4 && !TextUtils.isEmpty(parts[2])
                    && parts[2].equals(packageName) && !TextUtils.isEmpty(parts[3])) {
                // Only segment index 3 is kept and later segments are dropped, so patterns with
                // '#' or '*' can never match through this method.
                Uri parsedUri = Uri.parse(uri.getScheme() + "://" + uri.getAuthority() + "/" + parts[3]);
                match = uriMatcher.match(parsedUri);

                if (-1 == match) {
                    if (AbcLog.throwOnProviderError()) {
                        throw new AbcProviderException("Cannot match input URI: [No Match Uri]");
                    }

                    match = -1;
                }
            } else {
                if (AbcLog.throwOnProviderError()) {
                    throw new AbcProviderException("Cannot match input URI: [Bad Uri]");
                }

                match = -1;
            }
        } catch (AbcProviderException e) {
            throw e;
        } catch (Exception e) {
            AbcLog.logException(e);
            match = -1;
        }
        return match;
    }

    /**
     * Cuts the first getPrefixLength characters from the full URI string and passes the remainder
     * through DeviceUtils.decodeString. It returns null for Uri.EMPTY or a null context, and also
     * for any exception, such as a URI shorter than the prefix, where substring throws.
     */
    static String extractPath(Context context, Uri uri) {
        String result = null;

        if (!Uri.EMPTY.equals(uri) && context != null) {
            String uriStr = uri.toString();

            try {
                String suffix = uriStr.substring(UriConfig.getInstance(context).getPrefixLength());

                if (suffix.length() >= 0) {
                    result = DeviceUtils.decodeString(suffix);
                }
            } catch (Exception e) {
                AbcLog.logException(e);
            }
        }

        return result;
    }

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        // The framework's attachInfo runs onCreate, so pathStrategy is assigned only after
        // onCreate has returned.
        super.attachInfo(context, info);
        this.pathStrategy = getPathStrategy(context, info.authority);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode)
            throws FileNotFoundException {
        // An invalid mode makes parseModeFlags throw IllegalArgumentException only after the file
        // is resolved; a missing file surfaces as FileNotFoundException from
        // ParcelFileDescriptor.open.
        File file = this.pathStrategy.getFileForUri(uri);
        int flags = parseModeFlags(mode);
        return ParcelFileDescriptor.open(file, flags);
    }

    /**
     * Matches URIs for getType. Unlike matchUriCode, it matches the whole decoded path and does no
     * package-name check, so multi-segment patterns work: a decoded "SS_2/5/abc" gives 72 and
     * "V_CASE_1/7" gives 66. It returns -1 when nothing matches and strict mode is off.
     */
    private int matchCommandCode(Context context, Uri uri) {
        int result = -1;
        try {
            String uriSuffix = extractPath(context, uri);
            String[] uriSuffixStrings = TextUtils.isEmpty(uriSuffix) ? null : uriSuffix.split("/");

            if (uriSuffixStrings != null && !TextUtils.isEmpty(uriSuffixStrings[0])) {
                Uri transferUri =
                        Uri.parse(uri.getScheme() + "://" +
                                uri.getAuthority() + "/" + uriSuffix);
                int matchCode = uriMatcher.match(transferUri);
                if (-1 == matchCode) {
                    if (AbcLog.throwOnProviderError()) {
                        throw new AbcProviderException("Cannot match input URI: GT [No Match Uri]");
                    }
                } else {
                    //匹配成功
                    result = matchCode;
                }
            } else if (AbcLog.throwOnProviderError()) {
                throw new AbcProviderException("Cannot match input URI: GT [Bad Uri]");
            }
        } catch (AbcProviderException e) {
            throw e;
        } catch (Exception e) {
            AbcLog.logException(e);
        }
        return result;
    }

    /**
     * Opens the database file through DatabaseHelper on the first call and returns the same handle
     * after that.
     */
    private SQLiteDatabase getDatabase(Context context) {
        if (database == null) {
            DatabaseHelper helper = new DatabaseHelper(context, "asus_abc.db");
            database = helper.getWritableDatabase();
        }
        return database;
    }

    @Override
    public boolean onCreate() {
        Context context = getContext();
        if (context == null) {
            return false;
        } else {
            registerUris(context);
            handlers = new HashMap();
            handlers.put(66, new VCase1Command(this));
            handlers.put(67, new BehSpAlaCommand(this));
            handlers.put(64, new SdkInfo1Command(this));
            handlers.put(84, new SdkInfo2Command(this));
            handlers.put(65, new AskInfo1Command(this));
            handlers.put(68, new Al1Command(this));
            handlers.put(69, new LcICommand(this));

            handlers.put(70, new DeviceInfo1Command(this));
            handlers.put(71, new DeviceInfo2Command(this));
            handlers.put(72, new Ss2Command(this));
            handlers.put(73, new Ss3Command(this));
            handlers.put(85, new SsUjCommand(this));

            handlers.put(80, new DfCommand(this));
            handlers.put(81, new DfsCommand(this));
            handlers.put(82, new AvCommand(this));
            handlers.put(83, new SdGlCommand(this));

            handlers.put(86, new ServiceRunningCheckCommand(this));

            return true;
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // Despite its name, this local holds a table name.
        String database;
        Cursor cursor = null;
        int match;
        Context context = getContext();
        if (context == null) {
            return null;
        } else {
            match = matchUriCode(context, uri);
            final boolean distinct = true;
            final String groupBy = null;
            final String having = null;
            final String limit = null;
            // Results are always DISTINCT with no grouping or limit, and the caller's sortOrder is
            // not passed on.
            switch (match) {
                case 0:
                    database = "base_element";
                    break;
                case 16:
                    database = "app_element";
                    break;
                case 33:
                    // Code 33 replaces the caller's projection with COUNT(*) and uses the caller's
                    // selection string as a millisecond threshold, bound as the one argument. The
                    // WHERE clause uses only uncorrelated subqueries, so the count is either every
                    // row in info or 0. For example, it is nonzero when today's UD_ value is below
                    // C_UXS and now minus L_U_T, say 5,000,000, exceeds a threshold of "3600000".
                    Calendar calendar = Calendar.getInstance();
                    projection = new String[]{"COUNT(*)"};
                    long currentMillis = calendar.getTimeInMillis();
                    String verifyDay = "UD_" + String.valueOf(DeviceUtils.getDayStamp());
                    String threshold = selection;
                    selection = "cast((SELECT value FROM info WHERE key = '" + verifyDay +
                            "') as Integer) < cast(( SELECT value FROM info WHERE key = 'C_UXS') as Integer)" +
                            " AND (" +
                            currentMillis +
                            " - cast((SELECT value FROM info WHERE key = 'L_U_T') as Integer)) > cast(? as Integer)";
                    args = new String[]{threshold};
                    AbcLog.debug("CollectionProvider", "q: " + selection);
                    // falls through: the condition is evaluated against the info table
                case 32:
                    database = "info";
                    break;
                case 48:
                    database = "acc_element";
                    break;
                default:
                    // The unmatched URI is recorded before the strict-mode check, so it is stored
                    // whether or not an exception follows.
                    recordErrorUri(context, uri.toString());
                    if (AbcLog.throwOnProviderError()) {
                        throw new AbcProviderException("Cannot match input URI: Q [Provider error]");
                    } else {
                        return null;
                    }
            }
            try {
                // getDatabase is called inside the try, so a failure to open the database is
                // logged and gives a null cursor instead of an exception.
                cursor = getDatabase(context).query(distinct, database, projection, selection, args, groupBy, having, null, limit);
                if (cursor != null) {
                    // The caller's original URI is registered, so a notifyChange on that URI or on
                    // a URI beneath it reaches this cursor's observers.
                    cursor.setNotificationUri(context.getContentResolver(), uri);
                }
            } catch (Exception e) {
                if (cursor != null) {
                    cursor.close();
                }
                AbcLog.logException(e);
                cursor = null;
            }
            return cursor;
        }
    }

    @Override
    public String getType(Uri uri) {
        String info = EMPTY_VALUE;
        Context context = this.getContext();
        try {
            if (context == null) {
                return info;
            } else {
                // All exceptions, including AbcProviderException from matchCommandCode or from the
                // check below, are caught by the outer handler. getType therefore never throws,
                // even in strict mode, and returns null on any failure.
                int matchResult = this.matchCommandCode(context, uri);
                CommandHandler commandHandler = (CommandHandler) this.handlers.get(matchResult);
                if (commandHandler == null) {
                    if (AbcLog.throwOnProviderError()) {
                        throw new AbcProviderException("Cannot match input URI: GT [No Match Command]");
                    }
                    return info;
                } else {
                    // The command object's string is the result, so getType works as a command
                    // channel rather than a MIME-type lookup.
                    return commandHandler.execute(context, uri);
                }
            }
        } catch (Exception e) {
            AbcLog.logException(e);
        }
        return info;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri result = null;
        String database = null;
        long rowId;
        Context context = getContext();
        // Null or empty values, or no context, return null before any URI matching, so such calls
        // are neither recorded nor thrown on.
        if (values != null && values.size() != 0 && context != null) {
            int match = matchUriCode(context, uri);
            switch (match) {
                case 0:
                    database = "base_element";
                    break;
                case 16:
                    database = "app_element";
                    break;
                case 32:
                // Codes 32 and 33 both write to info; the condition that code 33 builds exists
                // only in query.
                case 33:
                    database = "info";
                    break;

                case 48:
                    database = "acc_element";
                    // acc_element rows get an empty extra_value when the caller left it out; this
                    // changes the caller's ContentValues object.
                    if (!values.containsKey("extra_value")) {
                        values.put("extra_value", "");
                    }
                    break;
                default:
                    recordErrorUri(context, uri.toString());
                    if (AbcLog.throwOnProviderError()) {
                        throw new AbcProviderException("Cannot match input URI: I [Provider error]");
                    } else {
                        return null;
                    }
            }
            try {
                rowId = getDatabase(context).insert(database, null, values);
                if (rowId > 0L) {
                    // The returned URI is the caller's URI with the new row id appended, and the
                    // notification goes to that URI. A failed insert (rowId -1) returns null.
                    result = ContentUris.withAppendedId(uri, rowId);
                    context.getContentResolver().notifyChange(result, null);
                }
            } catch (Exception e) {
                AbcLog.logException(e);

            }
            return result;
        }
        return null;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        int count = 0;
        Context context = getContext();
        if (context != null) {
            String database = null;
            int match = matchUriCode(context, uri);
            switch (match) {
                case 0:
                    database = "base_element";
                    break;
                case 16:
                    database = "app_element";
                    break;
                case 48:
                    database = "acc_element";
                    break;
                default:
                    recordErrorUri(context, uri.toString());
                    if (AbcLog.throwOnProviderError()) {
                        throw new AbcProviderException("Cannot match input URI: BI [Provider error]");
                    } else {
                        return count;
                    }
            }
            ContentValues[] contentValues = values;
            int valuesLength = contentValues.length;
            getDatabase(context).beginTransaction();
            try {
                int index = 0;
                boolean errorInsert = false;
                while (index < valuesLength) {
                    ContentValues value = contentValues[index];
                    // insertOrThrow raises on constraint failures; the catch sets count to 0, and
                    // because setTransactionSuccessful was never reached, endTransaction rolls
                    // back.
                    long lastInsertId = getDatabase(context).insertOrThrow(database, null, value);
                    if (lastInsertId <= 0L) {//如果其中一条插入失败，则全部插入失败
                        errorInsert = true;
                        break;
                    }
                    ++index;
                }
                if (errorInsert) {
                    if (AbcLog.throwOnSqlError()) {
                        throw new SQLException("Fail to bulkInsert into provider");
                    }
                    // The finally block still runs, and ends the transaction without the success
                    // mark, so rows inserted earlier are rolled back.
                    return count;
                }

                // For an empty array the loop is skipped, so the empty transaction commits, the
                // notification is still sent and 0 is returned.
                getDatabase(context).setTransactionSuccessful();
                context.getContentResolver().notifyChange(uri, null);
                count = contentValues.length;
            } catch (Exception ex) {
                AbcLog.logException(ex);
                count = 0;
            } finally {
                getDatabase(context).endTransaction();
            }
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String whereClause, String[] whereArgs) {
        String database = null;
        int count = 0;
        Context context = getContext();
        if (context == null) {
            return count;
        } else {
            // Table mapping matches update and insert: codes 32 and 33 both map to info.
            switch (matchUriCode(context, uri)) {
                case 0:
                    database = "base_element";
                    break;
                case 16:
                    database = "app_element";
                    break;
                case 32:
                case 33:
                    database = "info";
                    break;
                case 48:
                    database = "acc_element";
                    break;
                default:
                    recordErrorUri(context, uri.toString());
                    if (AbcLog.throwOnProviderError()) {
                        throw new AbcProviderException("Cannot match input URI: D [Provider error]");
                    } else {
                        return count;
                    }
            }
            try {
                // Returns the number of deleted rows, or 0 if the delete throws; unlike insert, no
                // change notification is sent.
                count = getDatabase(context).delete(database, whereClause, whereArgs);
            } catch (Exception exception) {
                AbcLog.logException(exception);
            }
            return count;
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String database = null;
        int count = 0;
        Context context = getContext();
        if (context == null) {
            return count;
        } else {
            int match = matchUriCode(context, uri);
            switch (match) {
                case 0:
                    database = "base_element";
                    break;
                case 16:
                    database = "app_element";
                    break;
                case 32:
                case 33:
                    database = "info";
                    break;
                case 48:
                    database = "acc_element";
                    break;
                default:
                    recordErrorUri(context, uri.toString());
                    if (AbcLog.throwOnProviderError()) {
                        throw new AbcProviderException("Cannot match input URI: U [Provider error]");
                    } else {
                        return count;
                    }
            }

            try {
                // Returns the number of updated rows, or 0 on exception; as with delete, observers
                // are not notified.
                count = getDatabase(context).update(database, values, selection, selectionArgs);
            } catch (Exception exception) {
                AbcLog.logException(exception);
            }
            return count;
        }
    }

    // Stores an unmatched URI in the info table unless it already holds more than 1000 rows
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void recordErrorUri(Context context, String uriString) {
        ContentValues values = new ContentValues();
        long rowId;
        // The cap counts every row in info, not only the stored error rows: with 1001 rows nothing
        // is added, but with exactly 1000 one more is inserted, making 1001.
        try (Cursor cursor = getDatabase(context).query(true, "info", new String[]{"COUNT(*)"}, null, null, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int count = cursor.getInt(0);
                if (count > 1000) {
                    return;
                }
            }
        } catch (Exception e) {
            // A failed count is only logged, and the insert below is still attempted.
            AbcLog.error(AWARE_LOG_TAG, "Exception in recordErrorUri: " + e.toString());
        }
        try {
            // The key is "UE_" plus the current time in milliseconds, and the value is the full
            // unmatched URI string.
            values.put("key", "UE_" + Long.toString(System.currentTimeMillis()));
            values.put("value", uriString);
            rowId = getDatabase(context).insert("info", null, values);
        } catch (Exception e) {
            AbcLog.error(AWARE_LOG_TAG, "Exception in recordErrorUri: " + e.toString());
            rowId = 0L;
        }
        // Logs only on a successful insert; insert returns -1 on failure, and a caught exception
        // sets rowId to 0.
        if (rowId > 0L) {
            AbcLog.error(AWARE_LOG_TAG, "Insert Error URI to info_element");
        }
    }

    /**
     * DeviceUtils.parseIndex turns the input into an int; a negative result gives null. Otherwise
     * the int's decimal form goes to ByteCodec.decode, and the bytes become a String in the
     * platform default charset.
     */
    private String decodeValue(String value) {
        int encodeValue = DeviceUtils.parseIndex(value);
        if (encodeValue < 0) {
            return EMPTY_VALUE;
        }
        return new String(ByteCodec.decode(String.valueOf(encodeValue)));
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        Context context = this.getContext();
        SQLiteDatabase database = this.getDatabase(context);
        database.beginTransaction();
        try {
            ContentProviderResult[] results = super.applyBatch(operations);
            database.setTransactionSuccessful();
            return results;
        } finally {
            database.endTransaction();
        }
    }
}
