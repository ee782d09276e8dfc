/*
 * Shows a scrolling list of FAQ articles whose data and paged loading come from a
 * LoadArticlesWorkFragment, obtained by activity and catalog name the same way
 * MoreArticlePagerFragment gets its own. On every resume the adapter is refilled from the work
 * fragment's article list and a load-more callback is registered; on pause it is unregistered, so
 * load results only reach the views between those two points. When nothing is loaded yet the
 * loading bar is shown and a first page is requested; FAQLoadMoreCallback then refreshes the
 * adapter, ends the list's load-more state and switches between list and empty view. Tapping an
 * item opens the article pager at that position.
 */
package com.uservoice.uservoicesdk.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.uservoice.uservoicesdk.R;
import com.uservoice.uservoicesdk.UserVoice;
import com.uservoice.uservoicesdk.adapter.FAQAdapter;
import com.uservoice.uservoicesdk.bean.Article;
import com.uservoice.uservoicesdk.bean.ListArticles;
import com.uservoice.uservoicesdk.ekm.EKMApiCallback;
import com.uservoice.uservoicesdk.ui.UListView;
import com.uservoice.uservoicesdk.util.LogUtils;

/**
 * FAQ List
 */
public class FAQFragment extends UserVoiceBaseFragment {

    UListView mListView;
    /** FAQ【FragmentList】执行载入更多时载入等待中弹窗 **/
    private View mLoadingBar;
    /** 空视图 **/
    private TextView mEmptyView;
    FAQAdapter mPortalAdapter;
    /** 后台工作Fragment **/
    LoadArticlesWorkFragment mWorkFragment;
    /**
     * Created with the fragment and holding a reference to it; registered in loadContent and
     * unregistered in onPause.
     */
    EKMApiCallback<ListArticles> mLoadMoreCallback = new FAQLoadMoreCallback(this);

    /**
     * Returns a new adapter on each call; setupAdapter calls it only while mPortalAdapter is null,
     * so a subclass can override it to supply its own adapter.
     */
    public FAQAdapter getFAQAdapter() {
        return new FAQAdapter(getActivity());
    }

    /**
     * 实例化FAQ【FragmentList】对象
     * 
     * @param faqFragmentclass FAQ【FragmentList】Class
     */
    public static FAQFragment getInstance(Class<? extends FAQFragment> faqFragmentclass) {
        FAQFragment faqFragment;
        try {
            // Reflection needs an accessible no-argument constructor; on any failure a plain
            // FAQFragment is used instead, so the caller always gets a fragment.
            faqFragment = faqFragmentclass.newInstance();
        } catch (Exception e) {
            faqFragment = new FAQFragment();
            LogUtils.e(TAG, "getInstance() - failed", e);
        }
        return faqFragment;
    }

    public static void startFAQFragment(FragmentActivity activity, Class<? extends FAQFragment> faqFragmentclass,
            int containerViewId) {
        // Replaces the container's content without adding to the back stack; the tag is the base
        // class name even when a subclass is passed.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(containerViewId, getInstance(faqFragmentclass), FAQFragment.class.getName()).commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 获取后台工作Fragment
        mWorkFragment = LoadArticlesWorkFragment.getFragment(getActivity(), UserVoice.getConfig().getAppCatalogName());
    }

    /**
     * Nothing is saved because the list is refilled from the work fragment on every resume.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // NOOP
    }

    @Override
    public void onRestoreInstanceState(Bundle outState) {
        // NOOP
    }

    /**
     * <p style="color:#008000;">描述：Fragment创建完成事件</p>
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * <p style="color:#008000;">描述：Fragment可见事件</p>
     */
    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume lets the list pick up pages that were loaded while the article
        // pager was on top.
        loadContent();
    }

    /**
     * <p style="color:#008000;">描述：Fragment不可见事件</p>
     */
    @Override
    public void onPause() {
        // Unregistering before super stops results from touching this fragment's views while it is
        // paused.
        mWorkFragment.unregisterCallback(mLoadMoreCallback);
        super.onPause();
    }

    @Override
    protected void init() {
        // NOOP
    }

    @Override
    protected void setupView(View v) {
        // 获取ListView引用
        mListView = (UListView) findViewById(R.id.uv_portal_list);
        mEmptyView = (TextView) findViewById(R.id.empty_view);
        mLoadingBar = findViewById(R.id.loading_bar);
    }

    @Override
    protected void setupAdapter() {
        // 适配ListView三部曲'适配器'
        if (mPortalAdapter == null) {
            mPortalAdapter = getFAQAdapter();
        }
        mListView.setAdapter(mPortalAdapter);
    }

    @Override
    protected void setupEvent() {
        // 设置载入更多监听事件
        mListView.setOnLoadMoreListener(new UListView.OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                // The result arrives through mLoadMoreCallback, which is registered while the
                // fragment is resumed.
                mWorkFragment.requestLoadMore();
            }
        });

        // 设置文章List点击事件
        mPortalAdapter.setListener(new FAQAdapter.OnPortalItemClick() {

            @Override
            public void onItemClick(View view, int position) {
                // Only the position matters to the pager, which indexes its own copy of the same
                // work fragment list.
                toArticleFragment(position, (Article) mPortalAdapter.getItem(position));
            }
        });
    }

    @Override
    protected int setupLayout() {
        return R.layout.uf_sdk_fragment_faq;
    }

    /**
     * <p style="color:#008000;">描述：填充数据</p>
     */
    private void loadContent() {
        // 装载数据
        mPortalAdapter.setArticles(mWorkFragment.getArticleList());
        // 注册远程调用回调函数
        mWorkFragment.registerCallback(mLoadMoreCallback);
        // The callback is registered before requestLoadMore so the answer to this request reaches
        // this fragment; an empty adapter shows the spinner and asks for a page, otherwise the
        // list's load-more state is closed and the spinner hidden.
        if (mPortalAdapter.getCount() <= 0) {
            // 如果文章List为空，之间读取数据
            showProgressBar(true);
            mWorkFragment.requestLoadMore();
        } else {
            // 文章List加载完成操作
            mListView.onLoadMoreComplete();
            showProgressBar(false);
        }
    }

    /**
     * <p style="color:#008000;">描述：设置FAQ【FragmentList】执行载入更多时载入等待中弹窗可否显示</p>
     * 
     * @param isShow true：显示，false：不显示
     */
    final void showProgressBar(boolean isShow) {
        // mLoadingBar is null before setupView has run or if the layout has no loading_bar view.
        if (mLoadingBar != null) {
            mLoadingBar.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * <p style="color:#008000;">描述：校验并显示空视图</p>
     */
    final void checkAndShowEmptyView() {
        // Empty means no adapter or a count of zero; for example after a failed first load with
        // count 0 the list is hidden and the empty view shown.
        boolean isEmpty = !(mPortalAdapter != null && mPortalAdapter.getCount() > 0);
        if (isEmpty) {
            mListView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            mListView.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
        }
    }

    /**
     * <p style="color:#008000;">描述：跳转到文章详细页面事件</p>
     * 
     * @param position 选中条目位置
     * @param article 选中条目对象
     */
    final void toArticleFragment(int position, Article article) {
        // Opens the pager in R.id.container and adds it to the back stack, so Back returns to this
        // list.
        if (mPortalAdapter.getCount() > 0) {
            MoreArticlePagerFragment.startArticlePagerFragment(getActivity(), R.id.container, position);
        }
    }

    @Override
    protected boolean enableEventBus() {
        return false;
    }
}
