/*
 * Receives the EKM article result for SingleArticleActivity, stores it in the activity's mArticle,
 * and shows it only while the activity is started and not finishing.
 */
package com.uservoice.uservoicesdk.activity;

import com.uservoice.uservoicesdk.bean.Article;
import com.uservoice.uservoicesdk.ekm.EKMApiCallback;

class EKMArticleCallback extends EKMApiCallback<Article> {
	final SingleArticleActivity activity;

	EKMArticleCallback(SingleArticleActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onSuccess(Article article) {
		activity.mArticle = article;
		if (activity.mActive && !activity.isFinishing()) {
			activity.startFragment();
		}
	}

	@Override
	public void onFail(Response hydraError) {
	}
}
