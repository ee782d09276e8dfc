// Stand-in for the feedback SDK's Google Analytics reporter (an analytics back end, not rebuilt): each event is written to the log.
package com.uservoice.uservoicesdk.ga;

import android.content.Context;
import android.util.Log;

/**
 * Every method ignores its Context argument; only the other arguments reach the log line.
 */
public class GAManager {
    private static final String TAG = "GAManager";

    public static class FAQ {
        public static void Read(Context context, String topic, String articleId) {
            Log.d(TAG, "FAQ read " + topic + " " + articleId);
        }
    }

    public static class SEARCH {
        public static void crossSearch(Context context, String query) {
            Log.d(TAG, "cross search " + query);
        }

        public static void catalogSearch(Context context, String catalog, String query) {
            Log.d(TAG, "catalog search " + catalog + " " + query);
        }

        public static void crossKeywordsSearch(Context context, String keyword) {
            Log.d(TAG, "cross keywords search " + keyword);
        }

        public static void catalogKeywordsSearch(Context context, String catalog, String keyword) {
            Log.d(TAG, "catalog keywords search " + catalog + " " + keyword);
        }
    }
}
