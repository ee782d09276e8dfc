/*
 * Shows the Article passed in the fragment's arguments and tells a ReadListener when the user
 * reaches the end of the text. The base class runs setupView before setupEvent. setupView stores
 * the scroll view that setupEvent and checkRead depend on, so that order is required. Reading is
 * checked on every scroll and once after layout, which also covers articles too short to scroll.
 */
package com.uservoice.uservoicesdk.fragment;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.uservoice.uservoicesdk.R;
import com.uservoice.uservoicesdk.UserVoice;
import com.uservoice.uservoicesdk.bean.Article;

/**
 * One article: its title and answer; it counts as read once scrolled to its end.
 */
public class ArticleFragment extends UserVoiceBaseFragment {
    private static final String ARTICLE = "article";

    private ScrollView mScrollView;
    private ReadListener mReadListener;
    private boolean mRead;

    public interface ReadListener {
        void onFinishedRead();
    }

    /**
     * Puts the article in the arguments so it survives the fragment being recreated.
     */
    public static ArticleFragment getInstance(Article article) {
        ArticleFragment fragment = new ArticleFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARTICLE, article);
        fragment.setArguments(args);
        return fragment;
    }

    /** The type only names the screen, which its caller titles. */
    public static ArticleFragment getInstance(Article article, UserVoice.ArticleType type) {
        return getInstance(article);
    }

    /** The tracker of the list the article was found in is already in the SDK's config. */
    public static ArticleFragment getInstance(Article article, String allArticlesTracker) {
        return getInstance(article);
    }

    public void setReadListener(ReadListener listener) {
        mReadListener = listener;
    }

    /**
     * Reads the article from the arguments on each call; they exist only when the fragment was
     * made through getInstance.
     */
    public Article getArticle() {
        return getArguments().getParcelable(ARTICLE);
    }

    @Override
    protected int setupLayout() {
        return R.layout.uv_fragment_article;
    }

    @Override
    protected void init() {
    }

    @Override
    protected void setupView(View view) {
        Article article = getArticle();
        // The layout's root view must be a ScrollView, or this cast fails.
        mScrollView = (ScrollView) view;
        ((TextView) findViewById(R.id.articleTitle)).setText(article.getTitle());
        // A null answer shows empty text instead of being passed to Html.fromHtml.
        String answer = article.getAnswerHTML();
        ((TextView) findViewById(R.id.content)).setText(answer == null ? "" : Html.fromHtml(answer));
    }

    @Override
    protected void setupAdapter() {
    }

    @Override
    protected void setupEvent() {
        mScrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                checkRead();
            }
        });
        // Posting waits until the view is laid out, so canScrollVertically sees the real content
        // height. An article that fits on screen is then marked read without any scrolling.
        mScrollView.post(new Runnable() {
            @Override
            public void run() {
                checkRead();
            }
        });
    }

    private void checkRead() {
        // canScrollVertically(1) is false once nothing more lies below. mRead stops the listener
        // from firing again on later scrolls. With no listener set, nothing is marked, so a
        // listener set later can still fire.
        if (!mRead && mReadListener != null && !mScrollView.canScrollVertically(1)) {
            mRead = true;
            mReadListener.onFinishedRead();
        }
    }

    @Override
    protected boolean enableEventBus() {
        // This screen takes no SDK events.
        return false;
    }
}
