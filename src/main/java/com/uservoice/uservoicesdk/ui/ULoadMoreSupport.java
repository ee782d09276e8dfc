package com.uservoice.uservoicesdk.ui;

/**
 * A list that asks for more items when scrolled to its end.
 */
public interface ULoadMoreSupport {

    void setOnLoadMoreListener(OnLoadMoreListener listener);

    /** The items asked for have come (or will not); the next end of the list asks again. */
    void onLoadMoreComplete();

    interface OnLoadMoreListener {
        void onLoadMore();
    }
}
