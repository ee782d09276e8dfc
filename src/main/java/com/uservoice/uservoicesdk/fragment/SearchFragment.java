/*
 * Runs an article search screen with four parts: a search view in the options menu, a paged result
 * list, a panel of hot keywords, and a short suggestion list of recent queries or saved keywords.
 * Submitting a query resets the paging state and calls searchPage for page 1. The load-more
 * listener then asks for further pages, and each callback merges its results into SearchAdapter
 * only if they match the current query and come from a newer page. The query listener, the page
 * callbacks and updateProgressBar all share mNowQueryString, mNowPageLoaded, mMorePageToLoad,
 * mIsSearchProcessing and mIsArticlesDataReady. Results, the query and the in-flight flag are
 * saved with instance state, and setupSearchView resubmits a query that was still loading.
 */
package com.uservoice.uservoicesdk.fragment;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.uservoice.uservoicesdk.R;
import com.uservoice.uservoicesdk.UserVoice;
import com.uservoice.uservoicesdk.adapter.SearchAdapter;
import com.uservoice.uservoicesdk.bean.Article;
import com.uservoice.uservoicesdk.bean.ListArticles;
import com.uservoice.uservoicesdk.ekm.EKMApiCallback;
import com.uservoice.uservoicesdk.ga.GAManager;
import com.uservoice.uservoicesdk.service.ArticleService;
import com.uservoice.uservoicesdk.ui.HotTrendView;
import com.uservoice.uservoicesdk.ui.UListView;
import com.uservoice.uservoicesdk.ui.ULoadMoreSupport;
import com.uservoice.uservoicesdk.util.KeywordsHelper;
import com.uservoice.uservoicesdk.util.LogUtils;
import com.uservoice.uservoicesdk.util.RecentQueriesHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every place that needs a catalog name uses an empty string in cross-search mode and the
 * configured app catalog name otherwise. The mode comes from the CROSS_SEARCH argument, read in
 * init.
 */
public class SearchFragment extends UserVoiceBaseFragment {
    private static final String TAG = "SearchFragment";

    public static final String CROSS_SEARCH = "cross_search";
    private static final String QUERY = "query";
    private static final String IS_SEARCH_PROCESSING_KEY = "is_search_processing";
    /**
     * Caps the size of the suggestion cursor: with six saved queries, only the first four become
     * rows.
     */
    private static final int MAX_SEARCH_SUGGESTIONS_COUNT = 4;

    /**
     * The column order must match the values generateSearchMatrixCursor adds to each row: text,
     * icon resource, then a 1-based id. Cursor adapters need the _id column.
     */
    private static String[] MATRIX_COLUMNS = {
            "text", "icon",
            BaseColumns._ID
    };

    /**
     * Only text and icon are bound to views; the _id column has no target.
     */
    private static int[] MATRIX_TO = {R.id.text, R.id.ic_search_history};

    private View emptyHint;
    private View progressBar;

    public static SearchFragment getInstance(boolean isCrossSearch) {
        return getInstance(isCrossSearch, null);
    }

    /**
     * The query is stored only when it is non-empty, so a null or empty query leaves QUERY unset
     * and setupSearchView submits nothing on start.
     */
    public static SearchFragment getInstance(boolean isCrossSearch,String query) {
        SearchFragment fragment = new SearchFragment();
        Bundle args = new Bundle();
        args.putBoolean(CROSS_SEARCH, isCrossSearch);
        if (!TextUtils.isEmpty(query)) {
            args.putString(QUERY, query);
        }
        fragment.setArguments(args);
        return fragment;
    }

    public static void startSearchFragment(FragmentActivity activity, int resId, boolean isCrossSearch) {
        startSearchFragment(activity, resId, isCrossSearch, null);
    }

    /**
     * Both branches replace the content at resId, tagged with the class name. Only a non-cross
     * search goes on the back stack, so Back returns to the previous fragment; a cross search
     * stays in place.
     */
    public static void startSearchFragment(FragmentActivity activity, int resId, boolean isCrossSearch,String query) {
        if (isCrossSearch) {
            activity.getSupportFragmentManager().beginTransaction().replace(resId,
                    SearchFragment.getInstance(isCrossSearch, query), SearchFragment.class.getName()).commit();
        } else {
            activity.getSupportFragmentManager().beginTransaction().replace(resId,
                    SearchFragment.getInstance(isCrossSearch, query), SearchFragment.class.getName()).addToBackStack(SearchFragment.class.getName()).commit();
        }
    }

