/*
 * Supplies one ArticleFragment page per article in the owning FixedArticlePagerFragment's
 * mListArticles, read afresh on each call, and uses the article title as the page title. When a
 * page reports it has been read, the owner's read flag for that position is set.
 */
package com.uservoice.uservoicesdk.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.uservoice.uservoicesdk.bean.Article;

/**
 * 文章的具体页面内容
 *
 */
class FixedArticlePagerAdapter extends FragmentStatePagerAdapter {
    final FixedArticlePagerFragment articlePagerFragment;

    public FixedArticlePagerAdapter(FixedArticlePagerFragment articlePagerFragment, FragmentManager fm) {
        super(fm);
        this.articlePagerFragment = articlePagerFragment;
    }

    @Override
    public Fragment getItem(final int position) {
        Article article = articlePagerFragment.mListArticles.get(position);

        ArticleFragment articleFragment = ArticleFragment.getInstance(article);
        articleFragment.setReadListener(new ArticleFragment.ReadListener() {

            @Override
            public void onFinishedRead() {
                // position is captured per page, so the flag set matches the index in
                // mListArticles, which is also the length mReadList was sized to.
                articlePagerFragment.setRead(position, true);
            }
        });
        return articleFragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        Article article = articlePagerFragment.mListArticles.get(position);
        return article.getTitle();
    }

    @Override
    public int getCount() {
        return articlePagerFragment.mListArticles.size();
    }
}
