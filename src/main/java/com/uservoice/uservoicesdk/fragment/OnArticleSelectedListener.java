package com.uservoice.uservoicesdk.fragment;

/**
 * An activity that shows the title of the article paged to.
 */
public interface OnArticleSelectedListener {
    void onArticleSelected(String title, String id);
}
