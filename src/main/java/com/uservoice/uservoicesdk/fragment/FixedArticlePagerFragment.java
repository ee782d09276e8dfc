/*
 * Displays a fixed list of articles, passed in the arguments, as swipeable pages starting at a
 * given position. init reads the list and position and sizes read and viewed flag arrays to the
 * list; the adapter then reads mListArticles directly. Selecting a page reports the read to
 * ArticleService, marks the article read through UserVoice the first time its position is viewed,
 * and passes the title to the activity if it is an OnArticleSelectedListener. Read flags are saved
 * and restored through the state hooks, viewed flags are not.
 */
package com.uservoice.uservoicesdk.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.view.View;

import com.uservoice.uservoicesdk.R;
import com.uservoice.uservoicesdk.UserVoice;
import com.uservoice.uservoicesdk.bean.Article;
import com.uservoice.uservoicesdk.ekm.EKMApiCallback;
import com.uservoice.uservoicesdk.service.ArticleService;

import java.util.ArrayList;
import java.util.List;

/**
 * 帮助中心下搜索文章里装载ViewPager
 *
 */
public class FixedArticlePagerFragment extends UserVoiceBaseFragment {
    private static final String POSITION = "position";

    List<Article> mListArticles;
    private int position;
    private ViewPager viewPager;
    private PagerAdapter articlePagerAdapter;
    private boolean[] mReadList;
    private boolean[] mViewedList;

    public static FixedArticlePagerFragment getInstance(List<Article> listArticles, int position) {
        FixedArticlePagerFragment articleFragment = new FixedArticlePagerFragment();
        Bundle args = new Bundle();
        args.putInt(POSITION, position);
        // putParcelableArrayList needs an ArrayList, so the caller's list is copied into one.
        args.putParcelableArrayList(Article.class.getName(), new ArrayList<Article>(listArticles));
        articleFragment.setArguments(args);
        return articleFragment;
    }

    /**
     * <p>Description: 开启文章列表面板</p>
     * @param activity Activity
     * @param containerViewId 显示的Id
     * @param listArticles 文章列表
     * @param position 文章列表的位置
     */
    public static void startArticlePagerFragment(FragmentActivity activity, int containerViewId, List<Article> listArticles, int position) {
        // Custom animations cover entering, exiting and popping; the back stack entry lets Back
        // return to the previous screen.
        activity.getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.activity_open_enter, R.anim.activity_open_exit,
                R.anim.activity_close_enter, R.anim.activity_close_exit)
                .replace(containerViewId, getInstance(listArticles, position), FixedArticlePagerFragment.class.getName())
                .addToBackStack(FixedArticlePagerFragment.class.getName()).commit();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the read flags are saved; viewed flags start again as all false.
        outState.putBooleanArray("readList", mReadList);
    }

    @Override
    public void onRestoreInstanceState(Bundle outState) {
        mReadList = outState.getBooleanArray("readList");
    }

    @Override
    protected void init() {
        position = getArguments().getInt(POSITION);
        mListArticles = getArguments().getParcelableArrayList(Article.class.getName());

        // An array already set, for example by onRestoreInstanceState, is kept; otherwise one
        // false flag is created per article.
        if (mReadList == null) {
            mReadList = new boolean[mListArticles.size()];
        }

        if (mViewedList == null) {
            mViewedList = new boolean[mListArticles.size()];
        }
    }

    @Override
    protected void setupView(View view) {
        viewPager = (ViewPager) findViewById(R.id.pager);
    }

    @Override
    protected void setupAdapter() {
        articlePagerAdapter = new FixedArticlePagerAdapter(this, getChildFragmentManager());
        viewPager.setAdapter(articlePagerAdapter);
    }

    @Override
    protected void setupEvent() {
        ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                Article article = mListArticles.get(position);
                // Reported on every selection, including revisits; both callbacks ignore the
                // outcome.
                new ArticleService(getActivity()).reportArticleRead(article.getId(), article.getLanguageCode(), new EKMApiCallback<Article>() {

                    @Override
                    public void onFail(Response response) {
                        // empty
                    }

                    @Override
                    public void onSuccess(Article content) {
                        // empty
                    }
                });

                // The per-position flag limits markArticleRead to the first view of each position
                // in this fragment instance.
                if (!isViewed(position)) {
                    setView(position, true);
                    UserVoice.markArticleRead(getApplicationContext(), article.getTopic().getName(), article.getId(), true);
                }

                // trigger title change
                FragmentActivity activity = getActivity();
                // getActivity is null once the fragment is detached; only activities implementing
                // the listener get the title.
                if (activity != null && activity instanceof OnArticleSelectedListener) {
                    ((OnArticleSelectedListener) activity).onArticleSelected(article.getTitle(), article.getId());
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        };

        // 设置ViewPager滚轮事件
        viewPager.setOnPageChangeListener(pageChangeListener);
        // The listener is set first so setCurrentItem to a non-zero position fires onPageSelected;
        // ViewPager does not fire it for the item already current, so position 0 is dispatched by
        // hand.
        if (position == 0)
            pageChangeListener.onPageSelected(position);
        viewPager.setCurrentItem(position);
    }

    @Override
    protected int setupLayout() {
        return R.layout.uv_fragment_article_pager;
    }

    public void setRead(int pos, boolean read) {
        // No bounds check: pos must lie between 0 and the list size minus one, or the array access
        // throws.
        mReadList[pos] = read;
    }

    public boolean isRead(int pos) {
        return mReadList[pos];
    }

    public void setView(int pos, boolean viewed) {
        mViewedList[pos] = viewed;
    }

    public boolean isViewed(int pos) {
        return mViewedList[pos];
    }

    @Override
    protected boolean enableEventBus() {
        return false;
    }
}
