/*
 * Requests an article list at the URL plus list query, parsing the JSON answer into one
 * ListArticles page through EKMApiTask.
 */
package com.uservoice.uservoicesdk.ekm;

import android.content.Context;

import com.uservoice.uservoicesdk.bean.ListArticles;

/** Lists or searches the knowledge base's articles. */
public class EKMApiGetKBList extends EKMApiTask<ListArticles> {
    public EKMApiGetKBList(Context context, String url, KBListQueryParameters queryParameters, EKMApiCallback<ListArticles> callback) {
        super(context, url, queryParameters, callback, ListArticles.class);
    }
}
