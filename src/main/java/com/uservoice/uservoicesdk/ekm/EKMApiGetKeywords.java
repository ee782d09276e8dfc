package com.uservoice.uservoicesdk.ekm;

import android.content.Context;

/** Gets the searches most asked for in a catalogue. */
public class EKMApiGetKeywords extends EKMApiTask<String[]> {
    public EKMApiGetKeywords(Context context, String url, GetKeywordsQueryParameters queryParameters, EKMApiCallback<String[]> callback) {
        super(context, url, queryParameters, callback, String[].class);
    }
}
