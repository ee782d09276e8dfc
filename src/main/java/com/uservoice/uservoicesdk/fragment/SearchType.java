package com.uservoice.uservoicesdk.fragment;

/**
 * What the search suggestions list: the user's recent searches, or saved keywords that match the text.
 */
enum SearchType {
    RECENT_SEARCHES, KEYWORDS
}
