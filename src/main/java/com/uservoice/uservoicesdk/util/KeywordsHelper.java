/*
 * Keeps server-supplied keyword lists in the SDK's shared preferences as JSON arrays, one per
 * catalog and language pair. syncKeywordsFromServer fetches a list, overwrites the stored one,
 * then tells its callback. getSavedKeywords reads the stored list back, optionally filtered. Both
 * build the preference key the same way, so both must get the same catalog and language strings.
 */
package com.uservoice.uservoicesdk.util;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.uservoice.uservoicesdk.UserVoice;
import com.uservoice.uservoicesdk.ekm.EKMApiCallback;
import com.uservoice.uservoicesdk.service.ArticleService;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The most asked searches of a catalogue in a language, kept from the last time the server gave them.
 */
public class KeywordsHelper {
    private static final String TAG = "KeywordsHelper";

    public interface KeywordsHelperCallback {
        void onKeywordsHelperFinish();
    }

    public static ArrayList<String> getSavedKeywords(Context context, String catalog, String language) {
        return getSavedKeywords(context, catalog, language, null);
    }

    /** The kept keywords that contain the filter, in any letter case; all of them for an empty filter. */
    public static ArrayList<String> getSavedKeywords(Context context, String catalog, String language, String filter) {
        // When nothing is stored yet the default is "[]", so a first call returns an empty list.
        String json = UserVoice.getSharedPreferences(context).getString(key(catalog, language), "[]");
        ArrayList<String> keywords = new ArrayList<String>();
        for (String keyword : new Gson().fromJson(json, String[].class)) {
            // Case-insensitive substring test in the default locale: the filter "wi" keeps both
            // "WiFi" and "Wireless".
            if (TextUtils.isEmpty(filter)
                    || keyword.toLowerCase(Locale.getDefault()).contains(filter.toLowerCase(Locale.getDefault()))) {
                keywords.add(keyword);
            }
        }
        return keywords;
    }

    public static void syncKeywordsFromServer(final Context context, final String catalog, final String language,
            final KeywordsHelperCallback callback) {
        new ArticleService(context).getKeywords(catalog, language, null, new EKMApiCallback<String[]>() {
            @Override
            public void onSuccess(String[] keywords) {
                // apply updates the in-memory preferences at once and writes to disk later, so a
                // getSavedKeywords call from the callback already sees the new list.
                UserVoice.getSharedPreferences(context).edit()
                        .putString(key(catalog, language), new Gson().toJson(keywords)).apply();
                callback.onKeywordsHelperFinish();
            }

            @Override
            public void onFail(Response response) {
                // On failure the stored list stays as it was and the callback is never called.
                LogUtils.w(TAG, "syncKeywordsFromServer", response.getResponseMessage());
            }
        });
    }

    private static String key(String catalog, String language) {
        // Catalog "faq" with language "en" gives the key "keywords_faq_en".
        return "keywords_" + catalog + "_" + language;
    }
}
