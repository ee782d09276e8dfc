/*
 * Retrofit callback for ZenUI and ZenCare article fetches. It stores the article on
 * SingleArticleActivity, prefixes the topic name through updateTopicName, and shows the article
 * only while the activity is started and not finishing.
 */
package com.uservoice.uservoicesdk.activity;

import com.uservoice.uservoicesdk.bean.Article;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

class UVArticleCallback implements Callback<Article> {
	final SingleArticleActivity activity;
	final boolean isZenUI;

	UVArticleCallback(SingleArticleActivity activity, boolean isZenUI) {
		super();
		this.activity = activity;
		this.isZenUI = isZenUI;
	}

	@Override
	public void success(Article article, Response response) {
		activity.mArticle = article;
		activity.updateTopicName(article, isZenUI);
		if (activity.mActive && !activity.isFinishing()) {
			activity.startFragment();
		}
	}

	@Override
	public void failure(RetrofitError error) {
	}
}
