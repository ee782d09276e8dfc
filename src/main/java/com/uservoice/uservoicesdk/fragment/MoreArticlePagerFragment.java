/*
 * Shows the work fragment's growing article list as swipeable pages opened at a position, loading
 * more as the user nears the end. mArticleList is a local copy refreshed from the work fragment on
 * resume and after each load result, and the adapter reads it directly. The starting position is
 * applied once, by loadMoreComplete, after the first non-empty list arrives. Selecting a page
 * reports the read, marks the first view through the work fragment, updates the activity title,
 * and asks for more when within LOAD_MORE_PAGE of the end. The load callback is registered only
 * between resume and pause.
 */
package com.uservoice.uservoicesdk.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.uservoice.uservoicesdk.R;
import com.uservoice.uservoicesdk.UserVoice;
import com.uservoice.uservoicesdk.bean.Article;
import com.uservoice.uservoicesdk.bean.ListArticles;
import com.uservoice.uservoicesdk.ekm.EKMApiCallback;
import com.uservoice.uservoicesdk.service.ArticleService;
import com.uservoice.uservoicesdk.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 文章数据分页实体承载体
 * 
 */
public class MoreArticlePagerFragment extends UserVoiceBaseFragment {
    private static final String TAG = "MoreArticlePagerFragment";
    private static final String POSITION = "position";
    // 当前位置距文章列表末尾不足这个数量时，开始加载更多
    private static final int LOAD_MORE_PAGE = 5;

    /** 文章列表页面 **/
    private ViewPager mViewPager;
    /** 文章数据分页实体承载体适配器 **/
    private MoreArticlePagerAdapter mArticlePagerAdapter;
    /** 后台工作Fragment **/
    LoadArticlesWorkFragment mWorkFragment;
    
    List<Article> mArticleList = new ArrayList<Article>();
    int mPosition;
    private ViewPager.OnPageChangeListener mOnPageChangeListener;
    /**
     * Set once loadMoreComplete has applied (or given up on) mPosition, so later loads do not move
     * the pager back to it.
     */
    private boolean mIsPoistionInit;
    
    EKMApiCallback<ListArticles> mLoadMoreCallback = new EKMApiCallback<ListArticles>() {

        @Override
        public void onSuccess(ListArticles articles) {
            // Replaces the whole local copy with the work fragment's accumulated list.
            setArticles(mWorkFragment.getArticleList());
            // 文章列表加载完成事件
            loadMoreComplete();
        }

        @Override
        public void onFail(EKMApiCallback<ListArticles>.Response response) {
            // 文章列表加载完成事件
            loadMoreComplete();
        }
    };

    /**
     * @param position 文章列表位置
     */
    public static MoreArticlePagerFragment getInstance(int position) {
        MoreArticlePagerFragment articleFragment = new MoreArticlePagerFragment();
        Bundle args = new Bundle();
        args.putInt(POSITION, position);
        articleFragment.setArguments(args);
        return articleFragment;
    }

