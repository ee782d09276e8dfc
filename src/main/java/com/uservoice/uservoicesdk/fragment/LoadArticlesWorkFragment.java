/*
 * Holds one catalogue's loaded articles, paging state and read and viewed marks in a retained
 * fragment with no view. It is found by a tag built from the catalogue, so screens of the same
 * activity share one instance. getFragment must be called first: it adds the fragment when missing
 * and gives it an ArticleService. requestLoadMore asks for the next page, appends its articles,
 * decides whether the list has ended, and passes the page or the failure to every registered
 * callback.
 */
package com.uservoice.uservoicesdk.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.uservoice.uservoicesdk.bean.Article;
import com.uservoice.uservoicesdk.bean.ListArticles;
import com.uservoice.uservoicesdk.ekm.EKMApiCallback;
import com.uservoice.uservoicesdk.service.ArticleService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A catalogue's article list, loaded page by page and shared by the screens of one activity (a fragment
 * without a view, kept across configuration changes). Registered callbacks hear of each page.
 */
public class LoadArticlesWorkFragment extends Fragment {
    private static final String CATALOG = "catalog";
    private static final String FIELD = "2,3,4,5,7,9,10,17";
    /**
     * Page size; a page shorter than this marks the end of the list.
     */
    private static final int PER_PAGE = 20;

    private final List<Article> mArticles = new ArrayList<Article>();
    private final List<EKMApiCallback<ListArticles>> mCallbacks = new ArrayList<EKMApiCallback<ListArticles>>();
    /**
     * Sets, so marking an article twice keeps a single entry; membership follows Article's equals
     * and hashCode.
     */
    private final Set<Article> mRead = new HashSet<Article>();
    private final Set<Article> mViewed = new HashSet<Article>();
    private ArticleService mArticleService;
    /**
     * Number of pages loaded so far; it is 0 before the first load, so the first request asks for
     * page 1.
     */
    private int mPage;
    /**
     * True while a request is out; it stops a second, overlapping request.
     */
    private boolean mLoading;
    private boolean mEnd;

    public static LoadArticlesWorkFragment getFragment(FragmentActivity activity, String catalog) {
        // For example, catalogue ZenUI-News gives the class name plus ":ZenUI-News", one fragment
        // per catalogue in each activity.
        String tag = LoadArticlesWorkFragment.class.getName() + ":" + catalog;
        FragmentManager fm = activity.getSupportFragmentManager();
        LoadArticlesWorkFragment fragment = (LoadArticlesWorkFragment) fm.findFragmentByTag(tag);
        if (fragment == null) {
            fragment = new LoadArticlesWorkFragment();
            Bundle args = new Bundle();
            args.putString(CATALOG, catalog);
            fragment.setArguments(args);
            fm.beginTransaction().add(fragment, tag).commit();
        }
        // Set only when missing, so a retained instance keeps the service it already had.
        if (fragment.mArticleService == null) {
            fragment.mArticleService = new ArticleService(activity);
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained so the loaded list and paging state survive configuration changes.
        setRetainInstance(true);
    }

    public void registerCallback(EKMApiCallback<ListArticles> callback) {
        // Duplicates are ignored, so each callback hears of each page once.
        if (!mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
    }

    public void unregisterCallback(EKMApiCallback<ListArticles> callback) {
        mCallbacks.remove(callback);
    }

    /** Asks for the next page, unless one is on its way or the list has ended. */
    public void requestLoadMore() {
        if (mLoading || mEnd) {
            return;
        }
        mLoading = true;
        Map<String, Object> options = new HashMap<String, Object>();
        // Asks for the page after the last one loaded; for example, after two pages mPage is 2 and
        // Page is 3.
        options.put("Page", mPage + 1);
        options.put("Per_Page", PER_PAGE);
        mArticleService.getArticlesList(getArguments().getString(CATALOG), FIELD, null, options,
                new EKMApiCallback<ListArticles>() {
                    @Override
                    public void onSuccess(ListArticles result) {
                        mLoading = false;
                        mPage++;
                        mArticles.addAll(result.getArticles());
                        // The list ends when a page comes back short or the loaded count reaches
                        // the total. For example, with a total of 45, pages of 20, 20 and 5 end on
                        // the third, since 5 < 20. With a total of 40, it ends on the second,
                        // because 40 >= 40, without fetching an empty page.
                        mEnd = result.getArticles().size() < PER_PAGE || mArticles.size() >= result.getTotal();
                        // Loops over a copy, so callbacks may register or unregister during
                        // delivery without breaking the iteration.
                        for (EKMApiCallback<ListArticles> callback : new ArrayList<EKMApiCallback<ListArticles>>(mCallbacks)) {
                            // Callbacks receive only the new page; the whole list comes from
                            // getArticleList.
                            callback.onSuccess(result);
                        }
                    }

                    @Override
                    public void onFail(Response response) {
                        // Clears the loading flag but leaves mPage unchanged, so the next request
                        // retries the same page.
                        mLoading = false;
                        for (EKMApiCallback<ListArticles> callback : new ArrayList<EKMApiCallback<ListArticles>>(mCallbacks)) {
                            callback.onFail(response);
                        }
                    }
                });
    }

    public List<Article> getArticleList() {
        // The live list, not a copy; it grows as each page arrives.
        return mArticles;
    }

    public boolean isEnd() {
        return mEnd;
    }

    public void setRead(Article article, boolean read) {
        if (read) {
            mRead.add(article);
        } else {
            mRead.remove(article);
        }
    }

    public boolean isViewed(Article article) {
        // An article counts as viewed only after setViewed; nothing here removes that mark.
        return mViewed.contains(article);
    }

    public void setViewed(Article article) {
        mViewed.add(article);
    }
}
