package com.uservoice.uservoicesdk.ekm;

import android.content.Context;

/** Rates an article; the answer tells whether the rating was taken. */
public class EKMApiRateKB extends EKMApiTask<Boolean> {
    public EKMApiRateKB(Context context, String url, RateKBQueryParameters queryParameters, EKMApiCallback<Boolean> callback) {
        super(context, url, queryParameters, callback, Boolean.class);
    }
}
