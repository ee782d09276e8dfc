package com.uservoice.uservoicesdk.ekm;

import android.content.Context;

/** Gets the languages of the knowledge base, as codes such as en-us joined by commas. */
public class EKMApiGetLanguages extends EKMApiTask<String> {
    public EKMApiGetLanguages(Context context, String url, GetLanguagesQueryParameters queryParameters, EKMApiCallback<String> callback) {
        super(context, url, queryParameters, callback, String.class);
    }
}
