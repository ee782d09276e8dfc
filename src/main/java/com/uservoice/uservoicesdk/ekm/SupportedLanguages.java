/*
 * Serves a fixed list of language codes through one lazily created shared instance.
 */
package com.uservoice.uservoicesdk.ekm;

import android.content.Context;

/**
 * The languages the knowledge base has articles in, as language-country codes.
 */
public class SupportedLanguages {
    private static final String[] LANGUAGES = {
            "en-us", "de-de", "es-es", "fr-fr", "id-id", "it-it", "ja-jp", "ko-kr", "pt-br", "ru-ru", "zh-cn", "zh-tw"
    };
    private static SupportedLanguages sInstance;

    /**
     * The context argument is not used; every caller gets the same instance.
     */
    public static synchronized SupportedLanguages getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SupportedLanguages();
        }
        return sInstance;
    }

    public String[] getSupportedLanguages() {
        // Returns a copy, so callers cannot change the shared array.
        return LANGUAGES.clone();
    }
}
