/*
 * Pages over the owning fragment's mArticleList, which grows as more articles are loaded, creating
 * one FAQ-type ArticleFragment per article. Read state goes to the work fragment keyed by article.
 * getItemPosition lets notifyDataSetChanged move or drop existing pages by article identity, and
 * saveState returns null so page states are not kept.
 */
package com.uservoice.uservoicesdk.fragment;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.uservoice.uservoicesdk.UserVoice.ArticleType;
import com.uservoice.uservoicesdk.bean.Article;

/**
 * 文章详细FragmentPager适配器
 * 
 */
class MoreArticlePagerAdapter extends FragmentStatePagerAdapter {
    final MoreArticlePagerFragment fragment;

    public MoreArticlePagerAdapter(MoreArticlePagerFragment articlePagerFragment, FragmentManager fm) {
        super(fm);
        this.fragment = articlePagerFragment;
    }

    @Override
    public Fragment getItem(final int position) {
        Article article = fragment.mArticleList.get(position);
        ArticleFragment articleFragment = ArticleFragment.getInstance(article, ArticleType.FAQ);
        articleFragment.setReadListener(new ArticleFragment.ReadListener() {

            @Override
            public void onFinishedRead() {
                if (fragment.mWorkFragment != null) {
                    // Keyed by article rather than position, so the flag still applies after the
                    // list is reloaded; the null check covers a missing work fragment.
                    fragment.mWorkFragment.setRead(article, true);
                }
            }
        });
        return articleFragment;
    }

    /**
     * 文章已不在列表中时返回POSITION_NONE，使对应页面被移除
     */
    @Override
    public int getItemPosition(Object object) {
        // indexOf relies on Article.equals; an article moved from index 3 to 4 returns 4, and one
        // no longer present returns POSITION_NONE so its page is destroyed.
        Article article = ((ArticleFragment) object).getArticle();
        int index = fragment.mArticleList.indexOf(article);
        if (index < 0) {
            return POSITION_NONE;
        } else {
            return index;
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        Article article = fragment.mArticleList.get(position);
        return article.getTitle();
    }

    @Override
    public int getCount() {
        return fragment.mArticleList.size();
    }

    /*
     * 不保存页面状态
     */
    @Override
    public Parcelable saveState() {
        // With no saved state, pages are rebuilt through getItem instead of being restored by
        // FragmentStatePagerAdapter.
        return null;
    }

    @Override
    public void restoreState(Parcelable oState, ClassLoader cLoader) {
        super.restoreState(oState, cLoader);
    }
}
