/*
 * Stores up to ten recent search queries as a JSON array in shared preferences, most recent first.
 * saveRecentQuery reads the list, moves or inserts the query at the front, trims the tail, then
 * writes the list back.
 */
package com.uservoice.uservoicesdk.util;

import android.content.Context;

import com.google.gson.Gson;
import com.uservoice.uservoicesdk.UserVoice;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The last searches, newest first, each once.
 */
public class RecentQueriesHelper {
    private static final String KEY = "recent_queries";
    private static final int MAX_QUERIES = 10;

    public static ArrayList<String> getSavedRecentQueries(Context context) {
        String json = UserVoice.getSharedPreferences(context).getString(KEY, "[]");
        // Wrapped in a new ArrayList because Arrays.asList is fixed-size, and saveRecentQuery adds
        // and removes elements.
        return new ArrayList<String>(Arrays.asList(new Gson().fromJson(json, String[].class)));
    }

    public static void saveRecentQuery(Context context, String query) {
        ArrayList<String> queries = getSavedRecentQueries(context);
        // Drops an earlier equal entry, so a repeated query moves to the front instead of
        // appearing twice.
        queries.remove(query);
        queries.add(0, query);
        // Only the oldest entries are dropped; an 11th distinct query pushes out the last one.
        while (queries.size() > MAX_QUERIES) {
            queries.remove(queries.size() - 1);
        }
        UserVoice.getSharedPreferences(context).edit().putString(KEY, new Gson().toJson(queries)).apply();
    }
}