    /**
     * Set only in onCreateView and passed to HotTrendView; it stays false unless the screen is
     * wide enough.
     */
    private boolean mIsWideWidth;

    LinearLayout mHotTrendViewContainer;
    /**
     * Highest page merged into the adapter for the current query. search resets it to 0, and
     * searchPage uses it to ignore late or repeated page callbacks.
     */
    int mNowPageLoaded = 0;
    /**
     * Last submitted or restored query. Page callbacks compare their own query against it to drop
     * stale results.
     */
    String mNowQueryString;
    /**
     * True while a page request is in flight. It blocks load-more requests and is saved, so a
     * recreated fragment can resend the query.
     */
    boolean mIsSearchProcessing;
    /**
     * Cleared when a page returns fewer than 20 articles, which stops further load-more requests
     * for that query.
     */
    boolean mMorePageToLoad;
    SearchView mSearchView;
    SimpleCursorAdapter mSearchSuggestionsAdapter;
    /**
     * Current suggestion rows; null means the suggestion list shows nothing.
     */
    MatrixCursor mMatrixCursor = null;
    HotTrendView mHotTrendView;

    private ListView mRecentSearchSuggestionsListView;
    /**
     * Runs a keyword from the hot-trend panel. The keyword is read from the clicked view's tag,
     * and setQuery with submit set to true sends it through onQueryTextSubmit like a typed query.
     * Clicks are ignored while the panel is not shown.
     */
    private View.OnClickListener mKeywordsClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            LogUtils.d(TAG,"onKeywordsClick","mHotTrendViewContainer.isShown()",mHotTrendViewContainer.isShown());
            long start = System.currentTimeMillis();
            if(mHotTrendViewContainer.isShown()==true) {
                String keyword = (String) v.getTag();
                if(!TextUtils.isEmpty(keyword)) {
                    mSearchView.setQuery(keyword, true);
                    LogUtils.d(TAG,"onKeywordsClick search",keyword,(System.currentTimeMillis()-start));
                }
            }
        }
    };

    private ArticleService mArticleService;

    /**
     * False from the start of a non-empty search until a page callback or failure arrives;
     * updateProgressBar shows the progress bar while it is false.
     */
    boolean mIsArticlesDataReady = false;
    boolean mIsCrossSearch = false;
    /**
     * Articles restored from saved state, held until setupSearchView can pass them to the adapter
     * together with the query.
     */
    private ListArticles mSavedListArticles;

    UListView searchListView;
    SearchAdapter mSearchAdapter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtils.d(TAG,"onCreateView");

        // The screen counts as wide when its real width in pixels is at least four times its dpi,
        // roughly four inches. Example: at 480 dpi the limit is 1920 px, so a 1080 px portrait
        // width is narrow and a 2160 px landscape width is wide.
        WindowManager window = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Display display = window.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getRealMetrics(metrics);
        int maxColumnWidth = metrics.densityDpi * 4;
        if (maxColumnWidth <= metrics.widthPixels) {
            LogUtils.d("SearchFragment", "wide width ");
            mIsWideWidth = true;
        }

        return super.onCreateView(inflater,container,savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        LogUtils.v(TAG,"onSaveInstanceState @",toString());

        // The keys match onRestoreInstanceState: articles under the ListArticles class name, the
        // query under the SearchView class name. The processing flag is written only when true,
        // and restore defaults it to false.
        if(mSearchAdapter != null) {
            ListArticles listArticles = mSearchAdapter.getListArticles();
            if(listArticles != null) {
                outState.putParcelable(ListArticles.class.getName(), listArticles);
            }
        }

        if(mNowQueryString != null) outState.putString(SearchView.class.getName(), mNowQueryString);
        if(mIsSearchProcessing != false) outState.putBoolean(IS_SEARCH_PROCESSING_KEY, mIsSearchProcessing);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        LogUtils.v(TAG,"onRestoreInstanceState @",toString());
        // Articles are kept in mSavedListArticles because the adapter may still be null here;
        // setupSearchView applies them after the query is restored.
        mSavedListArticles = savedInstanceState.getParcelable(ListArticles.class.getName());
        if(mSearchAdapter!=null) {
            mSearchAdapter.refreshArticles(mSavedListArticles,mNowQueryString);
        }
        mNowQueryString = savedInstanceState.getString(SearchView.class.getName());
        mIsSearchProcessing = savedInstanceState.getBoolean(IS_SEARCH_PROCESSING_KEY,false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.uv_menu_search, menu);
        MenuItem menuItem = menu.findItem(R.id.uv_action_search);
        // Expands the search item at once so the search view is open when the screen appears.
        menuItem.expandActionView();
        menuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem) {
                return false;
            }
            @Override
            public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                popBackStack();
                return false;
            }
        });
        setupSearchView((SearchView) menuItem.getActionView());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        LogUtils.v(TAG,"onNewIntent @",toString());
        // Puts a search intent's query into the search view and submits it. Nothing happens if the
        // query is empty or the view is not set up yet.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            final String searchQuery = intent.getStringExtra(SearchManager.QUERY);
            if (!TextUtils.isEmpty(searchQuery) && mSearchView != null){
                mSearchView.setQuery(searchQuery,true);
            }
        }
    }

    private void setupSearchView(final SearchView searchView) {
        LogUtils.v(TAG,"setupSearchView");
        mSearchView = searchView;
        final FragmentActivity activity = getActivity();
        final SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        // Connects the view to the activity's searchable configuration obtained from
        // SearchManager.
        mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        ViewGroup.LayoutParams layoutParams = mSearchView.getLayoutParams();

        if (layoutParams != null) {
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        // Restores a saved query without submitting it and shows the saved results again. If those
        // results are non-empty, the hot-trend panel is hidden so it does not cover them.
        if(!TextUtils.isEmpty(mNowQueryString)) {
            mSearchView.setQuery(mNowQueryString,false);
            if(mSavedListArticles != null) {
                if(mSearchAdapter != null) {
                    mSearchAdapter.refreshArticles(mSavedListArticles,mNowQueryString);

                    if(!mSearchAdapter.isEmpty()) {
                        LogUtils.v(TAG,"Search list is not empty after restore, hide hot trend.");
                        mHotTrendViewContainer.setVisibility(View.GONE);
                    }
                }
            }
        }

        mSearchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                LogUtils.v(TAG,"onFocusChange",hasFocus);
                if (hasFocus) {
                    // Only for smartisan
                    String manufacturer = Build.MANUFACTURER;
                    // This needs API 19 or later and an exact, case-sensitive match on the
                    // manufacturer string; on other devices the keyboard keeps its default
                    // behavior.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                            && manufacturer.compareTo("smartisan") == 0) {
                        LogUtils.v(TAG,"manually show SoftInput for smartisan");
                        InputMethodManager imm = (InputMethodManager) activity
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(v, 0);
                    }
                }
            }
        });

        // Clears focus so the keyboard does not open until the user taps the field.
        mSearchView.clearFocus();

        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                LogUtils.d(TAG,"onQueryTextSubmit",query);
                // The query "sdk version", in any letter case, shows the SDK version in a toast
                // and still runs as a normal search.
                if(TextUtils.equals(query.toLowerCase(),"sdk version")) {
                    Toast.makeText(UserVoice.getContext(), UserVoice.getVersion(), Toast.LENGTH_LONG).show();
                }
                // mNowQueryString must be set before search runs: search passes it to the adapter,
                // and page callbacks compare against it.
                mNowQueryString = query;
                mSearchAdapter.clear();
                search(query);
                hideKeyboard();
                mSearchView.clearFocus();
                // Passing null empties the suggestion list; changeCursor also closes the previous
                // cursor.
                mSearchSuggestionsAdapter.changeCursor(null);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                LogUtils.v(TAG,"onQueryTextChange",newText);
                FragmentActivity activity = getActivity();
                // Empty text lists recent queries; other text filters the saved keywords by what
                // was typed. In both cases the hot-trend panel is hidden, and a null or empty list
                // gives a null cursor, which leaves the suggestion list blank.
                if (TextUtils.isEmpty(newText)) {
                    //Display recent search
                    final ArrayList<String> recentQueries;
                    recentQueries = RecentQueriesHelper.getSavedRecentQueries(activity);
                    mMatrixCursor = generateSearchMatrixCursor(recentQueries,SearchType.RECENT_SEARCHES);
                    mSearchSuggestionsAdapter.changeCursor(mMatrixCursor);
                    mHotTrendViewContainer.setVisibility(View.GONE);
                    return true;
                } else {
                    if (activity == null) {
                        Log.w(TAG, "Null activity!");
                    } else {
                        String catalogName = mIsCrossSearch? "":UserVoice.getConfig().getAppCatalogName();
                        String lang = ArticleService.assertLanguage(getContext(), null);
                        final ArrayList<String> keywords;
                        keywords = KeywordsHelper.getSavedKeywords(getActivity(), catalogName, lang,newText);
                        mMatrixCursor = generateSearchMatrixCursor(keywords,SearchType.KEYWORDS);
                        mSearchSuggestionsAdapter.changeCursor(mMatrixCursor);
                        mHotTrendViewContainer.setVisibility(View.GONE);
                        return true;
                    }
                }
                return true;
            }
        });

        // The search view's own dropdown gets no adapter. Suggestions appear instead in the
        // separate list that setupAdapter binds to mSearchSuggestionsAdapter.
        mSearchView.setSuggestionsAdapter(null);

        // Submit the query last, after the listeners are set

        String query = getArguments().getString(QUERY, null);
        LogUtils.d(TAG, "Query to submit:", query);
        // A query from the arguments wins. Otherwise, a query whose request was still in flight
        // when state was saved is submitted again so its results are fetched.
        if (query != null) {
            LogUtils.v(TAG,"submit query");
            mSearchView.setQuery(query, true);
        } else {
            if(mIsSearchProcessing && mNowQueryString != null) {
                LogUtils.v(TAG,"Submit query since previous request is not finish processed.");
                mSearchView.setQuery(mNowQueryString,true);
            }
        }
    }

    @Override
    protected void init() {
        LogUtils.v(TAG,"init");

        // Cross mode is settled here from the arguments, before any catalog name below or in later
        // setup is derived from it.
        boolean isCrossSearch = getArguments().getBoolean(CROSS_SEARCH, false);
        if(isCrossSearch==true) {
            mIsCrossSearch = true;
        }

        mArticleService = new ArticleService(getActivity());
        setHasOptionsMenu(true);
        String catalogName = mIsCrossSearch? "":UserVoice.getConfig().getAppCatalogName();
        String lang = ArticleService.assertLanguage(getContext(),null);
        // Fetches keywords from the server for this catalog and language. When that finishes, the
        // unfiltered saved list is reloaded into mHotTrendView, which setupView creates.
        KeywordsHelper.syncKeywordsFromServer(getActivity(), catalogName, lang, new KeywordsHelper.KeywordsHelperCallback(){
            @Override
            public void onKeywordsHelperFinish() {
                String catalogName = mIsCrossSearch? "":UserVoice.getConfig().getAppCatalogName();
                String lang = ArticleService.assertLanguage(getContext(),null);
                ArrayList<String> keywords = KeywordsHelper.getSavedKeywords(getActivity(),catalogName,lang,null);
                mHotTrendView.setKeywords(keywords);
            }
        });

        // The adapter starts without rows while mMatrixCursor is null; rows arrive when the query
        // text changes.
        mSearchSuggestionsAdapter = new SimpleCursorAdapter(getActivity(),
                R.layout.search_feed_list_item, mMatrixCursor, MATRIX_COLUMNS,
                MATRIX_TO, 0);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void setupView(View view) {
        LogUtils.v(TAG,"setupView");
        mRecentSearchSuggestionsListView = (ListView) findViewById(R.id.recent_search_suggestions_list);
        mRecentSearchSuggestionsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Suggestion rows start a search only while the suggestion list is shown; the
                // query comes from the row's text view.
                if(mRecentSearchSuggestionsListView.isShown()==true) {
                    LogUtils.d(TAG,"onSearch Keywords");
                    String query = (String) ((TextView) view.findViewById(R.id.text)).getText();
                    if(!TextUtils.isEmpty(query)) {
                        mSearchView.setQuery(query, true);
                        // Analytics record keyword searches separately for cross and catalog mode;
                        // the search itself runs through the submit triggered by setQuery.
                        if(mIsCrossSearch) {
                            GAManager.SEARCH.crossKeywordsSearch(getActivity(),query);
                        }
                        else {
                            String catalogName = UserVoice.getConfig().getAppCatalogName();
                            GAManager.SEARCH.catalogKeywordsSearch(getActivity(),catalogName,query);
                        }
                    }
                }
            }
        });

        searchListView = (UListView) findViewById(R.id.uv_searchListView);
        emptyHint = findViewById(android.R.id.empty);
        // When the view is rebuilt, the empty hint is regenerated for the current query so its
        // text names that query.
        if(mNowQueryString!=null) {
            TextView emptyTextView = (TextView) emptyHint;
            emptyTextView.setText(generateEmptyHintSpannableString(mNowQueryString));
        }
        searchListView.setEmptyView(emptyHint);
        progressBar = findViewById(android.R.id.progress);
        mHotTrendViewContainer = (LinearLayout) findViewById(R.id.hot_trend_view_container);

        FragmentActivity activity = getActivity();
        if (activity == null) {
            Log.w(TAG, "Null activity!");
        } else {
            String catalogName = mIsCrossSearch? "":UserVoice.getConfig().getAppCatalogName();
            String lang = ArticleService.assertLanguage(getContext(),null);
            // Loads saved keywords with no text filter. The panel is hidden when there are none;
            // the sync started in init later calls setKeywords with fresh data.
            ArrayList<String> keywords = KeywordsHelper.getSavedKeywords(getActivity(),catalogName,lang);
            mHotTrendView = new HotTrendView(view.getContext(), mIsWideWidth, keywords, mKeywordsClickListener);
            mHotTrendViewContainer.addView(mHotTrendView);

            if(mHotTrendView.isEmpty()) {
                mHotTrendViewContainer.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void reset() {

    }

    @Override
    protected void setupAdapter() {
        LogUtils.v(TAG,"setupAdapter",mSearchAdapter);
        // Reuses an existing adapter so results survive view re-creation. A non-empty list hides
        // the hot-trend panel, and the empty hint starts hidden.
        if(mSearchAdapter == null) {
            mSearchAdapter = new SearchAdapter();
        }

        searchListView.setAdapter(mSearchAdapter);
        if(!mSearchAdapter.isEmpty()) {
            LogUtils.v(TAG,"Search list is not empty, hide hot trend.");
            mHotTrendViewContainer.setVisibility(View.GONE);
        }
        emptyHint.setVisibility(View.GONE);

        mRecentSearchSuggestionsListView.setAdapter(mSearchSuggestionsAdapter);
    }

    @Override
    protected void setupEvent() {
        searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LogUtils.d(TAG,"setupView", "#UVPerf item click time:", System.currentTimeMillis());
                // In cross mode the list's tracker id is stored as the previous id in the config
                // and passed to ArticleFragment; if the adapter holds no list, the click opens
                // nothing. Every click also saves the current query as a recent query.
                Article article = (Article) parent.getItemAtPosition(position);

                if(mIsCrossSearch) {
                    ListArticles listArticles = mSearchAdapter.getListArticles();
                    if(listArticles != null) {
                        UserVoice.getConfig().setPreId(listArticles.getAllArticlesTracker());
                        UserVoice.pushFragment(getActivity(), ArticleFragment.getInstance(article, listArticles.getAllArticlesTracker()));
                    }
                }
                else {
                    UserVoice.pushFragment(getActivity(), ArticleFragment.getInstance(article));
                }
                if(!TextUtils.isEmpty(mNowQueryString)) RecentQueriesHelper.saveRecentQuery(getActivity(),mNowQueryString);
            }
        });
    }

    @Override
    protected int setupLayout() {
        return R.layout.uv_fragment_search;
    }

    final void search(String query) {
        LogUtils.d(TAG, "Search", query);
        // An empty query sends no request; it only marks the data as ready so the progress bar is
        // hidden.
        if (!TextUtils.isEmpty(query)) {
            TextView emptyTextView = (TextView) emptyHint;
            emptyTextView.setText(generateEmptyHintSpannableString(query));

            // Develop mode is turned on only when a specific package is installed and the query,
            // with all spaces removed, equals the phrase ignoring case. That query is consumed and
            // not searched. The package lookup throws when the package is missing, which leaves
            // the flag false.
            String secretMessage = "YOUR_DEVELOP_MODE_PHRASE";
            boolean isInstalledPushBetaKey = false;
            try {
                getActivity().getPackageManager().getPackageInfo("com.teltario.push.betakey", PackageManager.GET_ACTIVITIES);
                isInstalledPushBetaKey = true;
            } catch (Exception e) {

            }
            String qq = query.replaceAll(" ", "");
            secretMessage = secretMessage.replaceAll(" ","");
            if (isInstalledPushBetaKey && secretMessage.equalsIgnoreCase(qq)) {
                UserVoice.enableDevelopMode(true);
                getActivity().supportInvalidateOptionsMenu();
                getActivity().onBackPressed();
            } else {
                // Resets everything before page 1: the adapter is emptied and refreshed with no
                // articles, the progress bar is shown, and paging restarts at 0 with more pages
                // assumed.
                mIsArticlesDataReady = false;

                mSearchAdapter.clear();
                updateProgressBar();

                mSearchAdapter.refreshArticles(null, mNowQueryString);

                mIsArticlesDataReady = false;
                updateProgressBar();
                mMorePageToLoad = true;
                mNowPageLoaded = 0;

                // Each search installs a new load-more listener tied to its query. It requests the
                // page after mNowPageLoaded only when more pages remain and no request is in
                // flight, so scrolling during a load sends no duplicate request.
                searchListView.setOnLoadMoreListener(new ULoadMoreSupport.OnLoadMoreListener() {
                    @Override
                    public void onLoadMore() {
                        LogUtils.v(TAG, "onLoad page:"+(mNowPageLoaded + 1));
                        if (mMorePageToLoad) {
                            if(!mIsSearchProcessing) {
                                searchPage(query, mNowPageLoaded + 1);
                            }
                        }
                    }
                });

                searchPage(query, 1);
                if(mIsCrossSearch) {
                    GAManager.SEARCH.crossSearch(getActivity(),query);
                }
                else {
                    String catalogName = UserVoice.getConfig().getAppCatalogName();
                    GAManager.SEARCH.catalogSearch(getActivity(),catalogName,query);
                }
                // The query is saved as recent when the request starts, whether or not results
                // come back.
                RecentQueriesHelper.saveRecentQuery(getActivity(),query);
            }

        } else {
            mIsArticlesDataReady = true;
            updateProgressBar();
        }
    }

    final void searchPage(String query, final int page) {
        LogUtils.v(TAG, "Search " + query + ", page " + page);
        String catalogName = mIsCrossSearch? "":UserVoice.getConfig().getAppCatalogName();
        Map<String, Object> options = new HashMap<String, Object>();
        options.put("Page", page);
        options.put("Per_Page", 20);
        // Set before the request and cleared in both callbacks that handle the result.
        mIsSearchProcessing = true;
        mArticleService.searchArticles(catalogName, "2,3,4,5,7,9,10,17", null, query, options, new EKMApiCallback<ListArticles>() {
            @Override
            public void onSuccess(ListArticles listArticles) {
                mIsSearchProcessing = false;
                // Drops a response that is not newer than the last merged page or that belongs to
                // an older query. Example: once page 2 of "wifi" is merged, a repeated page 2 is
                // ignored. A late page 1 of "wifi" that arrives after "bluetooth" was submitted
                // also fails, because the query comparison does not match.
                if(page <= mNowPageLoaded || !TextUtils.equals(query, mNowQueryString)) {
                    LogUtils.d(TAG,"Old page callback",page);
                    searchListView.onLoadMoreComplete();
                }
                else {
                    ListArticles savedListArticles = mSearchAdapter.getListArticles();
                    List<Article> articles = listArticles.getArticles();
                    // The first page replaces the adapter contents; later pages are appended in
                    // place to the saved list's articles, and the adapter is refreshed.
                    if(savedListArticles == null) {
                        mSearchAdapter.refreshArticles(listArticles,mNowQueryString);
                    } else {
                        List<Article> allArticles = savedListArticles.getArticles();
                        for(Article article:articles) {
                            allArticles.add(article);
                        }
                        savedListArticles.setArticles(allArticles);
                        mSearchAdapter.refreshArticles(savedListArticles,mNowQueryString);
                    }

                    LogUtils.v(TAG,"onLoadMoreComplete",mNowPageLoaded);
                    // A full page of 20 means more may follow, so loading is re-armed. A short
                    // page ends paging without calling onLoadMoreComplete. Example: with 40
                    // results, pages 1 and 2 return 20 each and page 3 returns 0, which stops
                    // paging.
                    if(articles.size() == 20) {
                        searchListView.onLoadMoreComplete();
                    }
                    else {
                        mMorePageToLoad = false;
                    }
                    mNowPageLoaded = page;
                    mIsArticlesDataReady = true;
                    updateProgressBar();
                }
            }

            @Override
            public void onSuccess(ListArticles object, boolean isCache) {}

            @Override
            public void onFail(Response response) {
                // A failure leaves mNowPageLoaded and mMorePageToLoad unchanged, so the next
                // load-more asks for the same page again.
                mIsSearchProcessing = false;
                LogUtils.w(TAG, "Search articles failed", response.getResponseMessage());
                mIsArticlesDataReady = true;
                updateProgressBar();

                LogUtils.v(TAG,"onLoadMoreComplete",mNowPageLoaded);
                searchListView.onLoadMoreComplete();
            }
        });
    }

    final void updateProgressBar() {
        // While loading, the progress bar replaces both the empty hint and the hot-trend panel.
        // When data is ready, only the progress bar is hidden and the others stay as they were.
        // Search focus is cleared in both cases.
        if (mIsArticlesDataReady) {
            progressBar.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.VISIBLE);
            emptyHint.setVisibility(View.GONE);
            mHotTrendViewContainer.setVisibility(View.GONE);
        }

        if(mSearchView != null) {
            mSearchView.clearFocus();
        }
    }

    @Override
    protected boolean enableEventBus() {
        return true;
    }

    /**
     * Returns null for null or empty input. Otherwise rows are built from the first min(size, 4)
     * items, each with the history icon for recent searches or the search icon for keywords, and
     * ids starting at 1. Example: three keywords give rows with ids 1, 2 and 3.
     */
    final MatrixCursor generateSearchMatrixCursor(ArrayList<String> items, SearchType type) {
        final MatrixCursor cursor;
        if(items == null || items.size() == 0) {
            cursor = null;
        }
        else {
            int count = Math.min(items.size(),MAX_SEARCH_SUGGESTIONS_COUNT);
            cursor = new MatrixCursor(MATRIX_COLUMNS,items.size());

            for(int i = 0; i<items.size() && i<count; i++) {
                String text = items.get(i);
                int ic = type == SearchType.RECENT_SEARCHES? R.drawable.ic_history_holo_light: R.drawable.uf_sdk_ic_search_light;

                MatrixCursor.RowBuilder builder = cursor.newRow();
                builder.add(text);
                builder.add(ic);
                builder.add(i+1);
            }
        }

        return cursor;
    }

    private SpannableString generateEmptyHintSpannableString(String query){
        final String ORIGIN_EMPTY_HINT_FORMAT = getResources().getString(R.string.unable_to_find_artlcles);
        // Queries longer than 36 characters are cut to 36 plus "...", so a 40-character query is
        // shown as 39 characters.
        if (query.length() > 36) {
            StringBuilder sb = new StringBuilder(query);
            query = new StringBuilder(sb.substring(0, 36)).append("...").toString();
        }

        String originString = String.format(ORIGIN_EMPTY_HINT_FORMAT,query);
        SpannableString ss = new SpannableString(originString);
        // The first double quote in the formatted text marks where the query starts, and the span
        // colors exactly the query's length after it. No span is added if the quote is missing or
        // sits at index 0.
        int start = originString.indexOf('\"');
        if(start>0) {
            start++;
            ss.setSpan(new ForegroundColorSpan(Color.parseColor("#07b0f1")), start, start + query.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ss;
    }

}
