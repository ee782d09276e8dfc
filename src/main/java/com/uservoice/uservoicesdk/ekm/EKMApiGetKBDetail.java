/*
 * Requests one article at the URL plus detail query, parsing the JSON answer into an Article
 * through EKMApiTask.
 */
package com.uservoice.uservoicesdk.ekm;

import android.content.Context;

import com.uservoice.uservoicesdk.bean.Article;

/** Gets one article; the server counts the read. */
public class EKMApiGetKBDetail extends EKMApiTask<Article> {
    public EKMApiGetKBDetail(Context context, String url, KBDetailQueryParameters queryParameters, EKMApiCallback<Article> callback) {
        super(context, url, queryParameters, callback, Article.class);
    }
}
