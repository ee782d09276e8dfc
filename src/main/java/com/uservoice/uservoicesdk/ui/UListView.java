/*
 * Extends ListView with a scroll listener that calls the load-more listener when the last item
 * becomes visible. mLoading stops repeated calls while scrolling continues. The owner must call
 * onLoadMoreComplete after each load, or no further request is made.
 */
package com.uservoice.uservoicesdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A ListView that asks its listener for more items once its last item shows, and not again until the
 * loading completes.
 */
public class UListView extends ListView implements ULoadMoreSupport {
    private OnLoadMoreListener mListener;
    private boolean mLoading;

    public UListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A later setOnScrollListener call replaces this listener and stops load-more.
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires when the visible range reaches the end: first 15 plus 5 visible meets a
                // total of 20. An empty list never fires.
                if (mListener != null && !mLoading && totalItemCount > 0
                        && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    // Set before calling out, so further onScroll events do not repeat the
                    // request.
                    mLoading = true;
                    mListener.onLoadMore();
                }
            }
        });
    }

    @Override
    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mListener = listener;
    }

    @Override
    public void onLoadMoreComplete() {
        mLoading = false;
    }
}