    /**
     * <p>Description: 启动开启文章列表面板的通用方法</p>
     * @param activity Activity
     * @param containerViewId 显示的Id
     * @param position 文章列表的位置
     */
    public static void startArticlePagerFragment(FragmentActivity activity, int containerViewId, int position) {
        activity.getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.activity_open_enter, R.anim.activity_open_exit,
                R.anim.activity_close_enter, R.anim.activity_close_exit)
                .replace(containerViewId, getInstance(position), MoreArticlePagerFragment.class.getName())
                .addToBackStack(MoreArticlePagerFragment.class.getName()).commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mPosition later follows each selected page and is what onSaveInstanceState stores.
        mPosition = getArguments().getInt(POSITION);
        // 获取后台工作Fragment
        mWorkFragment = LoadArticlesWorkFragment.getFragment(getActivity(), UserVoice.getConfig().getAppCatalogName());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(POSITION, mPosition);
    }

    @Override
    public void onRestoreInstanceState(Bundle outState) {
        mPosition = outState.getInt(POSITION);
    }

    /* (non-Javadoc)
     * @see com.uservoice.uservoicesdk.fragment.UserVoiceBaseFragment#onActivityCreated(android.os.Bundle)
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        loadContent();
    }

    @Override
    public void onPause() {
        // Stops load results from reaching this fragment while it is not resumed.
        mWorkFragment.unregisterCallback(mLoadMoreCallback);
        super.onPause();
    }

    /* (non-Javadoc)
     * @see com.uservoice.uservoicesdk.fragment.UserVoiceBaseFragment#reset()
     */
    @Override
    protected void reset() {
        // Detaches the listener added in setupEvent; the null check covers a reset before
        // setupEvent has run.
        if (mOnPageChangeListener != null) {
            mViewPager.removeOnPageChangeListener(mOnPageChangeListener);
        }
    }

    @Override
    protected int setupLayout() {
        return R.layout.uv_fragment_article_pager;
    }

    @Override
    protected void init() {
        // NOOP
    }

    @Override
    protected void setupView(View view) {
        // 获取ViewPager引用
        mViewPager = (ViewPager) findViewById(R.id.pager);
    }

    @Override
    protected void setupAdapter() {
        // 适配ViewPager三部曲'适配器'
        mArticlePagerAdapter = new MoreArticlePagerAdapter(this, getChildFragmentManager());
        // setArticles calls notifyDataSetChanged on this adapter, so it must exist before
        // loadContent runs.
        mViewPager.setAdapter(mArticlePagerAdapter);
    }

    @Override
    protected void setupEvent() {
        mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                Article article = mArticleList.get(position);
                new ArticleService(getActivity()).reportArticleRead(article.getId(), article.getLanguageCode(),
                        new EKMApiCallback<Article>() {

                            @Override
                            public void onFail(Response response) {
                                // NOOP
                            }

                            @Override
                            public void onSuccess(Article article) {
                                // NOOP
                            }
                        });
                // Viewed state is kept per article in the work fragment, so markArticleRead runs
                // only when the work fragment still reports the article as unviewed.
                if (!mWorkFragment.isViewed(article)) {
                    mWorkFragment.setViewed(article);
                    UserVoice.markArticleRead(getApplicationContext(), article.getTopic().getName(), article.getId(), true);
                }

                // trigger title change
                FragmentActivity activity = getActivity();
                if (activity != null && activity instanceof OnArticleSelectedListener) {
                    ((OnArticleSelectedListener) activity).onArticleSelected(article.getTitle(), article.getId());
                }

                // Remembered so it can be saved and reused as the starting position.
                mPosition = position;
                // Loading stops once the work fragment reports the end of the list.
                if (position > mArticleList.size() - LOAD_MORE_PAGE && !mWorkFragment.isEnd()) {
                    mWorkFragment.requestLoadMore();
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // NOOP
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // NOOP
            }
        };

        // 设置ViewPager滚轮事件
        mViewPager.addOnPageChangeListener(mOnPageChangeListener);
    }

    /**
     * The callback is registered before any request so its result is not missed; an empty copy
     * triggers a first page request, otherwise the starting position is applied straight away.
     */
    private void loadContent() {
        setArticles(mWorkFragment.getArticleList());
        mWorkFragment.registerCallback(mLoadMoreCallback);
        if (mArticleList.size() <= 0) {
            mWorkFragment.requestLoadMore();
        } else {
            // 文章列表加载完成事件
            loadMoreComplete();
        }
    }

    /**
     * <p style="color:#008000;">描述：文章列表加载完成事件</p>
     */
    final void loadMoreComplete() {
        // A saved position past the end falls back to 0, for example 30 with 25 articles. The flag
        // is set even when the list is empty, so later calls change nothing.
        if (!mIsPoistionInit) {
            if (!CommonUtils.isCollectionEmpty(mArticleList)) {
                // 如果当前显示位置大于等于长度，设置显示位置为'0'
                if (mPosition >= mArticleList.size()) {
                    mPosition = 0;
                }
                // 当文章显示第1项时，手动触发页面选中事件
                if (mPosition == 0) {
                    mOnPageChangeListener.onPageSelected(mPosition);
                }
                mViewPager.setCurrentItem(mPosition);
            }
            mIsPoistionInit = true;
        }
    }

    /**
     * <p style="color:#008000;">描述：设置文章列表</p>
     * 
     * @param articles 文章列表
     */
    final void setArticles(List<Article> articles) {
        // Clearing and refilling keeps the same list object the adapter reads from.
        mArticleList.clear();
        mArticleList.addAll(articles);
        // Makes the adapter call getItemPosition for existing pages and re-read getCount.
        mArticlePagerAdapter.notifyDataSetChanged();
    }

    @Override
    protected boolean enableEventBus() {
        return false;
    }
}
