/*
 * Forwards paged-loading results from the work fragment to FAQFragment by reaching into its
 * package-visible fields. Success refills the adapter from the work fragment's whole accumulated
 * list; failure only ends the loading state. Both then close the list's load-more state, update
 * the empty view and hide the spinner.
 */
package com.uservoice.uservoicesdk.fragment;

import com.uservoice.uservoicesdk.bean.ListArticles;
import com.uservoice.uservoicesdk.ekm.EKMApiCallback;

/**
 * FAQ【FragmentList】执行载入更多远程返回回调函数
 *
 * @see EKMApiCallback
 */
class FAQLoadMoreCallback extends EKMApiCallback<ListArticles> {
    private FAQFragment fragment;

    /**
     * 注入FAQ【FragmentList】参数构造方法
     */
    FAQLoadMoreCallback(FAQFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(ListArticles object) {
        // Takes the full list from the work fragment rather than the single page passed in, so
        // earlier pages stay in the adapter.
        fragment.mPortalAdapter.setArticles(fragment.mWorkFragment.getArticleList());
        fragment.mListView.onLoadMoreComplete();
        // 校验并显示空视图
        fragment.checkAndShowEmptyView();
        // 远程调用完成
        fragment.showProgressBar(false);
    }

    @Override
    public void onFail(EKMApiCallback<ListArticles>.Response response) {
        fragment.mListView.onLoadMoreComplete();
        // 校验并显示空视图
        fragment.checkAndShowEmptyView();
        // 远程调用完成
        fragment.showProgressBar(false);
    }
}
